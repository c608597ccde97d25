/*
 * Routes the current search result and album state to one of two slot sets in GlobalData: reading
 * (…Kan) or listening (…Bo). Getters and clear pick the set from the SearchVo's button tag. kanShu
 * selects the reading set unless TtsLxLj.getJinRu for that id is "1", and then the listening set
 * is used. Any other tag uses the listening set. Setters ignore getJinRu, use tag "1" to force the
 * listening set, and store a fresh object rebuilt through fastjson serialization.
 */
package cn.ms.common.luoji;

import cn.ms.common.tts.TtsLxLj;
import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.util.GlobalData;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class GongGongLuoJi {
    /**
     * Applies the same getJinRu redirect as the getters, so a reading-tagged item opened for
     * listening clears the listening set.
     */
    public static void clear(SearchVo searchVo) {
        String anNiuBiaoZhi = searchVo.getAnNiuBiaoZhi();
        if(GlobalData.kanShu.equals(anNiuBiaoZhi)&&"1".equals(TtsLxLj.getJinRu(searchVo.getId()))){
            anNiuBiaoZhi=GlobalData.tingShu;
        }
        clear(anNiuBiaoZhi);
    }

    /**
     * Any tag other than kanShu, including null, clears the listening set. Album lists are emptied
     * in place, so references held elsewhere also see the empty list.
     */
    public static void clear(String btnTag) {
        if (GlobalData.kanShu.equals(btnTag)) {
            GlobalData.searchVoKan = null;
            GlobalData.albumVoKan = null;
            GlobalData.albumVoListKan.clear();
        } else {
            GlobalData.searchVoBo = null;
            GlobalData.albumVoBo = null;
            GlobalData.albumVoListBo.clear();
        }
    }

    public static List<AlbumVo> getAlbumVoList(SearchVo searchVo) {
        String anNiuBiaoZhi = searchVo.getAnNiuBiaoZhi();
        if (GlobalData.kanShu.equals(anNiuBiaoZhi)) {
            if("1".equals(TtsLxLj.getJinRu(searchVo.getId()))){
                return GlobalData.albumVoListBo;
            }else {
                return GlobalData.albumVoListKan;
            }
        } else {
            return GlobalData.albumVoListBo;
        }
    }

    public static void setSearchVo(SearchVo searchVo, String tag) {
        // Serializing and parsing back gives a separate object, so later edits to the caller's
        // searchVo do not reach the stored one.
        SearchVo searchVoJson = JSON.parseObject(JSON.toJSONString(searchVo), SearchVo.class);
        if ("1".equals(tag)) {
            GlobalData.searchVoBo = searchVoJson;
        } else {
            if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                GlobalData.searchVoKan = searchVoJson;
            } else {
                GlobalData.searchVoBo = searchVoJson;
            }
        }
    }

    /**
     * A null searchVo yields null here. getAlbumVoList and getAlbumVo have no such check and need
     * a non-null argument.
     */
    public static SearchVo getSearchVo(SearchVo searchVo) {
        if(searchVo==null){
            return null;
        }
        String anNiuBiaoZhi = searchVo.getAnNiuBiaoZhi();
        if (GlobalData.kanShu.equals(anNiuBiaoZhi)) {
            if("1".equals(TtsLxLj.getJinRu(searchVo.getId()))){
                return GlobalData.searchVoBo;
            }else {
                return GlobalData.searchVoKan;
            }
        } else {
            return GlobalData.searchVoBo;
        }
    }

    public static void setAlbumVo(SearchVo searchVo, AlbumVo albumVo, String tag) {
        // Stores a fastjson-rebuilt object instead of the caller's albumVo, as setSearchVo does.
        AlbumVo albumVoJson = JSON.parseObject(JSON.toJSONString(albumVo), AlbumVo.class);
        if ("1".equals(tag)) {
            GlobalData.albumVoBo = albumVoJson;
        } else {
            if (GlobalData.kanShu.equals(searchVo.getAnNiuBiaoZhi())) {
                GlobalData.albumVoKan = albumVoJson;
            } else {
                GlobalData.albumVoBo = albumVoJson;
            }
        }
    }

    public static AlbumVo getAlbumVo(SearchVo searchVo) {
        String anNiuBiaoZhi = searchVo.getAnNiuBiaoZhi();
        if (GlobalData.kanShu.equals(anNiuBiaoZhi)) {
            if("1".equals(TtsLxLj.getJinRu(searchVo.getId()))){
                return GlobalData.albumVoBo;
            }else {
                return GlobalData.albumVoKan;
            }
        } else {
            return GlobalData.albumVoBo;
        }
    }
}
