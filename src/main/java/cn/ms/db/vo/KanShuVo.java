package cn.ms.db.vo;

/**
 * One row of table KanShuVo. SqlFactory maps the declared fields to the columns by name, so the
 * fields are exactly the columns, boxed, and null means "not set" for update.
 */
public class KanShuVo {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
