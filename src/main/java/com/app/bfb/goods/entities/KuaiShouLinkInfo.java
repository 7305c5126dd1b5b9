/*
 * Holds a command word text and short URL, the same shape as DouYinLinkInfo.
 */
package com.app.bfb.goods.entities;

public class KuaiShouLinkInfo {
    public String commandWordText;
    public String shortUrl;
}
