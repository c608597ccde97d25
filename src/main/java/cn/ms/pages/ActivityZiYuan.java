/*
 * Shows a list of resource entries, each a title and a URL, backed by the shared list
 * GlobalData.dataListTemp. When that list is empty, jieKou sends a request on a background thread
 * and passes the parsed JSON to the main-thread handler. The handler appends one entry per tsList
 * item to the shared list and binds the ListView. When the list already has entries, onCreate
 * binds it directly and sends no request. A long press on a row offers to open that row's URL in
 * an external viewer.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import cn.ms.sys.ApiResponse;
import cn.ms.util.AesUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityZiYuan extends MyActivity {
    Context context;
    ListView dataListId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_yuan);
        context = this;
        dataListId = findViewById(R.id.dataListId);
        // The cache lives in GlobalData, so it outlives this activity, and a second visit skips
        // the request.
        if (GlobalData.dataListTemp.isEmpty()) {
            jieKou();
        } else {
            // SimpleAdapter copies each map's "titleText" value into the row's titleTextId view;
            // the "url" key is stored but not displayed.
            SimpleAdapter sendSub = new SimpleAdapter(context, GlobalData.dataListTemp, R.layout.adapter_ziyuan_item, new String[]{"titleText"}, new int[]{R.id.titleTextId});
            dataListId.setAdapter(sendSub);
        }
        dataListId.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built on, so the row and the
                // map line up.
                Map<String, String> map = GlobalData.dataListTemp.get(position);
                String url = map.get("url");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { // 设置一个弹出框
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only index 0, the first choice, starts an ACTION_VIEW intent on the
                        // row's URL.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                };
                String[] items = {"打开源网站", "禁用"};
                // A checked index of -1 means no choice is preselected.
                new AlertDialog.Builder(context).setSingleChoiceItems(items, -1, listener).setCancelable(true).show();


                return false;
            }
        });
    }

    private void jieKou() {
        LoadingDialog.show("加载中...", true);
        new Thread() {
            public void run() {
                String result = "";
                try {
                    Map params = new HashMap();
                    // The value is "1163_" plus the current epoch milliseconds, encrypted with
                    // AesUtil.passwordCeShi, so each request carries a different value.
                    params.put("xuHao", AesUtil.enCrypt("1163_" + new Date().getTime(), AesUtil.passwordCeShi));
                    result = HttpUtil.sendPostHouTai("资源接口-", GlobalData.houTaiUrl + "/pzConfigApi/selectFy", params);
                } catch (Exception e) {
                    // On any exception, an ApiResponse error object is serialized, so the handler
                    // still receives a JSON object to inspect.
                    result = JSON.toJSONString(ApiResponse.returnErrorMsg("调用超时", 300, e));
                }
                JSONObject jsonObject = JSON.parseObject(result);
                Message msg = Message.obtain();
                msg.obj = jsonObject;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject obj = (JSONObject) msg.obj;
                // If "status" is absent, unboxing the null throws, and the catch below reports a
                // parse failure.
                if (obj.getInteger("status") == 200) {
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray tsList = data.getJSONArray("tsList");

                    int i = 0;
                    int j = 0;
                    for (int k = 0; k < tsList.size(); k++) {
                        JSONObject jsonObject = tsList.getJSONObject(k);
                        String core = jsonObject.getString("core");
                        String titleText = "";
                        // Each kind gets its own counter, so cores "aKs", "b", "cKs" become 看书资源1,
                        // 听书资源1, 看书资源2.
                        if (core.contains("Ks")) {
                            j++;
                            titleText = "看书资源" + j;
                        } else {
                            i++;
                            titleText = "听书资源" + i;
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("titleText", titleText);
                        map.put("url",jsonObject.getString("url"));
                        // Entries are appended to the shared list rather than replacing it.
                        GlobalData.dataListTemp.add(map);
                    }
                    SimpleAdapter sendSub = new SimpleAdapter(context, GlobalData.dataListTemp, R.layout.adapter_ziyuan_item, new String[]{"titleText"}, new int[]{R.id.titleTextId});
                    dataListId.setAdapter(sendSub);
                } else {
                    Util.showModal(obj.getString("message"));
                    return;
                }
            } catch (Exception e) {
                Util.showModal("资源页面-解析失败");
                LogUtilHou.i("ActivityZiYuan接口", "资源页面-解析失败", e);
                LogUtilHou.setHouTai();
            }
            // Reached after a successful bind and after the catch path.
            LoadingDialog.cancel();
        }
    };
}
