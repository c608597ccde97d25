/*
 * Searches the full text of the current book's chapters and lets the user jump to a hit. onCreate
 * builds quanWenAlbumVoMap from the chapter lists stored under GlobalData.searchVo's id, keyed by
 * each chapter's file name with xiakan removed; souSuoZhangJie queries the text rows for
 * GlobalData.searchVoKan's id, maps each row back to its chapter through that map, and fills the
 * adapter with one display item per snippet. Clicking a hit passes the snippet and term to TtsLxLj
 * and GlobalData and opens the chapter. The static instance and the map are cleared in onDestroy.
 */
package cn.ms.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ms.common.adapter.AdapterQuanWenSou;
import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.db.mapper.KanShuMapper;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.db.vo.KanShuVo;
import cn.ms.db.vo.ZhuanJiVo;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.XiaZaiUtil;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ActivityQuanWenSouSuo extends MyActivity {
    public static ActivityQuanWenSouSuo instance;
    public Map<String, AlbumVo> quanWenAlbumVoMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_wen_sou_suo);
        GlobalData.yeMian = "ActivitySouSuoQuanWen";
        instance = this;
        ListView listView = findViewById(R.id.listId);
        final EditText editTextId = (EditText) findViewById(R.id.editTextId);
        final View souSuoView = (View) findViewById(R.id.souSuoId);
        List<AlbumVo> albumVoList = new ArrayList<>();
        final AdapterQuanWenSou simpleAdapter = new AdapterQuanWenSou(this, albumVoList);
        listView.setAdapter(simpleAdapter);
        if (quanWenAlbumVoMap.isEmpty()) {
            List<ZhuanJiVo> zhuanJiVoList = ZhuanJiMapper.getListLike(GlobalData.searchVo.getId());
            for (ZhuanJiVo vo : zhuanJiVoList) {
                List<AlbumVo> albumVoList2 = JSON.parseArray(vo.getValue(), AlbumVo.class);
                for (AlbumVo vo2 : albumVoList2) {
                    // XiaZaiUtil.getKanFileName with false gives the key; removing xiakan makes it
                    // match the stripped row ids in the search, and a later chapter with the same
                    // key overwrites an earlier one.
                    String key = XiaZaiUtil.getKanFileName(vo2, false);
                    quanWenAlbumVoMap.put(key.replace("xiakan", ""), vo2);
                }
            }
        }

        // The keyboard is requested 160 ms after create through GlobalData.handler rather than
        // during onCreate; flag 1 is InputMethodManager.SHOW_IMPLICIT.
        GlobalData.handler.postDelayed(new Runnable() {
            public void run() {
                //打开软键盘
                editTextId.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editTextId, 1);
                }
            }
        }, 160);
        souSuoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                souSuoZhangJie(simpleAdapter, editTextId);
            }
        });
        editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int arg1, KeyEvent arg2) {
                // Only the keyboard's search action runs the query and is consumed; other actions
                // return false for default handling.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    souSuoZhangJie(simpleAdapter, editTextId);
                    return true;
                }
                return false;
            }
        });
        //章节列表事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AlbumVo albumVo = (AlbumVo) simpleAdapter.getItem(position);
                // The short snippet and the term go to TtsLxLj.duanText and GlobalData.duanKw, and
                // the real chapter is parsed back from the JSON kept in playPathAacv224.
                TtsLxLj.duanText = albumVo.getBeiYong1();
                GlobalData.duanKw = albumVo.getBeiYong2();
                AlbumVo albumVo2 = JSON.parseObject(albumVo.getPlayPathAacv224(), AlbumVo.class);
                ZhuanJiLuoJi.getInstance().tiaoNeiRong(GlobalData.searchVo, albumVo2);
            }
        });
    }

    private void souSuoZhangJie(AdapterQuanWenSou simpleAdapter, EditText editTextId) {
        editTextId.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editTextId.getWindowToken(), 0);
        }
        List<AlbumVo> albumVoList = new ArrayList<>();
        String contain = editTextId.getText().toString();
        // 用户输入按字面匹配，不作为正则
        String containRegex = Pattern.quote(contain);
        List<KanShuVo> kanShuVoList = KanShuMapper.getListLike(GlobalData.searchVoKan.getId(), contain);
        for (KanShuVo kanShuVo : kanShuVoList) {
            // Strips linShi, xiakan and huankan from the row id so it matches a map key; the loop
            // relies on each matched row having its chapter in the map.
            String linShiCore = kanShuVo.getId().replace("linShi", "").replace("xiakan", "").replace("huankan", "");
            AlbumVo albumVo2 = quanWenAlbumVoMap.get(linShiCore);
            String json = JSON.toJSONString(albumVo2);
            // The pattern takes up to 10 characters before and 30 after each literal match, e.g.
            // term ab in xyzabcd yields xyzabcd; '.' stops at line breaks, so a snippet stays
            // within one line.
            List<String> contents = StringUtil.getZhengZeList(kanShuVo.getValue(), "." + "{0,10}" + containRegex + "." + "{0,30}");
            for (String content : contents) {
                // A tighter window of 5 characters either side, taken inside the snippet, becomes
                // beiYong1, the text handed on at click time.
                String zuoYou = StringUtil.getZhengZe(content, "." + "{0,5}" + containRegex + "." + "{0,5}");
                AlbumVo albumVo = new AlbumVo();
                albumVo.setTrackId(albumVo2.getTrackId());
                albumVo.setOrderNo(albumVo2.getOrderNo());
                albumVo.setTitle(albumVo2.getTitle());
                // Each literal occurrence of the term in the snippet is wrapped in an orange span
                // for display, while the whole chapter JSON rides along in playPathAacv224.
                albumVo.setPlayPathAacv164(content.replace(contain, "<span  style='color:#FF6600;'>" + contain + "</span>"));
                albumVo.setPlayPathAacv224(json);
                albumVo.setBeiYong1(zuoYou);
                albumVo.setBeiYong2(contain);
                albumVoList.add(albumVo);
            }
        }

        // Order numbers compare as integers, so chapter 2 sorts before 10; the sort is stable, so
        // hits within one chapter keep the order they were found in.
        Collections.sort(albumVoList, new Comparator<AlbumVo>() {
            @Override
            public int compare(AlbumVo o1, AlbumVo o2) {
                return Integer.valueOf(o1.getOrderNo()).compareTo(Integer.valueOf(o2.getOrderNo()));
            }
        });
        simpleAdapter.shuanXin(albumVoList);
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalData.yeMian = "ActivitySouSuoQuanWen";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static instance and the map lets the next open rebuild the lookup from
        // storage.
        instance = null;
        quanWenAlbumVoMap.clear();
    }
}
