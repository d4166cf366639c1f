/*
 * Classifies document URLs by the text after their last dot and extracts the part after their last
 * slash. isFileSupport builds one list from the five type arrays and checks the lowercased suffix
 * from getFileType against it. Both string helpers catch failures and fall back to an empty
 * string.
 */
package org.solmera.plugin.officepreview.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePreviewUtils {
	public final static String TAG = FilePreviewUtils.class.getSimpleName();
	public static final String[] TYPE_WORD = { "doc", "docx", "docm", "dotx", "dotm" };
	public static final String[] TYPE_EXCEL = { "xls", "xlsx", "xlsm", "xltx", "xltm", "xlsb", "xlam" };
	public static final String[] TYPE_PPT = { "ppt", "pptx", "pptm", "ppsx", "ppsm", "potx", "potm", "ppam" };
	public static final String[] TYPE_PDF = { "pdf" };
	public static final String[] TYPE_TXT = { "txt" };

	/**
	 * 根据URL，获取其后缀是否支持
	 * @param url 文件地址
	 * @return 是否支持
	 */
	public static boolean isFileSupport(String url) {

		// The list is rebuilt on every call. The arrays hold only lowercase suffixes, so only the
		// URL side is lowercased: ".../report.DOCX" gives "DOCX", then "docx", which is in
		// TYPE_WORD, so the result is true.
		List<String> fileTypeList = new ArrayList<>();
		fileTypeList.addAll(Arrays.asList(TYPE_WORD));
		fileTypeList.addAll(Arrays.asList(TYPE_EXCEL));
		fileTypeList.addAll(Arrays.asList(TYPE_PPT));
		fileTypeList.addAll(Arrays.asList(TYPE_PDF));
		fileTypeList.addAll(Arrays.asList(TYPE_TXT));
		// 根据url获取文件后缀
		String suffix = FilePreviewUtils.getFileType(url);
		suffix = suffix.toLowerCase();
		return fileTypeList.contains(suffix);
	}

	/**
	 * 根据URL，获取文件后缀
	 * @param url    文件url地址
	 * @return 文件的后缀名
	 */
	public static String getFileType(String url) {
		String suffix = "";
		// 截取url，以"."分割符为标准
		try {
			// Without a dot, lastIndexOf returns -1, so substring(0) returns the whole URL. A null
			// URL throws here, is caught, and leaves "".
			suffix = url.substring((url.lastIndexOf(".") + 1));
			Log.i("FilePreviewUtils", "文件后缀是：" + suffix);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suffix;
	}

	/***
	 * 根据url获取文件名+文件后缀
	 * @param url  http://test.example.com/10437/20180621/201806211057295345.pdf
	 * @return  201806211057295345.pdf
	 */
	public static String getFileNameFromUrl(String url) {
		String filename = "";
		// 获取文件名
		try {
			// The same rule applies with the slash: a string with no slash comes back whole.
			filename = url.substring((url.lastIndexOf("/") + 1));
			Log.i("FilePreviewUtils", "文件名是：" + filename);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;
	}

}
