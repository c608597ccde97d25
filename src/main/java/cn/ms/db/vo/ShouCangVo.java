package cn.ms.db.vo;

/**
 * One row of table ShouCangVo. SqlFactory maps the declared fields to the columns by name, so the
 * fields are exactly the columns, boxed, and null means "not set" for update.
 */
public class ShouCangVo {
    private String id;
    private String fenZu;
    private Integer leiXing;
    private String value;
    private Long updateTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getfenZu() {
        return fenZu;
    }

    public void setfenZu(String fenZu) {
        this.fenZu = fenZu;
    }

    public void setLeiXing(Integer leiXing) {
        this.leiXing = leiXing;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
