package cn.function.db.vo;

/**
 * Sorts the tokens that SqlFactory finds in a condition array.
 * 3 = order token (" asc"/" desc"), 2 = comparison operator, 4 = a raw condition that is
 * appended as is (" is null"/" is not null"), 0 = a plain value.
 * Only exact tokens count, so a value such as "asc" or "1" stays a plain value.
 */
public class SqlVo {

    private static final String[] paiXu = {" asc", " desc"};
    private static final String[] fuHao = {"like", "zuoLike", "youLike", " in", " not in",
            "=", "!=", "<>", ">", "<", ">=", "<="};
    private static final String[] yuanYang = {" is null", " is not null"};

    public static int getData(String value) {
        if (value == null) {
            return 0;
        }
        if (shiFou(paiXu, value)) {
            return 3;
        }
        if (shiFou(fuHao, value)) {
            return 2;
        }
        if (shiFou(yuanYang, value)) {
            return 4;
        }
        return 0;
    }

    private static boolean shiFou(String[] arr, String value) {
        for (String s : arr) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
