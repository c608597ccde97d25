package cn.ms.db.vo;

/**
 * One row of table SouSuoVo. SqlFactory maps the declared fields to the columns by name, so the
 * fields are exactly the columns, boxed, and null means "not set" for update.
 */
public class SouSuoVo {
    private String id;
    private String searchVoStr;
    private String value;
    private Long updateTime;
    private String biaoZhi;

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchVoStr() {
        return searchVoStr;
    }

    public void setSearchVoStr(String searchVoStr) {
        this.searchVoStr = searchVoStr;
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

    public void setBiaoZhi(String biaoZhi) {
        this.biaoZhi = biaoZhi;
    }
}
