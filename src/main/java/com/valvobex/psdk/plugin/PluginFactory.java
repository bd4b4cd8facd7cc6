/*
 * Keeps the developer settings read from an assets properties file in one shared map. SSPSDK
 * queries that map for GAME_ID, SDK_TYPE and CHANNEL_ID.
 */
package com.valvobex.psdk.plugin;

import android.content.Context;
import android.util.ArrayMap;

import com.valvobex.utils.SDKLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginFactory {

    private static final String TAG = PluginFactory.class.getSimpleName();

    private static PluginFactory instance;

    private final ArrayMap<String, String> mDevInfo = new ArrayMap<>();

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 读取 assets/ssp_devinfo.properties
     */
    public void loadDevInfo(Context context) {
        Properties devInfo = new Properties();
        try (InputStream in = context.getAssets().open("ssp_devinfo.properties")) {
            devInfo.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged. The loop below then copies nothing.
            SDKLogger.d(TAG, "ssp_devinfo.properties: " + e.getLocalizedMessage());
        }
        // loadDevInfo only adds or overwrites keys, so calling it again keeps keys that are absent
        // from the new file.
        for (String key : devInfo.stringPropertyNames()) {
            mDevInfo.put(key, devInfo.getProperty(key));
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by one caller are seen by every reader.
     */
    public ArrayMap<String, String> getDevInfo() {
        return mDevInfo;
    }
}
