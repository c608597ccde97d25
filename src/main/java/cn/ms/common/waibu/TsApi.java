/*
 * Forwards the app's search, album, content, category and chapter requests to the plugin held in
 * GlobalData.tsInterface. It turns SearchVo and AlbumVo data into maps that the plugin reads by
 * key. When no plugin is loaded, most methods return GlobalData.getJarMsg(), either after a null
 * check or by catching the NullPointerException the call throws; a few return null or false or do
 * nothing instead. zhuanJiExt writes album results into SouSuoMapper and failures into
 * GlobalData.albumWbErrorMap, zhuanJi looks that cache up for first pages, and neiRong deletes the
 * entry when content loading fails for KsWb cores. souSuoTiShi, getCeShi and getZhiLianJieXi also
 * check the plugin's internal version first.
 */
package cn.ms.common.waibu;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.AesUtil;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;
import cn.ms.util.StringUtil;
import cn.ms.util.YeWuUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TsApi {
    //搜索
    public  Object souSuo(Map<String,String> mapS){
        // Checked before the call, so a missing plugin produces the message without any exception.
        if(GlobalData.tsInterface == null){
            return GlobalData.getJarMsg();    //没有插件
        }
        return GlobalData.tsInterface.souSuo(mapS);
    }

    //专集
    public  Object zhuanJi(SearchVo searchVo,boolean isGengXin){
        //先判断是否有缓存
        if(!isGengXin && searchVo.getPageNo() == 1 && searchVo.getCore().endsWith("KsWb")){
            Object outObjectWb =  SouSuoMapper.getReslut(searchVo.getId());
            if(outObjectWb != null){
                CommonUtil.i("zhuanJi接口","获取搜索缓存,fromUlr="+searchVo.getFromUrl());
                // A cached SearchVo replaces the caller's and the request below is built from its
                // values; any other cached object is returned as is, without calling the plugin.
                if(outObjectWb instanceof SearchVo){
                    searchVo = (SearchVo)outObjectWb;
                }else {
                    return  outObjectWb;
                }
            }
        }

        Map<String, String> mapS = new HashMap<String, String>();
        mapS.put("anNiuBiaoZhi",searchVo.getAnNiuBiaoZhi());
        mapS.put("title",searchVo.getTitle());
        mapS.put("albumId",searchVo.getId());
        mapS.put("paiXu",searchVo.getPaiXu());
        mapS.put("core",searchVo.getCore());
        mapS.put("biaoJi",searchVo.getBiaoJi());
        mapS.put("pageNo",String.valueOf(searchVo.getPageNo()));
        mapS.put("isGengXin",String.valueOf(isGengXin));
        mapS.put("tracks",searchVo.getTracks()+"");
        // isDuoFen is added whenever fangFa is anything but "quan", including when it is null.
        if(!"quan".equals(searchVo.getFangFa())){
            mapS.put("isDuoFen","1"); //是否多分的标识
        }

        if(searchVo.getCore().equals("BdWangPan")) {
            // The user's bdToken and the search's beiYong1 are joined into one string sent as
            // beiYong1.
            mapS.put("beiYong1", GlobalData.sysUserVo.getBdToken()+searchVo.getBeiYong1());
        }
        mapS.put("webViewZjFlag",searchVo.getWebViewZjFlag());
        mapS.put("fromUrl",searchVo.getFromUrl());
        YeWuUtil.yeMianLog(mapS,"");
        if(GlobalData.tsInterface == null){
            return GlobalData.getJarMsg();    //没有插件
        }
        return GlobalData.tsInterface.zhuanJi(mapS);
    }

    //专集
    public  Object zhuanJiExt(SearchVo searchVo,String wangYeStr,String isSouSuo,SearchVo tuiJianVo){
        Map<String, String> mapS = new HashMap<String, String>();
        mapS.put("anNiuBiaoZhi",searchVo.getAnNiuBiaoZhi());
        mapS.put("title",searchVo.getTitle());
        mapS.put("albumId",searchVo.getId());
        mapS.put("paiXu",searchVo.getPaiXu());
        mapS.put("core",searchVo.getCore());
        mapS.put("biaoJi",searchVo.getBiaoJi());
        mapS.put("pageNo",String.valueOf(searchVo.getPageNo()));
        // isGengXin is fixed to false here, unlike zhuanJi, which forwards the caller's flag.
        mapS.put("isGengXin","false");
        mapS.put("tracks",searchVo.getTracks()+"");
        mapS.put("beiYong2", searchVo.getBeiYong2());

        mapS.put("isSouSuo", isSouSuo);
        mapS.put("webViewZjFlag",searchVo.getWebViewZjFlag());
        mapS.put("fromUrl",searchVo.getFromUrl());
        YeWuUtil.yeMianLog(mapS,"");
        // wangYeStr is put in only after YeWuUtil.yeMianLog has been called, so that call receives
        // the map without it.
        mapS.put("wangYeStr", wangYeStr);
        if(GlobalData.tsInterface == null){
            return GlobalData.getJarMsg();    //没有插件
        }
        Object returnObject = GlobalData.tsInterface.zhuanJi(mapS);
        String keyId = searchVo.getId();
        // The plugin result is cast straight to a map with an Integer status; a status of 200
        // means data holds the album SearchVo under the key searchVo.
        Map<String, Object> map = (Map<String, Object>) returnObject;
        if ((Integer)map.get("status")== 200) {
            Map<String, Object> mapData = (Map<String,Object>)map.get("data");
            SearchVo searchVoIn = (SearchVo)mapData.get("searchVo");
            //点击推荐页面进来的需要过滤一下
            if(tuiJianVo != null){
                String title = searchVoIn.getTitle();
                String zhuBo = searchVoIn.getZhuBo();
                // A result reached from the recommendation page is kept only if its title contains
                // the recommended title or its zhuBo contains the recommended zhuBo; e.g. title
                // "Book One Complete" with recommended title "Book One" passes.
                boolean isHaoShi = (StringUtil.isNotEmpty(title) && title.contains(tuiJianVo.getTitle()))
                        || (StringUtil.isNotEmpty(zhuBo) && tuiJianVo.getZhuBo() != null && zhuBo.contains(tuiJianVo.getZhuBo()));
                if(!isHaoShi){
                    // A rejected result is still recorded under the album id before the error
                    // response is returned.
                    GlobalData.albumWbErrorMap.put(keyId,map); //过滤掉的记录
                    return ApiResponse.returnErrorMsg("推荐页面进来的，与搜索词语不一样，过滤掉",false);
                }
                // A kept result always takes the recommendation's title; zhuBo, cover_path and
                // shortIntro are taken only where they are non-empty, and isSerial is only ever
                // raised to 1, never cleared.
                searchVoIn.setTitle(tuiJianVo.getTitle());
                if(StringUtil.isNotEmpty(tuiJianVo.getZhuBo())){
                    searchVoIn.setZhuBo(tuiJianVo.getZhuBo());
                }
                if(StringUtil.isNotEmpty(tuiJianVo.getCover_path())){
                    searchVoIn.setCover_path(tuiJianVo.getCover_path());
                }
                if(StringUtil.isNotEmpty(tuiJianVo.getShortIntro())){
                    searchVoIn.setShortIntro(tuiJianVo.getShortIntro());
                }
                if(tuiJianVo.getIsSerial() == 1){
                    searchVoIn.setIsSerial(1);
                }
            }
            // searchVo is taken out so the cached data JSON holds only the other entries, with the
            // album stored as its own JSON string; it is put back afterwards so the caller still
            // receives it.
            mapData.remove("searchVo");
            String mapDataStr = JSON.toJSONString(mapData);
            String searchVoStr = JSON.toJSONString(searchVoIn);
            SouSuoMapper.set(keyId,searchVoStr,mapDataStr,"kanShuWb");

            mapData.put("searchVo",searchVoIn);
        }else {
            String messageM = (String)map.get("message");
            // A message mentioning 人机验证 becomes a success response whose searchVo carries that
            // text as its title, so it is neither cached nor recorded as an error.
            if(messageM.contains("人机验证")){
                searchVo.setTitle("人机验证");
                Map<String,Object> mapReturn = new HashMap<>();
                mapReturn.put("searchVo",searchVo);
                return ApiResponse.returnSuccessMsg(mapReturn);
            }
            // Only the first failure per album id is recorded; later failures for the same id
            // leave the stored entry as it was.
            if(GlobalData.albumWbErrorMap.get(keyId) == null){
                //当达到三百条的时候，删除前一百条的数据，如果并发达到瓶颈，则这里可能会有问题
                if(GlobalData.albumWbErrorMap.size() > 300){
                    Iterator<Map.Entry<String, Object>> it = GlobalData.albumWbErrorMap.entrySet().iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        i++;
                        // i is incremented before the check, so passes 1 to 100 each remove one
                        // entry and the 101st pass stops.
                        if(i>100){
                            break;
                        }
                        it.next();			//每次执行next方法，游标向下移动一次 iterator.next()方法有一个返回值，是Map.Entry类型，
                        //如果不用此返回值，对迭代无任何影响，如果用，则返回当前游标所指向的元素的值，从第一个元素开始。
                        it.remove();
                    }
                }
                GlobalData.albumWbErrorMap.put(keyId,map);
            }
        }
        return returnObject;
    }

    //内容
    public  Object neiRong(SearchVo searchVo, AlbumVo albumVo, Map<String,String> mapL){
        if(albumVo == null){
            return ApiResponse.returnErrorMsg("neiRong-albumVo数据错误");
        }

        String core1 = albumVo.getCore();
        // The album's core takes priority; the search's core is used only when the album's is
        // empty by StringUtil.isEmpty.
        String core = StringUtil.isEmpty(core1) ? searchVo.getCore() : core1;

        JSONObject obj3 = new JSONObject();
        // infoVo bundles display data as one JSON string, with numbers turned into strings and the
        // cover path encrypted with AesUtil.passwordCeShi.
        obj3.put("orderNo",String.valueOf(albumVo.getOrderNo()));   //页面上的排序号
        obj3.put("title",searchVo.getTitle());
        obj3.put("zhuBo",searchVo.getZhuBo());
        obj3.put("tracks",searchVo.getTracks()+"");
        obj3.put("isSerial",searchVo.getIsSerial()+"");
        obj3.put("cover_path", AesUtil.enCrypt(searchVo.getCover_path(),AesUtil.passwordCeShi));
        obj3.put("albumTitle", albumVo.getTitle());

        Map<String,String> mapS = new HashMap<>();
        mapS.put("infoVo",obj3.toJSONString());
        mapS.put("core",core);
        mapS.put("anNiuBiaoZhi",searchVo.getAnNiuBiaoZhi());
        mapS.put("anNiu",searchVo.getAnNiuBiaoZhi());
        mapS.put("albumId",albumVo.getAlbumId());
        mapS.put("trackId",albumVo.getTrackId());
        mapS.put("beiYong3", GlobalData.sysUserVo.getBeiYong3());
        mapS.put("beiYong5", GlobalData.sysUserVo.getBeiYong5());
        mapS.put("fromUrl",albumVo.getFromUrl());
        // The album's beiYong1 is sent under the key isFree.
        mapS.put("isFree",albumVo.getBeiYong1());
        mapS.put("webViewNrFlag",searchVo.getWebViewNrFlag());
        mapS.put("stscTimeZong",FileUtil.readFile("stscTimeZong"));

        if("XA".equals(searchVo.getCore())){
            if(searchVo.getBiaoJi().contains("isZhuBoYe")) {
                mapS.put("isZhuBoYe", "1");
            }
            // Without configVo the quality number defaults to "1".
            String yinzhi_2 = (GlobalData.configVo != null) ? String.valueOf(GlobalData.configVo.getYinZhi()) : "1";
            mapS.put("yinzhiNo", yinzhi_2);
            //音质为1时fromUrl换成另一种码率的地址
            String playPathAacv224 =  albumVo.getPlayPathAacv224();
            // No configVo or a yinZhi of 1 selects playPathAacv164, and any other yinZhi keeps
            // playPathAacv224; e.g. yinZhi 2 sends the 224 path, replacing the album's fromUrl set
            // above.
            if((GlobalData.configVo == null || GlobalData.configVo.getYinZhi() == 1)) {
                playPathAacv224 = albumVo.getPlayPathAacv164();
            }
            mapS.put("fromUrl",playPathAacv224);
        }
        if(searchVo.getCore().equals("BdWangPan")){
            mapS.put("beiYong1", GlobalData.sysUserVo.getBdToken());
        }
        // mapL entries are copied last, so they override any key set above; e.g. a fromUrl in mapL
        // replaces the one chosen for XA.
        if (mapL != null ){
            for (Map.Entry<String, String> entry : mapL.entrySet()) {
                mapS.put(entry.getKey(),entry.getValue());
            }
        }
        YeWuUtil.yeMianLog(mapS,null);
        if(GlobalData.tsInterface == null){
            return GlobalData.getJarMsg();    //没有插件
        }
        Object neiRong = GlobalData.tsInterface.neiRong(mapS);
        //KsWb 获取失败时删除缓存
        if(searchVo.getCore().endsWith("KsWb")){
            Map<String, Object> mapReturn = (Map<String, Object>)neiRong;
            if ((Integer)mapReturn.get("status") != 200) {
                SouSuoMapper.delete(searchVo.getId()); //删除失败的Vo
            }
        }
        return neiRong;
    }
    //一级分类（返回多类）
    public  Object yiJiFenLei(String coreName){
        Object jsonObjectPzParam = null;
        try{
            // There is no null check here: a missing plugin throws NullPointerException, and the
            // catch turns that, like any other exception from the plugin, into the same message.
            jsonObjectPzParam = GlobalData.tsInterface.yiJiFenLei(coreName);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
        return jsonObjectPzParam;
    }

    //二级分类,返回多类
    public  Object erJiFenLei(Map<String,String> mapS){
        // The request map is passed to YeWuUtil.yeMianLog first, and then the same catch-all
        // handling as yiJiFenLei applies.
        YeWuUtil.yeMianLog(mapS,"");
        Object jsonObjectPzParam = null;
        try{
            jsonObjectPzParam = GlobalData.tsInterface.erJiFenLei(mapS);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
        return jsonObjectPzParam;
    }

    //一级分类列表
    public  Object fenLeiLieBiao(Map<String,String> mapS){
        YeWuUtil.yeMianLog(mapS,"");
        Object jsonObjectPzParam = null;
        try{
            jsonObjectPzParam = GlobalData.tsInterface.fenLeiLieBiao(mapS);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
        return jsonObjectPzParam;
    }


    //获取搜索的提示框
    public  Object souSuoTiShi(Map<String,String> mapS){
        if(GlobalData.tsInterface == null){
            return GlobalData.getJarMsg();    //没有插件
        }
        //插件的版本小于1.6时不调用
        if(GlobalData.tsInterface.getJarVersionNeiBu() < 1.6){
            return ApiResponse.returnErrorMsg("插件版本太低（账号页面有更新插件按钮）",false);
        }
        return GlobalData.tsInterface.souSuoTiShi(mapS);
    }
    //自定义的删除数据
    public  void delete(String url,AlbumVo albumVo){
        Map<String,String> mapS = new HashMap<>();
        mapS.put("albumId",albumVo.getAlbumId());
        mapS.put("trackId",albumVo.getTrackId());
        mapS.put("core",albumVo.getCore());
        mapS.put("zhuUrl",url);
        // Any failure here, a missing plugin included, is caught and the method returns normally
        // without telling the caller.
        try{
            GlobalData.tsInterface.delete(mapS);
        }catch(Exception e){
            GlobalData.getJarMsg();    //没有插件
        }
    }
    //上报
    public  void shangBao(String url,AlbumVo albumVo){
        try{
            GlobalData.tsInterface.shangBao(url,albumVo);
        }catch(Exception e){
            GlobalData.getJarMsg();    //没有插件
        }
    }

    //让插件逻辑测试一下。
    public void getCeShi(){
        // Returns silently when the config value is empty, no plugin is loaded or the plugin's
        // version is below 1.8; e.g. version 1.7 returns without calling it.
        String jeiList = YeWuUtil.getPzConfigValue("1512");
        if(StringUtil.isEmpty(jeiList)){
            return;
        }
        if(GlobalData.tsInterface == null){
            return;
        }
        //版本小于1.8的将不调用
        if(GlobalData.tsInterface.getJarVersionNeiBu() < 1.8){
            return;
        }
        Map<String,String> mapS = new HashMap<>();
        mapS.put("sheng",GlobalData.sheng);
        // Only sheng and the config value are sent, the latter under the key jsonVlaue.
        mapS.put("jsonVlaue",jeiList);
        GlobalData.tsInterface.getCeShi(mapS);
    }
    //根据url获取直连
    public  String getZhiLianJieXi(String fromUrl){
        // Returns null both when no plugin is loaded and when its version is below 1.8.
        if(GlobalData.tsInterface == null){
            return null;
        }
        //版本小于1.8的将不调用
        if(GlobalData.tsInterface.getJarVersionNeiBu() < 1.8){
            return null;
        }
        return GlobalData.tsInterface.getZhiLianJieXi(fromUrl);
    }

    //分割章节
    public  Object fenGeZhangJie(SearchVo searchVo){
        try{
            // Only an empty beiYong2 triggers defaults: the first guiZeList entry whose moRen is
            // "1" fills beiYong2 from zhengZe and beiYong3 from fangFa; if none matches, both stay
            // as they were.
            if(StringUtil.isEmpty(searchVo.getBeiYong2())){
                // An exception thrown during this config lookup is caught below as well and also
                // ends in the no-plugin message.
                JSONObject jsonObject = YeWuUtil.getPzConfigJson("1299");
                JSONArray listNrZj = jsonObject.getJSONArray("guiZeList");
                if(listNrZj != null){
                    for(int i=0;i<listNrZj.size();i++){
                        String moRen =  listNrZj.getJSONObject(i).getString("moRen");
                        if("1".equals(moRen)){
                            searchVo.setBeiYong2(listNrZj.getJSONObject(i).getString("zhengZe"));
                            searchVo.setBeiYong3(listNrZj.getJSONObject(i).getString("fangFa"));
                            break;
                        }
                    }
                }
            }
            return GlobalData.tsInterface.fenGeZhangJie(searchVo);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
    }

    public boolean urlGuoLv(String str1, String value){
        // Without a plugin, no URL is treated as needing filtering.
        if(GlobalData.tsInterface == null){
            return false;
        }
        return GlobalData.tsInterface.urlGuoLv(str1,value);
    }

    public Object neiRongBenDi(AlbumVo albumVo, Object baseObjectForm){
        try{
            // The map holds Objects, so the caller's object is passed on unconverted; geShi comes
            // from the album's beiYong1.
            Map<String, Object> mapS = new HashMap<>();
            mapS.put("shuJiObjot",baseObjectForm);
            mapS.put("geShi",albumVo.getBeiYong1());
            mapS.put("fromUrl",albumVo.getFromUrl());
            CommonUtil.i("neiRongBenDi接口","参数="+JSON.toJSONString(albumVo));
            return GlobalData.tsInterface.neiRongBenDi(mapS);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
    }
    public Object tuPianBenDi(AlbumVo albumVo, Object baseObjectForm){
        try{
            Map<String, Object> mapS = new HashMap<>();
            // Uses the same keys as neiRongBenDi but does not log the album.
            mapS.put("geShi",albumVo.getBeiYong1());
            mapS.put("shuJiObjot",baseObjectForm);
            mapS.put("fromUrl",albumVo.getFromUrl());
            return GlobalData.tsInterface.tuPianBenDi(mapS);
        }catch(Exception e){
            return GlobalData.getJarMsg();    //没有插件
        }
    }

}
