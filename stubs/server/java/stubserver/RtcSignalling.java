// Stand-in for the app's backend (see StubServer): the call-signalling websocket. Each app logs in with its account
// ("user_login"); a caller (the student's card, played by tests) sends "calling" {called, calling_type}; the server opens
// a call (group_id, room_id), sends the callee "new_calling" and relays "called_action" and "hangup" to the other party.
// Messages: {"msg_type":..,"timestamp":<s>,"data":{..}}. A call ends on reject or hangup and joins the call history.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class RtcSignalling extends WebSocketServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            .withZone(ZoneId.of("Asia/Shanghai"));

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    /** Logged-in accounts' connections. */
    private final Map<String, WebSocket> online = new HashMap<>();
    /** Open calls by group_id: calling, called, name, room_id, calling_at, accepted_at. */
    private final Map<String, JsonObject> calls = new HashMap<>();
    /** Every message received, oldest first, with "from": the sender's account. */
    private final List<JsonObject> received = new ArrayList<>();
    private int nextCall = 1;

    private RtcSignalling(InetSocketAddress address, Store store) {
        super(address);
        this.store = store;
    }

    static RtcSignalling start(int port, Store store) throws IOException {
        RtcSignalling server = new RtcSignalling(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), store);
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        try {
            if (!server.started.await(5, TimeUnit.SECONDS)) {
                throw new IOException("signalling websocket did not start on port " + port);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return server;
    }

    /** "ws://127.0.0.1:<port>/rtc": what RTCApi.getWebsocketIp answers. */
    String url() {
        return "ws://127.0.0.1:" + getPort() + "/rtc";
    }

    void shutdown() {
        try {
            stop(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized List<JsonObject> received() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : received) {
            list.add(m.deepCopy());
        }
        return list;
    }

    /** Closes the account's connection from the server side (a lost connection). */
    synchronized void drop(String account) {
        WebSocket conn = online.remove(account);
        if (conn != null) {
            conn.close();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("signalling: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        JsonElement d = message.get("data");
        JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
        String type = message.has("msg_type") ? message.get("msg_type").getAsString() : "";
        if ("user_login".equals(type)) {
            conn.setAttachment(string(data, "parent_account"));
        }
        String from = conn.getAttachment();
        JsonObject kept = message.deepCopy();
        kept.addProperty("from", from);
        received.add(kept);
        switch (type) {
            case "user_login":
                login(conn, from, data);
                break;
            case "calling":
                call(conn, from, data);
                break;
            case "called_action":
                calledAction(from, data);
                break;
            case "hangup":
                hangup(from, data);
                break;
            default: // heartbeat: the connection is alive
                break;
        }
    }

    /** The login name is the one typed at sign-in: a user name or an account's mobile. */
    private void login(WebSocket conn, String account, JsonObject data) {
        JsonObject answer = new JsonObject();
        if (store.account(account) == null && store.byMobile(account).isEmpty()) {
            answer.addProperty("code", 1);
            answer.addProperty("message", "账号不存在");
        } else {
            online.put(account, conn);
            answer.addProperty("code", 0);
            answer.addProperty("message", "登录成功");
            answer.addProperty("reason", string(data, "reason"));
        }
        send(conn, "response", answer);
    }

    private void call(WebSocket conn, String caller, JsonObject data) {
        String called = string(data, "called");
        WebSocket callee = online.get(called);
        JsonObject answer = new JsonObject();
        if (caller == null || callee == null) {
            answer.addProperty("code", 2);
            answer.addProperty("message", "对方不在线");
            send(conn, "response", answer);
            return;
        }
        int n = nextCall++;
        Account account = store.account(caller);
        JsonObject call = new JsonObject();
        call.addProperty("calling", caller);
        call.addProperty("called", called);
        call.addProperty("group_id", "g" + n);
        call.addProperty("room_id", String.valueOf(800000 + n));
        call.addProperty("name", account == null ? "" : account.realName);
        call.addProperty("current_direction", "1");
        call.addProperty("calling_type", data.has("calling_type") ? data.get("calling_type").getAsInt() : 0);
        send(callee, "new_calling", call);
        call.addProperty("calling_at", Instant.now().getEpochSecond());
        calls.put("g" + n, call);
        answer.addProperty("code", 0);
        answer.addProperty("group_id", "g" + n);
        answer.addProperty("room_id", call.get("room_id").getAsString());
        send(conn, "response", answer);
    }

    private void calledAction(String from, JsonObject data) {
        JsonObject call = calls.get(string(data, "group_id"));
        if (call == null) {
            return;
        }
        String action = string(data, "action");
        JsonObject relay = new JsonObject();
        relay.addProperty("action", action);
        relay.addProperty("group_id", string(data, "group_id"));
        relay.addProperty("message", "accept".equals(action) ? "对方已接听" : "对方已拒绝");
        sendToOther(call, from, "called_action", relay);
        if ("accept".equals(action)) {
            call.addProperty("accepted_at", Instant.now().getEpochSecond());
        } else {
            end(call);
        }
    }

    /** A hangup names its call by group_id; without one, it ends the sender's open call. */
    private void hangup(String from, JsonObject data) {
        JsonObject call = calls.get(string(data, "group_id"));
        if (call == null) {
            for (JsonObject c : calls.values()) {
                if (c.get("calling").getAsString().equals(from) || c.get("called").getAsString().equals(from)) {
                    call = c;
                }
            }
        }
        if (call == null) {
            return;
        }
        JsonObject relay = new JsonObject();
        relay.addProperty("group_id", call.get("group_id").getAsString());
        relay.addProperty("message", "对方已挂断");
        sendToOther(call, from, "hangup", relay);
        end(call);
    }

    private void end(JsonObject call) {
        calls.remove(call.get("group_id").getAsString());
        long at = call.get("calling_at").getAsLong();
        boolean accepted = call.has("accepted_at");
        JsonObject record = new JsonObject();
        record.addProperty("called", call.get("called").getAsString());
        record.addProperty("calling_number", call.get("calling").getAsString());
        record.addProperty("name", call.get("name").getAsString());
        record.addProperty("day", DAY.format(Instant.ofEpochSecond(at)));
        record.addProperty("if_accept", accepted ? "1" : "0");
        record.addProperty("calling_int", accepted ? Instant.now().getEpochSecond() - call.get("accepted_at").getAsLong() : 0);
        record.addProperty("calling_at", at);
        store.addCall(record);
    }

    private void sendToOther(JsonObject call, String from, String type, JsonObject data) {
        String other = call.get("calling").getAsString().equals(from) ? call.get("called").getAsString()
                : call.get("calling").getAsString();
        WebSocket conn = online.get(other);
        if (conn != null) {
            send(conn, type, data);
        }
    }

    private static void send(WebSocket conn, String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("msg_type", type);
        message.addProperty("timestamp", Instant.now().getEpochSecond());
        message.add("data", data);
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }

    private static String string(JsonObject data, String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
