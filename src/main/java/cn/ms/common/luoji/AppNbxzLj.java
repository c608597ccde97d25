/*
 * Starts an app download from a JSON request. xiaZai checks the url, derives a file name, and
 * stops if that file is already downloading or the package is installed. It then tries to install
 * a file already on disk, and otherwise downloads, after a confirm dialog when flag is 1. xiaZai2
 * records the statistic and runs the download, installing the file when it arrives.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ms.common.listener.OnDownloadListener;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AppUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiGongJuUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class AppNbxzLj {
    public static void xiaZai(JSONObject json){
        String leiXing = json.getString("leiXing");//7是软件
        String packageName = json.getString("packageName");
        String flag = json.getString("flag");
        String core = json.getString("core");

        String url = json.getString("url");
        if (StringUtil.isEmpty(url)){
            Util.showModal("下载地址为空，无法下载");
            return;
        }
        final Context contextTemp = GlobalData.contextTemp;
        //取文件名：整个地址的哈希加上地址的最后10个字符，末尾相同的两个地址不共用一个文件
        String key = url.replace("/","");
        int length = key.length();
        String substring = Integer.toHexString(key.hashCode()) + key.substring(length-10,length);
        int jinDu = XiaZaiGongJuUtil.getJinDu(substring);
        // A nonzero progress for this name means a download is already running, so a second one is
        // not started.
        if (jinDu!=0){
            Util.showToast("正在下载中...\n已下载"+jinDu+"%");
            return;
        }
        boolean appInstalled = AppUtil.isAppInstalled(packageName);
        if (appInstalled){
            //判断软件，软件只要安装就可以打开
            if ("7".equals(leiXing)){
                Util.showModal("您已下载过该软件，不用再次下载。");
            }else{
                Intent intent = contextTemp.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  //如果是服务里调用，必须加入new task标
                contextTemp.startActivity(intent);
            }
            return;
        }
        // A file left by an earlier download is handed to the installer first; when anZhuang
        // returns true nothing is downloaded.
        String filePath = FileUtil.getAppPath() + substring;
        boolean anZhuang = AppUtil.anZhuang(new File(filePath));
        if (anZhuang){
            return;
        }
        //flag为1时需要提示
        if ("1".equals(flag)){
            Util.showModalQuXiao("是否开始下载该软件。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirmed downloads are counted twice: under core plus XiaZai here and under
                    // core alone inside xiaZai2.
                    CommonUtil.saveTongJiAnNiuRedis(core + "XiaZai");
                    xiaZai2(filePath,url,core);
                }
            },false);
            return;
        }
        xiaZai2(filePath,url,core);
    }

    private static void xiaZai2(String filePath,String url,String core){
        CommonUtil.saveTongJiAnNiuRedis(core);
        XiaZaiGongJuUtil.xiaZai("app下载接口", filePath, url, true, new OnDownloadListener() {
            @Override
            public void onSuccess(File obj) {
                AppUtil.anZhuang(obj);
            }
            @Override
            public void onError(String msg, Exception e) {
                ApiResponse.returnErrorMsg(msg,e);
                Util.showModal(msg);
            }

            // Progress is not shown by this caller.
            @Override
            public void onJinDu(int jinDu) {

            }
        });
    }
}
