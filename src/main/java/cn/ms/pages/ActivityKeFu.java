/*
 * Runs a question-and-answer help page. Each question is appended to the static dataList and
 * posted on a worker thread to the backend's keFuApp endpoint. The reply reaches the main thread
 * through a Handler, which appends the answer. If the answer is empty, it offers human support and
 * sets isRenGong. Because dataList and isRenGong are static, the conversation and that flag last
 * across re-creations of the page within the process. On a later onStart, isRenGong together with
 * config flag "1168" decides whether the human-support button is shown.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.KeFuUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服接口
 */
public class ActivityKeFu extends MyActivity {

    /**
     * Shared by every instance of this page. SimpleAdapter shows each map's "titleText" value in
     * titleTextId.
     */
    static List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Set after the robot returns no answer and not reset in this class.
     */
    static boolean isRenGong = false;
    
    private EditText editTextId;
    Context context;
    ListView listId;
    TextView renGongId;
    SimpleAdapter sa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu);
        
        this.context = this;
        // Shared context that other pages, such as ActivityJingHua, use to start activities.
        GlobalData.contextTemp = this;
        
        editTextId = findViewById(R.id.editTextId);
        listId = findViewById(R.id.listId);
        renGongId = findViewById(R.id.renGongId);
        TextView faSongId = findViewById(R.id.faSongId);

        // The keyboard's send action and the send button both go through faSongClick.
        editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    faSongClick();
                    return true;
                }
                return false;
            }
        });
        
        faSongId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faSongClick();
            }
        });
        
        sa = new SimpleAdapter(
                context, dataList, R.layout.adapter_search_lishi,
                new String[]{"titleText"},
                new int[]{R.id.titleTextId}
        );
        listId.setAdapter(sa);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // 人工客服
        renGongId.setVisibility(View.GONE);
        if (isRenGong) {
            String pzFlag = YeWuUtil.getPzConfigFlag("1168");
            if ("1".equals(pzFlag)) {
                renGongId.setVisibility(View.VISIBLE);
            } else {
                renGongId.setVisibility(View.GONE);
            }
        }
    }
    
    private void faSongClick() {
        String text = editTextId.getText().toString();
        if (StringUtil.isEmpty(text)) {
            Util.showModal("请输入问题");
            return;
        }
        // Only ASCII spaces are removed, e.g. "怎么 下载" becomes "怎么下载". The result must contain at
        // least one Han character.
        String content = text.replace(" ", ""); // 去空格处理
        if (!StringUtil.isHasHanZi(content)) {
            Util.showModal("无法识别，请输入汉字");
            return;
        }
        editTextId.setText("");
        
        Map<String, String> map = new HashMap<>();
        map.put("titleText", "问题：" + content);
        // The question is appended and the list is redrawn now.
        dataList.add(map);
        sa.notifyDataSetChanged();
        
        new Thread() {
            @Override
            public void run() {
                String json = "";
                try {
                    // The question goes URL-encoded as UTF-8 in the query string, and the POST
                    // body is null.
                    json = HttpUtil.sendPostHouTai("客服接口", GlobalData.houTaiUrl + "/XiaoXiPushApi/keFuApp?content=" + URLEncoder.encode(content, "UTF-8"), null);
                } catch (Exception e) {
                    // Network failures are turned into the same JSON shape, with status 300, so
                    // the handler has a single path.
                    json = JSON.toJSONString(ApiResponse.returnErrorMsg("联网失败：1.请卸载重装，给网络权限。2.请换一下网络（wifi和手机卡之间切换或者两个手机卡之间切换网络）3.稍等一分钟试试", 300, e));
                }
                JSONObject obj;
                try {
                    obj = JSON.parseObject(json);
                } catch (Exception e) {
                    // An unparseable reply is likewise turned into a status-300 error object.
                    obj = JSON.parseObject(JSON.toJSONString(ApiResponse.returnErrorMsg("客服页面-数据显示失败", 300, e)));
                }
                // The result is handed to the Handler because the list view may only be changed on
                // the main thread.
                Message msg = Message.obtain();
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                JSONObject obj = (JSONObject) msg.obj;
                Integer status = obj.getInteger("status");
                // A reply without status throws when unboxed and ends in the catch below.
                if (status != 200) {
                    Util.showModal(obj.getString("message"));
                    return;
                }
                String data = obj.getString("data");
                // An empty answer counts as "not understood". Confirming the dialog jumps to human
                // support with tiaoZhuanTxc(false).
                if (StringUtil.isEmpty(data)) {
                    Util.showModal("机器人：无法识别您的问题，是否联系人工客服处理。请准备好报错页面的截图。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KeFuUtil.tiaoZhuanTxc(false);
                        }
                    });
                    isRenGong = true;
                    return;
                }
                
                Map<String, String> map = new HashMap<>();
                map.put("titleText", data);
                dataList.add(map);
                sa.notifyDataSetChanged();
            } catch (Exception e) {
                Util.showModal("客服页面-数据显示失败");
                ApiResponse.returnErrorMsg("客服页面-数据显示失败", e);
            }
        }
    };

    public void renGongClick(View view) {
        KeFuUtil.tiaoZhuanTxc(false);
    }
    
}
