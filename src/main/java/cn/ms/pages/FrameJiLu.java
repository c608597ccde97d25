/*
 * Hosts a two-page ViewPager: the shouCang tab selects page 0, and the liShi tab selects page 1.
 * When Permission.checkPermission returns true, the fragment sets abcFlag and returns the bare
 * layout without wiring anything. Otherwise it wires the tabs, a search button and a menu dialog
 * whose five entries open management screens. It then restores the last page from the stored
 * "jiLuPage" value and the group from "shuJiaFenZu", and builds the pager adapter once.
 * selectColor keeps viewPagerNo in step with the highlighted tab, and the search intent, the
 * initial setCurrentItem and onActivityResult all read that field.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.ms.common.adapter.AdapterJiluPage;
import cn.ms.sys.Permission;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FrameJiLu extends Fragment {
    View view;
    AdapterJiluPage adapterJiluPage;
    Context context;
    TextView liShiTextId, shouCangTextId, liShiDiBuId, shouCangDiBuId;
    ImageView scSouSuoId, gengDuoId;
    /**
     * Index of the selected page. Only selectColor writes it.
     */
    int viewPagerNo;
    ViewPager viewPager;
    /**
     * Holds the two inflated page views that AdapterJiluPage displays; it is filled only when the
     * adapter is first built.
     */
    List<View> pageList = new ArrayList<>();
    /**
     * True only when the permission check returned true. In that case adapterJiluPage was never
     * built, so onActivityResult must skip its update.
     */
    boolean abcFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_ji_lu, container, false);
        context = this.getContext();
        GlobalData.yeMian = "jiLuYeMian";
        if (Permission.checkPermission("存储书架和历史数据，")) {
            abcFlag = true;
            return view;
        }

        try {
            liShiTextId = view.findViewById(R.id.liShiTextId);
            shouCangTextId = view.findViewById(R.id.shouCangTextId);
            liShiDiBuId = view.findViewById(R.id.liShiDiBuId);
            shouCangDiBuId = view.findViewById(R.id.shouCangDiBuId);
            scSouSuoId = view.findViewById(R.id.scSouSuoId);
            gengDuoId = view.findViewById(R.id.gengDuoId);
            viewPager = view.findViewById(R.id.viewrpager);
            shouCangTextId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0);
                }
            });
            liShiTextId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1);
                }
            });
            scSouSuoId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityShuJiaSouSuo.class);
                    // Tells the search screen which page was showing when it was opened.
                    intent.putExtra("viewPagerNo", viewPagerNo);
                    startActivity(intent);
                }
            });
            gengDuoId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each menu entry closes this dialog with Util.guanBiDialog before it starts
                    // its activity.
                    View dialo = Util.getDialogZhong(true, R.layout.dialog_ji_lu_you_shang_jiao);
                    TextView shuJiaGuanLiId = dialo.findViewById(R.id.shuJiaGuanLiId);
                    TextView liShiGuanLiId = dialo.findViewById(R.id.liShiGuanLiId);
                    TextView fenZuId = dialo.findViewById(R.id.fenZuId);
                    TextView scZhuiGengId = dialo.findViewById(R.id.scZhuiGengId);
                    TextView benDiDaoRuId = dialo.findViewById(R.id.benDiDaoRuId);
                    shuJiaGuanLiId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.guanBiDialog();
                            Intent intent = new Intent(context, ActivityShuJiaGuanLi.class);
                            startActivity(intent);
                            // After launching the screen, the pager switches to the page that
                            // screen relates to: 0 here, 1 for history management.
                            viewPager.setCurrentItem(0);
                        }
                    });
                    liShiGuanLiId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.guanBiDialog();
                            Intent intent = new Intent(context, ActivityLiShiGuanLi.class);
                            startActivity(intent);
                            viewPager.setCurrentItem(1);
                        }
                    });
                    fenZuId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.guanBiDialog();
                            Intent intent = new Intent(context, ActivityFenZuGuanLi.class);
                            startActivity(intent);
                            viewPager.setCurrentItem(0);
                        }
                    });
                    scZhuiGengId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.guanBiDialog();
                            Intent intent = new Intent(context, ActivityZhuiGengShuaXin.class);
                            startActivity(intent);
                            viewPager.setCurrentItem(0);
                        }
                    });
                    benDiDaoRuId.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.guanBiDialog();
                            Intent intent = new Intent(context, ActivityWenJianGuanLi.class);
                            // Passes GlobalData.kanShuBenDi as the "core" extra to the file
                            // screen.
                            intent.putExtra("core", GlobalData.kanShuBenDi);
                            startActivity(intent);
                            viewPager.setCurrentItem(0);
                        }
                    });
                }
            });
            String jiLuPage = FileUtil.readFileNei("jiLuPage");
            // With no saved value, the first page is used. A non-numeric saved value makes
            // Integer.valueOf throw, which the outer catch turns into a toast.
            if (StringUtil.isEmpty(jiLuPage)) {
                jiLuPage = "0";
            }
            // This call sets viewPagerNo before setCurrentItem below reads it. A saved "1", for
            // example, highlights the liShi tab and opens page 1.
            selectColor(Integer.valueOf(jiLuPage));
            String shuJiaFenZu = FileUtil.readFileNei("shuJiaFenZu");
            // The saved group applies only if it is non-empty and still in GlobalData.fenZuMap.
            // liShifenZu copies it for 本地书籍 or 网络书籍 and otherwise falls back to 默认分组. For example,
            // a saved custom group "A" gives shuJiaFenZu "A" and liShifenZu 默认分组.
            if (StringUtil.isNotEmpty(shuJiaFenZu) && GlobalData.fenZuMap.contains(shuJiaFenZu)) {
                if ("本地书籍".equals(shuJiaFenZu) || "网络书籍".equals(shuJiaFenZu)) {
                    GlobalData.liShifenZu = shuJiaFenZu;
                } else {
                    GlobalData.liShifenZu = "默认分组";
                }
                GlobalData.shuJiaFenZu = shuJiaFenZu;
            }
            // When the view is recreated on the same fragment instance, the existing adapter and
            // pages are reused, so pageList is not filled twice.
            if (adapterJiluPage == null) {
                View view1 = LayoutInflater.from(context).inflate(R.layout.page_ji_lu, null);
                pageList.add(view1);
                View view2 = LayoutInflater.from(context).inflate(R.layout.page_ji_lu, null);
                pageList.add(view2);
                adapterJiluPage = new AdapterJiluPage(pageList);
            }
            viewPager.setAdapter(adapterJiluPage);
            // This runs before the listener is added, so restoring the page does not trigger
            // onPageSelected, a save or a refresh.
            viewPager.setCurrentItem(viewPagerNo);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectColor(position);
                    // The index is saved as a string and read back from "jiLuPage" the next time
                    // the view is created.
                    FileUtil.saveFileNei("jiLuPage", position + "");

                    // Page 1 refreshes every time it is selected. Page 0 refreshes only when
                    // GlobalData.isShuaXinShuJia is set, and clearing the flag makes that pending
                    // refresh run once.
                    if(GlobalData.isShuaXinShuJia || position == 1) {
                        GlobalData.isShuaXinShuJia = false;
                        adapterJiluPage.update(position, true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            // The error is logged and shown as a long toast, and the view is still returned with
            // whatever wiring finished before the failure.
            CommonUtil.i("记录页面接口", "", e);
            Util.showToastLong("报错" + StringUtil.exceptionToString(e));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (abcFlag) {
            return;
        }
        // Refreshes the current page for any returning result, whatever the request or result
        // code.
        adapterJiluPage.update(viewPagerNo, true);
    }

    /**
     * Any n other than 0 is treated as page 1: that tab's underline shows, and its text goes to
     * size 20 while the other tab drops to 16. viewPagerNo is assigned before any view call, so it
     * updates even if a view call throws and the exception is discarded.
     */
    private void selectColor(int n) {
        try {
            viewPagerNo = n;
            if (n == 0) {
                liShiDiBuId.setVisibility(View.GONE);
                shouCangDiBuId.setVisibility(View.VISIBLE);
                shouCangTextId.setTextSize(20);
                liShiTextId.setTextSize(16);
            } else {
                liShiDiBuId.setVisibility(View.VISIBLE);
                shouCangDiBuId.setVisibility(View.GONE);
                liShiTextId.setTextSize(20);
                shouCangTextId.setTextSize(16);
            }
        } catch (Exception e) {
        }
    }
}
