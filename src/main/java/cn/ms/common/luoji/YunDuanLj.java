/*
 * Uploads the "sheZhiVoStr" settings backup to the cloud drive on a background thread, but only
 * when it has changed. The value's md5 is checked first against the md5 of the last upload, kept
 * in a local file, and then against the md5 the cloud listing reports. The local md5 is saved
 * afterwards, so the next call returns before any network request.
 */
package cn.ms.common.luoji;

import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * 云端同步
 */
public class YunDuanLj {

    /**
     * 设置改变后上传到阿里云盘（自动上传开启时，后台线程），与【数据同步】页面用同一份"sheZhiVoStr"备份
     */
    public static void saveSheZhi() {
        // No thread is started when auto upload is not 1, when uploadSuo is set, or when the user
        // has no AlDlId.
        if (WangPanAlBeiFenLj.ziDongShangChuanFlag != 1 || WangPanAlBeiFenLj.uploadSuo
                || StringUtil.isEmpty(GlobalData.sysUserVo.getAlDlId())) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    String key = "sheZhiVoStr";
                    JSONObject valJson = WangPanAlBeiFenLj.getValueMd5(key);
                    String md5 = valJson.getString("md5");
                    if (md5.equals(FileUtil.readFileNei(key + "uploadMd5"))) {
                        return;
                    }
                    JSONObject cloudJson = WangPanAlBeiFenLj.selectQiTa().getJSONObject(key);
                    if (cloudJson == null || !md5.equals(cloudJson.getString("md5"))) {
                        // The existing cloud fileId is passed when the key is already in the
                        // cloud, and null when it is new.
                        WangPanAlBeiFenLj.uploadQiTa(key + "_" + md5 + ".da", valJson.getString("value"),
                                cloudJson == null ? null : cloudJson.getString("fileId"));
                    }
                    FileUtil.saveFileNei(key + "uploadMd5", md5);
                } catch (Exception e) {
                    CommonUtil.i("云端接口", "上传设置失败", e);
                }
            }
        }.start();
    }
}
