package com.e1c.mobile;

import android.os.Handler;
import android.os.Looper;

import com.e1c.mobile.videocalls.VoIPService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The call service's own link to the infobase's ECS server, for a pushed call while the app is
 * not running: the call's id, its socket, the pending timeout (which only the call's own
 * invitation cancels) and the invitation the server announced.
 * Messages are JSON objects {"method": name, "params": {...}}.
 */
public final class EcsClient {

    public final VoIPService service;
    public final EcsServerInfo serverInfo;
    public String callId;
    public boolean stopped;
    public EcsWebSocket webSocket;
    public String invitationId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeout;

    public EcsClient(VoIPService service, String infobaseId) {
        this.service = service;
        this.serverInfo = new EcsServerInfo(service, infobaseId);
    }

    /** Replaces the pending timeout; a null task only cancels it. */
    public void setTimeout(Runnable task, int ms) {
        if (timeout != null)
            handler.removeCallbacks(timeout);
        timeout = task;
        if (task != null)
            handler.postDelayed(task, ms);
    }

    /** Sends one message; nothing is sent while the socket is not open. */
    public void send(String method, HashMap<String, Object> params) {
        EcsWebSocket ws = webSocket;
        if (ws == null || !ws.isOpen())
            return;
        try {
            ws.send(new JSONObject().put("method", method).put("params", new JSONObject(params)).toString());
        } catch (JSONException e) {
            Utils.log(e.getLocalizedMessage());
        }
    }
}
