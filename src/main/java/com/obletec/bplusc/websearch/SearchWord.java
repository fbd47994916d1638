package com.obletec.bplusc.websearch;

/**
 * 搜索词类
 */
public class SearchWord
{
	/**
	 * 搜索词
	 */
	public String word;

}
