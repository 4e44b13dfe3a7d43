package cn.com.elnetor.app.mftg.service;

import android.text.TextUtils;

import cn.com.elnetor.app.mftg.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * STOMP over a WebSocket to the msg_url that login returned: subscribes to the user's queues and
 * sends to /app destinations.
 */
public class MessageSyncManager {

    public interface SocketCallback {
        void requestSync();

        void onSend(String destination, String content);

        void onReceive(String destination, String content);

        void onReconnect();
    }

    private static final String[] SUBSCRIPTIONS = {"/user/queue/offline", "/user/tick", "/user/queue/TASK",
            "/user/queue/LOCATION", "/user/queue/TEAM", "/user/queue/RELATION", "/user/queue/INFO",
            "/user/queue/TRACE", "/queue/DEADREALM"};

    private static final MessageSyncManager instance = new MessageSyncManager();

    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private SocketCallback callback;
    private WebSocket webSocket;
    private volatile boolean connected;

    public static MessageSyncManager getInstance() {
        return instance;
    }

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    public synchronized void connect() {
        String url = CommonUtil.getMsgUrl();
        if (webSocket != null || TextUtils.isEmpty(url)) {
            return;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (CommonUtil.getToken() != null) {
            request.header("Access-token", CommonUtil.getToken());
        }
        if (CommonUtil.getCookie() != null) {
            request.header("Cookie", CommonUtil.getCookie());
        }
        webSocket = client.newWebSocket(request.build(), new StompListener());
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            if (connected) {
                webSocket.send(frame("DISCONNECT", new HashMap<String, String>(), ""));
            }
            webSocket.close(1000, null);
            webSocket = null;
        }
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void reset() {
        disconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String destination, String content) {
        WebSocket socket = webSocket;
        if (socket == null || !connected) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("destination", destination);
        headers.put("content-type", "text/plain;charset=UTF-8");
        socket.send(frame("SEND", headers, content));
        if (callback != null) {
            callback.onSend(destination, content);
        }
    }

    private static String frame(String command, Map<String, String> headers, String body) {
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        return sb.append('\n').append(body).append('\u0000').toString();
    }

    private class StompListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            Map<String, String> headers = new HashMap<>();
            headers.put("accept-version", "1.1,1.2");
            headers.put("heart-beat", "0,0");
            socket.send(frame("CONNECT", headers, ""));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            int bodyStart = text.indexOf("\n\n");
            String[] head = (bodyStart < 0 ? text : text.substring(0, bodyStart)).split("\n");
            String body = bodyStart < 0 ? "" : text.substring(bodyStart + 2);
            if (body.endsWith("\u0000")) {
                body = body.substring(0, body.length() - 1);
            }
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                int colon = head[i].indexOf(':');
                if (colon > 0) {
                    headers.put(head[i].substring(0, colon), head[i].substring(colon + 1));
                }
            }
            String command = head[0].trim();
            if ("CONNECTED".equals(command)) {
                for (int i = 0; i < SUBSCRIPTIONS.length; i++) {
                    Map<String, String> subscribe = new HashMap<>();
                    subscribe.put("id", "sub-" + i);
                    subscribe.put("destination", SUBSCRIPTIONS[i]);
                    socket.send(frame("SUBSCRIBE", subscribe, ""));
                }
                connected = true;
                if (callback != null) {
                    callback.onReconnect();
                }
            } else if ("MESSAGE".equals(command) && callback != null) {
                String subscription = headers.get("subscription");
                String destination = subscription != null && subscription.startsWith("sub-")
                        ? SUBSCRIPTIONS[Integer.parseInt(subscription.substring(4))] : headers.get("destination");
                callback.onReceive(destination, body);
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            lost(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket);
        }

        private void lost(WebSocket socket) {
            synchronized (MessageSyncManager.this) {
                if (socket != webSocket) {
                    return;
                }
                webSocket = null;
                connected = false;
            }
            if (callback != null) {
                callback.requestSync();
            }
        }
    }
}
