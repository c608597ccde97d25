/*
 * Creates a second SQLite file and, the first time it is opened, builds six tables in onCreate.
 * ZhuanJiVo and KanShuVo hold a value under a string id, FileVo adds an order number and insert
 * time, and ShouCangVo, SouSuoVo and ShuQianVo carry grouping, type, time and text columns.
 * GlobalData.contextApp is passed as the context, so it has to be set before a helper is built.
 * onCreate does not run again for an existing file, so schema edits here reach installed databases
 * only through a raised version handled in onUpgrade.
 */
package cn.ms.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;

public class DBHelper2 extends SQLiteOpenHelper {
    
    private static final String dbName = "DBHelper2.db";
    /**
     * At version 1 nothing upgrades: onUpgrade only logs the old and new numbers, so raising this
     * alone leaves all six tables as they are.
     */
    private static final int dbVersion = 1;
    
    public DBHelper2(){
        super(GlobalData.contextApp,dbName,null,dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CommonUtil.i("DBHelper2接口","创建表");
        String sql = "create table ZhuanJiVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "value  VARCHAR(999999),\n"+
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX ZhuanJiVo_id ON ZhuanJiVo (id);");

        sql = "create table KanShuVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "value  VARCHAR(999999),\n"+
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX KanShuVo_id ON KanShuVo (id);");

        sql = "create table FileVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "value  VARCHAR(999999),\n"+
                "orderNo  INT,\n" +
                "inserTime  INT,\n" +
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX FileVo_id ON FileVo (id);");

        sql = "create table ShouCangVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "fenZu  VARCHAR(60),\n"+
                "leiXing  INT,\n" +
                "value  VARCHAR(999999),\n"+
                "updateTime  INT,\n" +
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX ShouCangVo_id ON ShouCangVo (id);");
        // ShouCangVo also gets indexes on fenZu and leiXing, so queries filtered by group or type
        // can use them instead of scanning the table.
        db.execSQL("CREATE INDEX ShouCangVo_fenZu ON ShouCangVo (fenZu);");
        db.execSQL("CREATE INDEX ShouCangVo_leiXing ON ShouCangVo (leiXing);");

        sql = "create table SouSuoVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "searchVoStr  VARCHAR(999999),\n"+
                "value  VARCHAR(999999),\n"+
                "updateTime  INT,\n" +
                "biaoZhi  VARCHAR(60),\n" +
                "primary key (id)\n"+
                ");\n";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX SouSuoVo_id ON SouSuoVo (id);");

        sql = "create table ShuQianVo(\n" +
                "id  VARCHAR(90)  not null,\n"+
                "albumId  VARCHAR(60) ,\n"+
                "title  VARCHAR(100) ,\n"+
                "orderNo  INT,\n" +
                "text  VARCHAR(999999),\n"+
                "beiZhu  VARCHAR(999999),\n"+
                "albumVoStr  VARCHAR(999999),\n"+
                "updateTime  INT,\n" +
                "primary key (id)\n"+
                ");\n";
        // ShuQianVo gets no separate id index, but its primary key still gives SQLite an automatic
        // index on id.
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CommonUtil.i("DBHelper2接口","更新数据库，oldVersion="+oldVersion+"，newVersion="+newVersion);
    }
}
