/*
 * Screen that checks a typed phone number, posts it with the current user's id to the backend
 * /ComShouJiKaApi/select endpoint on a worker thread, and shows the server's reply. On a 200 reply
 * it also stores the returned lingPai on the global user object. A second button opens the url
 * read from config entry 18557 in ActivityLiuLanX5. onCreate must run first so that both the url
 * and the input field are set.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机卡
 */

public class ActivityShouJiKa extends MyActivity {
    private EditText editTextId;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_ji_ka);
        this.editTextId = this.findViewById(R.id.editTextId);
        // Read once at creation; gouMaiClick starts the browser only when StringUtil.isNotEmpty
        // accepts this value.
        this.url = YeWuUtil.getPzConfigJson("18557").getString("url");

        // 统计按钮.
        CommonUtil.saveTongJiAnNiuRedis("shoujika");
    }

    //免费领取
    public void lingQuClick(View view) {
        String edit = this.editTextId.getText().toString();
        // Checks run in order and stop at the first failure: empty, then length, then digits. So
        // "123" gets the length message, not the digit one.
        if (StringUtil.isEmpty(edit)) {
            Util.showModal("手机号不能为空");
            return;
        }
        if (edit.length() != 11) {
            Util.showModal("手机号必须为11位");
            return;
        }
        if (StringUtil.isShuZi(edit) == false) {
            Util.showModal("手机号必须为数字");
            return;
        }

        // The request runs off the UI thread, so its messages go through showModalXc. Any
        // exception, such as an unparsable body, a missing data object or a null status being
        // unboxed, ends in the generic retry message.
        new Thread() {
            public void run() {
                try {
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("userId", GlobalData.sysUserVo.getId());
                    jsonMap.put("phoneNo", edit);
                    String body = HttpUtil.sendPostHouTaiNoLog("手机号查询接口-", GlobalData.houTaiUrl + "/ComShouJiKaApi/select", jsonMap);
                    JSONObject result = JSON.parseObject(body);
                    Integer status = result.getInteger("status");
                    String msg = "";
                    // A non-200 status shows the top-level message. Only on 200 is the nested data
                    // read, its lingPai set on the user and saved through setSysUserVo.
                    if (status != 200) {
                        msg = result.getString("message");
                    } else {
                        JSONObject object = result.getJSONObject("data");
                        msg = object.getString("message");

                        String lingPai = object.getString("lingPai");
                        GlobalData.sysUserVo.setLingPai(lingPai);
                        CommonUtil.setSysUserVo();
                    }

                    Util.showModalXc(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showModalXc("手机号查询失败,请稍后重试");
                }
            }
        }.start();
    }


    //购买
    public void gouMaiClick(View view) {
        if (StringUtil.isNotEmpty(url)) {
            Intent intent = new Intent(this, ActivityLiuLanX5.class);
            intent.putExtra("url", this.url);
            this.startActivity(intent);
        }
    }
}
