/*
 * Carries a failure's reason as its message; DownloadTask passes the exception's toString().
 */
package com.tallalix.download.lib;

/**
 * Why a request failed.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
