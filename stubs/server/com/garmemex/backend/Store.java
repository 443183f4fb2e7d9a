// Replacement server for the app's backend (a stand-in for a server that cannot be had): the in-memory data.
package com.garmemex.backend;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Accounts, sessions, photos, chat messages, comments, notices and stored files. Callers lock on the store. */
final class Store {

    /** The app's education codes (R.array.education_regeist_temp; MyInformation and registration send 1..6). */
    static final String[] EDUCATION = {"不限", "中专", "大专", "本科", "硕士", "博士", "博士后"};
    static final List<String> REPORT_REASONS = Arrays.asList("色情低俗", "广告骚扰", "虚假资料", "欺诈骗钱", "其他");
    static final List<String> SENSITIVE = Arrays.asList("管理员", "客服", "官方");
    static final long ONLINE_MS = 15 * 60 * 1000L;

    static final class Session {
        String id;
        int uid;
        int nextCursor;
    }

    static final class User {
        int uid;
        String mobile, password, nickname, sex = "1", birthday = "";
        int age = 25;
        String country = "100", province = "10001", city = "1000105";
        String height = "170", education = "3", vocation = "", salary = "保密";
        String lat = "0", lng = "0";
        int faceId;
        boolean faceFlag, sincere, shielded, nickBad;
        int certFlag = -1;
        String certPath = "", newPath = "";
        String sincereMsg = "0", sincereCmt = "0";
        final Set<Integer> blocked = new HashSet<>(), starred = new HashSet<>(), hidden = new HashSet<>(),
                reported = new HashSet<>();
        final Map<Integer, Long> hellos = new HashMap<>();
        final Set<UUID> sockets = new HashSet<>();
        Map<String, String> filter;
        long lastSeen;
        String cancelCode;
        /** The "Discover" page has news this account has not opened yet (newtips isfind 2). */
        boolean findNew;
        final long created = System.currentTimeMillis();
        /** Love points (真心点) not yet exchanged, beans (真心豆) held, and the gifts and exchanges, oldest first. */
        int points, beans;
        final List<Point> pointLog = new ArrayList<>();
    }

    /** Points received as a gift (type 1, with its reason) or exchanged for beans (type 2). */
    static final class Point {
        int type, points, beans;
        String descrip = "";
        final long time = System.currentTimeMillis();
    }

    static final class Photo {
        int id, uid, floors;
        String file, descrip = "";
        boolean deleted;
        final long time = System.currentTimeMillis();
    }

    static final class Msg {
        int id, from, to;
        String ctype, content, channel = "16";
        boolean flower, read, played;
        final long time = System.currentTimeMillis();
    }

    static final class Comment {
        int id, photoId, owner, author, pid, parent, ctype, istop;
        String content;
        boolean deleted, read;
        final long time = System.currentTimeMillis();
    }

    static final class Notice {
        int id, uid, sid;
        String content;
        boolean read, deleted;
        final long time = System.currentTimeMillis();
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byMobile = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final Map<Integer, Msg> msgs = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Notice> notices = new LinkedHashMap<>();
    final Map<String, String> safecodes = new HashMap<>();
    final List<String[]> reports = new ArrayList<>();
    /** Devices (DEVICE uuids) banned or shielded by the service. */
    final Set<String> bannedDevices = new HashSet<>(), shieldedDevices = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUid = 10001, nextPhoto = 1, nextMsg = 1, nextComment = 1, nextNotice = 1, nextFile = 1;
    final SecureRandom random = new SecureRandom();
    String base = "";

    // ---- sessions and files

    Session session(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            s = new Session();
            s.id = new java.math.BigInteger(130, random).toString(32);
            sessions.put(s.id, s);
        }
        return s;
    }

    User loggedIn(Session s) {
        User u = users.get(s.uid);
        if (u != null) {
            u.lastSeen = System.currentTimeMillis();
        }
        return u;
    }

    String saveFile(byte[] data, String ext) {
        String name = (nextFile++) + "-" + Integer.toHexString(random.nextInt()) + "." + ext;
        files.put(name, data);
        return name;
    }

    String url(String file) {
        return file == null || file.isEmpty() ? "" : base + "/files/" + file;
    }

    Web.Raw file(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            return new Web.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        }
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".spx") ? "audio/ogg" : "application/octet-stream";
        return new Web.Raw(200, type, data);
    }

    // ---- accounts

    User addUser(String mobile, String password, String nickname, String sex) {
        User u = new User();
        u.uid = nextUid++;
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        u.sex = "1".equals(sex) ? "1" : "0";
        users.put(u.uid, u);
        byMobile.put(mobile, u);
        notice(u.uid, 0, "欢迎加入！上传真实头像并完成认证，结识更多朋友。");
        return u;
    }

    void removeUser(User u) {
        users.remove(u.uid);
        byMobile.remove(u.mobile);
        msgs.values().removeIf(m -> m.from == u.uid || m.to == u.uid);
        photos.values().forEach(p -> p.deleted |= p.uid == u.uid);
        comments.values().forEach(c -> c.deleted |= c.author == u.uid || c.owner == u.uid);
        for (Session s : sessions.values()) {
            if (s.uid == u.uid) {
                s.uid = 0;
            }
        }
    }

    /** "YYYY/M/D" → age in years (-1 when not a date). */
    static int ageOf(String birthday) {
        String[] p = birthday.split("[/-]");
        try {
            Calendar now = Calendar.getInstance();
            int y = Integer.parseInt(p[0].trim()), m = Integer.parseInt(p[1].trim()), d = Integer.parseInt(p[2].trim());
            int age = now.get(Calendar.YEAR) - y;
            if (now.get(Calendar.MONTH) + 1 < m || (now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
                age--;
            }
            return age;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static boolean sensitive(String s) {
        for (String w : SENSITIVE) {
            if (s.contains(w)) {
                return true;
            }
        }
        return false;
    }

    boolean online(User u) {
        return !u.sockets.isEmpty() || System.currentTimeMillis() - u.lastSeen < ONLINE_MS;
    }

    int onlineCount() {
        int n = 0;
        for (User u : users.values()) {
            n += online(u) ? 1 : 0;
        }
        return n;
    }

    /** 0 none, 1 I blocked them, 2 they blocked me, 3 both. */
    static int blackState(User me, User other) {
        if (me == null || other == null) {
            return 0;
        }
        return (me.blocked.contains(other.uid) ? 1 : 0) + (other.blocked.contains(me.uid) ? 2 : 0);
    }

    boolean talked(int a, int b) {
        for (Msg m : msgs.values()) {
            if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) {
                return true;
            }
        }
        return false;
    }

    // ---- photos

    Photo addPhoto(User u, byte[] data, String descrip, boolean face) {
        Photo p = new Photo();
        p.id = nextPhoto++;
        p.uid = u.uid;
        p.file = saveFile(data, "jpg");
        p.descrip = descrip == null ? "" : descrip;
        photos.put(p.id, p);
        if (face) {
            u.faceId = p.id;
            u.faceFlag = true;
        }
        return p;
    }

    /** A user's photos: the face photo first, then the newest first. */
    List<Photo> photosOf(int uid) {
        List<Photo> list = new ArrayList<>();
        User u = users.get(uid);
        int faceId = u == null ? 0 : u.faceId;
        for (Photo p : photos.values()) {
            if (p.uid == uid && !p.deleted && p.id != faceId) {
                list.add(0, p);
            }
        }
        Photo face = photos.get(faceId);
        if (face != null && !face.deleted) {
            list.add(0, face);
        }
        return list;
    }

    String faceUrl(User u) {
        Photo p = photos.get(u.faceId);
        return p == null || p.deleted ? "" : url(p.file);
    }

    int commentCount(int photoId) {
        int n = 0;
        for (Comment c : comments.values()) {
            n += c.photoId == photoId && !c.deleted ? 1 : 0;
        }
        return n;
    }

    // ---- chat, comments, notices

    Msg addMsg(User from, User to, String ctype, String content, boolean flower) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.from = from.uid;
        m.to = to.uid;
        m.ctype = ctype;
        m.content = content;
        m.flower = flower;
        msgs.put(m.id, m);
        from.hidden.remove(to.uid);
        to.hidden.remove(from.uid);
        return m;
    }

    int unreadMsgs(int uid) {
        int n = 0;
        for (Msg m : msgs.values()) {
            n += m.to == uid && !m.read ? 1 : 0;
        }
        return n;
    }

    int unreadFrom(int uid, int from) {
        int n = 0;
        for (Msg m : msgs.values()) {
            n += m.to == uid && m.from == from && !m.read ? 1 : 0;
        }
        return n;
    }

    Comment addComment(User author, Photo p, int pid, int parent, String content) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.photoId = p.id;
        c.owner = p.uid;
        c.author = author.uid;
        c.pid = pid;
        c.parent = parent;
        c.ctype = author.uid == p.uid ? 1 : 0;
        c.istop = ++p.floors;
        c.content = content;
        c.read = author.uid == p.uid && parent == 0;
        comments.put(c.id, c);
        return c;
    }

    /** Comments on my photos and replies to me, newest first. */
    List<Comment> inbox(int uid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (!c.deleted && (c.owner == uid || (c.parent != 0 && c.pid == uid))) {
                list.add(0, c);
            }
        }
        return list;
    }

    boolean newComments(int uid) {
        for (Comment c : inbox(uid)) {
            if (!c.read && c.author != uid) {
                return true;
            }
        }
        return false;
    }

    Notice notice(int uid, int sid, String content) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.uid = uid;
        n.sid = sid;
        n.content = content;
        notices.put(n.id, n);
        return n;
    }

    int unreadNotices(int uid) {
        int n = 0;
        for (Notice x : notices.values()) {
            n += x.uid == uid && !x.read && !x.deleted ? 1 : 0;
        }
        return n;
    }

    /** The status block read by most logged-in screens. */
    Map<String, Object> status(User u, Map<String, Object> o) {
        o.put("newcmts", u != null && newComments(u.uid));
        // leftmsgnew is the marker the app keeps (PushServer.updateMsgStatus): 1 unread chat, 2 new comments, 3 both.
        o.put("leftmsgnew", String.valueOf(u == null ? 0 : (unreadMsgs(u.uid) > 0 ? 1 : 0) + (newComments(u.uid) ? 2 : 0)));
        o.put("answer", 0);
        o.put("extension", u == null ? 0 : unreadNotices(u.uid));
        return o;
    }

    // ---- value conventions

    static String sexText(User u) {
        return "1".equals(u.sex) ? "男" : "女";
    }

    static String education(String code) {
        try {
            return EDUCATION[Integer.parseInt(code)];
        } catch (RuntimeException e) {
            return EDUCATION[0];
        }
    }

    static String time(long t) {
        return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(t));
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /** Province and city names ("北京 东城"), or "海外" for other countries. */
    static String place(User u) {
        if (!"100".equals(u.country)) {
            return "海外";
        }
        String p = region(u.province), c = region(u.city);
        return (p + " " + c).trim();
    }

    /** "中国 北京 东城", or one overseas name. */
    static String district(User u) {
        if (!"100".equals(u.country)) {
            return "海外";
        }
        String p = region(u.province), c = region(u.city);
        return "中国 " + (p.isEmpty() ? "0" : p) + " " + (c.isEmpty() ? "0" : c);
    }

    static String region(String code) {
        if (code == null || code.length() < 5) {
            return "";
        }
        for (String line : REGIONS.split(";")) {
            if (line.startsWith(code.substring(0, 5))) {
                String[] parts = line.split(",");
                if (code.length() == 5) {
                    return parts[0].substring(5);
                }
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].startsWith(code.substring(5))) {
                        return parts[i].substring(2);
                    }
                }
            }
        }
        return "";
    }

    /** A small generated JPEG (a coloured square) standing in for a photo when none is uploaded. */
    static byte[] jpeg(int seed) {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed * 0.37f) % 1f, 0.5f, 0.9f)));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.WHITE);
        g.fillOval(40, 30, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Seed file (JSON): {"users":[{"mobile","password","nickname","sex":"1"|"0","birthday":"1990/1/1",
     * "province","city","height","education","vocation","lat","lng","issincere":"1",
     * "photos":[{"file":"path.jpg","descrip":"..."}]}],
     * "messages":[{"from":mobile,"to":mobile,"text":"..."}]}. A user without photos gets a generated face photo.
     */
    @SuppressWarnings("unchecked")
    void seed(File file) throws IOException {
        Map<String, Object> root = new ObjectMapper().readValue(file, Map.class);
        for (Object o : (List<Object>) root.getOrDefault("users", new ArrayList<>())) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = addUser(str(m, "mobile", ""), str(m, "password", "123456"), str(m, "nickname", "用户"), str(m, "sex", "1"));
            u.birthday = str(m, "birthday", "1995/1/1");
            u.age = Math.max(ageOf(u.birthday), 18);
            u.country = str(m, "country", u.country);
            u.province = str(m, "province", u.province);
            u.city = str(m, "city", u.city);
            u.height = str(m, "height", u.height);
            u.education = str(m, "education", u.education);
            u.vocation = str(m, "vocation", u.vocation);
            u.lat = str(m, "lat", u.lat);
            u.lng = str(m, "lng", u.lng);
            if ("1".equals(str(m, "issincere", "0"))) {
                u.sincere = true;
                u.certFlag = 1;
                u.certPath = url(saveFile(jpeg(u.uid + 7), "jpg"));
            }
            List<Object> list = (List<Object>) m.getOrDefault("photos", new ArrayList<>());
            for (Object po : list) {
                Map<String, Object> pm = (Map<String, Object>) po;
                String path = str(pm, "file", "");
                byte[] data = path.isEmpty() ? jpeg(u.uid + nextPhoto) : Files.readAllBytes(new File(file.getParentFile(), path).toPath());
                addPhoto(u, data, str(pm, "descrip", ""), u.faceId == 0);
            }
            if (u.faceId == 0) {
                addPhoto(u, jpeg(u.uid), "", true);
            }
        }
        for (Object o : (List<Object>) root.getOrDefault("messages", new ArrayList<>())) {
            Map<String, Object> m = (Map<String, Object>) o;
            User from = byMobile.get(str(m, "from", "")), to = byMobile.get(str(m, "to", ""));
            if (from != null && to != null) {
                addMsg(from, to, "1", str(m, "text", ""), false);
            }
        }
    }

    private static String str(Map<String, Object> m, String k, String d) {
        Object v = m.get(k);
        return v == null ? d : String.valueOf(v);
    }

    /** Region names by code (province code + name, then two-digit city suffixes + names), as the app's RegionHelper has them. */
    static final String REGIONS = ""
            + "10001北京,01昌平,02朝阳,04大兴,05东城,06房山,07丰台,08海淀,09怀柔,10门头沟,11密云,12平谷,13石景山,14顺义,15通州,16西城,18延庆;"
            + "10002上海,01宝山,02长宁,03崇明,04奉贤,05虹口,06黄浦,07嘉定,08金山,09静安,11闵行,13浦东,14普陀,15青浦,16松江,17徐汇,18杨浦,19闸北;"
            + "10003天津,01宝坻,02北辰,04东丽,06和平,07河北,08河东,09河西,10红桥,11蓟县,12津南,13静海,14南开,15宁河,17武清,18西青,19滨海新区;"
            + "10004重庆,01巴南,02北碚,03璧山,04长寿,05城口,06大渡口,07大足,08垫江,09丰都,10奉节,11涪陵,12合川,13江北,14江津,15九龙坡,16开县,17梁平,18南岸,19南川,20彭水,21綦江,22黔江,23荣昌,24沙坪坝,25石柱,27铜梁,28潼南,30万州,31巫山,32巫溪,33武隆,34秀山,35永川,36酉阳,37渝北,38渝中,39云阳,40忠县;"
            + "10005广东,01潮州,02东莞,03佛山,04广州,05河源,06惠州,07江门,08揭阳,09茂名,10梅州,11清远,12汕头,13汕尾,14韶关,15深圳,16阳江,17云浮,18湛江,19肇庆,20中山,21珠海;"
            + "10006江苏,01常州,02淮安,03连云港,04南京,05南通,06苏州,07宿迁,08泰州,09无锡,10徐州,11盐城,12扬州,13镇江;"
            + "10007浙江,01杭州,02湖州,03嘉兴,04金华,05丽水,06宁波,07衢州,08绍兴,09台州,10温州,11舟山;"
            + "10008安徽,01安庆,02蚌埠,03亳州,05池州,06滁州,07阜阳,08合肥,09淮北,10淮南,11黄山,12六安,13马鞍山,14宿州,15铜陵,16芜湖,17宣城;"
            + "10009福建,01福州,02龙岩,03南平,04宁德,05莆田,06泉州,07三明,08厦门,09漳州;"
            + "10010甘肃,01白银,02定西,03甘南,04嘉峪关,05金昌,06酒泉,07兰州,08临夏,09陇南,10平凉,11庆阳,12天水,13武威,14张掖;"
            + "10011广西,01百色,02北海,03崇左,04防城港,05贵港,06桂林,07河池,08贺州,09来宾,10柳州,11南宁,12钦州,13梧州,14玉林;"
            + "10012贵州,01安顺,02毕节,03贵阳,04六盘水,05黔东南,06黔南,07黔西南,08铜仁,09遵义;"
            + "10013海南,01白沙,02保亭,03昌江,04澄迈,05儋州,06定安,07东方,08海口,09乐东,10临高,11陵水,13琼海,14琼中,15三亚,16屯昌,17万宁,18文昌,19五指山,22三沙;"
            + "10014河北,01保定,02沧州,03承德,04邯郸,05衡水,06廊坊,07秦皇岛,08石家庄,09唐山,10邢台,11张家口;"
            + "10015河南,01安阳,02鹤壁,03济源,04焦作,05开封,06洛阳,07漯河,08南阳,09平顶山,10濮阳,11三门峡,12商丘,13新乡,14信阳,15许昌,16郑州,17周口,18驻马店;"
            + "10016黑龙江,01大庆,02大兴安岭,03哈尔滨,04鹤岗,05黑河,06鸡西,07佳木斯,08牡丹江,09七台河,10齐齐哈尔,11双鸭山,12绥化,13伊春;"
            + "10017湖北,01鄂州,02恩施,03黄冈,04黄石,05荆门,06荆州,07潜江,08神农架,09十堰,10随州,11天门,12武汉,13仙桃,14咸宁,15襄阳,16孝感,17宜昌;"
            + "10018湖南,01长沙,02常德,03郴州,04衡阳,05怀化,06娄底,07邵阳,08湘潭,09湘西,10益阳,11永州,12岳阳,13张家界,14株洲;"
            + "10019吉林,01白城,02白山,03长春,04吉林,05辽源,06四平,07松原,08通化,09延边;"
            + "10020江西,01抚州,02赣州,03吉安,04景德镇,05九江,06南昌,07萍乡,08上饶,09新余,10宜春,11鹰潭;"
            + "10021辽宁,01鞍山,02本溪,03朝阳,04大连,05丹东,06抚顺,07阜新,08葫芦岛,09锦州,10辽阳,11盘锦,12沈阳,13铁岭,14营口;"
            + "10022内蒙古,01阿拉善,02巴彦淖尔,03包头,04赤峰,05鄂尔多斯,06呼和浩特,07呼伦贝尔,08通辽,09乌海,10乌兰察布,11锡林郭勒,12兴安;"
            + "10023宁夏,01固原,02石嘴山,03吴忠,04银川,05中卫;"
            + "10024青海,01果洛,02海北,03海东,04海南,05海西,06黄南,07西宁,08玉树;"
            + "10025山东,01滨州,02德州,03东营,04菏泽,05济南,06济宁,07莱芜,08聊城,09临沂,10青岛,11日照,12泰安,13威海,14潍坊,15烟台,16枣庄,17淄博;"
            + "10026山西,01长治,02大同,03晋城,04晋中,05临汾,06吕梁,07朔州,08太原,09忻州,10阳泉,11运城;"
            + "10027陕西,01安康,02宝鸡,03汉中,04商洛,05铜川,06渭南,07西安,08咸阳,09延安,10榆林;"
            + "10028四川,01阿坝,02巴中,03成都,04达州,05德阳,06甘孜,07广安,08广元,09乐山,10凉山,11泸州,12眉山,13绵阳,14内江,15南充,16攀枝花,17遂宁,18雅安,19宜宾,20资阳,21自贡;"
            + "10029西藏,01阿里,02昌都,03拉萨,04林芝,05那曲,06日喀则,07山南;"
            + "10030新疆,01阿克苏,02阿拉尔,03阿勒泰,04巴音郭楞,05博尔塔拉,06昌吉,07哈密,08和田,09喀什,10克拉玛依,11克孜勒苏,12石河子,13塔城,14图木舒克,15吐鲁番,16乌鲁木齐,17五家渠,18伊犁,19北屯,20铁门关,21双河;"
            + "10031云南,01保山,02楚雄,03大理,04德宏,05迪庆,06红河,07昆明,08丽江,09临沧,10怒江,11普洱,12曲靖,13文山,14西双版纳,15玉溪,16昭通;"
            + "10032香港,01中西区,02东区,03九龙城区,04观塘区,05南区,06深水埗区,07黄大仙区,08湾仔区,09油尖旺区,10离岛区,11葵青区,12北区,13西贡区,14沙田区,15屯门区,16大埔区,17荃湾区,18元朗区;"
            + "10033澳门,01花地玛堂区,02圣安多尼堂,03大堂区,04望德堂区,05风顺堂区,06氹仔,07路环;"
            + "10034台湾,01高雄市,02高雄县,03花莲县,04基隆市,05嘉义市,06嘉义县,07苗栗县,08南投县,09澎湖县,10屏东县,11台北市,12台北县,13台东县,14台南市,15台南县,16台中市,17台中县,18桃园县,19新竹市,20新竹县,21宜兰县,22云林县,23彰化县"
;
}
