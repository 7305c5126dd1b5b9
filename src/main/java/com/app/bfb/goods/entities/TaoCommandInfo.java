/*
 * Holds a command word text and a share URL as two plain strings.
 */
package com.app.bfb.goods.entities;

public class TaoCommandInfo {
    public String command_word_text;
    public String shareUrl;
}
