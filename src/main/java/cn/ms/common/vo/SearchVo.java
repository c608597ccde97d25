/*
 * Mutable bean holding one item's descriptive fields (id, albumId, title, tracks, cover path and
 * more) alongside paging and action state. Every field has a getter and setter that store and
 * return the value unchanged. Five text fields start as empty strings rather than null
 * (cover_path, zhuBo, biaoJi, xinZhangJie and fenZu), while the remaining String fields start
 * null. Paging starts at pageNo 1 and xuHao 1, while maxPageId starts at 0.
 */
package cn.ms.common.vo;

public class SearchVo {
    private String id;
    private String albumId;
    private String title;
    private int tracks;
    /**
     * cover_path defaults to "" and is never null unless a caller sets null explicitly; the same
     * holds for zhuBo, biaoJi, xinZhangJie and fenZu.
     */
    private String cover_path = "";
    private String shortIntro;
    /**
     * isSerial and jianOrFan are ints defaulting to 0, so an object that never had them set reads
     * as 0.
     */
    private int isSerial;
    private String zhuBo = "";
    /**
     * playCount is kept as a String, so it is neither parsed nor checked as a number here.
     */
    private String playCount;
    private String biaoJi = "";
    private int jianOrFan;
    private String beiYong6;
    private String beiYong5;
    private String beiYong3;
    private String beiYong2;
    private String fromUrl;
    private String zhiDing;
    private String xinZhangJie = "";
    private String core; //快速搜索的类别
    /**
     * Both webView flags are Strings, so code testing them must compare with "1" or "2" via equals
     * rather than ==, unlike int flags such as isSerial.
     */
    private String webViewNrFlag; //1为官方推荐  2为重复
    private String webViewZjFlag; //1为官方推荐  2为重复

    /**
     * paiXu defaults to the literal "正序"; a caller changing the order must write the exact string
     * the querying code expects, since no enum restricts the value.
     */
    private String paiXu = "正序";    //用于按哪种排序查询
    /**
     * maxPageId stays 0 until set while pageNo starts at 1, so a test such as pageNo <= maxPageId
     * is false on a fresh object (1 <= 0).
     */
    private int maxPageId; //最大页码
    private int pageNo = 1;
    /**
     * xuHao, like pageNo, starts at 1 rather than 0.
     */
    private int xuHao = 1;

    /**
     * anNiuBiaoZhi, fangFa and beiYong1 default to null; because the codes are Strings, "1" and
     * "2" must be compared with equals.
     */
    private String anNiuBiaoZhi;      //1为播放  2为下载
    private String fangFa;  //具体的方法
    private String beiYong1; //1为数据自增  2为网络重复
    private String fenZu = "";

    public String getWebViewZjFlag() {
        return webViewZjFlag;
    }

    public void setWebViewZjFlag(String webViewZjFlag) {
        this.webViewZjFlag = webViewZjFlag;
    }

    public String getWebViewNrFlag() {
        return webViewNrFlag;
    }

    public void setWebViewNrFlag(String webViewNrFlag) {
        this.webViewNrFlag = webViewNrFlag;
    }

    public int getJianOrFan() {
        return jianOrFan;
    }

    public void setJianOrFan(int jianOrFan) {
        this.jianOrFan = jianOrFan;
    }

    public String getBeiYong6() {
        return beiYong6;
    }

    public void setBeiYong6(String beiYong6) {
        this.beiYong6 = beiYong6;
    }

    public String getBeiYong5() {
        return beiYong5;
    }

    public void setBeiYong5(String beiYong5) {
        this.beiYong5 = beiYong5;
    }

    public String getBeiYong2() {
        return beiYong2;
    }

    public void setBeiYong2(String beiYong2) {
        this.beiYong2 = beiYong2;
    }

    public String getBeiYong3() {
        return beiYong3;
    }

    public void setBeiYong3(String beiYong3) {
        this.beiYong3 = beiYong3;
    }

    public String getZhiDing() {
        return zhiDing;
    }

    public void setZhiDing(String zhiDing) {
        this.zhiDing = zhiDing;
    }

    public String getXinZhangJie() {
        return xinZhangJie;
    }

    public void setXinZhangJie(String xinZhangJie) {
        this.xinZhangJie = xinZhangJie;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getBiaoJi() {
        return biaoJi;
    }

    public void setBiaoJi(String biaoJi) {
        this.biaoJi = biaoJi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTracks() {
        return tracks;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public int getIsSerial() {
        return isSerial;
    }

    public void setIsSerial(int isSerial) {
        this.isSerial = isSerial;
    }

    public String getZhuBo() {
        return zhuBo;
    }

    public void setZhuBo(String zhuBo) {
        this.zhuBo = zhuBo;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public String getAnNiuBiaoZhi() {
        return anNiuBiaoZhi;
    }

    public void setAnNiuBiaoZhi(String anNiuBiaoZhi) {
        this.anNiuBiaoZhi = anNiuBiaoZhi;
    }

    public String getFangFa() {
        return fangFa;
    }

    public void setFangFa(String fangFa) {
        this.fangFa = fangFa;
    }

    public String getBeiYong1() {
        return beiYong1;
    }

    public void setBeiYong1(String beiYong1) {
        this.beiYong1 = beiYong1;
    }

    public int getMaxPageId() {
        return maxPageId;
    }

    public void setMaxPageId(int maxPageId) {
        this.maxPageId = maxPageId;
    }

    public String getPaiXu() {
        return paiXu;
    }

    public void setPaiXu(String paiXu) {
        this.paiXu = paiXu;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Accepts any int, including 0, negatives or values above maxPageId; no range check is done
     * here.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getXuHao() {
        return xuHao;
    }

    public void setXuHao(int xuHao) {
        this.xuHao = xuHao;
    }

    public String getFenZu() {
        return fenZu;
    }

    public void setFenZu(String fenZu) {
        this.fenZu = fenZu;
    }
}
