// A stand-in for the content site and the plugin download that the app reaches through its backend (the real
// ones cannot be had); HouTaiServer serves it on 127.0.0.1. Data: the files in stubs/server/data/shuKu.
//   POST /FileApi/getDowloadUrl with leiXing=jar: the address of the plugin jar on this server
//   GET  /shuKu/chaJian.jar: the content plugin stand-in, as the build packs it (<build dir>/plugin/chaJian.jar)
//   GET  /shuKu/muLu.json: the catalogue (books, audio albums, categories, wallpapers, voices)
//   GET  /shuKu/shu/{id}.html: a book's page (title, author, state, cover, intro, chapter list) or an album's
//   GET  /shuKu/shu/{id}/{n}.html: chapter n of a book, cut from its text at the "第N章" headings
//   GET  /shuKu/yin/*, /shuKu/tu/*: audio files and pictures
//   GET  /shuKu/yin/chang{N}.wav: a tone of N seconds, made on request (TtsZhan.wav)
package cn.ms.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers only URIs under /shuKu/; any other path gives null, so HouTaiServer falls back to its
 * routes. It reads muLu.json and the book texts from disk on each request, so edits to the data
 * show without a restart.
 */
class ShuKuZhan {

    static final File DATA = new File(System.getProperty("basedir", "."), "stubs/server/data/shuKu");

    /** 下载地址：leiXing=jar 时是插件 jar 在本服务上的地址（版本同请求的），别的类型仍由 HouTaiServer 答 */
    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing) {
        Function<HouTaiServer.QingQiu, JSONObject> qiTa = luJing.get("/FileApi/getDowloadUrl");
        luJing.put("/FileApi/getDowloadUrl", q -> "jar".equals(q.canShu.get("leiXing")) ? chaJian(q) : qiTa.apply(q));
    }

    static JSONObject chaJian(HouTaiServer.QingQiu q) {
        JSONObject vo = new JSONObject();
        vo.put("url", "http://" + q.tou.get("host") + "/shuKu/chaJian.jar");
        vo.put("version", q.canShu.get("version"));
        JSONObject data = new JSONObject();
        data.put("aList", new JSONArray().fluentAdd(vo));
        JSONObject r = new JSONObject();
        r.put("status", 200);
        r.put("message", "成功");
        r.put("data", data);
        return r;
    }

    /** /shuKu/ 下的文件和页面；别的路径返回 null */
    static NanoHTTPD.Response wenJian(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        if (!uri.startsWith("/shuKu/")) {
            return null;
        }
        try {
            Matcher ye = Pattern.compile("/shuKu/shu/(\\w+)(?:/(\\d+))?\\.html").matcher(uri);
            if (ye.matches()) {
                String html = ye.group(2) == null ? shuYe(ye.group(1)) : zhangJieYe(ye.group(1), Integer.parseInt(ye.group(2)));
                return html == null ? meiYou(uri) : wenBen("text/html;charset=UTF-8", html);
            }
            Matcher chang = Pattern.compile("/shuKu/yin/chang(\\d+)\\.wav").matcher(uri);
            if (chang.matches()) {
                byte[] wav = TtsZhan.wav(1000 * Integer.parseInt(chang.group(1)), 440);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "audio/wav", new ByteArrayInputStream(wav), wav.length);
            }
            File file = uri.equals("/shuKu/chaJian.jar")
                    ? new File(System.getProperty("build.dir", "target"), "plugin/chaJian.jar")
                    : new File(DATA, uri.substring("/shuKu/".length()));
            if (uri.contains("..") || !file.isFile()) {
                return meiYou(uri);
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String name = file.getName();
            String mime = name.endsWith(".json") ? "application/json;charset=UTF-8" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".wav") ? "audio/wav" : "application/java-archive";
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain;charset=UTF-8", "服务器错误：" + e);
        }
    }

    private static JSONObject shu(String id) throws Exception {
        JSONObject muLu = JSON.parseObject(Files.readString(new File(DATA, "muLu.json").toPath()));
        for (Object o : muLu.getJSONArray("shuList")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** 书的正文按“第N章”的行切开：[标题, 正文] */
    private static String[] zhangJie(JSONObject shu, int n) throws Exception {
        String text = Files.readString(new File(DATA, "shu/" + shu.getString("wenBen")).toPath());
        Matcher m = Pattern.compile("(?m)^第[^\\n]{1,10}章.*$").matcher(text);
        // Chapters are counted from 1 over the heading lines in the order they match. The body
        // runs from the end of heading n to the start of heading n+1, or to the end of the text.
        // For example, n=2 with three headings gives the text between the second and third
        // headings.
        for (int i = 1; m.find(); i++) {
            if (i == n) {
                String title = m.group().trim();
                int start = m.end();
                return new String[]{title, text.substring(start, m.find() ? m.start() : text.length())};
            }
        }
        return null;
    }

    private static String shuYe(String id) throws Exception {
        JSONObject shu = shu(id);
        if (shu == null) {
            return null;
        }
        StringBuilder muLu = new StringBuilder();
        JSONArray yinPin = shu.getJSONArray("yinPin");
        if (yinPin != null) {
            for (int i = 0; i < yinPin.size(); i++) {
                JSONObject yin = yinPin.getJSONObject(i);
                muLu.append("<li><a href=\"/shuKu/yin/").append(yin.getString("wenJian")).append("\" data-shiChang=\"")
                        .append(yin.getString("shiChang")).append("\">").append(yin.getString("title")).append("</a></li>");
            }
        } else {
            String[] zj;
            // Calls zhangJie once per chapter, and each call reads and scans the whole text again,
            // so listing k chapters reads it k+1 times.
            for (int n = 1; (zj = zhangJie(shu, n)) != null; n++) {
                muLu.append("<li><a href=\"/shuKu/shu/").append(id).append("/").append(n).append(".html\">").append(zj[0]).append("</a></li>");
            }
        }
        return "<html><head><meta charset=\"UTF-8\"><title>" + shu.getString("title") + "</title></head><body>"
                + "<h1>" + shu.getString("title") + "</h1><p class=\"zuoZhe\">" + shu.getString("zhuBo") + "</p>"
                + "<p class=\"zhuangTai\">" + (shu.getIntValue("isSerial") == 1 ? "完结" : "连载") + "</p>"
                + "<img class=\"fengMian\" src=\"/shuKu/tu/" + shu.getString("fengMian") + "\">"
                + "<p class=\"jianJie\">" + shu.getString("shortIntro") + "</p><ul id=\"muLu\">" + muLu + "</ul></body></html>";
    }

    private static String zhangJieYe(String id, int n) throws Exception {
        JSONObject shu = shu(id);
        String[] zj = shu == null || shu.getString("wenBen") == null ? null : zhangJie(shu, n);
        if (zj == null) {
            return null;
        }
        StringBuilder p = new StringBuilder();
        for (String hang : zj[1].split("\n")) {
            if (!hang.isBlank()) {
                p.append("<p>").append(hang).append("</p>");
            }
        }
        return "<html><head><meta charset=\"UTF-8\"></head><body><h1>" + zj[0] + "</h1><div id=\"neiRong\">" + p + "</div></body></html>";
    }

    private static NanoHTTPD.Response wenBen(String mime, String text) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, text);
    }

    private static NanoHTTPD.Response meiYou(String uri) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain;charset=UTF-8", "没有：" + uri);
    }
}
