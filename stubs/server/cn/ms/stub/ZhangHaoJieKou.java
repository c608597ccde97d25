// Part of the backend stand-in (HouTaiServer): the account, token, support and update paths. It answers as for an
// ordinary, unpaid user: no order is ever paid, no phone card grants a token, no token is ever unexpired.
//   /KKUserApi/selectSheBei, deleteSheBei, zhuXiao; login and userInfo refuse a banned user ("手机用户已禁止")
//   /pzConfigApi/selectFy: the config entry named by xuHao = AES-hex(passwordCeShi, "<xuHao>_<ms>")
//   /SpShangPinApi/select, /SpDingDanApi/select, /ComShouJiKaApi/select
//   /XiaoXiPushApi/keFuApp (a few answers by keyword), /TuXiaoChaoApi/select, delete (support replies)
//   /YueDuApi/select, save (the reading config 1751)
//   /XiaJiaApi/selectXin: the taken-down albums and hosts and the listening account's login address (data/xiaJia.json)
//   /FileApi/getDowloadUrl without leiXing "jar": the app package from WangYeZhan (/wangYe/app/<version>.apk)
// The static methods at the end stand for the operator's side: a ban, a support reply, an expired token, a release,
// the developers' test account.
package cn.ms.stub;

import cn.ms.util.AesUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ZhangHaoJieKou {

    private static Map<String, JSONObject> yongHuMap;
    private static Map<String, Set<String>> sheBeiMap;
    private static Map<String, Map<String, JSONObject>> yongHuSheBeiMap;
    private static JSONArray pzConfigList;
    private static String miYao;
    /** 被禁用的用户id */
    private static final Set<String> jinYongSet = new HashSet<>();
    /** 客服（兔小巢）给用户的回复：用户id → 内容 */
    private static final Map<String, String> huiFuMap = new HashMap<>();
    /** 设备第一次登录的时间：用户id + bly → 时间 */
    private static final Map<String, String> zhuCeShiJian = new HashMap<>();
    /** 发布的新版本（配置188的 version / versionZhuDong），空则用 pzConfig.json 的 */
    private static JSONObject faBu188;
    /** 阅读配置 1751 */
    private static JSONObject yueDu1751;

    static void zhuCe(Map<String, Function<HouTaiServer.QingQiu, JSONObject>> luJing, Map<String, JSONObject> yongHu,
                      Map<String, Set<String>> sheBei, Map<String, Map<String, JSONObject>> yongHuSheBei,
                      JSONArray pzConfig, String miYaoCeShi) {
        yongHuMap = yongHu;
        sheBeiMap = sheBei;
        yongHuSheBeiMap = yongHuSheBei;
        pzConfigList = pzConfig;
        miYao = miYaoCeShi;
        jinYongSet.clear();
        huiFuMap.clear();
        zhuCeShiJian.clear();
        faBu188 = null;
        yueDu1751 = null;
        Function<HouTaiServer.QingQiu, JSONObject> login = luJing.get("/KKUserApi/login");
        Function<HouTaiServer.QingQiu, JSONObject> userInfo = luJing.get("/KKUserApi/userInfo");
        Function<HouTaiServer.QingQiu, JSONObject> jar = luJing.get("/FileApi/getDowloadUrl");
        luJing.put("/KKUserApi/login", q -> jiLu(q, jinYongSet.contains(q.canShu.get("codeId")) ? null : login.apply(q)));
        luJing.put("/KKUserApi/userInfo", q -> jiLu(q, jinYongSet.contains(q.canShu.get("id")) ? null : userInfo.apply(q)));
        luJing.put("/KKUserApi/selectSheBei", ZhangHaoJieKou::selectSheBei);
        luJing.put("/KKUserApi/deleteSheBei", ZhangHaoJieKou::deleteSheBei);
        luJing.put("/KKUserApi/zhuXiao", ZhangHaoJieKou::zhuXiao);
        luJing.put("/pzConfigApi/selectFy", ZhangHaoJieKou::selectFy);
        luJing.put("/SpShangPinApi/select", q -> chengGong(JSON.parseArray("[{\"id\":\"sp1\",\"name\":\"6元30天\",\"jiaGe\":\"6\",\"tianShu\":\"30\",\"checked\":\"1\"},"
                + "{\"id\":\"sp2\",\"name\":\"18元100天\",\"jiaGe\":\"18\",\"tianShu\":\"100\",\"checked\":\"1\"},"
                + "{\"id\":\"sp3\",\"name\":\"1元1天\",\"jiaGe\":\"1\",\"tianShu\":\"1\",\"checked\":\"0\"}]")));
        luJing.put("/SpDingDanApi/select", q -> shiBai("订单未支付：" + q.canShu.get("dingDanId")));
        luJing.put("/ComShouJiKaApi/select", q -> shiBai("手机号" + q.canShu.get("phoneNo") + "没有可领取的卡券"));
        luJing.put("/XiaoXiPushApi/keFuApp", ZhangHaoJieKou::keFuApp);
        luJing.put("/TuXiaoChaoApi/select", q -> chengGong(huiFuMap.get(q.canShu.get("userId"))));
        luJing.put("/TuXiaoChaoApi/delete", q -> {
            yongHuMap.getOrDefault(q.canShu.get("userId"), new JSONObject()).put("xiaoXi", "0");
            return chengGong(huiFuMap.remove(q.canShu.get("userId")));
        });
        luJing.put("/YueDuApi/select", q -> {
            JSONObject data = new JSONObject();
            data.put("wenZhangList", new JSONArray().fluentAdd(yueDu()));
            return chengGong(data);
        });
        luJing.put("/YueDuApi/save", q -> {
            for (String key : new String[]{"isQiangZhi", "kaiGuan", "url", "ciShu"}) {
                yueDu().put(key, q.canShu.get(key));
            }
            return chengGong(null);
        });
        luJing.put("/XiaJiaApi/selectXin", ZhangHaoJieKou::selectXin);
        luJing.put("/FileApi/getDowloadUrl", q -> "jar".equals(q.canShu.get("leiXing")) ? jar.apply(q) : anZhuangBao(q));
    }

    /** 登录/刷新成功后记下设备第一次出现的时间；fanHui 为 null 表示用户已被禁用 */
    private static JSONObject jiLu(HouTaiServer.QingQiu q, JSONObject fanHui) {
        if (fanHui == null) {
            return shiBai("手机用户已禁止");
        }
        long time = System.currentTimeMillis();
        yongHuSheBeiMap.forEach((id, map) -> map.keySet().forEach(bly -> zhuCeShiJian.putIfAbsent(id + bly, shiJian(time))));
        return fanHui;
    }

    /** 账号的设备：[{id, openid(bly), sheBeiId, insertTime, updateTime}] */
    static JSONObject selectSheBei(HouTaiServer.QingQiu q) {
        String userId = q.canShu.get("userId");
        if (!yongHuMap.containsKey(userId)) {
            return shiBai("用户不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject sheBei : yongHuSheBeiMap.getOrDefault(userId, new HashMap<>()).values()) {
            JSONObject vo = new JSONObject();
            vo.put("id", sheBei.getString("bly"));
            vo.put("openid", sheBei.getString("bly"));
            vo.put("sheBeiId", sheBei.getString("sheBeiId"));
            vo.put("insertTime", zhuCeShiJian.get(userId + sheBei.getString("bly")));
            vo.put("updateTime", shiJian(sheBei.getLongValue("time")));
            list.add(vo);
        }
        return chengGong(list);
    }

    /** 删除账号的一个设备（不能删本机）：此设备不再能一键登录这个账号 */
    static JSONObject deleteSheBei(HouTaiServer.QingQiu q) {
        String userId = q.tou.get("ud");
        String bly = q.canShu.get("id");
        Map<String, JSONObject> map = yongHuSheBeiMap.get(userId);
        if (map == null || bly == null || !map.containsKey(bly)) {
            return shiBai("设备不存在");
        }
        if (bly.equals(q.tou.get("bly"))) {
            return shiBai("不能删除本机");
        }
        map.remove(bly);
        sheBeiMap.getOrDefault(bly, new HashSet<>()).remove(userId);
        return chengGong(null);
    }

    /** 注销：删除账号和它的设备 */
    static JSONObject zhuXiao(HouTaiServer.QingQiu q) {
        String userId = q.canShu.get("userId");
        if (userId == null || yongHuMap.remove(userId) == null) {
            return shiBai("注销失败：账号不存在");
        }
        yongHuSheBeiMap.remove(userId);
        sheBeiMap.values().forEach(ids -> ids.remove(userId));
        return chengGong(null);
    }

    /** 配置：xuHao 解密得 "序号_毫秒"，data 是该配置的 JSON */
    static JSONObject selectFy(HouTaiServer.QingQiu q) {
        String xuHao;
        try {
            xuHao = AesUtil.deCrypt(q.canShu.get("xuHao"), miYao).split("_")[0];
        } catch (Exception e) {
            return shiBai("参数错误");
        }
        for (int i = 0; i < pzConfigList.size(); i++) {
            JSONObject vo = pzConfigList.getJSONObject(i);
            if (xuHao.equals(vo.getString("xuHao"))) {
                JSONObject data = JSON.parseObject(vo.getString("value"));
                if ("188".equals(xuHao) && faBu188 != null) {
                    data.putAll(faBu188);
                }
                return chengGong(data);
            }
        }
        return shiBai("配置不存在：" + xuHao);
    }

    /** 机器人客服：问题里有关键词就回答，否则 data 为空 */
    static JSONObject keFuApp(HouTaiServer.QingQiu q) {
        String content = q.canShu.get("content");
        String[][] wenDa = {
                {"登录", "在【账号】页面点【登录】，选择账号后一键登录。"},
                {"令牌", "在【账号】页面点【赚令牌】，看视频或赞助可获得免广告令牌。"},
                {"更新", "在【账号】页面点【软件更新】，可本地下载最新版本。"}};
        for (String[] vo : wenDa) {
            if (content != null && content.contains(vo[0])) {
                return chengGong(vo[1]);
            }
        }
        return chengGong("");
    }

    /**
     * 下架：data/xiaJia.json 的 {albumIdList（书库里下架的书号）, zhuBoList（下架的主播名）, xaData（听书账号的登录地址）}，
     * 其中的 "{houTai}" 换成本服务的地址
     */
    static JSONObject selectXin(HouTaiServer.QingQiu q) {
        try {
            return chengGong(JSON.parseObject(WangYeZhan.wenBen(new File(WangYeZhan.DATA, "xiaJia.json"), q.tou.get("host"))));
        } catch (Exception e) {
            return shiBai("下架数据读取失败：" + e.getMessage());
        }
    }

    /** 安装包下载地址：配置188的 version，文件在 WangYeZhan 的 /wangYe/app/ 下 */
    static JSONObject anZhuangBao(HouTaiServer.QingQiu q) {
        JSONObject pz = selectFy188();
        String version = pz.getString("version");
        JSONObject vo = new JSONObject();
        vo.put("url", "http://" + q.tou.get("host") + "/wangYe/app/" + version + ".apk");
        vo.put("version", version);
        return chengGong(new JSONObject().fluentPut("aList", new JSONArray().fluentAdd(vo)));
    }

    private static JSONObject selectFy188() {
        HouTaiServer.QingQiu q = new HouTaiServer.QingQiu();
        q.canShu = new HashMap<>();
        q.canShu.put("xuHao", AesUtil.enCrypt("188_" + System.currentTimeMillis(), miYao));
        return selectFy(q).getJSONObject("data");
    }

    private static JSONObject yueDu() {
        if (yueDu1751 == null) {
            yueDu1751 = JSON.parseObject("{\"isQiangZhi\":\"0\",\"kaiGuan\":\"0\",\"url\":\"\",\"ciShu\":\"0\"}");
            yueDu1751.put("core", System.currentTimeMillis());
        }
        return yueDu1751;
    }

    // ---------------- 运营方 ----------------

    /** 禁用用户：之后它的登录和刷新都回复"手机用户已禁止" */
    public static void jinYong(String userId) {
        jinYongSet.add(userId);
    }

    /** 客服回复用户的问题：用户数据的 xiaoXi 变成 "1"，app 启动时就来查消息 */
    public static void keFuHuiFu(String userId, String neiRong) {
        huiFuMap.put(userId, neiRong);
        yongHuMap.get(userId).put("xiaoXi", "1");
    }

    /** 把账号设为开发测试账号（app 认它的固定 id）：只改 id，角色和令牌不变；此设备可一键登录它 */
    public static void ceShiZhangHao(String userId) {
        String id = "p872379fhs2k";
        yongHuMap.put(id, yongHuMap.remove(userId).fluentPut("id", id));
        yongHuSheBeiMap.put(id, yongHuSheBeiMap.remove(userId));
        sheBeiMap.values().forEach(ids -> {
            if (ids.remove(userId)) {
                ids.add(id);
            }
        });
    }

    /** 用户以前的令牌：过期的日期（昨天） */
    public static void guoQiLingPai(String userId) {
        yongHuMap.get(userId).put("lingPai", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
    }

    /** 发布新版本：安装包的 version 和推送给用户的 versionZhuDong */
    public static void faBu(String version, String versionZhuDong) {
        faBu188 = new JSONObject().fluentPut("version", version).fluentPut("versionZhuDong", versionZhuDong);
    }

    private static String shiJian(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static JSONObject chengGong(Object data) {
        return new JSONObject().fluentPut("status", 200).fluentPut("message", "成功").fluentPut("data", data);
    }

    private static JSONObject shiBai(String message) {
        return new JSONObject().fluentPut("status", 500).fluentPut("message", message);
    }
}
