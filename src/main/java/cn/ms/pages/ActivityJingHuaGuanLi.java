/*
 * Lists the stored text rules and lets the user add custom rules through a dialog. The rows come
 * from AdapterJingHuaGuanLi. On every onPause, the adapter's getAll() is written to the
 * "jingHuaStr" file, the same file ActivityJingHua writes, so additions made here reach disk when
 * the page pauses. In tianJiaClick a single JingHuaVo is built per dialog, and the regex toggle
 * edits its flag. Saving checks length, duplicates and regex syntax, then prepends the rule to
 * GlobalData.jingHuaList and refreshes the adapter.
 */
package cn.ms.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterJingHuaGuanLi;
import cn.ms.common.vo.JingHuaVo;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

/**
 * 净化管理页面接口
 */
public class ActivityJingHuaGuanLi extends MyActivity {

    private String tag = "ActivityJingHuaGuanLi接口";
    
    /**
     * getAll() feeds both the duplicate check and the file write in onPause.
     */
    private AdapterJingHuaGuanLi itemAdapter;
    
    Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jing_hua_guan_li);
        
        GlobalData.yeMian = "ActivityJingHuaGuanLi";
        context = this;
        
        // 列表适配器
        ListView listId = (ListView) findViewById(R.id.listId);
        itemAdapter = new AdapterJingHuaGuanLi(ActivityJingHuaGuanLi.this);
        listId.setAdapter(itemAdapter);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        GlobalData.yeMian = "ActivityJingHuaGuanLi";
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when leaving the page, so the file mirrors the adapter's
        // contents at that moment.
        FileUtil.saveFile("jingHuaStr", JSON.toJSONString(itemAdapter.getAll()));
    }
    
    public void tianJiaClick(View view) {
        // The check uses "> 300", so with 300 rows one more rule can be added, and from 301 rows
        // on the dialog is refused.
        if (itemAdapter.getCount() > 300) {
            Util.showModal("失败：最多300条数据，请删除一些");
            return;
        }
        
        View inflate = Util.getDialogZhongMatch(true, R.layout.dialog_jing_hua);
        
        EditText text1Id = (EditText) inflate.findViewById(R.id.text1Id);
        EditText text2Id = (EditText) inflate.findViewById(R.id.text2Id);
        ImageView xuanZhong1View = (ImageView) inflate.findViewById(R.id.xuanZhong1Id);
        ImageView xuanZhong2Id = (ImageView) inflate.findViewById(R.id.xuanZhong2Id);
        
        View quanJuView = inflate.findViewById(R.id.quanJuId);
        View zhengZeView = inflate.findViewById(R.id.zhengZeId);
        View baoCunView = inflate.findViewById(R.id.baoCunId);

        // The global option is drawn as selected. On save every custom rule gets quanJuFlag 1, and
        // its click handler only explains that it cannot be turned off.
        xuanZhong1View.setBackground(context.getResources().getDrawable(R.drawable.xuan_zhong2));
        // Created once per dialog and captured by the listeners below. The regex flag lives on
        // this object until save copies the texts into it.
        final JingHuaVo jingHuaVo = new JingHuaVo();
        
        // 全局关闭
        quanJuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showModal("自定义的不支持关闭全局");
            }
        });
        
        // 正则表达式
        zhengZeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares against 0, so any other starting value is treated as on and
                // the first tap turns it off.
                if (jingHuaVo.getZhengZeFlag() == 0) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.xuan_zhong2);
                    xuanZhong2Id.setBackground(drawable);
                    jingHuaVo.setZhengZeFlag(1);
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.xuan_zhong1);
                    xuanZhong2Id.setBackground(drawable);
                    jingHuaVo.setZhengZeFlag(0);
                }
            }
        });

        // 保存
        baoCunView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before validation, so a failed check discards what was
                // typed.
                Util.guanBiDialog();
                String text1 = text1Id.getText().toString();
                if (StringUtil.isEmpty(text1) || text1.length() < 2) {
                    Util.showToast("失败：不能小于2个字符");
                    return;
                } else if (text1.length() > 200) {
                    Util.showToast("失败：一条数据最多200个字符");
                    return;
                }
                // Duplicates are matched on text1 only, as an exact, case-sensitive string,
                // regardless of text2 or the regex flag.
                for (JingHuaVo j : itemAdapter.getAll()) {
                    String text11 = j.getText1();
                    if (text1.equals(text11)) {
                        Util.showToastLong("这条数据已存在，不用保存。");
                        return;
                    }
                }

                // 保存测试
                String text2 = text2Id.getText().toString();
                // For regex rules, a dry run on a fixed sample. It compiles text1 as a pattern and checks text2 as
                // a replacement; the result is discarded. A bad expression stops the save here.
                if (jingHuaVo.getZhengZeFlag() == 1) {
                    try {
                        "测试数据：这条数据内有特殊符号".replaceAll(text1, text2);
                    } catch (Exception e) {
                        Util.showModal("添加失败：正则表达式有问题，请检查语法\n" + StringUtil.exceptionToString(e));
                        return;
                    }
                }
                // 保存
                try {
                    jingHuaVo.setText1(text1);
                    jingHuaVo.setText2(text2);
                    jingHuaVo.setXuanZhong(1);
                    jingHuaVo.setQuanJuFlag(1);
                    jingHuaVo.setTitle("自定义");
                    // Prepends and checks that the list still serializes and parses. On failure
                    // remove(0) takes the new rule out again. Nothing is written to the file here;
                    // that happens in onPause.
                    GlobalData.jingHuaList.add(0, jingHuaVo);
                    String jingHuaStr = JSON.toJSONString(GlobalData.jingHuaList);
                    JSON.parseArray(jingHuaStr);
                } catch (Exception e) {
                    GlobalData.jingHuaList.remove(0);
                    Util.showModal("这条数据内有特殊符号，保存失败");
                    return;
                }
                // The list is refreshed only after a successful add, since every failure path
                // returns first.
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

}
