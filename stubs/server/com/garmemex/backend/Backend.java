// Replacement server for the app's backend (a stand-in for a server that cannot be had): start, stop and test hooks.
package com.garmemex.backend;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend of api.md: HTTP on one port (JDK HttpServer), socket.io on another (netty-socketio), data in memory.
 * In-process: {@code Backend b = Backend.start(0, 0); ... b.stop();} and run the app with
 * {@code -Dgarmemex.server=<b.baseUrl()>}. Alone: {@code main --port N [--socket-port M] [--seed file] [--auto-cert]}.
 */
public final class Backend {

    /** The request-signing and node-URL key; the native stand-in of GetEncryptionKey.getCustomKey returns the same. */
    static final String KEY = "k3yStub8";

    final Store store = new Store();
    private Web web;
    private Push push;
    /** Approve certification photos on upload (no reviewer here); otherwise {@link #reviewCert}. */
    boolean autoCert;
    /** While set, the start and login calls answer 999 (maintenance) with this text. */
    String maintenance;
    /** The newest release the update check answers (null = none), its title, notes and APK's URL. */
    String release, releaseTitle, releaseContent, releaseUrl;

    private Backend() {
    }

    public static Backend start(int httpPort, int socketPort) {
        return start(httpPort, socketPort, null);
    }

    /** Ports 0 = pick free ports; seedFile may be null (see Store.seed for its JSON form). */
    public static Backend start(int httpPort, int socketPort, String seedFile) {
        Backend b = new Backend();
        try {
            b.web = new Web(b, httpPort);
            b.store.base = "http://127.0.0.1:" + b.web.port();
            AccountApi.install(b, b.web);
            MemberApi.install(b, b.web);
            ChatApi.install(b, b.web);
            CommentApi.install(b, b.web);
            if (seedFile != null) {
                b.store.seed(new File(seedFile));
            }
            b.push = new Push(b, socketPort != 0 ? socketPort : freePort());
            b.web.start();
        } catch (IOException e) {
            b.stop();
            throw new UncheckedIOException(e);
        }
        return b;
    }

    public String baseUrl() {
        return store.base;
    }

    /** The socket.io URL given out as node_url. */
    public String nodeUrl() {
        return "http://127.0.0.1:" + push.port;
    }

    public void stop() {
        if (web != null) {
            web.stop();
        }
        if (push != null) {
            push.stop();
        }
    }

    /** node_url for /v160/index/nodeurl/: Base64(DES/CBC/PKCS5Padding(url)), IV 01..08, key KEY. */
    String encryptedNodeUrl() {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"),
                    new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
            return Base64.getEncoder().encodeToString(cipher.doFinal(nodeUrl().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pushes a stored message to its recipient (pushm). */
    void deliver(Store.Msg m) {
        push.pushm(m);
    }

    void send(int uid, String event, Object data) {
        push.send(uid, event, data);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // ---- hooks for tests (acting as a second account, seeding data)

    /** A ready account (age 25, Beijing, generated face photo); returns its uid. */
    public int register(String mobile, String password, String nickname, String sex) {
        synchronized (store) {
            Store.User u = store.addUser(mobile, password, nickname, sex);
            u.birthday = "2000/1/1";
            u.age = Math.max(Store.ageOf(u.birthday), 18);
            store.addPhoto(u, Store.jpeg(u.uid), "", true);
            return u.uid;
        }
    }

    /** uid of a mobile, 0 if none. */
    public int uidOf(String mobile) {
        synchronized (store) {
            Store.User u = store.byMobile.get(mobile);
            return u == null ? 0 : u.uid;
        }
    }

    /** Adds a (generated) photo; returns its id. */
    public int addPhoto(int uid, String descrip) {
        synchronized (store) {
            return store.addPhoto(store.users.get(uid), Store.jpeg(uid + 31), descrip, false).id;
        }
    }

    /** Photo ids of a user, face photo first. */
    public List<Integer> photoIds(int uid) {
        synchronized (store) {
            List<Integer> ids = new ArrayList<>();
            for (Store.Photo p : store.photosOf(uid)) {
                ids.add(p.id);
            }
            return ids;
        }
    }

    /** A text message from one account to another ("FLOWERS||" = flowers, as over the socket), pushed to the recipient as "pushm"; returns its id. */
    public int sendMessage(int fromUid, int toUid, String text) {
        synchronized (store) {
            Store.Msg m = store.addMsg(store.users.get(fromUid), store.users.get(toUid), "1", text, text.startsWith("FLOWERS||"));
            deliver(m);
            return m.id;
        }
    }

    /** Chat texts between two accounts, oldest first, as "<from uid>:<content>". */
    public List<String> chatTexts(int a, int b) {
        synchronized (store) {
            List<String> list = new ArrayList<>();
            for (Store.Msg m : store.msgs.values()) {
                if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) {
                    list.add(m.from + ":" + m.content);
                }
            }
            return list;
        }
    }

    /** A comment by an account on a photo (the owner is told by "pushmsg"); returns the comment id. */
    public int comment(int authorUid, int photoId, String text) {
        synchronized (store) {
            Store.Photo p = store.photos.get(photoId);
            Store.Comment c = store.addComment(store.users.get(authorUid), p, authorUid, 0, text);
            push.send(p.uid, "pushmsg", "1");
            return c.id;
        }
    }

    /** One account blocks another (the blocked one gets "black"). */
    public void block(int uid, int otherUid) {
        synchronized (store) {
            store.users.get(uid).blocked.add(otherUid);
            push.send(otherUid, "black", Web.obj("chatterid", String.valueOf(uid)));
        }
    }

    /** A system notice (the user gets "pushmsg"). */
    public void notify(int uid, String text) {
        synchronized (store) {
            store.notice(uid, 0, text);
            push.send(uid, "pushmsg", "1");
        }
    }

    /** Love points given to an account, standing for another member's gift; descrip is the reason its list shows. */
    public void givePoints(int uid, int points, String descrip) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            Store.Point p = new Store.Point();
            p.type = 1;
            p.points = points;
            p.descrip = descrip;
            u.pointLog.add(p);
            u.points += points;
        }
    }

    /** A notice to every account and a "pushall" broadcast. */
    public void pushAll(String text) {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                store.notice(u.uid, 0, text);
            }
            push.sendAll("pushall", Web.obj("content", Push.enc(text)));
        }
    }

    /** "caution" {type}: 1 nickname illegal, 2 forced offline, 3 face photo rejected, 999 maintenance (40/41/42 come from reviewCert). */
    public void caution(int uid, int type) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            if (type == 1) {
                u.nickBad = true;
            } else if (type == 2) {
                for (Store.Session s : store.sessions.values()) {
                    if (s.uid == uid) {
                        s.uid = 0;
                    }
                }
            } else if (type == 3) {
                u.faceFlag = false;
            }
            push.send(uid, "caution", Web.obj("type", type));
        }
    }

    /** The reviewer's verdict on the newest certification photo (caution 40/41 when approved, 42 when revoked). */
    public void reviewCert(int uid, boolean approve) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            if (approve) {
                u.sincere = true;
                u.certFlag = 1;
                u.certPath = u.newPath.isEmpty() ? u.certPath : u.newPath;
                store.notice(uid, 0, "恭喜，您的认证照已通过审核。");
                push.send(uid, "caution", Web.obj("type", "1".equals(u.sex) ? 41 : 40));
            } else {
                boolean was = u.sincere;
                u.certFlag = 2;
                u.sincere = false;
                store.notice(uid, 0, "您的认证照未通过审核，请重新上传。");
                if (was) {
                    push.send(uid, "caution", Web.obj("type", 42));
                }
            }
        }
    }

    /** News on the "Discover" page for this account: newtips answers isfind 2 until the app opens the page. */
    public void newFind(int uid) {
        synchronized (store) {
            store.users.get(uid).findNew = true;
        }
    }

    /** Whether the app's socket has bound this uid (emit "tag"). */
    public boolean bound(int uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            return u != null && !u.sockets.isEmpty();
        }
    }

    /** Times the app has requested a path, e.g. "/v160/index/mlogin" (no trailing slash). */
    public int hits(String path) {
        synchronized (store) {
            return web.hits.getOrDefault(path, 0);
        }
    }

    /** Maintenance: the start and login calls answer 999 with this text; null ends it. */
    public void maintenance(String content) {
        synchronized (store) {
            maintenance = content;
        }
    }

    /** Bans a device (the uuid the app sends as DEVICE): its calls answer 1002, its logins -7, validMobile 5. */
    public void banDevice(String uuid) {
        synchronized (store) {
            store.bannedDevices.add(uuid);
        }
    }

    /** Shields a device: its logins answer remind 1, validMobile 4, and greetings, comments and reports 1001. */
    public void shieldDevice(String uuid) {
        synchronized (store) {
            store.shieldedDevices.add(uuid);
        }
    }

    /** A new version of the app: the update check answers it and its (stand-in) APK is served here; null ends it. */
    public void release(String version, String title, String content) {
        synchronized (store) {
            release = version;
            releaseTitle = title;
            releaseContent = content;
            releaseUrl = version == null ? null
                    : store.url(store.saveFile(("APK " + version).getBytes(StandardCharsets.UTF_8), "apk"));
        }
    }

    /** Shields an account: its logins answer -5 (remind 1 when the device is shielded too). */
    public void shield(int uid) {
        synchronized (store) {
            store.users.get(uid).shielded = true;
        }
    }

    /** Sets where an account lives (a province and city of country 100) and its last position. */
    public void locate(int uid, String province, String city, String lat, String lng) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            u.country = "100";
            u.province = province;
            u.city = city;
            u.lat = lat;
            u.lng = lng;
        }
    }

    /** The account's nickname as the server holds it. */
    public String nickname(int uid) {
        synchronized (store) {
            return store.users.get(uid).nickname;
        }
    }

    /** Whether some session is logged in as this account. */
    public boolean loggedIn(int uid) {
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) {
                if (s.uid == uid) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The account's sessions expire (the app is not told): its next logged-in call is answered 1. */
    public void expireSessions(int uid) {
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) {
                if (s.uid == uid) {
                    s.uid = 0;
                }
            }
        }
    }

    /** --port N [--socket-port M] [--seed file] [--auto-cert]; runs until killed. */
    public static void main(String[] args) {
        int port = 8080, socketPort = 0;
        String seed = null;
        boolean autoCert = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--socket-port": socketPort = Integer.parseInt(args[++i]); break;
                case "--seed": seed = args[++i]; break;
                case "--auto-cert": autoCert = true; break;
                default: throw new IllegalArgumentException("usage: --port N [--socket-port M] [--seed file] [--auto-cert]");
            }
        }
        Backend b = start(port, socketPort, seed);
        b.autoCert = autoCert;
        System.out.println("backend: " + b.baseUrl() + "  socket.io: " + b.nodeUrl()
                + "  (run the app with -Dgarmemex.server=" + b.baseUrl() + ")");
    }
}
