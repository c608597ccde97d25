// Part of the content plugin stand-in (see TsChaJian): splits a local .epub (one chapter per spine item, read
// later from the open zip) or .pdf (one chapter per page, read later through the iText stand-in) into chapters.
package cn.ms.plugin;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.sys.ApiResponse;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

class BenDiShu {

    /** 结果见 TsChaJian.fenZhangJieGuo；章节的 fromUrl 是 epub 里的文件或 pdf 的页码，beiYong1 是格式 */
    static Object fenZhang(SearchVo searchVo, boolean pdf, long kaiShi) throws Exception {
        List<AlbumVo> albumList = new ArrayList<>();
        if (pdf) {
            PdfDocument doc = new PdfDocument(new PdfReader(searchVo.getFromUrl()));
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                albumList.add(zhang("第" + i + "页", i + "", "pdf"));
            }
            doc.close();
        } else {
            try (ZipFile zip = new ZipFile(searchVo.getFromUrl())) {
                if (zip.getFileHeader("META-INF/encryption.xml") != null) {
                    return ApiResponse.returnErrorMsg(searchVo.getTitle() + "@@该文件已加密", false);
                }
                String opf = xml(zip, "META-INF/container.xml").selectFirst("rootfile").attr("full-path");
                String mu = opf.substring(0, opf.lastIndexOf('/') + 1);
                Document bao = xml(zip, opf);
                Element shuMing = bao.selectFirst("dc|title");
                if (shuMing != null) {
                    searchVo.setTitle(shuMing.text());
                }
                Map<String, String> xiang = new HashMap<>();
                for (Element item : bao.select("manifest > item")) {
                    xiang.put(item.attr("id"), mu + item.attr("href"));
                }
                for (Element ref : bao.select("spine > itemref")) {
                    String lu = xiang.get(ref.attr("idref"));
                    Element biaoTi = Jsoup.parse(wenBen(zip, lu)).body().selectFirst("h1, h2, h3");
                    albumList.add(zhang(biaoTi == null ? "第" + (albumList.size() + 1) + "章" : biaoTi.text(), lu, "epub"));
                }
            }
        }
        return TsChaJian.fenZhangJieGuo(searchVo, albumList, kaiShi);
    }

    /** pdf 的一页：data.zhuUrl 是这页的文字 */
    static Object pdfYe(Map<String, Object> mapS) {
        PdfDocument doc = (PdfDocument) mapS.get("shuJiObjot");
        Map<String, Object> data = new HashMap<>();
        data.put("zhuUrl", PdfTextExtractor.getTextFromPage(doc.getPage(Integer.parseInt((String) mapS.get("fromUrl")))));
        return ApiResponse.returnSuccessMsg(data);
    }

    static AlbumVo zhang(String title, String fromUrl, String geShi) {
        AlbumVo albumVo = new AlbumVo();
        albumVo.setTitle(title);
        albumVo.setFromUrl(fromUrl);
        albumVo.setBeiYong1(geShi);
        return albumVo;
    }

    static String wenBen(ZipFile zip, String lu) throws Exception {
        return new String(zip.getInputStream(zip.getFileHeader(lu)).readAllBytes(), StandardCharsets.UTF_8);
    }

    static Document xml(ZipFile zip, String lu) throws Exception {
        return Jsoup.parse(wenBen(zip, lu), "", Parser.xmlParser());
    }
}
