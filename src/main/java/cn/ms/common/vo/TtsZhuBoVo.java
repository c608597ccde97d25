/*
 * Describes one entry of the list returned by TtsInterface.getZhuBoList as a plain bean whose
 * fields are all Strings. Getters and setters read and write the fields directly with no parsing,
 * defaults or range checks. Any caller that needs a number from a field must convert it and handle
 * null or malformed text itself.
 */
package cn.ms.common.vo;

public class TtsZhuBoVo {
    /**
     * No field has an initializer, so every field of a new instance is null until its setter is
     * called.
     */
    private String id;
    private String zhuBo;
    private String caiYangLv;
    private String miaoShu;
    private String yuYan;
    private String xingBie;
    private String code;
    private String beiYong1;
    private String beiYong2;
    /**
     * yinLiang, yinDiao and beiSu are held as text like the rest; any conversion to a number has
     * to happen in the code that reads them.
     */
    private String yinLiang;
    private String yinDiao;
    private String beiSu;
    /**
     * core is stored independently of the other fields; nothing here keeps it consistent with code
     * or zhuBo.
     */
    private String core;

    public String getCore() {
        return core;
    }

    public void setCore(String core) {
        this.core = core;
    }

    public String getYinLiang() {
        return yinLiang;
    }

    public void setYinLiang(String yinLiang) {
        this.yinLiang = yinLiang;
    }

    public String getYinDiao() {
        return yinDiao;
    }

    public void setYinDiao(String yinDiao) {
        this.yinDiao = yinDiao;
    }

    public String getBeiSu() {
        return beiSu;
    }

    public void setBeiSu(String beiSu) {
        this.beiSu = beiSu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZhuBo() {
        return zhuBo;
    }

    public void setZhuBo(String zhuBo) {
        this.zhuBo = zhuBo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    public String getYuYan() {
        return yuYan;
    }

    public void setYuYan(String yuYan) {
        this.yuYan = yuYan;
    }

    public String getCaiYangLv() {
        return caiYangLv;
    }

    public void setCaiYangLv(String caiYangLv) {
        this.caiYangLv = caiYangLv;
    }

    public String getMiaoShu() {
        return miaoShu;
    }

    public void setMiaoShu(String miaoShu) {
        this.miaoShu = miaoShu;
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
}
