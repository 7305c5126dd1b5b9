package com.kepler.jd.sdk.exception;

/**
 * Stand-in for JD Kepler's exception (Kepler is not served) for a parameter past its size.
 */
public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
