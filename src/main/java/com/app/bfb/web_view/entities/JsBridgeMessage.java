package com.app.bfb.web_view.entities;

import com.google.gson.JsonObject;

/** A command the web page sends: its name and parameters, and the page's callback for the answer. */
public class JsBridgeMessage {
    public String bridgeCallback;
    public String command;
    public JsonObject params;
}
