/*
 * Shows one NovelContentPage per RecyclerView item: the page text, the album order number and
 * title, the page counter, the current time and the CommonUtil.getDianLiang() value. Text size and
 * line spacing come from the settings object captured at construction. The title goes through
 * JianFanUtil when the search setting asks for it. A keyword in GlobalData.duanKw is coloured on
 * the next bound page and then cleared. Each bound page keeps references to its time and dianLiang
 * views, so code holding the page can refresh them later.
 */
package cn.ms.fenye;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JianFanUtil;

import java.util.Date;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = "PageAdapter接口";
    private Context context;
    private List<NovelContentPage> dataList;
    private View.OnTouchListener onTouchListener;
    private SheZhiVo sheZhiVo;

    /**
     * Context and settings are read from GlobalData once, here; a later reassignment of
     * GlobalData.sheZhiVo is not seen, though changes made on the same object are. The list is
     * kept by reference, so changes to it need the usual RecyclerView notify calls.
     */
    public PageAdapter(List<NovelContentPage> dataList) {
        context = GlobalData.contextTemp;
        this.sheZhiVo = GlobalData.sheZhiVo;
        this.dataList = dataList;
    }

    public NovelContentPage get(int position) {
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_mobile_item, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        TextView neiRongId = itemHolder.neiRongId;
        TextView boSearchTitleId = itemHolder.boSearchTitleId;
        TextView pageNoId = itemHolder.pageNoId;
        TextView shiJianId = itemHolder.shiJianId;
        TextView dianLiangId = itemHolder.dianLiangId;
        neiRongId.setTextSize(sheZhiVo.getZiTiDaXiao());
        neiRongId.setLineSpacing(sheZhiVo.getHangJu() * 10, 0);
        // The listener is attached on each bind, so a listener set after items are bound only
        // reaches items bound again.
        neiRongId.setOnTouchListener(onTouchListener);
        NovelContentPage novelContentPage = dataList.get(position);
        // page_id is zero-based and pageSize is the total set by PageSplit.getPage; for example
        // page_id 0 of 12 pages shows "1/12".
        pageNoId.setText((novelContentPage.getPage_id() + 1) + "/" + novelContentPage.getPageSize());
        AlbumVo albumVo = novelContentPage.getAlbumVo();
        // A value of 0 shows the stored title; any other value is passed to JianFanUtil.getStr
        // together with the title.
        int jianOrFan = GlobalData.searchVoKan.getJianOrFan();
        if (jianOrFan != 0) {
            boSearchTitleId.setText(albumVo.getOrderNo() + "：" + JianFanUtil.getStr(albumVo.getTitle(), jianOrFan));
        } else {
            boSearchTitleId.setText(albumVo.getOrderNo() + "：" + albumVo.getTitle());
        }
        String page_content = novelContentPage.getPage_content();
        // duanKw is cleared after it is used once, so only the next page bound gets the highlight,
        // and only where that page contains the keyword.
        if (GlobalData.duanKw != null && page_content.indexOf(GlobalData.duanKw) >= 0) {
            // Only the first occurrence is coloured; in "abcab" with keyword "ab", only offsets 0
            // to 2 get the span.
            int start = page_content.indexOf(GlobalData.duanKw);
            int end = start + GlobalData.duanKw.length();
            SpannableString styleContent = new SpannableString(page_content);
            styleContent.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chengSe)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            neiRongId.setText(styleContent);
        } else {
            neiRongId.setText(page_content);
        }
        // This runs whether or not the page matched, so a keyword not found on the next bound page
        // is dropped.
        GlobalData.duanKw = null;
        // Holders are recycled, so a page's stored views can later belong to an item showing
        // another page.
        novelContentPage.setShiJianId(shiJianId);
        novelContentPage.setDianLiangId(dianLiangId);
        // The time and dianLiang texts are a snapshot taken at bind time.
        shiJianId.setText(DateUtil.dateToString(new Date(), "HH:mm"));
        dianLiangId.setText(CommonUtil.getDianLiang() + "");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The five TextViews are looked up once per inflated view, so binding does no view lookups.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        //内容
        public TextView neiRongId;
        //书名
        public TextView boSearchTitleId;
        public TextView shiJianId;
        public TextView pageNoId;
        public TextView dianLiangId;

        public ItemHolder(View itemView) {
            super(itemView);
            neiRongId = itemView.findViewById(R.id.neiRongId);
            boSearchTitleId = itemView.findViewById(R.id.boSearchTitleId);
            shiJianId = itemView.findViewById(R.id.shiJianId);
            pageNoId = itemView.findViewById(R.id.pageNoId);
            dianLiangId = itemView.findViewById(R.id.dianLiangId);
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
}
