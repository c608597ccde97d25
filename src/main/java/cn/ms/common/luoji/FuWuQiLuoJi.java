/*
 * Runs an embedded NanoHTTPD server on port 5566 that serves a single player page. The page is
 * fetched from GlobalData.houTaiUrl and cached in GlobalData.htmlYingShi for ten minutes. Each
 * response replaces location.search in the page with GlobalData.paramYingShi, so the page reads a
 * query string the app chooses. getUrl gives other code the address to load, built from the
 * device's first non-loopback IPv4 address found.
 */
package cn.ms.common.luoji;

import android.util.Log;

import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;

import fi.iki.elonen.NanoHTTPD;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;

public class FuWuQiLuoJi extends NanoHTTPD {
    private static int port=5566;
    private String tag="FuWuQiLuoJi接口";
    /**
     * The server is started only while no page is cached. An exception from start() is logged, and
     * the object is still returned without a running server.
     */
    public FuWuQiLuoJi(String hostname) {
        super(port);
        try {
            if(StringUtil.isEmpty(GlobalData.htmlYingShi)){
                Log.i(tag,"启动");
                // 启动服务器
                start();
            }
        } catch (Exception e) {
            Log.i(tag,"",e);
        }
    }

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if(uri.equals("/favicon.ico")){
            // Favicon requests get a null response rather than a page.
            return null;
        }
        try {
            // Any other URI falls through with msg still empty and gets an empty 200 reply.
            String msg = "";
            if ("/bofangqi/3.html".equals(uri)) {
                long currentTimeMillis = new Date().getTime();
                // 1000*60*10 = 600,000 ms. A cache older than ten minutes is dropped so the block
                // below fetches the page again.
                if(currentTimeMillis-GlobalData.htmlTime>1000*60*10){
                    GlobalData.htmlYingShi=null;
                }
                if(StringUtil.isEmpty(GlobalData.htmlYingShi)) {
                    String url=GlobalData.houTaiUrl + uri;
                    boolean flag=true;
                    msg = HttpUtil.sendGet(tag,url,flag);
                    GlobalData.htmlYingShi=msg;
                    // For a backend URL containing this address fragment, the fetched page is
                    // served but not kept, so every request fetches it again.
                    if(url.contains("168.31.181")){
                        GlobalData.htmlYingShi=null;
                    }
                    GlobalData.htmlTime=currentTimeMillis;
                }else{
                    msg=GlobalData.htmlYingShi;
                }
                // Every occurrence is replaced with a quoted literal; for example, paramYingShi
                // "?id=7" turns location.search into '?id=7'.
                msg =msg.replace("location.search", "'"+GlobalData.paramYingShi+"'");
            }
            return newFixedLengthResponse(msg);
        } catch (Exception e) {
            // Any exception, whether from the fetch or from the replace, produces a plain-text 500
            // reply.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal Server Error!!!");
        }
    }

    public String getUrl(){
        return "http://"+getLocalIpAddress()+":"+port;
    }

    /**
     * Walks all interfaces in enumeration order and returns the first non-loopback address whose
     * text has no ':' (IPv4). It returns null when none is found or when enumeration throws.
     */
    private String getLocalIpAddress() {
        try {
            // 获取所有网络接口  
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                // 获取一个接口的所有IP地址  
                Enumeration<InetAddress> addrs = iface.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // 排除回环地址和IPv6地址  
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // 检查是否为IPv4地址  
                        if (!sAddr.contains(":")) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.i(tag,"",ex);
        }
        return null;
    }
}
