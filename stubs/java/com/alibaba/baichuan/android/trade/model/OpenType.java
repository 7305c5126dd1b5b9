package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for Alibaba Baichuan's open types (Baichuan is not served): Native opens in the client's app.
 */
public enum OpenType {
    Auto, Native
}
