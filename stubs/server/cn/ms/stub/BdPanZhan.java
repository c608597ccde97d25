// A stand-in for the Baidu drive's HTTP API and its token service (the real service cannot be had): a NanoHTTPD
// server on 127.0.0.1 that keeps one signed-in user's files in memory for as long as it runs. The app calls:
//   GET /rest/2.0/xpan/nas?method=uinfo&access_token=...: the account {errno, baidu_name, avatar_url, vip_type}
//   GET /rest/2.0/xpan/file?method=list&access_token=...&dir=...[&order=time|name|size][&desc=1]: a folder
//       {errno, list:[{fs_id, path, server_filename, size, isdir, server_ctime}]}; errno -6 for a bad or expired
//       token, -9 for a missing folder
// The backend's stand-in exchanges authorization codes and refresh tokens in process (huanToken, shuaXin).
// fang() puts a file the user already has into the drive.
package cn.ms.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class BdPanZhan {

    private static BdPanZhan zhan;
    private final NanoHTTPD http;

    /** 路径 → {fs_id, path, server_filename, size, isdir, server_ctime} */
    private final Map<String, JSONObject> wenJian = new LinkedHashMap<>();
    /** access token → 到期时间、refresh token → 到期时间 */
    private final Map<String, Long> tokenMap = new HashMap<>();
    private final Map<String, Long> refreshMap = new HashMap<>();
    private long fsId = 1000;

    private BdPanZhan() {
        http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                synchronized (BdPanZhan.this) {
                    return BdPanZhan.this.serve(session);
                }
            }
        };
        fang("/", null);
    }

    /** 启动（已启动则沿用），返回 "http://127.0.0.1:端口" */
    public static synchronized String start() throws Exception {
        if (zhan == null) {
            zhan = new BdPanZhan();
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

    public static BdPanZhan dangQian() {
        return zhan;
    }

    /** 用户网盘里的文件（bytes 为 null 时是文件夹），上级文件夹须已有 */
    public synchronized void fang(String path, byte[] bytes) {
        JSONObject f = new JSONObject();
        f.put("fs_id", ++fsId);
        f.put("path", path);
        f.put("server_filename", path.substring(path.lastIndexOf('/') + 1));
        f.put("size", bytes == null ? 0 : bytes.length);
        f.put("isdir", bytes == null ? 1 : 0);
        f.put("server_ctime", System.currentTimeMillis() / 1000 - (1000 - fsId));
        wenJian.put(path, f);
    }

    // ---------------- 授权服务（后台替身在进程内调用）：授权码来自 OAuth SDK 的替身 ----------------

    static synchronized JSONObject huanToken(String code) {
        return zhan == null || code == null || code.isEmpty() ? null : zhan.xinToken();
    }

    static synchronized JSONObject shuaXin(String refresh) {
        Long daoQi = zhan == null || refresh == null ? null : zhan.refreshMap.remove(refresh);
        return daoQi == null || daoQi < System.currentTimeMillis() ? null : zhan.xinToken();
    }

    /** 让已发的 access token 到期 */
    public synchronized void guoQi() {
        tokenMap.replaceAll((k, v) -> 0L);
    }

    private JSONObject xinToken() {
        JSONObject vo = new JSONObject();
        vo.put("access_token", "bt" + UUID.randomUUID().toString().replace("-", ""));
        vo.put("refresh_token", "br" + UUID.randomUUID().toString().replace("-", ""));
        tokenMap.put(vo.getString("access_token"), System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
        refreshMap.put(vo.getString("refresh_token"), System.currentTimeMillis() + 3650 * 24 * 3600 * 1000L);
        return vo;
    }

    // ---------------- HTTP ----------------

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        Map<String, String> p = session.getParms();
        JSONObject r = new JSONObject();
        Long daoQi = tokenMap.get(p.get("access_token"));
        if (daoQi == null || daoQi < System.currentTimeMillis()) {
            r.put("errno", -6);
            r.put("errmsg", "Invalid Bduss");
        } else if ("/rest/2.0/xpan/nas".equals(session.getUri()) && "uinfo".equals(p.get("method"))) {
            r.put("errno", 0);
            r.put("baidu_name", "百度用户");
            r.put("avatar_url", "");
            r.put("vip_type", 0);
            r.put("uk", 20001);
        } else if ("/rest/2.0/xpan/file".equals(session.getUri()) && "list".equals(p.get("method"))) {
            String dir = p.get("dir") == null ? "/" : p.get("dir");
            JSONObject muLu = wenJian.get(dir);
            if (muLu == null || muLu.getIntValue("isdir") != 1) {
                r.put("errno", -9);
            } else {
                List<JSONObject> list = new ArrayList<>();
                String qianZhui = "/".equals(dir) ? "/" : dir + "/";
                for (JSONObject f : wenJian.values()) {
                    String path = f.getString("path");
                    if (path.startsWith(qianZhui) && path.length() > qianZhui.length() && path.indexOf('/', qianZhui.length()) < 0) {
                        list.add(f);
                    }
                }
                String order = p.get("order") == null ? "name" : p.get("order");
                Comparator<JSONObject> c = "time".equals(order) ? Comparator.comparingLong(f -> f.getLongValue("server_ctime"))
                        : "size".equals(order) ? Comparator.comparingLong(f -> f.getLongValue("size"))
                        : Comparator.comparing(f -> f.getString("server_filename"));
                list.sort("1".equals(p.get("desc")) ? c.reversed() : c);
                r.put("errno", 0);
                r.put("list", new JSONArray(new ArrayList<>(list)));
            }
        } else {
            r.put("errno", 2);
            r.put("errmsg", "param error");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json;charset=UTF-8", r.toJSONString());
    }
}
