package cn.ms.db.vo;

/**
 * One row of table FileVo. SqlFactory maps the declared fields to the columns by name, so the
 * fields are exactly the columns, boxed, and null means "not set" for update.
 */
public class FileVo {
    private String id;
    private String value;
    private Integer orderNo;
    private Long inserTime;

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

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public void setInserTime(Long inserTime) {
        this.inserTime = inserTime;
    }
}
