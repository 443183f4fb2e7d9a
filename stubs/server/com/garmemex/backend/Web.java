// Replacement server for the app's backend (a stand-in for a server that cannot be had): the HTTP layer.
package com.garmemex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** JDK HttpServer: routes (with and without the trailing slash), forms, multipart, PHPSESSID cookie, JSON. */
final class Web {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One uploaded file part. */
    static final class Part {
        String filename = "";
        byte[] data = new byte[0];
    }

    /** A reply that is not JSON (files, pages). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Req {
        String method;
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        Store.Session session;
        Store.User user;
        /** The DEVICE header: the uuid the app made for this phone (null from other clients). */
        String device;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }
    }

    private final Backend backend;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Requests served per path (no trailing slash), for tests. */
    final Map<String, Integer> hits = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    Web(Backend backend, int port) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
    }

    int port() {
        return server.getAddress().getPort();
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    void route(Handler h, String... paths) {
        for (String p : paths) {
            routes.put(trim(p), h);
        }
    }

    private static String trim(String p) {
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        String sid;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = trim(ex.getRequestURI().getPath());
            r.device = ex.getRequestHeaders().getFirst("DEVICE");
            byte[] body = readAll(ex.getRequestBody());
            form(ex.getRequestURI().getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type, r);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), r.p);
            }
            synchronized (backend.store) {
                r.session = backend.store.session(cookie(ex.getRequestHeaders().get("Cookie")));
                r.user = backend.store.loggedIn(r.session);
                hits.merge(r.path, 1, Integer::sum);
                Handler h = routes.get(r.path);
                if (h != null) {
                    Object refused = AccountApi.refuseDevice(backend, r);
                    out = refused != null ? refused : h.handle(r);
                } else if (r.path.startsWith("/files/")) {
                    out = backend.store.file(r.path.substring(7));
                } else {
                    out = new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                }
                sid = r.session.id;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            out = new Raw(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            sid = null;
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.US_ASCII));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        if (sid != null) {
            ex.getResponseHeaders().set("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(raw.status, -1);
        } else {
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        }
        ex.close();
    }

    /** The last PHPSESSID= in the Cookie header(s): uploads may send "PHPSESSID=PHPSESSID=<id>". */
    static String cookie(List<String> headers) {
        String id = null;
        if (headers != null) {
            for (String h : headers) {
                int at = h.lastIndexOf("PHPSESSID=");
                if (at >= 0) {
                    String v = h.substring(at + 10);
                    int end = v.indexOf(';');
                    id = (end >= 0 ? v.substring(0, end) : v).trim();
                }
            }
        }
        return id;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** a=1&b=2 (Volley leaves a trailing '&'). */
    private static void form(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** multipart/form-data: text parts into r.p, file parts into r.files. */
    private static void multipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) {
                next = body.length;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.data = data;
                    r.files.put(name, part);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next < body.length ? next + 2 : -1;
        }
    }

    private static String attr(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
            if (at < 0) {
                return null;
            }
            at -= 1;
        }
        int from = at + key.length() + 4;
        int end = head.indexOf('"', from);
        return end < 0 ? null : head.substring(from, end);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text with every non-ASCII char escaped as \\uXXXX (the app reads some replies as ASCII bytes). */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
