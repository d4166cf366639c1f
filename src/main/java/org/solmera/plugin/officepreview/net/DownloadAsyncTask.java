package org.solmera.plugin.officepreview.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.solmera.plugin.officepreview.utils.FilePreviewUtils;
import org.solmera.plugin.officepreview.utils.Md5Tool;

/**
 * Subclasses supply doInBackground and call downloadFile from it. Progress values are percentages
 * from 0 to 100, and a null result means the download failed.
 */
public abstract class DownloadAsyncTask extends AsyncTask<String, Integer, File> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 文件下载完成回调
	 * 
	 * @param result ：下载后的文件
	 */
	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);

		// A null result comes from the catch in downloadFile, so any exception during the download
		// ends here.
		if (result == null) {
			Log.w("下载下来的文件的路径是", "下载失败");
		} else {
			Log.w("下载下来的文件的路径是", result.getAbsolutePath());
		}
	}

	/**
	 * 根据url下载文件
	 * 
	 * @param httpUrl ：下载地址
	 * @param dirPath ：下载后文件存放的目录
	 * @return File : 下载后的文件
	 * */
	public File downloadFile(String httpUrl, String dirPath) {
		// 下载函数
		File file = null;

		try {
			URL url = new URL(httpUrl);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			// 获取下载文件的size
			int contentLength = conn.getContentLength();
			// Integer division logs whole megabytes, so a file under 1 MB logs 0, and so does an
			// unknown length of -1.
			Log.w("TEST", "文件长度为：" + contentLength / 1024 / 1024);

			// The name comes from the hash of the full URL plus the text after its last ".", so a
			// query string after the dot becomes part of the extension.
			String fileFullName = Md5Tool.hashKey(httpUrl) + "." + FilePreviewUtils.getFileType(httpUrl);

			// 下载后的文件名
			String currentFilePath = dirPath + File.separatorChar + fileFullName;
			Log.w("TEST", currentFilePath);
			file = new File(currentFilePath);

			// If mkdirs fails, FileOutputStream throws below and the method returns null.
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			// 下载文件
			try (InputStream inputStream = conn.getInputStream();
				 BufferedInputStream bis = new BufferedInputStream(inputStream);
				 OutputStream os = new FileOutputStream(file)) {
				int len = 0;
				byte[] bs = new byte[1024];
				int progress = 0;
				int totalProgress = 0;
				while ((len = bis.read(bs)) != -1) {
					totalProgress += len;
					os.write(bs, 0, len);
					// 下载的百分比，文件长度未知时为0
					progress = contentLength > 0 ? (int) (totalProgress * 100L / contentLength) : 0;
					publishProgress(progress);
					System.out.println("下载进度：" + progress + "%\n");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A file that was partly written when the exception hit is deleted, so a later open
			// does not take it for the document; the caller gets null.
			if (file != null) {
				file.delete();
			}
			file = null;
		}

		return file;
	}

}
