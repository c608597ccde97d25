/*
 * Reads and writes cached search records in the SouSuoVo table, keyed by id, each holding the
 * serialized search conditions, a result string, an update time and a biaoZhi tag. Every method
 * opens a connection from SqlFactory, runs one query or write, and passes the connection to
 * SqlFactory.guiHuan in finally, so cleanup runs whether the call succeeds or throws. Readers log
 * failures and return null or 0 rather than throwing. set is the only writer of updateTime, which
 * deleteExt later uses to prune old rows under one tag.
 */
package cn.ms.db.mapper;

import android.database.sqlite.SQLiteDatabase;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.sql.SqlFactory;
import cn.ms.db.vo.SouSuoVo;
import cn.ms.sys.ApiResponse;
import cn.ms.util.CommonUtil;
import cn.ms.util.LogUtilHou;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SouSuoMapper {
	private static final String tag = "SouSuoMapper接口";

	/**
	 * 获取搜索条件
	 */
	public static String getSearchStr(String key) {
		// Starts as null so the finally call still gets a value when getCon itself throws.
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SouSuoVo selectKey = SqlFactory.selectKey(SouSuoVo.class, "id", key, con);
			if (selectKey != null) {
				return selectKey.getSearchVoStr();
			}
			return null;
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return null;
	}

	/**
	 * 获取搜索结果
	 */
	public static String getValue(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SouSuoVo selectKey = SqlFactory.selectKey(SouSuoVo.class, "id", key, con);
			if (selectKey != null) {
				return selectKey.getValue();
			}
			return null;
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return null;
	}

	/**
	 * Returns either the SearchVo alone or an ApiResponse success message wrapping a map, so
	 * callers must check the type.
	 */
	public static Object getReslut(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SouSuoVo selectKey = SqlFactory.selectKey(SouSuoVo.class, "id", key, con);
			if (selectKey == null) {
				return null;
			}
			SearchVo parseObject = JSONObject.parseObject(selectKey.getSearchVoStr(), SearchVo.class);
			String fromUrl = parseObject.getBeiYong6();
			// A beiYong6 value beginning with http means a link-style search: it is moved to
			// fromUrl and cleared, and the stored result string is not read.
			if (StringUtil.isNotEmpty(fromUrl) && fromUrl.startsWith("http")) {
				parseObject.setFromUrl(fromUrl);
				parseObject.setBeiYong6(null);
				return parseObject;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("searchVo", parseObject);
				// Every top-level key of the stored result JSON is copied into the map beside
				// searchVo; only albumList is re-parsed into a typed list of AlbumVo, the rest
				// keep their fastjson form.
				Set<Entry<String, Object>> entrySet = JSONObject.parseObject(selectKey.getValue()).entrySet();
				for (Entry<String, Object> entry : entrySet) {
					String key2 = entry.getKey();
					Object value = entry.getValue();
					if ("albumList".equals(key2)) {
						map.put(key2, JSONArray.parseArray(value.toString(), AlbumVo.class));
					} else {
						map.put(key2, value);
					}
				}

				return ApiResponse.returnSuccessMsg(map);
			}

		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		return null;
	}

	/**
	 * Upsert by id; synchronized so two threads cannot both see a count of 0 and insert the same
	 * key twice through this method.
	 */
	public static synchronized void set(String key, String searchVoStr, String reslut, String biaoZhi) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SouSuoVo vo = new SouSuoVo();
			vo.setId(key);
			vo.setSearchVoStr(searchVoStr);
			vo.setValue(reslut);
			// Stamped with the current epoch milliseconds on every save, insert or update, which
			// is what deleteExt compares against.
			vo.setUpdateTime(new Date().getTime());
			vo.setBiaoZhi(biaoZhi);

			int selectCount = SqlFactory.selectCount(SouSuoVo.class, "id", key, con);
			if (selectCount == 0) {
				SqlFactory.insert(vo, con);
			} else {
				SqlFactory.update("id", vo, con);
			}
		} catch (Exception e) {
			CommonUtil.i(tag, "失败key=" + key, e);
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
			return SqlFactory.selectCount(SouSuoVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
		// Reached only after a failure, so callers cannot tell an error from a missing key.
		return 0;
	}

	/**
	 * 删除该标志下更新时间早于 updateTime 的记录
	 */
	public static void deleteExt(String biaoZhi, long updateTime) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			Map<String, Object[]> map = new HashMap<String, Object[]>();
			map.put("biaoZhi", new Object[] { biaoZhi });
			// The second array element selects the comparison; biaoZhi is given no operator.
			// Example: rows tagged A with times 100 and 200, deleteExt(A, 150) removes only the
			// 100 row.
			map.put("updateTime", new Object[] { updateTime, "<" });
			CommonUtil.i(tag, "SouSuoVo表-deleteExt=" + SqlFactory.deleteExt(SouSuoVo.class, map, con));
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败biaoZhi=" + biaoZhi, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}

	public static void delete(String key) {
		SQLiteDatabase con = null;
		try {
			con = SqlFactory.getCon();
			SqlFactory.delete(SouSuoVo.class, "id", key, con);
		} catch (Exception e) {
			LogUtilHou.i(tag, "失败key=" + key, e);
		} finally {
			SqlFactory.guiHuan(con);
		}
	}
}
