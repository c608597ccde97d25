/*
 * Declares the contract a loaded plugin implements, while TsApi calls an instance held in
 * GlobalData.tsInterface and passes request data as string-keyed maps. Several methods return
 * plain Object; TsApi casts the zhuanJi and neiRong results to a map with an Integer status and
 * treats 200 as success.
 */
package cn.ms.common.waibu;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;

import java.util.Map;

/**
 * TsApi compares getJarVersionNeiBu against 1.6 and 1.8 to decide whether souSuoTiShi, getCeShi
 * and getZhiLianJieXi may be called.
 */
public interface TsInterface {
     //获取搜索词语的内容
    Object souSuo(Map<String,String> mapS);
     //获取专集内的内容
    Object zhuanJi(Map<String,String> mapS);
    //获取具体的内容
    Object neiRong(Map<String,String> mapS);
    //获取可能搜索的内容
    Object souSuoTiShi(Map<String,String> mapS);
    //一级分类，返回多类
    Object yiJiFenLei(String fenLeiId);
    //二级分类，返回多类
    Object erJiFenLei(Map<String,String> mapS);
    //一级分类列表
    Object fenLeiLieBiao(Map<String,String> mapS);
    //根据url返回一个请求头
    Map<String,String> getAbcHeader(String url,SearchVo SearchVo,AlbumVo AlbumVo);
    //自定义的删除数据
    void delete(Map<String,String> mapS);
    //上报
    void shangBao(String url,AlbumVo albumVo);
    //获取插件的灵牌信息
    String getLingPai(Map<String,String> mapS) throws Exception;
    //测试逻辑
    void getCeShi(Map<String,String> mapS);
    //获取本地插件内部的版本号
    Double getJarVersionNeiBu();
    //根据url获取直连
    String getZhiLianJieXi(String fromUrl);
    //分割章节
    Object fenGeZhangJie(SearchVo searchVo);
    //正则过滤
    String neiRongGuoLv(String content, Map<String, String> mapZhengZe);

    //判断url是否需要过滤，返回true，则表示需要过滤
    boolean urlGuoLv(String str1, String str2);

    //获取内容的本地返回值
    Object neiRongBenDi(Map<String,Object> mapS);

    //获取图片的本地路径
    Object tuPianBenDi(Map<String,Object> mapS);

}
