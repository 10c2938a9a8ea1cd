package com.obvanix.Provisioning;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obvanix.utilities.PrefManager;

import java.util.ArrayList;

/**
 * Reads the provisioning response that ConnectActivity stored.
 */
public class Information {

    /**
     * Returns the stored ServerConfig, or null when nothing (or nothing readable) is stored.
     */
    public static ServerConfig fetchServerConfig(Context context) {
        String response = new PrefManager(context).getProvisioningResponse();
        return response == null ? null : parse(response);
    }

    /**
     * Maps a provisioning response onto a ServerConfig; null when it is not one.
     */
    public static ServerConfig parse(String response) {
        try {
            ServerConfig config = new Gson().fromJson(response, ServerConfig.class);
            if (config != null && config.servers == null) {
                config.servers = new ArrayList<>();
            }
            return config;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
