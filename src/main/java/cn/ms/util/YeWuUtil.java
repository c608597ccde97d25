/*
 * Small helpers for the app's business code. They cut the host out of a URL and derive an album id
 * as an MD5. They read entries of GlobalData.pzConfigMap, each a JSON object holding "flag" and
 * "value", where "value" may itself be JSON text. They also log request parameters when debugging.
 */
package cn.ms.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * 业务方法封装
 */
public class YeWuUtil {
    /**获取域名*/
    public static String getYuMing(String simgPath){
        try {
            String[] split = simgPath.split("/");
            String path = split[0]+"//"+split[2];
            return path;
        }catch(Exception e){
            return "";
        }

    }
    /**获取域名-不含协议*/
    public static String getYuMing2(String simgPath){
        try {
            String[] split = simgPath.split("/");
            String path = split[2];
            return path;
        }catch(Exception e){
            return "";
        }

    }
    /**获取缓存id*/
    public static String getAlbumId(String word){
        // The same word always maps to the same id.
        return Md5Util.getMd5Str(word);
    }

    /**相当于后端key,读取配置标识*/
    public static String getPzConfigFlag(String xuHao) {
        // A missing key gives "". A present entry without "flag" gives null.
        JSONObject jsonObject = GlobalData.pzConfigMap.getJSONObject(xuHao);
        if(jsonObject==null){
            return "";
        }else{
            return jsonObject.getString("flag");
        }
    }

    /**相当于后端value,读取配置值*/
    public static String getPzConfigValue(String xuHao) {
        JSONObject jsonObject = GlobalData.pzConfigMap.getJSONObject(xuHao);
        if(jsonObject==null){
            return "";
        }else{
            return jsonObject.getString("value");
        }
    }

    /**获取配置，返回JSONObject*/
    public static JSONObject getPzConfigJson(String xuHao) {
        try {
            // A missing entry or an empty "value" gives an empty object. Parse errors are rethrown
            // unchecked, with xuHao in the message.
            JSONObject jsonObject = GlobalData.pzConfigMap.getJSONObject(xuHao);
            if(jsonObject==null){
                return new JSONObject();
            }
            String json = jsonObject.getString("value");
            if(StringUtil.isEmpty(json)){
                return new JSONObject();
            }
            return JSON.parseObject(json);
        } catch(Exception e) {
            throw new RuntimeException("解析JSONObject报错，xuHao="+xuHao, e);
        }
    }

    /**获取配置，返回JSONArray*/
    public static JSONArray getPzConfigJSONArray(String xuHao) {
        try {
            // Same rules as getPzConfigJson, but the value is parsed as a JSON array.
            JSONObject jsonObject = GlobalData.pzConfigMap.getJSONObject(xuHao);
            if(jsonObject==null){
                return new JSONArray();
            }
            String json = jsonObject.getString("value");
            if(StringUtil.isEmpty(json)){
                return new JSONArray();
            }
            return JSON.parseArray(json);
        } catch(Exception e) {
            throw new RuntimeException("解析JSONArray报错，xuHao="+xuHao, e);
        }
    }

    /**接口参数打印*/
    public static void yeMianLog(Map<String,String> map,String zhuShi){
        // Logs only in debug mode, and a null map logs nothing.
        if(GlobalData.isDebug==true){
            if (map != null) {
                StringBuilder urlel = new StringBuilder();
                urlel.append("?");
                Set<String> set = map.keySet();
                for (String key : set) {
                    String value = map.get(key);
                    // Empty values are skipped and a trailing '&' is left, so {a=1, b=""} becomes
                    // "?a=1&".
                    if(StringUtil.isNotEmpty(value)){
                        urlel.append(key).append("=").append(value).append("&");
                    }
                }
                if (zhuShi == null) {
                    zhuShi = "";
                }
                String urlCanShu = urlel.toString();
                // A string of 1500 or more characters is never logged in full. The only output is
                // the "calssVo不存在" note, when it contains "biaoJi" but not "calssVo".
                if(urlCanShu.length()<1500){
                    LogUtilHou.i(zhuShi+"页面发送接口参数：", urlCanShu);
                }else{
                    //判断标记是否存在,判断类型是否存在
                    if(urlCanShu.contains("biaoJi")){
                        if(!urlCanShu.contains("calssVo")){
                            LogUtilHou.i(zhuShi+"页面发送接口参数：", "calssVo不存在");
                        }
                    }
                }
            }
        }
    }
}
