// A stand-in for the app's own backend (the real server cannot be had): a small NanoHTTPD server on 127.0.0.1
// that speaks the app's protocol (form POST, headers from HttpUtil.sendPostHouTai, AES-hex with the keys as
// cn.ms.util.AesUtil holds them, replies {status, message, data}). Its users, their devices and its logs live
// in memory for as long as it runs; its config entries (pzConfiglist) come from pzConfig.json beside this file.
// It answers as for an ordinary user: it never grants a paid role or an unexpired token (lingPai).
package cn.ms.stub;

import cn.ms.util.AesUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import fi.iki.elonen.NanoHTTPD;

/**
 * Checks each request against WangYeZhan and then ShuKuZhan for a file path, and otherwise sends
 * it through luJing to a handler chosen by path. Handlers run one at a time under the server's
 * lock. Every JSON reply comes back as HTTP 200, with the real status carried inside the JSON.
 */
public class HouTaiServer {

    private static HouTaiServer server;
    private final NanoHTTPD http;

    /** 请求：表单参数和请求头（NanoHTTPD 把头名变成小写） */
    static class QingQiu {
        Map<String, String> canShu;
        Map<String, String> tou;
    }

    /** 路径 → 处理方法，后面的接口加在这里 */
    private final Map<String, Function<QingQiu, JSONObject>> luJing = new HashMap<>();

    /** 用户：id → 用户数据（SysUserVo 的字段） */
    private final Map<String, JSONObject> yongHuMap = new LinkedHashMap<>();
    /** 设备（bly）→ 在此设备上登录过的用户id */
    private final Map<String, Set<String>> sheBeiMap = new HashMap<>();
    /** 用户id → 它的设备：bly → {bly, sheBeiId, oaid, time} */
    private final Map<String, Map<String, JSONObject>> yongHuSheBeiMap = new HashMap<>();
    /** 微信登录：微信给的 code → 用户id */
    private final Map<String, String> weiXinMap = new HashMap<>();
    /** 上报的日志和统计 */
    final List<JSONObject> riZhiList = new ArrayList<>();
    final Map<String, Integer> tongJiMap = new HashMap<>();
    /** 配置：pzConfig.json 的条目 */
    private final JSONArray pzConfigList;
    /** 启动时 AesUtil 持有的密钥；登录时作为 beiYong1 发给 app */
    private final String miYaoCeShi = AesUtil.passwordCeShi;
    private int userNoXu = 10000;

    private HouTaiServer() throws Exception {
        http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return HouTaiServer.this.serve(session);
            }
        };
        pzConfigList = duPzConfig();
        luJing.put("/KKUserApi/login", this::login);
        luJing.put("/KKUserApi/userInfo", this::userInfo);
        luJing.put("/KKUserApi/selectUserNo", this::selectUserNo);
        luJing.put("/TsApi/logZi", this::log);
        luJing.put("/TsApi/log", this::log);
        luJing.put("/TsApi/logKaiGuan", this::logKaiGuan);
        luJing.put("/TongJiApi/a", this::tongJi);
        luJing.put("/FileApi/getDowloadUrl", this::getDowloadUrl);
        WangPanHouTai.zhuCe(luJing, yongHuMap);
        WangYeZhan.zhuCe(luJing);
        ZhangHaoJieKou.zhuCe(luJing, yongHuMap, sheBeiMap, yongHuSheBeiMap, pzConfigList, miYaoCeShi);
        // ShuKuZhan.zhuCe reads and wraps the handler that is already registered for
        // /FileApi/getDowloadUrl, so getDowloadUrl must be put in luJing before this call;
        // otherwise its non-jar requests would call a null function.
        ShuKuZhan.zhuCe(luJing);
        FenXiangJieKou.zhuCe(luJing);
        TtsYinQingJieKou.zhuCe(luJing);
    }

    /** 启动（已启动则沿用），返回 "http://127.0.0.1:端口" */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = new HouTaiServer();
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            WangYeZhan.diZhi(server.pzConfigList, "http://127.0.0.1:" + server.http.getListeningPort());
        }
        return "http://127.0.0.1:" + server.http.getListeningPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.http.stop();
            server = null;
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        NanoHTTPD.Response wenJian = WangYeZhan.wenJian(session);
        wenJian = wenJian != null ? wenJian : ShuKuZhan.wenJian(session);
        if (wenJian != null) {
            return wenJian;
        }
        JSONObject fanHui;
        try {
            session.parseBody(new HashMap<>());
            QingQiu q = new QingQiu();
            q.canShu = session.getParms();
            q.tou = session.getHeaders();
            Function<QingQiu, JSONObject> f = luJing.get(session.getUri());
            if (f == null) {
                fanHui = shiBai(404, "接口不存在：" + session.getUri());
            } else if (!yanZheng(q)) {
                fanHui = shiBai(500, "非法请求");
            } else {
                synchronized (this) {
                    fanHui = f.apply(q);
                }
            }
        } catch (Exception e) {
            fanHui = shiBai(500, "服务器错误：" + e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json;charset=UTF-8", fanHui.toJSONString());
    }

    /** sendPostHouTai 的头：biaoShi 和 voStr（AES-hex 的 {time, sheng}） */
    private boolean yanZheng(QingQiu q) {
        try {
            String voStr = q.tou.get("vostr");
            return q.tou.get("biaoshi") != null && voStr != null
                    && JSON.parseObject(AesUtil.deCrypt(voStr, miYaoCeShi)).getLong("time") != null;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------- /KKUserApi ----------------

    /**
     * 登录：codeLeiXing "benJi" 新建本机账号，"yiJian" 登录此设备用过的账号 codeId；
     * 没有 codeLeiXing 的是微信登录（WXEntryActivity），codeId 是微信给的 code：新的 code 新建普通用户，同一 code 还是那个用户
     */
    JSONObject login(QingQiu q) {
        JSONObject sheBei = jieMiSheBei(q);
        if (sheBei == null) {
            return shiBai(500, "设备信息错误");
        }
        String leiXing = q.canShu.get("codeLeiXing");
        String codeId = q.canShu.get("codeId");
        JSONObject user;
        if ("benJi".equals(leiXing)) {
            user = xinYongHu();
        } else if ("yiJian".equals(leiXing)) {
            Set<String> ids = sheBeiMap.get(sheBei.getString("bly"));
            user = ids != null && ids.contains(codeId) ? yongHuMap.get(codeId) : null;
            if (user == null) {
                return shiBai(500, "账号不存在");
            }
        } else if (leiXing == null && codeId != null) {
            user = yongHuMap.get(weiXinMap.get(codeId));
            if (user == null) {
                user = xinYongHu();
                weiXinMap.put(codeId, user.getString("id"));
            }
        } else {
            return shiBai(500, "暂不支持此登录方式");
        }
        jiLuSheBei(user, sheBei);
        return chengGong(yongHuMi(user));
    }

    /** 启动时刷新用户信息：id + dataParam */
    JSONObject userInfo(QingQiu q) {
        JSONObject sheBei = jieMiSheBei(q);
        if (sheBei == null) {
            return shiBai(500, "设备信息错误");
        }
        JSONObject user = yongHuMap.get(q.canShu.get("id"));
        if (user == null) {
            return shiBai(500, "用户不存在，请重新登录");
        }
        jiLuSheBei(user, sheBei);
        return chengGong(yongHuMi(user));
    }

    /** 一键登录：此设备（bly）上用过的账号 [{userId, userNo}] */
    JSONObject selectUserNo(QingQiu q) {
        JSONArray list = new JSONArray();
        Set<String> ids = sheBeiMap.get(q.canShu.get("bly"));
        if (ids != null) {
            for (String id : ids) {
                JSONObject vo = new JSONObject();
                vo.put("userId", id);
                vo.put("userNo", yongHuMap.get(id).getString("userNo"));
                list.add(vo);
            }
        }
        return chengGong(list);
    }

    // ---------------- /TsApi, /TongJiApi ----------------

    JSONObject log(QingQiu q) {
        JSONObject vo = new JSONObject();
        vo.putAll(q.canShu);
        riZhiList.add(vo);
        System.out.println("[后台替身] 日志 " + q.canShu.get("key") + ": " + q.canShu.get("data"));
        return chengGong(null);
    }

    JSONObject logKaiGuan(QingQiu q) {
        JSONObject user = yongHuMap.get(q.tou.get("ud"));
        return chengGong(user == null ? "0" : user.getString("isTiaoShiLog"));
    }

    /** 统计：key = AES-hex(passwordFeiYun, core + "-" + 毫秒) */
    JSONObject tongJi(QingQiu q) {
        String core = q.canShu.get("core");
        try {
            if (core == null || !AesUtil.deCrypt(q.canShu.get("key"), AesUtil.passwordFeiYun).startsWith(core + "-")) {
                return shiBai(500, "参数错误");
            }
        } catch (Exception e) {
            return shiBai(500, "参数错误");
        }
        tongJiMap.merge(core, 1, Integer::sum);
        return chengGong(null);
    }

    // ---------------- /FileApi ----------------

    /** 下载地址 data.aList[{url, version}]（leiXing "jar" 插件，否则安装包）：替身没有可下载的文件，列表为空 */
    JSONObject getDowloadUrl(QingQiu q) {
        JSONObject data = new JSONObject();
        data.put("aList", new JSONArray());
        return chengGong(data);
    }

    // ---------------- 工具 ----------------

    /** dataParam = AES-hex(passwordFeiYun, {bly, sheBeiId, signTemp, oaid[, alPhone]}) */
    private JSONObject jieMiSheBei(QingQiu q) {
        try {
            JSONObject sheBei = JSON.parseObject(AesUtil.deCrypt(q.canShu.get("dataParam"), AesUtil.passwordFeiYun));
            return sheBei.getString("bly") == null ? null : sheBei;
        } catch (Exception e) {
            return null;
        }
    }

    /** 普通用户：roleCode 1，无令牌（lingPai），有广告（beiYong2 "1"） */
    private JSONObject xinYongHu() {
        JSONObject user = new JSONObject();
        // userNo counts up from 10001 on each server start, and the id is "u" plus that number, so
        // the first user is u10001. Nothing is saved, so a new server reuses the same numbers.
        String userNo = "" + (++userNoXu);
        String id = "u" + userNo;
        user.put("id", id);
        user.put("userNo", userNo);
        user.put("userName", "用户" + userNo);
        user.put("roleCode", 1);
        user.put("roleName", "普通用户");
        user.put("beiYong1", miYaoCeShi);
        user.put("beiYong2", "1");
        user.put("xiaoXi", "0");
        user.put("isTiaoShiLog", "0");
        user.put("diZhi", "");
        user.put("stscTimeZong", 0L);
        yongHuMap.put(id, user);
        return user;
    }

    private void jiLuSheBei(JSONObject user, JSONObject sheBei) {
        String bly = sheBei.getString("bly");
        sheBeiMap.computeIfAbsent(bly, k -> new LinkedHashSet<>()).add(user.getString("id"));
        JSONObject vo = new JSONObject();
        vo.put("bly", bly);
        vo.put("sheBeiId", sheBei.getString("sheBeiId"));
        vo.put("oaid", sheBei.getString("oaid"));
        vo.put("time", System.currentTimeMillis());
        yongHuSheBeiMap.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>()).put(bly, vo);
        user.put("signTemp", sheBei.getString("signTemp"));
    }

    /** 回复的 data：AES-hex(passwordFeiYun) 的用户 JSON，带上配置 pzConfiglist */
    private String yongHuMi(JSONObject user) {
        JSONObject vo = (JSONObject) user.clone();
        vo.put("pzConfiglist", pzConfigList);
        return AesUtil.enCrypt(vo.toJSONString(), AesUtil.passwordFeiYun);
    }

    /** 读 pzConfig.json：[{xuHao, flag, value}]，value 是对象或数组时转成 JSON 字符串 */
    private static JSONArray duPzConfig() throws Exception {
        String text;
        try (InputStream in = HouTaiServer.class.getResourceAsStream("pzConfig.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(new File("stubs/server/cn/ms/stub/pzConfig.json").toPath());
        }
        JSONArray list = JSON.parseArray(text);
        for (int i = 0; i < list.size(); i++) {
            JSONObject vo = list.getJSONObject(i);
            Object value = vo.get("value");
            if (value != null && !(value instanceof String)) {
                vo.put("value", JSON.toJSONString(value));
            }
        }
        return list;
    }

    private static JSONObject chengGong(Object data) {
        JSONObject r = new JSONObject();
        r.put("status", 200);
        r.put("message", "成功");
        r.put("data", data);
        return r;
    }

    private static JSONObject shiBai(int status, String message) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("message", message);
        return r;
    }
}
