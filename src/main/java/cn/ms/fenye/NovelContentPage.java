package cn.ms.fenye;

import android.widget.TextView;

import cn.ms.common.vo.AlbumVo;

/**
 * One screen page of a chapter, built by PageSplit: the text from start_pos to end_pos of the
 * chapter, its place (page_id of pageSize, first/last page) and the chapter it belongs to.
 * shiJianId/dianLiangId are the time and battery views of the page holder that shows it.
 */
public class NovelContentPage {
    private String page_content;
    private int start_pos;
    private int end_pos;
    private int page_id;
    private int pageSize;
    private String title;
    private AlbumVo albumVo;
    private boolean startPage;
    private boolean endPage;
    private TextView shiJianId;
    private TextView dianLiangId;

    public String getPage_content() {
        return page_content;
    }

    public void setPage_content(String page_content) {
        this.page_content = page_content;
    }

    public void setStart_pos(int start_pos) {
        this.start_pos = start_pos;
    }

    public int getEnd_pos() {
        return end_pos;
    }

    public void setEnd_pos(int end_pos) {
        this.end_pos = end_pos;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AlbumVo getAlbumVo() {
        return albumVo;
    }

    public void setAlbumVo(AlbumVo albumVo) {
        this.albumVo = albumVo;
    }

    public boolean isStartPage() {
        return startPage;
    }

    public void setStartPage(boolean startPage) {
        this.startPage = startPage;
    }

    public boolean isEndPage() {
        return endPage;
    }

    public void setEndPage(boolean endPage) {
        this.endPage = endPage;
    }

    public TextView getShiJianId() {
        return shiJianId;
    }

    public void setShiJianId(TextView shiJianId) {
        this.shiJianId = shiJianId;
    }

    public TextView getDianLiangId() {
        return dianLiangId;
    }

    public void setDianLiangId(TextView dianLiangId) {
        this.dianLiangId = dianLiangId;
    }
}
