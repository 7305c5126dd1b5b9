package com.alibaba.baichuan.trade.biz.context;

/**
 * Stand-in for Alibaba Baichuan's trade result (Baichuan is not served); the app reads nothing of it.
 */
public class AlibcTradeResult {
}
