// Replacement server for the app's backend (a stand-in for a server that cannot be had): members, zone, profile, photos, certification.
package com.garmemex.backend;

import static com.garmemex.backend.AccountApi.need;
import static com.garmemex.backend.AccountApi.status;
import static com.garmemex.backend.Web.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** api.md §3.3, the profile and photo parts of §3.7, §3.8 and the uploads of §4. */
final class MemberApi {

    static final int PAGE = 15;
    static final int MAX_UPLOAD = 8 * 1024 * 1024;

    private MemberApi() {
    }

    static void install(Backend b, Web w) {
        Store st = b.store;

        w.route(r -> index(b, r), "/v160/index/index/");

        w.route(r -> {
            String sex = r.s("sex").isEmpty() ? null : r.s("sex");
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u.sincere && u.faceFlag && u != r.user && Store.blackState(r.user, u) == 0 && (sex == null || sex.equals(u.sex))) {
                    list.add(u);
                }
            }
            sort(st, list);
            int page = Math.max(r.i("page", 1), 1);
            Map<String, Object> o = st.status(r.user, obj("isfalse", 0, "list", members(st, list, page)));
            if (page == 1) {
                o.put("display", 0);
                o.put("adverts", new ArrayList<>());
            }
            return o;
        }, "/v160/index/sincere");

        w.route(r -> zone(b, r), "/v150/zone/index/", "/v320/zone/index/");

        w.route(r -> status(b, r, r.user == null ? 1 : 0), "/v140/user/prompt/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            Store.User u = r.user;
            return st.status(u, obj("isfalse", 0, "htmlurl", AccountApi.htmlUrl(b, u), "issignin", false,
                    "isincere", u.sincere ? "1" : "0", "notifications", String.valueOf(st.unreadNotices(u.uid)),
                    "isfee", "0", "isrefer", false, "isfind", u.findNew ? 2 : 1, "findurl", b.baseUrl() + "/v160/user/find/"));
        }, "/v160/user/newtips/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            Store.User u = r.user;
            return st.status(u, obj("isfalse", 0, "nickname", u.nickname, "sex", u.sex, "age", String.valueOf(u.age),
                    "district", Store.district(u), "height", u.height, "education", Store.education(u.education),
                    "vocation", u.vocation));
        }, "/v150/user/mycard/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            return status(b, r, update(r.user, r.s("field"), r.s("value")));
        }, "/v150/user/update/");

        w.route(r -> {
            if (r.user == null) {
                return obj("isfalse", 1);
            }
            Web.Part part = r.files.get("path");
            if (part == null || part.data.length == 0) {
                return obj("isfalse", 3);
            }
            if (r.user.shielded) {
                return obj("isfalse", -5);
            }
            Store.Photo p = st.addPhoto(r.user, part.data, "", true);
            Map<String, Object> o = AccountApi.loginFields(b, r.user, obj("isfalse", 0));
            o.put("path640", st.url(p.file));
            return o;
        }, "/v150/index/regupload/");

        w.route(r -> {
            if (r.user == null) {
                return obj("isfalse", "1");
            }
            Web.Part part = r.files.get("path");
            if (part == null || part.data.length == 0) {
                return obj("isfalse", "-2", "path640", "", "photoid", "");
            }
            if (part.data.length > MAX_UPLOAD) {
                return obj("isfalse", "-3", "path640", "", "photoid", "");
            }
            Store.Photo p = st.addPhoto(r.user, part.data, "", "1".equals(r.s("isface")));
            return obj("isfalse", "0", "path640", st.url(p.file), "photoid", String.valueOf(p.id));
        }, "/v150/index/upload/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.Photo p = st.photos.get(r.i("photoid", 0));
            if (p == null || p.deleted || p.uid != r.user.uid) {
                return status(b, r, 3);
            }
            r.user.faceId = p.id;
            r.user.faceFlag = true;
            return status(b, r, 0);
        }, "/v140/photo/setface/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.Photo p = st.photos.get(r.i("photoid", 0));
            if (p == null || p.deleted || p.uid != r.user.uid) {
                return status(b, r, 7);
            }
            if (p.id == r.user.faceId) {
                return status(b, r, 4);
            }
            if (st.photosOf(r.user.uid).size() <= 1) {
                return status(b, r, 5);
            }
            p.deleted = true;
            return status(b, r, 0);
        }, "/v140/photo/del/", "/v150/photo/del/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            Store.Photo p = st.photos.get(r.i("photoid", 0));
            if (p == null || p.deleted || p.uid != r.user.uid) {
                return status(b, r, 3);
            }
            String d = r.s("descrip");
            if (Store.sensitive(d)) {
                return status(b, r, 6);
            }
            p.descrip = d.length() > 50 ? d.substring(0, 50) : d;
            return status(b, r, 0);
        }, "/v140/zone/updateDescrip");

        w.route(r -> {
            Map<String, Object> no = need(b, r, true);
            if (no != null) {
                return no;
            }
            Store.User me = r.user;
            Store.User u = r.s("uid").isEmpty() ? me : st.users.get(r.i("uid", 0));
            if (u == null) {
                return status(b, r, 3);
            }
            boolean mine = u == me;
            return st.status(me, obj("isfalse", 0, "isblack", Store.blackState(me, u), "face50", st.faceUrl(u),
                    "sex", Store.sexText(u), "certpath", u.certPath, "newpath", mine ? u.newPath : "",
                    "age", String.valueOf(u.age), "nickname", u.nickname, "ismy", mine ? 1 : 0,
                    "flag", Math.max(u.certFlag, 0)));
        }, "/cert/certcard/");

        w.route(r -> {
            if (r.user == null) {
                return obj("isfalse", "1");
            }
            if (!r.user.faceFlag) {
                return obj("isfalse", "2");
            }
            Web.Part part = r.files.get("path");
            if (part == null || part.data.length == 0) {
                return obj("isfalse", "3");
            }
            r.user.newPath = st.url(st.saveFile(part.data, "jpg"));
            r.user.certFlag = 0;
            if (b.autoCert) {
                b.reviewCert(r.user.uid, true);
            }
            return obj("isfalse", "0");
        }, "/cert/certphoto/", "/v140/cert/upCertPhoto/");

        w.route(r -> {
            Map<String, Object> no = need(b, r, false);
            if (no != null) {
                return no;
            }
            return st.status(r.user, obj("isfalse", 0, "qq", "800000000", "issincere", r.user.sincere ? "1" : "0",
                    "flag", Math.max(r.user.certFlag, 0)));
        }, "/v140/cert/certqq/");
    }

    /** The member list with its filter (kept per account) and paging. */
    private static Object index(Backend b, Web.Req r) {
        Store st = b.store;
        Store.User me = r.user;
        Map<String, String> f;
        if (r.p.containsKey("sex")) {
            f = new HashMap<>();
            for (String k : new String[]{"sex", "minage", "maxage", "country", "province", "city", "education", "sort"}) {
                f.put(k, r.s(k).isEmpty() ? "0" : r.s(k));
            }
            if (me != null) {
                me.filter = f;
            }
        } else if (me != null && me.filter != null) {
            f = me.filter;
        } else {
            f = new HashMap<>();
            f.put("sex", me == null || "1".equals(me.sex) ? "0" : "1");
            for (String k : new String[]{"minage", "maxage", "province", "city", "education", "sort"}) {
                f.put(k, "0");
            }
            f.put("country", "100");
        }
        int min = Push.toInt(f.get("minage")), max = Push.toInt(f.get("maxage"));
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if (!u.faceFlag || Store.blackState(me, u) != 0 || !f.get("sex").equals(u.sex)
                    || (min > 0 && u.age < min) || (max > 0 && u.age > max)
                    || (!"0".equals(f.get("education")) && !f.get("education").equals(u.education))
                    || ("1".equals(f.get("sort")) && !st.online(u))) {
                continue;
            }
            if ("100".equals(f.get("country"))) {
                if (!"100".equals(u.country) || (!"0".equals(f.get("province")) && !f.get("province").equals(u.province))
                        || (!"0".equals(f.get("city")) && !f.get("city").equals(u.city))) {
                    continue;
                }
            } else if (!"0".equals(f.get("country")) && !f.get("country").equals(u.country)) {
                continue;
            }
            list.add(u);
        }
        sort(st, list);
        int page = Math.max(r.i("page", 1), 1);
        return st.status(me, obj("isfalse", 0, "list", members(st, list, page), "sex", f.get("sex"),
                "minage", f.get("minage"), "maxage", f.get("maxage"), "country", f.get("country"),
                "province", f.get("province"), "city", Push.toInt(f.get("city")), "sort", f.get("sort"),
                "education", Push.toInt(f.get("education")), "adverts", ""));
    }

    /** Online first, then the most recently seen, then the newest account. */
    private static void sort(Store st, List<Store.User> list) {
        list.sort(Comparator.comparing((Store.User u) -> !st.online(u)).thenComparing(u -> -u.lastSeen).thenComparing(u -> -u.uid));
    }

    private static List<Object> members(Store st, List<Store.User> list, int page) {
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
            Store.User u = list.get(i);
            rows.add(obj("uid", String.valueOf(u.uid), "face160", st.faceUrl(u), "sex", Store.sexText(u),
                    "nickname", u.nickname, "age", u.age, "education", Store.education(u.education), "vocation", u.vocation,
                    "place", Store.place(u), "status", st.online(u) ? 1 : 0, "height", u.height + "cm", "lat", u.lat,
                    "lng", u.lng, "issincere", u.sincere ? "1" : "0", "faceid", String.valueOf(u.faceId)));
        }
        return rows;
    }

    /** A member card with photos: uid "" = the next person, else that member (or myself). */
    private static Object zone(Backend b, Web.Req r) {
        Store st = b.store;
        Store.User me = r.user;
        Store.User u;
        if (r.s("uid").isEmpty()) {
            if (me == null) {
                return status(b, r, 1);
            }
            List<Store.User> next = new ArrayList<>();
            for (Store.User x : st.users.values()) {
                if (x != me && x.faceFlag && Store.blackState(me, x) == 0 && (me == null || !me.sex.equals(x.sex))) {
                    next.add(x);
                }
            }
            if (next.isEmpty()) {
                return status(b, r, 7);
            }
            u = next.get(0);
            for (Store.User x : next) {
                if (x.uid > r.session.nextCursor) {
                    u = x;
                    break;
                }
            }
            r.session.nextCursor = u.uid;
        } else {
            u = st.users.get(r.i("uid", 0));
            if (u == null) {
                // The account is gone (cancelled): the card shows the "logged out" notice.
                return status(b, r, 4);
            }
        }
        List<Object> photos = new ArrayList<>();
        for (Store.Photo p : st.photosOf(u.uid)) {
            int fresh = 0;
            for (Store.Comment c : st.comments.values()) {
                fresh += c.photoId == p.id && !c.deleted && !c.read && c.author != p.uid ? 1 : 0;
            }
            photos.add(obj("photoid", String.valueOf(p.id), "pathsrc", st.url(p.file), "imgDescrip", p.descrip,
                    "comments", st.commentCount(p.id), "isface", p.id == u.faceId ? "1" : "0", "newcmt", fresh));
        }
        return st.status(me, obj("isfalse", 0, "sid", String.valueOf(u.uid), "nickname", u.nickname,
                "sex", Store.sexText(u), "age", u.age + "岁", "face_160", st.faceUrl(u), "place", Store.place(u),
                "education", Store.education(u.education), "salary", u.salary, "height", u.height + "cm",
                "vocation", u.vocation, "iscert", u.sincere ? 1 : 0, "issincere", u.sincere ? "1" : "0",
                "status", st.online(u) ? 1 : 0, "isblack", Store.blackState(me, u),
                "ischat", me != null && st.talked(me.uid, u.uid) ? "1" : "0", "sincerecmt", u.sincereCmt,
                "sinceremsg", u.sincereMsg, "lat", u.lat, "lng", u.lng, "islogin", me != null ? 1 : 0, "list", photos));
    }

    /** One profile field; returns the isfalse code (0 ok, 6 illegal). */
    private static int update(Store.User u, String field, String value) {
        switch (field) {
            case "nickname":
                if (value.isEmpty() || value.length() > 12 || Store.sensitive(value)) {
                    return 6;
                }
                u.nickname = value;
                u.nickBad = false;
                return 0;
            case "vocation":
                if (Store.sensitive(value)) {
                    return 6;
                }
                u.vocation = value;
                return 0;
            case "district": {
                String[] p = value.split("\\|");
                if (p.length == 3) {
                    u.country = p[0];
                    u.province = p[1];
                    u.city = p[2];
                } else if (!value.isEmpty()) {
                    u.country = value;
                    u.province = "0";
                    u.city = "0";
                } else {
                    return 6;
                }
                return 0;
            }
            case "age":
                if (!value.matches("\\d{1,3}")) {
                    return 6;
                }
                u.age = Integer.parseInt(value);
                return 0;
            case "birthday":
                if (Store.ageOf(value) < 0) {
                    return 6;
                }
                u.birthday = value;
                u.age = Store.ageOf(value);
                return 0;
            case "height":
                if (!value.matches("\\d{2,3}")) {
                    return 6;
                }
                u.height = value;
                return 0;
            case "education":
                u.education = value;
                return 0;
            default:
                return 6;
        }
    }
}
