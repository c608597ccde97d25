/*
 * Lists cloud-drive entries for selection and import. Each row shows an icon chosen by the type
 * code in beiYong1 and marks entries found on local storage or already in GlobalData.shouCangMap.
 * A selection toggle is offered only to entries that can still be imported. Selected entries go
 * into the caller's wenJianXzMap keyed by trackId, and every toggle rewrites the import button's
 * count and shows the bottom bar only while the map is non-empty. shuanXin sets the rows, while
 * quanXuanClick and quXiaoClick select or clear all of them.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterWangPan extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; shuanXin refills it from a passed list, so later changes
     * to that list show only after another shuanXin call.
     */
    List<AlbumVo> datas = new ArrayList<AlbumVo>();

    Context context;
    LinearLayout diBuId;
    Button daoRuId;
    Button quanXuanId;
    /**
     * Passed in by the caller; the adapter only adds, removes and clears entries, keyed by
     * trackId.
     */
    Map<String, AlbumVo> wenJianXzMap;


    public AdapterWangPan(final Context context, List<AlbumVo> datas, final LinearLayout diBuId,
                          final Button daoRuId, Button quanXuanId, final Map<String, AlbumVo> wenJianXzMap) {
        super();
        this.context = context;
        this.diBuId = diBuId;
        this.daoRuId = daoRuId;
        this.quanXuanId = quanXuanId;
        this.wenJianXzMap = wenJianXzMap;

        // Filtering and copying run here, after the fields used by notifyDataSetChanged's redraw
        // are set.
        shuanXin(datas);
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        try {
            // Rows are recycled, so each bind below resets visibility, icons and the click
            // listener for the current item.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_wangpan, null);
            }

            ImageView tuPianImageId = (ImageView) BaseViewVo.get(convertView, R.id.tuPianImageId);
            TextView titleId = (TextView) BaseViewVo.get(convertView, R.id.titleId);
            TextView riQiSc = (TextView) BaseViewVo.get(convertView, R.id.riQiSc);
            TextView weiZhiId = (TextView) BaseViewVo.get(convertView, R.id.weiZhiId);

            final LinearLayout xuanZhongLinearId = (LinearLayout) BaseViewVo.get(convertView, R.id.xuanZhongLinearId);
            final ImageView xuanZhongId = (ImageView) BaseViewVo.get(convertView, R.id.xuanZhongId);

            final AlbumVo albumVo = datas.get(position);
            // Stores the bound item on the row under the titleId key; the status text is stored
            // the same way under riQiSc once it is built.
            convertView.setTag(R.id.titleId, albumVo);
            String title = albumVo.getTitle();
            titleId.setText(title);
            String addRiQiSc = albumVo.getRiQiSc();
            String wangPanLeiXin = albumVo.getBeiYong1();
            // isLocalFlag marks a file found on disk; isDaoRuFlag hides the selection box, and
            // folders (code 1) always set it.
            boolean isLocalFlag = false;
            boolean isDaoRuFlag = false;

            Drawable drawable1 = null;
            if ("1".equals(wangPanLeiXin)) {//来源是文件夹
                drawable1 = context.getResources().getDrawable(R.drawable.wen_jian_jia);
                isDaoRuFlag = true;

            } else if ("2".equals(wangPanLeiXin)) {//来源是txt
                drawable1 = context.getResources().getDrawable(R.drawable.t1_wb_txt);
            } else if ("5".equals(wangPanLeiXin)) {//来源是zip
                drawable1 = context.getResources().getDrawable(R.drawable.t1_wb_zip);
            } else if ("6".equals(wangPanLeiXin)) {//来源是epub
                drawable1 = context.getResources().getDrawable(R.drawable.t1_wb_epub);
            } else {
                drawable1 = context.getResources().getDrawable(R.drawable.t1_wb_txt2);
            }
            tuPianImageId.setBackground(drawable1);

            weiZhiId.setVisibility(View.GONE);
            // Folders skip the disk and import checks.
            if (!"1".equals(wangPanLeiXin)) {


                String path;
                // Type ysb is looked for in the temporary directory, other types in the reading
                // directory; if that file is absent, the assignment inside the condition switches
                // path to the item's cloud-drive path before testing it.
                if ("ysb".equals(wangPanLeiXin)) {
                    path = FileUtil.getLinShiFilePath() + title;
                } else {
                    path = FileUtil.getKanShuPath() + title;
                }

                if (FileUtil.exists(path) || FileUtil.exists(path = FileUtil.getWangPanPath(albumVo))) {
                    isLocalFlag = true;
                }

                if (isLocalFlag) {
                    // Records the local path of the downloaded file.
                    albumVo.setFromUrl(path);
                    // A downloaded zip counts as imported and cannot be selected; other downloaded
                    // types stay selectable.
                    if ("5".equals(wangPanLeiXin)) {
                        isDaoRuFlag = true;
                    }
                    addRiQiSc += "     已下载";
                    // Shows only the folder relative to the storage root: with root R and path R +
                    // "Books/a.txt" for title a.txt, removing the prefix gives "Books/a.txt" and
                    // cutting "/a.txt" gives "Books".
                    path = path.replace(FileUtil.getCunChuPath(), "");
                    if (path.endsWith("/" + title)) {
                        path = path.substring(0, path.length() - title.length() - 1);
                    }
                    weiZhiId.setText(path);
                    weiZhiId.setVisibility(View.VISIBLE);
                }
                if (GlobalData.shouCangMap.contains(albumVo.getTrackId())) {//已导入。
                    isDaoRuFlag = true;
                    addRiQiSc += "  已导入";
                }
            }
            riQiSc.setText(addRiQiSc);
            convertView.setTag(R.id.riQiSc, addRiQiSc);

            if (isDaoRuFlag) {//已经导入的不能再次选择
                xuanZhongLinearId.setVisibility(View.GONE);
            } else {
                xuanZhongLinearId.setVisibility(View.VISIBLE);
                // The icon follows whether the current item's trackId is in the selection map, so
                // recycled rows show the right state.
                if (wenJianXzMap.get(albumVo.getTrackId()) == null) {
                    xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
                } else {
                    xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
                }
                // The listener is replaced on every bind and captures the current item.
                xuanZhongLinearId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = albumVo.getTrackId();
                        if (wenJianXzMap.get(key) != null) {
                            wenJianXzMap.remove(key);
                            xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong1));
                        } else {
                            wenJianXzMap.put(key, albumVo);
                            xuanZhongId.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
                        }
                        // After each toggle the button label and the bottom bar follow the map
                        // size.
                        daoRuId.setText("导入(" + wenJianXzMap.size() + ")");
                        if (wenJianXzMap.isEmpty()) {
                            diBuId.setVisibility(View.GONE);
                        } else {
                            diBuId.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure leaves the row partly bound and is only logged.
            CommonUtil.i("接口", "", e);
        }
        return convertView;
    }

    /**
     * 刷新列表
     *
     * @param list
     */
    public void shuanXin(List<AlbumVo> list) {
        datas.clear();

        // With the hide setting at 1, items already in shouCangMap are left out; otherwise every
        // item is listed.
        if (GlobalData.sheZhiVo.getYinCangDrFlag() == 1) {
            for (AlbumVo albumVo : list) {
                if (!GlobalData.shouCangMap.contains(albumVo.getTrackId())) {
                    datas.add(albumVo);
                }
            }
        } else {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }


    /**
     * 全选
     */
    public void quanXuanClick() {

        String quanXuanText = quanXuanId.getText().toString();
        // The button's own text holds the toggle state: its cancel label means all are selected,
        // so this click clears.
        if ("取消".equals(quanXuanText)) {
            quXiaoClick();
        } else {
            quanXuanId.setText("取消");
            for (AlbumVo albumVo : datas) {
                String cunchuPath = WangPanXiaZaiLj.infoMap.get(albumVo.getTitle());
                // Entries whose download info starts with this prefix are skipped.
                if (cunchuPath != null && cunchuPath.startsWith("状态：")) {
                    continue;
                }

                String wangPanLeiXin = albumVo.getBeiYong1();

                boolean isDaoRuFlag = false;
                // The skip rules match getView's: folders always, zips when imported or found on
                // disk, other types only when imported.
                if ("1".equals(wangPanLeiXin)) {
                    continue;
                } else if ("5".equals(wangPanLeiXin)) {//来源是zip
                    if (GlobalData.shouCangMap.contains(albumVo.getTrackId())
                            || FileUtil.exists(FileUtil.getKanShuPath() + albumVo.getTitle())
                            || FileUtil.exists(FileUtil.getWangPanPath(albumVo))) {
                        isDaoRuFlag = true;
                    }
                } else {
                    if (GlobalData.shouCangMap.contains(albumVo.getTrackId())) {//已导入
                        isDaoRuFlag = true;
                    }
                }
                if (isDaoRuFlag) {//只能导入未导入的
                    continue;
                }
                // Putting an already-selected entry again replaces it, so repeated select-all
                // keeps one entry per trackId.
                wenJianXzMap.put(albumVo.getTrackId(), albumVo);
            }

        }
        // Runs for both branches, so after a cancel the label shows a count of 0;
        // notifyDataSetChanged then redraws every row's selection icon.
        daoRuId.setText("导入(" + wenJianXzMap.size() + ")");

        notifyDataSetChanged();
    }

    public void quXiaoClick() {
        // Clears the shared map, restores the select-all label and hides the bottom bar; rows
        // redraw only when a caller notifies, as quanXuanClick does.
        wenJianXzMap.clear();
        quanXuanId.setText("全选");
        diBuId.setVisibility(View.GONE);
    }


}
