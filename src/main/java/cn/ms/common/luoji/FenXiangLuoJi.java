/*
 * Shares search results as short codes and reads them back. set saves an encrypted copy of a
 * SearchVo to the backend and caches the returned id per item, then getStr sends a text holding
 * the id between the markers 5a and 6s; local items are shared as a file instead. get takes the id
 * from a given message or, when none is given, from the clipboard, queries the backend, and offers
 * to save the result to the bookshelf or open it. Network calls run on new threads and results
 * return through Handlers created on the calling thread.
 */
package cn.ms.common.luoji;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import cn.ms.common.vo.SearchVo;
import cn.ms.pages.R;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AesUtil;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FenXiangLuoJi {
    private static String tag = "FenXiangLuoJi接口";
    /**
     * Maps item id plus core to the share id already saved, so sharing the same item again skips
     * the save request; entries are only added, never removed.
     */
    private static Map<String,String> fenXiangMap = new HashMap<>();

    public static boolean get(final Activity context,String message){
        // Returns false when CommonUtil.quChong reports a repeat under this key within 1500 ms.
        if (CommonUtil.quChong("fuZhiQuChong",1500)){
            return false;
        }
        String strTemp = null;
        if (StringUtil.isNotEmpty(message)){
            //分享id在5a与6s之间
            if (!message.contains("5a") || !message.contains("6s")){
                return false;
            }
            // The id is the text after the first 5a up to the next 6s; for "see 5a426s now" this
            // gives 42.
            String split = message.split("5a")[1];
            String substring = split.split("6s")[0];
            strTemp = substring;
            LoadingDialog.show();
        }
        // A Handler built with no looper argument uses the Looper of the thread calling get, so
        // that thread must have one; the dialogs are shown from it.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    LoadingDialog.cancel();
                    JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                    if (jsonObject.getInteger("status")!=200){
                        Util.showModal(jsonObject.getString("message"));
                        return;
                    }
                    final SearchVo searchVo = JSON.parseObject(jsonObject.getString("data"),SearchVo.class);
                    // Both choices save to the bookshelf; the second one also jumps to the item
                    // and finishes the calling activity.
                    DialogInterface.OnClickListener queDings = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JiLuLuoJi.shouCangListSet(searchVo,false);
                            Util.showToast("成功:已保存到书架");
                        }
                    };
                    DialogInterface.OnClickListener quXiaos = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JiLuLuoJi.shouCangListSet(searchVo,false);
                            ZhuanJiLuoJi.getInstance().tiaoZhuanJi(searchVo);
                            context.finish();
                        }
                    };
                    Util.fenXiangShowModal(searchVo.getTitle(),queDings,quXiaos);

                } catch (Exception e) {
                    ApiResponse.returnErrorMsgShow("分享查询接口-" + ("-数据显示失败"), e);
                }
            }
        };

        // Copied into a final variable so the anonymous thread can read it.
        final String strTemp2 = strTemp;

        new Thread() {
            @Override
            public void run() {
                String str = strTemp2;
                try {
                    // With no message given, waits 800 ms before reading the clipboard; text
                    // without both markers, or any error here, ends quietly with no dialog.
                    if (StringUtil.isEmpty(str)){
                        Thread.sleep(800);
                        String fuZhi = FuZhiUtil.get();
                        //但凡有一个没有就返回
                        if (!fuZhi.contains("5a") || !fuZhi.contains("6s")){
                            return;
                        }
                        LoadingDialog.show();
                        // The clipboard is cleared after a match so the same code is not read
                        // again.
                        FuZhiUtil.delete();
                        //分享id在5a与6s之间
                        String split = fuZhi.split("5a")[1];
                        String substring = split.split("6s")[0];
                        str = substring;
                    }
                } catch (Exception e) {
                    return;
                }
                try {
                    Map<String,String> params = new HashMap<>();
                    params.put("id",str);
                    String url = GlobalData.houTaiUrl+"/FenXiangApi/select";
                    // The raw reply goes to the handler even when its status is not 200; the
                    // handler shows that message.
                    String returnString = HttpUtil.sendPostHouTaiNoLog("分享查询接口-",url,params);
                    Message msg = Message.obtain();
                    msg.obj = returnString;
                    handler.sendMessage(msg);
                }catch (Exception e){
                    CommonUtil.i("分享查询接口-","失败",e);
                    Util.showModalXc("分享查询接口-"+"失败：调用超时");
                }

            }
        }.start();
        // True means a lookup thread was started, not that a share was found.
        return true;
    }

    public static void set(final SearchVo vo) {
        final String core = vo.getCore();
        // Only the two local cores share the file itself; every other core goes through the
        // backend.
        if (!core.equals(GlobalData.kanShuBenDi)
                && !core.equals(GlobalData.benDiYinYue)){
            // BdWangPan must match exactly, while AlWangPan matches anywhere in the core.
            if (core.equals("BdWangPan")){
                Util.showModal("失败：没有分享网盘的权限。请在百度网盘官方APP内点击分享");
                return;
            }
            if (core.contains("AlWangPan")){
                Util.showModal("失败：没有分享网盘的权限。请在阿里云盘官方APP内点击分享");
                return;
            }
            //网上接口
            final String title = vo.getTitle();

            // Item id and core together form the key, so the same id from two sources gets two
            // shares.
            final String souSuoId = vo.getId()+core;

            String id = fenXiangMap.get(souSuoId);
            if (id!=null){
                getStr(title,id);
                return;
            }
            LoadingDialog.show();
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        LoadingDialog.cancel();
                        String id = (String) msg.obj;
                        fenXiangMap.put(souSuoId, id);
                        getStr(title,id);
                    } catch (Exception e) {
                        Util.showModal("分享-数据显示失败");
                        CommonUtil.i(tag,"分享-数据显示失败",e);
                    }
                }
            };
            // The JSON round trip builds a separate SearchVo, so setting page and index to 1
            // leaves the caller's object unchanged.
            SearchVo vo2 = JSON.parseObject(JSON.toJSONString(vo),SearchVo.class);
            vo2.setPageNo(1);
            vo2.setXuHao(1);
            final String searchVoStr = JSON.toJSONString(vo2);
            new Thread(){
                @Override
                public void run(){
                    try{
                        Map<String,String> params = new HashMap<>();
                        params.put("souSuoId",souSuoId);
                        // The item is sent encrypted through AesUtil; the reply's data field is
                        // the share id.
                        params.put("value", AesUtil.enCrypt(searchVoStr));
                        String url = GlobalData.houTaiUrl+"/FenXiangApi/save";
                        String returnString = HttpUtil.sendPostHouTaiNoLog("分享保存接口-",url,params);
                        JSONObject jsonObject = JSON.parseObject(returnString);
                        if (jsonObject.getInteger("status")!=200){
                            Util.showModalXc("分享保存接口-"+jsonObject.getString("message"));
                            return;
                        }
                        String id = jsonObject.getString("data");
                        Message msg = Message.obtain();
                        msg.obj = id;
                        handler.sendMessage(msg);

                    }catch (Exception e){
                        CommonUtil.i(tag,"",e);
                        Util.showModalXc("分享保存接口-"+"失败：调用超时");
                    }
                }
            }.start();
        }else{
            //本地
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,GlobalData.contextTemp.getString(R.string.app_name));
                File file = new File(vo.getFromUrl());
                if (!file.exists()){
                    Util.showModal("失败：本地文件不存在");
                    return;
                }
                //获取文件Uri
                Uri photoURI = Build.VERSION.SDK_INT >= 24 ?
                        FileProvider.getUriForFile(GlobalData.contextTemp, AppUtil.getPackagename() + ".fileprovider",file):
                        Uri.fromFile(file);
                // The stream is a FileProvider content Uri from API 24 on and a plain file Uri
                // before that, chosen just above.
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                GlobalData.contextTemp.startActivity(Intent.createChooser(shareIntent, "分享"));
            } catch (Exception e) {
                CommonUtil.i(tag,"",e);
                Util.showModal("失败失败"+e.getMessage());
            }
        }
    }

    private static void getStr(String title,String id){
        // Titles over 10 characters are cut to their first 10.
        if (StringUtil.isNotEmpty(title) && title.length()>10){
            title = title.substring(0,10);
        }
        // Wraps the id in the markers that get searches for; id 42 becomes 5a426s, which get turns
        // back into 42.
        String subject = "5a"+id+"6s";
        String text = "来自好友的分享：" + "\n"+title+"\n"+subject+"\n"+"复制这段内容，打开【"+GlobalData.contextTemp.getString(R.string.app_name)+"】搜索一下";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain"); //分享发送的数据类型
        Intent chooser = Intent.createChooser(intent, "分享");
        GlobalData.contextTemp.startActivity(chooser);
    }
}
