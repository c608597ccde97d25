/*
 * Search screen that filters either the bookshelf list or the history list by title. It re-runs
 * the filter after every edit and on the search icon. The source list is taken from GlobalData by
 * reference when the screen is created. One adapter is created on the first search and reused
 * after that. Focus and the soft keyboard are requested after a short delay.
 */
package cn.ms.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ms.common.adapter.AdapterJiLuItem;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.GlobalData;
import cn.ms.zuJian.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */

public class ActivityShuJiaSouSuo extends MyActivity {
    AdapterJiLuItem adapterJiLuItem;
    Context context;

    List<SearchVo> dataList;
    EditText editTextId;
    ListView searchItemListId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shu_jia_sou_suo);
        this.context = this;
        GlobalData.yeMian = "ActivityShouCangSouSuo";

        ImageView souSuoId = this.findViewById(R.id.souSuoId);
        this.editTextId = this.findViewById(R.id.editTextId);
        this.searchItemListId = this.findViewById(R.id.searchItemListId);

        // 0, which is also the default when the extra is absent, selects GlobalData.shouCangList;
        // any other value selects GlobalData.liShiList.
        int viewPagerNo = getIntent().getIntExtra("viewPagerNo", 0);
        if (viewPagerNo == 0) {
            this.dataList = GlobalData.shouCangList;
            editTextId.setHint("书架搜索");
        } else {
            this.dataList = GlobalData.liShiList;
            editTextId.setHint("历史搜索");
        }

        souSuoId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden before filtering, so the results are
                // not covered.
                editTextId.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
                }
                souSuo();
            }
        });

        this.editTextId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every change to the text, not only on the icon.
                souSuo();
            }
        });

        // 延迟弹出软键盘
        GlobalData.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextId.requestFocus();
                //打开软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editTextId, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 660);
    }


    private void souSuo() {
        String editStr = this.editTextId.getText().toString();
        List<SearchVo> list = new ArrayList<>();
        // Matching is a case-sensitive substring test on getTitle, with the source order kept. For
        // example, the query "三" keeps "三体" and drops titles without it.
        for (SearchVo searchVo : this.dataList) {
            if (searchVo.getTitle().contains(editStr)) {
                list.add(searchVo);
            }
        }

        // No adapter is set until the first search, so the list is blank when the screen opens.
        // Later searches pass the new list to update and call notifyDataSetInvalidated so the rows
        // are rebuilt.
        if (null == this.adapterJiLuItem) {
            this.adapterJiLuItem = new AdapterJiLuItem(this.context, list);
            this.adapterJiLuItem.setJiLuPage(0);
            this.searchItemListId.setAdapter(adapterJiLuItem);
        } else {
            this.adapterJiLuItem.update(list);
            this.adapterJiLuItem.notifyDataSetInvalidated();
        }
    }
}
