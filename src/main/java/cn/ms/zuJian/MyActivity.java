package cn.ms.zuJian;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.ms.common.jicheng.KanShuJc;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.Util;

/**
 * 所有页面的父类
 * Every screen registers itself as GlobalData.contextTemp (dialogs, toasts and file paths use it),
 * works out day or night from the settings and the system, and gets the skin as window background.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalData.contextTemp = this;

        // 日间/夜间：跟随系统时按系统的uiMode决定（33、46、43为夜间，同ActivityBeiJing）
        GlobalData.uiMode = getResources().getConfiguration().uiMode;
        // 新进程的第一个页面：先读存着的设置（分组列表还空着就是还没读过，CommonUtil.init 在它之后）
        if (GlobalData.sheZhiVo.getFenZuGuanLiList().isEmpty()) {
            CommonUtil.slsChuLi("sheZhiVoStr", FileUtil.readFile("sheZhiVoStr"), false);
        }
        SheZhiVo sheZhiVo = GlobalData.sheZhiVo;
        if (sheZhiVo.getGenSuiXiTong() == 1) {
            if (GlobalData.uiMode == 33 || GlobalData.uiMode == 46 || GlobalData.uiMode == 43) {
                sheZhiVo.setBaiOrHei("2");
            } else {
                sheZhiVo.setBaiOrHei("1");
            }
        }
        // Only "1" is day; any other value is night, as in ActivityBeiJing.
        GlobalData.isYeJian = !"1".equals(sheZhiVo.getBaiOrHei());

        // 背景：网络图片（范围"1"只在看书页面）或皮肤颜色
        try {
            String url = GlobalData.isYeJian ? sheZhiVo.getBeiJing2Url() : sheZhiVo.getBeiJing1Url();
            if (url != null && url.contains("http")) {
                if (!"1".equals(sheZhiVo.getBeiJingFanWei()) || this instanceof KanShuJc) {
                    CommonUtil.imageBeiJing(url, this);
                }
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Util.getPiFu(this)));
            }
        } catch (Exception e) {
            CommonUtil.i("MyActivity接口", "背景", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到前台
        GlobalData.contextTemp = this;
        GlobalData.isHouTai = false;
    }

    // 返回
    public void fanHuiId(View view) {
        finish();
    }
}
