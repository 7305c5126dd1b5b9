package com.app.bfb.exception;

/** The server answered with data the app cannot use. */
public class ServerDataErrorException extends Exception {
    public ServerDataErrorException(String message) {
        super(message);
    }

    public ServerDataErrorException(Throwable cause) {
        super(cause);
    }
}
