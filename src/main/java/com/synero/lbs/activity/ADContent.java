/*
 * Shows an advertisement image passed in the starting intent and reacts to the first touch on it.
 * Outside demo mode the image, link and index come from the intent extras, and a view log entry is
 * written. A touch writes a second log entry, then either closes the screen or opens the link in
 * WebBrowser. In demo mode nothing is read, so the link stays null and a touch only closes the
 * screen.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.util.CommonUtils;

public class ADContent extends Activity implements View.OnTouchListener{
	private String adUrl;
	private ImageView mImageView;
	Bitmap adImg;
	private int index;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adcontent);

		mImageView = (ImageView) findViewById(R.id.content_icon);
		// In demo mode the image view keeps the layout's content and index stays 0.
		if(!Constants.isDemo) {
			adImg = this.getIntent().getParcelableExtra("data");
			adUrl = this.getIntent().getStringExtra("link");
			index = this.getIntent().getIntExtra("index",0);
			mImageView.setImageBitmap(adImg);
			// The log code is the digit 3 followed by the index, so index 2 logs "32". The touch
			// handler logs "42" for the same ad.
			CommonUtils.addUserLog("3"+index,true);
		}
		mImageView.setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.addUserLog("4"+index,true);
		// A null, empty or "N" link means there is nothing to open, so the screen closes.
		// Otherwise the URL goes to WebBrowser under "strUrl" and this screen stays on the back
		// stack.
		if("N".equals(adUrl)||"".equals(adUrl)||adUrl==null) {
			finish();
		} else {
			Intent i = new Intent(ADContent.this, WebBrowser.class);
			i.putExtra("strUrl", adUrl);
			startActivity(i);
		}
		return false;
	}
	
	
}
