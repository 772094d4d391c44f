/*
 * Implements every callback of OnPlayerCallback with an empty body, so any event sent to it is
 * ignored.
 */
package com.rentavan.listener;

public class OnJsPlayerCallback implements OnPlayerCallback
{

    @Override
    public void onCompletion() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
}
