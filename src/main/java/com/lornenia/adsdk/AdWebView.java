/*
 * Hosts an ad web page for AdSdkActivity. getView wraps this WebView in a new full-size
 * RelativeLayout, optionally adds a close button at a given point, and loads the URL. The close
 * button starts a new instance of the Activity held in the shared weak reference (set by AdView's
 * click path) and then finishes AdSdkActivity.
 */
package com.lornenia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class AdWebView extends WebView implements View.OnClickListener
{

	private String	tag	= "AdWebView";

	AdSdkActivity	iAdSdkActivity;

	public AdWebView(Context context)
	{
		super(context);
		// The context must be an AdSdkActivity; any other context fails with ClassCastException
		// here.
		iAdSdkActivity = (AdSdkActivity) context;
		
		WebSettings mWebSettings = getSettings();
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setPluginsEnabled(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setSaveFormData(false);
		mWebSettings.setSavePassword(false);
		mWebSettings.setUserAgentString("Android");

	}

	public View getView(String strUrl, boolean hasButton, Point point, float offset)
	{
		RelativeLayout mRelativeLayout = new RelativeLayout(iAdSdkActivity);
		mRelativeLayout.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Gives this WebView a parent, so getView can be called only once per instance; Android
		// rejects adding a view that already has a parent.
		mRelativeLayout.addView(this, webViewParams);

		// 按钮关闭设置
		if (hasButton)
		{
			ImageButton mImageButton = new ImageButton(iAdSdkActivity);
			mImageButton.setImageResource(android.R.drawable.btn_dialog);
			mImageButton.setBackgroundColor(Color.TRANSPARENT);
			mImageButton.setPadding(0, 0, 0, 0);
			mImageButton.setOnClickListener(this);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the button at the point shifted by offset on both axes; for example, point
			// (280, 10) with offset 5 gives margins (285, 15).
			mLayoutParams.setMargins((int) (point.x + offset), (int) (point.y + offset), 0, 0);

			mRelativeLayout.addView(mImageButton, mLayoutParams);
		}

		loadUrl(strUrl);

		return mRelativeLayout;
	}

	@Override
	public void onClick(View v)
	{
		Log.d(tag, "onClick");
		if (AdConstants.KWeakReference != null)
		{
			Activity mActivity = (Activity) AdConstants.KWeakReference.get();
			if (mActivity != null)
			{
				// A new instance of the host's class is started because AdView.clicked finished
				// the original.
				Intent intent = new Intent(iAdSdkActivity, mActivity.getClass());

				iAdSdkActivity.startActivity(intent);
			}

			Log.d(tag, "iAdSdkActivity.finish()");
			// Finishes only when a host reference was ever stored; with none, the button does
			// nothing.
			iAdSdkActivity.finish();
		}
	}
}
