package cn.ms.common.vo;

/**
 * One text-cleaning rule: text1 is replaced by text2. Flags are 0/1 ints.
 * The rule list is kept as JSON, so every field has a bean getter and setter.
 */
public class JingHuaVo {
    private String albumId;
    private String title;
    private String text1; // 要替换的文字
    private String text2; // 替换成的文字
    private int xuanZhong; // 1为选中
    private int quanJuFlag; // 不为0时全局生效
    private int zhengZeFlag; // 1为正则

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

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public int getXuanZhong() {
        return xuanZhong;
    }

    public void setXuanZhong(int xuanZhong) {
        this.xuanZhong = xuanZhong;
    }

    public int getQuanJuFlag() {
        return quanJuFlag;
    }

    public void setQuanJuFlag(int quanJuFlag) {
        this.quanJuFlag = quanJuFlag;
    }

    public int getZhengZeFlag() {
        return zhengZeFlag;
    }

    public void setZhengZeFlag(int zhengZeFlag) {
        this.zhengZeFlag = zhengZeFlag;
    }
}
