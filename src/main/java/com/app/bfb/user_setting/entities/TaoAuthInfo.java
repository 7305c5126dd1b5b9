package com.app.bfb.user_setting.entities;

/** The user's Taobao authorization: a special id, or else a relation id. */
public class TaoAuthInfo {
    public String special;
    public String relation;
}
