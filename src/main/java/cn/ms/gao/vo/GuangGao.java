/*
 * Declares public static String keys whose values are the same as their field names. They fall
 * into groups by the prefixes a60, a70, a80, a81, a82 and a90, with suffixes such as show, Click
 * and MeiWan.
 */
package cn.ms.gao.vo;

/**
 * Callers read a field and get exactly its own name as text, so a key is spelled once here.
 */
public class GuangGao {
	public static String a81LingDan = "a81LingDan";
	public static String a81MeiWanDan = "a81MeiWanDan";
	public static String a81MeiWanLp = "a81MeiWanLp";
	public static String a81Click = "a81Click";
	public static String a81LingPai = "a81LingPai";

	public static String a82show = "a82show";
	public static String a82Click = "a82Click";
	public static String a82MeiWan = "a82MeiWan";

	public static String a90show = "a90show";

	public static String a90Click = "a90Click";
	public static String a90BoClick = "a90BoClick";
	public static String a90BoShow = "a90BoShow";
	public static String a80show = "a80show";
	public static String a80Click = "a80Click";
	public static String a80Error = "a80Error";
	public static String a60show = "a60show";
	public static String a70show = "a70show";
	public static String a70Click = "a70Click";

	public static String a80ShouYe = "a80ShouYe";
	public static String a80MeiWan = "a80MeiWan";
}
