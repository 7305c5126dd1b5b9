package com.app.bfb.exception;

/** A server answer that is not a success, with the server's message. */
public class ResultFailureException extends Exception {

    public ResultFailureException(String message) {
        super(message);
    }
}
