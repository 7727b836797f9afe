/*
 * Shows an ad page in an activity that holds only a web view. onCreate reads the "Type" and "Url"
 * extras and fills a LinearLayout with the view from AdWebView.getView. It then calls goToURL,
 * which turns on JavaScript, installs the nested client and loads the page. While a page loads,
 * the client shows the title-bar spinner. onDestroy releases the web view.
 */
package com.lornenia.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AdSdkActivity extends Activity {
	
	String tag = "AdSdkActivity";
	int iType;
	private String iUrl;
	private AdWebView iWebView;
	
	 public class MyWebViewClient extends WebViewClient {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            // The spinner only appears because onCreate requested
	            // FEATURE_INDETERMINATE_PROGRESS.
	            setProgressBarIndeterminateVisibility(false);

	        }

	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            setProgressBarIndeterminateVisibility(true);
	        }

	        /**
	         * 打开网页时不调用系统浏览器， 而是在本WebView中显示
	         */
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }

	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		LinearLayout mLinearLayout = new LinearLayout(this);
		setContentView(mLinearLayout);
		
		// The starting intent must carry extras, or getExtras returns null and the next line
		// throws.
		Bundle mBundle = getIntent().getExtras();
		iType = mBundle.getInt("Type");
		iUrl = mBundle.getString("Url");
		
		iWebView = new AdWebView(this);
		// The returned view fills the layout in both directions.
		mLinearLayout.addView(iWebView.getView(iUrl, true, new Point(), 0), new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		goToURL();
	}
	
	 public void goToURL() {
	        // Any exception here, such as a null Url extra, is shown to the user as a long toast.
	        try {
				WebSettings webSettings = iWebView.getSettings();

				webSettings.setJavaScriptEnabled(true);
	            iWebView.setWebViewClient(new MyWebViewClient());

	            if (iUrl.startsWith("http://") || iUrl.startsWith("https://")) {
	                iWebView.loadUrl(iUrl);
	            }
	            else {
	                iWebView.loadUrl("http://" + iUrl);
	            }

	        }
	        catch (Exception e) {
	            Toast.makeText(AdSdkActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
	        }

	    }
	 
	    @Override
	    public void onBackPressed() {
	    	Log.i(tag, "onBackPressed");
	    	// super is never called, so Back only leaves this screen when a reference has been set.
	    	// It then starts a new instance of the referenced activity's class, if that activity
	    	// has not been collected yet.
	    	if(AdConstants.KWeakReference != null)
			{
	    		Activity mActivity = (Activity) AdConstants.KWeakReference.get();
	    		if (mActivity != null)
	    		{
					Intent intent = new Intent(this, mActivity.getClass());
					startActivity(intent);
	    		}
				finish();
			}
	    }

	
	    @Override
	    public void finish() {
	    	Log.i(tag, "finish()");
	    	super.finish();
	    }
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
		    // Android calls this only for changes the activity declares it handles itself.
		    Log.d(tag, "onConfigurationChanged()");
		    super.onConfigurationChanged(newConfig);
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	Log.d(tag, "onDestroy()");
	    	super.onDestroy();
	    	// This frees the web view's resources once the activity is gone.
	    	iWebView.destroy();
	    }
}
