package cn.ms.common.vo;

/**
 * One server config entry. CommonUtil puts it into GlobalData.pzConfigMap, where it is read
 * back as JSON, so flag and value need bean getters.
 */
public class PzConfig {
    private String xuHao; // 序号
    private String flag;
    private String value;

    public String getXuHao() {
        return xuHao;
    }

    public void setXuHao(String xuHao) {
        this.xuHao = xuHao;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
