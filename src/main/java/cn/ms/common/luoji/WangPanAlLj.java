/*
 * qingQiu is the one request path to the drive's open API. It takes the stored token from getToken
 * and posts JSON to the host chosen by getYuMing. On an access-token error it gets a new token
 * from the backend once and repeats the request. dengLu and getToken call the backend and store
 * the result through saveToken. zhangHao reads the drive info and caches it per account, and
 * getDriveId reuses that cache. zhuanJi pages a folder into AlbumVo rows, getDiZhi turns one row
 * into a download URL, and tuiChu clears a stored login.
 */
package cn.ms.common.luoji;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.ms.common.vo.AlbumVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阿里云盘相关逻辑
 * Two accounts use it: core "AlWangPan" (the drive page; account file core+"ZhangHao", access
 * token in the inner file core+"Token") and GlobalData.alDl (data sync; account file
 * "alInfoZhangHao", token in sysUserVo.alDlToken). The code exchange and the token refresh go
 * through the backend, which holds the refresh tokens, as for Baidu (WangPanBdLj).
 */
public class WangPanAlLj {

    private static String tag = "阿里网盘接口";

    public static String appKey = "YOUR_ALI_APP_KEY";
    /** 授权（OAuth）页面的域名 */
    public static String yuMingDengLu = "https://openapi.alipan.com";
    /** 网盘接口的域名，内部存储"alYuMing"有值时用它（例如 http://127.0.0.1:8080） */
    public static String yuMing = "https://openapi.alipan.com";

    private static String getYuMing() {
        // The host is read again on each request, so changing "alYuMing" takes effect on the next
        // call without a restart.
        String sheZhi = FileUtil.readFileNei("alYuMing");
        return StringUtil.isNotEmpty(sheZhi) ? sheZhi : yuMing;
    }

    /**
     * 验证码登录，map：userId、core、code、phoneNum
     * 失败时返回的json没有driveId，只有message
     */
    public static JSONObject login(Map<String, String> map) {
        return dengLu("/AlWangPanApi/login", map);
    }

    /**
     * 一键登录：使用数据同步绑定的阿里账号
     */
    public static JSONObject yiJianDengLuAl(String core) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", GlobalData.sysUserVo.getId());
        map.put("core", core);
        return dengLu("/AlWangPanApi/yiJianDengLu", map);
    }

    private static JSONObject dengLu(String path, Map<String, String> map) {
        String core = map.get("core");
        JSONObject error = new JSONObject();
        try {
            // Failures never throw from here. Both a non-200 status and any exception return an
            // object that holds only message, and callers tell it apart from success by the
            // missing driveId.
            JSONObject temp = JSON.parseObject(HttpUtil.sendPostHouTai("阿里登录接口-", GlobalData.houTaiUrl + path, map));
            // A reply without a status unboxes to a NullPointerException, which the catch below
            // turns into a login-failed message.
            if (temp.getInteger("status") != 200) {
                error.put("message", "登录失败：" + temp.getString("message"));
                return error;
            }
            // The backend's data is the access token. It is stored first, so the drive-info call
            // in zhangHao can authenticate with it.
            saveToken(core, temp.getString("data"));
            return zhangHao(core);
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
            error.put("message", "登录失败：" + e.getMessage());
            return error;
        }
    }

    /**
     * 获取阿里网盘账号（alId userNo userName userAvatar driveId），先刷新token
     * token刷新失败时抛出后台返回的信息，例如 expired refresh_token
     */
    public static JSONObject getZhangHao(String core) {
        // Forcing a refresh first means a revoked login fails here, with the backend's message,
        // rather than on a later drive call.
        getToken(core, true);
        return zhangHao(core);
    }

    private static JSONObject zhangHao(String core) {
        JSONObject info = qingQiu(core, "/adrive/v1.0/user/getDriveInfo", new JSONObject());
        JSONObject json = new JSONObject();
        json.put("alId", info.getString("user_id"));
        json.put("userName", info.getString("name"));
        String phone = info.getString("phone");
        // userNo falls back to the account name when the drive returns no phone.
        json.put("userNo", StringUtil.isNotEmpty(phone) ? phone : info.getString("name"));
        json.put("userAvatar", info.getString("avatar"));
        json.put("driveId", info.getString("default_drive_id"));
        // Info for the sync account goes to "alInfoZhangHao" and leaves sysUserVo alone. Any other
        // core writes its own file and updates the user's alId.
        if (GlobalData.alDl.equals(core)) {
            FileUtil.saveFileNei("alInfoZhangHao", json.toJSONString());
        } else {
            FileUtil.saveFileNei(core + "ZhangHao", json.toJSONString());
            // ActivityWangPan compares this id with the saved account to decide whether to log in
            GlobalData.sysUserVo.setAlId(json.getString("alId"));
            CommonUtil.setSysUserVo();
        }
        return json;
    }

    /** 网盘id，没有账号信息时重新获取 */
    static String getDriveId(String core) {
        // Reads the file that zhangHao writes for the same core. Only when that file lacks a
        // driveId are the token refresh and drive call made.
        String zhangHaoStr = FileUtil.readFileNei(GlobalData.alDl.equals(core) ? "alInfoZhangHao" : core + "ZhangHao");
        if (StringUtil.isNotEmpty(zhangHaoStr)) {
            String driveId = JSON.parseObject(zhangHaoStr).getString("driveId");
            if (StringUtil.isNotEmpty(driveId)) {
                return driveId;
            }
        }
        return getZhangHao(core).getString("driveId");
    }

    private static String getToken(String core, boolean shuaXin) {
        if (!shuaXin) {
            // Without shuaXin the stored token is returned as it is. The backend is asked only
            // when shuaXin is set or no token is stored.
            String token = GlobalData.alDl.equals(core) ? GlobalData.sysUserVo.getAlDlToken() : FileUtil.readFileNei(core + "Token");
            if (StringUtil.isNotEmpty(token)) {
                return token;
            }
        }
        JSONObject temp;
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", GlobalData.sysUserVo.getId());
            map.put("core", core);
            temp = JSON.parseObject(HttpUtil.sendPostHouTai("阿里刷新token接口-", GlobalData.houTaiUrl + "/AlWangPanApi/refreshToken", map));
        } catch (Exception e) {
            // Network failures are reported as a timeout. A non-200 status becomes an error
            // carrying the backend's message, so it can be shown to the user.
            throw new RuntimeException("阿里刷新token接口-调用超时", e);
        }
        if (temp.getInteger("status") != 200) {
            throw new RuntimeException("失败ts：" + temp.getString("message"));
        }
        String token = temp.getString("data");
        // The new token is saved before returning, so the next qingQiu call picks it up without
        // another refresh.
        saveToken(core, token);
        return token;
    }

    private static void saveToken(String core, String token) {
        if (GlobalData.alDl.equals(core)) {
            // The sync account's token lives in sysUserVo and is persisted by setSysUserVo. Other
            // cores keep it in the inner file core+"Token", which tuiChu deletes.
            GlobalData.sysUserVo.setAlDlToken(token);
            CommonUtil.setSysUserVo();
        } else {
            FileUtil.saveFileNei(core + "Token", token);
        }
    }

    /**
     * 网盘接口：POST json，Authorization: Bearer token。返回的code含有AccessToken时刷新token重试一次，
     * 其它code抛出异常（code和message都在异常信息里）
     */
    static JSONObject qingQiu(String core, String path, JSONObject param) {
        String token = getToken(core, false);
        for (int i = 0; ; i++) {
            JSONObject json;
            try {
                Map<String, String> head = new HashMap<>();
                head.put("Authorization", "Bearer " + token);
                json = JSON.parseObject(HttpUtil.sendPostJson(tag + path, getYuMing() + path, param, head));
            } catch (Exception e) {
                throw new RuntimeException(path + "调用超时", e);
            }
            // A body that parses to null gives an empty object, so callers' lookups return null
            // instead of failing.
            if (json == null) {
                return new JSONObject();
            }
            String code = json.getString("code");
            // A reply without a code is a success. Error replies carry both a code and a message.
            if (StringUtil.isEmpty(code)) {
                return json;
            }
            // Only the first attempt may refresh. Example: the first reply has a code containing
            // "AccessToken", so a new token is fetched and the request is sent again. If that
            // second reply also has a code, it is thrown with the code and message.
            if (i == 0 && code.contains("AccessToken")) {
                token = getToken(core, true);
                continue;
            }
            throw new RuntimeException("失败ts：" + code + " " + json.getString("message"));
        }
    }

    /**
     * 退出网盘页面的登录（阿里或百度，按core）：清掉账号信息和token，阿里还通知后台，然后关闭网盘页面
     */
    public static void tuiChu(final String core) {
        // Cached folder listings are cleared so that a later login does not show the previous
        // account's folders.
        GlobalData.wangPanMuLuMap.clear();
        FileUtil.deleteFileNei(core + "ZhangHao");
        FileUtil.deleteFileNei(core + "Token");
        FileUtil.deleteFileNei(core + "FromUrl");
        FileUtil.deleteFileNei(core + "AlbumIdStr");
        // The drive-page core clears alId and the refresh token on the user. Any other core clears
        // bdToken instead.
        if ("AlWangPan".equals(core)) {
            GlobalData.sysUserVo.setAlId(null);
            GlobalData.sysUserVo.setAlRefToken(null);
        } else {
            GlobalData.sysUserVo.setBdToken(null);
        }
        CommonUtil.setSysUserVo();
        // The backend is told of the logout only for "AlWangPan". That call runs off the caller's
        // thread, and a failure is only logged, so the dialog shows either way.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", GlobalData.sysUserVo.getId());
                    map.put("core", core);
                    if ("AlWangPan".equals(core)) {
                        HttpUtil.sendPostHouTai("阿里退出接口-", GlobalData.houTaiUrl + "/AlWangPanApi/tuiChu", map);
                    }
                } catch (Exception e) {
                    CommonUtil.i(tag, "", e);
                }
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.cancel();
                        Util.showModal("已退出网盘，请重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog finishes GlobalData.contextTemp when it is
                                // an Activity, which closes the drive page.
                                Context context = GlobalData.contextTemp;
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }, false);
                    }
                });
            }
        }.start();
    }

    /**
     * 目录列表，albumId为"diYiCeng"时是根目录，dir是当前目录的路径（"/"或"/书/小说"）
     * sortType：0时间升序 1时间倒序 2名称升序 3名称倒序 4大小升序 5大小倒序
     */
    public static Object zhuanJi(String core, String albumId, String sortType, String dir, JSONObject zhangHaoAlVo) {
        String method = core + "专辑接口-";
        JSONObject zhangHao = zhangHaoAlVo;
        // When the passed account has no driveId, the saved account file is used. If there is
        // none, the passed message is kept, or "请重新登录" is set, and that text goes into the error
        // reply below.
        if (zhangHao == null || StringUtil.isEmpty(zhangHao.getString("driveId"))) {
            String zhangHaoStr = FileUtil.readFileNei(core + "ZhangHao");
            if (StringUtil.isNotEmpty(zhangHaoStr)) {
                zhangHao = JSON.parseObject(zhangHaoStr);
            } else if (zhangHao == null || StringUtil.isEmpty(zhangHao.getString("message"))) {
                zhangHao = new JSONObject();
                zhangHao.put("message", "请重新登录");
            }
        }
        String driveId = zhangHao.getString("driveId");
        if (StringUtil.isEmpty(driveId)) {
            return ApiResponse.returnErrorMsg(method + zhangHao.getString("message"));
        }
        // sortType indexes this array, and an even index sorts ascending while an odd one sorts
        // descending. Example: "3" gives name DESC. "abc" or "7" falls back to 1, which is
        // updated_at DESC.
        String[] orderBy = {"updated_at", "updated_at", "name", "name", "size", "size"};
        int sort = 1;
        try {
            sort = Integer.valueOf(sortType);
        } catch (Exception e) {
        }
        if (sort < 0 || sort > 5) {
            sort = 1;
        }
        try {
            List<AlbumVo> albumList = new ArrayList<>();
            // Paths are built from dir, so the root "/" gives "/title" rather than "//title".
            String qianZhui = "/".equals(dir) ? "" : dir;
            String marker = "";
            int index = 0;
            int pageNo = 1;
            int orderNo = 1;
            do {
                JSONObject param = new JSONObject();
                param.put("drive_id", driveId);
                param.put("parent_file_id", StringUtil.isEmpty(albumId) || "diYiCeng".equals(albumId) ? "root" : albumId);
                param.put("limit", 100);
                param.put("order_by", orderBy[sort]);
                param.put("order_direction", sort % 2 == 0 ? "ASC" : "DESC");
                if (StringUtil.isNotEmpty(marker)) {
                    param.put("marker", marker);
                }
                JSONObject jo = qingQiu(core, "/adrive/v1.0/openFile/list", param);
                JSONArray items = jo.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject e = items.getJSONObject(i);
                    String title = e.getString("name");
                    String beiYong1 = "1";
                    // Folders are always kept, with beiYong1 "1". Files are kept only if
                    // getFileType recognises them, and beiYong1 then holds that type.
                    if (!"folder".equals(e.getString("type"))) {
                        int fileType = KanShuBenDiLj.getFileType(title);
                        if (fileType == -1) {
                            continue;
                        }
                        beiYong1 = "" + fileType;
                    }
                    // 20条数据一页
                    if (index == 20) {
                        pageNo++;
                        index = 0;
                    }
                    index++;
                    long size = e.getLongValue("size");
                    String riQi = e.getString("updated_at");
                    AlbumVo albumVo = new AlbumVo();
                    albumVo.setOrderNo(orderNo++);
                    albumVo.setPageNo(pageNo);
                    albumVo.setFromUrl(qianZhui + "/" + title);
                    albumVo.setTitle(title);
                    albumVo.setBeiYong1(beiYong1);
                    albumVo.setBeiYong2(size + "");
                    // 被网盘禁用的文件
                    if (e.getIntValue("punish_flag") != 0) {
                        albumVo.setBeiYong3("2");
                    }
                    // riQiSc shows the first 10 characters of updated_at, which is the date,
                    // followed by the formatted size.
                    albumVo.setRiQiSc((riQi != null && riQi.length() >= 10 ? riQi.substring(0, 10) : "") + "     " + FileUtil.formatFileSize(size));
                    // trackId is derived from the title and size by KanShuBenDiLj.getId.
                    albumVo.setTrackId(KanShuBenDiLj.getId(title, size));
                    albumVo.setAlbumId(e.getString("file_id"));
                    albumVo.setCore(core);
                    albumList.add(albumVo);
                }
                marker = jo.getString("next_marker");
            } while (StringUtil.isNotEmpty(marker));
            // An empty folder, or one holding only unrecognised files, returns one placeholder row
            // with no albumId, so the page has a message to show.
            if (albumList.isEmpty()) {
                AlbumVo albumVo = new AlbumVo();
                albumVo.setTitle("该目录下没有找到书籍");
                albumVo.setFromUrl(qianZhui + "/该目录下没有找到书籍");
                albumVo.setTrackId("该目录下没有找到书籍");
                albumVo.setBeiYong1("");
                albumVo.setRiQiSc("");
                albumVo.setCore(core);
                albumList.add(albumVo);
            }
            JSONObject json1 = new JSONObject();
            json1.put("albumList", albumList);
            return ApiResponse.returnSuccessMsg(json1);
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
            // Errors are returned as an error reply rather than thrown, with the core prefixed to
            // the message.
            return ApiResponse.returnErrorMsg(method + e.getMessage());
        }
    }

    /**
     * 文件的下载地址；失败时返回的文字不以http开头
     */
    public static String getDiZhi(AlbumVo vo) {
        try {
            JSONObject param = new JSONObject();
            // The drive id comes from the cached account of the item's own core, so the same
            // method serves either account.
            param.put("drive_id", getDriveId(vo.getCore()));
            param.put("file_id", vo.getAlbumId());
            String url = qingQiu(vo.getCore(), "/adrive/v1.0/openFile/getDownloadUrl", param).getString("url");
            if (StringUtil.isEmpty(url)) {
                return "失败：没有获取到下载地址";
            }
            return url;
        } catch (Exception e) {
            CommonUtil.i(tag, "", e);
            return "失败：获取下载地址失败，" + e.getMessage();
        }
    }
}
