/*
 * Gives key/value access to the KeyVo table in the DBHelper1 database, using a small connection
 * pool kept in this class. getCon hands out a pooled connection or opens a new write-ahead-logged
 * one. guiHuan ends any open transaction and keeps up to three connections for reuse, closing the
 * rest, and release(true) closes and empties the pool. Queries go through SqlFactory on the
 * borrowed connection. set and get rethrow failures, while getListLike and the delete methods log
 * them and return.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.db.helper.DBHelper1;
import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.KeyVo;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapper {
    
    private final static String tag = GlobalData.version+"KeyMapper5接口";

    // 数据库对象池
    private static List<SQLiteDatabase> poolList = new ArrayList<SQLiteDatabase>();

    /**
     * An empty pool opens a new writable database. Otherwise the first pooled connection is
     * removed from the list and replaced by a fresh one if it is null or was closed meanwhile, for
     * example by release(true).
     */
    private synchronized static SQLiteDatabase getCon(){
        try{
            release(false);

            // 空则获取一个
            if (poolList.isEmpty()){
                SQLiteDatabase temp = new DBHelper1().getWritableDatabase();
                // Write-ahead logging lets readers on other connections to the same file proceed
                // while one connection writes.
                temp.enableWriteAheadLogging();
                return temp;
            }
            // 有则获取池中一个
            SQLiteDatabase temp = poolList.get(0);
                poolList.remove(0);
            // 池中连接可能已被关闭
            if (temp==null || !temp.isOpen()){
                temp = new DBHelper1().getWritableDatabase();
                temp.enableWriteAheadLogging();
            }
            return temp;
        }catch (Exception e){
            LogUtilHou.i(tag,"getCon获取连接失败-池子大小="+poolList.size());
            throw e;
        }
    }
    /**
     * Null is ignored, which covers a getCon that threw. A connection left mid-transaction is
     * ended, which rolls back unless it was marked successful, so its next borrower does not start
     * inside an old transaction. With three already pooled, the connection is closed instead,
     * capping the pool at three.
     */
    private synchronized static void guiHuan(SQLiteDatabase db){
        if (db != null){
            release(false);
            if (db.inTransaction()){
                db.endTransaction();
            }
            if (poolList.size()<3){
                poolList.add(db);
            }else{
                db.close();
            }
        }
    }
    // isAll为true时关闭并清空池中所有连接
    public synchronized static void release(boolean isAll){
        // Each pooled connection is taken out of any transaction and closed before the list is
        // cleared. A connection currently lent out is not in the list, so it is untouched and can
        // rejoin the pool later through guiHuan.
        if (isAll) {
            for (SQLiteDatabase temp : poolList) {
                if (temp.inTransaction()){
                    temp.endTransaction();
                }
                temp.close();
            }
            poolList.clear();
        }
    }

    // 空则新增
    public synchronized static void set(String key, String value){
        // The whole upsert runs under the class lock that also guards the pool, so while set runs,
        // other threads wait inside getCon and guiHuan, including those calling get.
        SQLiteDatabase con = null;
        try {
            KeyVo vo = new KeyVo();
            vo.setId(key);
            vo.setValue(value);
            con = getCon();
            int num = SqlFactory.selectCount(KeyVo.class,"id",key,con);
            if (num>0){
                SqlFactory.update("id",vo,con);
            }else{
                SqlFactory.insert(vo,con);
            }
        } catch (Exception e){
            throw e;
        } finally {
            guiHuan(con);
        }
    }

    // 空则返回 ""
    public static String get(String key){
        SQLiteDatabase con = null;
        KeyVo vo = null;
        try {
            // Unlike getListLike, failures here propagate to the caller after the connection is
            // returned; an empty string means only that no row was found.
            con = getCon();
            vo = SqlFactory.selectKey(KeyVo.class, "id", key, con);
        } catch (Exception e) {
            throw e;
        } finally{
            guiHuan(con);
        }
        if (vo == null){
            return "";
        }else{
            return vo.getValue();
        }
    }

    // 模糊匹配
    public static List<KeyVo> getListLike(String key){
        SQLiteDatabase con = null;
        try {
            con = getCon();
            Map<String, Object[]> keyVals = new HashMap<>();
            keyVals.put("id",new Object[]{key,"like"});
            return SqlFactory.selectList(KeyVo.class,keyVals,con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"getListLike失败key="+key, e);
        } finally {
            guiHuan(con);
        }
        return new ArrayList<>();
    }

    // key必须准确
    public static void delete(String key) {
        SQLiteDatabase con = null;
        try {
            con = getCon();
            SqlFactory.delete(KeyVo.class, "id", key, con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key=" + key, e);
            LogUtilHou.setHouTai();
        } finally {
            guiHuan(con);
        }
    }

    public static void deleteList(List<String> key) {
        SQLiteDatabase con = null;
        try {
            // An empty list skips getCon entirely, so con stays null and guiHuan ignores it.
            if (!key.isEmpty()){
                con = getCon();
                SqlFactory.deleteList(KeyVo.class, "id", key, con);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key=", e);
            LogUtilHou.setHouTai();
        }finally {
            guiHuan(con);
        }
    }

    // 删除key相关的全部记录
    public static void deleteListKey(String key) {
        deleteListKey(key,0);
    }
    // 删除key相关的记录，minCount不为0时只在数量超过minCount时删除
    public static void deleteListKey(String key,int minCount) {
        SQLiteDatabase con = null;
        try {
            con = getCon();
            Map<String, Object[]> keyVals = new HashMap<>();
            keyVals.put("id",new Object[]{key,"like"});
            List<KeyVo> total = SqlFactory.selectList(KeyVo.class,keyVals,con);
            // With minCount 0 every match is deleted; otherwise nothing is deleted while matches
            // number minCount or fewer. Example: with minCount 5, five matching rows return early
            // and six rows delete all six, not just the surplus.
            if (minCount!=0 && total.size()<=minCount){
                return;
            }
            List<String> exe = new ArrayList<>();
            for (KeyVo vo:total){
                exe.add(vo.getId());
            }
            SqlFactory.deleteList(KeyVo.class, "id", exe, con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key=" + key, e);
            LogUtilHou.setHouTai();
        } finally {
            guiHuan(con);
        }
    }
}
