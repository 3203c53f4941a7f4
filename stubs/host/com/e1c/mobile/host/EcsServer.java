package com.e1c.mobile.host;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the ECS server a pushed call's service talks to: a Java-WebSocket server on the
 * loopback, on a port chosen at start. Each client that connects hears every active invitation
 * ({"method": "invitationActive", "params": {"callId", "invitationId"}}); end() tells them
 * {"method": "invitationEnd", "params": {"callId", "reason"}}; a "rejectInvitation" message's
 * invitationId is recorded in rejected.
 */
public final class EcsServer extends WebSocketServer {

    /** Active invitations: call id to invitation id. */
    private final Map<String, String> invitations = new LinkedHashMap<>();
    public final List<String> rejected = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private EcsServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
    }

    /** Starts a server and waits until it listens. */
    public static EcsServer open() throws InterruptedException {
        EcsServer s = new EcsServer();
        s.start();
        s.started.await();
        return s;
    }

    /** The ws:// base address the app keeps for the infobase. */
    public String url() {
        return "ws://" + getAddress().getHostString() + ":" + getPort();
    }

    public synchronized void invite(String callId, String invitationId) {
        invitations.put(callId, invitationId);
        broadcast(message("invitationActive", "callId", callId, "invitationId", invitationId));
    }

    public synchronized void end(String callId, String reason) {
        invitations.remove(callId);
        broadcast(message("invitationEnd", "callId", callId, "reason", reason));
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("ecs: connected " + handshake.getResourceDescriptor());
        for (Map.Entry<String, String> e : invitations.entrySet())
            conn.send(message("invitationActive", "callId", e.getKey(), "invitationId", e.getValue()));
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        System.out.println("ecs: received " + text);
        try {
            JSONObject m = new JSONObject(text);
            if ("rejectInvitation".equals(m.getString("method")))
                rejected.add(m.getJSONObject("params").getString("invitationId"));
        } catch (JSONException e) {
            System.out.println("ecs: bad message " + e.getMessage());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("ecs: closed " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("ecs: error " + e);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private static String message(String method, String k1, String v1, String k2, String v2) {
        try {
            return new JSONObject().put("method", method)
                .put("params", new JSONObject().put(k1, v1).put(k2, v2)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
