/*
 * Maps plain Java objects to SQLite tables by reflection, using the class's simple name as the
 * table name and its declared field names as column names. Callers borrow a connection from
 * getCon, pass it to the insert, update, delete and select helpers, and hand it back through
 * guiHuan, which keeps at most three idle connections in a shared static list. Multi-condition
 * queries and deletes share one builder, selectSqlDuo, which turns a map of column to Object[]
 * into a where clause plus a trailing order by. Read results come back either as JSONObject rows
 * or as new entity instances filled by getParamToVo.
 */
package cn.ms.db.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.function.db.vo.SqlVo;
import cn.ms.db.helper.DBHelper2;
import cn.ms.db.mapper.KeyMapper;
import cn.ms.util.CommonUtil;
import cn.ms.util.DateUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every caller in the process shares one pool and one release timer; the
 * pool methods are synchronized on the class.
 */
public class SqlFactory {

    private final static String like = " like '";
    private final static String zuoBfh = " like '%";
    private final static String youBfh = "%' ";
    private final static String danYinHao = "'";
    /**
     * Log tag prefixed with the global version string, used by the CommonUtil and LogUtilHou calls
     * below.
     */
    private static String tag = GlobalData.version + "SqlFactory5\u63a5\u53e3";
    /**
     * Date patterns used by getValue to render Date conditions; insertList formats dates through
     * DateUtil instead.
     */
    private static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    private static final String yyyyMMdd = "yyyy-MM-dd";

    /**
     * 连接池
     */
    private static List<SQLiteDatabase> poolList = new ArrayList<SQLiteDatabase>();

    /**
     * 用于释放多余的池
     */
    private static boolean xianChengFlag = true;

    /**
     * 申请连接.
     */
    public synchronized static SQLiteDatabase getCon() {
        // Any failure, including in opening a fresh database, is logged with the current pool size
        // and rethrown as an unchecked exception, so callers never receive null.
        try {
            // Only the first call after each release cycle starts the timer thread; the flag stays
            // false until that thread finishes, so at most one timer runs at a time.
            if (xianChengFlag) {
                xianChengFlag = false;
                //后台线程1分钟后释放池子
                new Thread() {
                    // Roughly one minute after being started, closes every pooled connection and
                    // the KeyMapper resources, then re-arms the flag so the next getCon starts a
                    // new cycle.
                    @Override
                    public void run() {
                        try {
                            // Exceptions here, including an interrupt, are swallowed, and
                            // xianChengFlag then stays false, so no further timer is started.
                            Thread.sleep(1000 * 60);
                            // Both release calls pass true, which is the only argument that
                            // actually closes anything.
                            KeyMapper.release(true);
                            release(true);
                            xianChengFlag = true;
                        } catch (Exception ignored) {
                        }
                    }
                }.start();
            }
            // With false, release leaves the pool untouched.
            release(false);
            SQLiteDatabase sdb;
            // An empty pool means a fresh writable database is opened through a new DBHelper2 and
            // switched to write-ahead logging.
            if (poolList.isEmpty()) {
                DBHelper2 helper2 = new DBHelper2();
                sdb = helper2.getWritableDatabase();
                sdb.enableWriteAheadLogging();
                return sdb;
            } else {
                // Connections are taken from the head of the list and removed, so a pooled
                // connection is never handed to two callers at once.
                sdb = poolList.get(0);
                poolList.remove(0);
                // A pooled entry closed by someone else since it was returned is replaced by a
                // newly opened one rather than handed out.
                if (sdb == null || !sdb.isOpen()) {
                    DBHelper2 helper2 = new DBHelper2();
                    sdb = helper2.getWritableDatabase();
                    sdb.enableWriteAheadLogging();
                }
                return sdb;
            }
        } catch (Exception e) {
            // The pool size is logged to help tell pool exhaustion apart from open failures.
            LogUtilHou.i(tag, "\u6c60\u5b50\u5927\u5c0f=" + poolList.size(), e);
            LogUtilHou.setHouTai();
            throw new RuntimeException("getCon" + "\u83b7\u53d6\u8fde\u63a5\u5931\u8d25", e);
        }
    }

    /**
     * 归还连接.
     *
     * @param db
     */
    public synchronized static void guiHuan(SQLiteDatabase db) {
        // A null argument is ignored, so returning the result of a failed borrow is harmless.
        if (db != null) {
            release(false);
            // Ending a transaction that was never marked successful rolls it back, so a connection
            // returned mid-transaction discards that work before reuse.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            // Caps idle connections at three; a fourth returned connection is closed instead of
            // pooled.
            if (poolList.size() < 3) {
                poolList.add(db);
            } else {
                db.close();
            }
        }


    }

    /**
     * 释放长期不用的连接
     */
    private synchronized static void release(boolean b) {
        // With true, ends any open transaction on each pooled connection, closes it and empties
        // the list; with false it does nothing.
        if (b) {
            for (SQLiteDatabase c : poolList) {
                if (c.inTransaction()) {
                    c.endTransaction();
                }
                c.close();
            }
            poolList.clear();
        }
    }


    /**
     * 插入实体类.
     *
     * @param obj
     * @param db
     */
    public static void insert(Object obj, SQLiteDatabase db) {
        // Reflection failures and ClassCastExceptions are wrapped in a RuntimeException.
        try {
            ContentValues values = new ContentValues();
            Class<?> clazz = obj.getClass();
            // Every declared field of the runtime class becomes a candidate column, so fields must
            // match table columns by name.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                String smallKey = field.getName();
                field.setAccessible(true);
                Object value = field.get(obj);
                // Null values and values whose toString is empty are left out, so the table's
                // column default applies to them.
                if ((value != null) && !value.toString().isEmpty()) {
                    if (value instanceof String) {
                        values.put(smallKey, (String) value);
                    } else if (value instanceof Long) {
                        values.put(smallKey, (Long) value);
                    } else {
                        // Any value that is neither String nor Long must be an Integer, or the
                        // cast fails and the call throws.
                        values.put(smallKey, (Integer) value);
                    }
                }
            }
            // The table name is the class's simple name. The insert result is not checked, so a
            // rejected row goes unreported.
            db.insert(clazz.getSimpleName(), null, values);
        } catch (Exception e) {
            throw new RuntimeException("insert" + "\u65b9\u6cd5\u5931\u8d25", e);
        }
    }


    /**
     * 批量插入.
     *
     * @param list
     * @param db   数据库连接
     */
    public static <T> void insertList(List<T> list, SQLiteDatabase db) throws Exception {
        // An empty list is rejected with an exception instead of producing an invalid statement.
        if (list.isEmpty()) {
            throw new RuntimeException("\u5165\u5e93sql\u62a5\u9519\uff1a\u4f20\u5165\u7684\u6570\u636e\u4e3a\u7a7a");
        }
        // The column list comes from the first element's class, so all elements are expected to
        // share that class and field order.
        Class<?> clazz = list.get(0).getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ");
        sb.append(clazz.getSimpleName());//表名字
        sb.append("(");
        Field[] fields = clazz.getDeclaredFields();
        // Index of the last column, used to avoid a trailing comma; the same index also closes
        // each value tuple.
        int mgrKouhao = fields.length - 1;
        for (int i = 0; i < fields.length; i++) {
            sb.append(fields[i].getName());
            if (i != mgrKouhao) {
                sb.append(",");
            }
        }
        sb.append(")values");

        int daBRMgrKouhao = list.size() - 1;
        // Builds one multi-row statement. For two objects with fields a and b it yields insert
        // into T(a,b)values('x',1),('y',2).
        for (int j = 0; j < list.size(); j++) {
            T obj = list.get(j);
            sb.append("(");
            Field[] temFields = obj.getClass().getDeclaredFields();
            for (int i = 0; i < temFields.length; i++) {
                // Values are read through the first element's Field objects, which line up with
                // the columns emitted above.
                Field valueFiled = fields[i];
                valueFiled.setAccessible(true);
                Object value = valueFiled.get(obj);
                if (value instanceof String) {
                    // Single quotes are doubled, so O'Neil is written as 'O''Neil'. Nulls and
                    // numbers go through StringBuilder.append, so a null becomes the SQL literal
                    // null.
                    sb.append("'" + ((String) value).replace("'", "''") + "'");
                } else if (value instanceof Date) {
                    sb.append("'" + DateUtil.dateToString((Date) value) + "'");
                } else {
                    sb.append(value);
                }
                if (i != mgrKouhao) {
                    sb.append(",");
                }
            }
            sb.append(")");
            if (j != daBRMgrKouhao) {
                sb.append(",");
            }
        }
        // Everything runs as one execSQL call, so the rows succeed or fail together, subject to
        // SQLite's limits on statement size.
        db.execSQL(sb.toString());
    }

    /**
     * 更新表
     *
     * @param key  主键名称
     * @param obj  更新的数据
     * @param db
     */
    public static void update(String key, Object obj, SQLiteDatabase db) {

        // An empty key name is rejected before any reflection happens.
        if (StringUtil.isEmpty(key)) {
            throw new RuntimeException("key\u4e0d\u80fd\u4e3a\u7a7a");
        }
        try {
            ContentValues values = new ContentValues();
            Class<?> clazz = obj.getClass();
            Field[] fields = clazz.getDeclaredFields();
            // keyValue holds the primary-key value and count the number of non-null non-key fields
            // gathered into values.
            String keyValue = null;
            int count = 0;//非空字段计数
            for (Field field : fields) {
                String smallKey = field.getName();
                field.setAccessible(true);
                Object value = field.get(obj);
                // The key field is never written into values, so the primary key itself is not
                // changed.
                if (key.equals(smallKey)) {
                    // The key field must hold a String, or the cast throws and the failure is
                    // wrapped below.
                    keyValue = (String) value;
                } else {
                    if (value != null) {
                        count++;
                        if (value instanceof String) {
                            values.put(smallKey, (String) value);
                        } else if (value instanceof Long) {
                            values.put(smallKey, (Long) value);
                        } else {
                            values.put(smallKey, (Integer) value);
                        }
                    }
                }
            }
            // When every non-key field is null there is nothing to set, so the call only logs and
            // returns without touching the database.
            if (count == 0) {
                CommonUtil.i(tag, "update\u5931\u8d25\uff1a\u5b9e\u4f53\u7c7b\u4e2d\uff0c\u6240\u6709\u7684\u5b57\u6bb5\u90fd\u4e3a\u7a7a\uff0c\u4e0d\u6267\u884cupdate\u65b9\u6cd5");
                return;
            }
            // Without a key value there is no row to target, so the method logs and returns
            // instead of updating the whole table.
            if (StringUtil.isEmpty(keyValue)) {
                CommonUtil.i(tag, "update\u5931\u8d25\uff1a" + key + "\u5b57\u6bb5\u4e3a\u7a7a\uff0c\u4e0d\u6267\u884cupdate\u65b9\u6cd5");
                return;
            }
            // The key value is bound as an argument, so quotes in it need no escaping; only rows
            // whose key column equals it change.
            db.update(clazz.getSimpleName(), values, key + "=?", new String[]{keyValue});
        } catch (Exception e) {
            throw new RuntimeException("update" + "\u65b9\u6cd5\u5931\u8d25", e);
        }

    }

    /**
     * 根据key且等于一个值删除数据
     *
     * @param db     数据库连接
     * @param ziduan 字段名称
     * @param value  值(不能为空)
     */
    public static void delete(Class<?> key, String ziduan, String value, SQLiteDatabase db) {
        // Both the column name and the value must be non-empty; otherwise an exception is thrown
        // before the database is touched.
        try {
            if (StringUtil.isEmpty(ziduan)) {
                throw new RuntimeException("\u5220\u9664\u5931\u8d25\uff1akey\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (StringUtil.isEmpty(value)) {
                throw new RuntimeException("\u5220\u9664\u5931\u8d25\uff1avalue\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String table = key.getSimpleName();
            // The value is bound as a parameter, and the table is the simple name of the class
            // passed in.
            db.delete(table, ziduan + "=?", new String[]{value});
        } catch (RuntimeException e) {
            // Validation exceptions are rethrown as they are, so their messages reach the caller
            // without an extra wrapper.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("deleteKey" + "\u65b9\u6cd5\u5931\u8d25", e);
        }
    }

    /**
     * 根据key字段批量删除
     *
     * @param key   要删除的表
     * @param ziDuan
     * @param list
     * @param db
     */
    public static void deleteList(Class<?> key, String ziDuan, List<String> list, SQLiteDatabase db) {
        // The column name is checked before the try, so this exception is not wrapped.
        if (StringUtil.isEmpty(ziDuan)) {
            throw new RuntimeException("\u5220\u9664\u5931\u8d25\uff1akey\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
        }
        try {
            String table = key.getSimpleName();
            // An empty list deletes nothing and returns without touching the database.
            if (list.isEmpty()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(ziDuan);
            sb.append(" in(");
            int i = 0;
            // Builds an in-list with quotes doubled. For ["a", "b'c"] and column id the clause is
            // id in('a','b''c'); a null element becomes 'null' through String.valueOf.
            for (String str : list) {
                i++;
                sb.append("'");
                sb.append(String.valueOf(str).replace("'", "''"));
                sb.append("'");
                if (i != list.size()) {
                    sb.append(",");
                }
            }
            sb.append(")");
            // The number of deleted rows is only logged, not returned.
            long count = db.delete(table, sb.toString(), null);
            CommonUtil.i(tag, table + "\u8868-deleteList=" + count);
        } catch (Exception e) {
            throw new RuntimeException("deleteKey" + "\u65b9\u6cd5\u5931\u8d25", e);
        }
    }

    /**
     * 根据key且像某个值删除数据
     *
     * @param objClass 实体类
     * @param ziduan   字段名称
     * @param key      值(不能为空)
     * @param db       数据库连接
     */
    public static long deleteLike(Class<?> objClass, String ziduan, String key, SQLiteDatabase db) {
        // Both inputs must be non-empty, so an empty key can never turn into a pattern that
        // matches every row.
        try {
            if (StringUtil.isEmpty(ziduan)) {
                throw new RuntimeException("\u5220\u9664\u5931\u8d25\uff1aziDuanName\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (StringUtil.isEmpty(key)) {
                throw new RuntimeException("\u5220\u9664\u5931\u8d25\uff1akey\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
            }
            String table = objClass.getSimpleName();
            // Uses a bound parameter instead of the quoting used elsewhere in this class.
            String where = ziduan + " like ?";
            // The key is wrapped as %key% for a substring match; for key ab this removes rows
            // whose column contains ab anywhere. The deleted-row count is logged and returned.
            long count = db.delete(table, where, new String[]{"%" + key + "%"});
            CommonUtil.i(tag, table + "\u8868-deleteLike=" + count + ",key=" + key);
            return count;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("deleteLike" + "\u65b9\u6cd5\u5931\u8d25", e);
        }
    }

    /**
     * 根据多个条件删除数据.
     *
     * @param objClass
     * @param param
     * @param db
     */
    public static long deleteExt(Class<?> objClass, Map<String, Object[]> param, SQLiteDatabase db) {
        // Reuses the select builder, so the same param rules apply, including the exception for a
        // map with no usable condition.
        String sql = selectSqlDuo(objClass, param, false, null);
        String table = objClass.getSimpleName();
        // Cuts the select at the first occurrence of where; from select * from T where a=1 it
        // keeps a=1, with its leading space, as the delete condition.
        int start = sql.indexOf("where");//取where之后的条件部分
        String where = sql.substring(start + 5);
        return db.delete(table, where, null);
    }

    /**
     * 执行sql语句(手动写sql)
     *
     * @param db
     * @param sql
     */
    public static List<JSONObject> selectSql(String sql, SQLiteDatabase db) {
        // Runs raw SQL with no bound arguments, so any values in the string must already be quoted
        // and escaped.
        List<JSONObject> list = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each column is read as a string keyed by its column name, so numbers come
                    // back as text; a repeated column name overwrites the earlier value in the row
                    // object.
                    json.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(json);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询单个数据的数量.
     *
     * @param objClass 实体类
     * @param key      值的名称
     * @param value    值
     * @param db       数据库连接
     * @return 统计数
     */
    public static int selectCount(Class<?> objClass, String key, Object value, SQLiteDatabase db) {
        // Stays 0 if the query returns no row.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectSqlDan(objClass, key, value, true), null);
            // The count query yields one row, so the loop just reads its first column.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;

    }

    /**
     * 查询多个数据的数量.
     *
     * @param objClass 实体类
     * @param param    条件
     * @param db       数据库连接
     * @return 统计数
     */
    public static int selectCount(Class<?> objClass, Map<String, Object[]> param, SQLiteDatabase db) {
        // Goes through selectSqlDuo with isCount set, so a map with no usable condition throws
        // instead of counting the whole table.
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = selectSqlDuo(objClass, param, true, null);
            cursor = db.rawQuery(sql, null);
            // The first column of the single result row holds the count.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据某个字段查询和key一样值的数据
     *
     * @param objClass       实体类
     * @param key            字段名称
     * @param value          要进行判断的值
     * @param db             数据库连接
     */
    public static <T> T selectKey(Class<T> objClass, String key, Object value, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Stays null when nothing matches.
            T obj = null;
            String sql = selectSqlDan(objClass, key, value, false);
            cursor = db.rawQuery(sql, null);
            // Each row overwrites obj, so with several matches the last row read is returned.
            while (cursor.moveToNext()) {
                obj = getParamToVo(cursor, objClass);
            }
            return obj;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 根据某个字段查询和key一样值的多组数据
     *
     * @param objClass       实体类
     * @param key            字段名称
     * @param value          要进行判断的值
     * @param db             数据库连接
     */
    public static <T> List<T> selectKeyList(Class<T> objClass, String key, Object value, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // A null or empty value leaves out the where clause, so every row of the table is
            // mapped.
            String sql = selectSqlDan(objClass, key, value, false);
            cursor = db.rawQuery(sql, null);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(getParamToVo(cursor, objClass));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 根据多个条件查询数据(数据库的字段需要和实体类的字段一一对应)
     *
     * @param objClass 实体类
     * @param param    条件
     * @param db       数据库连接
     */
    public static <T> T selectOne(Class<T> objClass, Map<String, Object[]> param, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            T obj = null;
            // Like selectKey, the loop keeps only the last matching row, and the method returns
            // null when none match.
            String sql = selectSqlDuo(objClass, param, false, null);
            cursor = db.rawQuery(sql, null);
            // Each row is mapped into a new instance of objClass.
            while (cursor.moveToNext()) {
                obj = getParamToVo(cursor, objClass);
            }

            return obj;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 根据多个条件查询数据集合(数据库的字段需要和实体类一一对应)
     *
     * @param objClass 实体类
     * @param param    条件
     * @param db       数据库连接
     */
    public static <T> List<T> selectList(Class<T> objClass, Map<String, Object[]> param, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Column and value rules are those of selectSqlDuo; the list is empty when nothing
            // matches.
            String sql = selectSqlDuo(objClass, param, false, null);
            cursor = db.rawQuery(sql, null);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(getParamToVo(cursor, objClass));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据多个条件查询数据集合(数据库的字段需要和实体类一一对应)
     *
     * @param objClass 实体类
     * @param param    条件
     * @param db       数据库连接
     * @param columns  可以限制显示的字段名,用","分隔
     */
    public static <T> List<T> selectList(Class<T> objClass, Map<String, Object[]> param, SQLiteDatabase db, String columns) {
        Cursor cursor = null;
        try {
            // Only the listed columns are selected; entity fields without a matching column keep
            // their default values.
            String sql = selectSqlDuo(objClass, param, false, columns);
            cursor = db.rawQuery(sql, null);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(getParamToVo(cursor, objClass));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 查询单个数据
     *
     * @param table 实体类
     * @param cloum 值的名称
     * @param key   值
     * @param isCou 是否是统计
     */
    private static String selectSqlDan(Class<?> table, String cloum, Object key, boolean isCou) {
        // Builds literal SQL; isCou switches between select count(*) and select *.
        StringBuffer sb = new StringBuffer();
        if (isCou) {
            sb.append("select count(*) from ");
        } else {
            sb.append("select * from ");
        }
        sb.append(table.getSimpleName());
        // A null value or one whose toString is empty adds no where clause, so the query covers
        // the whole table.
        if ((key != null) && (key.toString().length() != 0)) {
            sb.append(" where ");
            sb.append(cloum);
            sb.append("=");
            // Strings are quoted with doubled quotes, e.g. name='O''Neil'; other values use
            // toString, e.g. id=5.
            if (key instanceof String) {
                sb.append("'");
                sb.append(((String) key).replace("'", "''"));
                sb.append("'");
            } else {
                sb.append(key);
            }
        }
        return sb.toString();
    }


    /**
     * 根据多个条件拼接查询sql(数据表查询用)
     *
     * @param clazz          数据库表
     * @param param          入参key和value
     * @param isCount        是否是统计
     * @param columns        查询的字段,使用","分隔
     */
    public static String selectSqlDuo(Class<?> clazz, Map<String, Object[]> param, boolean isCount, String columns) {
        // Only a null class is checked here; the table name comes from its simple name.
        if (clazz == null) {
            throw new IllegalArgumentException("clazz\u8868\u540d\u4e0d\u80fd\u4e3a\u7a7a");
        }
        // Stays true until some condition is written; the guard after the loop turns a query still
        // marked true into an exception.
        boolean quanBiao = true;//是否准备是全表查询
        StringBuffer sb = new StringBuffer();//select全部sql语句
        if (isCount) {
            sb.append("select count(*) from ");
        } else if (StringUtil.isEmpty(columns)) {
            sb.append("select * from ");
        } else {
            sb.append("select " + columns + " from ");
        }
        String table = clazz.getSimpleName();//表名
        sb.append(table);
        // where is always written, so the builder relies on at least one condition following it.
        sb.append(" where ");

        // Order-by fragments collect here and are appended after every condition.
        StringBuffer mgrOrderBySb = new StringBuffer();//把order by放在这里
        if (param != null) {
            int count = 0;//已拼接的条件数
            for (String key : param.keySet()) {
                Object[] valueArr;
                try {
                    valueArr = param.get(key);
                } catch (Exception e) {
                    throw new IllegalArgumentException("map\u4e2d\u7684\u53c2\u6570\u5e94\u8be5\u4e3aobejct[]\u6570\u7ec4", e);
                }
                // The marker is removed, so for example agexiangTong becomes age, letting two map
                // entries target one column.
                if (key.contains("xiangTong")) {
                    key = key.replace("xiangTong", "");
                }
                // An empty array, a null first element or one whose toString is empty adds no
                // condition.
                if (valueArr.length == 0 || valueArr[0] == null || valueArr[0].toString().length() == 0) {
                    //忽略空值
                    continue;
                }
                String value = valueArr[0].toString();
                boolean isTe = true;
                // A result of 3 treats the value as an order-by suffix for this key; 4 writes key
                // and value straight into the where clause with no quoting.
                int dataFlag = SqlVo.getData(value);
                if (dataFlag == 3) {
                    //排序模式
                    mgrOrderBySb.append(" order by " + key + value);
                    isTe = false;
                } else if (dataFlag == 4) {
                    //特殊写法,值直接拼接到条件中
                    count++;
                    if (count != 1) {
                        sb.append("and ");
                    }
                    sb.append(key + value + " ");
                    quanBiao = false;
                    isTe = false;
                }
                // A key that is the quoted text "1" adds the condition 1=1, the explicit way to
                // query every row.
                if ("\"1\"".equals(key)) {
                    sb.append("1=1");
                    quanBiao = false;
                    continue;
                }
                // Runs for every entry, including order-by and raw ones, so an order by held in
                // the second or third array element is still collected.
                String whereKey = sqlProcess(key, valueArr, mgrOrderBySb);//比较符号
                // Entries already handled as order-by or raw text add no further condition.
                if (!isTe) {
                    continue;
                }
                count++;
                // For {id: [5], name: ["x"]} this yields where id=5 and name='x', in the map's
                // iteration order.
                if (count != 1) {
                    sb.append(" and ");
                }
                sb.append(key + getValue(whereKey, valueArr[0]));
                quanBiao = false;
            }
        }
        // The message tells the caller how to request a full-table query.
        if (quanBiao) {//全表查询
            throw new IllegalArgumentException("\u67e5\u8be2\u5168\u8868,\u6570\u636e\u91cf\u8fc7\u5927\u65f6\u4f1a\u6709\u5b95\u673a\u98ce\u9669\u3002\u5982\u679c\u786e\u5b9e\u8981\u67e5\u5168\u8868,\u8bf7\u4f20\u5165\u53c2\u6570[param.put(" + "\"1\"" + ", new Object[]{1}); ]\u3002\u62a5\u9519sql=" + sb.toString());
        }
        // The order by comes after the where conditions, e.g. where id=5 order by ...
        return sb.append(mgrOrderBySb).toString();
    }

    /**
     * Turns an operator and a value into the text placed after the column name, for example
     * operator > and value 5 give >5.
     */
    private static String getValue(String whereKey, Object whereValue) {
        String value;
        if (whereValue instanceof String) {
            value = whereValue.toString();
            // like matches anywhere (%v%), zuoLike matches the end (%v), and youLike matches the
            // start (v%), with quotes doubled.
            if ("like".equals(whereKey)) {
                value = " like '%" + value.replace("'", "''") + "%' ";
            } else if ("zuoLike".equals(whereKey)) {
                value = " like '%" + value.replace("'", "''") + "'";
            } else if ("youLike".equals(whereKey)) {
                value = " like '" + value.replace("'", "''") + "%' ";
            } else if (" in".equals(whereKey)) {
                value = " in(" + inYanZheng(value) + ")";
            } else if (" not in".equals(whereKey)) {
                value = " not in(" + inYanZheng(value) + ")";
            } else if ("=''".equals(value) || "!=''".equals(value)) {
                //不需要做任何处理
            } else {
                // Default case: operator plus quoted, escaped value, e.g. = and x give ='x'.
                value = whereKey + "'" + value.replace("'", "''") + "'";
            }
        } else if (whereValue instanceof Date) {//日期处理
            // Dates are compared as text in yyyy-MM-dd HH:mm:ss form, for example ='2000-01-02
            // 03:04:05'.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(yyyyMMddHHmmss);
                value = whereKey + "'" + simpleDateFormat.format(whereValue) + "'";
            } catch (Exception e2) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(yyyyMMdd);
                value = whereKey + "'" + simpleDateFormat.format(whereValue) + "'";
            }
        } else {
            // Numbers and other non-string values are written with toString and no quoting.
            value = whereKey + whereValue.toString();
        }
        return value;
    }

    /**
     * Accepts an in-list only if it contains at least one single quote, else throws; the text is
     * returned unchanged.
     */
    private static String inYanZheng(String value) {
        if (!value.contains(danYinHao)) {
            throw new RuntimeException("sql\u9519\u8bef\uff1a\u53c2\u6570=" + value + "  \u63d0\u793a\uff1a\u4f7f\u7528in\u67e5\u8be2\u65f6,\u8bf7\u52a0\u4e0a\u5355\u5f15\u53f7,\u4f8b\u5982'1','2','3'");
        }
        return value;
    }

    /**
     * Picks the comparison operator for a condition from the optional second and third array
     * elements, collecting any order-by element along the way.
     */
    private static String sqlProcess(String key, Object[] arr, StringBuffer mgrOrderByFlag) {
        String fuHao = "=";//默认等于符号
        // With two elements, the second becomes the operator when SqlVo.getData returns 2; a 3
        // adds an order by and keeps =, and anything else falls back to =.
        if (arr.length == 2) {
            fuHao = arr[1].toString();
            int flag = SqlVo.getData(fuHao);
            if (flag == 2) {
            } else if (flag == 3) {
                fuHao = "=";
                mgrOrderByFlag.append(" order by " + key + arr[1]);
            } else {
                fuHao = "=";
            }
        }
        // With three elements both extra slots are checked in order, so either can be the operator
        // and either can add an order by; if both are operators, the third wins.
        if (arr.length == 3) {
            String mgrOrderBy = arr[1].toString();
            int flag = SqlVo.getData(mgrOrderBy);
            if (flag == 2) {
                fuHao = mgrOrderBy;
            } else if (flag == 3) {
                mgrOrderByFlag.append(" order by " + key + mgrOrderBy);
            }
            // Reuses the same variable for the third element.
            mgrOrderBy = arr[2].toString();
            flag = SqlVo.getData(mgrOrderBy);
            if (flag == 2) {
                fuHao = mgrOrderBy;
            } else if (flag == 3) {
                mgrOrderByFlag.append(" order by " + key + mgrOrderBy);
            }
        }
        return fuHao;
    }

    /**
     * 根据指定的类型把参数转换为实体类
     *
     * @param cursor 下标
     * @param table  表
     */
    private static <T> T getParamToVo(Cursor cursor, Class<T> table) {
        String mgrColumnName = null;
        try {
            // The entity class needs an accessible no-argument constructor, since instances are
            // created with newInstance.
            T obj = table.newInstance();
            // Only the class's own declared fields are filled, not inherited ones, each from the
            // column with the same name.
            Field[] fields = table.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String columnName = field.getName();//获取字段名
                mgrColumnName = columnName;
                // A field whose column the query left out (the columns overload) stays unset.
                if (cursor.getColumnIndex(columnName) == -1) {
                    continue;
                }
                Class<?> itemClazz = field.getType();
                // Only String, int/Integer, long/Long and double/Double fields are filled; fields
                // of other types keep their defaults.
                if (itemClazz.equals(String.class)) {
                    int colIndex = cursor.getColumnIndex(columnName);
                    String value = cursor.getString(colIndex);
                    // A null string column leaves the field at its default instead of setting it.
                    if (value != null) {
                        field.set(obj, value);
                    }
                } else if (itemClazz.equals(Integer.class) || itemClazz.equals(int.class)) {
                    int colIndex = cursor.getColumnIndex(columnName);
                    int value = cursor.getInt(colIndex);
                    field.set(obj, value);
                } else if (itemClazz.equals(Long.class) || itemClazz.equals(long.class)) {
                    int colIndex = cursor.getColumnIndex(columnName);
                    long value = cursor.getLong(colIndex);
                    field.set(obj, value);
                } else if (itemClazz.equals(Double.class) || itemClazz.equals(double.class)) {
                    int colIndex = cursor.getColumnIndex(columnName);
                    double value = cursor.getDouble(colIndex);
                    field.set(obj, value);
                }
            }
            return obj;
        } catch (Exception e) {
            // When a column lookup fails, the wrapper names the field being mapped at that moment,
            // held in mgrColumnName; other errors get a generic message.
            if ("No such column name".equals(e.getMessage())) {
                throw new RuntimeException("\u6ca1\u6709\u5728\u6570\u636e\u4e2d\u627e\u5230" + mgrColumnName + "\u5b57\u6bb5,\u65e0\u6cd5\u6620\u5c04\u5230\u5b9e\u4f53\u7c7b", e);
            }
            throw new RuntimeException("getParamToVo\u65b9\u6cd5\u8f6c\u6362\u5b9e\u4f53\u7c7b\u5f02\u5e38", e);
        }
    }


}
