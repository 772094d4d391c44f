/*
 * Mutable loading timeouts; JsPlayer counts LoadingShowTimeOut down once per timer tick.
 */
package com.rentavan.video;

public class JsGlobalConfig {
    public static int LoadingShowTimeOut = 50;
    public static int LoadingWebTimeOut = 50;
}
