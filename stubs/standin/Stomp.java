// STOMP-over-WebSocket endpoint of the stand-in game server (the login's msg_url): heartbeat replies and pushed events.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class Stomp {

    private static final class Session {
        final long userId;
        final Socket socket;
        final OutputStream out;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();

        Session(long userId, Socket socket) throws IOException {
            this.userId = userId;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    private final Store store;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicLong messageIds = new AtomicLong();

    Stomp(Store store) {
        this.store = store;
    }

    /** Serves an upgraded connection until it closes; the user comes from the Access-token header. */
    void serve(Socket socket, Map<String, String> headers) throws Exception {
        OutputStream out = socket.getOutputStream();
        Long userId = headers.get("access-token") == null ? null : store.sessions.get(headers.get("access-token"));
        String key = headers.get("sec-websocket-key");
        if (userId == null || key == null) {
            out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key.trim() + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Session session = new Session(userId, socket);
        sessions.add(session);
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    send(session, 8, new byte[0]);
                    return;
                } else if (opcode == 9) {
                    send(session, 10, payload);
                } else if (opcode <= 2) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        for (String frame : message.toString(StandardCharsets.UTF_8).split("\u0000")) {
                            if (!frame.trim().isEmpty() && !frame(session, frame.replaceAll("^\\s+", ""))) {
                                return;
                            }
                        }
                        message.reset();
                    }
                }
            }
        } catch (IOException ended) {
            // connection closed
        } finally {
            sessions.remove(session);
        }
    }

    void close() {
        for (Session s : sessions) {
            try {
                s.socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** One client frame; false ends the connection. */
    private boolean frame(Session session, String frame) throws IOException {
        int split = frame.indexOf("\n\n");
        String[] head = (split < 0 ? frame : frame.substring(0, split)).split("\r?\n");
        String body = split < 0 ? "" : frame.substring(split + 2);
        Map<String, String> h = new ConcurrentHashMap<>();
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            if (colon > 0) {
                h.put(head[i].substring(0, colon), head[i].substring(colon + 1));
            }
        }
        switch (head[0].trim()) {
            case "CONNECT":
            case "STOMP":
                write(session, "CONNECTED\nversion:1.2\nheart-beat:0,0\nuser-name:" + session.userId + "\n\n");
                return true;
            case "SUBSCRIBE":
                if (h.containsKey("destination")) {
                    session.subscriptions.put(h.get("destination"), String.valueOf(h.get("id")));
                }
                return true;
            case "UNSUBSCRIBE":
                session.subscriptions.values().remove(h.get("id"));
                return true;
            case "SEND":
                if ("/app/tick".equals(h.get("destination"))) {
                    message(session, "/user/tick", "1");
                }
                return true;
            case "DISCONNECT":
                if (h.containsKey("receipt")) {
                    write(session, "RECEIPT\nreceipt-id:" + h.get("receipt") + "\n\n");
                }
                return false;
            default:
                write(session, "ERROR\nmessage:unknown command\n\n" + head[0]);
                return true;
        }
    }

    /** Sends body (JSON of an object, or the string itself) to every connection of the user subscribed to destination. */
    void push(long userId, String destination, Object body) {
        String text = body instanceof String ? (String) body : GameServer.GSON.toJson(body);
        for (Session s : sessions) {
            if (s.userId == userId) {
                try {
                    message(s, destination, text);
                } catch (IOException ignored) {
                    // the reader thread drops the session
                }
            }
        }
    }

    /** Sends to every member of a team. */
    void pushTeam(JsonObject team, String destination, Object body) {
        if (team == null) {
            return;
        }
        for (JsonElement id : J.a(team, "memberIds")) {
            push(id.getAsLong(), destination, body);
        }
    }

    private void message(Session s, String destination, String body) throws IOException {
        String id = s.subscriptions.get(destination);
        if (id == null) {
            return;
        }
        write(s, "MESSAGE\ndestination:" + destination + "\nsubscription:" + id + "\nmessage-id:" + messageIds.incrementAndGet()
                + "\ncontent-type:application/json;charset=UTF-8\n\n" + body);
    }

    private void write(Session s, String frame) throws IOException {
        send(s, 1, (frame + "\u0000").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Session s, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | opcode);
        if (payload.length < 126) {
            f.write(payload.length);
        } else if (payload.length < 65536) {
            f.write(126);
            f.write(payload.length >> 8);
            f.write(payload.length & 0xff);
        } else {
            f.write(127);
            for (int i = 7; i >= 0; i--) {
                f.write((int) ((long) payload.length >> (8 * i)) & 0xff);
            }
        }
        f.write(payload);
        synchronized (s.out) {
            s.out.write(f.toByteArray());
            s.out.flush();
        }
    }
}
