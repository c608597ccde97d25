/*
 * Shows the ad-free token status and lets the user watch reward videos toward a token. onCreate
 * reads config entry 1857 for kanJiCi and meiTianSize and restores today's watched count from an
 * encrypted file into GlobalData.jiLiCiShu. It also hides the card-claim entry unless config entry
 * 18557 switches it on. onStart refreshes the count and the token label each time the page becomes
 * visible. kanShiPinId enforces the daily cap before starting JiLiUtil.show30. GlobalData.yeMian
 * is set to lingPaiYeMian in both lifecycle steps.
 */
package cn.ms.pages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.ms.gao.util.JiLiUtil;
import cn.ms.util.AesUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.YeWuUtil;
import cn.ms.zuJian.LoadingDialog;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSONObject;

public class ActivityLingPai extends MyActivity {

    TextView ciShuId;

    TextView lingPaiTextId;

    JSONObject pzConfigJson1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ling_pai);
        GlobalData.yeMian = "lingPaiYeMian";

        ciShuId = (TextView) super.findViewById(R.id.ciShuId);

        lingPaiTextId = (TextView) super.findViewById(R.id.lingPaiTextId);

        TextView lingPaiTextId2 = (TextView) super.findViewById(R.id.lingPaiTextId2);
        TextView huoDongTextView = (TextView) super.findViewById(R.id.huoDongId);

        pzConfigJson1 = YeWuUtil.getPzConfigJson("1857");
        // The daily cap is kanJiCi times meiTianSize; for example, 3 and 3 give 9 videos.
        String shengJi = "" + pzConfigJson1.getIntValue("kanJiCi") * pzConfigJson1.getIntValue("meiTianSize");
        lingPaiTextId2.setText("看"+pzConfigJson1.getString("kanJiCi")+"个视频，奖励一块令牌（免一天广告）： \n"+"每天可看"+shengJi+"个视频。");
        huoDongTextView.setText(YeWuUtil.getPzConfigValue("1856"));

        // The count is reset first, so a missing file or a record from another day leaves today's
        // count at 0.
        GlobalData.jiLiCiShu=0;

        String jiLiCiShuStr = FileUtil.readFile("jiLiCiShu");
        if(StringUtil.isNotEmpty(jiLiCiShuStr)){
            jiLiCiShuStr = AesUtil.deCrypt(jiLiCiShuStr, AesUtil.passwordFeiYun);

            // The decrypted record only counts if it contains today's date string. The number
            // after the first underscore is the count, so a record ending in _4 gives 4.
            if(jiLiCiShuStr.contains(DateUtil.dateToStr())){
                GlobalData.jiLiCiShu = Integer.valueOf(jiLiCiShuStr.split("_")[1]);
                ciShuId.setText("今日已看视频"+GlobalData.jiLiCiShu+"次");
            }
        }

        // The card-claim entry stays visible only when kaiGuan is exactly 1.
        if(!"1".equals(YeWuUtil.getPzConfigJson("18557").getString("kaiGuan"))){
            findViewById(R.id.lingQuId).setVisibility(View.GONE);
        }
    }


    /**
     * 页面显示时执行<br>
     */
    protected void onStart() {
        super.onStart();

        GlobalData.yeMian = "lingPaiYeMian";
        // The count is re-read from GlobalData.jiLiCiShu on every start, so a change made while
        // this page was hidden is shown on return.
        ciShuId.setText("今日已看视频"+GlobalData.jiLiCiShu+"次");

        String lingPai =GlobalData.sysUserVo.getLingPai();//令牌
        if(StringUtil.isNotEmpty(lingPai)){
            // The token is labelled expired when DateUtil.dateDaYu returns true for today against
            // the token date. Otherwise CommonUtil.getLingPaiZuanShi picks the label. An empty
            // token leaves the layout's own text.
            if(DateUtil.dateDaYu(DateUtil.dateToStr(), lingPai)){
                lingPaiTextId.setText("免广告令牌："+GlobalData.sysUserVo.getLingPai()+" 已过期");
            }else{
                if(CommonUtil.getLingPaiZuanShi()){
                    lingPaiTextId.setText("钻石令牌："+GlobalData.sysUserVo.getLingPai());
                }else{
                    lingPaiTextId.setText("黄金令牌："+GlobalData.sysUserVo.getLingPai());
                }
            }
        }

    }


    /**
     * 点击看视频 <br>
     */
    public void kanShiPinId(View view){
        if(StringUtil.isEmpty(GlobalData.sysUserVo.getId())){
            Util.showModal("获取账号信息失败，请重新登录一下");
            return;
        }

        // The cap falls back to 9 when the config values are missing or not numeric, because
        // Integer.valueOf then throws and the exception is only logged.
        int shengJi=9;
        try {
            String todayCiShu = pzConfigJson1.getString("kanJiCi");
            String temp = pzConfigJson1.getString("meiTianSize");
            shengJi = Integer.valueOf(todayCiShu)*Integer.valueOf(temp);
        } catch (Exception e) {
            Log.i("令牌接口","",e);
        }
        // The cap is compared with the count before the video starts, so once the count equals the
        // cap no further video can be started.
        if(GlobalData.jiLiCiShu>=shengJi){
            Util.showModal("一天只能看"+shengJi+"次，请明日再来！");
            return;
        }
        LoadingDialog.show();
        JiLiUtil.show30();
    }



    /**
     * 点击赞助 <br>
     */
    public void zanZhuClick(View view){
        startActivity(new Intent(GlobalData.contextTemp,ActivityLingZanZhu.class));
    }

    /**
     * 点击 领卡券 <br>
     */
    public void lingQuClick(View view){
        startActivity(new Intent(GlobalData.contextTemp,ActivityShouJiKa.class));
    }




}
