package com.telnovex.adapter;

/**
 * NewHome 中只作字段类型
 */
public class PagerAdapter {
}
