/*
 * Mutable settings bean grouping many user preferences: mostly int flags whose field comments give
 * meanings for 1 and 2, plus float rates, Strings and lists, each with a plain getter and setter.
 * Defaults come entirely from the field initializers, so a freshly constructed instance already
 * holds a complete configuration. The three list getters return the stored list itself, so adding
 * to the result changes this object. The list setters replace the reference outright and also
 * accept null.
 */
package cn.ms.common.vo;

import java.util.ArrayList;
import java.util.List;

public class SheZhiVo {
    /**
     * Starts as an empty ArrayList rather than null, so callers can iterate over it or add FenZuVo
     * entries immediately.
     */
    private List<FenZuVo> fenZuGuanLiList = new ArrayList<>();      //分组管理的集合
    private int xiaZaiDeleteFlag = 2;
    private int xiuTanFlag = 2;
    private int yuJiaZaiValue = 3;
    /**
     * The two size limits differ by default: zhuiGengTingSize starts at 2 while zhuiGengKanSize
     * starts at 0.
     */
    private int zhuiGengTingSize = 2;   //追更仅限听
    private int zhuiGengKanSize = 0;    //追更仅限看
    private int souSuoMoShi = 1;      //默认搜索模式
    private int genSuiXiTong = 1;      //默认跟随系统
    /**
     * baiOrHei and beiJingFanWei store their codes as the Strings "1" and "2", unlike the int
     * flags around them, so comparisons must use equals("1") rather than an int test.
     */
    private String baiOrHei = "1"; //    1为白色  2为黑色
    /**
     * Both background URLs default to the empty string, not null, so isEmpty() works on a fresh
     * object without a null guard.
     */
    private String beiJing1Url = "";      //背景1的url
    private String beiJing2Url = "";      //背景2的url
    private String beiJingFanWei = "2"; //1为全屏  2为阅读区域
    private int huanCunFlag = 1; //缓存的标识  1为标准缓存
    /**
     * Capacity is a bare int defaulting to 200; no bound is enforced when it is set.
     */
    private int huanCunRongLiang = 200; //缓存的容量
    private int tongShiFlag = 1; //同时缓存的标识  1为使用
    private int tongShiZqFlag = 2; //同时的音质   1为超高音质    2为普通音质
    private int lanYaDuanKaiFlag = 1; //蓝牙断开  1为暂停   2为不管
    private int lanYaXiaFlag = 1; //蓝牙断开  1为上下一集   2为倍速
    private int yeJianZanTingFlagA = 2; //夜间暂停  1为使用   2为不使用
    /**
     * Hour and minute are stored in separate fields: the defaults 23 and 0 give 23:00. Nothing
     * here keeps the hour within 0–23 or the minute within 0–59.
     */
    private int yeJianZanTingHours = 23; //夜间时间  23
    private int yeJianZanTingFen = 0; //夜间时间  0
    private int riZhiFlag = 1; //日志标识  1为开启
    /**
     * Each QuanBuFlag field pairs with a QuanBuVlaue field. The zq pair defaults to flag 2 and
     * value 0 (an int), while the bs pair defaults to flag 1 and value 1f (a float).
     */
    private int zqQuanBuFlag = 2; //是否全部使用音质   2为不使用
    private int zqQuanBuVlaue = 0; //音质全部的value
    private int bsQuanBuFlag = 1; //倍数全部使用   2为不使用
    /**
     * Speed values are floats. 1f is the default here and in bsZaiXianVlaue, while bsLiXianVlaue
     * starts higher at 1.8f.
     */
    private float bsQuanBuVlaue = 1f; //倍速全部的value
    private int changLiangTingFlag = 2; //是否仅限常量听   2为不使用
    private int boFangJinDuFlag = 1; //是否播放进度提醒   1为开启
    /**
     * Like the other int limits, setKanShuHuanCun stores any int it receives, including 0 or
     * negative values.
     */
    private int kanShuHuanCun = 100; //看书缓存上限  100章
    /**
     * Font size 23 and line spacing 13 are plain ints; the code attaches no unit to either.
     */
    private int ziTiDaXiao = 23;   //默认阅读字体大小
    private int hangJu = 13;   //默认正常的间距  13
    /**
     * The paging-related ints are independent fields. Setting yueDuMoShi does not change
     * zuoBianFanYe, youBianFanYe, diBuFanYe or volumeFanYe, so callers must keep them consistent
     * themselves.
     */
    private int yueDuMoShi = 2; //默认阅读模式  1为左右翻页  2为上下翻页
    private int zuoBianFanYe = 2; //默认阅读模式  左边翻页状态  2为滑动
    private int youBianFanYe = 1; //默认阅读模式  右边翻页状态  1为隐藏
    private int diBuFanYe = 2; //默认阅读模式  底部翻页状态  2为隐藏
    private int volumeFanYe = 2; //默认阅读模式  音量键翻页状态  2为音量
    private int gunDongSuDu = 2; //默认阅读模式  滚动速度状态  2为正常速度
    private int gunDongMoShi = 1; //默认阅读模式  滚动模式状态  1为自动滚动
    /**
     * Both TTS strings start empty rather than null; ttsYinQing holds the engine value separately
     * from the display name.
     */
    private String ttsName = ""; //TTS名字
    private String ttsYinQing = ""; //TTS引擎值
    private float bsZaiXianVlaue = 1f; //TTS在线倍速
    private float bsLiXianVlaue = 1.8f; //TTS离线倍速
    private int wenGaoFlag = 1; //文稿显示  1为显示
    private int yinCangFlag = 1; //隐藏模式   1为开启
    private int changLiangFlag = 2; //常量模式   2为关闭
    /**
     * fanYeMoShi, yinCangDrFlag and deleteFileFlag carry no comment; they default to 1, 1 and 2
     * respectively.
     */
    private int fanYeMoShi = 1;
    private int yinCangDrFlag = 1;
    private int deleteFileFlag = 2;
    /**
     * Both Integer lists start empty. Being plain ArrayLists, they accept any values, including
     * duplicates and null elements.
     */
    private List<Integer> dingShiList = new ArrayList<>();  //定时中文或数字的集合
    private List<Integer> jiShuList = new ArrayList<>();    //计数中文或数字的集合

    public String getTtsName() {
        return ttsName;
    }

    public void setTtsName(String ttsName) {
        this.ttsName = ttsName;
    }

    public int getDeleteFileFlag() {
        return deleteFileFlag;
    }

    public void setDeleteFileFlag(int deleteFileFlag) {
        this.deleteFileFlag = deleteFileFlag;
    }

    public int getYinCangDrFlag() {
        return yinCangDrFlag;
    }

    public void setYinCangDrFlag(int yinCangDrFlag) {
        this.yinCangDrFlag = yinCangDrFlag;
    }

    public int getXiuTanFlag() {
        return xiuTanFlag;
    }

    public void setXiuTanFlag(int xiuTanFlag) {
        this.xiuTanFlag = xiuTanFlag;
    }

    public int getYuJiaZaiValue() {
        return yuJiaZaiValue;
    }

    public void setYuJiaZaiValue(int yuJiaZaiValue) {
        this.yuJiaZaiValue = yuJiaZaiValue;
    }

    public int getChangLiangTingFlag() {
        return changLiangTingFlag;
    }

    public void setChangLiangTingFlag(int changLiangTingFlag) {
        this.changLiangTingFlag = changLiangTingFlag;
    }

    public int getYueDuMoShi() {
        return yueDuMoShi;
    }

    public void setYueDuMoShi(int yueDuMoShi) {
        this.yueDuMoShi = yueDuMoShi;
    }

    public int getChangLiangFlag() {
        return changLiangFlag;
    }

    public void setChangLiangFlag(int changLiangFlag) {
        this.changLiangFlag = changLiangFlag;
    }

    public int getFanYeMoShi() {
        return fanYeMoShi;
    }

    public void setFanYeMoShi(int fanYeMoShi) {
        this.fanYeMoShi = fanYeMoShi;
    }

    public int getYinCangFlag() {
        return yinCangFlag;
    }

    public void setYinCangFlag(int yinCangFlag) {
        this.yinCangFlag = yinCangFlag;
    }

    public String getBeiJingFanWei() {
        return beiJingFanWei;
    }

    public void setBeiJingFanWei(String beiJingFanWei) {
        this.beiJingFanWei = beiJingFanWei;
    }

    public String getBeiJing2Url() {
        return beiJing2Url;
    }

    public void setBeiJing2Url(String beiJing2Url) {
        this.beiJing2Url = beiJing2Url;
    }

    public String getBaiOrHei() {
        return baiOrHei;
    }

    public void setBaiOrHei(String baiOrHei) {
        this.baiOrHei = baiOrHei;
    }

    public String getBeiJing1Url() {
        return beiJing1Url;
    }

    public void setBeiJing1Url(String beiJing1Url) {
        this.beiJing1Url = beiJing1Url;
    }

    public int getLanYaXiaFlag() {
        return lanYaXiaFlag;
    }

    public void setLanYaXiaFlag(int lanYaXiaFlag) {
        this.lanYaXiaFlag = lanYaXiaFlag;
    }

    public float getBsLiXianVlaue() {
        return bsLiXianVlaue;
    }

    public void setBsLiXianVlaue(float bsLiXianVlaue) {
        this.bsLiXianVlaue = bsLiXianVlaue;
    }

    public float getBsZaiXianVlaue() {
        return bsZaiXianVlaue;
    }

    public void setBsZaiXianVlaue(float bsZaiXianVlaue) {
        this.bsZaiXianVlaue = bsZaiXianVlaue;
    }

    public int getWenGaoFlag() {
        return wenGaoFlag;
    }

    public void setWenGaoFlag(int wenGaoFlag) {
        this.wenGaoFlag = wenGaoFlag;
    }

    public int getYeJianZanTingHours() {
        return yeJianZanTingHours;
    }

    public void setYeJianZanTingHours(int yeJianZanTingHours) {
        this.yeJianZanTingHours = yeJianZanTingHours;
    }

    public int getYeJianZanTingFen() {
        return yeJianZanTingFen;
    }

    public void setYeJianZanTingFen(int yeJianZanTingFen) {
        this.yeJianZanTingFen = yeJianZanTingFen;
    }

    public int getBsQuanBuFlag() {
        return bsQuanBuFlag;
    }

    public void setBsQuanBuFlag(int bsQuanBuFlag) {
        this.bsQuanBuFlag = bsQuanBuFlag;
    }

    public float getBsQuanBuVlaue() {
        return bsQuanBuVlaue;
    }

    public void setBsQuanBuVlaue(float bsQuanBuVlaue) {
        this.bsQuanBuVlaue = bsQuanBuVlaue;
    }

    public String getTtsYinQing() {
        return ttsYinQing;
    }

    public void setTtsYinQing(String ttsYinQing) {
        this.ttsYinQing = ttsYinQing;
    }

    public int getZqQuanBuFlag() {
        return zqQuanBuFlag;
    }

    public void setZqQuanBuFlag(int zqQuanBuFlag) {
        this.zqQuanBuFlag = zqQuanBuFlag;
    }

    public int getZqQuanBuVlaue() {
        return zqQuanBuVlaue;
    }

    public void setZqQuanBuVlaue(int zqQuanBuVlaue) {
        this.zqQuanBuVlaue = zqQuanBuVlaue;
    }

    public int getXiaZaiDeleteFlag() {
        return xiaZaiDeleteFlag;
    }

    public void setXiaZaiDeleteFlag(int xiaZaiDeleteFlag) {
        this.xiaZaiDeleteFlag = xiaZaiDeleteFlag;
    }

    public int getZhuiGengTingSize() {
        return zhuiGengTingSize;
    }

    public void setZhuiGengTingSize(int zhuiGengTingSize) {
        this.zhuiGengTingSize = zhuiGengTingSize;
    }

    public int getZhuiGengKanSize() {
        return zhuiGengKanSize;
    }

    public void setZhuiGengKanSize(int zhuiGengKanSize) {
        this.zhuiGengKanSize = zhuiGengKanSize;
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller are seen by every
     * other holder of this SheZhiVo.
     */
    public List<Integer> getDingShiList() {
        return dingShiList;
    }

    /**
     * Replaces the stored reference without copying; passing null makes later getDingShiList calls
     * return null.
     */
    public void setDingShiList(List<Integer> dingShiList) {
        this.dingShiList = dingShiList;
    }

    /**
     * Like getDingShiList, this hands out the stored list itself, not a copy.
     */
    public List<Integer> getJiShuList() {
        return jiShuList;
    }

    /**
     * Stores the caller's list as is, so later edits to that list also show up through
     * getJiShuList.
     */
    public void setJiShuList(List<Integer> jiShuList) {
        this.jiShuList = jiShuList;
    }

    public int getRiZhiFlag() {
        return riZhiFlag;
    }

    public void setRiZhiFlag(int riZhiFlag) {
        this.riZhiFlag = riZhiFlag;
    }

    public int getGunDongSuDu() {
        return gunDongSuDu;
    }

    public void setGunDongSuDu(int gunDongSuDu) {
        this.gunDongSuDu = gunDongSuDu;
    }

    public int getGunDongMoShi() {
        return gunDongMoShi;
    }

    public void setGunDongMoShi(int gunDongMoShi) {
        this.gunDongMoShi = gunDongMoShi;
    }

    public int getSouSuoMoShi() {
        return souSuoMoShi;
    }

    public void setSouSuoMoShi(int souSuoMoShi) {
        this.souSuoMoShi = souSuoMoShi;
    }

    public int getZuoBianFanYe() {
        return zuoBianFanYe;
    }

    public void setZuoBianFanYe(int zuoBianFanYe) {
        this.zuoBianFanYe = zuoBianFanYe;
    }

    public int getVolumeFanYe() {
        return volumeFanYe;
    }

    public void setVolumeFanYe(int volumeFanYe) {
        this.volumeFanYe = volumeFanYe;
    }

    public int getYouBianFanYe() {
        return youBianFanYe;
    }

    public void setYouBianFanYe(int youBianFanYe) {
        this.youBianFanYe = youBianFanYe;
    }

    public int getYeJianZanTingFlagA() {
        return yeJianZanTingFlagA;
    }

    public void setYeJianZanTingFlagA(int yeJianZanTingFlagA) {
        this.yeJianZanTingFlagA = yeJianZanTingFlagA;
    }

    public int getLanYaDuanKaiFlag() {
        return lanYaDuanKaiFlag;
    }

    public void setLanYaDuanKaiFlag(int lanYaDuanKaiFlag) {
        this.lanYaDuanKaiFlag = lanYaDuanKaiFlag;
    }

    public int getGenSuiXiTong() {
        return genSuiXiTong;
    }

    public void setGenSuiXiTong(int genSuiXiTong) {
        this.genSuiXiTong = genSuiXiTong;
    }

    public int getDiBuFanYe() {
        return diBuFanYe;
    }

    public void setDiBuFanYe(int diBuFanYe) {
        this.diBuFanYe = diBuFanYe;
    }

    public int getHuanCunRongLiang() {
        return huanCunRongLiang;
    }

    public void setHuanCunRongLiang(int huanCunRongLiang) {
        this.huanCunRongLiang = huanCunRongLiang;
    }

    public int getZiTiDaXiao() {
        return ziTiDaXiao;
    }

    public void setZiTiDaXiao(int ziTiDaXiao) {
        this.ziTiDaXiao = ziTiDaXiao;
    }

    public int getHangJu() {
        return hangJu;
    }

    public void setHangJu(int hangJu) {
        this.hangJu = hangJu;
    }

    public int getTongShiZqFlag() {
        return tongShiZqFlag;
    }

    public void setTongShiZqFlag(int tongShiZqFlag) {
        this.tongShiZqFlag = tongShiZqFlag;
    }

    public int getTongShiFlag() {
        return tongShiFlag;
    }

    public void setTongShiFlag(int tongShiFlag) {
        this.tongShiFlag = tongShiFlag;
    }

    public int getHuanCunFlag() {
        return huanCunFlag;
    }

    public void setHuanCunFlag(int huanCunFlag) {
        this.huanCunFlag = huanCunFlag;
    }

    public int getKanShuHuanCun() {
        return kanShuHuanCun;
    }

    public void setKanShuHuanCun(int kanShuHuanCun) {
        this.kanShuHuanCun = kanShuHuanCun;
    }

    public int getBoFangJinDuFlag() {
        return boFangJinDuFlag;
    }

    public void setBoFangJinDuFlag(int boFangJinDuFlag) {
        this.boFangJinDuFlag = boFangJinDuFlag;
    }

    /**
     * Returns the stored list itself; a caller adding a FenZuVo to it changes this settings object
     * directly.
     */
    public List<FenZuVo> getFenZuGuanLiList() {
        return fenZuGuanLiList;
    }

    /**
     * Keeps the given reference without copying, so later changes to the caller's list show up
     * here. null is stored as is.
     */
    public void setFenZuGuanLiList(List<FenZuVo> fenZuGuanLiList) {
        this.fenZuGuanLiList = fenZuGuanLiList;
    }
}
