/*
 * Holds the app's shared runtime state as public static fields that any class can read and
 * overwrite, plus a few helpers built on that state. The static block decodes the two endpoint
 * strings while the class loads. The resource lookups key ziYuanNameMapZj by a SearchVo's
 * anNiuBiaoZhi followed by its core and read a name or flag from the stored JSONObject. getZhuBo
 * and getZhuangTai turn a SearchVo into display text. Nothing here guards concurrent access, so
 * callers share every value as-is.
 */
package cn.ms.util;

import android.content.Context;
import android.os.Handler;

import cn.ms.common.receiver.ErJiChaBaReceiver;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.ConfigVo;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.common.vo.SysUserVo;
import cn.ms.common.waibu.TsInterface;
import cn.ms.common.waibu.TtsInterface;
import cn.ms.sys.ApiResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalData {

    public static SysUserVo sysUserVo = new SysUserVo();

    public static JSONObject pzConfigMap = new JSONObject();
    public static int yueDuIsQuXiao = 0;
    public static int jiShu = 0;
    public static int shi = 0;
    public static int fen = 0;
    public static int dingShiTime = 0;
    public static String dingShiRiQi = "";
    public static int dingShiShi = 0;
    public static int dingShiFen = 0;
    public static boolean isQiDong = false;
    public static SheZhiVo sheZhiVo = new SheZhiVo();
    public static int uiMode = 17;
    public static int mainFlag = 1;
    public static boolean isMusicService = true;
    public static int abcTime = 0;
    /**
     * Holds the encoded form only until class initialisation; the static block overwrites it,
     * either with its own decoded value or with zhuUrl, depending on isDebug.
     */
    public static String houTaiUrl = "f3e252cb7a830320f07b11bba15170e53dd4158cf7fd66d468c39263e93adc35";
    public static int huanCunGeShu = 10;
    public static String huanCunJinDu = "";// 记录最近缓存进度
    public static int xiaZaiOrderNo = 0;
    public static int kanXiaSize = 0;
    public static String huanHcStr = "";// 记录缓存失败原因
    public static String xiaZaiErrorStr = ""; // 记录错误信息
    public static List<Map<String, String>> dataListTemp = new ArrayList<>();
    public static Map<String, Integer> xiaJiaMap = new HashMap<>();
    public static List<String> xjZhuBoList = new ArrayList<>();
    public static String boShang = "boShang";
    public static String boOrZan = "boOrZan";
    public static String boXia = "boXia";
    public static String jian15 = "jian15";
    public static String jia15 = "jia15";
    public static String xiaoShuoMuLuJieXiUrl = "";
    public static Map<String, Integer> pageTempMap = new HashMap<>();
    public static int userInfoStatus = 0;
    public static String htmlYingShi = "";
    public static String paramYingShi = "";
    public static List<Map<String, String>> zanZhuList = new ArrayList<>();// 临时记录 赞助列表
    public static String versionZhuDong = "";
    public static String shuJiaFenZu = "默认分组";// 缓存书架分组
    public static String liShifenZu = "默认分组";// 缓存历史分组
    public static List<String> souSuoLiShiList = new ArrayList<>();
    public static List<String> xuanZhongLieBiao = new ArrayList<>();
    public static Map<String, SearchVo> shuJiaGuanLiMap = new HashMap<>();// 书架管理页面 数据缓存
    public static Map<String, SearchVo> liShiGuanLiMap = new HashMap<>();// 历史管理页面 数据缓存
    public static Map<String, List<AlbumVo>> wangPanMuLuMap = new HashMap<>();
    public static int positionXuanJi = 0;// 选集列表位置
    public static String dianNaoUrl = "https://docs.qq.com/doc/DTklMS05JSFBScXVr";
    public static String wangPanUrl = "https://docs.qq.com/doc/DTlpDZHZvRmtCWGFX";
    public static String riZhiUrl = "https://docs.qq.com/doc/DTlRxWUdiemxjTldS";
    public static String houTaiJiaoChengUrl = "https://docs.qq.com/doc/DTlVDVUdES05kVnlT";
    public static String kanShuBenDiUrl = "https://docs.qq.com/doc/DTlVkWXVqRnp1emF1";
    public static String anZhuangTtsUrl = "https://docs.qq.com/doc/DTkVvYmtEakJTcGJR";
    public static String shiYongTtsUrl = "https://docs.qq.com/doc/DTndNdXh2ZW9HcmtH";
    public static String yongHuXieYiUrl = "https://docs.qq.com/doc/DTmprbnR3WklWTHlk";
    public static String yinSiZhengCeUrl = "https://docs.qq.com/doc/DTnR6RU5DR2tIRnVT";


    /**
     * The no-argument Handler binds to the Looper of whichever thread first loads GlobalData, so
     * that thread must have a Looper or class loading fails.
     */
    public static Handler handler = new Handler();

    public static Map<String, Object> albumWbErrorMap = new LinkedHashMap<>();

    public static int webNeiRongValue;

    public static com.tencent.smtt.sdk.WebView webViewTemp;

    /**
     * Builds the lookup key by plain concatenation, e.g. anNiuBiaoZhi "tingShu" and core "abc"
     * give "tingShuabc". A null searchVo throws before any lookup.
     */
    public static String getZiYuanName(SearchVo searchVo) {
        return getZiYuanName(searchVo.getAnNiuBiaoZhi() + searchVo.getCore());
    }

    /**
     * Returns the entry's "name" value, or the empty string when no entry is stored for the key;
     * an entry without "name" yields null from getString.
     */
    public static String getZiYuanName(String key) {

        String ziYuanName = "";
        JSONObject jo = ziYuanNameMapZj.get(key);
        if (jo != null) {
            ziYuanName = jo.getString("name");
        }
        return ziYuanName;
    }
    /**
     * Defaults to true, and only a stored "isFenYePaiXu" equal to the exact text "false" turns it
     * off; a missing entry, a missing key or any other value keeps true.
     */
    public static boolean getZiYuanIsPaiXu(SearchVo searchVo) {
        boolean ziYuanName = true;
        JSONObject jo = ziYuanNameMapZj.get((searchVo.getAnNiuBiaoZhi() + searchVo.getCore()));
        if (jo != null) {
            ziYuanName = !"false".equals(jo.getString("isFenYePaiXu"));
        }
        return ziYuanName;
    }
    /**
     * The opposite default to getZiYuanIsPaiXu: false unless "isDaoJiShi" is exactly the text
     * "true", so a missing entry or key counts as off.
     */
    public static boolean getZiYuanDaoJiShi(SearchVo searchVo) {
        boolean ziYuanName = false;
        JSONObject jo = ziYuanNameMapZj.get((searchVo.getAnNiuBiaoZhi() + searchVo.getCore()));
        if (jo != null) {
            ziYuanName = "true".equals(jo.getString("isDaoJiShi"));
        }
        return ziYuanName;
    }

    /**
     * Picks a label prefix by category and then appends getZhuBo(). For example, a tingShu item
     * with core "other" and zhuBo "X" gives "主播：X", while core "xiaoFan" gives just "X".
     * Categories not listed get no prefix, and a null zhuBo is appended as the text "null".
     */
    public static String getZhuBo(SearchVo vo) {
        String anNiuBiaoZhi = vo.getAnNiuBiaoZhi();
        String name = "";
        if (tingShu.equals(anNiuBiaoZhi)) { //听书
            name = "xiaoFan".equals(vo.getCore()) ? "" : "主播：";
        } else if (kanShu.equals(anNiuBiaoZhi)) { // 看书
            name = "";
        } else if (yinYue.equals(anNiuBiaoZhi)) {  // 音乐
            name = "歌手：";
        }
        name += vo.getZhuBo();
        return name;
    }


    public static void ceShi() {

        if (!isDebug) {
            return;
        }


    }

    public static String tuiJianBiaoShi = "";
    public static boolean yeJianZanTingSuo = true;
    public static Context contextApp;
    public static String wxAppId="YOUR_WX_APP_ID";
    /**
     * Read by the static block below during class loading, so its initial value here decides which
     * source houTaiUrl takes; changing it at runtime has no effect on the already-decoded URLs.
     */
    public static boolean isDebug = false;// 是否调试
    public static String zhuUrl = "2779b287c6966bdd94288bf25d3c901a257f8a959c304a2be261929e196ebb65";
    // 解密接口地址，非调试时后台地址与主地址相同
    static {
        try {
            zhuUrl = AesUtil.deCrypt(zhuUrl, AesUtil.passwordCeShi);
            if (isDebug) {
                houTaiUrl = AesUtil.deCrypt(houTaiUrl, AesUtil.passwordCeShi);
            } else {
                houTaiUrl = zhuUrl;
            }
        } catch (Exception e) {
            CommonUtil.i("转换接口", "", e);
        }
    }

    public static boolean isX5 = false;
    /**
     * These category keys are the values compared against SearchVo.getAnNiuBiaoZhi() in getZhuBo
     * and form the first part of the ziYuanNameMapZj keys.
     */
    public static String tingShu = "tingShu";
    public static String kanShu = "kanShu";
    public static String yingShi = "yingShi";
    public static String yinYue = "yinYue";
    public static String kanShuBenDi = "kanShuBenDi";
    public static String benDiYinYue = "benDiYinYue";
    public static int chongShiJiShu = 0;
    public static String version = "";
    /**
     * 远程jar版本
     */
    public static String jarVersionYuanCheng = "";
    public static String biaoShi = "kk";
    /**
     * 用户Agent
     */
    public static String userAgentLlq = "";
    public static String userAgentMobile;
    public static String huanYuanAlbumId;
    public static long jianCeTime = new Date().getTime();
    /**
     * 启动超时
     */
    public static int qiDongChaoShi = 0;
    public static boolean isQingLiTuiJianSea = true;
    public static boolean isDaoRu = false;// 是否导入
    public static boolean wangYeFlag = false;
    public static String sheBeiId = "";

    /**
     * 广告
     */
    public static boolean isShowGg = false;
    /**
     * 播放界面 列表数据
     */

    public static List<AlbumVo> albumVoListBo = new ArrayList<>();
    /**
     * 看书界面 列表数据
     */
    public static List<AlbumVo> albumVoListKan = new ArrayList<>();
    /**
     * Plain size limits stored as ints; they are mutable like every other field here.
     */
    public static int liShiRongLiang = 200;
    public static int shouCangRongLiang = 5000;
    public static List<JingHuaVo> jingHuaList = new ArrayList<>();


    /**
     * 缓存配置
     */
    public static ConfigVo configVo;

    /**
     * 缓存 历史记录列表
     */
    public static List<SearchVo> liShiList = new ArrayList<>();
    public static List<SearchVo> shouCangList = new ArrayList<>();
    public static List<SearchVo> xiaZaiGuanLiList = new ArrayList<>();
    public static Set<String> shouCangMap = new HashSet<>();
    public static Set<String> fenZuMap = new LinkedHashSet<>();


    public static Map<String, String> palyUrlMap = new HashMap<>();// 播放地址Map


    public static ErJiChaBaReceiver erJiChaBaReceiver;
    public static long bannerTime = 0;


    public static String zanZhuNeiRong;


    public static int timeOutFlag = 0;
    public static int boTimeFlag = 0;
    public static long erJiTimeTemp = 0;
    public static String sysId;
    public static String oaid;
    public static String unionid;
    public static boolean isZhengChang = false;
    public static int lanYaFlag = 0;
    public static String yeMian = "";


    public static boolean isZaiXian = false;// 是否在线播放

    public static boolean isShuaXinShuJia = false;
    public static boolean kanShuHcFlag = false;
    public static int zhuanJiXzQcCiShu = 0;


    public static boolean xiaZaiStates = false;
    public static boolean huanCunStates = false;
    public static boolean xiaZaiQuXiao = false;
    public static boolean huanCunXc = false;




    public static String playUrlTemp;


    public static int zhuiGengSize = 0;

    public static List<AlbumVo> huanCunList;
    public static List<AlbumVo> xiaZaiList;


    public static boolean isCunChuQuanXian = false;
    public static boolean isUploadSheZhi = false;
    public static boolean isUpdateFenZu = false;


    public static boolean isYsZiDong = false;
    public static  boolean isWangPan = false;

    public static boolean isYeJian = false;
    public static boolean isClickSaoMa = false;

    public static boolean isTtsBfq = false;



    public static int paiXuMoShi = 1;

    public static boolean isHouTai = false;
    public static long isHouTaiTime =0L;
    public static AlbumVo albumVoBo;
    public static AlbumVo albumVoKan;
    public static String selectGuoLv = "";

    public static String wangPanCode;
    public static String wangPanPhoneNum;
    /**
     * ts 接口
     */
    public static TsInterface tsInterface ;
    public static TtsInterface ttsApi;

    public static String searchIdHuanCun;
    public static String searchCoreId;
    public static String baoHuoJieKou;

    public static String playId;

    // 搜索信息
    public static  SearchVo searchVo;
    public static  SearchVo searchVoBo;
    public static  SearchVo searchVoKan;

    public static  int duration;
    public static  boolean isSuoPing = false;
    public static  boolean isZiBo;
    public static  int pingMuFlag;
    public static  String wangYeValue;
    public static  String hongBaoText;
    public static  long jiLiTime;
    public static  long jiLiJiangLiTime;
    public static  List<byte[]> imageList;
    public  static JSONArray dengLuList;
    public  static JSONObject pz1667;
    public  static JSONObject pz1668;
    public  static boolean jiLuTimeFlag = false;
    public  static int jiLiCiShu = 0;
    public  static int qiDongXunXu = 0;
    public  static int kanShuJkValue;
    public  static long htmlTime = 0;
    public  static long stscTime = 0;
    public static String duanKw;


    public static Map<String,JSONObject> ziYuanMap = new HashMap<>();// 存储相应类型下的资源
    /**
     * Filled elsewhere; every lookup helper in this class reads only this map, so an entry must
     * exist under anNiuBiaoZhi+core before names or flags resolve to anything but their defaults.
     */
    public static Map<String,JSONObject> ziYuanNameMapZj = new HashMap<>();//通过anNiuBiaoZhi+core，存储资源配置信息
    public static Map<String, Integer> orderNoMap = new HashMap<>();

    public static int isXiaoLaoJieKou2 = 0;
    public static Map<String, Integer> taiXiaoMap = new HashMap<>();

    public static Context contextTemp;

    public static int xiaCiShu = 1;

    public static boolean isHuanApp = false;
    public static String boTiShiYu;


    public static String alDl = "alDl";

    /**
     * Builds a fresh error response on each call rather than caching one, passing the fixed
     * message and true to ApiResponse.returnErrorMsg.
     */
    public static Object getJarMsg() {
        return ApiResponse.returnErrorMsg("插件加载出错-请重新登录试试。",true);
    }


    /**
     * Appends the global version string to the resource name, so with no entry for the item it
     * returns only version, and with both empty it returns "".
     */
    public static String getZhuangTai(SearchVo vo) {
        String name = getZiYuanName(vo);
        return name + version;
    }


    public static String xcxMsg = "";
    public static String sheng = "";
    public static String x5UrlGame = "";
    public static String x5UrlSingle = "";

    /**
     * Overwrites any earlier reason with one fixed message, so only the latest failure text is
     * kept.
     */
    public static void setHcError() {
        huanHcStr = "缓存后面的章节时失败。可能手机不允许后台，被断网了。1.下载后再听。 2.在账号页面-查看后台教程";
    }

    /**
     * Empty or null input gives 0; any other text goes to Long.valueOf, which throws
     * NumberFormatException for non-numeric values such as "12a" or values beyond the long range.
     */
    public static long getLong(String s) {
        return StringUtil.isNotEmpty(s) ?Long.valueOf(s):0L;
    }
}
