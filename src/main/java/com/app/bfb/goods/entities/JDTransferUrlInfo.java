/*
 * Holds a share text and a share URL as two plain strings.
 */
package com.app.bfb.goods.entities;

public class JDTransferUrlInfo {
    public String share_text;
    public String share_url;
}
