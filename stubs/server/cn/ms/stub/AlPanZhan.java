// A stand-in for the Aliyun drive's open API and its OAuth sign-in page (the real service cannot be had): a NanoHTTPD
// server on 127.0.0.1 that keeps one signed-in user's drive in memory for as long as it runs.
//   GET  /oauth/authorize?redirect_uri=...: the sign-in page answers as a signed-in user who agrees would, with a
//        redirect to redirect_uri?code=<new code>
//   POST /adrive/v1.0/user/getDriveInfo, /user/getSpaceInfo, /openFile/list, /openFile/getDownloadUrl,
//        /openFile/create, /openFile/complete, /openFile/delete: JSON with "Authorization: Bearer <access token>";
//        errors are {code, message} (AccessTokenInvalid, AccessTokenExpired, NotFound.File, QuotaExhausted.Drive)
//   PUT  /shangChuan/{file_id}: the upload_url of a created file; GET /xiaZai/{file_id}: its download url (Range)
// The backend's stand-in exchanges codes and refresh tokens in process (huanToken, shuaXin), as the real backend
// does with the sign-in service. Access tokens last 2 hours; guoQi() lets them (and refresh tokens) run out.
package cn.ms.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * All calls act on the one drive, whatever drive_id they send, and requests are served one at a
 * time under a lock, where the real open API works on the drive each request names.
 */
public class AlPanZhan {

    private static AlPanZhan zhan;
    private final NanoHTTPD http;

    static final String YONG_HU_ID = "al10001";
    static final String DRIVE_ID = "d10001";
    /** 网盘总空间（字节） */
    public long zongDaXiao = 100L * 1024 * 1024;
    /** 文件和文件夹：file_id → {file_id, parent_file_id, name, type, size, updated_at, wanCheng} */
    private final Map<String, JSONObject> wenJian = new LinkedHashMap<>();
    private final Map<String, byte[]> neiRong = new HashMap<>();
    /** 授权码、access token → 到期时间、refresh token → 到期时间 */
    private final List<String> maList = new ArrayList<>();
    private final Map<String, Long> tokenMap = new HashMap<>();
    private final Map<String, Long> refreshMap = new HashMap<>();
    private int xuHao = 0;

    private AlPanZhan() {
        http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                synchronized (AlPanZhan.this) {
                    return AlPanZhan.this.serve(session);
                }
            }
        };
    }

    /** 启动（已启动则沿用），返回 "http://127.0.0.1:端口" */
    public static synchronized String start() throws Exception {
        if (zhan == null) {
            zhan = new AlPanZhan();
            zhan.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return "http://127.0.0.1:" + zhan.http.getListeningPort();
    }

    public static synchronized void stop() {
        if (zhan != null) {
            zhan.http.stop();
            zhan = null;
        }
    }

    public static AlPanZhan dangQian() {
        return zhan;
    }

    // ---------------- 登录服务（后台替身在进程内调用） ----------------

    /** 授权码换 token：{access_token, refresh_token}；授权码无效或已用过时为 null */
    static synchronized JSONObject huanToken(String code) {
        if (zhan == null || code == null || !zhan.maList.remove(code)) {
            return null;
        }
        return zhan.xinToken();
    }

    /** refresh token 换新的 {access_token, refresh_token}；过期或无效时为 null */
    static synchronized JSONObject shuaXin(String refresh) {
        if (zhan == null || refresh == null) {
            return null;
        }
        Long daoQi = zhan.refreshMap.remove(refresh);
        return daoQi == null || daoQi < System.currentTimeMillis() ? null : zhan.xinToken();
    }

    /** 让已发的 access token（shuaXinYe 时连同 refresh token）到期 */
    public synchronized void guoQi(boolean shuaXinYe) {
        tokenMap.replaceAll((k, v) -> 0L);
        if (shuaXinYe) {
            refreshMap.replaceAll((k, v) -> 0L);
        }
    }

    /** 用户自己放进网盘的文件（bytes 为 null 时是文件夹），返回 file_id */
    public synchronized String fang(String parentId, String name, byte[] bytes) {
        JSONObject p = new JSONObject();
        p.put("parent_file_id", parentId);
        p.put("name", name);
        p.put("type", bytes == null ? "folder" : "file");
        p.put("size", bytes == null ? 0 : bytes.length);
        JSONObject f = wenJian.get(create(p).getString("file_id"));
        if (bytes != null) {
            neiRong.put(f.getString("file_id"), bytes);
            f.put("wanCheng", true);
        }
        return f.getString("file_id");
    }

    private JSONObject xinToken() {
        String access = "at" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "rt" + UUID.randomUUID().toString().replace("-", "");
        tokenMap.put(access, System.currentTimeMillis() + 2 * 3600 * 1000L);
        refreshMap.put(refresh, System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
        // Only the two tokens come back, without the token_type and expires_in that the real token
        // endpoint also returns, so callers cannot read the 2-hour lifetime from this answer.
        JSONObject vo = new JSONObject();
        vo.put("access_token", access);
        vo.put("refresh_token", refresh);
        return vo;
    }

    // ---------------- HTTP ----------------

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        try {
            byte[] body = ti(session);
            if (uri.equals("/oauth/authorize")) {
                // Every query parameter but redirect_uri is ignored, so the state an OAuth 2.0
                // client sends is not echoed back, and the code is not tied to a client_id or
                // redirect_uri.
                String code = "c" + UUID.randomUUID().toString().replace("-", "");
                maList.add(code);
                NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REDIRECT, "text/html", "");
                r.addHeader("Location", session.getParms().get("redirect_uri") + "?code=" + code);
                return r;
            }
            if (uri.startsWith("/xiaZai/")) {
                return xiaZai(uri.substring(8), session.getHeaders().get("range"));
            }
            if (uri.startsWith("/shangChuan/") && session.getMethod() == NanoHTTPD.Method.PUT) {
                JSONObject f = wenJian.get(uri.substring(12));
                if (f == null) {
                    return json(NanoHTTPD.Response.Status.NOT_FOUND, cuoWu("NotFound.UploadId", "upload url not found"));
                }
                neiRong.put(f.getString("file_id"), body);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "");
            }
            String auth = session.getHeaders().get("authorization");
            Long daoQi = auth == null ? null : tokenMap.get(auth.replace("Bearer ", ""));
            if (daoQi == null) {
                return json(NanoHTTPD.Response.Status.UNAUTHORIZED, cuoWu("AccessTokenInvalid", "AccessToken is invalid"));
            }
            if (daoQi < System.currentTimeMillis()) {
                return json(NanoHTTPD.Response.Status.UNAUTHORIZED, cuoWu("AccessTokenExpired", "AccessToken is expired"));
            }
            JSONObject p = JSON.parseObject(new String(body, "UTF-8"));
            p = p == null ? new JSONObject() : p;
            JSONObject r;
            switch (uri) {
                case "/adrive/v1.0/user/getDriveInfo":
                    r = new JSONObject();
                    r.put("user_id", YONG_HU_ID);
                    r.put("name", "阿里用户");
                    r.put("avatar", "");
                    r.put("default_drive_id", DRIVE_ID);
                    break;
                case "/adrive/v1.0/user/getSpaceInfo":
                    JSONObject kongJian = new JSONObject();
                    kongJian.put("used_size", yiYong());
                    kongJian.put("total_size", zongDaXiao);
                    r = new JSONObject();
                    r.put("personal_space_info", kongJian);
                    break;
                case "/adrive/v1.0/openFile/list":
                    r = list(p);
                    break;
                case "/adrive/v1.0/openFile/getDownloadUrl":
                    JSONObject f = wenJian.get(p.getString("file_id"));
                    if (f == null || !"file".equals(f.getString("type"))) {
                        return json(NanoHTTPD.Response.Status.NOT_FOUND, cuoWu("NotFound.File", "file not found"));
                    }
                    r = new JSONObject();
                    // This url needs no token and never runs out, unlike the real download link,
                    // which is valid only for a limited time.
                    r.put("url", "http://127.0.0.1:" + http.getListeningPort() + "/xiaZai/" + f.getString("file_id"));
                    r.put("size", f.getLongValue("size"));
                    break;
                case "/adrive/v1.0/openFile/create":
                    r = create(p);
                    break;
                case "/adrive/v1.0/openFile/complete":
                    // upload_id is ignored and file_id alone picks the file, where the real
                    // complete call also needs the upload_id that create returned.
                    JSONObject wj = wenJian.get(p.getString("file_id"));
                    byte[] bytes = wj == null ? null : neiRong.get(wj.getString("file_id"));
                    if (bytes == null) {
                        return json(NanoHTTPD.Response.Status.NOT_FOUND, cuoWu("NotFound.UploadId", "nothing uploaded"));
                    }
                    wj.put("size", bytes.length);
                    wj.put("wanCheng", true);
                    r = wj;
                    break;
                case "/adrive/v1.0/openFile/delete":
                    if (shanChu(p.getString("file_id")) == 0) {
                        return json(NanoHTTPD.Response.Status.NOT_FOUND, cuoWu("NotFound.File", "file not found"));
                    }
                    r = new JSONObject();
                    r.put("file_id", p.getString("file_id"));
                    break;
                default:
                    return json(NanoHTTPD.Response.Status.NOT_FOUND, cuoWu("NotFound", "no such api " + uri));
            }
            return r.containsKey("code") ? json(NanoHTTPD.Response.Status.BAD_REQUEST, r) : json(NanoHTTPD.Response.Status.OK, r);
        } catch (Exception e) {
            return json(NanoHTTPD.Response.Status.INTERNAL_ERROR, cuoWu("InternalError", String.valueOf(e)));
        }
    }

    private JSONObject list(JSONObject p) {
        String parent = p.getString("parent_file_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : wenJian.values()) {
            if (f.getString("parent_file_id").equals(parent) && f.getBooleanValue("wanCheng")) {
                list.add(f);
            }
        }
        String orderBy = p.getString("order_by") == null ? "name" : p.getString("order_by");
        Comparator<JSONObject> c = "size".equals(orderBy) ? Comparator.comparingLong(f -> f.getLongValue("size"))
                : Comparator.comparing(f -> f.getString(orderBy));
        list.sort("DESC".equals(p.getString("order_direction")) ? c.reversed() : c);
        int start = p.getString("marker") == null ? 0 : Integer.parseInt(p.getString("marker"));
        int limit = p.getIntValue("limit") > 0 ? p.getIntValue("limit") : 50;
        int end = Math.min(list.size(), start + limit);
        JSONObject r = new JSONObject();
        r.put("items", new JSONArray(new ArrayList<>(list.subList(Math.min(start, end), end))));
        r.put("next_marker", end < list.size() ? "" + end : "");
        return r;
    }

    private JSONObject create(JSONObject p) {
        String parent = p.getString("parent_file_id");
        String name = p.getString("name");
        if (!"root".equals(parent) && !wenJian.containsKey(parent)) {
            return cuoWu("NotFound.File", "parent folder not found");
        }
        boolean wenJianJia = "folder".equals(p.getString("type"));
        for (int i = 1; tongMing(parent, name) != null; i++) {
            // Only refuse stops the renaming: a name clash under ignore, which the real API lets
            // stand, is renamed here just as under auto_rename.
            if ("refuse".equals(p.getString("check_name_mode"))) {
                JSONObject yiYou = (JSONObject) tongMing(parent, name).clone();
                yiYou.put("exist", true);
                return yiYou;
            }
            int dian = p.getString("name").lastIndexOf('.');
            name = dian > 0 ? p.getString("name").substring(0, dian) + "(" + i + ")" + p.getString("name").substring(dian)
                    : p.getString("name") + "(" + i + ")";
        }
        if (!wenJianJia && yiYong() + p.getLongValue("size") > zongDaXiao) {
            return cuoWu("QuotaExhausted.Drive", "The drive has exceeded its space quota");
        }
        JSONObject f = new JSONObject();
        f.put("file_id", "f" + (++xuHao));
        f.put("parent_file_id", parent);
        f.put("name", name);
        f.put("type", wenJianJia ? "folder" : "file");
        f.put("size", wenJianJia ? 0 : p.getLongValue("size"));
        f.put("updated_at", shiJian());
        f.put("wanCheng", wenJianJia);
        wenJian.put(f.getString("file_id"), f);
        JSONObject r = (JSONObject) f.clone();
        if (!wenJianJia) {
            // Exactly one part comes back, whatever part_info_list the request asked for, where
            // the real create gives one upload_url per requested part.
            JSONArray parts = new JSONArray();
            JSONObject part = new JSONObject();
            part.put("part_number", 1);
            part.put("upload_url", "http://127.0.0.1:" + http.getListeningPort() + "/shangChuan/" + f.getString("file_id"));
            parts.add(part);
            r.put("part_info_list", parts);
            r.put("upload_id", "u" + xuHao);
            r.put("rapid_upload", false);
        }
        return r;
    }

    /** 删除文件或文件夹（连同里面的），返回删掉的个数 */
    private int shanChu(String fileId) {
        if (wenJian.remove(fileId) == null) {
            return 0;
        }
        neiRong.remove(fileId);
        int n = 1;
        for (JSONObject f : new ArrayList<>(wenJian.values())) {
            if (fileId.equals(f.getString("parent_file_id"))) {
                n += shanChu(f.getString("file_id"));
            }
        }
        return n;
    }

    private JSONObject tongMing(String parent, String name) {
        for (JSONObject f : wenJian.values()) {
            if (f.getString("parent_file_id").equals(parent) && f.getString("name").equals(name)) {
                return f;
            }
        }
        return null;
    }

    private long yiYong() {
        long n = 0;
        for (byte[] b : neiRong.values()) {
            n += b.length;
        }
        return n;
    }

    private NanoHTTPD.Response xiaZai(String fileId, String range) {
        byte[] b = neiRong.get(fileId);
        if (b == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        if (range == null || !range.startsWith("bytes=")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(b), b.length);
        }
        String[] se = range.substring(6).split("-", -1);
        // Only the bytes=start- and bytes=start-end forms are read; a suffix range such as
        // bytes=-500, which an HTTP server answers with the last 500 bytes, fails to parse here
        // and the catch in serve answers 500.
        int start = Integer.parseInt(se[0]);
        int end = se[1].isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(se[1]), b.length - 1);
        InputStream in = new ByteArrayInputStream(b, start, end - start + 1);
        NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, "application/octet-stream", in, end - start + 1);
        r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
        return r;
    }

    private static byte[] ti(NanoHTTPD.IHTTPSession session) throws Exception {
        String len = session.getHeaders().get("content-length");
        byte[] b = new byte[len == null ? 0 : Integer.parseInt(len)];
        int n = 0;
        while (n < b.length) {
            int k = session.getInputStream().read(b, n, b.length - n);
            if (k < 0) {
                break;
            }
            n += k;
        }
        return b;
    }

    private static String shiJian() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JSONObject cuoWu(String code, String message) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static NanoHTTPD.Response json(NanoHTTPD.Response.Status status, JSONObject vo) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json;charset=UTF-8", vo.toJSONString());
    }
}
