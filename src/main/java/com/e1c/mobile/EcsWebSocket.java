package com.e1c.mobile;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The ECS socket of a pushed call. The server announces {"method": "invitationActive", "params":
 * {"callId", "invitationId"}} and {"method": "invitationEnd", "params": {"callId", "reason"}};
 * each reaches the call service on the main thread. A lost link fails the call.
 */
public class EcsWebSocket extends WebSocketClient {

    private final EcsClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EcsWebSocket(URI uri, EcsClient client) {
        super(uri);
        this.client = client;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Utils.logValue("EcsWebSocket.onOpen", getURI().toString());
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject m = new JSONObject(message);
            JSONObject p = m.getJSONObject("params");
            String callId = p.optString("callId");
            if ("invitationActive".equals(m.optString("method"))) {
                String invitation = p.optString("invitationId");
                handler.post(() -> {
                    if (client.stopped)
                        return;
                    if (callId.equals(client.callId)) {
                        client.setTimeout(null, 0);
                        client.invitationId = invitation;
                    }
                    client.service.handleInvitationActive(callId);
                });
            } else if ("invitationEnd".equals(m.optString("method"))) {
                String reason = p.optString("reason");
                handler.post(() -> {
                    if (!client.stopped)
                        client.service.handleInvitationEnd(callId, reason);
                });
            }
        } catch (JSONException e) {
            Utils.log(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        failed();
    }

    @Override
    public void onError(Exception e) {
        Utils.log(e.getLocalizedMessage());
        failed();
    }

    /** The call fails as on the connect timeout, on the main thread. */
    private void failed() {
        handler.post(new ConnectTimeoutTask(0, client));
    }
}
