/*
 * Looks up resource ids by type and name in the app's own package, then reads colours or strings
 * by those ids.
 */
package com.valvobex.utils;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourceHelper {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getColorById(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, and getColor or getString then throws
        // Resources.NotFoundException.
        return context.getColor(getIdByName(context, "color", name));
    }

    public static String getStringById(Context context, String name) {
        return context.getString(getIdByName(context, "string", name));
    }
}
