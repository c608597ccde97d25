/*
 * Stores and reads KanShuVo rows, each a string id with a value, through SqlFactory. Every method
 * borrows a connection with getCon and returns it with guiHuan in a finally block. Reads and the
 * two set methods log failures and fall back to an empty string, an empty list or 0. The three
 * delete methods log and then rethrow, so their callers see the exception after the connection has
 * been returned. set and setList are synchronized on the class, so they never run at the same
 * time.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.KanShuVo;
import cn.ms.util.LogUtilHou;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KanShuMapper {
    
    private final static String tag = "KanShuMapper5接口";
    
    public static String get(String key){
        SQLiteDatabase con = null;
        KanShuVo vo = null;
        try {
            con = SqlFactory.getCon();
            vo = SqlFactory.selectKey(KanShuVo.class,"id",key,con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key="+key, e);
        } finally {
            SqlFactory.guiHuan(con);
        }
        
        if (vo == null){
            return "";
        }else{
            return vo.getValue();
        }
    }
    /**
     * Same upsert as the other mappers: an update when a row with this id is counted, an insert
     * otherwise.
     */
    public static synchronized void set(String key, String value){
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            KanShuVo vo = new KanShuVo();
            vo.setId(key);
            vo.setValue(value);
            int num = SqlFactory.selectCount(KanShuVo.class,"id",key,con);
            if (num>0){
                SqlFactory.update("id",vo,con);
            }else{
                SqlFactory.insert(vo,con);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key="+key, e);
        } finally {
            SqlFactory.guiHuan(con);
        }
    }
    /**
     * Inserts every element with no count check, unlike set. If one insert throws, the loop stops:
     * elements before it stay written and those after it are skipped.
     */
    public synchronized static void setList(List<KanShuVo> list){
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            for(KanShuVo vo:list){
                SqlFactory.insert(vo,con);
            }
        } catch (Exception e) {
            LogUtilHou.i(tag, "批量入库失败", e);
        } finally {
            SqlFactory.guiHuan(con);
        }
    }
    
    
    
    public static List<KanShuVo> getListLike(String key,String kiValue){
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            Map<String, Object[]> keyVals = new HashMap<String, Object[]>();
            keyVals.put("id",new Object[]{key,"like"});
            // id and value each get a like entry, so one query filters on the key pattern and on
            // the content pattern.
            keyVals.put("value",new Object[]{kiValue,"like"});
            return SqlFactory.selectList(KanShuVo.class,keyVals,con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败value="+kiValue, e);
        } finally {
            SqlFactory.guiHuan(con);
        }
        return new ArrayList<>();
    }

    public static int selectCount(String key){
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            return SqlFactory.selectCount(KanShuVo.class,"id",key,con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key="+key, e);
        } finally {
            SqlFactory.guiHuan(con);
        }
        
        return 0;
    }

    public static void delete(String key) {
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            SqlFactory.delete(KanShuVo.class, "id", key, con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key="+key, e);
            // Rethrowing passes the failure to the caller; the finally block still returns the
            // connection before the exception leaves the method.
            throw e;
        } finally {
            SqlFactory.guiHuan(con);
        }
    }

    public static void deleteLike(String key) {
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            SqlFactory.deleteLike(KanShuVo.class, "id", key, con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key="+key, e);
            throw e;
        } finally {
            SqlFactory.guiHuan(con);
        }
    }

    public static void deleteList(List<String> key) {
        SQLiteDatabase con = null;
        try {
            con = SqlFactory.getCon();
            SqlFactory.deleteList(KanShuVo.class, "id", key, con);
        } catch (Exception e) {
            LogUtilHou.i(tag,"失败key=" + JSON.toJSONString(key.get(0)), e);
            throw e;
        }finally {
            SqlFactory.guiHuan(con);
        }
    }
}
