package com.mob.tools.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Stand-in for MobTools' Hashon (not served): parses a JSON object into a map through Gson.
 */
public class Hashon {

    public HashMap<String, Object> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }
}
