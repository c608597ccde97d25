/*
 * Holds the widgets of one search-result row for a RecyclerView. The constructor resolves every
 * widget once from the inflated item, and getters hand them to binding code, with setters allowing
 * them to be replaced.
 */
package cn.ms.common.adapter.vo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ms.pages.R;

public class SearchItemHolderVo extends RecyclerView.ViewHolder {

    ImageView cover_path;

    TextView title;

    TextView tracks;

    TextView zhuBo;

    TextView core;

    LinearLayout deleteJiLuId;

    public LinearLayout getDeleteJiLuId() {
        return deleteJiLuId;
    }

    public void setDeleteJiLuId(LinearLayout deleteJiLuId) {
        this.deleteJiLuId = deleteJiLuId;
    }

    TextView shangCiJiLu;

    public TextView getShangCiJiLu() {
        return shangCiJiLu;
    }

    public void setShangCiJiLu(TextView shangCiJiLu) {
        this.shangCiJiLu = shangCiJiLu;
    }

    public ImageView getCover_path() {
        return cover_path;
    }

    public void setCover_path(ImageView cover_path) {
        this.cover_path = cover_path;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getTracks() {
        return tracks;
    }

    public void setTracks(TextView tracks) {
        this.tracks = tracks;
    }

    public TextView getZhuBo() {
        return zhuBo;
    }

    public void setZhuBo(TextView zhuBo) {
        this.zhuBo = zhuBo;
    }

    public TextView getCore() {
        return core;
    }

    public void setCore(TextView core) {
        this.core = core;
    }

    /**
     * The passed layout must contain all seven ids. A missing id leaves its field null, and a
     * widget of another type throws ClassCastException during construction.
     */
    public SearchItemHolderVo(View item) {
        // super keeps the item as itemView, which RecyclerView uses when it recycles this holder.
        super(item);
        setCover_path((ImageView) item.findViewById(R.id.cover_path));
        setTitle((TextView) item.findViewById(R.id.title));
        setTracks((TextView) item.findViewById(R.id.tracks));
        setZhuBo((TextView) item.findViewById(R.id.zhuBo));
        setCore((TextView) item.findViewById(R.id.core));
        // The resource id carries an Id suffix that the field name drops.
        setShangCiJiLu((TextView) item.findViewById(R.id.shangCiJiLuId));
        setDeleteJiLuId((LinearLayout) item.findViewById(R.id.deleteJiLuId));
    }
}
