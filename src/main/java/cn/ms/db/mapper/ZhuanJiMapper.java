/*
 * Stores plain key and value strings in the ZhuanJiVo table, with single and batch upserts, exact
 * and like-pattern lookups, counts and deletes. Each method takes a connection from SqlFactory and
 * passes it to SqlFactory.guiHuan in finally. Both save methods are static synchronized, so they
 * share the class lock and never run concurrently with each other. Most methods log failures and
 * return an empty or zero result, while get lets exceptions reach the caller.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.ZhuanJiVo;
import cn.ms.util.LogUtilHou;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuanJiMapper {
	private static final String tag = "ZhuanJiMapper5接口";

	/**
	 * 保存
	 */
	public static synchronized void set(String key, String reslut) {
		SQLiteDatabase con = null;
		try {
			ZhuanJiVo vo = new ZhuanJiVo();
			vo.setId(key);
			vo.setValue(reslut);

			con = SqlFactory.getCon();
			int selectCount = SqlFactory.selectCount(ZhuanJiVo.class, "id", key, con);
			// Existing id means update, otherwise insert; the count check and write are guarded
			// only by the class lock.
			if (selectCount > 0) {
				SqlFactory.update("id", vo, con);
			} else {
				SqlFactory.insert(vo, con);
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * 批量保存
	 */
	public static synchronized void setList(List<ZhuanJiVo> entities) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			// All rows are written in one transaction; setTransactionSuccessful is reached only if
			// every row in the loop succeeds, so one failing row leaves the batch unmarked as
			// successful.
			con.beginTransaction();
			for (ZhuanJiVo vo : entities) {
				int selectCount = SqlFactory.selectCount(ZhuanJiVo.class, "id", vo.getId(), con);
				if (selectCount > 0) {
					SqlFactory.update("id", vo, con);
				} else {
					SqlFactory.insert(vo, con);
				}
			}
			con.setTransactionSuccessful();
		} catch (Exception e) {
			// Only the first entity is logged as a sample of the batch, not the row that failed.
			LogUtilHou.i(tag, "失败key=" + JSON.toJSONString(entities.get(0)), e);
			LogUtilHou.setHouTai();
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * 获取
	 */
	public static String get(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			ZhuanJiVo selectKey = SqlFactory.selectKey(ZhuanJiVo.class, "id", key, con);
			if (selectKey != null) {
				return selectKey.getValue();
			} else {
				// An absent key yields an empty string, not null, so an empty stored value and a
				// missing row look the same.
				return "";
			}
		} catch (Exception e) {
			// Unlike the other readers, failures propagate to the caller instead of being logged
			// and swallowed.
			throw e;
		} finally {
			SqlFactory.guiHuan(con);
		}

	}

	/**
	 * 获取数量
	 */
	public static int selectCount(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			return SqlFactory.selectCount(ZhuanJiVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return 0;
	}

	/**
	 * 获取数量
	 */
	public static int selectCountLike(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> map = new HashMap<String, Object[]>();
			map.put("id", new Object[] { key, "like" });
			return SqlFactory.selectCount(ZhuanJiVo.class, map, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return 0;
	}

	/**
	 * 获取
	 */
	public static List<ZhuanJiVo> getListLike(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> map = new HashMap<String, Object[]>();
			map.put("id", new Object[] { key, "like" });
			List<ZhuanJiVo> selectList = SqlFactory.selectList(ZhuanJiVo.class, map, con);
			return selectList;
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		// Failure path returns a new empty list, so callers never get null from this method.
		return new ArrayList<ZhuanJiVo>();
	}

	public static void delete(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SqlFactory.delete(ZhuanJiVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	public static long deleteLike(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			// Returns the deleted-row count reported by SqlFactory.deleteLike; 0 also stands for a
			// failed call.
			return SqlFactory.deleteLike(ZhuanJiVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return 0;
	}
}
