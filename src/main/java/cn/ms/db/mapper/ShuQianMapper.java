/*
 * Stores ShuQianVo objects directly as rows, keyed by id and filterable by albumId. Each method
 * gets a connection from SqlFactory.getCon and returns it through SqlFactory.guiHuan in finally.
 * Every method logs and swallows exceptions, so a failure shows only as no change, or as an empty
 * list from the queries.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.ShuQianVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ShuQianMapper {
	private static final String tag = "ShuQianMapper接口";

	/**
	 * Upserts by id; updateTime is stamped only on insert, so an update keeps whatever updateTime
	 * the caller's object holds.
	 */
	public static synchronized void set(ShuQianVo shuQian) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			int shu = SqlFactory.selectCount(ShuQianVo.class, "id", shuQian.getId(), con);
			if (shu > 0) {
				SqlFactory.update("id", shuQian, con);
			} else {
				shuQian.setUpdateTime(new Date().getTime());
				SqlFactory.insert(shuQian, con);
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + shuQian.getId(), e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	public static void delete(String id) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SqlFactory.delete(ShuQianVo.class, "id", id, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + id, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Removes every row with this albumId, not a single row.
	 */
	public static void deleteAlbumId(String albumId) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SqlFactory.delete(ShuQianVo.class, "albumId", albumId, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + albumId, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Rows for one albumId, with updateTime given " desc" in the query config; an empty list on
	 * error.
	 */
	public static List<ShuQianVo> getList(String albumId) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> peiZhi = new HashMap<>();
			peiZhi.put("albumId", new Object[] { albumId });
			peiZhi.put("updateTime", new Object[] { " desc" });
			return SqlFactory.selectList(ShuQianVo.class, peiZhi, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败albumId=" + albumId, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return new ArrayList<>();
	}

	public static List<ShuQianVo> getList() {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> peiZhi = new HashMap<>();
			peiZhi.put("1", new Object[] { 1 });
			peiZhi.put("updateTime", new Object[] { " desc" });
			return SqlFactory.selectList(ShuQianVo.class, peiZhi, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败", e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return new ArrayList<>();
	}

	/**
	 * Replaces the table with rows parsed from a JSON array, in one transaction and in batches of
	 * 1000 as in ShouCangMapper.setListQuan. Empty json returns before anything is deleted; parsed
	 * rows are inserted as they are, with no updateTime stamped.
	 */
	public static synchronized void setListQuan(String json) {
		if (StringUtil.isEmpty(json))
			return;
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			con.beginTransaction();
			int shan = con.delete("ShuQianVo", null, null);
			CommonUtil.i(tag, "删除=" + shan);
			List<ShuQianVo> zhi = new ArrayList<>();
			List<ShuQianVo> parseArray = JSON.parseArray(json, ShuQianVo.class);
			for (ShuQianVo shuQianVo : parseArray) {
				zhi.add(shuQianVo);
				// 每满1000条批量写入一次
				if (zhi.size() > 999) {
					SqlFactory.insertList(zhi, con);
					zhi.clear();
				}
			}
			if (zhi.size() != 0) {
				SqlFactory.insertList(zhi, con);
			}
			con.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtilHou.i(tag, "批量入库失败", e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

}
