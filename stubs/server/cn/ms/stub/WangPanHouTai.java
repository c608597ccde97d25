// The backend stand-in's cloud drive paths (part of HouTaiServer). The backend holds each user's refresh tokens and
// trades codes and refresh tokens with the drives' sign-in services (AlPanZhan, BdPanZhan, in process):
//   /AlWangPanApi/login {userId, core, code}, /AlWangPanApi/yiJianDengLu {userId, core} (the drive bound for data
//   sync), /AlWangPanApi/refreshToken {userId, core}, /AlWangPanApi/tuiChu {userId, core}: data = access token
//   /KKUserApi/xiuGaiAlZhangHao ?userId&codeId: binds the Aliyun drive for data sync, data = {accessToken}
//   /BdWangPanApi/login {userId, code}, /BdWangPanApi/refreshToken (user from header "ud"): data = "token@-@time"
package cn.ms.stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class WangPanHouTai {

    /** userId@core → refresh token */
    private final Map<String, String> refreshMap = new HashMap<>();
    private final Map<String, JSONObject> yongHuMap;

    private WangPanHouTai(Map<String, JSONObject> yongHuMap) {
        this.yongHuMap = yongHuMap;
    }

    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing, Map<String, JSONObject> yongHuMap) {
        WangPanHouTai h = new WangPanHouTai(yongHuMap);
        luJing.put("/AlWangPanApi/login", q -> h.alDengLu(q.canShu.get("userId"), q.canShu.get("core"), q.canShu.get("code")));
        luJing.put("/AlWangPanApi/yiJianDengLu", h::alYiJian);
        luJing.put("/AlWangPanApi/refreshToken", q -> h.alShuaXin(q.canShu.get("userId") + "@" + q.canShu.get("core")));
        luJing.put("/AlWangPanApi/tuiChu", q -> {
            h.refreshMap.remove(q.canShu.get("userId") + "@" + q.canShu.get("core"));
            return jieGuo(200, "成功", null);
        });
        luJing.put("/KKUserApi/xiuGaiAlZhangHao", h::xiuGaiAlZhangHao);
        luJing.put("/BdWangPanApi/login", q -> h.bd(BdPanZhan.huanToken(q.canShu.get("code")), q.canShu.get("userId"), "授权码无效，请重新登录"));
        luJing.put("/BdWangPanApi/refreshToken", q -> h.bd(BdPanZhan.shuaXin(h.refreshMap.get(q.tou.get("ud") + "@bd")), q.tou.get("ud"), "请重新登录百度网盘"));
    }

    private JSONObject alDengLu(String userId, String core, String code) {
        JSONObject token = AlPanZhan.huanToken(code);
        if (userId == null || !yongHuMap.containsKey(userId) || token == null) {
            return jieGuo(500, "授权码无效，请重新登录", null);
        }
        refreshMap.put(userId + "@" + core, token.getString("refresh_token"));
        return jieGuo(200, "成功", token.getString("access_token"));
    }

    private JSONObject alYiJian(HouTaiServer.QingQiu q) {
        String userId = q.canShu.get("userId");
        JSONObject token = AlPanZhan.shuaXin(refreshMap.get(userId + "@alDl"));
        if (token == null) {
            return jieGuo(500, "请先在【账号管理】绑定阿里云盘", null);
        }
        refreshMap.put(userId + "@alDl", token.getString("refresh_token"));
        refreshMap.put(userId + "@" + q.canShu.get("core"), token.getString("refresh_token"));
        return jieGuo(200, "成功", token.getString("access_token"));
    }

    private JSONObject alShuaXin(String key) {
        if (!refreshMap.containsKey(key)) {
            return jieGuo(500, "请重新登录阿里云盘", null);
        }
        JSONObject token = AlPanZhan.shuaXin(refreshMap.get(key));
        if (token == null) {
            refreshMap.remove(key);
            return jieGuo(500, "expired refresh_token", null);
        }
        refreshMap.put(key, token.getString("refresh_token"));
        return jieGuo(200, "成功", token.getString("access_token"));
    }

    /** 绑定：用户记下阿里云盘的 user_id（alDlId），之后 userInfo 带着它 */
    private JSONObject xiuGaiAlZhangHao(HouTaiServer.QingQiu q) {
        JSONObject user = yongHuMap.get(q.canShu.get("userId"));
        JSONObject token = AlPanZhan.huanToken(q.canShu.get("codeId"));
        if (user == null || token == null) {
            return jieGuo(500, "授权码无效，请重新绑定", null);
        }
        refreshMap.put(user.getString("id") + "@alDl", token.getString("refresh_token"));
        user.put("alDlId", AlPanZhan.YONG_HU_ID);
        JSONObject data = new JSONObject();
        data.put("accessToken", token.getString("access_token"));
        return jieGuo(200, "成功", data);
    }

    private JSONObject bd(JSONObject token, String userId, String cuoWu) {
        if (token == null || userId == null || !yongHuMap.containsKey(userId)) {
            return jieGuo(500, cuoWu, null);
        }
        refreshMap.put(userId + "@bd", token.getString("refresh_token"));
        return jieGuo(200, "成功", token.getString("access_token") + "@-@" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static JSONObject jieGuo(int status, String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("message", message);
        r.put("data", data);
        return r;
    }
}
