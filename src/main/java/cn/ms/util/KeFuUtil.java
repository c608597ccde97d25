/*
 * Polls a backend for a pending user message on a background thread, every 30 seconds for up to
 * two hours after a start time kept in an internal file. When a message arrives it stops polling,
 * posts a notification and shows a dialog whose button opens a feedback web page and asks the
 * backend to delete the message. selectUserXx drives the loop through the shared static flag
 * userXxStates and starts or pauses WuShengUtil around it, while tuSelect1 runs one query.
 * tiaoZhuanTxc builds the page URL from the user id, the latest history entry, the saved album and
 * settings. setTongZhi posts through a Builder that get creates once, and every path depends on
 * GlobalData.contextTemp being set.
 */
package cn.ms.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.pages.ActivityKongBai2;
import cn.ms.pages.ActivityLiuLanX5;
import cn.ms.pages.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

public class KeFuUtil {

	private static String tag = "KeFuUtil接口";
	/**
	 * Created once by get and reused; setTongZhi overwrites its title, auto-cancel and content
	 * intent on every call.
	 */
	private static NotificationCompat.Builder builder = null;//通知构建器，创建后复用

	//轮询消息
	public static boolean userXxStates=false; //用户接口状态，默认停用
	//保存轮询开始时间的文件名
	public static String userXxTime="userXxTime";

	public static void selectUserXx(){
		//消息机制

		if(userXxStates==true){
			//重复执行，退出
			CommonUtil.i(tag, "用户线程重复，不启动");
			return;
		}

		//非阻塞线程执行
		new Thread(){
			@Override
			public void run() {
				userXxStates=true;
				WuShengUtil.qiDong();//开启暂停线程
				while(userXxStates==true){
					try{
						// An empty or missing file means polling was not requested or a message
						// was already delivered, since tuSelect1 deletes the file.
						String time=FileUtil.readFileNei(userXxTime);
				        if(StringUtil.isNotEmpty(time)){
				        	tuSelect1();//轮询查询
				        	// 1000*60*60*2 is 7,200,000 ms, two hours; a start at T stops after
				        	// the first pass past T+2h. The query runs before this check, so that
				        	// last pass still queries once.
				        	if(new Date().getTime()-Long.valueOf(time)>1000*60*60*2){
				        		//停用
				        		userXxStates=false;
				        		WuShengUtil.zanTing();
				        	}
				        }else{
				        	//不启用
				        	userXxStates=false;
			        		WuShengUtil.zanTing();
				        }
					    // Sleeping only while still active lets the loop end without a final 30
					    // second wait.
					    if (userXxStates==true) {
						    Thread.sleep(30000);//30秒
					    }
				    }catch(Exception e){
				    	userXxStates=false;
				    	Log.i(tag, "",e);
				    }
				}
			}
		}.start();
	}


    /**
     * 查询用户消息接口
     */
    private static void tuSelect1() {

    	// Without a logged-in id the same "bd:" device id as tiaoZhuanTxc is used, so both address
    	// one identity.
    	String userId=GlobalData.sysUserVo.getId();
        if(StringUtil.isEmpty(userId)){
        	userId="bd:"+CommonUtil.getBlyid();
        }

        String reqUrl = GlobalData.houTaiUrl+"/TuXiaoChaoApi/select?"+"userId="+userId;

        String returnMsg="";
        String url=reqUrl;
        String apiName="用户查询消息接口";
		try {
			// A network failure only logs and returns; the loop in selectUserXx keeps polling.
			returnMsg=HttpUtil.sendPostHouTaiNoLog(apiName, url, null);
		} catch (Exception e) {
			CommonUtil.i(tag, apiName+"调用超时",e);
			return;
		}
        // A response that is not JSON or lacks status throws here, and the exception reaches
        // selectUserXx, which stops polling.
        JSONObject retobj = JSON.parseObject(returnMsg);
        int status = retobj.getInteger("status");
        if (status == 200) {
            String tiXingNeiRong = retobj.getString("data");

            if(StringUtil.isNotEmpty(tiXingNeiRong)){

            	//停止监听
            	FileUtil.deleteNei(userXxTime);
            	WuShengUtil.zanTing();

            	setTongZhi(tiXingNeiRong,"txc");
            	// Copied into a final local so the anonymous listener can use it.
            	final String userId2=userId;
				Util.showModalXc(tiXingNeiRong, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转兔小巢
		            	tiaoZhuanTxc(true);

		            	//删除消息
		            	try{
		                	// The delete request is sent only after the user taps; its failure is
		                	// ignored.
		                	String reqUrl2 = GlobalData.houTaiUrl+"/TuXiaoChaoApi/delete?"+"userId="+userId2;
				        	HttpUtil.sendPostHouTaiNoLog("用户查询消息接口", reqUrl2, null);
		            	}catch (Exception e) {}
					}
            	}, false);
            }
        }
   }

	/**
	 * 跳转兔小巢
	 * @param ques 是否直接进入问题列表，否则打开首页
	 */
    public static void tiaoZhuanTxc(boolean ques) {

    	// Never assigned, so osVersion is always sent empty.
    	String uagent="";
		String userId=GlobalData.sysUserVo.getId();
        if(StringUtil.isEmpty(userId)){
        	userId="bd:"+CommonUtil.getBlyid();
        }

        String customInfo = "";
        //当前播放列表
        List<SearchVo> liShiList=GlobalData.liShiList;
        SearchVo searchVoTemp=null;
        if(!liShiList.isEmpty()){
	       	searchVoTemp=liShiList.get(0);//取历史第一条数据
        }

        AlbumVo albumVoTemp=null;
        String srt=FileUtil.readFile("albumVoStr");
        if(StringUtil.isNotEmpty(srt)){
        	albumVoTemp=JSON.parseObject(srt,AlbumVo.class);
        }

        if(searchVoTemp!=null && albumVoTemp!=null){


           	// Defaults to reading, switches to listening when the button flag equals
           	// GlobalData.tingShu, and the TTS player overrides both with online or offline plus
           	// the engine name.
           	String cate="看书";

           	if(GlobalData.tingShu.equals(searchVoTemp.getAnNiuBiaoZhi())){
           		cate="听书";
        	}


           	if(GlobalData.isTtsBfq){
		       	if(GlobalData.isZaiXian){
	    			cate="tts在线"+GlobalData.sheZhiVo.getTtsYinQing();
	    		}else{
	    			cate="tts离线"+GlobalData.sheZhiVo.getTtsYinQing();
	    		}
	       	}

           	// Fields are joined with "@@", e.g. "标题：A@@章节：3:Ch3@@资源：R@@类型：听书@@地区：S"; without both
           	// a history entry and a saved album only the region part remains.
           	customInfo="标题："+searchVoTemp.getTitle()
        			+"@@章节："+albumVoTemp.getOrderNo()+":"+albumVoTemp.getTitle()
        			+"@@资源："+GlobalData.getZiYuanName(searchVoTemp)
        			+"@@类型："+cate;
        }

        customInfo+="@@地区："+GlobalData.sheng;

        // ques true opens the profile/question page, false the home page; both end with "?" so
        // parameters can be appended.
        String url="https://support.qq.com/product/YOUR_PRODUCT_ID?";
        //是否直接显示问题列表
    	if(ques){
    		//显示问题列表
    		url="https://support.qq.com/embed/phone/YOUR_PRODUCT_ID/profile/661/?";
    	}
    	//加参数
    	url+="nickname="+Uri.encode(userId)
    			+"&openid="+Uri.encode(userId)
    			+"&avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png"
    			+"&clientInfo="+Uri.encode(GlobalData.biaoShi+","+GlobalData.sheBeiId)
    			//获取版本号_时间戳
        		+"&clientVersion="+Uri.encode(CommonUtil.getAppVersionName()+"_"+JarUtil.getJarVersion(false))
        		+"&customInfo="+Uri.encode(customInfo)
        		+"&osVersion="+Uri.encode(uagent);

    	//跳转
    	Intent intent=new Intent(GlobalData.contextTemp,ActivityLiuLanX5.class);
		intent.putExtra("url", url);
		intent.putExtra("gengDuoYinCang", "1");
		GlobalData.contextTemp.startActivity(intent);

    }

    /**
     * 发送消息
     * @param msg 通知标题
     * @param tzBiaoZhi 点击通知时传给页面的标识
     */
    public static void setTongZhi(String msg,String tzBiaoZhi){

    	try{
    		Context ctx = GlobalData.contextTemp;

            // Tapping the notification opens ActivityKongBai2 with the tzBiaoZhi extra.
            Intent notifyIntent = new Intent(ctx, ActivityKongBai2.class);

            notifyIntent.putExtra("tzBiaoZhi", tzBiaoZhi);

            // A fixed request code with FLAG_UPDATE_CURRENT makes each call replace the extras of
            // one pending intent; FLAG_IMMUTABLE stops the system from changing it.
            PendingIntent intent = PendingIntent.getActivity(ctx, 1, notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder=KeFuUtil.get(ctx);

            builder.setContentTitle(msg);

            builder.setAutoCancel(true);

            builder.setContentIntent(intent);

            final NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id makes each new message replace the previous notification rather than
            // stack.
            int id=100;
            notificationManager.notify(id, builder.build());

    	}catch (Exception e) {
            Log.i(tag, "",e);
    	}
    }

    private static  NotificationCompat.Builder get(Context ctx){
		//获取对象
		if (builder !=null){
			return builder;
		}

		final String channelId="keFuxiaoXiId";

        // Notification channels exist only from API 26; below it the priority set on the builder
        // decides how prominently it shows.
        if(Build.VERSION.SDK_INT >= 26) {
        	//创建渠道，8.0 +
            CharSequence name = "客服消息";
            int xxZhongYao = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId,name,xxZhongYao);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏可见
            final NotificationManager notificationManager = (NotificationManager) ctx
            .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        //Builder上面传入channelId
        builder=new NotificationCompat.Builder(ctx, channelId);

        builder.setSmallIcon(R.drawable.app120x120);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);

		return builder;
	}


}
