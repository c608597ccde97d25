/*
 * Receives WeChat OpenSDK callbacks and turns them into app state: login results, mini-program
 * launch replies and subscribe-message confirmations. onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls onReq or onResp on this activity. A successful login
 * sends the returned code to the server on a worker thread. The main-thread handler then turns the
 * server reply into the static dengLuMap result. Non-login replies finish the activity at the end
 * of onResp.
 */
package cn.ms.pages.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.ms.pages.ActivityLaunch;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.JarUtil;
import cn.ms.util.StringUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends MyActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private static String tag = "微信返回app接口";

    Context context;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;

        // Uses the same GlobalData.wxAppId as WeiXinUtil.sendReq; the false argument turns off the
        // SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, GlobalData.wxAppId, false);

        try {
            Intent intent = getIntent();
            // An exception here is only printed, and nothing on this path calls finish().
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonUtil.i(tag, "onNewIntent");
        // setIntent makes later getIntent() calls return this reply rather than the intent that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        CommonUtil.i(tag, "onReq()-type=" + req.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        try {
            int errorCode = resp.errCode;
            int type = resp.getType();

            CommonUtil.i(tag, "type=" + type + ",errorCode=" + errorCode);


            // Each login error code stores an error in dengLuMap and finishes at once, while
            // ERR_OK keeps the activity open until the server call returns.
            if (type == 1) { // 登录
                switch (errorCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: // 授权被拒绝
                        dengLuMap = ApiResponse.returnErrorMsg("用户拒绝登录");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        dengLuMap = ApiResponse.returnErrorMsg("用户取消登录");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String wxDengLuUuidTemp = authResp.state;

                        // wxDengLuUuid is overwritten by every WeiXinUtil.dengLu call, so only the
                        // reply to the latest login request passes this check.
                        if (WeiXinUtil.wxDengLuUuid.equals(wxDengLuUuidTemp)) { // state 与发起登录时一致
                            String code = authResp.code;


                            CommonUtil.i(tag, "开始登录,code=" + code);
                            LoadingDialog.show("加载中...", true);
                            // logintemp runs off the main thread, and its JSONObject is posted to
                            // handler to be processed there.
                            new Thread() {
                                public void run() {
                                    JSONObject json = CommonUtil.logintemp(null, code);
                                    // 在Handler所在的线程里面执行
                                    Message msg = Message.obtain();
                                    msg.obj = json;
                                    handler.sendMessage(msg);

                                }
                            }.start();

                        } else {
                            dengLuMap = ApiResponse.returnErrorMsg("登录id不一致");
                            finish();
                        }

                        break;
                    default:
                        dengLuMap = ApiResponse.returnErrorMsg("用户登录异常");
                        finish();
                        break;
                }
                // Returning here skips the finish() at the end; failed login branches finish
                // themselves, and a started login is finished from handler.
                return;
            } else if (type == 19) { // 小程序打开app
                // extMsg is kept in GlobalData.xcxMsg, and ActivityLaunch is started only when
                // GlobalData.yeMian is empty.
                WXLaunchMiniProgram.Resp launcherResp = (WXLaunchMiniProgram.Resp) resp;

                GlobalData.xcxMsg = launcherResp.extMsg;

                CommonUtil.i(tag, "小程序返回数据=" + GlobalData.yeMian);
                if (StringUtil.isEmpty(GlobalData.yeMian)) {
                    startActivity(new Intent(this, ActivityLaunch.class));
                }


            } else if (type == 18) { // 消息确认
                // This is the reply to WeiXinUtil.xiaoXi, and its fields are gathered into a map
                // only so they can be logged as JSON.
                SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;

                String reserved = subscribeMsgResp.reserved;
                int scene = subscribeMsgResp.scene;
                String openId = subscribeMsgResp.openId;
                String action = subscribeMsgResp.action;

                Map<String, Object> map = new HashMap();
                map.put("reserved", reserved);
                map.put("scene", scene);
                map.put("openId", openId);
                map.put("action", action);
                String json = JSON.toJSONString(map);
                CommonUtil.i(tag, "消息确认=" + json);


            }
        } catch (Exception e) {
            // A failed cast or other error in any branch is logged here and then reaches finish(),
            // including in the login branch, where the return is skipped.
            CommonUtil.i(tag, "", e);
        }

        finish();
    }

    /**
     * Static, so the result outlives the activity; every login outcome, including the handler's
     * parse failure, overwrites it with an ApiResponse map.
     */
    public static Map<String, Object> dengLuMap; // 登录返回数据
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to that thread's Looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                LoadingDialog.cancel();
                JSONObject jsonObject = (JSONObject) msg.obj;
                int status = jsonObject.getInteger("status");
                if (status == 200) {
                    // dengluFlag is cleared before init and the jar check, and the activity
                    // finishes only if one of those calls sets it back to true; otherwise it stays
                    // open.
                    CommonUtil.dengluFlag = false;
                    CommonUtil.init();
                    //检测jar包版本
                    JarUtil.jianCeJarVersion(false, true, true);
                    dengLuMap = ApiResponse.returnSuccessMsg();

                    if (CommonUtil.dengluFlag) {
                        WXEntryActivity.this.finish();
                    }

                } else {
                    String msgTemp = jsonObject.getString("message");
                    dengLuMap = ApiResponse.returnErrorMsg(msgTemp);
                    WXEntryActivity.this.finish();
                }

            } catch (Exception e) {
                // A null reply or a missing status ends up here; dengLuMap records the failure,
                // but the activity is not finished.
                dengLuMap = ApiResponse.returnErrorMsg("登录-解析失败", e);
            }

        }
    };
}
