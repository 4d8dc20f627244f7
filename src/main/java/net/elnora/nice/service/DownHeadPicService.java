/*
 * A started service downloads the picture at the intent's URL on a new thread, then posts back to
 * the main thread to show a toast and stop. Each start runs its own thread, and the startId it
 * received decides whether that start may stop the service.
 */
package net.elnora.nice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.elnora.nice.utils.LogUtil;

/**
 * Downloads the new head picture (extra "download_url_flag") and saves it as head_pic.png in the
 * app's pictures folder.
 */
public class DownHeadPicService extends Service {

	private static final String LOG_TAG = "DownHeadPicService";

	/**
	 * The Handler is created in onCreate on the main thread, so the posted Runnable can show a
	 * Toast.
	 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only used through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("download_url_flag");
		new Thread() {
			public void run() {
				final boolean saved = download(url);
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(DownHeadPicService.this, saved ? "头像已保存" : "头像保存失败",
								Toast.LENGTH_SHORT).show();
						// stopSelf(startId) stops the service only if no later start has arrived,
						// so a second download still running keeps it alive.
						stopSelf(startId);
					}
				});
			}
		}.start();
		// After the process is killed, the service is not restarted until a new start comes in.
		return START_NOT_STICKY;
	}

	private boolean download(String url) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		try {
			InputStream in = new URL(url).openStream();
			// Each download overwrites the earlier head_pic.png in the same folder.
			OutputStream out = new FileOutputStream(new File(dir, "head_pic.png"));
			byte[] buf = new byte[8192];
			// The loop stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "download->" + e);
			return false;
		}
	}
}
