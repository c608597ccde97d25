/*
 * Sends HTTP requests through OkHttp and returns the response body as a string, or streams a
 * download into a file. Each request kind (form POST, url-encoded POST, JSON POST, GET, file GET)
 * has one full-parameter method, and the short overloads only fill in defaults such as UTF-8,
 * logging on and a browser User-Agent. Every request builds its own OkHttpClient with DnsCustom,
 * runs synchronously, and closes the Response in a finally block. Text bodies are decoded as GBK
 * or UTF-8 depending on the Content-Type header or on charset markers found inside the body.
 */
package cn.ms.util;

import cn.ms.util.okhttp.DnsCustom;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {

    /**
     * Process-wide map from string keys to InetAddress lists, exposed as public static state; a
     * plain HashMap has no synchronization of its own.
     */
    public static Map<String, List<InetAddress>> dnsMap = new HashMap<>();

    /**
     * Millisecond timestamp taken from Date.getTime when the class is initialized.
     */
    public static long dnsTime = new Date().getTime();

    /**
     * Logging variant of the sendPostHouTai form POST.
     */
    public static String sendPostHouTai(String tag, String URLAddress, Map<String, String> parameterMap) throws Exception {
        return sendPostHouTaiTemp(tag, URLAddress, parameterMap, true);
    }

    /**
     * Same request as sendPostHouTai, but sendPost skips its "-post" log line.
     */
    public static String sendPostHouTaiNoLog(String tag, String URLAddress, Map<String, String> parameterMap) throws Exception {
        return sendPostHouTaiTemp(tag, URLAddress, parameterMap, false);
    }

    /**
     * Builds the shared identity headers and delegates to the full sendPost with a UTF-8 charset;
     * the log flag only controls sendPost's URL log line.
     */
    private static String sendPostHouTaiTemp(String tag, String URLAddress, Map<String, String> parameterMap, boolean log) throws Exception {

        // A non-empty result from WifiUtil.getProxy is returned to the caller in place of a
        // response body, and no request is sent.
        String errorInfo = WifiUtil.getProxy();
        if (StringUtil.isNotEmpty(errorInfo)) {
            return errorInfo;
        }

        // The voStr header carries a JSON object with the current millisecond time as a string and
        // GlobalData.sheng, encrypted by AesUtil.enCrypt with AesUtil.passwordCeShi.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time", "" + new Date().getTime());
        jsonObject.put("sheng", GlobalData.sheng);
        String secretContent = AesUtil.enCrypt(jsonObject.toJSONString(), AesUtil.passwordCeShi);

        // GlobalData.sysUserVo must be non-null here; any header whose value is empty is later
        // dropped by sendPost rather than sent blank.
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("biaoShi", GlobalData.biaoShi);
        headerMaps.put("ud", GlobalData.sysUserVo.getId());
        headerMaps.put("bly", CommonUtil.getBlyid());
        headerMaps.put("version", CommonUtil.getAppVersionName());

        headerMaps.put("leiXing", "app");
        headerMaps.put("jarVersion", JarUtil.getJarVersion(false));

        headerMaps.put("voStr", secretContent);
        try {
            return sendPost(tag, URLAddress, parameterMap, headerMaps, "UTF-8", log);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The overloads below differ only in the defaults they pass: no headers, UTF-8, and logging on
     * unless a log flag is given.
     */
    public static String sendPost(String tag, String URLAddress, Map<String, String> parameterMap) throws Exception {
        return sendPost(tag, URLAddress, parameterMap, null, "UTF-8", true);
    }

    public static String sendPost(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap) throws Exception {
        return sendPost(tag, URLAddress, parameterMap, headerMap, "UTF-8", true);
    }

    public static String sendPost(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap, String charsetName) throws Exception {
        return sendPost(tag, URLAddress, parameterMap, headerMap, charsetName, true);
    }

    public static String sendPost(String tag, String URLAddress, Map<String, String> parameterMap, boolean log) throws Exception {
        return sendPost(tag, URLAddress, parameterMap, null, "UTF-8", log);
    }

    /**
     * Sends a form-encoded POST and returns the decoded body. Parameters go into a FormBody,
     * headers with empty values are skipped, and a null parameterMap still sends an empty form.
     */
    public static String sendPost(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap, String charsetName, boolean log) throws Exception {

        FormBody.Builder well = new FormBody.Builder();
        String httpArg = "";
        if (parameterMap != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (String key : parameterMap.keySet()) {
                String value = parameterMap.get(key);
                // Entries whose value is empty are left out of both the form and the logged query
                // string.
                if (StringUtil.isNotEmpty(value)) {
                    well.add(key, value);
                    // The string built here is used only for logging; for {a=1, b=2} it becomes
                    // "?a=1&b=2&" in the map's iteration order, including the trailing ampersand.
                    sb.append(key + "=" + value + "&");
                }
            }
            httpArg = sb.toString();
        }

        Request.Builder builder = new Request.Builder();
        RequestBody formBody = well.build();
        builder.post(formBody);
        builder.url(URLAddress);
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    builder.addHeader(key, value);
                }
            }
        }

        // Nothing is logged before the parameter loop, so the log line shows only the parameters
        // that were actually sent.
        if (log)
            LogUtilHou.i(tag + "-post", URLAddress + httpArg);

        Request request = builder.build();
        ResponseBody body = null;
        Response response = null;
        String responseData = "";
        try {
            // A fresh client is built on every call, so no connection pool is shared between
            // calls. Both the whole call and each read are capped at 15 seconds.
            OkHttpClient.Builder b = new OkHttpClient().newBuilder().dns(new DnsCustom());
            OkHttpClient client = b.callTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
            response = client.newCall(request).execute();
            body = response.body();

            // The Content-Type header is lower-cased, so "GBK" and "gbk" in the header are treated
            // alike; a missing header becomes "" and falls into the no-charset branch.
            String responseEncode = response.header("Content-Type", "");
            responseEncode = responseEncode.toLowerCase();
            if (responseEncode.contains("charset")) {
                // GB2312 bodies are decoded with the GBK charset as well, since GBK is a superset
                // of GB2312.
                if (responseEncode.contains("gbk") || responseEncode.contains("gb2312")) {
                    responseData = new String(body.bytes(), "GBK");
                } else {
                    // ResponseBody.string uses the charset named in the Content-Type header and
                    // falls back to UTF-8 when it cannot resolve it.
                    responseData = body.string();
                }
            } else {
                // the body can only be read once, so keep the bytes for a GBK re-decode
                byte[] bytes = body.bytes();
                responseData = new String(bytes, "UTF-8");
                if (StringUtil.isNotEmpty(responseData)) {
                    // These body markers are matched case-sensitively in only the three spellings
                    // listed, so a marker such as "charset=Gbk" leaves the UTF-8 decoding in
                    // place.
                    if (responseData.contains("charset=gbk") || responseData.contains("charset=\"gbk\"") || responseData.contains("charset=GBK")) {
                        responseData = new String(bytes, "GBK");
                    }
                }
            }
        } finally {
            // Closing the Response releases the connection even when decoding throws; the
            // exception itself still reaches the caller.
            if (response != null) {
                response.close();
            }
        }
        return responseData;
    }

    /**
     * POSTs the parameters as a raw application/x-www-form-urlencoded body and always logs both
     * the URL and the parameter string. Keys and values are joined exactly as given.
     */
    public static String sendPostUrlencoded(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap) throws Exception {
        String errorInfo = WifiUtil.getProxy();
        if (StringUtil.isNotEmpty(errorInfo)) {
            return errorInfo;
        }
        String httpArg = "";
        if (parameterMap != null) {
            StringBuilder sb = new StringBuilder();
            for (String key : parameterMap.keySet()) {
                String value = parameterMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    // For {a=1} the body is "a=1&", with no leading question mark, unlike the
                    // string logged by sendPost.
                    sb.append(key + "=" + value + "&");
                }
            }
            httpArg = sb.toString();
        }
        LogUtilHou.i(tag + "post", URLAddress);
        LogUtilHou.i(tag + "-post参数", httpArg);

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), httpArg);

        Request.Builder builder = new Request.Builder();
        builder.post(body);
        builder.url(URLAddress);
        // The browser User-Agent below is added only if the caller did not supply a non-empty
        // User-Agent header, so the header is never sent twice.
        Boolean addHeader = true;
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    builder.addHeader(key, value);
                    if ("User-Agent".equals(key)) {
                        addHeader = false;
                    }
                }
            }
        }
        if (addHeader) {
            builder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
        }

        Request request = builder.build();
        ResponseBody body2 = null;
        Response response = null;
        String responseData = "";
        try {
            // No timeouts are set here, so OkHttp's default timeouts apply rather than the
            // 15-second limits used by sendPost.
            OkHttpClient.Builder b = new OkHttpClient().newBuilder().dns(new DnsCustom());
            OkHttpClient client = b.build();
            response = client.newCall(request).execute();
            body2 = response.body();

            // Uses the same charset choice as sendPost: GBK from the header, otherwise a UTF-8
            // decode that is redone as GBK when the body carries a GBK marker.
            String responseEncode = response.header("Content-Type", "");
            responseEncode = responseEncode.toLowerCase();
            if (responseEncode.contains("charset")) {
                if (responseEncode.contains("gbk") || responseEncode.contains("gb2312")) {
                    responseData = new String(body2.bytes(), "GBK");
                } else {
                    responseData = body2.string();
                }
            } else {
                // the body can only be read once, so keep the bytes for a GBK re-decode
                byte[] bytes = body2.bytes();
                responseData = new String(bytes, "UTF-8");
                if (StringUtil.isNotEmpty(responseData)) {
                    if (responseData.contains("charset=gbk") || responseData.contains("charset=\"gbk\"") || responseData.contains("charset=GBK")) {
                        responseData = new String(bytes, "GBK");
                    }
                }
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return responseData;
    }

    /**
     * Serializes the JSONObject with fastjson's toJSONString and sends it through the String
     * overload.
     */
    public static String sendPostJson(String tag, String URLAddress, JSONObject jsonObject, Map<String, String> headerMap) throws Exception {
        return sendPostJson(tag, URLAddress, jsonObject.toJSONString(), headerMap);
    }

    /**
     * POSTs a JSON string with an application/json body, always logging the URL and payload, and
     * adds the default User-Agent unless the caller provides a non-empty one. Decoding is
     * delegated to encodeZhuanHuan.
     */
    public static String sendPostJson(String tag, String URLAddress, String jsonString, Map<String, String> headerMap) throws Exception {

        LogUtilHou.i(tag + "post地址：", URLAddress);
        LogUtilHou.i(tag + "json参数：", jsonString);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);

        Request.Builder builder = new Request.Builder();
        builder.post(body);
        builder.url(URLAddress);
        boolean addHeader = true;
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    builder.addHeader(key, value);
                    if ("User-Agent".equals(key)) {
                        addHeader = false;
                    }
                }
            }
        }
        if (addHeader) {
            builder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
        }

        String responseData = "";
        Request request = builder.build();
        Response response = null;
        try {

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
            okHttpClientBuilder.dns(new DnsCustom());

            OkHttpClient client = okHttpClientBuilder.build();
            response = client.newCall(request).execute();
            // The body has to be read before the finally block closes the response, because
            // closing first would leave nothing to decode.
            responseData = encodeZhuanHuan(response);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return responseData;
    }

    /**
     * The GET overloads below default to no parameters, no headers, UTF-8, logging on and the
     * default User-Agent added.
     */
    public static String sendGet(String tag, String URLAddress) throws Exception {
        return sendGet(tag, URLAddress, null, null, "UTF-8", true, true);
    }

    public static String sendGet(String tag, String URLAddress, Map<String, String> parameterMap) throws Exception {
        return sendGet(tag, URLAddress, parameterMap, null, "UTF-8", true, true);
    }

    public static String sendGet(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap) throws Exception {
        return sendGet(tag, URLAddress, parameterMap, headerMap, "UTF-8", true, true);
    }

    public static String sendGet(String tag, String URLAddress, boolean log) throws Exception {
        return sendGet(tag, URLAddress, null, null, "UTF-8", log, true);
    }

    public static String sendGet(String tag, String URLAddress, Map<String, String> parameterMap, boolean addUserAgent) throws Exception {
        return sendGet(tag, URLAddress, parameterMap, null, "UTF-8", true, addUserAgent);
    }

    /**
     * Sends a GET and returns the decoded body. Parameters are appended to the URL, and the
     * default User-Agent is added only when addUserAgent is true and no non-empty User-Agent
     * header was given.
     */
    public static String sendGet(String tag, String URLAddress, Map<String, String> parameterMap, Map<String, String> headerMap, String charsetName, boolean log, boolean addUserAgent) throws Exception {

        // As in the form POST, a non-empty result from WifiUtil.getProxy is returned instead of
        // sending the request.
        String errorInfo = WifiUtil.getProxy();
        if (StringUtil.isNotEmpty(errorInfo)) {
            return errorInfo;
        }

        // Values are appended as given; for URL "X" and {k=v} the request URL becomes "X?k=v&".
        if (parameterMap != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (String key : parameterMap.keySet()) {
                String value = parameterMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    sb.append(key + "=" + value + "&");
                }
            }
            URLAddress = URLAddress + sb;
        }

        // When GlobalData.isDebug is set, every "http" substring is removed from the logged text;
        // the request itself still uses the full URL.
        if (log)
            LogUtilHou.i(tag, GlobalData.isDebug ? URLAddress.replace("http", "") : URLAddress);

        Request.Builder builder = new Request.Builder();
        builder.url(URLAddress);
        builder.get();
        // Starts from the caller's choice, and a caller-supplied User-Agent header turns the
        // default off even when addUserAgent is true.
        Boolean addHeader = addUserAgent;
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    builder.addHeader(key, value);
                    if ("User-Agent".equals(key)) {
                        addHeader = false;
                    }
                }
            }
        }
        if (addHeader) {
            builder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 Safari/537.36 SE 2.X MetaSr 1.0");
        }

        Request request = builder.build();
        Response response = null;
        String responseData = "";
        ResponseBody body = null;
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder().dns(new DnsCustom());
            // The whole call and each read are capped at 20 seconds, longer than the 15-second
            // form POST limits.
            OkHttpClient client = clientBuilder.callTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

            response = client.newCall(request).execute();
            body = response.body();
            String responseEncode = response.header("Content-Type", "");
            responseEncode = responseEncode.toLowerCase();
            if (responseEncode.contains("charset")) {
                if (responseEncode.contains("gbk") || responseEncode.contains("gb2312")) {
                    responseData = new String(body.bytes(), "GBK");
                } else {
                    responseData = body.string();
                }
            } else {
                // the body can only be read once, so keep the bytes for a GBK re-decode
                byte[] bytes = body.bytes();
                responseData = new String(bytes, "UTF-8");
                if (StringUtil.isNotEmpty(responseData)) {
                    if (responseData.contains("charset=gbk") || responseData.contains("charset=\"gbk\"") || responseData.contains("charset=GBK")) {
                        responseData = new String(bytes, "GBK");
                    }
                }
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return responseData;
    }

    /**
     * Downloads URLAddress and saves the stream to fileNameFullPath, signalling every failure with
     * a RuntimeException instead of a returned string. The index i is used only in log lines.
     */
    public static void sendGetFile(String tag, String fileNameFullPath, String URLAddress, Map<String, String> headerMap, int i) {

        // A non-empty WifiUtil.getTiShi result aborts the download with that text as the message.
        String errorInfo = WifiUtil.getTiShi();
        if (StringUtil.isNotEmpty(errorInfo)) {
            throw new RuntimeException(errorInfo);
        }
        if (StringUtil.isEmpty(URLAddress)) {
            throw new RuntimeException("url不能为空");
        }

        // Appending to tag here affects both the log lines and the error messages below.
        tag += "文件";
        CommonUtil.i(tag, GlobalData.isDebug ? URLAddress.replace("http", "") : URLAddress);

        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(URLAddress);
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (StringUtil.isNotEmpty(value)) {
                    builder.addHeader(key, value);
                }
            }
        }
        Request request = builder.build();

        Response response = null;
        InputStream inputStream = null;
        try {
            // Longer limits than the text requests are used here (50 s connect, 60 s write, 120 s
            // read), and no call timeout caps the whole download.
            OkHttpClient.Builder getBuilder = new OkHttpClient().newBuilder().dns(new DnsCustom()).connectTimeout(50, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = getBuilder.build();
            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // OkHttp reports -1 when the length is unknown, for example with chunked transfer; the
            // value is only logged and does not limit the save.
            long length = body.contentLength();
            inputStream = body.byteStream();
            CommonUtil.i(tag, "序号=" + i + "-" + "length" + "=" + length);
        } catch (Exception e) {
            boolean isHouTai = GlobalData.isHouTai;
            String msg = tag + "调用超时,请重试";
            // When GlobalData.isHouTai is true, a further hint is appended to the message.
            if (isHouTai) {
                msg += "！可能是手机不允许后台运行";
            } else {
                msg += isHouTai;
            }
            throw new RuntimeException(msg, e);
        }
        // Runs separately from the execute step so that a non-2xx status still closes the
        // response; in that case nothing is written to the file.
        try {
            if (!response.isSuccessful()) {
                throw new RuntimeException(tag + "请求失败,code=" + response.code());
            }
            // The path decides which saver runs: a path containing "/" goes to saveFileWaiInput,
            // any other name goes to saveFileNeiInput.
            if (fileNameFullPath.contains("/")) {
                FileUtil.saveFileWaiInput(fileNameFullPath, inputStream);
            } else {
                FileUtil.saveFileNeiInput(fileNameFullPath, inputStream);
            }
            CommonUtil.i(tag, i + "保存成功");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Builds a TLS SSLSocketFactory from a context initialized with null key and trust managers,
     * which selects the JDK defaults. Returns null if getInstance or init throws.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    /**
     * Decodes a response body into a String and consumes it, so it can run only once per response
     * and the caller must still close the response. The header check is case-insensitive, and GBK
     * or GB2312 in the header selects GBK.
     */
    private static String encodeZhuanHuan(Response response) throws Exception {
        ResponseBody body;
        String responseData;
        String responseEncode;
        body = response.body();

        responseEncode = response.header("Content-Type", "");
        responseEncode = responseEncode.toLowerCase();
        if (responseEncode.contains("charset")) {
            if (responseEncode.contains("gbk") || responseEncode.contains("gb2312")) {
                responseData = new String(body.bytes(), "GBK");
            } else {
                responseData = body.string();
            }
        } else {
            // Without a charset in the header, the body is read once into a byte array so the same
            // bytes can be decoded again as GBK.
            byte[] bytes = body.bytes();
            responseData = new String(bytes, "UTF-8");
            if (StringUtil.isNotEmpty(responseData)) {
                // Unlike the inline copies in the senders, this check also accepts a
                // "charset=gb2312" marker.
                if (responseData.contains("charset=gbk") || responseData.contains("charset=\"gbk\"") || responseData.contains("charset=GBK") || responseData.contains("charset=gb2312")) {
                    responseData = new String(bytes, "GBK");
                }
            }
        }
        return responseData;
    }

}
