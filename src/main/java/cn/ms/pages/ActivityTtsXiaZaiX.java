/*
 * Shows a list of enabled voice packs from the pz1667 configuration and moves each pack through
 * download, the MU_TTS_X engine app, and import. The configuration is taken from GlobalData.pz1667
 * when cached, or fetched from the backend on a worker thread and posted back to the main thread;
 * gongYong then fills the list and the MU_TTS_X link list. Tapping a pack either offers a download
 * dialog or, once the zip exists and the engine app is installed, hands the zip to that app
 * through an ACTION_VIEW intent. Downloads first resolve the configured link through TsApi, then
 * fetch it with XiaZaiGongJuUtil. The finished file is routed by its size and extension.
 */
package cn.ms.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ms.common.adapter.AdapterTtsXiaZai;
import cn.ms.common.listener.OnDownloadListener;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.waibu.TsApi;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ActivityTtsXiaZaiX extends MyActivity {
    private static String tag = "ActivityTtsXiaZai接口";

    /**
     * Package of the TTS engine app; used for the installed checks, for opening the app, and as
     * the only target of the import intent.
     */
    String packageName = TtsLxLj.packageNameXinTTS;
    /**
     * Fixed download target for the engine APK; its ".apk" suffix is what sends a finished
     * download to installation instead of import in xiaZaiFile2.
     */
    String filePath_TTS = FileUtil.getFileXiaZaiPath() + "MU_TTSX.apk";
    /**
     * Stays null until gongYong runs, and xiaZaiTiShi treats a null list as configuration still
     * loading.
     */
    JSONArray mu_ttsUrlList;

    ListView listId;
    TextView neiRongId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_xia_zai);
        listId = (ListView) findViewById(R.id.listId);
        neiRongId = (TextView) findViewById(R.id.neiRongId);
        // select may finish asynchronously, so the list can be empty when this listener is
        // attached; rows appear once gongYong sets the adapter.
        select();
        listId.setOnItemClickListener(new ListView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view must carry its pack JSON under the tag key R.id.textId, or this
                // cast yields null and the following getString fails.
                JSONObject listThis = (JSONObject) view.getTag(R.id.textId);
                String name = listThis.getString("name");
                JSONArray urlList = listThis.getJSONArray("urlList");
                final File fileYyb = new File(FileUtil.getFileXiaZaiPath() + name + ".zip");
                if (XiaZaiGongJuUtil.exists(fileYyb)) {
                    // Importing needs the engine app, so a present zip still leads to the engine
                    // download offer when the app is missing.
                    if (! AppUtil.isAppInstalled(packageName)) {
                        xiaZaiTiShi("您还没有安装MU_TTS_X，是否下载？", filePath_TTS, mu_ttsUrlList);
                        return;
                    }

                    // The internal file "yyb1" plus the zip name is the import marker. daoRuYyb
                    // writes "1" to it, and anZhuangMU_TTS resets it to empty, so an empty marker
                    // imports directly and a non-empty one asks before re-importing.
                    if (StringUtil.isEmpty(FileUtil.readFileNei("yyb1" + fileYyb.getName()))) {
                        daoRuYyb(fileYyb);
                    } else {
                        Util.showModalQuXiao("您已导入过该语音包，是否重新导入？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                daoRuYyb(fileYyb);
                            }
                        }, false);
                    }
                } else {
                    xiaZaiTiShi("是否下载" + name, fileYyb.getAbsolutePath(), urlList);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The engine is registered as the offline engine only when its app is present at the
        // moment the page closes.
        if (AppUtil.isAppInstalled(packageName)) {
            // 设置离线引擎
            TtsLxLj.setLiXianYinQing("MU_TTS_X", packageName);
        }
    }

    /**
     * 离线TTS
     * @param v
     */
    public void liXianTTSClick(View v) {
        if (AppUtil.isAppInstalled(packageName)) {
            AppUtil.daKai(packageName);
        } else {
            final File file = new File(filePath_TTS);
            // A positive progress value means a download of this file is already running, so only
            // a toast is shown and no second download starts.
            int jinDu = XiaZaiGongJuUtil.getJinDu(file.getName());
            if (jinDu > 0) {
                Util.showToast("正在下载中...\n已下载" + jinDu + "%");
            } else {
                liXianTTS(file);
            }
        }
    }

    private void liXianTTS(final File file) {
        // An already downloaded APK skips the download and goes straight to the install prompt.
        if (AppUtil.exists(file)) {
            Util.showModalQuXiao("是否安装MU_TTS_X", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    anZhuangMU_TTS(file);
                }
            }, false);
        } else {
            xiaZaiTiShi("是否下载MU_TTS_X", filePath_TTS, mu_ttsUrlList);
        }
    }

    private void anZhuangMU_TTS(File file) {
        // Before installing, the import marker of every enabled pack is cleared, so after a
        // (re)install each pack imports again without the re-import prompt.
        JSONArray yuYinBaoList = GlobalData.pz1667.getJSONArray("yuYinBao");//语音包
        if (yuYinBaoList != null) {
            for (Object obj1 : yuYinBaoList) {
                JSONObject yuYinBao = (JSONObject) obj1;//语音包
                if ("1".equals(yuYinBao.getString("kaiGuan"))) {
                    String fileName = yuYinBao.getString("name");
                    FileUtil.saveFileNei("yyb1" + fileName + ".zip", "");//语音包
                }
            }
        }

        AppUtil.anZhuang(file);
    }

    private void daoRuYyb(File file) {
        // The pack is marked as imported as soon as the intent is sent, before any result comes
        // back from the engine app.
        FileUtil.saveFileNei("yyb1" + file.getName(), "1");//语音包

        LoadingDialog.show("导入中...", false);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(GlobalData.contextTemp, AppUtil.getPackagename() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // 通过Intent把语音包交给TTS应用导入
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without this read grant, the engine app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "application/zip");

        // Restricting the intent to the engine package means no chooser appears and only that app
        // can receive the zip.
        intent.setPackage(packageName);//指定包名，就可以直接跳转到到该app中

        // Request code 678 is the value onActivityResult compares against.
        startActivityForResult(intent, 678);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is compared, so the success message shows whenever the engine app
        // returns, whatever resultCode it sets.
        if (requestCode == 678) {
            Util.showModal("导入成功");
        }
    }

    /**
     * 下载提示
     */
    private void xiaZaiTiShi(String title, String filePath, JSONArray list) {
        // A null list means the configuration has not been loaded yet.
        if (list == null) {
            Util.showToast("配置加载中，请稍后再试");
            return;
        }
        View view = Util.getDialogZhongMatch(true, R.layout.dialog_tts_xiazai);
        TextView textId = (TextView) view.findViewById(R.id.textId);
        Button xiaZai1Id = (Button) view.findViewById(R.id.xiaZai1Id);
        Button xiaZai2Id = (Button) view.findViewById(R.id.xiaZai2Id);

        textId.setText(title);

        // Entries 0 and 1 map to the two buttons, and an entry whose kaiGuan is not "1" hides its
        // button. Later entries are ignored; for example, a list of one enabled entry keeps button
        // 1, and button 2 is hidden by the size check below.
        for (int i = 0; i < list.size(); i++) {
            JSONObject listThis = list.getJSONObject(i);
            if (!("1".equals(listThis.getString("kaiGuan")))) {
                if (i == 0) {
                    xiaZai1Id.setVisibility(View.GONE);
                } else if (i == 1) {
                    xiaZai2Id.setVisibility(View.GONE);
                }
            }
        }
        if (list.size() < 2) {
            xiaZai2Id.setVisibility(View.GONE);
        }

        xiaZai1Id.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is closed before the download starts, so the loading dialog shown
                // next is the only one on screen.
                Util.guanBiDialog();

                JSONObject listThis = list.getJSONObject(0);
                String url = listThis.getString("url");
                ActivityTtsXiaZaiX.this.xiaZaiFile(filePath, url);
            }
        });

        xiaZai2Id.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Util.guanBiDialog();

                JSONObject listThis = list.getJSONObject(1);
                String url = listThis.getString("url");
                ActivityTtsXiaZaiX.this.xiaZaiFile(filePath, url);
            }
        });
    }

    /**
     * 下载文件1
     */
    private void xiaZaiFile(final String filePath, final String url) {
        // The TsApi lookup does network I/O, so it runs on a worker thread, and the actual
        // download is started back on the main thread through GlobalData.handler.
        LoadingDialog.show("下载中...");
        new Thread() {
            @Override
            public void run() {
                try {
                    TsApi tsApi = new TsApi();
                    // TsApi turns the configured link into the address that is actually
                    // downloaded.
                    final String zhiLian = tsApi.getZhiLianJieXi(url);
                    GlobalData.handler.post(new Runnable() {
                        public void run() {
                            ActivityTtsXiaZaiX.this.xiaZaiFile2(filePath, zhiLian);
                        }
                    });
                } catch (Exception e) {
                    CommonUtil.i(tag, e.getMessage(), e);
                    Util.showModalXc(e.getMessage());
                }
            }
        }.start();
    }
    /**
     * 下载文件2
     */
    private void xiaZaiFile2(final String filePath, String zhiLian) {
        XiaZaiGongJuUtil.xiaZai("下载文件接口", filePath, zhiLian, true, new OnDownloadListener(){
            @Override
            public void onSuccess(final File file) {
                // A result under 10000 bytes is treated as an error response and not as a pack.
                // Its text is read, parsed as JSON, and its "message" field shown; for example, a
                // 300-byte body {"message":"x"} shows "x". Text that is not JSON shows raw after
                // "失败：", and the file is deleted in every case.
                LoadingDialog.cancel();
                // 直连解析失败时下载到的是很小的错误文件
                if (file.length() < 10000) {
                    // 获取错误文字
                    String cuoWu = "";
                    BufferedReader br = null;
                    try {
                        StringBuffer sb = new StringBuffer();
                        FileReader fr = new FileReader(file);
                        br = new BufferedReader(fr);

                        //按行读取字符串
                        String str;
                        while ((str = br.readLine()) != null) {
                            sb.append(str);
                        }

                        cuoWu = sb.toString();

                        // An empty body has no message to show, so the file is deleted here and
                        // the method returns before the delete below.
                        if (StringUtil.isEmpty(cuoWu)) {
                            Util.showModal("下载文件失败，length=" + file.length());
                            file.delete();
                            return;
                        }

                        Util.showModal(JSON.parseObject(cuoWu).getString("message"));

                    } catch (Exception e) {
                        Util.showModal("失败：" + cuoWu);

                        CommonUtil.i(tag, cuoWu, e);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    // 删除错误文件
                    file.delete();
                } else if (file.getName().endsWith(".apk")) {
                    // Files of 10000 bytes or more ending in ".apk" are installed; every other
                    // large file is handed to the engine app as a voice pack.
                    anZhuangMU_TTS(file);
                } else{
                    daoRuYyb(file);
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                String message = e.getMessage();
                // Failures whose message contains the interruption text are not reported through
                // ApiResponse, but the retry prompt below is still shown.
                if (message == null || ! message.contains("下载中断")) {
                    ApiResponse.returnErrorMsg(tag, e);
                }

                // Here tag is the onError parameter, which shadows the class field.
                Util.showModal(tag + "\n。请重新试试");
            }

            @Override
            public void onJinDu(int jinDu) {
            }
        });
    }

    /**
     * 后台
     * @param v
     */
    public void houTaiClick(View v) {
        startActivity(new Intent(this, ActivityHouTai.class));
    }

    /**
     * 安装教程
     * @param v
     */
    public void anZhuangJiaoChengClick(View v) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("gengDuoYinCang", "1");
        intent.putExtra("url", GlobalData.anZhuangTtsUrl);
        startActivity(intent);
    }

    /**
     * 使用教程
     * @param v
     */
    public void shiYongJiaoChengClick(View v) {
        Intent intent = new Intent(this, ActivityLiuLanX5.class);
        intent.putExtra("gengDuoYinCang", "1");
        intent.putExtra("url", GlobalData.shiYongTtsUrl);
        startActivity(intent);
    }

    /**
     * 查询接口
     */
    private void select() {
        // Once the configuration is cached, later visits skip the network request entirely.
        final JSONObject pz1667 = GlobalData.pz1667;
        if (pz1667 != null) {
            gongYong(pz1667);
            return;
        }

        LoadingDialog.show();

        // 访问后台
        new Thread(){
            @Override
            public void run() {
                String resultText;
                try{
                    // A network failure is turned into an error JSON string, so success and
                    // failure go through the same parsing path on the main thread.
                    resultText = HttpUtil.sendPostHouTai("查询接口-", GlobalData.houTaiUrl + "/pzConfigApi/select1667", null);
                }catch(Exception e){
                    resultText = JSON.toJSONString(ApiResponse.returnErrorChaoShi("查询接口-", e));
                }
                final String finalResultText = resultText;

                GlobalData.handler.post(new Runnable(){
                    public void run() {
                        try{
                            JSONObject resultJson = JSON.parseObject(finalResultText);
                            Integer status = resultJson.getInteger("status");
                            // A missing status unboxes null and throws, which lands in the catch
                            // below and shows the parse-failure message.
                            if(status != 200){
                                Util.showModal(resultJson.getString("message"));
                                return;
                            }

                            final JSONObject pz1667 = resultJson.getJSONObject("data");
                            // Cached globally so that later visits and anZhuangMU_TTS read the
                            // same configuration.
                            GlobalData.pz1667 = pz1667;

                            gongYong(pz1667);
                        } catch(Exception e){
                            Util.showModal("查询接口-" + "解析失败" + StringUtil.exceptionToString(e));
                            ApiResponse.returnErrorJieXi("查询接口-", e, finalResultText);
                        }
                        LoadingDialog.cancel();
                    }
                });
            }
        }.start();
    }

    /**
     * 公用
     */
    private void gongYong(JSONObject pz1667) {
        // This list must be set before the liXianTTS call below, because that path may reach
        // xiaZaiTiShi, which rejects a null list.
        mu_ttsUrlList = pz1667.getJSONArray("MU_TTSUrlList");//URL列表

        neiRongId.setText(pz1667.getString("shuoMing"));

        // Callers that start the page with the extra isXiaZai set to "true" get the engine install
        // or download prompt immediately.
        if ("true".equals(getIntent().getStringExtra("isXiaZai"))) {
            liXianTTS(new File(filePath_TTS));
        }

        // Only packs with kaiGuan equal to "1" are listed, matching the packs whose markers
        // anZhuangMU_TTS resets.
        final JSONArray listNew = new JSONArray();
        JSONArray yuYinBaoList = pz1667.getJSONArray("yuYinBao");//语音包
        if (yuYinBaoList != null) {
            for (Object obj1 : yuYinBaoList) {
                JSONObject yuYinBao = (JSONObject) obj1;//语音包
                if ("1".equals(yuYinBao.getString("kaiGuan"))) {
                    listNew.add(yuYinBao);
                }
            }
        }
        AdapterTtsXiaZai adapter = new AdapterTtsXiaZai(listNew);
        listId.setAdapter(adapter);
    }
}
