/*
 * Decides whether a downloaded file can be previewed. It takes the text after the last dot of a
 * file name, path or URL, lowercases it and looks it up in fixed extension lists for
 * word-processing, spreadsheet, slide, PDF and plain-text files. Taking the text after the last
 * slash gives the file name in the same way.
 */
package org.solmera.plugin.wx.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePreviewUtils {
    public static final String TAG = FilePreviewUtils.class.getSimpleName() ;
    public static final String[] TYPE_WORD = {"doc", "docx", "docm", "dotx", "dotm"} ;
    public static final String[] TYPE_EXCEL = {"xls", "xlsx", "xlsm", "xltx", "xltm", "xlsb", "xlam"} ;
    public static final String[] TYPE_PPT = {"ppt", "pptx", "pptm", "ppsx", "ppsm", "potx", "potm", "ppam"} ;
    public static final String[] TYPE_PDF = {"pdf"} ;
    public static final String[] TYPE_TXT = {"txt"} ;

    /*
        判断下载的文件后缀是否在支持的文件预览范围之内

        @param fileNameOrUrl 可以是绝对路径+后缀名，可以是url+后缀名
     */
    public static boolean isFileSupport(String fileNameOrUrl) {
        // The list is rebuilt from the five arrays on every call, so adding an extension to any
        // array is enough to make it supported.
        List<String> fileTypeList = new ArrayList<>() ;
        fileTypeList.addAll(Arrays.asList(TYPE_WORD)) ;
        fileTypeList.addAll(Arrays.asList(TYPE_EXCEL)) ;
        fileTypeList.addAll(Arrays.asList(TYPE_PPT)) ;
        fileTypeList.addAll(Arrays.asList(TYPE_PDF)) ;
        fileTypeList.addAll(Arrays.asList(TYPE_TXT)) ;

        String fileType = getFileType(fileNameOrUrl) ;
        // Only this check ignores case: "report.DOCX" yields "DOCX", which is lowered to "docx"
        // and found in the word list, so the result is true; a null input arrives here as "" and
        // gives false.
        fileType = fileType.toLowerCase() ;
        return fileTypeList.contains(fileType) ;
    }

    /*
        获取文件后缀，输入文件名或者包含文件名的绝对路径或者绝对URL路径都可以
     */
    public static String getFileType(String fileName) {
        String fileType = "";
        try {
            // With no dot, lastIndexOf returns -1 and the +1 makes it 0, so the whole string comes
            // back, e.g. "readme" returns "readme"; a null name throws, the exception is caught,
            // and "" is returned.
            fileType = fileName.substring(fileName.lastIndexOf(".")+1) ;
            Log.i("FilePreviewUtils", "文件后缀是：" + fileType) ;
        } catch (Exception e) {
            e.printStackTrace() ;
        }

        return fileType ;
    }

    /*
       获取路径中所带的文件名
     */
    public static String getFileNameFromUrl(String fileUrl) {
        String fileName = "";
        try {
            // The same cut is made at the last slash: with no slash the whole string is returned,
            // and a null URL is caught and gives "".
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/")+1) ;
            Log.i("FilePreviewUtils", "文件名是：" + fileName) ;
        } catch (Exception e) {
            e.printStackTrace() ;
        }

        return fileName ;
    }

}
