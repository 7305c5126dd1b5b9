/*
 * Holds a command word text and its short URL as two plain strings.
 */
package com.app.bfb.goods.entities;

public class DouYinLinkInfo {
    public String commandWordText;
    public String shortUrl;
}
