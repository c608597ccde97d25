/*
 * Pairs a fenZu string with an int systemFlag; a new instance holds null and 0 until the setters
 * are called.
 */
package cn.ms.common.vo;

public class FenZuVo {
    private String fenZu;
    private int systemFlag;

    public String getFenZu() {
        return fenZu;
    }

    public void setFenZu(String fenZu) {
        this.fenZu = fenZu;
    }

    public int getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(int systemFlag) {
        this.systemFlag = systemFlag;
    }
}
