// A stand-in for the web sites, downloads and the player page the app's web screens open (the real ones cannot be
// had); HouTaiServer serves it on 127.0.0.1. Data: the files in stubs/server/data/wangYe and data/bofangqi.
//   GET  /wangYe/*, /bofangqi/3.html: pages and files; "{houTai}" in a page becomes this server's address
//   GET  /wangYe/app/{name}.apk: an app package built when asked (the app refuses a package under 1.5 MB)
//   POST /pzConfigApi/selectGuoLv: the domains barred from reading mode, "domain," each
// Config entries (pzConfig.json) name these pages as "{houTai}/wangYe/...": diZhi puts in the server's address.
package cn.ms.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

class WangYeZhan {

    static final File DATA = new File(System.getProperty("basedir", "."), "stubs/server/data");
    /** 禁止阅读模式的网站 */
    static String guoLv = "jinzhi.example.com,";

    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing) {
        luJing.put("/pzConfigApi/selectGuoLv", q -> {
            JSONObject r = new JSONObject();
            r.put("status", 200);
            r.put("message", "成功");
            r.put("data", guoLv);
            return r;
        });
    }

    /** 配置里的 "{houTai}" → 本服务地址 */
    static void diZhi(JSONArray pzConfigList, String url) {
        for (int i = 0; i < pzConfigList.size(); i++) {
            JSONObject vo = pzConfigList.getJSONObject(i);
            if (vo.getString("value") != null) {
                vo.put("value", vo.getString("value").replace("{houTai}", url));
            }
        }
    }

    /** 数据文件的文字，其中的 "{houTai}" 换成本服务的地址（请求的 host） */
    static String wenBen(File file, String host) throws Exception {
        return Files.readString(file.toPath()).replace("{houTai}", "http://" + host);
    }

    /** /wangYe/ 和 /bofangqi/ 下的文件；别的路径返回 null */
    static NanoHTTPD.Response wenJian(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        if (!uri.startsWith("/wangYe/") && !uri.startsWith("/bofangqi/")) {
            return null;
        }
        try {
            byte[] bytes;
            String mime;
            File file = new File(DATA, uri);
            if (uri.startsWith("/wangYe/app/") && uri.endsWith(".apk")) {
                bytes = apk(uri.substring("/wangYe/app/".length()));
                mime = "application/vnd.android.package-archive";
            } else if (uri.contains("..") || !file.isFile()) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain;charset=UTF-8", "没有：" + uri);
            } else if (uri.endsWith(".html")) {
                String html = wenBen(file, session.getHeaders().get("host"));
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html;charset=UTF-8", html);
            } else {
                bytes = Files.readAllBytes(file.toPath());
                mime = uri.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
            }
            NanoHTTPD.Response r = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
            r.addHeader("Content-Disposition", "attachment; filename=\"" + uri.substring(uri.lastIndexOf('/') + 1) + "\"");
            return r;
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain;charset=UTF-8", "服务器错误：" + e);
        }
    }

    /** 安装包：zip，内有清单和 1.6 MB 的代码块 */
    private static byte[] apk(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + name.replace(".apk", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] dex = new byte[1600000];
            new Random(name.hashCode()).nextBytes(dex);
            zip.write(dex);
        }
        return out.toByteArray();
    }
}
