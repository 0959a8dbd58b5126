/*
 * Robolectric tests of fetching new collections from the picture server through the JVM proxy. The
 * start downloads and merges a new list once, and it refuses entries whose paths climb out of
 * files/pics. A daily alarm, scheduled at boot or at start, runs NewEasyPicturesCheck, which posts
 * a notification only when notifications are ON and the server lists something new. Each test
 * starts its own server, and the @After method stops it.
 */
package com.dormetix.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import pictureserver.PictureServer;

@RunWith(RobolectricTestRunner.class)
public class NewPicturesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by serve; it stays null when a test serves nothing, which is why stopServer checks it.
	 */
	private PictureServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	private void serve(File folder) throws Exception {
		server = new PictureServer(folder);
		// Routes the app's HTTP requests to this server through the JVM proxy properties, so it
		// must run before the app starts.
		server.useAsProxy();
	}

	/** A server folder whose list is the given JSON. */
	private File serverList(String json) throws Exception {
		File folder = tmp.newFolder();
		// The server answers the list request from a file named list in its folder.
		FileOutputStream fos = new FileOutputStream(new File(folder, "list"));
		fos.write(json.getBytes());
		fos.close();
		return folder;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void startDownloadsNewCollectionOnce() throws Exception {
		serve(PictureServer.FILES);
		MainActivity activity = StartApp.launch();
		File pics = new File(activity.getFilesDir(), "pics");
		// The new list is saved as newlist.json beside list.json, and the toast reports the load.
		assertTrue(new File(pics, "newlist.json").exists());
		assertEquals("New pictures were loaded!", ShadowToast.getTextOfLatestToast());
		// Daisy, found only in the server's list, is merged in ahead of Lily and Rose by name, and
		// all three carry the new mark.
		assertEquals("Daisy* Lily* Rose*", CollectionListTest.rows(activity));
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		ImageView icon = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon);
		// The row's icon is the downloaded picture, 64 pixels wide.
		assertEquals(64, icon.getDrawable().getIntrinsicWidth());
		// The saved list's icon entry is rewritten to the file's local path under files/pics.
		assertEquals(new File(pics, "daisy/ico.png").getPath(),
				listUtils.loadList(new File(pics, "list.json")).getJSONObject(0).getString("icon"));

		// Opening Daisy shows daisy/1.png from files/pics, again 64 pixels wide.
		lv.performItemClick(null, 0, 0);
		assertEquals(new File(pics, "daisy/1.png").getPath(), activity.pictures.getString(activity.picindex));
		assertEquals(64, ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable().getIntrinsicWidth());

		ShadowToast.reset();
		// A second start finds nothing new, so no toast appears, and Daisy has lost its mark
		// because it was opened.
		MainActivity again = StartApp.launch();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Daisy Lily* Rose*", CollectionListTest.rows(again));
	}

	@Test
	public void entryLeavingPicsFolderIsRefused() throws Exception {
		// Both paths start with ../ and so would resolve outside files/pics.
		serve(serverList("[{\"name\":\"Evil\",\"icon\":\"../evil/ico.png\",\"images\":[\"../evil/1.png\"],\"categryPath\":[\"girls\"]}]"));
		MainActivity activity = StartApp.launch();
		// Nothing is written beside pics, no toast appears, and the list stays the bundled one.
		assertFalse(new File(activity.getFilesDir(), "evil").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("Lily* Rose*", CollectionListTest.rows(activity));
	}

	/** Fires the next alarm and runs the service its receiver starts until its check is done. */
	private ServiceController<NewEasyPicturesCheck> runAlarm() throws Exception {
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm must repeat once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Sending the PendingIntent and idling the main looper runs the receiver, which starts the
		// check service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NewEasyPicturesCheck.class.getName(), started.getComponent().getClassName());
		ServiceController<NewEasyPicturesCheck> service = Robolectric.buildService(NewEasyPicturesCheck.class, started).create().startCommand(0, 1);
		// The task is null when no check was started; otherwise the loop waits at most 200 × 20 ms
		// = 4 s, idling the looper so that onPostExecute can run.
		AsyncTask<?, ?, ?> check = service.get().at;
		for (int i = 0; check != null && check.getStatus() != AsyncTask.Status.FINISHED && i < 200; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return service;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void bootSetsDailyCheckThatNotifiesOfNewPictures() throws Exception {
		serve(PictureServer.FILES);
		// NOTE_MODE ON in the GirlsPictures preferences lets the check post. The app is never
		// started in this test, so the server's collections are all new.
		app.getSharedPreferences("GirlsPictures", 0).edit().putString("NOTE_MODE", "ON").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<NewEasyPicturesCheck> service = runAlarm();
		// This is the first posted notification; tapping it opens MainActivity.
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("New pictures are available", shadowOf(n).getContentText());
		assertEquals("Draw Girls", shadowOf(n).getContentTitle());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Destroying the service removes its notification.
		service.destroy();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void dailyCheckPostsNothingWhenOffOrNothingIsNew() throws Exception {
		// The server lists only Lily, which the bundled list already has, so no check finds
		// anything new.
		serve(serverList("[{\"name\":\"Lily\",\"icon\":\"lily/ico.png\",\"images\":[\"lily/1.png\"],\"categryPath\":[\"girls\"]}]"));
		MainActivity activity = StartApp.launch();
		// Cleared so that the next started service read by runAlarm is the one the alarm starts.
		shadowOf(app).clearStartedServices();
		shadowOf(activity).clickMenuItem(R.id.set_notifications_off);
		// With notifications OFF, the service starts no check task.
		assertNull(runAlarm().get().at);

		shadowOf(activity).clickMenuItem(R.id.set_notifications_on);
		// runAlarm took the scheduled alarm, so a new start is needed to schedule another one.
		StartApp.launch();
		shadowOf(app).clearStartedServices();
		// With notifications ON, the check runs to the end yet posts nothing.
		assertEquals(AsyncTask.Status.FINISHED, runAlarm().get().at.getStatus());
		assertEquals(0, shadowOf(notifications()).size());
	}
}
