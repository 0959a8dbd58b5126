/*
 * An ArrayAdapter shows one row per entry of MainActivity's picList, with its "name", its icon and
 * a status label whose visibility depends on "count". The adapter's own String array is only sized
 * to the list, and every row reads its data from picList by position. makeCache decodes every icon
 * in a background task into a cache keyed by position. showImage uses a cached drawable when there
 * is one and otherwise decodes the icon itself. The image is handed to MainActivity.showImage for
 * display.
 */
package com.dormetix.girls;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PicListAdapter extends ArrayAdapter<String>{
	private final Activity context;
	private int cachePosition = 0;
	/**
	 * A concurrent map, because the background task in makeCache writes entries while getView
	 * reads them on the UI thread.
	 */
	ConcurrentHashMap<Integer, Drawable> cache = new ConcurrentHashMap<Integer, Drawable>();
	public PicListAdapter(Activity context) {
		// The array length fixes the row count at construction, so entries added to picList later
		// are not shown by this adapter.
		super(context, R.layout.rowlayout, new String[((MainActivity)context).picList.length()]);
		this.context = context;
	}

	/**
	 * Each call decodes every icon again; an icon starting with '/' is read as an absolute file,
	 * and any other is read from the assets "pics" folder.
	 */
	public void makeCache(){
		AsyncTask<String, Integer, File> at = new AsyncTask<String, Integer, File>(){
			@Override
			protected File doInBackground(String... arg0) {
				for (int i=0;i<((MainActivity)context).picList.length();i++){
					InputStream ims = null;
			    	String sp = "";
					try {
						sp = ((MainActivity)context).picList.getJSONObject(i).getString("icon");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
			    	
			    	// Icons starting with '/' are absolute file paths; others are relative to the
			    	// assets "pics" folder.
			    	if(!sp.startsWith("/")){
			    		sp  = "pics"+File.separator+sp;
			    		AssetManager assetManager = ((MainActivity)context).getAssets();
			    		try {
			    			
							ims = assetManager.open(sp);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
			    	}else{
			    		try {
							ims = new FileInputStream(new File(sp));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} 
			    	}
	        	
					Drawable drw = null;
					try{
						drw = Drawable.createFromStream(ims, null);
						if(ims!=null)
						ims.close();
					}catch(java.lang.OutOfMemoryError e){
						// OutOfMemoryError ends the whole loop, so later positions stay uncached
						// and are decoded on demand in showImage.
						return null;
					}catch(IOException e){
						e.printStackTrace();
					}
					// Only decoded drawables are stored, so a position whose icon failed to load
					// is tried again when its row is shown.
					if(drw!=null)
					cache.put(i, drw);
				}
		    	return null;
		    	}
				
			};
		at.execute();	
	}
	/**
	 * Holds a row's child views, found once and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
	    public TextView text;
	    public ImageView image;
	    public TextView status;
	  }
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.status = (TextView) rowView.findViewById(R.id.statusLabel);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// An OutOfMemoryError while filling the row is swallowed, and the row is returned with
		// whatever was already set.
		try {
			try {
				JSONObject pic = ((MainActivity)context).picList.getJSONObject(position);
				String st = pic.getString("name");
		
				holder.text.setText(st);
				
				showImage(holder.image, position);
				try{
					// The status is hidden for a nonzero count and shown for a zero count or when
					// "count" is missing or not an int.
					if(pic.getInt("count")!=0){
						holder.status.setVisibility(View.INVISIBLE);
					}else{
						holder.status.setVisibility(View.VISIBLE);
					}
				}catch (JSONException e){
					holder.status.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}catch(java.lang.OutOfMemoryError e){
			
		}

		return rowView;
	}

/**
 * Decodes the icon named by args[0], resolving its path the same way as makeCache.
 */
class ShowListImage extends AsyncTask<String, Void, Drawable> {


	@Override
	protected Drawable doInBackground(String... args) {
		String sp = args[0];
		InputStream ims = null;
		if(!sp.startsWith("/")){
    		sp  = "pics"+File.separator+sp;
    		AssetManager assetManager = ((MainActivity)context).getAssets();
    		try {
				ims = assetManager.open(sp);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}else{
    		try {
				ims = new FileInputStream(new File(sp));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
    	}
    	
		Drawable drw = Drawable.createFromStream(ims, null);
	return drw;
	}


	

	@Override
	protected void onPostExecute(Drawable result) {
		
	}
	}

/**
 * On a cache miss the icon is decoded on the calling thread. If the "icon" field is missing or the
 * file cannot be opened, the exception is caught and the ImageView keeps what it showed before.
 */
private void showImage(ImageView image, int position) {
	String sp;
	try {
		InputStream ims = null;
		sp = ((MainActivity)context).picList.getJSONObject(position).getString("icon");
		// cache is filled by makeCache's background task, so a row shown early may still decode
		// its icon here.
		if(cache.get(position) == null){
			
			if(!sp.startsWith("/")){
	    		sp  = "pics"+File.separator+sp;
	    		AssetManager assetManager = ((MainActivity)context).getAssets();
	    			ims = assetManager.open(sp);
	    	}else{
	    		ims = new FileInputStream(new File(sp));
	    	}
			
	    	Drawable drw = Drawable.createFromStream(ims, null);
	    	ims.close();
			((MainActivity)context).showImage(image, drw);
		}else{
			((MainActivity)context).showImage(image, cache.get(position));
		}
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} 
}
}
