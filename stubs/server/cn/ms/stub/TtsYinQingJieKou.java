// The backend stand-in's offline speech engine paths (part of HouTaiServer): what the engine pages show and where
// the engine's installer and its voice packs are downloaded from (files that WangYeZhan makes under /wangYe/app/).
//   /pzConfigApi/select1667 (engine MU_TTS_X, org.nobody.multitts), /pzConfigApi/select1668 (MU_TTS, org.Multi_TTS):
//   data = {shuoMing, MU_TTSUrlList: [{url, kaiGuan}], yuYinBao: [{name, kaiGuan, urlList: [{url, kaiGuan}]}]};
//   an entry whose kaiGuan is not "1" is switched off (its button or row is hidden)
package cn.ms.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.function.Function;

class TtsYinQingJieKou {

    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing) {
        luJing.put("/pzConfigApi/select1667", q -> peiZhi(q, "org.nobody.multitts", "MU_TTS_X"));
        luJing.put("/pzConfigApi/select1668", q -> peiZhi(q, "org.Multi_TTS", "MU_TTS"));
    }

    private static JSONObject peiZhi(HouTaiServer.QingQiu q, String baoMing, String yinQing) {
        String app = "http://" + q.tou.get("host") + "/wangYe/app/";
        JSONObject data = new JSONObject();
        data.put("shuoMing", "先安装" + yinQing + "，再下载语音包导入它。");
        data.put("MU_TTSUrlList", diZhi(app + baoMing + ".apk", app + baoMing + "-beiYong.apk"));
        JSONArray yuYinBao = new JSONArray();
        for (String ming : new String[] {"xiaoYu", "laoZhou", "jiuBao"}) {
            JSONObject bao = new JSONObject();
            bao.put("name", yinQing + "-" + ming);
            bao.put("kaiGuan", "jiuBao".equals(ming) ? "2" : "1");
            bao.put("urlList", diZhi(app + ming + ".apk", null));
            yuYinBao.add(bao);
        }
        data.put("yuYinBao", yuYinBao);
        JSONObject r = new JSONObject();
        r.put("status", 200);
        r.put("message", "成功");
        r.put("data", data);
        return r;
    }

    /** 下载地址：第一个开着；第二个（备用）为 null 时关着 */
    private static JSONArray diZhi(String url1, String url2) {
        JSONArray list = new JSONArray();
        for (String url : new String[] {url1, url2}) {
            JSONObject o = new JSONObject();
            o.put("url", url == null ? "" : url);
            o.put("kaiGuan", url == null ? "2" : "1");
            list.add(o);
        }
        return list;
    }
}
