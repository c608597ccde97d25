/*
 * Persists SearchVo entries in the ShouCangVo table, keeping each as JSON in the value column
 * beside separate id, fenZu (group), leiXing (type code) and updateTime columns used for lookup,
 * counting and ordering. Every method gets a connection from SqlFactory.getCon and passes it to
 * SqlFactory.guiHuan in finally. Most writers are synchronized on the class; deleteList and the
 * readers are not. Reads rebuild SearchVo from the JSON, then overwrite its fenZu with the column
 * value.
 */
package cn.ms.db.mapper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ms.common.vo.SearchVo;
import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.ShouCangVo;
import cn.ms.util.CommonUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class ShouCangMapper {
	private static final String tag = "ShouCangMapper接口5";

	/**
	 * Inserts or updates one entry by id: a count query on id chooses update or insert, and
	 * updateTime is stamped with the current time either way. Exceptions are logged and rethrown.
	 */
	public static synchronized void set(SearchVo shouCang) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			ShouCangVo shou = new ShouCangVo();
			shou.setId(shouCang.getId());
			// The JSON is taken before the default group is filled in below, so an empty fenZu
			// stays empty inside value; get and getList replace it from the fenZu column.
			shou.setValue(JSON.toJSONString(shouCang));
			shou.setUpdateTime(new Date().getTime());
			if (StringUtil.isEmpty(shouCang.getFenZu())) {
				shouCang.setFenZu("默认分组");
			}
			shou.setfenZu(shouCang.getFenZu());
			// Type code 2 when core equals GlobalData.kanShuBenDi, otherwise 3; selectLeiXingCount
			// counts by this code.
			if (GlobalData.kanShuBenDi.equals(shouCang.getCore())) {
				shou.setLeiXing(2);
			} else {
				shou.setLeiXing(3);
			}
			int shu = SqlFactory.selectCount(ShouCangVo.class, "id", shouCang.getId(), con);
			if (shu > 0) {
				SqlFactory.update("id", shou, con);
			} else {
				SqlFactory.insert(shou, con);
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + shouCang.getId(), e);
			throw e;
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Replaces the whole table with the list in one transaction: all rows are deleted, then the
	 * list is inserted in batches. A null list leaves the table unchanged; an exception is logged,
	 * not rethrown, and setTransactionSuccessful is skipped.
	 */
	public static synchronized void setListQuan(List<SearchVo> list) {
		if (list == null)
			return;
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			con.beginTransaction();
			int shan = con.delete("ShouCangVo", null, null);
			CommonUtil.i(tag, "删除=" + shan);
			List<ShouCangVo> zhi = new ArrayList<>();
			long time = new Date().getTime();
			int len = list.size();
			for (int n = 0; n < len; n++) {
				SearchVo shou = list.get(n);
				ShouCangVo shouCang = new ShouCangVo();
				shouCang.setId(shou.getId());
				shouCang.setValue(JSON.toJSONString(shou));
				// 按列表顺序递减，保持原有排序
				shouCang.setUpdateTime(len + time - n);
				if (StringUtil.isEmpty(shou.getFenZu())) {
					shou.setFenZu("默认分组");
				}
				shouCang.setfenZu(shou.getFenZu());
				if (GlobalData.kanShuBenDi.equals(shou.getCore())) {
					shouCang.setLeiXing(2);
				} else {
					shouCang.setLeiXing(3);
				}
				zhi.add(shouCang);
				// 每满1000条批量写入一次
				if (zhi.size() > 999) {
					SqlFactory.insertList(zhi, con);
					zhi.clear();
				}
			}
			// Flushes the last partial batch; 2500 items give writes of 1000, 1000, then 500 here.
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

	/**
	 * Deletes rows whose id is in shouList; errors are logged with the first id only.
	 */
	public static void deleteList(List<String> shouList) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SqlFactory.deleteList(ShouCangVo.class, "id", shouList, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + JSON.toJSONString(shouList.get(0)));
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Each row object carries only id, fenZu and updateTime, and rows are updated by id one at a
	 * time, outside a transaction. Exceptions are logged and rethrown.
	 */
	public static synchronized void updateFenZu(List<SearchVo> shouList) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			List<ShouCangVo> l = new ArrayList<>();
			for (SearchVo searchVo : shouList) {
				ShouCangVo s = new ShouCangVo();
				s.setId(searchVo.getId());
				s.setfenZu(searchVo.getFenZu());
				s.setUpdateTime(new Date().getTime());
				l.add(s);
			}
			for (ShouCangVo shouCang : l) {
				SqlFactory.update("id", shouCang, con);
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "setList", e);
			throw e;
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Only id and the fresh JSON are set on the row object; fenZu, leiXing and updateTime are left
	 * unset.
	 */
	public static synchronized void updateDan(SearchVo shouCang) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			ShouCangVo shou = new ShouCangVo();
			shou.setId(shouCang.getId());
			shou.setValue(JSON.toJSONString(shouCang));
			SqlFactory.update("id", shou, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + shouCang.getId(), e);
			throw e;
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	/**
	 * Returns null when no row matches or the lookup fails.
	 */
	public static SearchVo get(String id) {
		SQLiteDatabase con = null;
		SearchVo shouCang = null;
		try {
			con = SqlFactory.getCon();
			ShouCangVo obj = SqlFactory.selectKey(ShouCangVo.class, "id", id, con);
			if (obj != null) {
				shouCang = JSON.parseObject(obj.getValue(), SearchVo.class);
				shouCang.setFenZu(obj.getfenZu());
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "查询单表失败");
		} finally {
			SqlFactory.guiHuan(con);
		}
		return shouCang;
	}

	/**
	 * Reads only the fenZu and value columns, with updateTime given " desc" in the query config.
	 * On error, returns whatever entries were read so far, possibly none.
	 */
	public static List<SearchVo> getList() {
		List<SearchVo> lei = new ArrayList<>();
		SQLiteDatabase con = null;
		Cursor cursor = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> peiZhi = new HashMap<>();
			peiZhi.put("1", new Object[] { 1 });
			peiZhi.put("updateTime", new Object[] { " desc" });
			String sql = SqlFactory.selectSqlDuo(ShouCangVo.class, peiZhi, false, "fenZu,value");
			cursor = con.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String fenZu = cursor.getString(cursor.getColumnIndex("fenZu"));
				String value = cursor.getString(cursor.getColumnIndex("value"));
				SearchVo search = JSON.parseObject(value, SearchVo.class);
				search.setFenZu(fenZu);
				lei.add(search);
			}
		} catch (Exception e) {
			LogUtilHou.i(tag, "查询全表失败");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			SqlFactory.guiHuan(con);
		}
		return lei;
	}

	/**
	 * Returns 0 on error, the same as for an empty group.
	 */
	public static int selectfenZuCount(String fenZu) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			return SqlFactory.selectCount(ShouCangVo.class, "fenZu", fenZu, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败fenZu=" + fenZu, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return 0;
	}

	/**
	 * Counts entries with this type code in the default group only; 0 on error.
	 */
	public static int selectLeiXingCount(int leiXing) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> peiZhi = new HashMap<>();
			peiZhi.put("leiXing", new Object[] { leiXing });
			peiZhi.put("fenZu", new Object[] { "默认分组" });
			return SqlFactory.selectCount(ShouCangVo.class, peiZhi, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败leiXing=" + leiXing, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return 0;
	}

	/**
	 * One JSONObject per distinct group name in use; an empty list on error.
	 */
	public static List<JSONObject> selectShiYongFenZu() {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			return SqlFactory.selectSql("SELECT DISTINCT fenZu FROM ShouCangVo;", con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败leiXing=", e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return new ArrayList<>();
	}

}
