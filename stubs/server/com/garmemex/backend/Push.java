// Replacement server for the app's backend (a stand-in for a server that cannot be had): the socket.io push side.
package com.garmemex.backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** socket.io (netty-socketio, protocol of socket.io 1.x/2.x clients) per api.md §6. */
final class Push {

    private final Backend b;
    private final Store store;
    private final SocketIOServer server;
    private final Map<UUID, Integer> bound = new HashMap<>();
    /** Ids of pushed messages not yet acknowledged (pushmback): pushed again when the recipient's socket binds. */
    private final Set<Integer> unacked = new TreeSet<>();
    final int port;

    Push(Backend b, int port) {
        this.b = b;
        this.store = b.store;
        this.port = port;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        // Long-polling only: with the websocket upgrade, an emit made while the transport switches loses its ack now and then.
        c.setTransports(Transport.POLLING);
        server = new SocketIOServer(c);
        server.addDisconnectListener(client -> {
            synchronized (store) {
                unbind(client.getSessionId());
            }
        });
        server.addEventListener("tag", Object.class, (client, data, ack) -> {
            String reply;
            synchronized (store) {
                Store.User u = store.users.get(toInt(String.valueOf(data).split("\\|")[0]));
                reply = u == null ? "0" : "1";
                if (u != null) {
                    bind(client, u);
                }
            }
            answer(ack, reply);
        });
        server.addEventListener("message", Object.class, (client, data, ack) -> {
            String reply;
            synchronized (store) {
                reply = message(client, data);
            }
            answer(ack, reply);
        });
        server.addEventListener("pushmback", Object.class, (client, data, ack) -> {
            synchronized (store) {
                Map<?, ?> m = map(data);
                Store.Msg msg = store.msgs.get(toInt(field(m, "id")));
                if (msg != null && msg.to == toInt(field(m, "uid"))) {
                    unacked.remove(msg.id);
                }
            }
            answer(ack, "1");
        });
        server.addEventListener("pushallback", Object.class, (client, data, ack) -> answer(ack, "1"));
        server.addEventListener("readmsg", Object.class, (client, data, ack) -> {
            synchronized (store) {
                Map<?, ?> m = map(data);
                Store.Msg msg = store.msgs.get(toInt(field(m, "id")));
                if (msg != null && msg.from == toInt(field(m, "chatterid"))) {
                    msg.read = true;
                }
            }
            answer(ack, "1");
        });
        server.addEventListener("handshake", Object.class, (client, data, ack) -> {
            synchronized (store) {
                Map<?, ?> m = map(data);
                String sid = field(m, "sessionid");
                Store.Session s = store.sessions.get(sid.startsWith("PHPSESSID=") ? sid.substring(10) : sid);
                Store.User u = store.users.get(toInt(field(m, "uid")));
                if (u != null && s != null && s.uid == u.uid) {
                    u.lastSeen = System.currentTimeMillis();
                    bind(client, u);
                }
            }
            answer(ack, "1");
        });
        server.addEventListener("leave", Object.class, (client, data, ack) -> {
            synchronized (store) {
                Store.User u = store.users.get(toInt(String.valueOf(data)));
                if (u != null) {
                    u.lastSeen = 0;
                }
                unbind(client.getSessionId());
            }
            answer(ack, "1");
        });
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** Emits an event to every socket bound to the user. */
    void send(int uid, String event, Object data) {
        Store.User u = store.users.get(uid);
        if (u == null) {
            return;
        }
        for (UUID id : u.sockets) {
            SocketIOClient c = server.getClient(id);
            if (c != null) {
                c.sendEvent(event, data);
            }
        }
    }

    void sendAll(String event, Object data) {
        server.getBroadcastOperations().sendEvent(event, data);
    }

    /** pushm: all nine keys, each value URL-encoded. */
    void pushm(Store.Msg m) {
        Store.User from = store.users.get(m.from), to = store.users.get(m.to);
        if (from == null || to == null) {
            return;
        }
        String content = m.flower ? "FLOWERS||" : m.content;
        if (!to.sockets.isEmpty()) {
            unacked.add(m.id);
        }
        send(to.uid, "pushm", Web.obj("newid", enc(m.id), "id", enc(m.id), "content", enc(content), "uid", enc(to.uid),
                "chatterid", enc(from.uid), "nickname", enc(to.nickname), "isletter", enc(m.ctype),
                "chatter", enc(from.nickname), "channel", enc(m.channel)));
    }

    private void bind(SocketIOClient client, Store.User u) {
        unbind(client.getSessionId());
        bound.put(client.getSessionId(), u.uid);
        u.sockets.add(client.getSessionId());
        for (int id : new ArrayList<>(unacked)) {
            Store.Msg m = store.msgs.get(id);
            if (m == null) {
                unacked.remove(id);
            } else if (m.to == u.uid) {
                pushm(m);
            }
        }
    }

    private void unbind(UUID id) {
        Integer uid = bound.remove(id);
        Store.User u = uid == null ? null : store.users.get(uid);
        if (u != null) {
            u.sockets.remove(id);
        }
    }

    /** A chat message or a say-hello (isletter 30); returns the ack text. */
    private String message(SocketIOClient client, Object data) {
        Map<?, ?> m = map(data);
        Integer me = bound.get(client.getSessionId());
        Store.User from = store.users.get(me != null ? me : toInt(field(m, "chatterid")));
        Store.User to = store.users.get(toInt(field(m, "uid")));
        String type = field(m, "isletter").matches("\\d+") ? field(m, "isletter") : "1";
        if ("30".equals(type)) {
            int code = ChatApi.helloCode(store, from, to, true);
            if (code != 0) {
                return "0|" + code;
            }
            b.deliver(store.addMsg(from, to, "30", "你好", false));
            from.hellos.put(to.uid, System.currentTimeMillis());
            return "1";
        }
        if (from == null || to == null || from == to || Store.blackState(from, to) != 0
                || ("1".equals(to.sincereMsg) && !from.sincere)) {
            return "0";
        }
        String content = dec(field(m, "content"));
        boolean flower = content.startsWith("FLOWERS||");
        Store.Msg msg = store.addMsg(from, to, type, content, flower);
        msg.channel = field(m, "channel").isEmpty() ? "16" : field(m, "channel");
        b.deliver(msg);
        return "1";
    }

    private static void answer(AckRequest ack, String reply) {
        if (ack.isAckRequested()) {
            ack.sendAckData(reply);
        }
    }

    /** The payload as a map: an object, a one-element array of it, or JSON text. */
    private static Map<?, ?> map(Object data) {
        if (data instanceof List && !((List<?>) data).isEmpty()) {
            data = ((List<?>) data).get(0);
        }
        if (data instanceof String) {
            try {
                data = new com.fasterxml.jackson.databind.ObjectMapper().readValue((String) data, Object.class);
            } catch (Exception e) {
                return new HashMap<>();
            }
            return map(data);
        }
        return data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
    }

    private static String field(Map<?, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String enc(Object v) {
        try {
            return URLEncoder.encode(String.valueOf(v), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (RuntimeException | UnsupportedEncodingException e) {
            return v;
        }
    }
}
