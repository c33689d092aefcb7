// Stand-in for the Landi terminal SDK's RequestException: a request the terminal could not carry out.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
