/*
 * Opens the reading or listening entry of an album, keeps the last position in each album, and
 * fetches and caches chapter lists page by page. The saved position (order number) lives in three
 * layers: GlobalData.orderNoMap, a file under the key id+"orderNo", and the SearchVo's xuHao.
 * tiaoNeiRong and tiaoZhuanJi check the entry, write shared GlobalData fields and start an
 * activity through GlobalData.contextTemp. Chapter lists come from TsApi and are split into
 * 20-item pages by fenYeChuLi or quanChuLi. ZhuanJiMapper stores these pages under
 * albumId+"Album"+core+pageNo, the same key the scroll prefetchers check. fenYeChuLi and quanChuLi
 * set maxPageId and tracks on the SearchVo, which xuanJi then reads to build its range list.
 */
package cn.ms.common.luoji;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.db.mapper.ZhuanJiMapper;
import cn.ms.db.vo.ZhuanJiVo;
import cn.ms.pages.ActivityAi1KanShu;
import cn.ms.pages.ActivityAi2KanShu;
import cn.ms.pages.ActivityAiBoFang;
import cn.ms.pages.ActivityZhuanJi;
import cn.ms.util.CommonUtil;
import cn.ms.util.ExoUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.TongZhiUtil;
import cn.ms.util.Util;
import cn.ms.util.XiaZaiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ZhuanJiLuoJi {

    private static ZhuanJiLuoJi zhuanJiLuoJi;

    /**
     * Log tag that CommonUtil.i uses for the paging messages below.
     */
    private  String tag = "ZhuanJiLuoJi接口";

    public static ZhuanJiLuoJi getInstance() {
        if (zhuanJiLuoJi == null) {
            return new ZhuanJiLuoJi();
        }
        return zhuanJiLuoJi;
    }

    /**
     * Reads the saved order number with FileUtil.readFile. It falls back to xuHao when the file is
     * empty or its text is not an integer, because the NumberFormatException is caught by the
     * catch block.
     */
    public int getKanShuBdOrderNo(SearchVo searchVo) {
        int val = 0;
        try {
            String ret;
            ret = FileUtil.readFile(searchVo.getId() + "orderNo");
            if (StringUtil.isEmpty(ret)) {
                val = searchVo.getXuHao();
            } else {
                val = Integer.valueOf(ret);
            }
        } catch (Exception e) {
            val = searchVo.getXuHao();
        }
        return val;
    }

    /**
     * Writes the order number as decimal text under albumId+"orderNo" with saveFile.
     * getKanShuBdOrderNo reads the same file, so the pair only lines up when the album id equals
     * the search id.
     */
    public void setKanShuBdOrderNo(AlbumVo albumVo) {
        FileUtil.saveFile(albumVo.getAlbumId() + "orderNo", albumVo.getOrderNo() + "");
    }

    /**
     * Looks in three places in turn: the in-memory orderNoMap, then the internal file read by
     * readFileNei, then xuHao. For example, with an empty map and a file holding "12", the result
     * is 12. A file hit does not fill the map; only setOrderNo does that.
     */
    public int getOrderNo(SearchVo searchVo) {
        int val = 0;
        try {
            String key = searchVo.getId() + "orderNo";
            Integer ret = GlobalData.orderNoMap.get(key);
            if (ret == null) {
                String ret2 = FileUtil.readFileNei(key);
                if (StringUtil.isEmpty(ret2)) {
                    val = searchVo.getXuHao();
                } else {
                    val = Integer.valueOf(ret2);
                }
            } else {
                val = ret;
            }
        } catch (Exception e) {
            val = searchVo.getXuHao();
        }
        return val;
    }

    /**
     * Updates xuHao first. After that it writes the file only when the stored value differs, so
     * calling it again with the same number does no disk work.
     */
    public void setOrderNo(SearchVo searchVo, int orderNo) {
        if (searchVo.getXuHao() != orderNo) {
            searchVo.setXuHao(orderNo);
        }
        String key = searchVo.getId() + "orderNo";
        Integer ret = GlobalData.orderNoMap.get(key);
        if (ret == null) {
            // On a cache miss the file is read only so it can be compared; an unparsable stored
            // value throws here, because this method has no catch.
            String ret2 = FileUtil.readFileNei(key);
            if (StringUtil.isEmpty(ret2)) {
                FileUtil.saveFileNei(key, orderNo + "");
            } else {
                int val1 = Integer.valueOf(ret2);
                if (val1 != orderNo) {
                    FileUtil.saveFileNei(key, orderNo + "");
                }
            }
            // Caches the number on every miss path, so later getOrderNo calls skip the file.
            GlobalData.orderNoMap.put(key, orderNo);
        } else if (ret != orderNo) {
            GlobalData.orderNoMap.put(key, orderNo);
            FileUtil.saveFileNei(key, orderNo + "");
        }
    }

    /**
     * Returns the saved reading time as stored text under "currentTimeKanShu"+id+core. tiaoNeiRong
     * resets the same key to "0" when the user opens a different chapter.
     */
    public String getCurrentTimeKan(SearchVo searchVo) {
        String ret = FileUtil.readFile("currentTimeKanShu" + searchVo.getId() + searchVo.getCore());
        return ret;
    }

    /**
     * Checks the entry, prepares the shared state and starts either the reader or the player. It
     * returns true only when startActivity was reached; every guard that shows a dialog or fails
     * returns false.
     */
    public boolean tiaoNeiRong(SearchVo searchVo, AlbumVo albumVo) {
        // Local music is no configured resource (config 163 names only tingShu and kanShu ones).
        if (StringUtil.isEmpty(GlobalData.getZiYuanName(searchVo)) && !GlobalData.benDiYinYue.equals(searchVo.getCore())) {
            // An entry with no resource name still opens for tingShu when download size data
            // exists under either the true or the false flag. Any other kind is rejected.
            if (!GlobalData.tingShu.equals(searchVo.getAnNiuBiaoZhi())) {
                Util.showModal("这个资源失效了，请重新搜索。");
                return false;
            } else {
                String json = XiaZaiUtil.getTingSizeDan(albumVo, true);
                String jsonTemp = XiaZaiUtil.getTingSizeDan(albumVo, false);
                if (StringUtil.isEmpty(json) && StringUtil.isEmpty(jsonTemp)) {
                    Util.showModal("这个资源失效了，请重新搜索。");
                    return false;
                }
            }
        }

        // A version check that returns true stops the navigation here.
        if (AppSjLj.jianCeVersion()) {
            return false;
        }

        // isTongYong equal to "1" sends a kanShu album to the TTS player instead of a text reader.
        String isTongYong = TtsLxLj.getJinRu(albumVo.getAlbumId());

        // Copies the album's page onto searchVo before setSearchVo stores it, so the stored search
        // state points at the page of the opened entry.
        searchVo.setPageNo(albumVo.getPageNo());
        // The position is read before the GongGongLuoJi calls, so the comparisons below use the
        // position saved before this open.
        int orderNo = getOrderNo(searchVo);

        GongGongLuoJi.setSearchVo(searchVo, isTongYong);

        GongGongLuoJi.setAlbumVo(searchVo, albumVo, isTongYong);
        Context context = GlobalData.contextTemp;
        Intent intent;
        if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
            JingHuaLj.init();
            if ("1".equals(isTongYong)) {
                // Opening a different chapter from the saved one restarts the time at 0 and pauses
                // the current playback.
                if (orderNo != albumVo.getOrderNo()) {
                    BoLuoJi.setCurrentTime(searchVo, 0);
                    ExoUtil.pauseJuHe();
                }
                if (TtsLxLj.jianCeTts(albumVo)) {
                    return false;
                }
                // The TTS player needs notification permission. The dialog's confirm button opens
                // the grant, and the method returns false, so the user has to tap the entry again.
                if (!TongZhiUtil.isKaiGuan()) {
                    Util.showModal("权限申请：后台播放和通知栏显示播放器需要通知权限，点击【确定】会弹出授权框。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TongZhiUtil.daKai();
                        }
                    }, false);
                    return false;
                }
                intent = new Intent(context, ActivityAiBoFang.class);
            } else {
                // quChong debounces repeated taps on the reader entry; a hit blocks this open.
                if (CommonUtil.quChong("kanShuYm")) {
                    Util.showModal("点击太快，请稍等1秒！");
                    return false;
                }
                // A chapter change resets the saved reading time so that the reader starts at the
                // top.
                if (orderNo != albumVo.getOrderNo()) {
                    FileUtil.saveFile("currentTimeKanShu" + searchVo.getId() + searchVo.getCore(), "0");
                }
                // A fanYeMoShi of 2 picks ActivityAi2KanShu; any other value picks
                // ActivityAi1KanShu.
                if(GlobalData.sheZhiVo.getFanYeMoShi() == 2){
                   intent = new Intent(context, ActivityAi2KanShu.class);
               }else{
                   intent = new Intent(context, ActivityAi1KanShu.class);
               }
            }
        } else {
            // This check reads the currently playing GlobalData.albumVoBo, not the albumVo passed
            // in. A flag of "未开始" blocks opening the player.
            if (BoLuoJi.getSyjFlag(GlobalData.albumVoBo).equals("未开始")) {
                Util.showModal("序号" + GlobalData.albumVoBo.getOrderNo() + "未开始");
                return false;
            }

            if (orderNo != albumVo.getOrderNo()) {
                BoLuoJi.setCurrentTime(searchVo, 0);
                ExoUtil.pauseJuHe();
            }
            intent = new Intent(context, ActivityAiBoFang.class);
        }
        // GlobalData.contextTemp must be set before this point, or startActivity cannot be called
        // on it.
        context.startActivity(intent);
        return true;
    }

    /**
     * 跳转到专级页面
     */
    public void tiaoZhuanJi(SearchVo searchVo) {
        // Opens the album page unless the core contains "ShouYinJi" and the current page is not
        // "boFangYeMian"; in that case it goes straight to the live player.
        if ("boFangYeMian".equals(GlobalData.yeMian) || !searchVo.getCore().contains("ShouYinJi")) {
            // The JSON round trip makes a separate copy, so later changes to GlobalData.searchVo
            // do not reach the caller's object.
            GlobalData.searchVo = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
            Context context = GlobalData.contextTemp;
            Intent intent = new Intent(context, ActivityZhuanJi.class);
            context.startActivity(intent);
        } else {
            tiaoShouYinJi(searchVo);
        }
    }

    /**
     * Builds a made-up live entry on page 1 with orderNo 0 and trackId id+"qwe", then opens the
     * player. It passes null as isTongYong.
     */
    private void tiaoShouYinJi(SearchVo searchVo) {
        if (StringUtil.isEmpty(GlobalData.getZiYuanName(searchVo))) {
            Util.showModal("这个资源失效了。");
            return;
        }

        if (AppSjLj.jianCeVersion()) {
            return;
        }

        AlbumVo albumVo = new AlbumVo();
        albumVo.setAlbumId(searchVo.getId());
        albumVo.setTrackId(searchVo.getId() + "qwe");
        albumVo.setTitle("直播中");
        albumVo.setCore(searchVo.getCore());
        albumVo.setPageNo(1);
        albumVo.setOrderNo(0);
        albumVo.setBeiYong1("直播");

        GongGongLuoJi.setAlbumVo(searchVo, albumVo, null);

        // GlobalData.searchVo keeps the caller's object itself, while searchVoBo gets a JSON copy.
        GlobalData.searchVo = searchVo;
        GlobalData.searchVoBo = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
        Context context = GlobalData.contextTemp;
        context.startActivity(new Intent(context, ActivityAiBoFang.class));
    }

    /**
     * For "ShouYinJi" cores, it appends "--"+flag to each flagged item's durationStr, changing the
     * items in place. Items flagged "直播中" on page 1 are also copied to the top with orderNo 0,
     * ahead of the full original list. Any other core gets the list back unchanged.
     */
    public List<AlbumVo> zhuanJiSyj(SearchVo searchVo, List<AlbumVo> albumVoList) {
        if (searchVo.getCore().contains("ShouYinJi")) {
            List<AlbumVo> albumVoList2 = new ArrayList<>();
            for (AlbumVo albumVo2 : albumVoList) {
                String syjFlag = BoLuoJi.getSyjFlag(albumVo2);
                if (StringUtil.isNotEmpty(syjFlag)) {
                    String durationStr = albumVo2.getDurationStr();
                    // Removes an earlier suffix so repeated calls don't stack flags. For example,
                    // "30:00--old" with the flag X becomes "30:00--X".
                    if (durationStr.contains("--")) {
                        durationStr = durationStr.split("--")[0];
                    }
                    albumVo2.setDurationStr(durationStr + "--" + syjFlag);
                    if (syjFlag.equals("直播中") && searchVo.getPageNo() == 1) {
                        // The copy is taken after the suffix is set, so the pinned entry shows the
                        // flag as well.
                        AlbumVo albumVo = JSON.parseObject(JSON.toJSONString(albumVo2), AlbumVo.class);
                        albumVo.setOrderNo(0);
                        albumVoList2.add(albumVo);
                    }
                }
            }
            for (AlbumVo albumVo : albumVoList) {
                albumVoList2.add(albumVo);
            }
            return albumVoList2;
        }
        return albumVoList;
    }

    /**
     * 检测是否能够到上一页看
     */
    public void jianCeShangYiYe(SearchVo searchVo, int firstVisibleItem) {
        if ("fenYe".equals(searchVo.getFangFa()) && firstVisibleItem >= -1 && firstVisibleItem <= 3) {
            int pageNo = searchVo.getPageNo() - 1;
            if (pageNo >= 1) {
                // A count above zero means the page is already cached under the shared key, so
                // nothing is fetched.
                int id = ZhuanJiMapper.selectCount(searchVo.getAlbumId() + "Album" + searchVo.getCore() + pageNo);
                if (id > 0) {
                    return;
                }
                CommonUtil.i(tag, "调用jianCeShangYiYe()方法，pageNo=" + pageNo);
                // The thread works on a copy, so changing its page number leaves the caller's
                // searchVo on the current page. Its exceptions are only logged.
                SearchVo searchVoTemp = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
                searchVoTemp.setPageNo(pageNo);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            zhuanJiFenYeData(searchVoTemp);
                        } catch (Exception e) {
                            CommonUtil.i(tag, "jianCeShangYiYe()异常：" + e.getMessage());
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 检测是否能够到下一页看
     */
    public void jianCeXiaYiYe(SearchVo searchVo, int firstVisibleItem, int visibleItemCount,boolean xinCheng) {
        if ("fenYe".equals(searchVo.getFangFa())) {
            if(firstVisibleItem > visibleItemCount - 5 && firstVisibleItem <= visibleItemCount){
                int pageNo = searchVo.getPageNo() + 1;
                if (pageNo <= searchVo.getMaxPageId()) {
                    int id = ZhuanJiMapper.selectCount(searchVo.getAlbumId() + "Album" + searchVo.getCore() + pageNo);
                    if (id > 0) {
                        return;
                    }
                    CommonUtil.i(tag, "调用jianCeXiaYiYe()方法，pageNo=" + pageNo);
                    SearchVo searchVoTemp = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
                    searchVoTemp.setPageNo(pageNo);
                    // xinCheng chooses a background thread, whose errors are logged. Otherwise the
                    // fetch runs on the caller's thread and any exception reaches the caller.
                    if(xinCheng){
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    zhuanJiFenYeData(searchVoTemp);
                                } catch (Exception e) {
                                    CommonUtil.i(tag, "jianCeXiaYiYe()异常：" + e.getMessage());
                                }
                            }
                        }.start();
                    }else{
                        zhuanJiFenYeData(searchVoTemp);
                    }
                }
            }
        }
    }

    /**
     * Fetches one page through TsApi. A status other than 200 hands the response to renJiYanZheng1
     * on the handler's thread and caches nothing. On success it splits and caches the data and
     * then updates the history count.
     */
    private void zhuanJiFenYeData(SearchVo searchVo) {
        TsApi tsApi = new TsApi();
        Map map = (Map) tsApi.zhuanJi(searchVo, true);
        if ((int) map.get("status") != 200) {
            GlobalData.handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.renJiYanZheng1(searchVo, map);
                }
            });
            return;
        }
        Map data = (Map) map.get("data");
        fenYeChuLi(data, searchVo);

        JiLuLuoJi.liShiJiShu2Update(searchVo);
    }

    /**
     * Copies optional metadata onto searchVo, works out the page count and caches the response
     * under page keys. It returns only the items of searchVo's page, or the quanChuLi result when
     * the response switches mode.
     */
    public List<AlbumVo> fenYeChuLi(Map map, SearchVo searchVo) {
        List<AlbumVo> albumList = (List<AlbumVo>) map.get("albumList");
        if (albumList.isEmpty()) {
            return albumList;
        }
        Object isSerial = map.get("isSerial");
        if (isSerial != null) {
            searchVo.setIsSerial((int) isSerial);
        }
        Object cover_path = map.get("cover_path");
        if (cover_path != null) {
            searchVo.setCover_path((String) cover_path);
        }
        Object shortIntro = map.get("shortIntro");
        if (shortIntro != null) {
            searchVo.setShortIntro((String) shortIntro);
        }
        Object webViewZjFlag = map.get("webViewZjFlag");
        if (webViewZjFlag != null) {
            searchVo.setWebViewZjFlag((String) webViewZjFlag);
        }

        String firstId = null;
        String isNo20 = null;
        int pageSize = 20;
        JSONObject muLuXjMap = null;
        Object biaoJi = map.get("biaoJi");
        if (biaoJi != null) {
            searchVo.setBiaoJi((String) biaoJi);
            JSONObject json;
            // biaoJi that cannot be parsed counts as an empty object, so isNo20 is null and the
            // page size stays 20.
            try {
                json = JSON.parseObject(searchVo.getBiaoJi());
            } catch (Exception e) {
                json = new JSONObject();
            }
            isNo20 = json.getString("isNo20");
            if ("true".equals(isNo20)) {
                pageSize = json.getIntValue("pageSize");
                muLuXjMap = json.getJSONObject("muLuXjMap");
                // A custom page size must be nonzero because it is used as a divisor below, and
                // muLuXjMap is what xuanJi lists.
                if (pageSize == 0) {
                    throw new RuntimeException("pageSize字段不能为空");
                }
                if (muLuXjMap == null) {
                    throw new RuntimeException("muLuXjMap字段不能为空");
                }
            }
        }

        Object totalCount = map.get("totalCount");
        if (totalCount != null) {
            int totalCount2 = (int) totalCount;
            if (totalCount2 != 0) {
                // Ceiling division: a totalCount of 45 with a page size of 20 gives 2, and 2*20=40
                // is less than 45, so the result is 3 pages. A total of 0 leaves maxPageId and
                // tracks as they were.
                int maxPage = totalCount2 / pageSize;
                if (maxPage * pageSize < totalCount2) {
                    maxPage++;
                }
                searchVo.setMaxPageId(maxPage);
                searchVo.setTracks(totalCount2);
            }
        }
        Object pageNoBeiYong = map.get("pageNoBeiYong");
        // A response without pageNoBeiYong is only accepted when its own searchVo switched to
        // "quan". searchVo then takes that mode and the whole list goes to quanChuLi; otherwise
        // this throws.
        if (pageNoBeiYong == null) {
            SearchVo searchVo2 = (SearchVo) map.get("searchVo");
            if (searchVo2 != null) {
                String fangFa = searchVo2.getFangFa();
                if ("quan".equals(fangFa)) {
                    CommonUtil.i(tag, "fenYe标志变成了quan");
                    searchVo.setFangFa(fangFa);
                    return quanChuLi(map, searchVo);
                }
            }
            throw new RuntimeException("pageNoBeiYong字段不能为空");
        }
        // A custom page size, or a list of 20 items or fewer, is cached whole as the requested
        // page.
        if ("true".equals(isNo20)) {
            for (AlbumVo albumVo : albumList) {
                albumVo.setPageNo(searchVo.getPageNo());
                albumVo.setCore(searchVo.getCore());
            }
            ZhuanJiMapper.set(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo(), JSON.toJSONString(albumList));
            return albumList;
        } else if (albumList.size() <= 20) {
            for (AlbumVo albumVo : albumList) {
                albumVo.setPageNo(searchVo.getPageNo());
                albumVo.setCore(searchVo.getCore());
            }
            ZhuanJiMapper.set(searchVo.getAlbumId() + "Album" + searchVo.getCore() + searchVo.getPageNo(), JSON.toJSONString(albumList));
            return albumList;
        }

        List<AlbumVo> albumList2 = new ArrayList<>();
        List<ZhuanJiVo> zhuanJiVoList = new ArrayList<>();
        int i = 0;
        // A larger list holds several pages in a row, starting at pageNoBeiYong. For example,
        // start 3 with 45 items gives pages 3 (20), 4 (20) and 5 (5), and a request for page 4
        // returns only the middle chunk.
        int pageNo = (int) map.get("pageNoBeiYong");
        List<AlbumVo> pageAlbumList = new ArrayList<>();
        for (AlbumVo albumVo : albumList) {
            albumVo.setPageNo(pageNo);
            albumVo.setCore(searchVo.getCore());
            pageAlbumList.add(albumVo);
            i += 1;
            // A chunk is closed when it reaches 20 items or at the last item, so the final chunk
            // can be shorter.
            if (pageAlbumList.size() == 20 || albumList.size() == i) {
                if (searchVo.getPageNo() == pageNo) {
                    albumList2.addAll(pageAlbumList);
                }
                if (StringUtil.isEmpty(firstId)) {
                    firstId = albumVo.getAlbumId();
                }
                ZhuanJiVo zhuanJiVo = new ZhuanJiVo();
                // Cache keys here take albumId and core from the chunk's last item, not from
                // searchVo.
                zhuanJiVo.setId(albumVo.getAlbumId() + "Album" + albumVo.getCore() + pageNo);
                zhuanJiVo.setValue(JSON.toJSONString(pageAlbumList));
                zhuanJiVoList.add(zhuanJiVo);
                pageNo++;
                // Clearing is safe because the chunk has already been copied into albumList2 and
                // serialized into zhuanJiVo.
                pageAlbumList.clear();
            }
        }
        ZhuanJiMapper.setList(zhuanJiVoList);
        return albumList2;
    }

    /**
     * Handles a response that carries the whole chapter list. It splits the list into 20-item
     * pages numbered from 1, caches every page and returns the one that searchVo asks for.
     */
    public List<AlbumVo> quanChuLi(Map map, SearchVo searchVo) {
        List<AlbumVo> albumList = (List<AlbumVo>) map.get("albumList");
        if (albumList.isEmpty()) {
            return albumList;
        }
        int count = 0;
        // Ceiling division on the list size: 41 items give 3 pages.
        int maxPage = albumList.size() / 20;
        if (maxPage * 20 < albumList.size()) {
            maxPage++;
        }
        searchVo.setMaxPageId(maxPage);
        searchVo.setTracks(albumList.size());
        Object isSerial = map.get("isSerial");
        if (isSerial != null) {
            searchVo.setIsSerial((int) isSerial);
        }
        Object cover_path = map.get("cover_path");
        if (cover_path != null) {
            searchVo.setCover_path((String) cover_path);
        }
        Object shortIntro = map.get("shortIntro");
        if (shortIntro != null) {
            searchVo.setShortIntro((String) shortIntro);
        }
        Object webViewZjFlag = map.get("webViewZjFlag");
        if (webViewZjFlag != null) {
            searchVo.setWebViewZjFlag((String) webViewZjFlag);
        }
        List<AlbumVo> albumList2 = new ArrayList<>();
        // Any order other than "正序" reverses the list and renumbers orderNo from 1. For example,
        // [a,b,c] becomes c=1, b=2, a=3.
        if (!"正序".equals(searchVo.getPaiXu())) {
            int size = albumList.size() - 1;
            for (int i = 0; i < albumList.size(); i++) {
                AlbumVo albumVo = albumList.get(size - i);
                albumVo.setOrderNo(i + 1);
                albumList2.add(albumVo);
            }
            albumList = albumList2;
        }
        // A requested page beyond the last one is clamped to the last page, so the return is not
        // empty.
        if (searchVo.getPageNo() > maxPage) {
            searchVo.setPageNo(maxPage);
        }

        int pageNo = 1;
        String firstId = null;
        List<AlbumVo> albumList3 = new ArrayList<>();
        List<AlbumVo> pageAlbumList = new ArrayList<>();
        List<ZhuanJiVo> zhuanJiVoList = new ArrayList<>();
        for (AlbumVo albumVo : albumList) {
            albumVo.setPageNo(pageNo);
            albumVo.setCore(searchVo.getCore());
            pageAlbumList.add(albumVo);
            count += 1;
            if (pageAlbumList.size() == 20 || albumList.size() == count) {
                if (searchVo.getPageNo() == pageNo) {
                    albumList3.addAll(pageAlbumList);
                }
                if (StringUtil.isEmpty(firstId)) {
                    firstId = albumVo.getAlbumId();
                }
                ZhuanJiVo zhuanJiVo = new ZhuanJiVo();
                zhuanJiVo.setId(albumVo.getAlbumId() + "Album" + albumVo.getCore() + pageNo);
                zhuanJiVo.setValue(JSON.toJSONString(pageAlbumList));
                zhuanJiVoList.add(zhuanJiVo);
                pageNo++;
                pageAlbumList.clear();
            }
        }
        ZhuanJiMapper.setList(zhuanJiVoList);
        return albumList3;
    }

    /**
     * 选集相关算法
     */
    public  List<Map<String, String>> xuanJi(SearchVo searchVo, boolean zhengXu) {
        List<Map<String, String>> list = new ArrayList<>();

        // When maxPageId is missing, it is derived from tracks by ceiling division by 20. Zero
        // tracks leave it at 0, and the next check throws.
        if (searchVo.getMaxPageId() == 0) {
            int pageMax = searchVo.getTracks() / 20;
            if (pageMax * 20 < searchVo.getTracks()) {
                pageMax++;
            }
            searchVo.setMaxPageId(pageMax);
        }
        if (searchVo.getMaxPageId() == 0) {
            throw new RuntimeException("getMaxPageId为空,请点击【更新目录】按钮");
        }

        if (StringUtil.isNotEmpty(searchVo.getBiaoJi())) {
            JSONObject json;
            try {
                json = JSON.parseObject(searchVo.getBiaoJi());
            } catch (Exception e) {
                json = new JSONObject();
            }
            String isNo20 = json.getString("isNo20");
            if ("true".equals(isNo20)) {
                JSONObject muLuXjMap = json.getJSONObject("muLuXjMap");
                // 将 JSONObject 中的键值对转换为 TreeMap<Integer, String>
                Map<Integer, String> treeMap = new TreeMap<>();
                JSONObject muLuXjMapTemp = json.getJSONObject("muLuXjMap");
                for (String key : muLuXjMapTemp.keySet()) {
                    treeMap.put(Integer.valueOf(key), muLuXjMap.getString(key));
                }
                for (Map.Entry<Integer, String> entry : treeMap.entrySet()) {
                    Map<String, String> map = new TreeMap<>();
                    map.put("pageNo", entry.getKey() + "");
                    map.put("key", entry.getValue());
                    list.add(map);
                }
            }
        }

        // Only without usable custom ranges. In ascending order each page covers 20 tracks, and
        // the last one ends at tracks; for 45 tracks that is 1-20, 21-40 and 41-45.
        if (list.isEmpty()) {
            if (zhengXu) {
                for (int i = 0; i < searchVo.getMaxPageId(); i++) {
                    Map<String, String> map = new HashMap<>();
                    int start = i * 20 + 1;
                    int end = start + 20 - 1;
                    if (i + 1 == searchVo.getMaxPageId()) {
                        end = searchVo.getTracks();
                    }
                    map.put("pageNo", (i + 1) + "");
                    map.put("key", start + "-" + end);
                    list.add(map);
                }
            } else {
                // Descending ranges counted down from tracks, clamped at 1. For 45
                // tracks: 45-26, 25-6, 5-1.
                int end = searchVo.getTracks();
                int start = Math.max(end - 20 + 1, 1);

                for (int i = 0; i < searchVo.getMaxPageId(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("pageNo", (i + 1) + "");
                    map.put("key", end + "-" + start);
                    list.add(map);
                    // Each step moves the range down by 20 from the previous start.
                    end = start - 1;
                    start = end - 20 + 1;
                    if (start < 1) {
                        start = 1;
                    }
                }
            }
        }

        // The nine placeholder entries are added on every path.
        for (int i = 0; i < 9; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("pageNo", "空白");
            map.put("key", "");
            list.add(map);
        }
        return list;
    }

    /**
     * Updates only when the new flag is non-empty and different from the current one. It then
     * copies the flag to GlobalData.searchVo when that object exists.
     */
    public void setWebViewNrFlagTy(SearchVo searchVo, String webViewNrFlagTy) {
        if (StringUtil.isNotEmpty(webViewNrFlagTy) && !webViewNrFlagTy.equals(searchVo.getWebViewNrFlag())) {
            searchVo.setWebViewNrFlag(webViewNrFlagTy);

            if (GlobalData.searchVo != null) {
                GlobalData.searchVo.setWebViewNrFlag(searchVo.getWebViewNrFlag());
            }
        }
    }
}
