/*
 * An Android service checks whether the remote picture list names icons the app does not have yet,
 * and if so posts a notification. Each start request reads the saved "NOTE_MODE" preference and
 * the network state, and only then calls downloadFile. That method's background task saves the
 * response to a temp file, and its onPostExecute hands the file to checkNewPic. checkNewPic loads
 * and sorts the list through listUtils and compares each "icon" entry against folders in the
 * assets and in private storage. The NotificationManager set in onCreate is shared by
 * showNotification and onDestroy.
 */
package com.dormetix.girls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NewEasyPicturesCheck extends Service {

    private NotificationManager mNM;

    /**
     * The same id is passed to notify and cancel, so onDestroy removes the notification that
     * showNotification posted.
     */
    private int NOTIFICATION = R.string.local_service_started;

    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    int startCount =0;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCount++;

        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        SharedPreferences settings = getSharedPreferences("GirlsPictures", Context.MODE_PRIVATE);
        // A missing preference yields "", so the check runs only when the exact, case-sensitive
        // value "ON" was stored.
        String s = settings.getString("NOTE_MODE", "");
        if(s.contentEquals("ON")){
            if(isOnline()){
                downloadFile("http://gallery-host.example/girls/service/list");
            }
        }
        // START_STICKY lets the system restart the service after it is killed, and the restart may
        // pass a null intent, which only the log line above uses.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Callers in the same process can cast the returned LocalBinder and call getService to
        // reach this instance directly.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mNM.cancel(NOTIFICATION);
        Toast.makeText(this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
    }

    public class LocalBinder extends Binder {
        NewEasyPicturesCheck getService() {
            return NewEasyPicturesCheck.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Posting under the fixed NOTIFICATION id replaces any earlier notification instead of
     * stacking a new one, and tapping it opens MainActivity.
     */
    private void showNotification(String label) {
        Notification notification = new Notification(R.drawable.smallicon, label,
                System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        notification.setLatestEventInfo(this, getText(R.string.local_service_label),
                       label, contentIntent);
        mNM.notify(NOTIFICATION, notification);

    }

    File loadedFile;
    AsyncTask<String, Integer, File> at = null;
    String furl;
    /**
     * Returns as soon as the task is queued; the downloaded file reaches only onPostExecute, and
     * the value returned is the loadedFile field.
     */
    public File downloadFile(String url) {
        furl = url;
    	at = new AsyncTask<String, Integer, File>(){
        	private Exception m_error = null;
        	@Override
            protected File doInBackground(String... params){
                try {
                    URL url = new URL(params[0]);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // The temp file is deleted in onPostExecute once the check is done.
                    File file = File.createTempFile("Mustachify", "download");

                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();

                    // getContentLength gives -1 when the length is unknown; the value only goes to
                    // publishProgress, whose handler does nothing.
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    // read returns -1 at end of stream, so the loop ends at the first result that
                    // is not positive.
                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                      fos.write(buffer, 0, bufferLength);
                      downloadedSize += bufferLength;
                      publishProgress(downloadedSize, totalSize);
                    }
                    fos.close();
                    inputStream.close();
                    return file;

                } catch (final MalformedURLException e) {
                	e.printStackTrace();
                	// m_error marks a failed download: doInBackground then returns null, and
                	// onPostExecute prints the error instead of checking a file.
                	m_error = e;
                } catch (final IOException e) {
                    e.printStackTrace();
                    m_error = e;
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            protected void onPostExecute(File result){


            	if (m_error != null){
            		m_error.printStackTrace();
            	}else{
            		if(checkNewPic(result)){
            			showNotification("New pictures are available");
            		}
            		result.delete();
            		return;
            	}
            }

        };

        at.execute(url);

        return loadedFile;
    }

   /**
    * Having no active network counts as offline, and a network that is still connecting counts as
    * online.
    */
   public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager)
                                                     getSystemService(Context.CONNECTIVITY_SERVICE);
             return cm.getActiveNetworkInfo() == null? false
                                                      : cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    /**
     * Maps each "icon" string to its index, then sets the entry to -1 for every folder f where f +
     * "/ico.png" is a key, and returns true if any entry is still unmarked. For example, icons
     * "meg/ico.png" and "ann/ico.png" with only pics/meg present leave "ann/ico.png" at 1, so the
     * result is true. Duplicate icons collapse into one key, and a null list gives false.
     */
    boolean checkNewPic(File file){
    	JSONArray ja = listUtils.loadList(file);
    	ja  = listUtils.sortJSONArray(ja);
    	if(ja!=null){
        	HashMap<String,Integer> hm = new HashMap<String,Integer>();
        	for(int i=0; i<ja.length(); i++){
        		try {
					String s = ja.getJSONObject(i).getString("icon");
					hm.put(s, i); //add all icon to hash map
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}

    		AssetManager assets = getAssets();
    		String[] fl;
    		try {
    			fl = assets.list("pics");
    			for(String f:fl){
    				// Only icons of exactly the form folder + "/ico.png" can be marked, so any
    				// other icon string always counts as new.
    				if(hm.get(f+"/ico.png")!=null){
    					hm.put(f+"/ico.png", -1);//mark as existing in assets
    				}
    			}
    		} catch (IOException e) {
    			// If the assets cannot be listed, only the private-storage folder is checked.
    			e.printStackTrace();
    		}
    		File lfl = new File(getFilesDir()+"/pics");
    		fl = lfl.list();
    		if(fl==null){
    			fl = new String[0]; //no local pictures folder yet
    		}
            for(String f:fl){
            	if(hm.get(f+"/ico.png")!=null){
            		hm.put(f+"/ico.png", -1);//mark as existing in local storage
            	}
            }
	    	boolean hasNew = false;
            
	        for (Map.Entry<String, Integer> en : hm.entrySet()) {
	            if(en.getValue()!=-1){
	            	hasNew = true;
	            }
	        }
	    	return hasNew;
    	}
    	return false;
    }
}
