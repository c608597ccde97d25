/*
 * Tests the paging rules of the ZhuanJiLuoJi singleton directly. SearchVo inputs come from shu,
 * with core "cs" and a track count, and chapter lists come from zhangJie, numbered 1 to n. xuanJi
 * turns a track count into 20-chapter ranges in either direction, fenYeChuLi cuts a server batch
 * into pages, and quanChuLi pages a full list. The tests read cached pages back through
 * ZhuanJiMapper.get with keys made of album id, "Album", the core and the page number, and a
 * missing page reads as an empty string.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;

import cn.ms.common.luoji.ZhuanJiLuoJi;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.ZhuanJiMapper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZhuanJiLuoJi 的规则：选集的范围，分页（fenYe）和全量（quan）的切页与缓存 */
@RunWith(RobolectricTestRunner.class)
public class ZhuanJiGuiZeTest {

    private final ZhuanJiLuoJi luoJi = ZhuanJiLuoJi.getInstance();

    @Test
    public void xuanJiFanWei() {
        // 45 tracks make ceil(45/20) = 3 ranges; the last one holds the remaining 5. In reverse
        // the first range starts at 45: 45-26, 25-6, 5-1.
        assertEquals(List.of("1-20", "21-40", "41-45"), fanWei(45, true));
        assertEquals(List.of("45-26", "25-6", "5-1"), fanWei(45, false));
        // 不到20集：倒序的第一段也从1截止
        assertEquals(List.of("14-1"), fanWei(14, false));
        assertEquals(List.of("1-14"), fanWei(14, true));

        // isNo20：按 muLuXjMap 的页码（数字顺序）给出范围，后面仍跟9个空白
        SearchVo vo = shu(400);
        // muLuXjMap's keys "10" and "9" are ordered as numbers, so page 9 comes first even though
        // "10" is listed first in the JSON.
        vo.setBiaoJi("{\"isNo20\":\"true\",\"muLuXjMap\":{\"10\":\"181-200\",\"9\":\"161-180\"}}");
        List<Map<String, String>> list = luoJi.xuanJi(vo, true);
        // The 2 ranges plus 9 blank padding entries make 11.
        assertEquals(11, list.size());
        assertEquals("9", list.get(0).get("pageNo"));
        assertEquals("181-200", list.get(1).get("key"));
        assertEquals("空白", list.get(2).get("pageNo"));
    }

    @Test
    public void fenYeQieYe() {
        // 一次返回了第3页起的45条：切成 3、4、5 页（20、20、5）各自缓存，只返回请求的第4页
        SearchVo vo = shu(0);
        vo.setAlbumId("z1");
        vo.setPageNo(4);
        Map<String, Object> data = new HashMap<>();
        data.put("albumList", zhangJie("z1", 45));
        data.put("totalCount", 105);
        data.put("pageNoBeiYong", 3);
        // pageNoBeiYong 3 marks the batch as starting at page 3. The 45 items split into page 3
        // (1-20), page 4 (21-40) and page 5 (41-45); only page 4 is returned, so it starts at
        // orderNo 21.
        List<AlbumVo> ye4 = luoJi.fenYeChuLi(data, vo);
        assertEquals(20, ye4.size());
        assertEquals(21, ye4.get(0).getOrderNo());
        // The maximum page comes from totalCount: ceil(105/20) = 6, and tracks is set to 105.
        assertEquals(6, vo.getMaxPageId());
        assertEquals(105, vo.getTracks());
        assertEquals(5, JSON.parseArray(ZhuanJiMapper.get("z1Albumcs5"), AlbumVo.class).size());
        assertEquals(20, JSON.parseArray(ZhuanJiMapper.get("z1Albumcs3"), AlbumVo.class).size());

        // 不多于20条：整批就是当前页
        vo.setPageNo(6);
        data.put("albumList", zhangJie("z1", 5));
        assertEquals(5, luoJi.fenYeChuLi(data, vo).size());
        // A batch of 5, which is no more than 20, is taken as the requested page as a whole, and
        // each cached item is given pageNo 6.
        assertEquals(6, JSON.parseArray(ZhuanJiMapper.get("z1Albumcs6"), AlbumVo.class).get(0).getPageNo());
    }

    @Test
    public void quanQieYe() {
        // 倒序：反过来从1重新编号；请求的页超出时落到最后一页
        SearchVo vo = shu(0);
        vo.setPaiXu("倒序");
        vo.setPageNo(9);
        Map<String, Object> data = new HashMap<>();
        data.put("albumList", zhangJie("z2", 25));
        // 25 chapters reversed become chapter 25 down to 1, renumbered 1 to 25. That gives page 1
        // (chapters 25-6) and page 2 (chapters 5-1), so the requested page 9 is clamped to 2, and
        // page 2 starts with chapter 5 at orderNo 21.
        List<AlbumVo> ye = luoJi.quanChuLi(data, vo);
        assertEquals(2, vo.getMaxPageId());
        assertEquals(2, vo.getPageNo());
        assertEquals(5, ye.size());
        assertEquals("第5章", ye.get(0).getTitle());
        assertEquals(21, ye.get(0).getOrderNo());
        assertEquals("第25章", JSON.parseArray(ZhuanJiMapper.get("z2Albumcs1"), AlbumVo.class).get(0).getTitle());
        // No page 3 exists, so its cache key reads as an empty string.
        assertEquals("", ZhuanJiMapper.get("z2Albumcs3"));
    }

    private List<String> fanWei(int tracks, boolean zhengXu) {
        List<String> keys = new ArrayList<>();
        for (Map<String, String> m : luoJi.xuanJi(shu(tracks), zhengXu)) {
            // Blank padding entries have pageNo "空白" and are left out, so only the real ranges are
            // compared.
            if (!"空白".equals(m.get("pageNo"))) {
                keys.add(m.get("key"));
            }
        }
        return keys;
    }

    private static SearchVo shu(int tracks) {
        SearchVo vo = new SearchVo();
        vo.setCore("cs");
        vo.setTracks(tracks);
        return vo;
    }

    private static List<AlbumVo> zhangJie(String albumId, int n) {
        List<AlbumVo> list = new ArrayList<>();
        // Each chapter is titled with its number and gets orderNo i, so order numbers can be
        // checked against titles after reordering.
        for (int i = 1; i <= n; i++) {
            AlbumVo vo = new AlbumVo();
            vo.setAlbumId(albumId);
            vo.setTitle("第" + i + "章");
            vo.setOrderNo(i);
            list.add(vo);
        }
        return list;
    }
}
