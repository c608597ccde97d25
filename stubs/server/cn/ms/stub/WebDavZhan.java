// A stand-in for a WebDAV server (the one configuration 1268 names cannot be had): a NanoHTTPD server on
// 127.0.0.1 with one account (basic auth) that keeps its folders and files in memory for as long as it runs.
// PROPFIND (Depth 0: the resource itself, Depth 1: with its members; 207 multistatus of hrefs, 404 if missing),
// MKCOL (201; 405 if it exists, 409 without its parent folder), PUT (201/204; 409 without the parent folder),
// GET (200, 404). The folders the account starts with are given to start().
package cn.ms.stub;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.elonen.NanoHTTPD;

public class WebDavZhan {

    private static WebDavZhan zhan;
    private final NanoHTTPD http;
    private final String auth;
    /** 路径（文件夹以 / 结尾）→ 内容（文件夹为 null） */
    private final Map<String, byte[]> wenJian = new TreeMap<>();

    private WebDavZhan(String user, String password, String... muLu) {
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        wenJian.put("/", null);
        for (String m : muLu) {
            wenJian.put(m, null);
        }
        http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                synchronized (WebDavZhan.this) {
                    return WebDavZhan.this.serve(session);
                }
            }
        };
    }

    /** 启动，返回 "http://127.0.0.1:端口/"；muLu 是账号里已有的文件夹，如 "/feitian/" */
    public static synchronized String start(String user, String password, String... muLu) throws Exception {
        stop();
        zhan = new WebDavZhan(user, password, muLu);
        zhan.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return "http://127.0.0.1:" + zhan.http.getListeningPort() + "/";
    }

    public static synchronized void stop() {
        if (zhan != null) {
            zhan.http.stop();
            zhan = null;
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        if (!auth.equals(session.getHeaders().get("authorization"))) {
            NanoHTTPD.Response r = wenBen(NanoHTTPD.Response.Status.UNAUTHORIZED);
            r.addHeader("WWW-Authenticate", "Basic realm=\"dav\"");
            return r;
        }
        String path = session.getUri();
        String jia = path.endsWith("/") ? path : path + "/";
        String shang = jia.substring(0, jia.lastIndexOf('/', jia.length() - 2) + 1);
        String method = session.getMethod().name();
        try {
            String len = session.getHeaders().get("content-length");
            byte[] b = new byte[len == null ? 0 : Integer.parseInt(len)];
            for (int n = 0, k; n < b.length && (k = session.getInputStream().read(b, n, b.length - n)) > 0; n += k) {
            }
            switch (method) {
                case "PROPFIND":
                    String you = wenJian.containsKey(jia) ? jia : wenJian.containsKey(path) ? path : null;
                    if (you == null) {
                        return wenBen(NanoHTTPD.Response.Status.NOT_FOUND);
                    }
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
                    for (String p : wenJian.keySet()) {
                        boolean chengYuan = you.endsWith("/") && p.startsWith(you) && p.length() > you.length()
                                && p.substring(you.length(), p.length() - 1).indexOf('/') < 0;
                        // Only Depth "1" adds the members here; a missing Depth header or
                        // "infinity" lists just the resource itself, whereas WebDAV treats a
                        // PROPFIND without a Depth header as Depth infinity.
                        if (p.equals(you) || ("1".equals(session.getHeaders().get("depth")) && chengYuan)) {
                            // Each response holds only an href, with no propstat or status, and
                            // the property list asked for in the request body is ignored; a WebDAV
                            // server answers each resource with propstat elements that carry the
                            // requested properties and their status.
                            xml.append("<D:response><D:href>").append(p).append("</D:href></D:response>");
                        }
                    }
                    return NanoHTTPD.newFixedLengthResponse(ZhuangTai.MULTI, "application/xml; charset=utf-8", xml + "</D:multistatus>");
                case "MKCOL":
                    if (wenJian.containsKey(jia)) {
                        return wenBen(NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED);
                    }
                    if (!wenJian.containsKey(shang)) {
                        return wenBen(NanoHTTPD.Response.Status.CONFLICT);
                    }
                    wenJian.put(jia, null);
                    return wenBen(NanoHTTPD.Response.Status.CREATED);
                case "PUT":
                    if (!wenJian.containsKey(shang)) {
                        return wenBen(NanoHTTPD.Response.Status.CONFLICT);
                    }
                    boolean xin = wenJian.put(path, b) == null;
                    return wenBen(xin ? NanoHTTPD.Response.Status.CREATED : NanoHTTPD.Response.Status.NO_CONTENT);
                case "GET":
                    byte[] nr = wenJian.get(path);
                    return nr == null ? wenBen(NanoHTTPD.Response.Status.NOT_FOUND)
                            : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(nr), nr.length);
                // DELETE, COPY, MOVE, PROPPATCH and OPTIONS fall through to 405 here, while a
                // WebDAV server supports them.
                default:
                    return wenBen(NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED);
            }
        } catch (Exception e) {
            return wenBen(NanoHTTPD.Response.Status.INTERNAL_ERROR);
        }
    }

    private static NanoHTTPD.Response wenBen(NanoHTTPD.Response.Status status) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain", status.getDescription());
    }

    /** 207 Multi-Status（NanoHTTPD 的 Status 里没有） */
    private enum ZhuangTai implements NanoHTTPD.Response.IStatus {
        MULTI;

        @Override
        public String getDescription() {
            return "207 Multi-Status";
        }

        @Override
        public int getRequestStatus() {
            return 207;
        }
    }
}
