package com.artifex.mupdfdemo;

/**
 * 替代品：代替 PDF 渲染库 com.artifex.mupdfdemo 的目录数据（没有重建那个库，这里是一个简单的替身）。
 * 保存当前文档的目录，打开新文档时调用方用 set(null) 清掉。
 */
public class OutlineActivityData {
	private static Object sOutline;

	public static void set(Object outline) {
		sOutline = outline;
	}
}
