/*
 * Lists purchasable token packages from the backend in a grid and lets the user pay through a
 * WeChat mini program or a QR page. select fetches packages only while GlobalData.zanZhuList is
 * empty, then caches them there with their text in GlobalData.zanZhuNeiRong. jieXi binds that
 * cache to the grid and wires up the payment dialog. After a payment attempt, onStart decides
 * whether to call shuaXinLingPai, which reloads user info and compares the token with lingPai to
 * report a gain. The window sets FLAG_SECURE, which blocks screenshots and screen recording of it.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.ms.common.adapter.AdapterSimpleXiaogongju;
import cn.ms.pages.wxapi.WeiXinUtil;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.JsonUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class ActivityLingZanZhu extends MyActivity {


    /**
     * Config entry 18556 supplies the mini program id and path and the QR page URL.
     */
    JSONObject pzConfigJson18556;


    GridView gridViewId;
    TextView neiRongId;
    TextView lingPaiTextId;


    /**
     * Holds the token value last shown; after a refresh it is compared with the current one to
     * tell whether it changed.
     */
    String lingPai="";
    /**
     * Holds the day count of the package last tapped, which the success message uses.
     */
    String tianShu="";


    Context context;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_ling_zan_zhu);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        context = this; // 保存上下文以供后续使用

        gridViewId = (GridView) super.findViewById(R.id.gridViewId);
        neiRongId = (TextView) super.findViewById(R.id.neiRongId);
        lingPaiTextId = (TextView) super.findViewById(R.id.lingPaiTextId);

        lingPai = GlobalData.sysUserVo.getLingPai();
        lingPaiTextId.setText("令牌："+lingPai);

        pzConfigJson18556 = YeWuUtil.getPzConfigJson("18556");

        if(GlobalData.zanZhuList.isEmpty()){
            select();
        }else{
            jieXi();
        }
    }

    /**
     * Set when the user leaves for the mini program, so that returning to this page triggers a
     * token refresh.
     */
    boolean isDaShang = false;
    protected void onStart() {
        super.onStart();

        // A refresh runs when xcxMsg is empty but a mini-program payment was started, or when
        // xcxMsg contains =zhiFu as set by ActivityLingSaoMa after a paid order.
        boolean isLingQu=false;
        if(StringUtil.isEmpty(GlobalData.xcxMsg)){
            if(isDaShang){
                isLingQu= true;
            }
        }else{
            if(GlobalData.xcxMsg.contains("=zhiFu")){
                isLingQu= true;
            }
        }

        // Both markers are cleared on every start, so one payment triggers at most one refresh.
        isDaShang = false;
        GlobalData.xcxMsg="";

        if(isLingQu){
            shuaXinLingPai();
        }
    }

    public void shuaXinClick(View view){
        // CommonUtil.quChong with key zanZhu and 30*1000*1 = 30000 ms limits manual refreshes to
        // one per 30 seconds.
        boolean quChong = CommonUtil.quChong("zanZhu", 30*1000*1);//30秒取重
        if(quChong){
            Util.showModal("30秒内只能刷新一次，请稍等一会");
            return;
        }
        shuaXinLingPai();
    }

    private void shuaXinLingPai() {

        Handler handler123 = new Handler(){
            @Override
            public void handleMessage(Message msgcontent) {
                LoadingDialog.cancel();

                // Objects.equals copes with a null token on either side. Any difference is
                // reported as a newly granted token of tianShu days.
                if(!java.util.Objects.equals(lingPai, GlobalData.sysUserVo.getLingPai())){
                    lingPai=GlobalData.sysUserVo.getLingPai();
                    lingPaiTextId.setText("令牌："+lingPai);
                    Util.showModal("恭喜：获得"+tianShu+"天令牌");
                }else{
                    Util.showModal("刷新成功");
                }
            }
        };

        LoadingDialog.show();
        new Thread(){
            public void run() {
                try {
                    // This runs off the main thread, and the handler, created on the main thread,
                    // updates the label afterwards. If this call throws, the error is logged
                    // through LogUtilHou and no message is posted.
                    CommonUtil.userInfo("赞助页面");
                    Message message = Message.obtain();
                    handler123.sendMessage(message);
                } catch (Exception e) {
                    LogUtilHou.i("ActivityLingZanZhu接口","赞助页面刷新失败",e);
                    LogUtilHou.setHouTai();
                }
            };
        }.start();


    }



    /**
     * 【查询】
     */
    private void select() {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msgcontent) {
                try {
                    LoadingDialog.cancel();
                    String jsonString = (String)msgcontent.obj;
                    JSONObject parseObject = JSON.parseObject(jsonString);
                    StringBuilder sb = new StringBuilder();
                    JSONArray jsonArray2 = parseObject.getJSONArray("data");
                    // Only items whose checked value is 1 are kept. A reply without a data array
                    // leaves the cache empty, so the next visit fetches again.
                    if(jsonArray2!=null){
                        for(Object item:jsonArray2){
                            JSONObject itemJson = (JSONObject)item;
                            String checked = itemJson.getString("checked");
                            if("1".equals(checked)){
                                String name = itemJson.getString("name");
                                sb.append(name);
                                sb.append("\n");

                                // The grid label is the part before the first 元, so a name of
                                // 30元包月 becomes 30; the full name stays in the text block.
                                itemJson.put("name", name.split("元")[0]);
                                Map<String, String> map = JsonUtil.jsonToMap(itemJson);
                                // Entries are appended to the global cache, which is why onCreate
                                // calls select only while that cache is empty.
                                GlobalData.zanZhuList.add(map);
                            }

                        }
                    }
                    GlobalData.zanZhuNeiRong=sb.toString();
                    jieXi();
                }catch (Exception e) {
                    Util.showModal("赞助页面-显示失败");
                }
            }};

        LoadingDialog.show();
        new Thread(){
            public void run() {
                String url = GlobalData.houTaiUrl+"/SpShangPinApi/select?fenLei=1";
                String xinxi="";
                try {
                    xinxi = HttpUtil.sendPostHouTai("sp查询接口-", url, null);
                } catch (Exception e1) {
                    // Turning the failure into an error-response JSON keeps the parse valid; with
                    // no data array the grid stays empty.
                    xinxi = JSON.toJSONString(ApiResponse.returnErrorChaoShi("sp查询接口-", e1));
                }
                Message message = Message.obtain();
                message.obj=xinxi;
                handler.sendMessage(message);
            };
        }.start();
    }



    /**
     * 【解析数据】
     */
    private void jieXi() {
        neiRongId.setText(GlobalData.zanZhuNeiRong);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes zanZhuList directly because the grid adapter is built from that
                // same list.
                Map<String, String> map = GlobalData.zanZhuList.get(position);

                String jiaGe = map.get("jiaGe");
                String spId = map.get("id");
                tianShu = map.get("tianShu");

                String [] list1={"微信支付", "微信扫码"};
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Tapping a list item fires this with its index (0 or 1) and closes the
                        // dialog at once. The positive button passes BUTTON_POSITIVE and leaves
                        // dismissal to the dialog. Index 0 or the positive button opens the mini
                        // program; index 1 opens ActivityLingSaoMa.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        }
                        if(which==0||which==DialogInterface.BUTTON_POSITIVE){
                            isDaShang=true;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("bly", CommonUtil.getBlyid());

                            // The mini-program path carries the user id and number, package id,
                            // price and the expStr JSON holding CommonUtil.getBlyid.
                            WeiXinUtil.getXcx("微信支付",pzConfigJson18556.getString("xcxYuanShiId"),pzConfigJson18556.getString("xcxPath")+"?userId="+GlobalData.sysUserVo.getId()+"&userNo="+GlobalData.sysUserVo.getUserNo()+"&spId="+spId+"&jiaGe="+jiaGe+"&expStr="+jsonObject.toJSONString());
                        }else{
                            Intent intent = new Intent(context, ActivityLingSaoMa.class);
                            intent.putExtra("jiaGe", jiaGe);
                            intent.putExtra("spId", spId);
                            intent.putExtra("saoMaUrl", pzConfigJson18556.getString("saoMaUrl"));
                            startActivity(intent);
                        }
                    }};

                // The dialog cannot be cancelled, so only a list choice or one of the two buttons
                // closes it; the first option is preselected.
                final AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("是否确认赞赏"+jiaGe)
                        .setSingleChoiceItems(list1, 0, listener)
                        .setCancelable(false)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", listener).create();

                // getButton is called only once the dialog is showing, which is why the colours
                // are applied in onShow.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button p = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button n = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (p != null) {//设置确定按钮颜色
                            p.setTextColor(ContextCompat.getColor(GlobalData.contextTemp,R.color.lvSeCss));
                            p.setTextSize(18);
                        }
                        if (n != null) {//设置取消按钮颜色
                            n.setTextColor(ContextCompat.getColor(GlobalData.contextTemp,R.color.lvSeCss));
                        }
                    }
                });

                alertDialog.show();


            }};

        // Each grid cell shows only the name field of its map, in nameId.
        AdapterSimpleXiaogongju adapter = new AdapterSimpleXiaogongju(context, GlobalData.zanZhuList, R.layout.adapter_xiaogongju_item, new String[]{"name"}, new int[]{R.id.nameId});
        gridViewId.setAdapter(adapter);
        gridViewId.setOnItemClickListener(listener);


    }

}
