/*
 * Callbacks a player raises on completion, preparation, error and loading changes.
 */
package com.rentavan.listener;

public interface OnPlayerCallback
{
    void onCompletion();
    void onPrepared();
    void onError(int what, int extra);
    void onLoadingChanged(boolean isLoading);
}
