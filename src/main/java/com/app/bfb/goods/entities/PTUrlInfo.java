package com.app.bfb.goods.entities;

/** A Pinduoduo link; schema_url (app) and mobile_url (web) are where the user authorizes. */
public class PTUrlInfo {
    public String shareText;
    public String shareUrl;
    public String schema_url;
    public String mobile_url;
}
