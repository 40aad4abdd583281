package com.telnovex.xiangce;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选中的图片路径
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
	public static boolean act_bool = false;
}
