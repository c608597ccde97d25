/*
 * Reads and writes FileVo rows through SqlFactory, each row a string id with a value, an order
 * number and the time it was stored. Every method borrows a connection from SqlFactory.getCon and
 * hands it back through SqlFactory.guiHuan in a finally block, so the return happens whether the
 * query succeeds or throws. Failures are logged and not rethrown: reads then give an empty string,
 * an empty list or 0, and writes return normally. Only the two set methods are synchronized, so
 * two set calls cannot interleave their count-then-write steps.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.FileVo;
import cn.ms.util.LogUtilHou;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * key的map
 */
public class FileMapper {
	
	private final static String tag = "FileMapper5接口";

	/**
	 * orderNo为0
	 */
	public static synchronized void set(String key, String value) {
		set(key, value, 0);
	}
	
	/**
	 * Upsert: counts rows with this id, updates when the count is above 0 and inserts otherwise.
	 * inserTime is set to the current epoch milliseconds on both paths, so an update also
	 * refreshes it.
	 */
	public static synchronized void set(String key, String value, int orderNo) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			FileVo vo = new FileVo();
			vo.setId(key);
			vo.setValue(value);
			vo.setOrderNo(orderNo);
			vo.setInserTime(new Date().getTime());
            int num = SqlFactory.selectCount(FileVo.class, "id", key, con);
			if (num > 0) {
                SqlFactory.update("id", vo, con);
			} else {
                SqlFactory.insert(vo, con);
			}
		} catch (Exception e) {
			// 出错的连接直接关闭，不归还到池中
			if (con != null) {
				// The connection is closed and nulled, so the finally block passes null to
				// SqlFactory.guiHuan instead of handing back a connection that just failed.
				con.close();
				con = null;
			}
			LogUtilHou.i(tag,"set失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
	}

	public static String get(String key) {
        SQLiteDatabase con = null;
		FileVo vo = null;
		try {
            con = SqlFactory.getCon();
            vo = SqlFactory.selectKey(FileVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
			LogUtilHou.setHouTai();
		} finally {
            SqlFactory.guiHuan(con);
		}

		// A missing row and a failed query both come back as an empty string, the same as a stored
		// empty value.
		if (vo == null) {
			return "";
		} else {
			return vo.getValue();
		}
	}

	public static List<FileVo> getListLike(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			Map<String, Object[]> keyVals = new HashMap<String, Object[]>();
			// Each map entry maps a column name to an array of value then operator for
			// SqlFactory.selectList; here id is matched with like.
			keyVals.put("id",new Object[]{key,"like"});
            return SqlFactory.selectList(FileVo.class,keyVals,con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"getListLike失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
		return new ArrayList<FileVo>();
	}

	public static List<FileVo> getListOrderNo(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			Map<String, Object[]> keyVals = new HashMap<String, Object[]>();
            keyVals.put("id", new Object[]{key, "like"});
            // Same like filter on id as getListLike, plus an orderNo entry holding only " asc"
            // with no operand; getListInserTime does the same for inserTime.
            keyVals.put("orderNo", new Object[]{" asc"});
            return SqlFactory.selectList(FileVo.class, keyVals, con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
		return new ArrayList<FileVo>();
	}

	public static List<FileVo> getListInserTime(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			Map<String, Object[]> keyVals = new HashMap<String, Object[]>();
            keyVals.put("id",new Object[]{key,"like"});
            keyVals.put("inserTime",new Object[]{" asc"});
            return SqlFactory.selectList(FileVo.class,keyVals,con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
		return new ArrayList<FileVo>();
	}


	public static int selectCount(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			return SqlFactory.selectCount(FileVo.class,"id",key,con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
		return 0;
	}
	public static int selectCountLike(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
			Map<String, Object[]> keyVals = new HashMap<String, Object[]>();
			// Unlike selectCount, which passes the key straight to SqlFactory.selectCount, this
			// builds a like filter map and uses the map-taking overload.
			keyVals.put("id",new Object[]{key,"like"});
            return SqlFactory.selectCount(FileVo.class,keyVals,con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
		return 0;
	}

	public static void delete(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
            SqlFactory.delete(FileVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
	}

	public static void deleteLike(String key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
            SqlFactory.deleteLike(FileVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + key, e);
		} finally {
            SqlFactory.guiHuan(con);
		}
	}

	public static void deleteList(List<String> key) {
        SQLiteDatabase con = null;
		try {
            con = SqlFactory.getCon();
            SqlFactory.deleteList(FileVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag,"失败key=" + JSON.toJSONString(key.get(0)), e);
		}finally {
            SqlFactory.guiHuan(con);
        }
	}
}
