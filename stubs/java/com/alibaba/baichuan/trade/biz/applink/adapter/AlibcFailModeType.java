package com.alibaba.baichuan.trade.biz.applink.adapter;

/**
 * Stand-in for Alibaba Baichuan's fail modes (Baichuan is not served): what AlibcTrade does when the app is missing.
 */
public enum AlibcFailModeType {
    AlibcNativeFailModeNONE, AlibcNativeFailModeJumpH5
}
