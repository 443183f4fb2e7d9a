// Replacement server for the app's backend (a stand-in for a server that cannot be had): chat, friends, block, say hello.
package com.garmemex.backend;

import static com.garmemex.backend.AccountApi.need;
import static com.garmemex.backend.AccountApi.status;
import static com.garmemex.backend.Web.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** api.md §3.4 (HTTP part of chat) and §3.5 friend list. */
final class ChatApi {

    static final int CHAT_PAGE = 15;
    static final int FRIEND_PAGE = 10;
    static final long HELLO_MS = 24 * 3600 * 1000L;
    /** The quick replies (fasterchat) and their version. */
    static final String QUICK_VERSION = "1";
    static final List<Object> QUICK_REPLIES = List.of(obj("fcontent", "你好，很高兴认识你。", "fisletter", "1"),
            obj("fcontent", "可以交个朋友吗？", "fisletter", "1"), obj("fcontent", "你平时喜欢做什么？", "fisletter", "1"));

    private ChatApi() {
    }

    static void install(Backend b, Web w) {
        Store st = b.store;

        w.route(r -> chat(b, r), "/v150/chat/index/", "/v150/chat/historylist/");

        w.route(r -> {
            if (r.user == null) {
                return obj("isfalse", "1");
            }
            Store.User to = st.users.get(r.i("uid", 0));
            Web.Part part = r.files.get("path");
            if (to == null || to == r.user || Store.blackState(r.user, to) != 0) {
                return obj("isfalse", "3");
            }
            if (part == null || part.data.length == 0) {
                return obj("isfalse", "4");
            }
            String secs = r.s("times").isEmpty() ? "0" : r.s("times");
            String path, content, ctype;
            if ("0".equals(secs)) {
                path = st.url(st.saveFile(part.data, "jpg"));
                path = path + "|" + path;
                content = path + "|0";
                ctype = "6";
            } else {
                path = st.url(st.saveFile(part.data, "spx"));
                content = secs + "|0|" + path;
                ctype = "7";
            }
            b.deliver(st.addMsg(r.user, to, ctype, content, false));
            return obj("isfalse", "0", "path", path);
        }, "/v160/chat/sendmedia/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.Msg m = st.msgs.get(r.i("msgid", 0));
            if (m == null || m.to != r.user.uid) {
                return status(b, r, 3);
            }
            m.played = true;
            m.read = true;
            return status(b, r, 0);
        }, "/v140/chat/readAudio/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            Store.User to = st.users.get(r.i("uid", 0));
            if (to == null) {
                return status(b, r, 3);
            }
            if (to == r.user) {
                return status(b, r, 4);
            }
            Store.Msg m;
            switch (r.s("type")) {
                case "1":
                    if (!r.user.sincere) {
                        return status(b, r, 5);
                    }
                    m = st.addMsg(r.user, to, "12", r.user.certPath, false);
                    break;
                case "3":
                    m = st.addMsg(r.user, to, "1", "先聊聊吧", false);
                    break;
                case "5":
                    m = st.addMsg(r.user, to, "1", "对不起，正忙", false);
                    break;
                default:
                    return status(b, r, 3);
            }
            b.deliver(m);
            return status(b, r, 0);
        }, "/v160/card/procCert/");

        w.route(r -> {
            Store.User to = st.users.get(r.i("sid", 0));
            int code = helloCode(st, r.user, to, false);
            if (code == 0) {
                b.deliver(st.addMsg(r.user, to, "30", "你好", false));
                r.user.hellos.put(to.uid, System.currentTimeMillis());
            }
            return status(b, r, code);
        }, "/v160/card/sayhello");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            Store.User other = st.users.get(r.i("uid", 0));
            if (other == null || other == r.user) {
                return status(b, r, 3);
            }
            r.user.blocked.add(other.uid);
            r.user.starred.remove(other.uid);
            b.send(other.uid, "black", obj("chatterid", String.valueOf(r.user.uid)));
            return status(b, r, 0);
        }, "/v160/user/black/");

        w.route(r -> friends(b, r), "/v160/message/index/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.User other = st.users.get(r.i("sid", 0));
            if (other == null) {
                return status(b, r, 8);
            }
            int black = Store.blackState(r.user, other);
            if (black != 0) {
                return status(b, r, black == 1 ? 4 : black == 2 ? 5 : 6);
            }
            if ("1".equals(r.s("type"))) {
                r.user.starred.remove(other.uid);
            } else {
                r.user.starred.add(other.uid);
            }
            return status(b, r, 0);
        }, "/v150/message/setAsterisk/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            int sid = r.i("sid", 0);
            r.user.hidden.add(sid);
            r.user.starred.remove(sid);
            b.send(sid, "delchatterback", String.valueOf(r.user.uid));
            return status(b, r, 0);
        }, "/v150/message/delChater/", "/v140/chat/delchatter/");
    }

    /**
     * Say-hello check (HTTP codes, or the socket's negative ones): 0 may send; 1 login; 2/-3 need face; 3/-5 yourself;
     * 4/-4 same sex; 5/-7 you blocked them; 6 they blocked you; 7 mutual; -11 must be certified; 9/-12 too frequent;
     * 14/-6 account gone.
     */
    static int helloCode(Store st, Store.User from, Store.User to, boolean socket) {
        if (from == null) {
            return 1;
        }
        if (!from.faceFlag) {
            return socket ? -3 : 2;
        }
        if (to == null) {
            return socket ? -6 : 14;
        }
        if (to == from) {
            return socket ? -5 : 3;
        }
        if (to.sex.equals(from.sex)) {
            return socket ? -4 : 4;
        }
        int black = Store.blackState(from, to);
        if (black == 3) {
            return 7;
        }
        if (black == 1) {
            return socket ? -7 : 5;
        }
        if (black == 2) {
            return 6;
        }
        if ("1".equals(to.sincereMsg) && !from.sincere) {
            return -11;
        }
        Long at = from.hellos.get(to.uid);
        if (at != null && System.currentTimeMillis() - at < HELLO_MS) {
            return socket ? -12 : 9;
        }
        return 0;
    }

    /** Chat window (page 1 with the partner's card) and older pages. */
    private static Object chat(Backend b, Web.Req r) {
        Store st = b.store;
        Map<String, Object> no = need(b, r, true);
        if (no != null) {
            return no;
        }
        Store.User me = r.user;
        Store.User other = st.users.get(r.i("sid", 0));
        if (other == null || other == me) {
            return status(b, r, 11);
        }
        int black = Store.blackState(me, other);
        // Blocked (7/8/9) and "certified users only" (13) still carry the card, which the app reads before the code.
        int code = black != 0 ? (black == 1 ? 8 : black == 2 ? 7 : 9) : "1".equals(other.sincereMsg) && !me.sincere ? 13 : 0;
        int page = Math.max(r.i("page", 1), 1), lastid = r.i("lastid", 0);
        List<Store.Msg> all = new ArrayList<>();
        for (Store.Msg m : st.msgs.values()) {
            if (code == 0 && ((m.from == me.uid && m.to == other.uid) || (m.from == other.uid && m.to == me.uid)) && (lastid <= 0 || m.id <= lastid)) {
                all.add(m);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (int i = Math.max(all.size() - page * CHAT_PAGE, 0); i < all.size() - (page - 1) * CHAT_PAGE; i++) {
            Store.Msg m = all.get(i);
            Store.User from = st.users.get(m.from);
            rows.add(obj("msgid", String.valueOf(m.id), "type", m.from == me.uid ? "0" : "1", "ctype", m.ctype,
                    "isflower", m.flower ? "1" : "0", "content", m.flower ? "送你99朵[鲜花]，希望你喜欢。" : m.content, "uid", String.valueOf(m.to),
                    "chatterid", String.valueOf(m.from), "chatter", from == null ? "" : from.nickname, "channel", m.channel,
                    "atime", Store.time(m.time)));
        }
        if (page == 1) {
            for (Store.Msg m : all) {
                if (m.to == me.uid) {
                    m.read = true;
                }
            }
        }
        Map<String, Object> o = st.status(me, obj("isfalse", code));
        if (page == 1) {
            o.put("isfee", "0");
            o.put("face50", st.faceUrl(me));
            o.put("snickname", other.nickname);
            o.put("ssex", Store.sexText(other));
            o.put("sage", other.age + "岁");
            o.put("siscert", other.sincere ? 1 : 0);
            o.put("seducation", Store.education(other.education));
            o.put("ssalary", other.salary);
            o.put("splace", Store.place(other));
            o.put("sface50", st.faceUrl(other));
            o.put("sissincere", other.sincere ? "1" : "0");
            o.put("sid", String.valueOf(other.uid));
            o.put("isincere", me.sincere ? "1" : "0");
            o.put("sstatus", st.online(other) ? 1 : 0);
            o.put("svocation", other.vocation);
            o.put("sheight", other.height + "cm");
            o.put("faceid", String.valueOf(me.faceId));
            o.put("sfaceid", String.valueOf(other.faceId));
            // Quick replies go out only to a client holding an older set.
            o.put("fasterchat", QUICK_VERSION.equals(r.s("fversion")) ? new ArrayList<>() : QUICK_REPLIES);
            o.put("fversion", QUICK_VERSION);
        }
        o.put("list", rows);
        return o;
    }

    /** Everyone I have exchanged messages with (type "2" = starred only), latest conversation first. */
    private static Object friends(Backend b, Web.Req r) {
        Store st = b.store;
        Map<String, Object> no = need(b, r, true);
        if (no != null) {
            no.put("sinceremsg", 0);
            no.put("newmsgnum", 0);
            no.put("newcmtnum", "0");
            no.put("list", new ArrayList<>());
            return no;
        }
        Store.User me = r.user;
        Map<Integer, Integer> latest = new LinkedHashMap<>();
        for (Store.Msg m : st.msgs.values()) {
            int other = m.from == me.uid ? m.to : m.to == me.uid ? m.from : 0;
            if (other != 0 && st.users.containsKey(other) && !me.hidden.contains(other)
                    && (!"2".equals(r.s("type")) || me.starred.contains(other))) {
                latest.remove(other);
                latest.put(other, m.id);
            }
        }
        List<Integer> order = new ArrayList<>(latest.keySet());
        java.util.Collections.reverse(order);
        int newmsgnum = 0;
        for (int uid : order) {
            newmsgnum += st.unreadFrom(me.uid, uid) > 0 ? 1 : 0;
        }
        int offset = Math.max(r.i("offset", 0), 0);
        List<Object> rows = new ArrayList<>();
        for (int i = offset; i < Math.min(order.size(), offset + FRIEND_PAGE); i++) {
            Store.User u = st.users.get(order.get(i));
            int flowers = 0;
            for (Store.Msg m : st.msgs.values()) {
                flowers += m.flower && m.from == u.uid && m.to == me.uid ? 1 : 0;
            }
            rows.add(obj("uid", String.valueOf(u.uid), "face160", st.faceUrl(u), "faceid", String.valueOf(u.faceId),
                    "sex", Store.sexText(u), "nickname", u.nickname, "age", u.age, "vocation", u.vocation,
                    "education", Store.education(u.education), "place", Store.place(u), "issincere", u.sincere ? "1" : "0",
                    "chatnum", String.valueOf(st.unreadFrom(me.uid, u.uid)), "height", u.height + "cm",
                    "flower", String.valueOf(flowers), "asterisk", me.starred.contains(u.uid) ? "1" : "0",
                    "lat", u.lat, "lng", u.lng, "ischat", (Store.blackState(me, u) & 1) != 0 ? "3" : "1", "salary", u.salary, "isblack", Store.blackState(me, u),
                    "sinceremsg", u.sincereMsg, "status", st.online(u) ? 1 : 0));
        }
        int unreadComments = 0;
        for (Store.Comment c : st.inbox(me.uid)) {
            unreadComments += !c.read && c.author != me.uid ? 1 : 0;
        }
        return st.status(me, obj("isfalse", 0, "sinceremsg", Push.toInt(me.sincereMsg), "newmsgnum", newmsgnum,
                "newcmtnum", String.valueOf(unreadComments), "list", rows));
    }
}
