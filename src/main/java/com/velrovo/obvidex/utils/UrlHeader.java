/*
 * Holds the base URL prefixes for the server's endpoint groups: advertising, industry, goods,
 * cart, order, user info and activity. Each prefix ends with a slash so that an action segment can
 * be appended to it.
 */
package com.velrovo.obvidex.utils;

public class UrlHeader {
//广告
	public static final String Ajaxiosadvertising = "http://app.example/index.php?s=/home/Ajaxiosadvertising/";
//行业
	public static final String ProfessionUrlHeader = "http://app.example/index.php?s=/home/Ajaxiosindustry/";
//商品
	public static final String GoodsUrlHeader = "http://app.example/index.php?s=/home/Ajaxiosgoods/";
//购物车
	public static final String CartUrlHeader = "http://app.example/index.php?s=/home/Ajaxioscart/";
//订单
	public static final String OrderUrlHeader = "http://app.example/index.php?s=/home/Ajaxiosorder/";

//用户信息
	public static final String UserInfoUrlHeader = "http://app.example/index.php?s=/home/Ajaxiosuserinfo/";
//首页的五个图片
	public static final String Ajaxiosactivity = "http://app.example/index.php?s=/home/Ajaxiosactivity/";

}
