/*
 * Lists the files of one cloud drive, chosen by the "core" extra ("AlWangPan" or the Baidu drive
 * otherwise), and lets the user browse folders, pick files and queue them for import. onCreate
 * decides from the saved account file and GlobalData.sysUserVo whether a login dialog must come
 * first; either path ends in zhuanJi, which loads a folder from the GlobalData.wangPanMuLuMap
 * cache or on a background thread. The current path lives in wjjTextId, and wpAlbumIdMap turns
 * that path back into the folder id; both are saved per core, so the page reopens where it was
 * left. Selected files collect in wenJianXzMap, which is shared with AdapterWangPan. Download
 * progress comes from the static maps of WangPanXiaZaiLj, which a one-second polling thread
 * watches.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.ms.common.adapter.AdapterWangPan;
import cn.ms.common.luoji.KanShuBenDiLj;
import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.common.luoji.WangPanBdLj;
import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.oauth.sdk.auth.AuthInfo;
import com.baidu.oauth.sdk.auth.BdOauthSdk;
import com.baidu.oauth.sdk.auth.BdSsoHandler;
import com.baidu.oauth.sdk.callback.BdOauthCallback;
import com.baidu.oauth.sdk.dto.BdOauthDTO;
import com.baidu.oauth.sdk.result.BdOauthResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网盘页面【百度、阿里】
 */
public class ActivityWangPan extends MyActivity {

    /**
     * Log tag passed to CommonUtil.i when exceptions are caught.
     */
    String tag = "ActivityWangPan接口";

    Context context;
    ListView albumListId;
    ProgressBar jiaZaiId;
    TextView wjjTextId,boSearchTitleId,xiaZaiRenWuId;
    Button daoRuId,quanXuanId;
    /**
     * core picks the drive and prefixes every saved key (FromUrl, AlbumIdStr, ZhangHao, cache
     * keys); name is the title shown in the header and dialogs.
     */
    String core,name;

    /**
     * Display path to folder id, e.g. "/" to "diYiCeng" and "/a" to the id of folder a;
     * shangYiCengClick, shuaXinClick and paiXuClick read it to reload a path.
     */
    Map<String,String> wpAlbumIdMap = new HashMap<>();

    /**
     * Created once, on the first successful load, and reused afterwards through shuanXin so the
     * ListView keeps a single adapter.
     */
    AdapterWangPan adapterWangPan;
    //当前目录的列表数据，页面返回时用来刷新
    List<AlbumVo> resultListTemp;

    // 底部操作栏
    LinearLayout diBuId;

    //选中的文件，key：trackId
    Map<String,AlbumVo> wenJianXzMap = new HashMap<>();

    /**
     * Guards setZhuanQuan so only one polling thread runs; onDestroy and the thread itself set it
     * back to false to end the loop.
     */
    boolean zhuanQuanXc;//转圈线程开关,默认：false=关闭

    //文件排序，默认：1
    String wenJianPaiXu = "1";

    /**
     * Mirrors GlobalData.sheZhiVo's hide-imported flag, where 1 means checked.
     */
    Switch yinCangStId;

    /**
     * Index picked in the login dialog; it stays 0 unless the user taps another choice, so the
     * first option runs by default.
     */
    int xuanXiang = 0;

    /**
     * Parsed saved account of the drive; zhuanJi passes it on to WangPanAlLj.zhuanJi, and the
     * login branches there replace it.
     */
    JSONObject zhangHaoAlVo;
    /**
     * Kept as a field because onActivityResult must hand the app-authorization result back to the
     * same handler.
     */
    BdSsoHandler bdSsoHandler;
    /**
     * Set in yinCangDrClick after the settings are saved.
     */
    boolean isUpload;//是否同步【设置】的变量

    /**
     * Binds the views, restores sort order and hide flag, then either asks for a login or opens
     * the last visited folder, and finally wires the list clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wang_pan);
        context = this;
        wjjTextId = findViewById(R.id.wjjTextId);
        albumListId = findViewById(R.id.albumListId);
        boSearchTitleId = findViewById(R.id.boSearchTitleId);
        jiaZaiId = findViewById(R.id.jiaZaiId);
        xiaZaiRenWuId = findViewById(R.id.xiaZaiRenWuId);
        yinCangStId = findViewById(R.id.yinCangStId);
        daoRuId = findViewById(R.id.daoRuId);
        quanXuanId = findViewById(R.id.quanXuanId);

        diBuId = findViewById(R.id.diBuId);

        GlobalData.yeMian = "ActivityWangPan";
        Intent intent = getIntent();
        core = intent.getStringExtra("core");
        name = intent.getStringExtra("name");
        boSearchTitleId.setText(name);

        diBuId.setVisibility(View.GONE);//底部操作栏隐藏

        // Any flag value other than 1 leaves the switch off.
        if(GlobalData.sheZhiVo.getYinCangDrFlag() == 1){
            yinCangStId.setChecked(true);
        }else{
            yinCangStId.setChecked(false);
        }
        // The sort index is stored as a string, "0" to "5", matching the options in paiXuClick;
        // without a saved value "1" is used.
        String wenJianPaiXuStr = FileUtil.readFileNei("wenJianPaiXu");
        if(StringUtil.isNotEmpty(wenJianPaiXuStr)) {
            wenJianPaiXu = wenJianPaiXuStr;
        }

        // 判断是否需要登录
        boolean dengluFlag = true;
        // Login is needed as follows. With no saved account, AlWangPan needs one when the user has
        // no AlId, and the other drive when there is no BdToken. With a saved account, AlWangPan
        // also needs one when its alId differs from the user's AlId; the other drive never does.
        String zhangHaoStr = FileUtil.readFileNei(core+"ZhangHao");
        if(StringUtil.isEmpty(zhangHaoStr)) {
            if("AlWangPan".equals(core)) {
                dengluFlag = StringUtil.isEmpty(GlobalData.sysUserVo.getAlId());
            }else{
                dengluFlag = StringUtil.isEmpty(GlobalData.sysUserVo.getBdToken());
            }
        }else{
            zhangHaoAlVo = JSONObject.parseObject(zhangHaoStr);
            if("AlWangPan".equals(core)) {
                String userId = GlobalData.sysUserVo.getAlId();
                dengluFlag = StringUtil.isEmpty(userId) ||!userId.equals(zhangHaoAlVo.getString("alId"));
            }else{
                dengluFlag = false;
            }
        }
        // The choices match the dialog entries by index: for AlWangPan 0 is the SMS web login and
        // 1 the one-key login; for the other drive 0 is app authorization and 1 the SMS web login.
        if(dengluFlag) {
            //登录按钮点击事件
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if("AlWangPan".equals(core)) {
                        if (xuanXiang == 0) {
                            dengLuAlH5();
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("isYiJian", "true");
                            // One-key login reloads the root with a forced fetch; the isYiJian
                            // entry makes zhuanJi call yiJianDengLuAl instead of login.
                            zhuanJi("diYiCeng", "/", true, params);
                        }
                    }else{
                        if (xuanXiang == 0) {
                            // 百度APP授权
                            dengLuBdApp();
                        } else {
                            dengLuBdH5();
                        }
                    }
                }
            };
            final String[] bdTiShi = new String[] {"百度网盘APP授权登录", "短信验证码登录"};
            String[] alTiShi;
            // The one-key entry is offered only when the user has an AlDlId, so index 1 can only
            // be chosen when it exists.
            if("AlWangPan".equals(core)) {
                if(StringUtil.isNotEmpty(GlobalData.sysUserVo.getAlDlId())){
                    alTiShi = new String[]{"短信验证码登录", GlobalData.sysUserVo.getUserNo()+"一键登录"};
                }else{
                    alTiShi = new String[] {"短信验证码登录"};
                }
            }else{
                alTiShi = bdTiShi;
            }
            // 创建一个ArrayAdapter并设置自定义布局
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice, alTiShi) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    return view;
                }
            };
            // Not cancelable, so the user must log in or press cancel, which closes the page.
            AlertDialog alertDialog = Util.beiJingQieHuan().setTitle(name).setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            xuanXiang = which;
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton("确定",clickListener)
                    .setCancelable(false).create();

            // Button colour and size can only be set after show, when getButton returns the real
            // buttons.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (positiveButton != null) {
                        positiveButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
                        positiveButton.setTextSize(18);
                    }
                    if (negativeButton != null) {
                        negativeButton.setTextColor(ContextCompat.getColor(GlobalData.contextTemp, R.color.lvSeCss));
                        negativeButton.setTextSize(18);
                    }
                }
            });

            alertDialog.show();

        }else{
            // Already logged in: resume at the saved path, or "/" if none was saved.
            CommonUtil.saveTongJiAnNiu(core+"AnNiu");

            String fromUrl = FileUtil.readFileNei(core+"FromUrl");
            if(!StringUtil.isNotEmpty(fromUrl)){
                fromUrl = "/";
            }
            String AlbumIdStr = FileUtil.readFileNei(core + "AlbumIdStr");
            String albumId;
            // When no path map is saved the root id "diYiCeng" is used; when a map is saved but
            // lacks fromUrl, albumId is null and goes to zhuanJi as is.
            if(StringUtil.isNotEmpty(AlbumIdStr)){
                wpAlbumIdMap = JSONObject.parseObject(AlbumIdStr,Map.class);
                albumId = wpAlbumIdMap.get(fromUrl);
            }else{
                albumId = "diYiCeng";
            }
            zhuanJi(albumId,fromUrl,false,null);
        }

        // 移除失败的任务信息
        try {
            // Removing through the iterator lets entries be dropped during the walk; every task
            // whose info text contains 失败 is cleared so old failures are not shown again.
            for (Iterator<Map.Entry<String, String>> iterator = WangPanXiaZaiLj.infoMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> item = iterator.next();
                String itemValue = item.getValue();
                if(itemValue.contains("失败")){
                    iterator.remove(); // 移除当前项
                }
            }
        }catch (Exception e){
            CommonUtil.i(tag,"",e);
        }

        if("AlWangPan".equals(core)){
            alYpTiShi();
        }

        // 点击书籍
        albumListId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row carries its AlbumVo under the titleId tag and a status text under the
                // riQiSc tag.
                AlbumVo albumVo = (AlbumVo) view.getTag(R.id.titleId);

                if("该目录下没有找到书籍".equals(albumVo.getTitle())){
                    Util.showModal("该目录下没有找到书籍");
                }else{
                    // BeiYong1 "1" marks a folder: selection is cleared and the child path is
                    // built, e.g. "/" plus "a" gives "/a", and "/a" plus "b" gives "/a/b".
                    if("1".equals(albumVo.getBeiYong1())){
                        adapterWangPan.quXiaoClick();
                        String yiFenLei = wjjTextId.getText().toString();
                        String nowFenLei;
                        if("/".equals(yiFenLei)){
                            nowFenLei= "/" + albumVo.getTitle();
                        }else{
                            nowFenLei= yiFenLei+"/"+albumVo.getTitle();
                        }
                        zhuanJi(albumVo.getAlbumId(), nowFenLei,false,null);
                    }else{
                        // Files marked 已导入 are opened from the bookshelf page, so the tap only
                        // shows a toast.
                        String riQi = (String) view.getTag(R.id.riQiSc);
                        if(riQi.contains("已导入")){
                            Util.showToast("已导入的书籍，请从书架页面进入");
                            return;
                        }
                        String tiShi = WangPanXiaZaiLj.infoMap.get(albumVo.getTitle());
                        // An info text starting with "状态：" of a task still in jinDuMap means the
                        // file is in the download queue. A second tap must not queue it again.
                        if(tiShi != null && tiShi.startsWith("状态：") && WangPanXiaZaiLj.jinDuMap.containsKey(albumVo.getTitle())){
                            Util.showModal( "该文件已加入任务队列，正在执行中...");
                            return;
                        }

                        // Downloaded files open directly: type "5" goes to ActivityWenJianYsb with
                        // its path, any other type goes through KanShuBenDiLj.tiaoFenZhang.
                        if(riQi.contains("已下载")){
                            if("5".equals(albumVo.getBeiYong1())){
                                Intent intent = new Intent(context, ActivityWenJianYsb.class);
                                intent.putExtra("filePath",albumVo.getFromUrl());
                                context.startActivity(intent);
                                return;
                            }
                            SearchVo searchVo = new SearchVo();
                            searchVo.setId(albumVo.getTrackId());
                            searchVo.setFromUrl(albumVo.getFromUrl());
                            KanShuBenDiLj.tiaoFenZhang(searchVo, "false");
                        }else{
                            // Any other file toggles its selection by trackId; after two files are
                            // picked the button reads 导入(2), and the bottom bar hides again once
                            // the map is empty.
                            String trackId =albumVo.getTrackId();
                            AlbumVo findVo = wenJianXzMap.get(trackId);
                            if(findVo != null){
                                wenJianXzMap.remove(trackId);
                            }else{
                                wenJianXzMap.put(trackId,albumVo);
                            }
                            daoRuId.setText("导入(" + wenJianXzMap.size()+")");
                            //有选中文件时显示底部操作栏
                            if(wenJianXzMap.isEmpty()){
                                diBuId.setVisibility(View.GONE);
                            }else{
                                diBuId.setVisibility(View.VISIBLE);
                            }
                            adapterWangPan.notifyDataSetChanged();
                        }

                    }
                }
            }
        });
    }

    /**
     * Runs again when returning from the queue or login pages, so the list is redrawn from
     * resultListTemp, failures are shown and polling resumes if downloads are still active.
     */
    @Override
    protected void onStart() {
        super.onStart();

        GlobalData.yeMian = "ActivityWangPan";
        if (adapterWangPan != null) {
            adapterWangPan.shuanXin(resultListTemp);
        }
        WangPanXiaZaiLj.shiBaiTiShi();//失败展示
        setZhuanQuan();
    }

    /**
     * Lets the polling thread end within about one second instead of running on after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        zhuanQuanXc = false;
    }

    /**
     * 上一目录点击
     */
    public void shangYiCengClick(View view) {
        // Finds the parent path. "/a" splits into ["", "a"], so removing "a" gives "/"; "/a/b"
        // splits into three parts, so cutting at the last "/b" gives "/a".
        String yiFenLei = wjjTextId.getText().toString();
        if("/".equals(yiFenLei)){
            Util.showToast("没有上一级目录了");
            return;
        }else {
            if (adapterWangPan != null) {
                adapterWangPan.quXiaoClick();
            }
            String nowFenLei = yiFenLei;
            String[] split = nowFenLei.split("/");
            if (split.length == 2) {
                nowFenLei = nowFenLei.replace(split[split.length - 1], "");
            }
            if (split.length > 2) {
                nowFenLei = nowFenLei.substring(0, nowFenLei.lastIndexOf("/" + split[split.length - 1]));
            }
            // A parent missing from wpAlbumIdMap cannot be loaded, so it is reported as the top
            // level.
            String albumId = wpAlbumIdMap.get(nowFenLei);
            if (StringUtil.isEmpty(albumId)) {
                Util.showToast("没有上一级目录了");
            } else {
                zhuanJi(albumId, nowFenLei,false,null);
            }
        }
    }

    /**
     * Shows the folder at nowFenLei with id albumId. It saves the path, trims the saved path map
     * to keys contained in the new path and uses the cache unless isHand is true. params carries
     * login data; when it is non-null the login runs on the same thread before the listing.
     */
    private void zhuanJi(String albumId,String nowFenLei,boolean isHand,Map<String,String> params){
        wjjTextId.setText(nowFenLei);
        wpAlbumIdMap.put(nowFenLei,albumId);
        FileUtil.saveFileNei(core+"FromUrl",nowFenLei);
        Map<String,String> wpAlbumIdMapNei = new HashMap<>();
        // Only keys that are substrings of the current path survive, e.g. at "/a/b" the entries
        // "/", "/a" and "/a/b" are kept while "/c" is dropped, which keeps the saved map small
        // while still allowing every step back up.
        for (String wmam : wpAlbumIdMap.keySet()) {
            if(nowFenLei.contains(wmam)){
                wpAlbumIdMapNei.put(wmam,wpAlbumIdMap.get(wmam));
            }
        }
        String AlbumIdStr = JSON.toJSONString(wpAlbumIdMapNei);
        FileUtil.saveFileNei(core + "AlbumIdStr",AlbumIdStr);

        //不是强制刷新时，先用全局缓存的目录数据
        if(!isHand){
            // Cache key is core + sort index + folder id, so "AlWangPan" sorted as "1" in diYiCeng
            // is "AlWangPan1diYiCeng", and each sort order is cached on its own.
            List<AlbumVo> resultList = GlobalData.wangPanMuLuMap.get(core+wenJianPaiXu+albumId);
            if(resultList != null) {
                resultListTemp = resultList;
                if (adapterWangPan != null) {
                    adapterWangPan.shuanXin(resultList);
                } else {
                    // 创建自定义的适配器，并将数据传递给它
                    adapterWangPan = new AdapterWangPan(context,resultList, diBuId, daoRuId,quanXuanId, wenJianXzMap);
                    // 设置适配器给ListView
                    albumListId.setAdapter(adapterWangPan);
                }
                boSearchTitleId.setText(name + ":" + adapterWangPan.getCount());
                return;
            }
        }

        // Network and login calls run on a new thread; the result is handed to GlobalData.handler,
        // where the loading dialog is closed and the views are touched.
        LoadingDialog.show();
        // 创建并启动加载目录的线程
        new Thread() {
            @Override
            public void run() {

                Object result;
                boolean alTiShi = false;
                if("AlWangPan".equals(core)){
                    if(params != null){
                        if(!StringUtil.isEmpty(params.get("isYiJian"))) {// 一键登录
                            zhangHaoAlVo = WangPanAlLj.yiJianDengLuAl(core);
                        }else{// 验证码登录
                            zhangHaoAlVo = WangPanAlLj.login(params);
                        }
                        alTiShi = true;
                    }else {
                        // Without params the account is fetched only when nothing is saved yet; an
                        // "expired refresh_token" error logs the user out through tuiChu and ends
                        // the thread without showing a list.
                        try {
                            String AlZhangHao = FileUtil.readFileNei(core+"ZhangHao");
                            if(StringUtil.isEmpty(AlZhangHao)) {
                                zhangHaoAlVo = WangPanAlLj.getZhangHao(core);
                            }
                        }catch (Exception e){
                            String msg = e.getMessage();
                            if(msg.contains("expired refresh_token")){
                                WangPanAlLj.tuiChu(core);
                                return;
                            }
                            CommonUtil.i(tag,"",e);
                            Util.showModalXc(msg);
                        }
                    }
                    result = WangPanAlLj.zhuanJi(core, albumId,wenJianPaiXu,nowFenLei,zhangHaoAlVo);
                }else{//百度
                    if(params != null){
                        WangPanBdLj.login(params);
                    }else {
                        String bdLoginToken = FileUtil.readFileNei(core+"ZhangHao");
                        if(StringUtil.isEmpty(bdLoginToken)){
                            WangPanBdLj.getZhangHao(core);
                        }
                    }
                    result = WangPanBdLj.zhuanJi(core,wenJianPaiXu, nowFenLei);
                }
                // Copied into an effectively final local so the posted Runnable can read it.
                boolean finalAlTiShi = alTiShi;
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoadingDialog.cancel();
                            // Expects a map with an int "status" and, for 200, data.albumList; any
                            // other status shows "message", and a cast or null failure falls into
                            // the catch.
                            Map<String,Object> resMap = (Map<String, Object>) result;
                            Map<String,Object> dataMap = (Map<String, Object>) resMap.get("data");
                            if((int)resMap.get("status") == 200) {
                                List<AlbumVo> resultList = (List<AlbumVo>) dataMap.get("albumList");
                                // The shared cache is emptied once it holds more than 15 entries,
                                // so it never exceeds 16 after the put.
                                if (GlobalData.wangPanMuLuMap.size() > 15) {
                                    GlobalData.wangPanMuLuMap.clear();
                                }
                                GlobalData.wangPanMuLuMap.put(core + wenJianPaiXu + albumId, resultList);
                                resultListTemp = resultList;
                                if (adapterWangPan != null) {
                                    adapterWangPan.shuanXin(resultList);
                                } else {
                                    // 创建自定义的适配器，并将数据传递给它
                                    adapterWangPan = new AdapterWangPan(context, resultList, diBuId, daoRuId, quanXuanId, wenJianXzMap);
                                    // 设置适配器给ListView
                                    albumListId.setAdapter(adapterWangPan);
                                }
                                boSearchTitleId.setText(name + ":" + adapterWangPan.getCount());

                                // After a fresh login on AlWangPan the one-time account hint is
                                // offered.
                                if(finalAlTiShi){
                                    alYpTiShi();
                                }
                            }else{
                                Util.showModal((String) resMap.get("message"));
                            }
                        } catch (Exception e) {
                            Util.showModal("网盘页面-数据显示失败");
                            ApiResponse.returnErrorMsg("网盘页面-数据显示失败",e);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 百度网页授权
     */
    private void dengLuBdH5() {
        // Opens the SMS authorization page in ActivityWangPanWangYe; request code 555 sends the
        // return to the Baidu web branch of onActivityResult.
        String url = "https://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=" + WangPanBdLj.appKey + "&redirect_uri=" +
                WangPanBdLj.redirect_uri + "&scope=basic,netdisk&display=mobile&login_type=sms";
        Intent intent = new Intent(context, ActivityWangPanWangYe.class);
        intent.putExtra("url",url);
        startActivityForResult(intent,555);
    }

    /**
     * Needs the Baidu drive app installed; the SDK is set up with the same key and redirect used
     * by the web login, and success reloads the root with a forced fetch carrying the code.
     */
    private void dengLuBdApp(){
        try {
            if (!AppUtil.isAppInstalled("com.baidu.netdisk")) {
                Util.showModal("请先安装百度网盘APP，并登录之后，才可以使用APP授权。");
                return;
            }
            BdOauthSdk.init(new AuthInfo(this, WangPanBdLj.appKey, WangPanBdLj.redirect_uri, "basic,netdisk"));
            BdOauthDTO dto = new BdOauthDTO();
            dto.oauthType = 1;//登录方式：1=百度网盘APP授权

            bdSsoHandler = new BdSsoHandler(this);
            dto.state = WangPanBdLj.appKey;
            bdSsoHandler.authorize(dto, new BdOauthCallback() {
                @Override
                public void onSuccess(BdOauthResult bdOauthResult) {
                    Map<String,String> param = new HashMap<>();
                    param.put("userId",GlobalData.sysUserVo.getId());
                    param.put("code",bdOauthResult.getCode());
                    param.put("core",core);
                    zhuanJi("diYiCeng", "/",true,param);
                }
                @Override
                public void onFailure(BdOauthResult bdOauthResult) {
                    String resultMsg = bdOauthResult.getResultMsg();
                    // Messages with "pkgname_" or "nvalid" keep the page open; any other failure
                    // shows a dialog whose button closes the page.
                    if(resultMsg.contains("pkgname_") || resultMsg.contains("nvalid")){
                        Util.showModal("授权失败：" + resultMsg);
                    }else {
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                        Util.showModal("登录失败：" + resultMsg, clickListener, false);
                    }
                }
            });
        }catch (Exception e){
            CommonUtil.i(tag,"",e);
        }
    }

    /**
     * 阿里网页授权
     */
    private void dengLuAlH5() {
        // Same flow as dengLuBdH5 but with request code 333, so onActivityResult takes the
        // AlWangPan branch.
        try {
            String client_id = WangPanAlLj.appKey;
            String dengLuUrl = WangPanAlLj.yuMingDengLu + "/oauth/authorize?auto_login=true&relogin=true&client_id=" + client_id + "&redirect_uri=https://www.baidu.com/BdAppApi/login&" +
                    "response_type=code&scope=user:base,file:all:read,file:all:write,file:share:write&drive=backup,resource";
            Intent intent = new Intent(context, ActivityWangPanWangYe.class);
            intent.putExtra("url",dengLuUrl);
            startActivityForResult(intent,333);
        }catch (Exception e){
            CommonUtil.i(tag,"",e);
            Util.showModal("阿里登录失败："+e.getMessage());
        }
    }

    /**
     * Checks the app is installed, then only reports that this login method is not supported.
     */
    private void dengLuAlApp(){
        if (!AppUtil.isAppInstalled("com.alicloud.databox")) {
            Util.showModal("请先安装阿里云盘APP，并登录之后，才可以使用APP授权。");
            return;
        }
        Util.showModal("暂时不支持这种方式");
    }

    /*
     * 授权页面返回之后，进入这个方法
     * @param requestCode
     * @param resultCode
     * @param data
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GlobalData.contextTemp = this;
        // Both web logins read the code from GlobalData.wangPanCode; null is treated as a
        // cancelled login and closes the page. The values are copied into params before being
        // cleared, so clearing them does not affect the login now starting.
        if (requestCode == 333) {// 阿里网页授权
            if (GlobalData.wangPanCode == null) {
                // 用户取消了授权请求
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("userId",GlobalData.sysUserVo.getId());
                params.put("core",core);
                params.put("code", GlobalData.wangPanCode);// 获取授权码
                params.put("phoneNum", GlobalData.wangPanPhoneNum);// 手机号
                zhuanJi("diYiCeng", "/",true,params);
                GlobalData.wangPanCode = null;//清空数据，防止影响下次使用
                GlobalData.wangPanPhoneNum = null;//清空数据，防止影响下次使用
            }
        } else if (requestCode == 555) {// 百度网页授权
            if (GlobalData.wangPanCode == null) {
                // 用户取消了授权请求
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("userId",GlobalData.sysUserVo.getId());
                params.put("core",core);
                params.put("code", GlobalData.wangPanCode);// 获取授权码
                params.put("phoneNum", GlobalData.wangPanPhoneNum);// 手机号
                zhuanJi("diYiCeng", "/",true,params);
                GlobalData.wangPanCode = null;//清空数据，防止影响下次使用
                GlobalData.wangPanPhoneNum = null;//清空数据，防止影响下次使用
            }
        } else {// 百度APP授权
            // Any other request code is the result of the app authorization and goes back to
            // bdSsoHandler, which then calls onSuccess or onFailure.
            try {
                if (bdSsoHandler != null) {
                    bdSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }catch (Exception e){
                Util.showModal("登录百度网盘失败");
            }
        }
    }

    /**
     * 任务队列点击
     */
    public void renWuDuiLieClick(View view) {
        // Opens the download queue page; also called by piLiangDaoRuClick with a null view.
        Intent intent = new Intent(context,ActivityWangPanXaiZai.class);
        intent.putExtra("name",name);
        context.startActivity(intent);
    }

    /**
     * 刷新点击
     * @param view
     */
    public void shuaXinClick(View view) {
        // Clears the cache for every drive, then reloads the current path with a forced fetch;
        // nothing happens if the path has no known folder id.
        GlobalData.wangPanMuLuMap.clear();
        String yiFenLei = wjjTextId.getText().toString();
        String albumId = wpAlbumIdMap.get(yiFenLei);
        if(StringUtil.isNotEmpty(albumId)){
            zhuanJi(albumId, yiFenLei,true,null);
        }
    }

    /**
     * Shows avatar and nickname from the saved account, if any, plus a tutorial link and a logout
     * entry.
     */
    public void gengDuoClick(View view) {
        View gengDuoView = Util.getDialogZhongMatch(true, R.layout.dialog_wang_pan_user);
        ImageView tuPianId = (ImageView) gengDuoView.findViewById(R.id.tuPianId);
        TextView titleTextId = (TextView) gengDuoView.findViewById(R.id.titleTextId);
        TextView niChengId = (TextView) gengDuoView.findViewById(R.id.niChengId);
        TextView jiaoChengId = (TextView) gengDuoView.findViewById(R.id.jiaoChengId);
        TextView tuiChuId = (TextView) gengDuoView.findViewById(R.id.tuiChuId);
        titleTextId.setText(name);
        String zhangHaoStr = FileUtil.readFileNei(core+"ZhangHao");
        if(StringUtil.isNotEmpty(zhangHaoStr)) {
            JSONObject zhangHaoVo = JSONObject.parseObject(zhangHaoStr);
            CommonUtil.imageLoad(zhangHaoVo.getString("userAvatar"),tuPianId);
            niChengId.setText(zhangHaoVo.getString("userName"));
        }
        jiaoChengId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();
                Intent intent = new Intent(context,ActivityLiuLanX5.class);
                intent.putExtra("url", GlobalData.wangPanUrl);
                startActivity(intent);
            }
        });
        tuiChuId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();

                LoadingDialog.show();
                // Logout goes through WangPanAlLj.tuiChu for both drives, with the loading dialog
                // shown first.
                WangPanAlLj.tuiChu(core);
            }
        });
    }

    /**
     * 排序点击
     * @param view
     */
    public void paiXuClick(View view) {
        // The choice index is the sort code; 5 means size descending. The reload is not forced, so
        // an order already loaded for this folder comes from the cache.
        Util.guanBiDialog();
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                wenJianPaiXu = which+"";
                FileUtil.saveFileNei("wenJianPaiXu",wenJianPaiXu);
                String yiFenLei = wjjTextId.getText().toString();
                String albumId = wpAlbumIdMap.get(yiFenLei);
                zhuanJi(albumId, yiFenLei,false,null);
            }
        };
        String[] alTiShi;
        alTiShi = new String[] {"按时间升序","按时间倒序","按名称升序","按名称倒序","按大小升序","按大小倒序"};
        // Integer.valueOf assumes the stored value is numeric; it preselects the current order.
        Util.beiJingQieHuan().setSingleChoiceItems(alTiShi , Integer.valueOf(wenJianPaiXu) , clickListener).setCancelable(true).show();
    }
    /**
     * 隐藏已导入点击
     */
    public void yinCangDrClick(View view) {
        // The flag toggles between 1 (hide imported) and 2; the new setting is saved and the
        // current list is passed through shuanXin again with the count refreshed.
        if(GlobalData.sheZhiVo.getYinCangDrFlag() == 1){
            yinCangStId.setChecked(false);
            GlobalData.sheZhiVo.setYinCangDrFlag(2);
        }else{
            yinCangStId.setChecked(true);
            GlobalData.sheZhiVo.setYinCangDrFlag(1);
        }
        try {
            isUpload = true;
            FileUtil.saveFile("sheZhiVoStr", JSON.toJSONString(GlobalData.sheZhiVo));
        }catch (Exception e){
            Util.showModal("保存设置报错");
        }
        if (adapterWangPan != null) {
            adapterWangPan.shuanXin(resultListTemp);
            boSearchTitleId.setText(name+":"+adapterWangPan.getCount());
        }
    }

    /**
     * Starts the one-second poll only while downloads are tracked in jinDuMap and no poll is
     * already running; the task button is hidden and the spinner shown meanwhile.
     */
    private void setZhuanQuan(){
        if(WangPanXiaZaiLj.jinDuMap.isEmpty()){
            return;
        }
        if(!zhuanQuanXc){
            xiaZaiRenWuId.setVisibility(View.GONE);
            jiaZaiId.setVisibility(View.VISIBLE);
            zhuanQuanXc = true;
            new Thread(){
                @Override
                public void run() {

                    try {
                        while (zhuanQuanXc) {
                            //每秒检查一次下载进度
                            Thread.sleep(1000);
                            // When every download is done the spinner is swapped back, the list
                            // redrawn and failures shown, and the flag ends the loop.
                            if (WangPanXiaZaiLj.jinDuMap.isEmpty()) {
                                GlobalData.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        xiaZaiRenWuId.setVisibility(View.VISIBLE);
                                        jiaZaiId.setVisibility(View.GONE);
                                        //下载任务结束后刷新列表
                                        if (adapterWangPan != null) {
                                            adapterWangPan.notifyDataSetChanged();
                                        }
                                        WangPanXiaZaiLj.shiBaiTiShi();//失败展示
                                    }
                                });

                                zhuanQuanXc = false;
                            }
                        }
                    }catch (Exception e){
                        CommonUtil.i("网盘接口","",e);
                    }
                }
            }.start();
        }
    }

    /**
     * 批量导入点击
     * @param view
     */
    public void piLiangDaoRuClick(View view) {
        // Builds the list to import from the selection. AlWangPan skips files whose info text
        // starts with "状态：", meaning they are already queued. The other drive imports only files
        // that already exist locally.
        List<AlbumVo> albumVoList = new ArrayList<>();
        if("AlWangPan".equals(core)) {
            for (Map.Entry<String, AlbumVo> entry : wenJianXzMap.entrySet()) {
                AlbumVo albumVo = entry.getValue();
                String tiShukuStr = WangPanXiaZaiLj.infoMap.get(albumVo.getTitle());
                if(tiShukuStr != null && tiShukuStr.startsWith("状态：")){//已在任务队列中，跳过
                    continue;
                }
                albumVoList.add(albumVo);
            }
        }else {//百度：本地已有文件的才导入
            boolean isTiShi = false;
            for (Map.Entry<String, AlbumVo> entry : wenJianXzMap.entrySet()) {
                AlbumVo albumVo = entry.getValue();
                String fromUrl = albumVo.getFromUrl();
                // Remote paths are mapped to the local download path from FileUtil.getWangPanPath;
                // files found there get that path and are queued, the rest trigger one hint
                // offering to open the Baidu drive app.
                if(!fromUrl.startsWith(FileUtil.getCunChuPath())){//不是本地路径时，换成网盘下载路径
                    fromUrl = FileUtil.getWangPanPath(albumVo);
                }
                if(FileUtil.exists(fromUrl)){
                    albumVo.setFromUrl(fromUrl);
                    albumVoList.add(albumVo);
                }else{
                    isTiShi = true;
                }
            }
            if(isTiShi){
                Util.showModal("1.由于百度限速问题，请使用百度网盘APP下载文件，速度会快一些。\n" +
                                "2.下载好的文件，可以在这里直接导入。",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppUtil.isAppInstalled("com.baidu.netdisk")) {
                                    AppUtil.daKai("com.baidu.netdisk");
                                }else{
                                    Util.showModal("请先安装百度网盘APP");
                                }
                            }
                        },
                        "打开百度网盘",false);
            }
        }

        // The queue page opens and downloads start only when something is left; the selection is
        // cleared in every case.
        if(!albumVoList.isEmpty()){
            renWuDuiLieClick(null);
            WangPanXiaZaiLj.xiaZai(albumVoList);
        }
        adapterWangPan.quXiaoClick();
    }

    /**
     * 全选点击
     * @param view
     */
    public void quanXuanClick(View view) {
        // Selection of every row is handled by the adapter, which shares wenJianXzMap with this
        // page.
        adapterWangPan.quanXuanClick();
    }

    /**
     * 阿里账号提示，确定后不再提示
     */
    private void alYpTiShi(){
        // Shown until the user confirms, which stores "1" under alYpTiShi so the hint never
        // appears again.
        String alYpStr = FileUtil.readFileNei("alYpTiShi");
        if(StringUtil.isEmpty(alYpStr)) {
            Util.showModalBuTiShi("这个页面的阿里账号的和【数据同步】绑定的阿里账号，可以是【2个账号】。这样可以避免在备份数据时，因为空间满了而导致失败。",
                    null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileUtil.saveFileNei("alYpTiShi","1");
                        }
                    });
        }
    }
}
