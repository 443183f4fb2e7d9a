// Replacement server for the app's backend (a stand-in for a server that cannot be had): photo comments and notifications.
package com.garmemex.backend;

import static com.garmemex.backend.AccountApi.need;
import static com.garmemex.backend.AccountApi.status;
import static com.garmemex.backend.Web.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** api.md §3.5 comment inbox, §3.6 photo comments, and the notifications of §3.7. */
final class CommentApi {

    static final int PAGE = 10;

    private CommentApi() {
    }

    static void install(Backend b, Web w) {
        Store st = b.store;

        w.route(r -> list(b, r), "/v150/zone/comment/");

        w.route(r -> send(b, r), "/v140/zone/sendComment/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.User me = r.user;
            List<Store.Comment> all = st.inbox(me.uid);
            int page = Math.max(r.i("page", 1), 1);
            List<Object> rows = new ArrayList<>();
            for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
                Store.Comment c = all.get(i);
                Store.User a = st.users.get(c.author), owner = st.users.get(c.owner);
                Store.Photo p = st.photos.get(c.photoId);
                // "parent" names the thread as in row(); "ismy" is "1" on my own photos (the app's two row layouts).
                rows.add(obj("sfaceid", a == null ? "0" : String.valueOf(a.faceId), "photoid", String.valueOf(c.photoId),
                        "path160", st.url(p.file), "descrip", p.descrip, "cid", String.valueOf(c.id),
                        "parent", String.valueOf(c.parent == 0 ? c.id : c.parent), "type", String.valueOf(c.ctype),
                        "sid", String.valueOf(c.author),
                        "pid", String.valueOf(c.pid), "snickname", a == null ? "" : a.nickname,
                        "sface80", a == null ? "" : st.faceUrl(a), "ssex", a == null ? "" : Store.sexText(a),
                        "psex", owner == null ? "" : Store.sexText(owner), "sage", a == null ? "" : String.valueOf(a.age),
                        "splace", a == null ? "" : Store.place(a), "content", c.content, "ismy", c.owner == me.uid ? "1" : "0",
                        "atime", Store.time(c.time), "black", Store.blackState(me, a), "sissincere", a != null && a.sincere ? 1 : 0,
                        "floor", String.valueOf(c.istop)));
            }
            for (Store.Comment c : all) {
                c.read = true;
            }
            int newmsgnum = 0;
            for (Store.User u : st.users.values()) {
                newmsgnum += st.unreadFrom(me.uid, u.uid) > 0 ? 1 : 0;
            }
            return st.status(me, obj("isfalse", 0, "list", rows, "newmsgnum", newmsgnum, "sincerecmt", Push.toInt(me.sincereCmt)));
        }, "/v140/zone/commentlist/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.Comment c = st.comments.get(r.i("id", 0));
            if (c == null || c.deleted || (c.author != r.user.uid && c.owner != r.user.uid && c.pid != r.user.uid)) {
                return status(b, r, 3);
            }
            c.deleted = true;
            return status(b, r, 0);
        }, "/v140/zone/delComment/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                no.put("list", new ArrayList<>());
                return no;
            }
            Store.User me = r.user;
            List<Store.Notice> all = new ArrayList<>();
            for (Store.Notice n : st.notices.values()) {
                if (n.uid == me.uid && !n.deleted) {
                    all.add(0, n);
                }
            }
            int page = Math.max(r.i("page", 1), 1);
            List<Object> rows = new ArrayList<>();
            for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
                Store.Notice n = all.get(i);
                rows.add(obj("cid", String.valueOf(n.id), "sid", String.valueOf(n.sid), "sids", "", "nickname", "系统通知",
                        "sex", "", "mysex", me.sex, "photoid", "0", "photosrc", "", "ctype", "系统通知", "content", n.content,
                        "content_q", "", "content_c", "", "istop", 0, "isprivate", "0", "isread", n.read ? "1" : "0",
                        "sendtime", Store.date(n.time), "atime", Store.time(n.time), "status", 0, "issincere", 0,
                        "keyname", "", "keyurl", "", "package", "", "md5apk", ""));
                n.read = true;
            }
            Map<String, Object> o = st.status(me, obj("isfalse", 0));
            o.put("list", rows);
            return o;
        }, "/v140/zone/new/", "/v320/zone/news/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            for (String id : r.s("cids").split(",")) {
                Store.Notice n = st.notices.get(Push.toInt(id));
                if (n != null && n.uid == r.user.uid) {
                    n.deleted = true;
                }
            }
            return status(b, r, 0);
        }, "/v140/zone/delzone/");
    }

    /** Comments ("reply" 0) or the owner's replies ("reply" 1) on a photo, newest floor first, after the istop cursor. */
    private static Object list(Backend b, Web.Req r) {
        Store st = b.store;
        Store.User me = r.user;
        Store.Photo p = st.photos.get(r.i("photoid", 0));
        // A deleted photo answers 10 with the whole reply (the app reads every key after posting its event).
        Store.User owner = p == null || p.deleted ? null : st.users.get(p.uid);
        int cursor = r.i("istop", 0), ctype = "1".equals(r.s("reply")) ? 1 : 0, comments = 0, replies = 0;
        List<Object> rows = new ArrayList<>();
        List<Store.Comment> all = new ArrayList<>(st.comments.values());
        java.util.Collections.reverse(all);
        for (Store.Comment c : all) {
            if (owner == null || c.photoId != p.id || c.deleted) {
                continue;
            }
            if (c.ctype == 1) {
                replies++;
            } else {
                comments++;
            }
            if (c.ctype == ctype && (cursor <= 0 || c.istop < cursor) && rows.size() < PAGE) {
                rows.add(row(st, me, c));
            }
        }
        if (owner == null) {
            return st.status(me, obj("isfalse", 10, "list", rows, "comments", 0, "replies", 0, "sumnum", 0, "sex", "",
                    "nickname", "", "ischat", 0, "sinceremsg", "0", "sincerecmt", "0", "issincere", me != null && me.sincere ? 1 : 0,
                    "islogin", me != null ? 1 : 0, "lat", "0", "lng", "0"));
        }
        return st.status(me, obj("isfalse", 0, "list", rows, "comments", comments, "replies", replies,
                "sumnum", comments + replies, "sex", Store.sexText(owner), "nickname", owner.nickname,
                "ischat", me != null && st.talked(me.uid, owner.uid) ? 1 : 0, "sinceremsg", owner.sincereMsg,
                "sincerecmt", owner.sincereCmt, "issincere", me != null && me.sincere ? 1 : 0, "islogin", me != null ? 1 : 0,
                "lat", owner.lat, "lng", owner.lng));
    }

    /**
     * A comment as a PhotoComment row, with the extra keys of sendComment's "comment". "parent" names the thread (a
     * comment's own id, a reply's comment id): the app removes and places replies by it.
     */
    private static Map<String, Object> row(Store st, Store.User me, Store.Comment c) {
        Store.User a = st.users.get(c.author);
        Store.Comment parent = st.comments.get(c.parent);
        Store.User replied = parent == null ? null : st.users.get(parent.author);
        Store.Photo p = st.photos.get(c.photoId);
        int black = Store.blackState(me, a);
        return obj("id", String.valueOf(c.id), "cid", String.valueOf(c.id), "uid", String.valueOf(c.author),
                "sid", String.valueOf(c.author), "nickname", a == null ? "" : a.nickname, "sex", a == null ? "" : Store.sexText(a),
                "age", a == null ? "" : String.valueOf(a.age), "place", a == null ? "" : Store.place(a),
                "face50", a == null ? "" : st.faceUrl(a), "issincere", a != null && a.sincere ? "1" : "0",
                "isblack", black, "black", black, "atime", Store.time(c.time), "ctype", c.ctype, "istop", c.istop,
                "content", c.content, "sstatus", a != null && st.online(a) ? 1 : 0, "sname", replied == null ? "" : replied.nickname,
                "parent", String.valueOf(c.parent == 0 ? c.id : c.parent), "pid", String.valueOf(c.pid),
                "faceid", a == null ? "0" : String.valueOf(a.faceId),
                "photoid", String.valueOf(c.photoId), "path160", st.url(p.file), "descrip", p.descrip);
    }

    private static Object send(Backend b, Web.Req r) {
        Store st = b.store;
        Store.User me = r.user;
        if (me == null) {
            return status(b, r, 1);
        }
        if (!me.faceFlag) {
            return obj("isfalse", "2");
        }
        Store.Photo p = st.photos.get(r.i("photoid", 0));
        if (p == null || p.deleted || !st.users.containsKey(p.uid)) {
            return obj("isfalse", "3");
        }
        Store.User owner = st.users.get(p.uid);
        int parent = r.i("parent", 0);
        Store.Comment pc = st.comments.get(parent);
        if (parent != 0 && (pc == null || pc.deleted)) {
            return obj("isfalse", "13");
        }
        Store.User target = parent != 0 ? st.users.get(pc.author) : owner;
        int black = Store.blackState(me, target == null ? owner : target);
        // 5 I blocked them, 6 they blocked me, 7 both (the send screen's toasts).
        if (black != 0) {
            return obj("isfalse", black == 1 ? "5" : black == 2 ? "6" : "7");
        }
        String content = r.s("content");
        if (content.isEmpty() || content.length() > 120) {
            return obj("isfalse", "10");
        }
        if (Store.sensitive(content)) {
            return obj("isfalse", "9");
        }
        if (me != owner && "1".equals(owner.sincereCmt) && !me.sincere) {
            return obj("isfalse", "12");
        }
        Store.Comment c = st.addComment(me, p, parent != 0 ? pc.author : me.uid, parent, content);
        if (owner != me) {
            b.send(owner.uid, "pushmsg", "1");
        }
        if (parent != 0 && pc.author != me.uid && pc.author != owner.uid) {
            b.send(pc.author, "pushmsg", "1");
        }
        return st.status(me, obj("isfalse", "0", "comment", row(st, me, c)));
    }
}
