package com.app.bfb.goods.entities;

/** A mall category. */
public class MallClassifyInfo {
    public String catid;
    public String name;
}
