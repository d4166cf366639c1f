/*
 * Helpers for update files: copy a stream to a file, delete a file or folder tree after first
 * renaming it aside, and log a folder tree with file sizes.
 */
package com.aldemex.plugin.update.util;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIOUtils {
    /**
     * 把输入流写入文件，输入流不关闭（如解压时的ZipInputStream）
     *
     * @param append 是否追加到文件末尾
     * @return 是否写入成功
     */
    public static boolean writeInputStream(boolean append, InputStream is, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // On IOException, false is returned and whatever was already written stays in the file.
        try (OutputStream os = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把输入流写入文件（覆盖），写完关闭输入流
     */
    public static boolean writeInputStream(InputStream is, String filePath) {
        try {
            return writeInputStream(false, is, filePath);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件或整个文件夹；先改名再删除，删除中途失败时原路径也已空出
     */
    public static boolean deleteFileSafely(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Example: the folder widget becomes widget.<millis>.del in the same parent. If renaming
        // fails, the original path is deleted in place.
        File renamed = new File(file.getParent(), file.getName() + "." + System.currentTimeMillis() + ".del");
        return deleteTree(file.renameTo(renamed) ? renamed : file);
    }

    private static boolean deleteTree(File file) {
        // listFiles returns null for a plain file, which is then deleted directly. Children go
        // first because a folder must be empty to be deleted, and the result reflects only the
        // top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    /**
     * 打印文件夹下的全部文件路径
     */
    public static void printFilePath(String path) {
        File file = new File(path);
        // Folders are logged with a trailing separator, files with their size in bytes.
        Logger.i(file.getPath() + (file.isDirectory() ? File.separator : " " + file.length()));
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                printFilePath(child.getPath());
            }
        }
    }
}
