/*
 * Drives three rotation animations held in static fields: a slow player-logo spin that is paused
 * and resumed, a search-icon spin that is started and ended on demand, and one shared view
 * animation for a spinning icon. init must run before bo or pause, and initSouSuo before start or
 * end; otherwise those calls return without effect. clickBo opens the web music page when
 * GlobalData.wangYeFlag is set, and otherwise opens the player page only when
 * GlobalData.searchVoBo is non-null.
 */
package cn.ms.common.luoji;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityYinYueWangYe;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.GlobalData;

public class XuanZhuanLuoJi {

    private static ObjectAnimator animationBo;

    private static ObjectAnimator animationSouSuo;

    private static Animation animation;

    public static void init(ImageView iv_yin_le_logo){
        try {
            // Cancelling the old animator first keeps it from still driving a previous view when
            // init is called again.
            if(animationBo != null){
                animationBo.cancel();
                animationBo = null;
            }
            // 1080 degrees over 45000 ms is three turns, one turn every 15 seconds at constant
            // speed.
            animationBo = ObjectAnimator.ofFloat(iv_yin_le_logo,"rotation", 0f,1080f);
            animationBo.setRepeatCount(ValueAnimator.INFINITE);
            animationBo.setDuration(45000); //设置动画时间
            animationBo.setInterpolator(new LinearInterpolator());
            // Starting and then pausing at once leaves the logo at 0 degrees, ready for bo to
            // resume it.
            animationBo.start();
            animationBo.pause();
        }catch (Exception e){
        }
    }

    public static void bo(){
        try {
            if(animationBo == null){
                return;
            }
            // resume only acts on a paused animator, so repeated bo calls while spinning change
            // nothing.
            if(animationBo.isPaused()){
                animationBo.resume();
            }
        }catch (Exception e){
            CommonUtil.i("接口","",e);
        }
    }

    public static void pause(){
        try {
            if(animationBo == null){
                return;
            }
            animationBo.pause();
        }catch (Exception e){
            CommonUtil.i("接口","",e);
        }
    }

    public static void xuanZhuan(ImageView ivXuanZhuan){
        // The Animation is loaded once and reused for every view passed in; the duration and
        // interpolator set here replace the resource's.
        if(animation == null){
            animation = AnimationUtils.loadAnimation(GlobalData.contextTemp,R.anim.xuan_zhuan);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(10000);
        }
        // Clearing first means the view stays still when neither playback nor the web flag is
        // active, and restarts from the beginning otherwise.
        ivXuanZhuan.clearAnimation();
        if(ExoUtil.isPlaying() || GlobalData.wangYeFlag){
            ivXuanZhuan.startAnimation(animation);
        }
    }

    public static void guanBi(ImageView ivXuanZhuan){
        try{
            ivXuanZhuan.clearAnimation();
            ivXuanZhuan.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    public static void clickBo(){
        Context context = GlobalData.contextTemp;
        if(GlobalData.wangYeFlag){
            context.startActivity(new Intent(context,ActivityYinYueWangYe.class));
        }else{
            if(GlobalData.searchVoBo != null){
                context.startActivity(new Intent(context,ActivityAiBoFang.class));
            }
        }
    }

    public static void initSouSuo(ImageView iv_sou_suo){
        try {
            if(animationSouSuo != null){
                animationSouSuo.cancel();
                animationSouSuo = null;
            }
            // 1800 degrees per 3000 ms cycle is five turns, each cycle slowing toward its end
            // under the decelerate interpolator; the animator is built here but not started.
            animationSouSuo = ObjectAnimator.ofFloat(iv_sou_suo,"rotation", 0f,1800f);
            animationSouSuo.setRepeatCount(ValueAnimator.INFINITE);
            animationSouSuo.setDuration(3 * 1000); //设置动画时间
            animationSouSuo.setInterpolator(new DecelerateInterpolator());
        }catch (Exception e){
        }
    }

    public static void start(){
        try {
            if(animationSouSuo != null){
                // isStarted keeps a running spin from being restarted from 0.
                if(!animationSouSuo.isStarted()){
                    animationSouSuo.start();
                }
            }
        }catch (Exception e){
            CommonUtil.i("接口","",e);
        }
    }

    public static void end(){
        try {
            if(animationSouSuo != null) {
                if (animationSouSuo.isStarted()) {
                    animationSouSuo.end();
                }
            }
        }catch (Exception e){
            CommonUtil.i("接口","",e);
        }
    }
}
