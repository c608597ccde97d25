/*
 * Pages through a list of prebuilt views, each holding a group list and an item list.
 * instantiateItem wires pages 0 (shelf) and 1 (history) to an AdapterJiLuName and an
 * AdapterJiLuItem, and stores both in maps keyed by page so later refreshes can reach them.
 * Tapping a group writes the choice into GlobalData, saves the shelf group to a file, reloads the
 * items with JiLuLuoJi.getFenLeiList (true for the shelf, false for history) and refreshes both
 * adapters. update(page, fromDb) runs the same refresh from outside. Both paths read the maps, so
 * instantiateItem must already have run for that page.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.ms.common.luoji.JiLuLuoJi;
import cn.ms.common.vo.FenZuVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterJiluPage extends PagerAdapter {
    /**
     * Views are owned by the caller and reused: destroyItem only detaches them, so the same
     * instance comes back on the next instantiateItem.
     */
    List<View> viewPagerList;
    public AdapterJiluPage(List<View> viewPagerList){
        this.viewPagerList = viewPagerList;
        searchItemAdapterMap.clear();
        jiLuItemAdapterMap.clear();
    }

    // 记录每个分组下的数据列表
    Map<Integer, AdapterJiLuItem> searchItemAdapterMap = new HashMap<>();
    // 记录每个分组名称列表
    Map<Integer, AdapterJiLuName> jiLuItemAdapterMap = new HashMap<>();


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = viewPagerList.get(position);
        Context context = view.getContext();

        ListView aaListId =  view.findViewById(R.id.jiLuNameListId);
        ListView songListId =  view.findViewById(R.id.searchItemListId);

        List<SearchVo> mSearchLs = null;
        List<String> nameLs = new ArrayList<>();
        if(position==0){
            for(String fenZu : GlobalData.fenZuMap){
                nameLs.add(fenZu);
            }
            for(int i=0;i<5;i++){
                nameLs.add("");
            }
            mSearchLs = JiLuLuoJi.getFenLeiList(true);
        }
        else if(position==1){
            List<String> ls1 = new ArrayList<>();
            for(FenZuVo obj: GlobalData.sheZhiVo.getFenZuGuanLiList()){
                if(obj.getSystemFlag()==1){
                    ls1.add(obj.getFenZu());
                }
            }

            mSearchLs = JiLuLuoJi.getFenLeiList(false);
        }
        else{
            return view;
        }

        aaListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                TextView view1 = view.findViewById(R.id.titleTextId);
                String fenZu = view1.getText().toString();

                // Rows whose title is blank are ignored, so tapping them changes nothing.
                if(StringUtil.isEmpty(fenZu)){
                    return;
                }

                // 书架
                List<SearchVo> fenLeiList = null;
                if(position==0){
                    // On the shelf, the history group follows only when the tapped group is one of
                    // the two fixed source groups, because the history page has only its three
                    // fixed names. For example, tapping "本地书籍" sets both groups to it, while
                    // tapping a user group "X" sets the shelf to "X" and history to "默认分组".
                    if(!"本地书籍".equals(fenZu)&&!"网络书籍".equals(fenZu)){
                        GlobalData.liShifenZu = "默认分组";
                    }
                    else{
                        GlobalData.liShifenZu = fenZu;
                    }
                    GlobalData.shuJiaFenZu = fenZu;

                    fenLeiList = JiLuLuoJi.getFenLeiList(true);
                }
                // 历史
                else{
                    GlobalData.liShifenZu = fenZu;
                    GlobalData.shuJiaFenZu = fenZu;

                    fenLeiList = JiLuLuoJi.getFenLeiList(false);
                    // Only the history tap sets both globals to the tapped name and raises
                    // GlobalData.isShuaXinShuJia.
                    GlobalData.isShuaXinShuJia = true;
                }

                // The shelf group is saved after a tap on either page, so a history tap also
                // changes the saved shelf group.
                FileUtil.saveFileNei("shuJiaFenZu", GlobalData.shuJiaFenZu);

                // 刷新分组列表
                AdapterJiLuName adapterJiLuName = jiLuItemAdapterMap.get(position);
                adapterJiLuName.setFenZuXuanZhong(fenZu);
                adapterJiLuName.setDataSize(fenLeiList.size());
                adapterJiLuName.notifyDataSetChanged();

                // 刷新书架
                AdapterJiLuItem adapterSongName1 = searchItemAdapterMap.get(position);
                adapterSongName1.setJiLuPage(position);
                adapterSongName1.update(fenLeiList);
                adapterSongName1.notifyDataSetInvalidated();


                return;
            }
        });

        // 分组列表
        AdapterJiLuName adapterSongName = new AdapterJiLuName(context, position);
        // The count is set before the adapter is attached, so the first draw already shows the
        // right number.
        adapterSongName.setDataSize(mSearchLs.size());
        aaListId.setAdapter(adapterSongName);

        jiLuItemAdapterMap.put(position, adapterSongName);

        // 书目列表
        AdapterJiLuItem adapterSongMenu = new AdapterJiLuItem(context, mSearchLs);
        adapterSongMenu.setJiLuPage(position);
        adapterSongMenu.setAdapterJiLuName(adapterSongName);

        songListId.setAdapter(adapterSongMenu);
        searchItemAdapterMap.put(position, adapterSongMenu);


        // The view itself is the page key; isViewFromObject matches it by identity.
        container.addView(view);
        return view;
    }

    /**
     * 切换分组的时候，无需重新加载数据，重新组合数据
     * @param jiLuPage
     * @param isFromDbUpdate
     */
    public void update(int jiLuPage, boolean isFromDbUpdate) {
        List<SearchVo> fenLeiList = null;
        String fenZu = null;

        // 书架
        if(jiLuPage==0){
            fenLeiList = JiLuLuoJi.getFenLeiList(true);
            fenZu = GlobalData.shuJiaFenZu;
        }
        // 历史
        else{
            fenLeiList = JiLuLuoJi.getFenLeiList(false);
            fenZu = GlobalData.liShifenZu;
        }

        // 刷新书目列表
         AdapterJiLuItem adapterSearchItem = searchItemAdapterMap.get(jiLuPage);
        adapterSearchItem.setJiLuPage(jiLuPage);

        adapterSearchItem.update(fenLeiList);
        // A database-driven refresh keeps the existing rows through notifyDataSetChanged. A group
        // switch calls notifyDataSetInvalidated, which makes the list treat its old data as no
        // longer valid.
        if(isFromDbUpdate){
            adapterSearchItem.notifyDataSetChanged();
        }
        else{
            // 刷新书架
            adapterSearchItem.notifyDataSetInvalidated();
        }

        // 刷新分组
        AdapterJiLuName adapterSearchName = jiLuItemAdapterMap.get(jiLuPage);

        // The group list is rebuilt only when the global flag is set or the shelf group differs
        // from the adapter's selection. Clearing the flag makes the next call skip the rebuild
        // unless something sets it again.
        if(GlobalData.isUpdateFenZu || !GlobalData.shuJiaFenZu.equals(adapterSearchName.getFenZuXuanZhong())){
            GlobalData.isUpdateFenZu = false;

            adapterSearchName.setFenZuXuanZhong(fenZu);

            adapterSearchName.update(jiLuPage);
        }
        // The count is refreshed on every call, even when the group rows are not rebuilt.
        adapterSearchName.setDataSize(fenLeiList.size());
        adapterSearchName.notifyDataSetChanged();

    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(viewPagerList.get(position));
    }

    @Override
    public int getCount() {
        return viewPagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
