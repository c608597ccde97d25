/*
 * Opens a full-screen pager over the image bytes in GlobalData.imageList, laid out behind the
 * status bar with both system bars hidden, starting at the page given by the "position" extra.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.ms.common.adapter.AdapterTuPian;
import cn.ms.util.GlobalData;
import cn.ms.util.PingMuUtil;
import cn.ms.zuJian.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTuPianLiulan extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tu_pian_liulan);

        // 布局延伸到状态栏下
        View decorView = getWindow().getDecorView();
        // The fullscreen layout flag is added to the current flags, so flags that are already set
        // are kept.
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        PingMuUtil.hideZtl();

        PingMuUtil.hideDhl();

        int position = getIntent().getIntExtra("position", 0);

        // Null entries are skipped, so position indexes the filtered list; for example, with [a,
        // null, b] and position 1, page b is opened.
        List<byte[]> zgList = new ArrayList<byte[]>();
        for (Object obj1 : GlobalData.imageList) {
            byte[] zg = (byte[]) obj1;
            if (zg != null) {
                zgList.add(zg);
            }
        }

        ViewPager viewpager = findViewById(R.id.viewrpager);
        viewpager.setAdapter(new AdapterTuPian(zgList));
        viewpager.setCurrentItem(position);
    }
}
