/*
 * Test screen with three buttons that exercise the local database and write what they find to the
 * log through CommonUtil.i. click1 builds 5000 sample records on a new thread and stores them with
 * one ShouCangMapper.setListQuan call. click2 logs how many records are in the "默认分组" group.
 * click3 logs each index definition found in sqlite_master.
 */
package cn.ms.pages;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ShouCangMapper;
import cn.ms.db.sql.SqlFactory;
import cn.ms.util.CommonUtil;
import cn.ms.util.StringUtil;
import cn.ms.util.Util;
import cn.ms.zuJian.MyActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityDb extends MyActivity {

    /**
     * Log tag for this screen's messages.
     */
    private static final String tag = "ActivityDb接口";
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db);
    }

    public void click1(View view) {
        try {
            new Thread() {
                @Override public void run() {

                    CommonUtil.i(tag, "1");
                    List<SearchVo> list = new ArrayList<>();
                    // Each of the 5000 records gets a fresh id from StringUtil.getId, reuses it as
                    // the album id, and is numbered in its title from 0 to 4999; all other fields
                    // are the same.
                    for (int i=0; i<5000; i++) {
                        SearchVo vo = new SearchVo();
                        vo.setId(StringUtil.getId());
                        vo.setAlbumId(vo.getId());
                        vo.setTitle("斗破苍穹斗" + i);
                        vo.setCore("xin");
                        vo.setZhuBo("西红柿");
                        vo.setIsSerial(1);
                        vo.setFenZu("默认分组");
                        vo.setFromUrl("http://gips3.baidu.com/it/u=3886271102,3123389489&fm=3028&app=3028&f=JPEG&fmt=auto?w=1280&h=960");
                        vo.setCover_path("http://gips3.baidu.com/it/u=3886271102,3123389489&fm=3028&app=3028&f=JPEG&fmt=auto?w=1280&h=960");
                        vo.setShortIntro("\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a\u4f60\u597d\u554a");
                        list.add(vo);
                    }
                    CommonUtil.i(tag, "2");
                    // All 5000 records go to the mapper in a single call, after they are built.
                    ShouCangMapper.setListQuan(list);

                    CommonUtil.i(tag, "666");
                }
            }.start();
        } catch (Exception e) {
            Util.showModal("入库出错："+e.getMessage());
            CommonUtil.i("ActivityDb接口", "入库出错：", e);
        }
    }
    public void click2(View view) {
        CommonUtil.i("ActivityDb接口", "1");
        String fenZu = "默认分组";

        // Runs the count on the main thread and only logs the result.
        int qwe = ShouCangMapper.selectfenZuCount(fenZu);
        CommonUtil.i("ActivityDb接口", "qwe=" + qwe);
    }
    public void click3(View view) {
        CommonUtil.i("ActivityDb接口", "1");
        selectCount();
        CommonUtil.i("ActivityDb接口", "结束");
    }
    /**
     * Logs each row of sqlite_master whose type is 'index' as a JSON object keyed by column name,
     * such as name, tbl_name and sql. It always returns 0, so the result carries no count.
     */
    public static int selectCount() {
        SQLiteDatabase sqLiteDatabase = SqlFactory.getCon();
        Cursor cursor = null;// 承载数据库查询到的结果
        try {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type='index';", null);
            while (cursor.moveToNext()) {// 循环遍历得到
                JSONObject jsonObject = new JSONObject();
                // Every column is read as a string, so a numeric value such as rootpage is logged
                // as text.
                for (int i=0; i<cursor.getColumnCount(); i++) {
                    jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                }
                CommonUtil.i("Column接口: ", jsonObject.toJSONString());
            }
            return 0;
        } finally {
            // Only the cursor is closed here; the handle from SqlFactory.getCon is left open.
            if (cursor != null) { cursor.close(); }
        }
    }
}
