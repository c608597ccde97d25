/*
 * Mutable settings bean with one field per value and a plain getter and setter for each. No setter
 * validates or clamps, so any int or float is stored exactly as given.
 */
package cn.ms.common.vo;

public class ConfigVo {
    private int moShi = 1;      //模式
    private int pianTou;
    private int pianWei;
    /**
     * beiSu starts at 1f and moShi and yinZhi at 1, while pianTou, pianWei and zq read as Java's
     * default 0 until set.
     */
    private float beiSu = 1f;
    private int zq;
    private int yinZhi = 1;    //1为默认值

    public int getMoShi() {
        return moShi;
    }

    public void setMoShi(int moShi) {
        this.moShi = moShi;
    }

    public int getPianTou() {
        return pianTou;
    }

    public void setPianTou(int pianTou) {
        this.pianTou = pianTou;
    }

    public int getPianWei() {
        return pianWei;
    }

    public void setPianWei(int pianWei) {
        this.pianWei = pianWei;
    }

    public float getBeiSu() {
        return beiSu;
    }

    public void setBeiSu(float beiSu) {
        this.beiSu = beiSu;
    }

    public int getZq() {
        return zq;
    }

    public void setZq(int zq) {
        this.zq = zq;
    }

    public int getYinZhi() {
        return yinZhi;
    }

    public void setYinZhi(int yinZhi) {
        this.yinZhi = yinZhi;
    }
}
