/*
 * Background task that downloads a gzipped language archive for one language and version into the
 * path LanguageFileStore assigns to it, publishing percentage progress. compute returns true or
 * false and keeps a message for failures. setArgs then either hands the language, version and
 * current listener to the DownloadCallback, or shows the error and, for a TaskProgressFragment,
 * returns to the main screen. The callback travels through the task's setResult/getResult slot,
 * and cancellation deletes the file.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.Task;
import com.jalmezo.towngamehelper.gui.TaskProgressFragment;
import com.jalmezo.towngamehelper.types.Language;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class LanguageDownloadTask extends BackgroundTask<Boolean> {
	private final String url;
	private final Language language;
	private final int version;
	private final Context context;
	private final LanguageFileStore storage;
	/**
	 * Set by compute on failure and shown in the toast from setArgs; it stays null after a
	 * successful run.
	 */
	private String errorMessage;
	private DownloadCallback callback;
	
	/**
	 * Called after a successful download with the listener that hosted it, so the next task can
	 * run on the same listener.
	 */
	public interface DownloadCallback {
		void onLanguageDownloaded(final Language language, final int version, Task.TaskListener target);
	}
	
	public LanguageDownloadTask(final Language language, final int version, final Context context, final LanguageFileStore repo) {
		super();
		this.url = "http://langserver.example/lang/" + language.code + "_" + String.valueOf(version) + ".gz";
		this.language = language;
		this.version = version;
		this.context = context;
		this.storage = repo;
		this.callback = null;
	}
	
	@Override
	public final Object compute() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			URL url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();				
			conn.setUseCaches(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(20 * 1000);
			conn.connect();
			// getContentLength is -1 when the server sends no length, and progress is then not
			// published.
			int fileSize = conn.getContentLength();
			inputStream = new BufferedInputStream(url.openStream());
			outputStream = new FileOutputStream(this.storage.getLanguageFilePath(this.language, this.version));
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = inputStream.read(data)) != -1) {
				// Stops copying at the next 1 KB block; the partial file is deleted in
				// onCancelled.
				if (isCancelled()) {
					break;
				}
				total += count;
				if (fileSize > 0)
					publishProgress((int) (total * 100 / fileSize));
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			return true;
		} catch (SocketTimeoutException e) {
			errorMessage = context.getString(R.string.error_text_network_error);
		} catch (SocketException e) {
			errorMessage = context.getString(R.string.error_text_network_error);
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getLocalizedMessage();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getLocalizedMessage();
		} finally {
			// Repeats the close for paths that threw before the explicit closes; closing an
			// already closed stream has no effect.
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public final void setArgs(final Object result) {
		boolean success = (Boolean)(result);
		if (success) {
			if (this.callback!=null)
				this.callback.onLanguageDownloaded(language, version, this.listener);
		} else
			Toast.makeText(context, context.getString(R.string.error_toast_during_download,errorMessage), Toast.LENGTH_LONG).show();
		if (this.listener != null && !success && this.listener instanceof TaskProgressFragment) {
			((TaskProgressFragment)(this.listener)).returnToMain();
		}
	}
	
    @Override
	public final void onCancelled() {
        Toast.makeText(context, R.string.text_toast_downloading_canceled, Toast.LENGTH_LONG).show();
        storage.deleteLanguageFile(language, version);
    }
	
	/**
	 * Stores the DownloadCallback given through the generic result slot. Any other type is
	 * ignored, leaving the callback as it was.
	 */
	@Override
	public final void setResult(final Object result) {
		if (result instanceof DownloadCallback) {
			this.callback = (DownloadCallback)(result);
		}
	}
	
	@Override
	public final Object getResult() {
		return callback;
	}

	@Override
	public final String getTitle() {
		return context.getString(R.string.text_downloading_patch,language.toString());
	}
}
