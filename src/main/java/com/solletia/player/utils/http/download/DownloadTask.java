/*
 * Downloads one URL to a file on its own thread and reports to a DownloadCallback; setListener
 * must come before init and start, because both call the listener without a null check.
 */
package com.solletia.player.utils.http.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件的下载：init 准备保存目录，start 在新线程中把 url 的内容写到 savePath，
 * 百分比变化时回调进度
 */
public class DownloadTask {

	private final String url;
	private final String savePath;
	private DownloadCallback listener;

	public DownloadTask(Context context, String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public void init() {
		new File(savePath).getParentFile().mkdirs();
		listener.onPrepare();
	}

	public void start() {
		new Thread("DownloadTask") {
			@Override
			public void run() {
				try {
					download();
					// onComplete runs only when download returned normally; an exception other
					// than IOException ends the thread with no callback.
					listener.onComplete();
				} catch (IOException e) {
					e.printStackTrace();
					listener.onError(1);
				}
			}
		}.start();
	}

	private void download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Only 200 is accepted; any other status, 206 included, is reported as error 1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// -1 when the server sends no length, in which case the only progress report is a
			// single 0.
			long total = conn.getContentLength();
			listener.onStart();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(savePath);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// done is a long, so done * 100 cannot overflow; 8192 of 20000 bytes gives 40.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// One call per distinct percentage, however small the reads are.
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.onProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
