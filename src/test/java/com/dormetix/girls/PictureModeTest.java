/*
 * Robolectric tests of the picture screen that opens when a collection row is tapped. They cover
 * paging with the prev and next buttons, with an interstitial dialog on wrap-around, and back
 * returning to the list. They also check the rating dialog on the eleventh return, which stops
 * once rated.txt records an answer. The last ones cover a camera shot handed to ComposerActivity
 * and the notifications menu. Pictures are told apart by the colour at their centre.
 */
package com.dormetix.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureModeTest {

	/** The colour at the middle of what an image view shows (each placeholder's own colour). */
	static int shownColor(Activity activity, int id) {
		// Assumes the view holds a BitmapDrawable; the centre pixel is read as ARGB, for example
		// 0xFFF4511E for the first picture Rose shows.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
		return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
	}

	/** Starts the app and taps the row of Rose, whose pictures are listed as 2.png, 1.png. */
	private static MainActivity openRose() throws InterruptedException {
		MainActivity activity = StartApp.launch();
		// Dialogs opened during the start are forgotten, so later checks of the latest dialog see
		// only those the picture screen opens.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		// Row 1 is Rose, since the list is sorted Lily, Rose.
		lv.performItemClick(null, 1, 1);
		return activity;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the button posts to the main looper before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store, for the camera's stand-in: a scanned file keeps its file Uri. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Answers a call for a scanned path with that file's own Uri under EXTRA_STREAM; the other
		 * operations return null or 0.
		 */
		@Override public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void back(MainActivity activity) {
		// Both halves of the key press are sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openingCollectionShowsFirstPictureCountsAndSavesList() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start downloads nothing, so files/pics only appears when
		// opening Rose saves the list.
		shadowOf(cm).setActiveNetworkInfo(null); // offline: nothing made files/pics before the save
		MainActivity activity = openRose();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.listView1).getVisibility());
		// The list hides, and the picture, its three buttons and the banner show.
		for (int id : new int[] {R.id.imageView1, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.adView}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(0xFFF4511E, shownColor(activity, R.id.imageView1));
		String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "pics/list.json").toPath()));
		// Opening Rose writes a count of 1 for it into the saved list.
		assertTrue(saved, saved.contains("\"name\":\"Rose\"") && saved.contains("\"count\":1"));
		// A fresh start reads that count, so Rose loses its new mark while Lily keeps it.
		assertEquals("Lily* Rose", CollectionListTest.rows(Robolectric.setupActivity(MainActivity.class)));
	}

	@Test
	public void stepsThroughPicturesAndWrapsWithInterstitial() throws Exception {
		MainActivity activity = openRose();
		View prev = activity.findViewById(R.id.imageButton1);
		// Prev is disabled on the first picture, index 0.
		assertFalse(prev.isEnabled());
		activity.findViewById(R.id.imageButton2).performClick();
		assertEquals(0xFFFDD835, shownColor(activity, R.id.imageView1));
		assertTrue(prev.isEnabled());
		// No interstitial appears while stepping forward inside the collection.
		assertNull(ShadowDialog.getLatestDialog());
		activity.findViewById(R.id.imageButton2).performClick();
		assertEquals(0xFFF4511E, shownColor(activity, R.id.imageView1));
		// Next on the last of Rose's two pictures wraps to the first and shows the interstitial
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.imageButton2).performClick();
		prev.performClick();
		assertEquals(0xFFF4511E, shownColor(activity, R.id.imageView1));
		// Next then prev returns to index 0, where prev is disabled again.
		assertFalse(prev.isEnabled());
	}

	@Test
	public void backReturnsToListAndEleventhReturnAsksForRatingUntilNo() throws Exception {
		MainActivity activity = openRose();
		// This is the first of eleven returns to the list.
		back(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
		// Ten more opens and returns bring the count to eleven, with no rating dialog before the
		// eleventh.
		for (int i = 1; i < 11; i++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
			back(activity);
		}
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		// Answering no still creates rated.txt, which stops later rating dialogs.
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(activity.getFilesDir(), "rated.txt").exists());
		ShadowAlertDialog.reset();
		// Another eleven returns show no dialog.
		for (int i = 0; i < 11; i++) {
			((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
			back(activity);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(activity);
		// Back while the list itself is showing finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingYesOpensStorePage() throws Exception {
		MainActivity activity = openRose();
		// rateDialog is opened directly, without counting returns.
		activity.rateDialog();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Yes opens the store page for the app's package and also writes rated.txt.
		assertEquals("market://details?id=com.dormetix.girls", store.getDataString());
		assertTrue(new File(activity.getFilesDir(), "rated.txt").exists());
	}

	@Test
	public void shotWithoutStorageIsRefused() throws Exception {
		// With external storage unmounted, the shot button shows a toast and starts no camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity activity = openRose();
		activity.findViewById(R.id.imageButton3).performClick();
		assertEquals("SD card not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shotOpensComposerBesideLessonPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScan under the media store authority, so a call on the media store gets
		// the shot's file Uri back.
		Robolectric.buildContentProvider(MediaScan.class).create(MediaStore.AUTHORITY);
		MainActivity activity = openRose();
		activity.findViewById(R.id.imageButton3).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera result starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.imageButton3).performClick();
		camera = shadowOf(activity).getNextStartedActivity();
		String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The shot path is a numeric .jpg name in a Girls Pictures folder.
		assertTrue(shot, shot.matches(".*/Girls Pictures/[0-9]+\\.jpg"));
		// the camera's stand-in: a 40x30 picture where the app asked for it, then RESULT_OK
		FileOutputStream fos = new FileOutputStream(shot);
		// A 40x30 picture is written where the app asked for the shot, and RESULT_OK is delivered
		// after it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent compose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), compose.getComponent().getClassName());
		// EXTRA_Pic joins the lesson picture, relative to the files folder, and the shot path with
		// a semicolon.
		assertEquals("pics/rose/1.png;" + shot, compose.getStringExtra(MainActivity.EXTRA_Pic));

		// The composer built from that intent shows the lesson picture in imageView10 and the
		// 40-pixel-wide shot in imageView11.
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, compose).setup().get();
		assertEquals(0xFFF4511E, shownColor(composer, R.id.imageView10));
		assertEquals(40, ((ImageView) composer.findViewById(R.id.imageView11)).getDrawable().getIntrinsicWidth());
		assertTrue(composer.onCreateOptionsMenu(new RoboMenu(composer)));
	}

	@Test
	public void menuSetsNotificationModeThatLaterStartsKeep() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The first start sets NOTE_MODE to ON.
		assertEquals("ON", activity.getSharedPreferences("GirlsPictures", 0).getString("NOTE_MODE", ""));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu holds the two notification items.
		assertEquals(2, menu.size());
		shadowOf(activity).clickMenuItem(R.id.set_notifications_off);
		// A later start keeps OFF rather than resetting it to ON.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals("OFF", activity.getSharedPreferences("GirlsPictures", 0).getString("NOTE_MODE", ""));
		shadowOf(activity).clickMenuItem(R.id.set_notifications_on);
		assertEquals("ON", activity.getSharedPreferences("GirlsPictures", 0).getString("NOTE_MODE", ""));
	}
}
