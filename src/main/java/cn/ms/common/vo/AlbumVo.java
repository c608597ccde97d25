/*
 * Plain data holder for one album entry. It has fourteen private fields, each with a getter and
 * setter that pass the value through unchanged, and no other logic. ActivityZhuanJi builds lists
 * of it with fastjson, from cached JSON and from plugin replies, and shows them page by page.
 */
package cn.ms.common.vo;

/**
 * One chapter or track of an album. fastjson stores it (album lists, bookmarks, the play queue),
 * so every field has a bean getter and setter.
 */
public class AlbumVo {
    private String albumId;
    private String trackId;
    private String title;
    private String core; // 快速搜索的类别
    private String fromUrl; // 地址
    /**
     * ActivityZhuanJi.dingWei compares this with the current order number from ZhuanJiLuoJi to
     * choose the row it highlights and scrolls to.
     */
    private int orderNo; // 序号
    /**
     * orderNo and pageNo are primitive ints, so an entry parsed from JSON without them reads as 0,
     * not null.
     */
    private int pageNo; // 页码
    private String durationStr; // 时长或大小
    private String riQiSc; // 日期
    private String playPathAacv164;
    private String playPathAacv224;
    private String beiYong1;
    private String beiYong2;
    /**
     * Only the string "2" carries the meaning noted; this class gives no other value a meaning.
     */
    private String beiYong3; // "2"为网盘已禁用

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getRiQiSc() {
        return riQiSc;
    }

    public void setRiQiSc(String riQiSc) {
        this.riQiSc = riQiSc;
    }

    public String getPlayPathAacv164() {
        return playPathAacv164;
    }

    public void setPlayPathAacv164(String playPathAacv164) {
        this.playPathAacv164 = playPathAacv164;
    }

    public String getPlayPathAacv224() {
        return playPathAacv224;
    }

    public void setPlayPathAacv224(String playPathAacv224) {
        this.playPathAacv224 = playPathAacv224;
    }

    public String getBeiYong1() {
        return beiYong1;
    }

    public void setBeiYong1(String beiYong1) {
        this.beiYong1 = beiYong1;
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
}
