package com.app.bfb.base.entities;

/** A server answer of the form {code, msg, data}. */
public class BasicInfo<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }
}
