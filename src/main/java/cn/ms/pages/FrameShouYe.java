/*
 * Builds a home screen of config-driven tiles and dispatches each tile tap to a screen, an app, a
 * download or a dialog. When the view is created, a login check may hide everything and return
 * early. Otherwise a search bar is shown if a config flag allows it, and tile entries from a
 * config JSON array are filtered into dataList2, which feeds the grid adapter. The item click
 * listener reads the same dataList2 by position. Two dialogs collect a URL for a reading screen or
 * start local file import, and picked files come back through onActivityResult.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import cn.ms.common.adapter.AdapterSimpleShouYe;
import cn.ms.common.luoji.AppNbxzLj;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.KanShuWlLj;
import cn.ms.common.luoji.SaoMaLj;
import cn.ms.common.vo.SearchVo;
import cn.ms.sys.Permission;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JsonUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.UriUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameShouYe extends Fragment {
    /**
     * The adapter and listener are fields, so they outlive the view: onCreateView reuses them once
     * the rebuild limit is reached.
     */
    AdapterSimpleShouYe simpleAdapter2;
    /**
     * Created only once; it reads dataList2 at tap time, so refilling that list in place keeps it
     * valid.
     */
    AdapterView.OnItemClickListener onItemClickListener2;
    //数据源
    List<Map<String, String>> dataList2 = new ArrayList<>();
    //刷新次数
    int shuaXinCiShu;
    /**
     * Set in onCreateView and used by the listeners and dialogs below, so none of them work before
     * the view has been created.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
                             Bundle _savedInstanceState) {
        View view = _inflater.inflate(R.layout.frame_shou_ye, _container, false);
        context = getContext();
        // Set before the login check, so it is recorded even on the early-return path.
        GlobalData.yeMian = "shouYeYeMian";

        LinearLayout souSuoLinear = view.findViewById(R.id.souSuoLinearId);
        GridView tuiJianQuYu = view.findViewById(R.id.tuiJianQuYuId);

        // When this check is true, the tiles and search bar are hidden and the host activity's
        // account tab is checked. The early return skips the adapter, so shuaXinCiShu is not
        // incremented and nothing is bound to the grid.
        if( CommonUtil.jianCeDengLu() ) {
            tuiJianQuYu.setVisibility(View.GONE);
            souSuoLinear.setVisibility(View.GONE);

            RadioButton zhangHaoButId = getActivity().findViewById(R.id.zhanghHaoButId);
            zhangHaoButId.setChecked(true);

            return view;
        }

        String souSuoFlag =  YeWuUtil.getPzConfigJson("161").getString("souSuo");
        // Only the exact string "1" shows search. A missing key or any other value hides it and
        // attaches no click handlers.
        if( !"1".equals( souSuoFlag ) ) {
            souSuoLinear.setVisibility(View.GONE);
        }else {
            //搜索点击
            view.findViewById(R.id.editTextId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    souSuoClick();
                }
            });
            view.findViewById(R.id.souSuoId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    souSuoClick();
                }
            });
            view.findViewById(R.id.saoMiaoId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SaoMaLj().daKai();
                }
            });
        }

        try {
            // The version name must parse as a decimal number. If it doesn't, the catch below logs
            // the failure and the grid is left without an adapter or listener.
            Double appVer = Double.valueOf(CommonUtil.getAppVersionName());

            // The tile list is rebuilt only on the first three view creations of this fragment
            // instance. From the fourth on, the adapter built the third time is set again
            // unchanged.
            if( shuaXinCiShu < 3 ) {
                shuaXinCiShu++;

                // Cleared in place rather than replaced, because the existing listener holds no
                // copy and indexes this same list.
                dataList2.clear();

                JSONArray tuiJianList = YeWuUtil.getPzConfigJson("1639").getJSONArray("tuiJianList");
                if( tuiJianList != null ) {
                    for (JSONObject temp : (Iterable<JSONObject>) (Iterable) tuiJianList) {
                        int kaiGuan = temp.getIntValue("kaiGuan");
                        // kaiGuan 1 shows the entry subject to the checks below. kaiGuan 3 or 5
                        // shows it only in debug builds. Any other value skips it.
                        if( kaiGuan == 1 ) {
                            //面板类型 8：app
                            if( "8".equals( temp.getString("leiXing") ) ) {
                                String packageName = temp.getString("packageName");
                                // For type "8" entries flagged "1", the tile is dropped once the
                                // named package is installed.
                                if( "1".equals( temp.getString("isAnZhuangGuanBi") ) ) {
                                    //安装就关闭
                                    boolean appInstalled = AppUtil.isAppInstalled(packageName);
                                    if(appInstalled) {
                                        continue;
                                    }
                                }
                            }
                            Double appVerTemp = temp.getDouble("appVer");
                            // A missing appVer counts as 0.0, so that entry passes for any app
                            // version. For example, with app version 2.5, an entry with appVer 3.0
                            // is hidden and one with 2.0 is shown.
                            if( appVerTemp == null ) {
                                appVerTemp = 0.0d;
                            }

                            if( appVer >= appVerTemp  ) {
                                dataList2.add(JsonUtil.jsonToMap(temp));
                            }
                        }else if( kaiGuan == 3 || kaiGuan == 5 ) {
                            if( GlobalData.isDebug ) {
                                dataList2.add( JsonUtil.jsonToMap(temp) );
                            }
                        }
                    }
                }

                simpleAdapter2 =new AdapterSimpleShouYe(context,
                        dataList2,// 数据源
                        R.layout.adapter_shouye_item,// Item的界面资源ID
                        new String[]{"name", "value"},// map中的键
                        new int[]{R.id.nameId, R.id.valueId});
                // 键依次对应Item界面中的id
            }

            //子项点击监听
            if( onItemClickListener2 == null ) {
                onItemClickListener2 = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                        // _position indexes dataList2 directly, so grid order must match list
                        // order, which the adapter built on that list provides.
                        Map<String, String> map = dataList2.get(_position);

                        String core = map.get("core");
                        String name = map.get("name");

                        String url = map.get("url");
                        String leiXing = map.get("leiXing");

                        String packageName = map.get("packageName");

                        // Type "2" entries route by their core value to an in-app screen or dialog
                        // and ignore url. A true result from the permission check cancels the tap.
                        if( "2".equals( leiXing ) ) {
                            //判断权限
                            if( Permission.checkPermission("") ) {
                                return;
                            }

                            if( core.contains("WangPan") ) {
                                //网盘
                                Intent intent = new Intent(context, ActivityWangPan.class);
                                intent.putExtra("core", core);
                                intent.putExtra("name", name);
                                startActivity(intent);
                            }else if( "erWeiMaGongJu".equals(core) ) {
                                Intent intent = new Intent(context, ActivitySaoMaErWei.class);
                                intent.putExtra("core", core);
                                startActivity(intent);
                            }else if( "benDiDaoRu".equals(core) ) {
                                benDiDaoRu();
                            }else if( "xiaoShuoMuLu".equals( core ) ){
                                xiaoShuoMuLuJieXi();
                            }
                        }else {
                            // Every other type needs a non-empty url; without one the tap does
                            // nothing.
                            if( StringUtil.isNotEmpty( url ) ) {
                                String waiZhiFlag = map.get("waiZhiFlag");
                                String tiaoAppFlag = map.get("tiaoAppFlag");
                                Intent intent;
                                if("3".equals(leiXing)) {
                                    // If a different URL is requested while the single browser
                                    // activity is alive, it is finished first, so the new intent
                                    // opens a fresh instance on the new page. The same URL keeps
                                    // the existing one.
                                    if(!GlobalData.x5UrlSingle.equals(url)){
                                        if(ActivityLiuLanX5Single.instance != null){
                                            ActivityLiuLanX5Single.instance.finish();
                                        }
                                    }

                                    GlobalData.x5UrlSingle = url;

                                    intent = new Intent(context, ActivityLiuLanX5Single.class);
                                    intent.putExtra("url", url);
                                }else if( "6".equals(leiXing) ) {
                                    // Type "6" hands the URL to the system with a standard VIEW
                                    // intent.
                                    intent =  new  Intent("android.intent.action.VIEW", Uri.parse(url));
                                }else if( "8".equals(leiXing) ) {
                                    //判断用户是否安装了
                                    boolean appInstalled = AppUtil.isAppInstalled(packageName);
                                    // An installed app is launched directly and the tap ends
                                    // there, skipping both startActivity and the statistics call.
                                    if(appInstalled) {
                                        AppUtil.daKai(packageName);
                                        return;
                                    }else {
                                        intent = new Intent(context, ActivityLiuLanX5.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("waiZhiFlag", waiZhiFlag);
                                        intent.putExtra("tiaoAppFlag", tiaoAppFlag);
                                        intent.putExtra("isTzGuanBi", true);
                                    }
                                }else if( "7".equals(leiXing) || "7a".equals(leiXing) ) {
                                    // The map is turned back into JSON for the download helper.
                                    // Returning here also skips the statistics call.
                                    String jsonStr = JsonUtil.mapToJson(map);
                                    AppNbxzLj.xiaZai(JSONObject.parseObject(jsonStr));
                                    return;
                                }else {
                                    //游戏列表跳转
                                    if(!GlobalData.x5UrlGame.equals(url)){
                                        if(ActivityLiuLanX5Game.instance != null){
                                            ActivityLiuLanX5Game.instance.finish();
                                        }
                                    }

                                    GlobalData.x5UrlGame = url;

                                    intent = new Intent(context, ActivityLiuLanX5Game.class);
                                    intent.putExtra("waiZhiFlag", waiZhiFlag);
                                    intent.putExtra("url", url);
                                }
                                startActivity(intent);

                                // Reached only by paths that started an activity above.
                                CommonUtil.saveTongJiAnNiu(core);
                            }
                        }
                    }
                };
            }

            //设置适配器
            tuiJianQuYu.setAdapter(simpleAdapter2);
            //绑定监听器 子项的点击事件
            tuiJianQuYu.setOnItemClickListener(onItemClickListener2);
        }catch (Exception ex) {
            CommonUtil.i("首页接口", "" , ex);
        }

        return view;
    }


    private void souSuoClick () {

        // A true result aborts the search; the string is passed to the permission check as its
        // message text.
        if( Permission.checkPermission("存储搜索记录，") ) {
            return;
        }

        Intent intent = new Intent(context, ActivitySouSuoWb.class);
        context.startActivity(intent);
    }

    /**
     * 小说目录解析
     */
    public void xiaoShuoMuLuJieXi() {
        CommonUtil.selectGuoLv();

        View dialog = Util.getDialogZhongMatch(true, R.layout.dialog_xiao_shuo_mulu);

        EditText muLuId = dialog.findViewById(R.id.muLuId);
        ImageView delete = dialog.findViewById(R.id.deleteId);
        Button queDingId = dialog.findViewById(R.id.queDingId);

        // A value starting with "http" from FuZhiUtil.get() overrides the remembered URL before
        // the field is filled. Otherwise the last confirmed URL is shown.
        String xiaoShuoMuLuJieXi = FuZhiUtil.get();
        if (StringUtil.isNotEmpty(xiaoShuoMuLuJieXi) && xiaoShuoMuLuJieXi.startsWith("http")){
            GlobalData.xiaoShuoMuLuJieXiUrl = xiaoShuoMuLuJieXi;
        }

        muLuId.setText(GlobalData.xiaoShuoMuLuJieXiUrl);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the remembered URL and the field, so the next dialog starts empty
                // unless FuZhiUtil.get() supplies one.
                GlobalData.xiaoShuoMuLuJieXiUrl = "";
                muLuId.setText(GlobalData.xiaoShuoMuLuJieXiUrl);
            }
        });

        queDingId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                String url = muLuId.getText().toString();
                //判断输入的url
                if (StringUtil.isEmpty(url)) {
                    Util.showToast("请输入小说目录链接");
                    return;
                }

                //目录链接需要http开头
                if (!url.startsWith("http")) {
                    Util.showToast("请输入http开头的链接");
                    return;
                }

                if (KanShuWlLj.isGuoLvUrl(url)) {
                    //白名单除外
                    if( !url.contains("pan.baidu.com") ) {
                        Util.showModal("该网站已禁止使用阅读模式");
                        return;
                    }
                }
                //记住输入的地址
                GlobalData.xiaoShuoMuLuJieXiUrl = url;
                Util.guanBiDialog();

                Intent intent = new Intent(context, ActivityLiuLanX5KanShu.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });
    }

    public void benDiDaoRu(){
        View dialog = Util.getDialogZhongMatch(true, R.layout.dialog_kan_shu_dao_ru);
        Button daoRuJiaoChengId = dialog.findViewById(R.id.daoRuJiaoChengId);
        Button shouDongId = dialog.findViewById(R.id.shouDongId);
        Button saoMiaoKuaiSuId = dialog.findViewById(R.id.saoMiaoKuaiSuId);
        Button saoMiaoQuanPanId = dialog.findViewById(R.id.saoMiaoQuanPanId);

        shouDongId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    Util.guanBiDialog();
                    // Lets the user pick a document of any MIME type. The result arrives in
                    // onActivityResult under request code 666.
                    Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    openIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    openIntent.setType("*/*");

                    startActivityForResult(openIntent, 666 );
                }catch (Exception e) {
                    Util.showModal("打开失败");
                }
            }
        });

        saoMiaoKuaiSuId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();

                // The quick and full scans open the same file manager with the same core; only the
                // isQuanPan extras differ.
                Intent intent = new Intent(GlobalData.contextTemp, ActivityWenJianGuanLi.class);
                intent.putExtra("core", GlobalData.kanShuBenDi);
                startActivity(intent);
            }
        });

        saoMiaoQuanPanId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();

                Intent intent = new Intent(GlobalData.contextTemp, ActivityWenJianGuanLi.class);
                intent.putExtra("core", GlobalData.kanShuBenDi);

                // With no prior full-scan results, the full scan starts directly. Otherwise the
                // user picks between two options that differ only in isQuanPanHc (false in the
                // first handler, true in the second).
                if( KanShuBenDiLj.quanPanList.isEmpty() ) {
                    intent.putExtra("isQuanPan", true);
                    startActivity(intent);
                } else {
                    Util.showModalQuanPan(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The captured intent is mutated here, and both extras are set before
                            // each start.
                            intent.putExtra("isQuanPan", true);
                            intent.putExtra("isQuanPanHc", false);
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            intent.putExtra("isQuanPan", true);
                            intent.putExtra("isQuanPanHc", true);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        daoRuJiaoChengId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();

                Intent intent = new Intent(context, ActivityLiuLanX5.class);
                intent.putExtra("url", GlobalData.kanShuBenDiUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A cancelled picker does nothing. requestCode is not checked,
        // so any successful result from this fragment is treated as a file to import.
        if( resultCode == -1 ) {
            String filePath = UriUtil.getFilePath(data);
            //空路径提示
            if( StringUtil.isEmpty(filePath) ) {
                Util.showModal("找不到文件路径，请联系客服修复问题。");
                return;
            }
            File file = new File(filePath);
            // The id is computed from the file's name and byte length, and it is the key checked
            // against shouCangMap.
            String id = KanShuBenDiLj.getId(file.getName(), file.length());

            if (GlobalData.shouCangMap.contains(id)) {
                Util.showModal("这本书已经在书架里面了，不用重复导入！");
                return;
            }

            SearchVo vo = new SearchVo();
            vo.setId(id);
            vo.setFromUrl(filePath);
            // Hands the new book, keyed by id and pointing at the local path, to the import logic;
            // the "false" argument is passed through as given.
            KanShuBenDiLj.tiaoFenZhang(vo, "false");
        }
    }
}
