package cn.ms.db.vo;

/**
 * One row of table ShuQianVo. SqlFactory maps the declared fields to the columns by name, so the
 * fields are exactly the columns, boxed, and null means "not set" for update.
 */
public class ShuQianVo {
    private String id;
    private String albumId;
    private String title;
    private Integer orderNo;
    private String text;
    private String beiZhu;
    private String albumVoStr;
    private Long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBeiZhu() {
        return beiZhu;
    }

    public void setBeiZhu(String beiZhu) {
        this.beiZhu = beiZhu;
    }

    public String getAlbumVoStr() {
        return albumVoStr;
    }

    public void setAlbumVoStr(String albumVoStr) {
        this.albumVoStr = albumVoStr;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
