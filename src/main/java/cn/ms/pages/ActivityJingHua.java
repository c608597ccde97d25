/*
 * Shows one album's downloaded text after the saved text rules are applied, and lets the user
 * long-press a selection to copy it or turn it into a new removal rule. onCreate applies the font
 * settings and decodes the search and album objects from JSON Intent extras. It then builds zhuUrl
 * as a heading line followed by the file text. Each onStart passes zhuUrl through JingHuaLj.guoLv,
 * so rules changed on the management page take effect on return. A removal edits the displayed
 * zhuUrlTemp at once, prepends a rule to GlobalData.jingHuaList and writes that list to the
 * "jingHuaStr" file.
 */
package cn.ms.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ms.common.luoji.JingHuaLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.vo.SheZhiVo;
import cn.ms.util.FileUtil;
import cn.ms.util.FuZhiUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.OnSelectListener;
import com.jaeger.library.SelectableTextHelper;

/**
 * 净化页面接口
 */
public class ActivityJingHua extends MyActivity {
    
    private String tag = "ActivityJingHua接口";
    
    /**
     * Supplies the title and id stored in each new rule, and the id handed to the filter in
     * onStart.
     */
    private SearchVo searchVo;
    AlbumVo albumVo;
    private TextView neiRongId;
    
    /**
     * Raw text: "orderNo：title", a newline, the file contents and a trailing newline. It is kept
     * unfiltered so onStart can re-apply the rules from scratch.
     */
    private String zhuUrl = "";
    /**
     * Text currently on screen: zhuUrl after filtering plus any removals made on this page since
     * the last onStart.
     */
    private String zhuUrlTemp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jing_hua);
        
        GlobalData.yeMian = "ActivityJingHua";
        
        ScrollView huaDongId = (ScrollView) findViewById(R.id.huaDongId);
        neiRongId = (TextView) findViewById(R.id.neiRongId);
        SheZhiVo sheZhiVo = GlobalData.sheZhiVo;
        neiRongId.setTextSize(sheZhiVo.getZiTiDaXiao());
        // With a multiplier of 0, the line height becomes just the added amount, so hangJu 5 gives
        // 50-pixel lines.
        neiRongId.setLineSpacing(sheZhiVo.getHangJu() * 10, 0);
        
        Intent intent = getIntent();
        searchVo = JSON.parseObject(intent.getStringExtra("searchVoStr"), SearchVo.class);
        // Both objects arrive as fastjson strings. albumVo is dereferenced on the next lines, so
        // the "albumVoStr" extra must be present.
        albumVo = JSON.parseObject(intent.getStringExtra("albumVoStr"), AlbumVo.class);
        // Optional passage to scroll to once the text is laid out.
        String duanText = intent.getStringExtra("duanText");

        zhuUrl = XiaZaiUtil.readFileKan(albumVo);
        zhuUrl = albumVo.getOrderNo() + "：" + albumVo.getTitle() + "\n" + zhuUrl + "\n";

        // Posted to the view so that it runs after layout, when getLayout() is available. It
        // searches zhuUrlTemp, the filtered text that onStart sets, not the raw zhuUrl.
        neiRongId.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotEmpty(duanText)) {
                    int indexOf = zhuUrlTemp.indexOf(duanText);
                    int lineForOffset = neiRongId.getLayout().getLineForOffset(indexOf);
                    int lineHeight = neiRongId.getLineHeight() * lineForOffset;
                    huaDongId.scrollTo(0, lineHeight);
                }
            }
        });
        
        // 长按编辑内容（复制、删除）
        SelectableTextHelper build = new SelectableTextHelper.Builder(neiRongId)
                .setSelectedColor(getResources().getColor(R.color.lanSeQianCss))
                .setCursorHandleColor(getResources().getColor(R.color.lanSe2Css))
                .setCursorHandleSizeInDp(20)
                .build();
        build.setSelectListener(new OnSelectListener() {
            public void onShiShiSelected(String text) {
            }
            public void onSuccess(String biaoZhi, String text) {
                // Flag "1" means copy; every other flag is treated as a delete request.
                if ("1".equals(biaoZhi)) { // 复制
                    FuZhiUtil.set(text);
                    Util.showToast("复制成功");
                } else { // 删除
                    // A selection is accepted only if it is 2 to 200 characters long; the same
                    // limits apply on the management page.
                    if (StringUtil.isEmpty(text) || text.length() < 2) {
                        Util.showToast("失败：不能小于2个字符");
                        return;
                    } else if (text.length() > 200) {
                        Util.showToast("失败：一条数据最多200个字符");
                        return;
                    }
                    JingHuaVo jingHuaVo = new JingHuaVo();
                    // A selected rule whose replacement text is empty, scoped to this album
                    // through the search id.
                    jingHuaVo.setXuanZhong(1);
                    jingHuaVo.setTitle(searchVo.getTitle());
                    jingHuaVo.setText1(text);
                    jingHuaVo.setText2("");
                    jingHuaVo.setAlbumId(searchVo.getId());
                    // 删除测试
                    try {
                        // replace treats the selection as literal text. If it fails, the
                        // exception is caught here and nothing is saved.
                        zhuUrlTemp = zhuUrlTemp.replace(jingHuaVo.getText1(), "");
                        // Updates the screen directly instead of re-running the filter; the next
                        // onStart rebuilds it from the saved rules.
                        neiRongId.setText(zhuUrlTemp);
                    } catch (Exception e) {
                        Util.showModal("删除失败：" + StringUtil.exceptionToString(e));
                        return;
                    }
                    // 保存
                    try {
                        // The rule is prepended, serialized, and the JSON is parsed back as a
                        // check before being written to the file. If any step throws, remove(0)
                        // takes the rule out of the list again, but the removal already made on
                        // screen is not undone.
                        GlobalData.jingHuaList.add(0, jingHuaVo);
                        String jingHuaStr = JSON.toJSONString(GlobalData.jingHuaList);
                        JSON.parseArray(jingHuaStr);
                        FileUtil.saveFile("jingHuaStr", jingHuaStr);
                    } catch (Exception e) {
                        GlobalData.jingHuaList.remove(0);
                        Util.showModal("这条数据内有特殊符号，删除失败");
                        return;
                    }
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        GlobalData.yeMian = "ActivityJingHua";
        // 显示过滤后的内容
        zhuUrlTemp = JingHuaLj.guoLv(searchVo.getId(), zhuUrl);
        neiRongId.setText(zhuUrlTemp);
    }
    
    public void jingHuaGuanLiClick(View view) {
        // Starts the management page from the shared GlobalData.contextTemp instead of from this
        // activity.
        Context context = GlobalData.contextTemp;
        Intent intent = new Intent(context, ActivityJingHuaGuanLi.class);
        context.startActivity(intent);
    }

}
