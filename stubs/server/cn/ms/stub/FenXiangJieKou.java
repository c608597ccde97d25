// The backend stand-in's share paths (part of HouTaiServer, in memory while it runs):
//   /FenXiangApi/save {souSuoId, value = AES-hex of the book's SearchVo JSON}: data = the share id (digits only, so
//   it never holds the "5a"/"6s" marks the app wraps it in); the same souSuoId keeps its id
//   /FenXiangApi/select {id}: data = the shared book's SearchVo JSON, or 500 when no such share
package cn.ms.stub;

import cn.ms.util.AesUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class FenXiangJieKou {

    /** souSuoId → 分享id；分享id → SearchVo 的 JSON */
    private final Map<String, String> idMap = new HashMap<>();
    private final Map<String, String> shuMap = new HashMap<>();

    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing) {
        FenXiangJieKou f = new FenXiangJieKou();
        luJing.put("/FenXiangApi/save", f::save);
        luJing.put("/FenXiangApi/select", f::select);
    }

    private JSONObject save(HouTaiServer.QingQiu q) {
        String souSuoId = q.canShu.get("souSuoId");
        String shu;
        try {
            shu = JSON.parseObject(AesUtil.deCrypt(q.canShu.get("value"))).toJSONString();
        } catch (Exception e) {
            shu = null;
        }
        if (souSuoId == null || shu == null) {
            return jieGuo(500, "分享的数据错误", null);
        }
        String id = idMap.computeIfAbsent(souSuoId, k -> String.valueOf(80001 + idMap.size()));
        shuMap.put(id, shu);
        return jieGuo(200, "成功", id);
    }

    private JSONObject select(HouTaiServer.QingQiu q) {
        String shu = shuMap.get(q.canShu.get("id"));
        return shu == null ? jieGuo(500, "分享不存在或已失效", null) : jieGuo(200, "成功", shu);
    }

    private static JSONObject jieGuo(int status, String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("message", message);
        r.put("data", data);
        return r;
    }
}
