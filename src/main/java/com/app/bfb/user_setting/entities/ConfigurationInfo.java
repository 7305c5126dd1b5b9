/*
 * Policy page addresses, filled by Gson from the configuration response.
 */
package com.app.bfb.user_setting.entities;

public class ConfigurationInfo {
    public String url_user_agreement;
    public String url_privacy_policy;
}
