/*
 * Gives ChaPingUtil a load call that, as shown, returns true.
 */
package cn.ms.gao.chuanshanjia;

public class ChaPingService {
    public boolean load() {
        return true;
    }
}
