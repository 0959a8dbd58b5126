/*
 * Shows a traced picture in imageView10 and the camera shot of the user's drawing in imageView11.
 * Both paths arrive in the single EXTRA_Pic string, joined by a semicolon as
 * MainActivity.onActivityResult builds it. Each path is opened either from the app assets or from
 * the file system, then decoded into a Drawable.
 */
package com.dormetix.girls;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ComposerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composer);
		Intent intent = getIntent();
		// The extra must have the form "picture;shot"; without a semicolon, index 1 below throws
		// and the activity fails to start.
		String picPath = intent.getStringExtra(MainActivity.EXTRA_Pic).split(";")[0];
		String shotPath = intent.getStringExtra(MainActivity.EXTRA_Pic).split(";")[1];
		ImageView iv = (ImageView) this.findViewById(R.id.imageView10);
		showImage(iv, picPath);
		iv = (ImageView) this.findViewById(R.id.imageView11);
		showImage(iv, shotPath);
	}
	
	void showImage(ImageView iv, String imFile) {
		InputStream ims;
		try {
			// Paths starting with "pics" are asset names; anything else, such as an absolute path
			// under the app files or the camera folder, is opened as a file.
			if (imFile.startsWith("pics")){
				AssetManager assetManager = getAssets();
				// get the inputstream for asset file contains the bitmap information
				ims= assetManager.open(imFile);
				
			} else {
			  ims = new FileInputStream(new File(imFile));
			  
			}
			  try {
				// An OutOfMemoryError while decoding is swallowed, leaving the view unchanged, and
				// the stream is still closed below.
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


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.composer, menu);
		return true;
	}

}
