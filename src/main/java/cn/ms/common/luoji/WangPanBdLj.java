/*
 * Fetches a cloud-drive account and directory listings, using a backend at GlobalData.houTaiUrl
 * and the REST API at yuMing. login sends the caller's map to the backend, stores the returned
 * token string on GlobalData.sysUserVo, and then loads account details through getZhangHao. The
 * stored token has the form token@-@time. refreshToken reuses that token or renews it, and zhuanJi
 * uses the result to list one directory, turning each entry into an AlbumVo with a page number and
 * an order number. Failures are shown in a modal or returned as ApiResponse messages instead of
 * being thrown.
 */
package cn.ms.common.luoji;

import cn.ms.common.vo.AlbumVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 百度网盘相关逻辑
 */
public class WangPanBdLj {

    public static String appKey = "YOUR_BAIDU_APP_KEY";
    public static String redirect_uri = "https://www.baidu.com/BdAppApi/login";
    /**
     * Base address for the REST calls built here; each request path is appended to it.
     */
    public static String yuMing = "https://pan.baidu.com";

    /**
     * The map goes to the backend login endpoint as it is, and must hold "core", which names the
     * file the account details are saved under. If the status is not 200, the backend's message is
     * shown and nothing is stored. Any exception, including a timeout, shows a generic modal
     * instead.
     */
    public static void login(Map<String, String> map) {
        try {
            String core = map.get("core");
            JSONObject temp = JSON.parseObject(HttpUtil.sendPostHouTai("百度登录接口-"
                    , GlobalData.houTaiUrl + "/BdWangPanApi/login", map));
            if (temp.getInteger("status") != 200) {
                Util.showModalXc(temp.getString("message"));
                return;
            }
            String data = temp.getString("data");
            // The whole data string is stored, time part included, so refreshToken can later judge
            // the token's age. setSysUserVo then persists the user object.
            GlobalData.sysUserVo.setBdToken(data);
            CommonUtil.setSysUserVo();

            getZhangHao(core);
        } catch (Exception e) {
            CommonUtil.i("百度登录接口-", "", e);
            Util.showModalXc("登录超时");
        }
    }

    // 获取百度网盘账号 userName avatar_url
    public static void getZhangHao(String core) {
        try {
            String method = "百度账号接口-";
            // Only the part before "@-@" is the access token; the part after it is the time the
            // token was got.
            String url = yuMing + "/rest/2.0/xpan/nas?method=uinfo&access_token="
                    + (GlobalData.sysUserVo.getBdToken()).split("@-@")[0];
            String response = HttpUtil.sendGet(method, url, null);
            JSONObject temp = JSON.parseObject(response);
            String userName = temp.getString("baidu_name");
            // An empty baidu_name counts as a failed call: the raw response is logged and the
            // saved account file is not overwritten.
            if (StringUtil.isNotEmpty(userName)) {
                String userAvatar = temp.getString("avatar_url");
                String vip_name = "普通用户";
                int vip_type = temp.getIntValue("vip_type"); // 0:普通用户 ,1:普通会员,2: 超级会员
                if (vip_type == 1) {
                    vip_name = "普通会员";
                } else if (vip_type == 2) {
                    vip_name = "超级会员";
                }
                JSONObject json = new JSONObject();
                json.put("userName", userName);
                json.put("userAvatar", userAvatar);
                json.put("vip_type", vip_type);
                json.put("vip_name", vip_name);
                // The record is saved under core plus "ZhangHao", so each core value keeps its own
                // account record.
                FileUtil.saveFileNei(core + "ZhangHao", json.toJSONString());
            } else {
                CommonUtil.i(method, "返回报文=" + response);
            }
        } catch (Exception e) {
            CommonUtil.i("百度账号接口-", "", e);
        }
    }

    /**
     * Lists the directory named by jsonString, which is a plain path, and returns its entries as
     * albumList. sortType sets the order. The token comes from refreshToken(false). That method
     * reports failure as text containing "接口", and this check is how a failure is told apart from
     * a real token.
     */
    public static Object zhuanJi(String core, String sortType, String jsonString) {

        String method = core + "专辑接口-";
        String token = refreshToken(false);
        if (token.contains("接口")) {
            return ApiResponse.returnErrorMsg(method + token);
        }

        String temp = "";
        try {
            // An empty sortType sends no order parameters at all. A non-empty value other than 0
            // to 4 keeps the defaults, which sort by size descending. "4" only drops desc, which
            // gives size ascending.
            boolean b = StringUtil.isNotEmpty(sortType);
            String leiXing1 = "&order=size";
            String leiXing2 = "&desc=1";
            if (b) {
                if ("0".equals(sortType)) { // 按时间正序
                    leiXing1 = "&order=time";
                    leiXing2 = "";
                } else if ("1".equals(sortType)) { // 按时间倒序
                    leiXing1 = "&order=time";
                } else if ("2".equals(sortType)) { // 按名字正序
                    leiXing1 = "&order=name";
                    leiXing2 = "";
                } else if ("3".equals(sortType)) { // 按名字倒序
                    leiXing1 = "&order=name";
                } else if ("4".equals(sortType)) { // 按大小正序
                    leiXing2 = "";
                }
            } else {
                leiXing1 = "";
                leiXing2 = "";
            }

            // URLEncoder encodes a space as "+", so each "+" is replaced with %20. For example, a
            // dir of "/my books" becomes "%2Fmy%20books". The limit parameter caps one listing at
            // 6000 entries.
            String url = yuMing + "/rest/2.0/xpan/file?method=list&access_token=" + token +
                    "&dir=" + URLEncoder.encode(jsonString, "UTF-8").replace("+", "%20")
                    + "&limit=6000&showempty=0" + leiXing1 + leiXing2;
            temp = HttpUtil.sendGet(method, url);
        } catch (Exception e) {
            return ApiResponse.returnErrorChaoShi(method, e);
        }
        try {
            List<AlbumVo> albumList = new ArrayList<>();
            JSONObject jo = JSONObject.parseObject(temp);
            Integer errno = jo.getInteger("errno");
            // A non-zero errno ends the call with an error message. Each known code gets a
            // readable prefix, with the raw JSON kept after it.
            if (errno != 0) {
                CommonUtil.i(method, temp);
                String errResponse = jo.toJSONString();
                if (errno == 31034) { // 接口请求过于频繁
                    errResponse = "访问太快了,请稍等一会" + errResponse;
                } else if (errno == -6) {
                    // For -6 (token rejected) the saved token is dropped, so a refresh fetches a new
                    // one, and the user is asked to refresh instead of seeing the raw response.
                    GlobalData.sysUserVo.setBdToken(null);
                    return ApiResponse.returnErrorMsg(method + "-失败：请重新刷新一下");
                } else if (errno == -7) {
                    errResponse = "文件或目录无权访问" + errResponse;
                } else if (errno == -9) {
                    errResponse = "文件或目录不存在" + errResponse;
                } else {
                    errResponse = "失败：" + errResponse;
                }
                return ApiResponse.returnErrorMsg(method + errResponse);
            }
            Object data = jo.getJSONArray("list");
            JSONArray jsonArray = (JSONArray) data;
            int index = 0;
            int pageNo = 1;
            int orderNo = 1;
            for (Object json : jsonArray) {
                JSONObject e = (JSONObject) json;
                String title = e.getString("server_filename");
                String beiYong1 = "1";
                int fileType;
                // Directories keep beiYong1 "1". Files get their type from
                // KanShuBenDiLj.getFileType and are dropped when it returns -1, so a dropped file
                // uses up neither an index nor an order number.
                if (e.getInteger("isdir") == 0) { // 判断是否是文件
                    fileType = KanShuBenDiLj.getFileType(title);
                    if (fileType == -1) {
                        continue;
                    }
                    beiYong1 = "" + fileType;
                }

                // 20条数据一页
                if (index == 20) {
                    // The page rolls over just before the 21st kept entry is counted. Entries 1 to
                    // 20 get page 1; entry 21 resets index to 0, then gets page 2 and index 1.
                    pageNo++;
                    index = 0;
                }
                index++;

                AlbumVo albumVo = new AlbumVo();
                albumVo.setOrderNo(orderNo++); // 排序编号
                albumVo.setPageNo(pageNo); // 第x页
                albumVo.setFromUrl(e.getString("path"));
                albumVo.setTitle(title); // 剧集名字
                albumVo.setBeiYong1(beiYong1);
                long size = e.getLongValue("size");

                Long server_ctime = e.getLong("server_ctime");
                if (server_ctime != null) {
                    // server_ctime is in seconds, so it is multiplied by 1000 to give milliseconds
                    // for Date. The text shown is the date, five spaces, then the formatted size.
                    // When server_ctime is missing, riQiSc stays unset.
                    albumVo.setRiQiSc(DateUtil.dateToString(new Date(server_ctime * 1000)) + "     "
                            + FileUtil.formatFileSize(size));
                }
                // trackId is built from the title and the byte size, while albumId keeps the
                // service's fs_id.
                albumVo.setTrackId(KanShuBenDiLj.getId(albumVo.getTitle(), size));
                albumVo.setAlbumId(e.getString("fs_id"));


                albumVo.setCore(core);
                albumList.add(albumVo);
            }
            JSONObject json1 = new JSONObject();
            json1.put("albumList", albumList);
            return ApiResponse.returnSuccessMsg(json1);
        } catch (Exception e) {
            return ApiResponse.returnErrorJieXi(method, e, temp);
        }
    }

    // 获取token
    private static String refreshToken(boolean b) {

        // With b false, the stored token is reused only when its time part parses and
        // it was got less than 6 days ago. A missing "@-@" part, a parse
        // failure or any other exception falls through to a fresh request.
        if (!b) { // 判断是否可以直接使用已保存的token
            try {
                String userToken = GlobalData.sysUserVo.getBdToken();
                String[] temp = userToken.split("@-@");
                String time = temp[1];
                if (StringUtil.isNotEmpty(time)) {
                    Date dateDate = DateUtil.stringToDate(time);
                    long l = DateUtil.diffTwoDateDay(new Date(), dateDate);
                    // The token is reused only when diffTwoDateDay gives a day count below 6. A
                    // count of 6 or more falls through to the backend.
                    if (l < 6) {
                        return temp[0];
                    }
                }
            } catch (Exception e) {
                // 进行下面的逻辑，重新获取token
            }
        }

        // Gets a fresh token by calling the backend endpoint with no parameters. On success the
        // full data string is stored and persisted as in login, and only its token part is
        // returned.
        try {
            String url = GlobalData.houTaiUrl + "/BdWangPanApi/refreshToken";
            String response = HttpUtil.sendPostHouTai("百度刷新token接口-", url, null);
            JSONObject temp = JSON.parseObject(response);
            if (temp.getInteger("status") != 200) {
                CommonUtil.i("百度刷新token接口-", response);
                // Error results carry the same prefix as the timeout case, so zhuanJi can detect
                // either one by substring.
                return "百度刷新token接口-" + temp.getString("message");
            }
            String data = temp.getString("data");
            GlobalData.sysUserVo.setBdToken(data);
            CommonUtil.setSysUserVo();
            return data.split("@-@")[0];
        } catch (Exception e) {
            return "百度刷新token接口-" + "-调用超时";
        }
    }


}
