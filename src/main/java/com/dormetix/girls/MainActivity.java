/*
 * Lists picture collections from a JSON array, lets the user page through the images of one
 * collection, and hands a camera shot to ComposerActivity. The list is read from pics/list.json in
 * the app files, falling back to the bundled asset copy, then sorted and shown in listView1.
 * Tapping an entry bumps its view count, loads its sorted image names into pictures, saves the
 * list and shows the first image. When online a fresh list is downloaded through FLoader;
 * onDownloadFinish passes it to checkNewPic, which downloads unseen collections and appends them.
 * mode, picindex and collposition hold the current view, image and collection.
 */
package com.dormetix.girls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static String EXTRA_Uri="Uri to photo";
	/**
	 * Extra key for ComposerActivity; the value is the picture path and the camera file path
	 * joined by ';'.
	 */
	public static String EXTRA_Pic="Path to picture";
	private static final int PHOTO_INTENT_REQUEST_CODE = 100;
	FLoader loader;
	private InterstitialAd interstitial;
	/**
	 * Collections; each entry is an object with name, icon and images, plus a count added on first
	 * open.
	 */
	JSONArray picList;

	/**
	 * Image names of the open collection, sorted; entries are asset-relative names, or absolute
	 * file paths once a collection has been downloaded.
	 */
	JSONArray pictures;
	SharedPreferences sPref;
	final String NOTE_MODE = "NOTE_MODE";
	/**
	 * Index into pictures of the image on screen; -1 means none yet, so the next nextPicture call
	 * moves to 0.
	 */
	int picindex=-1;
	/**
	 * Position in picList of the open collection, used for the analytics screen name.
	 */
	int collposition=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loader = new FLoader(this);
        	Intent intent = new Intent(this, BootUpReceiver.class);
        	startService(intent);
        	Intent intent1 = new Intent(this, AlarmManagerBroadcastReceiver.class);
        	startService(intent1);
    		SharedPreferences sPref = getSharedPreferences("GirlsPictures", MODE_PRIVATE);
			String savedText = sPref.getString(NOTE_MODE, "");
			
			// Notifications are on by default
			if (!savedText.contentEquals("ON") && !savedText.contentEquals("OFF")){
	    		// Reached on first run, when the empty default comes back, or for any other stored
	    		// value, so afterwards NOTE_MODE holds ON or OFF.
	    		Editor ed = sPref.edit();
	    		ed.putString(NOTE_MODE, "ON");
	    		ed.commit();
			}


        // Schedules the same daily alarm as BootUpReceiver; the matching PendingIntent replaces
        // any earlier alarm rather than adding a second.
        AlarmManager am=( AlarmManager ) getSystemService(Context.ALARM_SERVICE); 
        Intent i = new Intent(getBaseContext(), AlarmManagerBroadcastReceiver.class);
        i.putExtra("one time", Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), 0, i, 0);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
           	     AlarmManager.INTERVAL_DAY, pi);
        // Get list new from server
        if (this.isOnline()) {
			
			// The fetched list is written to pics/newlist.json in the app files; when
			// onDownloadFinish receives it, checkNewPic compares it with the current list.
			loader.downloadFile("http://content-server.example/girls/service/list", getFilesDir()+File.separator+"pics"+File.separator+"newlist.json","Looking for new pictures");
		}
		setContentView(R.layout.activity_main);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// get the AssetManager
		AssetManager mgr = getAssets();
	
		// The saved copy in the app files wins over the bundled asset; pics/list.json is read from
		// the assets only when loading returns null.
		picList = listUtils.loadList(new File(getFilesDir()+"/pics/list.json"));
		if (picList==null) {
			try {
					InputStream is = mgr.open("pics"+File.separator+"list.json");
					picList = listUtils.loadList(is);
					is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
		}
		}
		
		// Click positions index straight into picList, so it is sorted once here before the
		// adapter is attached.
		picList = listUtils.sortJSONArray(picList);
		ListView lv = (ListView) this.findViewById(R.id.listView1);
		PicListAdapter piclv = new PicListAdapter(this);
		piclv.makeCache();
		lv.setAdapter(piclv);
		
		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");	
		
		// Request interstitial ad
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		
		// Opening a collection: record its position, switch to the picture views, bump its count,
		// load and sort its image names, save, then show the first image.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainActivity.this.collposition=position;
				MainActivity.this.hideList();
				MainActivity.this.viewPicture();
				// Reset to -1 so the nextPicture call below lands on index 0.
				MainActivity.this.picindex=-1;
				JSONObject pic;
				try {
					pic = picList.getJSONObject(position);
					try{
						// A missing or non-integer count throws, and the count starts at 1
						// instead.
						pic.put("count",pic.getInt("count") + 1);
						
					} catch(JSONException e) {
						pic.put("count",1);
					} 
					pictures = pic.getJSONArray("images");
					
					ArrayList<String> names = new ArrayList<String>();
					for (int i=0;i<pictures.length();i++){
						names.add(pictures.getString(i));
					}
					// Names sort as strings, so "10.png" comes before "2.png".
					Collections.sort(names);
					pictures = new JSONArray(names);
					// Persists the new count; pic keeps its images in their original order, only
					// pictures holds the sorted copy.
					saveBase();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MainActivity.this.nextPicture(null);
				MainActivity.this.setMode(1);
				
				MainActivity.this.checkButtons();
			}
			
		});
		
		
	}
	
	
	
	
	
	
	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
	  // Shows the ad only if one has finished loading; otherwise the call does nothing.
	  if (interstitial.isLoaded()) {
	    interstitial.show();
	  }
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//Change notification menu
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    boolean result = true;
	    
		sPref = getSharedPreferences("GirlsPictures", MODE_PRIVATE);
		Editor ed = sPref.edit();
		
	    // ON and OFF are committed at once under NOTE_MODE; any other item goes to the default
	    // handling and its result is returned.
	    switch (item.getItemId()) {
	    case R.id.set_notifications_on:
    		ed.putString(NOTE_MODE, "ON");
    		ed.commit();
	    	break;
	    case R.id.set_notifications_off:
	    	ed.putString(NOTE_MODE, "OFF");
    		ed.commit();
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    }
		return result;
	}


	@Override
	public void onStart() {
	    super.onStart();
	    // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	    EasyTracker.getInstance(getBaseContext()).activityStart(this);
	}

	// Listen to back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean keyHandled = false;
        // Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {

			ListView lv = (ListView) this.findViewById(R.id.listView1);
			// In list mode the back key goes to the default handling, which can close the
			// activity; in picture mode it returns to the list. Either way the key counts as
			// handled.
			if (lv.getVisibility()==View.VISIBLE) {
				super.onKeyDown(keyCode, event);
				keyHandled = true;
			} else {
	        keyHandled = true;
			this.backToList(lv);
			}
        }
        else {
            keyHandled = super.onKeyDown(keyCode, event);

        }
        return keyHandled;
	}
	
	int pressCount=0;
	int DIALOG_RATE=1;
	int DIALOG_THANK=2;
	/**
	 * Each return to the list counts a press; on the 11th the counter resets to 0 and, unless
	 * rated.txt exists, the rating dialog appears.
	 */
	public void backToList(View v) {

		this.setMode(0);		
		pressCount++;
		if (pressCount>10) {
			File fs = new File(getFilesDir()+"/rated.txt");
			pressCount=0;
			if (!fs.exists()) {
				rateDialog();
			}
		}
		
	}
	// Alert dialog
	void rateDialog(){
		// The dialog cannot be cancelled, so the user must choose: Yes opens the store page
		// through rateMe, No creates rated.txt so the dialog is not offered again, Later only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do You like Draw Girls")
		       .setMessage("Rate it if you like")
		       .setCancelable(false)
		       .setPositiveButton("Yes",
		           new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   MainActivity.this.rateMe();
	                   dialog.cancel();

		               }
		           })
		           .setNeutralButton("Later",
		        		           new DialogInterface.OnClickListener() {
		        		               public void onClick(DialogInterface dialog, int id) {
		        	  	                   dialog.cancel();

		        		               }
		        		           })
		           .setNegativeButton("No",
		                   new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                    	  File fs = new File(getFilesDir()+"/rated.txt");
		      					try {
		      						fs.createNewFile();
		      					} catch (IOException e) {
		      						e.printStackTrace();
		      					}
		                           dialog.cancel();
		                       }
		                   });
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Stop the analytics tracking
	    EasyTracker.getInstance(getBaseContext()).activityStop(this);
	}
	/**
	 * rated.txt is created before the store opens, so once it exists later calls do nothing.
	 */
	public void rateMe(){
    	
    	String appName = getApplicationContext().getPackageName();
		File fs = new File(getFilesDir()+"/rated.txt");
		if (!fs.exists()){
	    	try {
				fs.createNewFile();
		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName))); 
			} catch (ActivityNotFoundException anfe) {
				// Reached when no app handles the market scheme; the same page is then opened
				// through the web store address.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName))); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

	//Show next picture 
	public void nextPicture(View v) {
		// Moves to the next image and wraps to 0 after the last; at the wrap an interstitial is
		// shown if loaded and a new one requested. With 3 images picindex runs 0, 1, 2, 0. An
		// empty collection takes the wrap branch on every call and shows nothing.
		ImageView iv = (ImageView) this.findViewById(R.id.imageView1);
		if (iv!=null && pictures!=null) {
			if (picindex< pictures.length()-1)
				picindex++;
			else {
				MainActivity.this.displayInterstitial();
				interstitial.loadAd(new AdRequest.Builder().build());
				picindex=0;}

			if (picindex >-1 && picindex <pictures.length()){
				try {
					String pn = pictures.getString(picindex);
					// Names starting with '/' are absolute paths of downloaded files; others are
					// asset names under pics.
					if (pn.startsWith("/")) {
						showImage(iv, pn);
					}else {
					  showImage(iv, "pics"+File.separator+pn);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			checkButtons();
		}
	}
	/**
	 * imageButton1 is enabled only when picindex is above 0, that is, past the first image.
	 */
	void checkButtons () {	
		((ImageButton)this.findViewById(R.id.imageButton1)).setEnabled(picindex>0);
	}
	
	// Creates camera shoot file
	String camFile = null;
	/**
	 * Target of the pending camera shot; null when storage was unavailable, so onActivityResult
	 * then ignores the result.
	 */
	Uri mUri=null;
	/**
	 * Builds a file URI for a new jpg in the "Girls Pictures" folder on external storage, named by
	 * the millisecond clock, and stores its path in camFile. Returns null if storage is not
	 * mounted or the folder cannot be created.
	 */
	private Uri generateCameraFileUri()
	{
	 Uri uri = null;
	 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	  File path = new File(Environment.getExternalStorageDirectory(), "Girls Pictures");
	  if (path.exists() || path.mkdirs())
	  {
	   // use system time to generate different file names
	   String timeStamp = String.valueOf(System.currentTimeMillis());
	   camFile = path.getPath() + File.separator + timeStamp + ".jpg";
	   File newFile = new File(camFile);
	   uri = Uri.fromFile(newFile);
	  }
	 }
	 return uri;
	}
	// Processes the response to shared picture
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera result with a target file and a result code other than cancel opens the
		// composer; the current picture gets the same pics prefix rule as nextPicture.
		if (PHOTO_INTENT_REQUEST_CODE == requestCode) {
			if ((mUri!=null) && resultCode!=RESULT_CANCELED){
				Intent comp = new Intent(this, ComposerActivity.class);
				String pn="";
				try {
					pn = pictures.getString(picindex);
					if (!pn.startsWith("/")) {
						 pn = "pics"+File.separator+pn;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Joined with ';' in the order ComposerActivity splits it: picture first, shot
				// second.
				comp.putExtra(EXTRA_Pic,pn+";"+camFile);
				startActivity(comp);				
			}
		}
	}
	// Show instructuion to share
	public void drawShootShare(View v) {
		Toast.makeText(this, "Draw the picture, shoot it and share with friends", Toast.LENGTH_LONG).show();
		mUri = generateCameraFileUri();
		if (mUri == null) {
			Toast.makeText(this,  "SD card not available", Toast.LENGTH_LONG).show();
		 }
		 else
		 {
		  // The camera writes the shot to mUri, and the result returns to onActivityResult under
		  // PHOTO_INTENT_REQUEST_CODE.
		  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		  intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		  startActivityForResult(intent, PHOTO_INTENT_REQUEST_CODE);
		 }
	}

		/**
		 * Same loading rule as in ComposerActivity: names starting with "pics" come from assets,
		 * anything else from the file system, and an OutOfMemoryError while decoding leaves the
		 * view unchanged.
		 */
		void showImage(ImageView iv, String imFile) {
			InputStream ims;
			try {
				if (imFile.startsWith("pics")){
					AssetManager assetManager = getAssets();
					// get the inputstream for asset file contains the bitmap information
					ims= assetManager.open(imFile);
					
				} else {
				  ims = new FileInputStream(new File(imFile));
				}
				  try {
					Drawable d = Drawable.createFromStream(ims, null);
					showImage(iv, d);
				  } catch (java.lang.OutOfMemoryError e1){
				}
				  ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		
		void showImage(ImageView iv,Drawable drawable){
			iv.setImageDrawable(drawable);
	

		}
		// Show previous picture
		public void prevPicture(View v) {
			
			// Steps back but never below 0 and does not wrap; pictures must already be set by
			// opening a collection, since its length is read directly.
			if (picindex>0)
				picindex--;

			ImageView iv = (ImageView) this.findViewById(R.id.imageView1);
			if (picindex >-1 && picindex <pictures.length()){
				try {
					String pn = pictures.getString(picindex);
					if (pn.startsWith("/")) {
						 showImage(iv, pn);
					} else {
						showImage(iv, "pics"+File.separator+pn);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			checkButtons();

		}
		
	private void viewList() {
		((ListView)this.findViewById(R.id.listView1)).setVisibility(View.VISIBLE);			
	}
	
	
	
	private void hideList() {
		ListView lv =((ListView)this.findViewById(R.id.listView1));
		lv.setVisibility(View.INVISIBLE);			
		lv.bringToFront();
		
	}
	/**
	 * Shows the image, the three buttons and the banner, requests a banner ad and sends an
	 * analytics screen view named after the open collection. Any exception is printed and skips
	 * the remaining steps.
	 */
	private void viewPicture() {
		try {
			ImageView iv=((ImageView)this.findViewById(R.id.imageView1));
			iv.setVisibility(View.VISIBLE);
			
			((ImageButton)this.findViewById(R.id.imageButton1)).setVisibility(View.VISIBLE);
			((ImageButton)this.findViewById(R.id.imageButton2)).setVisibility(View.VISIBLE);
			((ImageButton)this.findViewById(R.id.imageButton3)).setVisibility(View.VISIBLE);
			
			AdView av = (AdView)this.findViewById(R.id.adView);
			av.setVisibility(View.VISIBLE);
			 AdRequest adRequest = new AdRequest.Builder()
			 .build();
			 av.loadAd(adRequest);
			 
			Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
			 
			 try {
				
				// A collection without a name is still reported, only without a screen name.
				t.setScreenName(picList.getJSONObject(collposition).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			t.send(new HitBuilders.AppViewBuilder().build());
			
		} catch(Exception e) {e.printStackTrace();}
	}
	private void hidePicture() {
		try {
			((ImageView)this.findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
			((ImageButton)this.findViewById(R.id.imageButton1)).setVisibility(View.INVISIBLE);
			((ImageButton)this.findViewById(R.id.imageButton2)).setVisibility(View.INVISIBLE);
			((ImageButton)this.findViewById(R.id.imageButton3)).setVisibility(View.INVISIBLE);
			((AdView)this.findViewById(R.id.adView)).setVisibility(View.INVISIBLE);
		} catch(Exception e) {e.printStackTrace();}
	}

		
	int mode=0;
	/**
	 * 1 shows the picture views and hides the list; any other value hides the picture views and
	 * shows the list.
	 */
	private void setMode(int i) {
		mode=i;
		if (i==1) {
			viewPicture();
			hideList();
		}
		else {
			hidePicture();
			viewList();
		}
	}

	
	// Handles a finished download
	public void onDownloadFinish(String url, File file) {
		
		// Only downloads whose URL ends in "list" are handled here; picture downloads are ignored.
		if (url.endsWith("list")) 
			checkNewPic(file);
	}
	// checks new list and installs new pictures
	boolean checkNewPic (File file) {
		JSONArray list = listUtils.loadList(file);
		if (list!=null) {
			boolean loaded = false;
			try {
				list = listUtils.sortJSONArray(list);
			// Returns false when sorting yields null or throws a NullPointerException.
			if (list==null){
				return false;
			}
			} catch (NullPointerException e) {
				return loaded;
			}
			// If two entries share an icon path, only the later index is kept.
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			for (int i=0;i<list.length();i++){
				try {
					String s = list.getJSONObject(i).getString("icon");
					hm.put(s,i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			AssetManager assets=getAssets();
			String fl[];
			try {
				fl = assets.list("pics");
				for ( String f : fl) {
					if (hm.get(f+"/ico.png")!=null){
						hm.put(f+"/ico.png", -1);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			File lfl = new File(getFilesDir()+"/pics");
			fl = lfl.list();
			for (String f : fl) {
				
				if (hm.get(f+"/ico.png")!=null){
					hm.put(f+"/ico.png", -1);
				}
			}
			loaded=false;
			// HashMap order is unspecified, so collections are fetched in no fixed order; the list
			// is re-sorted below.
			for (Map.Entry<String, Integer> e : hm.entrySet()){
				int i = e.getValue();
				if (i!=-1){
					try {
						// A collection rejected by loadPic is skipped and not appended.
						if (!this.loadPic(list.getJSONObject(i)))
							continue;
						loaded= true;
						try {
							// The appended entry is the object loadPic rewrote, so its icon and
							// images already point to absolute paths under the app files.
							picList.put(list.get(i));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
				}				
			}
		// The adapter is rebuilt over the re-sorted list and the list is saved, so the new
		// collections persist in list.json.
		if (loaded) {
			Toast.makeText(this, "New pictures were loaded!", Toast.LENGTH_LONG).show();
			ListView lv = (ListView) this.findViewById(R.id.listView1);
			picList = listUtils.sortJSONArray(picList);
			PicListAdapter piclv = new PicListAdapter(this);
			piclv.makeCache();
			lv.setAdapter(piclv);
			saveBase();

		}


		return loaded;
		}
		return false;
	}
	// Save modified list
	void saveBase() {

		// Overwrites pics/list.json in the app files with picList, creating the folder first;
		// failures are only printed.
		FileOutputStream fos;
		new File(getFilesDir()+"/pics").mkdirs();
		try {
			fos = new FileOutputStream(new File(getFilesDir()+"/pics/list.json"));
			try {
				fos.write(picList.toString().getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	//Loads pictures and lists; false when a name would leave the pics folder
	boolean loadPic(JSONObject pic) {
			// Checks every name before anything is downloaded, so a collection is fetched only if
			// its icon and all images stay inside pics. Then creates the icon's folder, for
			// example "cats" for "cats/ico.png", queues each download and rewrites each name in
			// place to its absolute target path.
			JSONArray il;
			try {
				il = pic.getJSONArray("images");
				if (!isInsidePics(pic.getString("icon"))) {
					return false;
				}
				for (int i=0;i<il.length();i++) {
					if (!isInsidePics(il.getString(i))) {
						return false;
					}
				}
				String s = getFilesDir().getPath()+File.separator+"pics"+File.separator+pic.getString("icon").split("/")[0] ;
										
				File f = new File(s);
				f.mkdirs();
				for (int i=0;i<il.length();i++) {
					loader.downloadFile("http://content-server.example/girls/service/picture/"+il.getString(i), getFilesDir()+File.separator+"pics"+File.separator+il.getString(i),"Downloading new pictures ...");
					// The rewrite follows the download call because the same relative name builds
					// both the URL and the target path.
					il.put(i,getFilesDir()+File.separator+"pics"+File.separator+il.getString(i));
				}
				loader.downloadFile("http://content-server.example/girls/service/picture/"+pic.getString("icon"), getFilesDir()+File.separator+"pics"+File.separator+pic.getString("icon"),"Downloading new pictures ...");
				pic.put("icon", getFilesDir()+File.separator+"pics"+File.separator+pic.getString("icon"));
				return true;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		
	}
	// Checks that a picture name resolves to a file under the pics folder
	private boolean isInsidePics(String name) {
		try {
			File base = new File(getFilesDir(), "pics");
			String basePath = base.getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	// Check internet connection
	public boolean isOnline() {
	
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting; no active
        // network gives false.
        return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

}
