package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替代品：代替 PDF 渲染库 com.artifex.mupdfdemo 的文档核心（没有重建那个库，这里是一个简单的替身）。
 * 打开文件，不是 PDF 的拒绝（抛出异常），数出页数：数 /Type /Page 对象。
 */
public class MuPDFCore {
	/** 页对象，不算页树 /Pages */
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final int pageCount;

	public MuPDFCore(Context context, String path) throws Exception {
		byte[] data = readFile(path);
		String text = new String(data, "ISO-8859-1");
		if (!text.startsWith("%PDF-")) {
			throw new Exception("not a PDF: " + path);
		}
		// Raw matches miss pages inside compressed object streams and count orphaned page objects;
		// MuPDF instead walks the page tree.
		int count = 0;
		Matcher matcher = PAGE_OBJECT.matcher(text);
		while (matcher.find()) {
			count++;
		}
		pageCount = count;
	}

	/** 页数 */
	int countPages() {
		return pageCount;
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
