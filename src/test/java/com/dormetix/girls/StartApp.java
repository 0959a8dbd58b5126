package com.dormetix.girls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pictureserver.PictureServer;

/**
 * The host's part for a run (README): brings up the picture server stand-in, launches
 * MainActivity as the launcher would, lets its downloads finish and prints the rows the list
 * shows. Not a test: the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PictureServer server = new PictureServer(PictureServer.FILES);
		server.useAsProxy();
		// launch waits until the downloads finish, so the printed rows include what the server
		// added.
		MainActivity activity = launch();
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			boolean isNew = row.findViewById(R.id.statusLabel).getVisibility() == View.VISIBLE;
			// Rows follow picList's order, so index i names row i.
			System.out.println(activity.picList.getJSONObject(i).getString("name") + (isNew ? "  [New]" : ""));
		}
		server.stop();
	}

	/** Launches MainActivity as the launcher would and lets the downloads of its start finish. */
	static MainActivity launch() throws InterruptedException {
		// setupActivity runs create, start and resume, which begin the start's downloads.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idleUntilDownloaded();
		return activity;
	}

	/** Runs the main looper until no download's message is showing any more. */
	private static void idleUntilDownloaded() throws InterruptedException {
		// This waits at most 200 × 50 ms = 10 s; after that it returns even if a download still
		// shows.
		for (int i = 0; i < 200; i++) {
			// Idling runs onPostExecute, which dismisses each download's dialog.
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			// Any showing dialog counts as busy, not only download messages.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				busy |= d.isShowing();
			}
			if (!busy) {
				return;
			}
			Thread.sleep(50);
		}
	}
}
