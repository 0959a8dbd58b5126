/*
 * Fetches a URL into a local file on an AsyncTask. The progress dialog opens on the UI thread
 * before the transfer, and the bytes are copied on a worker thread. Back on the UI thread the
 * dialog closes, and MainActivity.onDownloadFinish receives the URL and file unless an IOException
 * was recorded.
 */
package com.dormetix.girls;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files for MainActivity in the background, showing a message while each download
 * runs, and hands every finished download to MainActivity.onDownloadFinish.
 */
public class FLoader {

	private final MainActivity context;

	public FLoader(MainActivity context) {
		this.context = context;
	}

	/**
	 * Saves url to destPath, making its folders first; a failed download is only printed.
	 */
	public void downloadFile(final String url, String destPath, final String message) {
		final File file = new File(destPath);
		// Parent folders are made on the calling thread before the task starts, so the
		// FileOutputStream in doInBackground can open the path.
		file.getParentFile().mkdirs();
		AsyncTask<String, Integer, File> at = new AsyncTask<String, Integer, File>(){
			// Written by doInBackground and read in onPostExecute; non-null means the download
			// failed and the callback is skipped.
			private Exception m_error = null;
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(context, null, message);
			}

			@Override
			protected File doInBackground(String... params){
				try {
					// params[0] is the url handed to execute below.
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
						fos.write(buffer, 0, bufferLength);
					}
					fos.close();
					inputStream.close();
					return file;

				} catch (final IOException e) {
					m_error = e;
				}
				return null;
			}

			protected void onPostExecute(File result){
				// The dialog is closed on success and on failure alike.
				pd.dismiss();
				if (m_error != null){
					m_error.printStackTrace();
				}else{
					context.onDownloadFinish(url, result);
				}
			}
		};
		at.execute(url);
	}
}
