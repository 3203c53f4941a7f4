package com.e1c.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ECS server of an infobase, as kept in the app's settings ("ecs_servers": "<infobase>.id"
 * and "<infobase>.url", the ws:// or wss:// base address). An empty id means none is known.
 */
public final class EcsServerInfo {

    public static final String PREFERENCES = "ecs_servers";

    public final String id;
    public final String url;

    public EcsServerInfo(Context context, String infobaseId) {
        SharedPreferences p = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        id = p.getString(infobaseId + ".id", "");
        url = p.getString(infobaseId + ".url", "");
    }
}
