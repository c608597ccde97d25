/*
 * Shows the signed-in user's name and, when GlobalData.sysUserVo has an alDlId, the avatar and
 * capacity text cached in the internal files "alInfoZhangHao" and "kongJianDaXiao". The screen
 * also handles binding or rebinding the cloud-drive account, listing devices, and cancelling the
 * account. Binding runs in order: xiuGaiAlZhangHao clears GlobalData.wangPanCode and opens
 * ActivityWangPanWangYe. onActivityResult then treats a still-null wangPanCode as no new code;
 * otherwise a worker thread sends the code to the backend, updates and persists sysUserVo, and
 * posts the UI update through GlobalData.handler. State is shared through GlobalData, and
 * ishuanBang carries the bound/unbound state from onCreate and from a successful bind to the next
 * button click.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterZhangHaoGuanLi;
import cn.ms.common.luoji.WangPanAlBeiFenLj;
import cn.ms.common.luoji.WangPanAlLj;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ActivityZhangHaoGuanLi extends MyActivity {

    Context context;

    ImageView userAvatarId;
    TextView userNoId;
    TextView rongLiangId;

    /**
     * This is set in onCreate when the user already has an alDlId, and after a successful bind. It decides whether a
     * warning dialog appears before the authorization page opens.
     */
    boolean ishuanBang;//是否是换绑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhang_hao_guan_li);
        // Kept in a field because, inside the anonymous listeners below, `this` is the listener
        // rather than the activity.
        context = this;

        userAvatarId = findViewById(R.id.userAvatarId);
        userNoId = findViewById(R.id.userNoId);
        rongLiangId = findViewById(R.id.rongLiangId);
        Button xiuGaiZhangHaoId = findViewById(R.id.xiuGaiZhangHaoId);

        userNoId.setText(GlobalData.sysUserVo.getUserNo());//用户名
        // A non-empty alDlId is the only test for "already bound"; the button text, the cached
        // avatar and capacity, and ishuanBang all follow from it.
        if (StringUtil.isNotEmpty(GlobalData.sysUserVo.getAlDlId())) {//如果已经绑定阿里云盘
            xiuGaiZhangHaoId.setText("阿里云盘账号-换绑");
            //头像
            String zhangHaoStr = FileUtil.readFileNei("alInfoZhangHao");
            //先取缓存到的阿里云盘账号信息
            if(StringUtil.isNotEmpty(zhangHaoStr)){
                // The avatar is loaded only when the cached account JSON file is non-empty;
                // otherwise the ImageView keeps whatever the layout gives it.
                JSONObject zhangHao = JSON.parseObject(zhangHaoStr);
                CommonUtil.imageLoadObj(zhangHao.getString("userAvatar"), userAvatarId, true);
            }

            String kongJianStr = FileUtil.readFileNei("kongJianDaXiao");
            if(StringUtil.isNotEmpty(kongJianStr)){
                JSONObject kongJianVo = JSON.parseObject(kongJianStr);
                // If the capacity cache is empty, rongLiangId keeps its layout text until a
                // successful bind fills it.
                rongLiangId.setText(kongJianVo.getString("rongLiangStr"));
            }

            ishuanBang = true;
        } else {
            xiuGaiZhangHaoId.setText("绑定阿里云盘账号");
            //默认头像
            CommonUtil.imageLoadObj(R.drawable.app120x120, userAvatarId, true);
        }
    }

    /**
     * Both branches build the same authorization request and launch it the same way; rebinding
     * only adds a confirmation dialog first, which tells the user to re-upload data to the new
     * drive.
     */
    public void xiuGaiAlZhangHao(View view) {
        try{
            //1、打开网页
            if (ishuanBang) {//换绑
                Util.showModalQuXiao("换绑后，一定要在【数据同步】页面，将数据上传到新网盘，避免数据丢失（支持秒传，速度很快）。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoadingDialog.show("加载中...", true);
                                // Cleared before launching the web page, so onActivityResult
                                // cannot pick up a code left over from an earlier login; a null
                                // value there means the page produced no new code.
                                GlobalData.wangPanCode = null;
                                String clientId = WangPanAlLj.appKey;
                                // Requests an authorization code (response_type=code) with read,
                                // write and share scopes on the backup and resource drives; the
                                // page launched below receives it as the "url" extra.
                                String zhiXiangUrl = WangPanAlLj.yuMingDengLu + "/oauth/authorize?auto_login=true&relogin=true&client_id=" + clientId
                                        + "&redirect_uri=https://www.baidu.com/BdAppApi/login&response_type=code&scope=user:base,file:all:read,file:all:write,file:share:write&drive=backup,resource";
                                Intent it = new Intent(context, ActivityWangPanWangYe.class);
                                it.putExtra("url", zhiXiangUrl);
                                // Request code 333 is not checked in onActivityResult, which
                                // decides only from GlobalData.wangPanCode.
                                startActivityForResult(it, 333);
                            }
                        }, "下一步");
            } else {
                LoadingDialog.show("加载中...", true);
                GlobalData.wangPanCode = null;
                String clientId = WangPanAlLj.appKey;
                String zhiXiangUrl = WangPanAlLj.yuMingDengLu + "/oauth/authorize?auto_login=true&relogin=true&client_id=" + clientId
                        + "&redirect_uri=https://www.baidu.com/BdAppApi/login&response_type=code&scope=user:base,file:all:read,file:all:write,file:share:write&drive=backup,resource";
                Intent it = new Intent(context, ActivityWangPanWangYe.class);
                it.putExtra("url", zhiXiangUrl);
                startActivityForResult(it, 333);
            }
        } catch (Exception e){
            // Any exception while building or launching is logged and its message shown; the
            // loading dialog shown above is not cancelled on this path.
            CommonUtil.i("阿里登录接口","", e);
            Util.showModal("阿里登录失败："+ e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No code means the login page was left without authorizing, so the loading dialog is
        // closed and nothing is sent.
        if(GlobalData.wangPanCode == null){
            LoadingDialog.cancel();
            return;
        }

        //2、修改账号
        new Thread(){
            public void run() {
                // Runs on a worker thread because the backend call and the account and space
                // lookups below are blocking network work.
                String response;
                try {
                    String userId = GlobalData.sysUserVo.getId();
                    String url = GlobalData.houTaiUrl + "/KKUserApi/xiuGaiAlZhangHao?userId=" + userId + "&codeId=" + GlobalData.wangPanCode;
                    response = HttpUtil.sendPostHouTai("修改阿里账号接口-", url, null);
                } catch (Exception e) {
                    // A request exception is turned into the same JSON shape as a backend reply,
                    // so the single parsing block below handles both cases.
                    response = JSON.toJSONString(ApiResponse.returnErrorChaoShi("修改阿里账号接口-", e));
                }
                final String finalResult = response;

                try {
                    JSONObject jsonObject = JSON.parseObject(finalResult);
                    if (jsonObject.getInteger("status") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        //登录返回后面信息
                        JSONObject zhangHao = WangPanAlLj.getZhangHao(GlobalData.alDl);
                        //存储数据
                        GlobalData.sysUserVo.setAlDlToken(data.getString("accessToken"));
                        // The access token comes from the backend reply, while userNo and alId
                        // come from WangPanAlLj.getZhangHao; the updated sysUserVo is then
                        // persisted by CommonUtil.setSysUserVo before the space lookup and
                        // directory refresh.
                        GlobalData.sysUserVo.setUserNo(zhangHao.getString("userNo"));
                        GlobalData.sysUserVo.setAlDlId(zhangHao.getString("alId"));
                        //设置缓存
                        CommonUtil.setSysUserVo();

                        //空间大小信息
                        final JSONObject kongJianVo = WangPanAlBeiFenLj.getKongJian();
                        //后台刷新网盘目录
                        WangPanAlBeiFenLj.init(true);

                        //设置UI
                        GlobalData.handler.post(new Runnable() {
                            // Only view updates run on the main thread; the space info and the
                            // WangPanAlBeiFenLj.init refresh were already done on the worker
                            // thread before posting.
                            @Override
                            public void run() {
                                try {
                                    LoadingDialog.cancel();
                                    // Set only after a successful bind, so the next click shows
                                    // the rebind warning.
                                    ishuanBang = true;
                                    ((Button) findViewById(R.id.xiuGaiZhangHaoId)).setText("阿里云盘账号-换绑");
                                    //头像
                                    CommonUtil.imageLoadObj(zhangHao.getString("userAvatar"), userAvatarId, true);
                                    userNoId.setText(zhangHao.getString("userNo"));
                                    rongLiangId.setText(kongJianVo.getString("rongLiangStr"));
                                    WangPanAlBeiFenLj.kongJianTiShi();
                                } catch (Exception e){
                                    Util.showModal("修改阿里账号接口-"+"数据显示失败");
                                }
                            }
                        });
                    } else {
                        // Errors from the worker thread are shown with Util.showModalXc, while the
                        // posted Runnable above uses Util.showModal.
                        Util.showModalXc("修改阿里账号接口-" + jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    Util.showModalXc("修改阿里账号接口-" + "解析失败" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Fetches this user's devices on a worker thread, then builds a dialog on the main thread from
     * the returned JSON array; the dialog is created with GlobalData.contextTemp, not this
     * activity's context.
     */
    public void sheBeiGuanLiClick(View view) {
        LoadingDialog.show();
        new Thread(){
            public void run() {
                String response;
                try {
                    String userId = GlobalData.sysUserVo.getId();
                    String url = GlobalData.houTaiUrl + "/KKUserApi/selectSheBei?userId=" + userId;
                    response = HttpUtil.sendPostHouTai("查询设备接口-", url, null);
                } catch (Exception e) {
                    response = JSON.toJSONString(ApiResponse.returnErrorChaoShi("查询设备接口-", e));
                }
                final String finalResult = response;
                GlobalData.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cancelled first, so the loading dialog closes on every path,
                            // including a parse failure.
                            LoadingDialog.cancel();
                            JSONObject jsonObject = JSON.parseObject(finalResult);
                            if (jsonObject.getInteger("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Util.getDialog returns the dialog's content view, which holds
                                // the device ListView fed by AdapterZhangHaoGuanLi and the
                                // tv_cancel2 close control.
                                View view = Util.getDialog(GlobalData.contextTemp, R.layout.dialog_zhanghao_guanli);
                                ListView listViewId = view.findViewById(R.id.listViewId);
                                AdapterZhangHaoGuanLi adapterZhangHaoGuanLi = new AdapterZhangHaoGuanLi(GlobalData.contextTemp, data);
                                listViewId.setAdapter(adapterZhangHaoGuanLi);
                                view.findViewById(R.id.tv_cancel2).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Util.guanBiDialog();
                                    }
                                });
                            } else {
                                Util.showModal(jsonObject.getString("message"));
                            }
                        } catch (Exception e){
                            Util.showModal("账号管理页面-"+"数据显示失败");
                            // The return value of ApiResponse.returnErrorMsg is discarded here.
                            ApiResponse.returnErrorMsg("账号管理页面-"+"数据显示失败", e);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Cancels the account only after the user confirms the warning that all data will be deleted.
     */
    public void zhuXiaoClick(View view) {
        //注销
        Util.showModalQuXiao("注销之后，将删除所有数据", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //后台注销
                final String userId = GlobalData.sysUserVo.getId();
                new Thread(){
                    public void run() {
                        try {
                            String url = GlobalData.houTaiUrl + "/KKUserApi/zhuXiao?userId=" + userId;
                            // The reply is ignored and a failure is only logged; local logout
                            // below does not wait for this request.
                            HttpUtil.sendPostHouTai("注销接口", url, null);
                        } catch (Exception e) {
                            CommonUtil.i("注销接口", "失败", e);
                        }
                    }
                }.start();
                CommonUtil.tuiChu();
                // Records 2 in GlobalData.mainFlag after the local logout, then closes this
                // screen.
                GlobalData.mainFlag = 2;
                finish();
            }
        });
    }
}
