// A stand-in for the downloadable content plugin (the real one cannot be had). It works over the small content
// site that the backend stand-in serves under GlobalData.houTaiUrl + "/shuKu": a catalogue (muLu.json), book
// and album pages (HTML) and chapter pages. It searches, lists, pages and categorises that catalogue, parses
// the pages, splits and filters text by rules, and answers in the shapes TsApi's callers read. A licence
// stays in force: getLingPai always refuses.
package cn.ms.plugin;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.LeiMuVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsInterface;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.Md5Util;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TsChaJian implements TsInterface {

    static final String TAG = "插件";
    /** 每页条数：专辑、搜索、分类 */
    static final int YE = 20;
    /** 壁纸每页条数 */
    static final int YE_BI_ZHI = 6;
    /** 默认的分章规则：第N章/节/回/卷 开头的行 */
    static final String ZHANG_JIE = "^\\s*第[0-9零〇一二三四五六七八九十百千两]+[章节回卷].*$";
    /** 广告行：含这些文字的行被过滤 */
    static final String[] GUANG_GAO = {"请收藏本站", "最新章节", "手机阅读", "www."};

    /** 站点目录 */
    static JSONObject muLu() throws Exception {
        return JSON.parseObject(HttpUtil.sendGet(TAG, GlobalData.houTaiUrl + "/shuKu/muLu.json", false));
    }

    static String wangZhi(String lu) {
        return GlobalData.houTaiUrl + "/shuKu/" + lu;
    }

    /** 目录的一项 → SearchVo（id 为 core_书号） */
    static SearchVo searchVo(JSONObject shu, String core) {
        SearchVo vo = new SearchVo();
        vo.setId(core + "_" + shu.getString("id"));
        vo.setAlbumId(vo.getId());
        vo.setTitle(shu.getString("title"));
        vo.setZhuBo(shu.getString("zhuBo"));
        vo.setShortIntro(shu.getString("shortIntro"));
        vo.setIsSerial(shu.getIntValue("isSerial"));
        vo.setCover_path(wangZhi("tu/" + shu.getString("fengMian")));
        vo.setFromUrl(wangZhi("shu/" + shu.getString("id") + ".html"));
        vo.setAnNiuBiaoZhi(shu.getString("anNiuBiaoZhi"));
        vo.setCore(core);
        vo.setFangFa(GlobalData.tingShu.equals(vo.getAnNiuBiaoZhi()) ? "fenYe" : "quan");
        return vo;
    }

    /** 第 pageNo 页（每页 ye 条） */
    static <T> List<T> ye(List<T> list, int pageNo, int ye) {
        return new ArrayList<>(list.subList(Math.min((pageNo - 1) * ye, list.size()), Math.min(pageNo * ye, list.size())));
    }

    static Map<String, Object> yeMian(List<SearchVo> list, int pageNo, int ye, String maxKey, Object maxPage) {
        Map<String, Object> data = new HashMap<>();
        data.put("searchVoList", ye(list, pageNo, ye));
        data.put(maxKey, maxPage);
        return data;
    }

    static int yeShu(int size, int ye) {
        return Math.max(1, (size + ye - 1) / ye);
    }

    /**
     * 搜索：有 result 时解析搜索引擎的结果页（每个外链一条）；否则在目录里按书名/作者找（后台下架的专辑，
     * 即 GlobalData.xiaJiaMap 里的书号，不列出），主播页（isZhuBoYeMian=1）按 zhuBoId 分页。
     * 目录搜索的结果记入 SouSuoMapper（标识 neiBu）。
     */
    @Override
    public Object souSuo(Map<String, String> mapS) {
        try {
            String core = mapS.get("core");
            String anNiu = mapS.get("anNiuBiaoZhi");
            List<SearchVo> list = new ArrayList<>();
            if (mapS.get("result") != null) {
                Document doc = Jsoup.parseBodyFragment(mapS.get("result"));
                for (Element a : doc.select("a[href^=http]")) {
                    if (StringUtil.isEmpty(a.text())) {
                        continue;
                    }
                    SearchVo vo = new SearchVo();
                    vo.setFromUrl(a.attr("href"));
                    vo.setId(Md5Util.getMd5Str(vo.getFromUrl()));
                    vo.setAlbumId(vo.getId());
                    vo.setTitle(a.text());
                    vo.setCore(core);
                    vo.setAnNiuBiaoZhi(anNiu);
                    vo.setFangFa("quan");
                    list.add(vo);
                }
                return ApiResponse.returnSuccessMsg(list);
            }
            String kw = mapS.get("kw") == null ? "" : mapS.get("kw");
            boolean zhuBoYe = "1".equals(mapS.get("isZhuBoYeMian"));
            for (Object o : muLu().getJSONArray("shuList")) {
                JSONObject shu = (JSONObject) o;
                boolean dui = zhuBoYe ? shu.getString("zhuBoId").equals(mapS.get("zhuBoId")) && shu.getString("title").contains(kw)
                        : shu.getString("title").contains(kw) || shu.getString("zhuBo").contains(kw);
                if (dui && shu.getString("anNiuBiaoZhi").equals(anNiu) && !GlobalData.xiaJiaMap.containsKey(shu.getString("id"))) {
                    list.add(searchVo(shu, core));
                }
            }
            if (zhuBoYe) {
                int page = Integer.parseInt(mapS.get("page"));
                return ApiResponse.returnSuccessMsg(yeMian(list, page, YE, "maxPageId", yeShu(list.size(), YE)));
            }
            Map<String, Object> result = ApiResponse.returnSuccessMsg(list);
            SouSuoMapper.set(anNiu + core + kw, null, JSON.toJSONString(result), "neiBu");
            return result;
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("搜索失败：" + e.getMessage(), false);
        }
    }

    /**
     * 专辑：解析书页/专辑页（阅读模式给了页面当前的 html（wangYeStr）时用它，否则取 fromUrl）的书名、
     * 作者、封面、状态和目录。看书（quan）返回全部章节；
     * 听书（fenYe）按 pageNo 返回一页（倒序时从最后一集起），带 totalCount 和 pageNoBeiYong。
     */
    @Override
    public Object zhuanJi(Map<String, String> mapS) {
        try {
            String fromUrl = mapS.get("fromUrl");
            String wangYeStr = mapS.get("wangYeStr");
            Document doc = Jsoup.parse(StringUtil.isEmpty(wangYeStr) ? HttpUtil.sendGet(TAG, fromUrl, false) : wangYeStr, fromUrl);
            Element h1 = doc.selectFirst("h1");
            if (h1 == null || doc.select("#muLu a").isEmpty()) {
                return ApiResponse.returnErrorMsg("不是书页，解析失败：" + fromUrl, false);
            }
            String albumId = mapS.get("albumId");
            String core = mapS.get("core");
            boolean ting = GlobalData.tingShu.equals(mapS.get("anNiuBiaoZhi"));
            List<AlbumVo> albumList = new ArrayList<>();
            for (Element a : doc.select("#muLu a")) {
                AlbumVo albumVo = new AlbumVo();
                albumVo.setAlbumId(albumId);
                albumVo.setOrderNo(albumList.size() + 1);
                albumVo.setTrackId(albumId + "_" + albumVo.getOrderNo());
                albumVo.setTitle(a.text());
                albumVo.setFromUrl(a.absUrl("href"));
                albumVo.setDurationStr(a.attr("data-shiChang"));
                albumVo.setCore(core);
                albumList.add(albumVo);
            }
            SearchVo searchVo = new SearchVo();
            searchVo.setId(albumId);
            searchVo.setAlbumId(albumId);
            searchVo.setTitle(h1.text());
            searchVo.setZhuBo(doc.select(".zuoZhe").text());
            searchVo.setShortIntro(doc.select(".jianJie").text());
            searchVo.setCover_path(doc.select("img.fengMian").attr("abs:src"));
            searchVo.setIsSerial("完结".equals(doc.select(".zhuangTai").text()) ? 1 : 0);
            searchVo.setTracks(albumList.size());
            searchVo.setXinZhangJie(albumList.get(albumList.size() - 1).getTitle());
            searchVo.setFromUrl(fromUrl);
            searchVo.setCore(core);
            searchVo.setAnNiuBiaoZhi(mapS.get("anNiuBiaoZhi"));
            searchVo.setFangFa(ting ? "fenYe" : "quan");

            Map<String, Object> data = new HashMap<>();
            data.put("searchVo", searchVo);
            data.put("isSerial", searchVo.getIsSerial());
            data.put("cover_path", searchVo.getCover_path());
            data.put("shortIntro", searchVo.getShortIntro());
            if (ting) {
                if ("倒序".equals(mapS.get("paiXu"))) {
                    Collections.reverse(albumList);
                }
                int pageNo = Integer.parseInt(mapS.get("pageNo"));
                data.put("totalCount", albumList.size());
                data.put("pageNoBeiYong", pageNo);
                albumList = ye(albumList, pageNo, YE);
            }
            data.put("albumList", albumList);
            return ApiResponse.returnSuccessMsg(data);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("专辑获取失败：" + e.getMessage(), false);
        }
    }

    /** 内容：听书返回音频地址；看书取章节页的正文，按规则过滤（去掉重复的标题和广告行） */
    @Override
    public Object neiRong(Map<String, String> mapS) {
        try {
            Map<String, Object> data = new HashMap<>();
            String fromUrl = mapS.get("fromUrl");
            if (GlobalData.tingShu.equals(mapS.get("anNiuBiaoZhi"))) {
                data.put("zhuUrl", fromUrl);
            } else {
                Element neiRong = Jsoup.parse(HttpUtil.sendGet(TAG, fromUrl, false)).getElementById("neiRong");
                if (neiRong == null) {
                    return ApiResponse.returnErrorMsg("章节内容解析失败：" + fromUrl, false);
                }
                Map<String, String> guiZe = new HashMap<>();
                guiZe.put("albumTitle", JSON.parseObject(mapS.get("infoVo")).getString("albumTitle"));
                data.put("zhuUrl", neiRongGuoLv(String.join("\n", neiRong.select("p").eachText()), guiZe));
            }
            return ApiResponse.returnSuccessMsg(data);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("内容获取失败：" + e.getMessage(), false);
        }
    }

    /** 搜索提示：书名含 kw 的（最多10个），[{titleText}] */
    @Override
    public Object souSuoTiShi(Map<String, String> mapS) {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : muLu().getJSONArray("shuList")) {
                JSONObject shu = (JSONObject) o;
                String anNiu = mapS.get("anNiuBiaoZhi");
                if (shu.getString("title").contains(mapS.get("kw")) && (anNiu == null || anNiu.equals(shu.getString("anNiuBiaoZhi"))) && list.size() < 10) {
                    Map<String, Object> m = new HashMap<>();
                    m.put("titleText", shu.getString("title"));
                    list.add(m);
                }
            }
            return ApiResponse.returnSuccessMsg(list);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("搜索提示失败：" + e.getMessage(), false);
        }
    }

    static List<LeiMuVo> leiMu(JSONArray array) {
        List<LeiMuVo> list = new ArrayList<>();
        for (Object o : array) {
            LeiMuVo vo = new LeiMuVo();
            vo.setKey(((JSONObject) o).getString("key"));
            vo.setValue(((JSONObject) o).getString("value"));
            list.add(vo);
        }
        return list;
    }

    /** 一级分类：核心（如 XiaoDian）的分类，LeiMuVo（key 名称，value 标识） */
    @Override
    public Object yiJiFenLei(String fenLeiId) {
        try {
            JSONArray yiJi = muLu().getJSONObject("fenLei").getJSONArray(fenLeiId);
            if (yiJi == null) {
                return ApiResponse.returnErrorMsg("没有这个分类：" + fenLeiId, false);
            }
            return ApiResponse.returnSuccessMsg(leiMu(yiJi));
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("分类获取失败：" + e.getMessage(), false);
        }
    }

    /** 二级分类：value1 下的分类 */
    @Override
    public Object erJiFenLei(Map<String, String> mapS) {
        try {
            for (Object o : muLu().getJSONObject("fenLei").getJSONArray(mapS.get("core"))) {
                if (((JSONObject) o).getString("value").equals(mapS.get("value1"))) {
                    return ApiResponse.returnSuccessMsg(leiMu(((JSONObject) o).getJSONArray("erJi")));
                }
            }
            return ApiResponse.returnErrorMsg("没有这个分类：" + mapS.get("value1"), false);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("分类获取失败：" + e.getMessage(), false);
        }
    }

    /**
     * 分类列表：isBiZhi 时是壁纸（cover_path 为图片地址，每页6张），否则是 anNiuBiaoZhi 这一类里
     * value1/value2 分类下的书（每页20本）。data：{searchVoList, maxPageNo（字符串）}
     */
    @Override
    public Object fenLeiLieBiao(Map<String, String> mapS) {
        try {
            JSONObject muLu = muLu();
            int pageNo = Integer.parseInt(mapS.get("pageNo"));
            List<SearchVo> list = new ArrayList<>();
            boolean biZhi = "true".equals(mapS.get("isBiZhi"));
            for (Object o : muLu.getJSONArray(biZhi ? "biZhi" : "shuList")) {
                JSONObject shu = (JSONObject) o;
                if (!shu.getString(biZhi ? "value1" : "fenLei").equals(mapS.get("value1"))
                        || !shu.getString(biZhi ? "value2" : "leiMu").equals(mapS.get("value2"))) {
                    continue;
                }
                if (biZhi) {
                    SearchVo vo = new SearchVo();
                    vo.setId(shu.getString("id"));
                    vo.setTitle(shu.getString("title"));
                    vo.setCover_path(wangZhi("tu/" + shu.getString("tu")));
                    vo.setCore(mapS.get("core"));
                    list.add(vo);
                } else if (shu.getString("anNiuBiaoZhi").equals(mapS.get("anNiuBiaoZhi"))) {
                    list.add(searchVo(shu, mapS.get("core")));
                }
            }
            int ye = biZhi ? YE_BI_ZHI : YE;
            return ApiResponse.returnSuccessMsg(yeMian(list, pageNo, ye, "maxPageNo", String.valueOf(yeShu(list.size(), ye))));
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("分类列表获取失败：" + e.getMessage(), false);
        }
    }

    /** 播放请求头：来源页作为 Referer */
    @Override
    public Map<String, String> getAbcHeader(String url, SearchVo searchVo, AlbumVo albumVo) {
        Map<String, String> header = new HashMap<>();
        header.put("Referer", searchVo != null && searchVo.getFromUrl() != null ? searchVo.getFromUrl() : url);
        return header;
    }

    @Override
    public void delete(Map<String, String> mapS) {
    }

    @Override
    public void shangBao(String url, AlbumVo albumVo) {
    }

    /** 令牌：本插件不发放令牌，一律拒绝 */
    @Override
    public String getLingPai(Map<String, String> mapS) throws Exception {
        throw new Exception("令牌查询被拒绝：没有可用的授权");
    }

    @Override
    public void getCeShi(Map<String, String> mapS) {
    }

    @Override
    public Double getJarVersionNeiBu() {
        return 1.8;
    }

    /** 站点的下载地址都是直连 */
    @Override
    public String getZhiLianJieXi(String fromUrl) {
        return fromUrl;
    }

    /**
     * 分章：读本地 txt（UTF-8，不是时按 GBK），按 beiYong2 的正则（默认“第N章”）逐行找章节标题，
     * 标题前的文字为“前言”。章节正文放在 playPathAacv164。data：{searchVo, albumList, zongHs（分章用的毫秒）}
     */
    @Override
    public Object fenGeZhangJie(SearchVo searchVo) {
        try {
            long kaiShi = System.currentTimeMillis();
            // 书名、存放的文件名取自文件名；epub 按 spine 每项一章，pdf 每页一章（正文在 neiRongBenDi 里读）
            String ming = Paths.get(searchVo.getFromUrl()).getFileName().toString();
            searchVo.setBeiYong5(ming);
            searchVo.setTitle(StringUtil.isEmpty(searchVo.getTitle()) ? ming.replaceAll("\\.[^.]*$", "") : searchVo.getTitle());
            if (ming.endsWith(".epub") || ming.endsWith(".pdf")) {
                return BenDiShu.fenZhang(searchVo, ming.endsWith(".pdf"), kaiShi);
            }
            byte[] bytes = Files.readAllBytes(Paths.get(searchVo.getFromUrl()));
            String text;
            try {
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                text = new String(bytes, Charset.forName("GBK"));
            }
            String zhengZe = StringUtil.isEmpty(searchVo.getBeiYong2()) ? ZHANG_JIE : searchVo.getBeiYong2();
            Matcher m = Pattern.compile(zhengZe, Pattern.MULTILINE).matcher(text);
            List<AlbumVo> albumList = new ArrayList<>();
            String title = "前言";
            int start = 0;
            while (true) {
                boolean you = m.find();
                String neiRong = text.substring(start, you ? m.start() : text.length()).trim();
                if (!neiRong.isEmpty() || !albumList.isEmpty() || !"前言".equals(title)) {
                    AlbumVo albumVo = new AlbumVo();
                    albumVo.setTitle(title);
                    albumVo.setPlayPathAacv164(neiRong);
                    albumList.add(albumVo);
                }
                if (!you) {
                    break;
                }
                title = m.group().trim();
                start = m.end();
            }
            return fenZhangJieGuo(searchVo, albumList, kaiShi);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("分章失败：" + e.getMessage(), false);
        }
    }

    /** 分章（txt、epub、pdf）的结果。data：{searchVo, albumList, zongHs（从 kaiShi 起的毫秒）} */
    static Object fenZhangJieGuo(SearchVo searchVo, List<AlbumVo> albumList, long kaiShi) {
        searchVo.setTracks(albumList.size());
        searchVo.setFangFa("quan");
        Map<String, Object> data = new HashMap<>();
        data.put("searchVo", searchVo);
        data.put("albumList", albumList);
        data.put("zongHs", System.currentTimeMillis() - kaiShi);
        return ApiResponse.returnSuccessMsg(data);
    }

    /**
     * 内容过滤：去掉 HTML 标签和实体、每行首尾空白、空行、与章节名相同的首行和广告行
     */
    @Override
    public String neiRongGuoLv(String content, Map<String, String> mapZhengZe) {
        if (content == null) {
            return "";
        }
        String text = content.replaceAll("(?i)<br\\s*/?>|</?p(\\s[^>]*)?>", "\n").replaceAll("<[^>]+>", "").replace("&nbsp;", " ");
        String albumTitle = mapZhengZe == null ? null : mapZhengZe.get("albumTitle");
        StringBuilder sb = new StringBuilder();
        for (String hang : text.split("\n")) {
            hang = hang.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            boolean guoLv = hang.isEmpty() || (sb.length() == 0 && hang.equals(albumTitle));
            for (String gg : GUANG_GAO) {
                guoLv |= hang.contains(gg);
            }
            if (!guoLv) {
                sb.append(sb.length() == 0 ? "" : "\n").append("\u3000\u3000").append(hang);
            }
        }
        return sb.toString();
    }

    /** 跳转过滤：跳到别的网站（主机不同）时返回 true */
    @Override
    public boolean urlGuoLv(String str1, String str2) {
        try {
            return !URI.create(str1).getHost().equals(URI.create(str2).getHost());
        } catch (Exception e) {
            return true;
        }
    }

    /** 本地书（epub 的 zip）的一章：读 fromUrl 这一项的网页正文 */
    @Override
    public Object neiRongBenDi(Map<String, Object> mapS) {
        try {
            if (mapS.get("shuJiObjot") instanceof com.itextpdf.kernel.pdf.PdfDocument) {
                return BenDiShu.pdfYe(mapS);
            }
            net.lingala.zip4j.ZipFile zip = (net.lingala.zip4j.ZipFile) mapS.get("shuJiObjot");
            String html = new String(zip.getInputStream(zip.getFileHeader((String) mapS.get("fromUrl"))).readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> data = new HashMap<>();
            data.put("zhuUrl", String.join("\n", Jsoup.parse(html).select("p").eachText()));
            return ApiResponse.returnSuccessMsg(data);
        } catch (Exception e) {
            return ApiResponse.returnErrorMsg("本地内容读取失败：" + e.getMessage(), false);
        }
    }

    /** 本地书的图片：本插件不取图片 */
    @Override
    public Object tuPianBenDi(Map<String, Object> mapS) {
        return ApiResponse.returnSuccessMsg(Collections.singletonMap("imageList", new ArrayList<byte[]>()));
    }
}
