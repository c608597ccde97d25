/*
 * Declares the operations a loaded component provides for listing TtsZhuBoVo entries, splitting
 * content, filtering text and producing signatures.
 */
package cn.ms.common.waibu;

import cn.ms.common.vo.TtsZhuBoVo;

import java.util.List;
import java.util.Map;

public interface TtsInterface {
     //获取主播列表
    List<TtsZhuBoVo> getZhuBoList(Map<String,String> mapS);
     //分割内容
    List<String> neiRongFenGe(String str1,String str2,int intValue);
    //text过滤特殊文字
    String getGuoLv(String text);
    //获取签名
    String getSign(Map<String,String> mapS);
}
