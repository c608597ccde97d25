/*
 * Gives ChaPingUtil a load call taking a yeMian and a scene.
 */
package cn.ms.gao.chuanshanjia;

public class JiLiService {
    public void load(String yeMian, String scene) {

    }
}
