/*
 * Creates the SQLite file holding a single KeyVo table, a string id primary key with a text value,
 * and opens it with the application context kept in GlobalData. KeyMapper builds its connections
 * from this helper.
 */
package cn.ms.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;

public class DBHelper1 extends SQLiteOpenHelper {

    private static final String dbName = "DBHelper1.db";
    /**
     * A raised number makes SQLiteOpenHelper call onUpgrade, which changes nothing here.
     */
    private static final int dbVersion = 7;

    public DBHelper1(){
        super(GlobalData.contextApp,dbName,null,dbVersion);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        CommonUtil.i("DBHelper1接口","创建表");
        String sql = "create table KeyVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "value  VARCHAR(999999),\n"+
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX KeyVo_id ON KeyVo (id);");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
