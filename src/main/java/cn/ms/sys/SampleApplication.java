/*
 * Fills GlobalData with the application context and a start-up counter when the process starts,
 * then runs full SampleLj initialisation only if the stored "yinSiXieYi" file has content;
 * otherwise it only touches the database through KanShuMapper.
 */
package cn.ms.sys;

import android.app.Application;

import cn.ms.db.mapper.KanShuMapper;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;

public class SampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any other step so code reached from SampleLj.init or KanShuMapper can already
        // use GlobalData.
        GlobalData.contextTemp = this;
        GlobalData.contextApp = this.getApplicationContext();
        GlobalData.qiDongXunXu = 1;

        if(StringUtil.isNotEmpty(FileUtil.readFileNei("yinSiXieYi"))){
            new SampleLj().init(this);
        }else{
            //未同意隐私协议时只访问数据库
            KanShuMapper.get("123");
        }

    }
}
