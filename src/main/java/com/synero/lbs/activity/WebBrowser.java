/*
 * Shows a web page in an embedded WebView, taking the address from the launching intent's "strUrl"
 * extra and offering back, forward, stop, refresh and exit buttons. onCreate reads the address,
 * binds the views, registers this activity as the click listener for every button, and only then
 * loads the page. MyWebViewClient turns the title-bar spinner on and off as pages start and
 * finish, and keeps followed links inside the same WebView. The WebView is destroyed with the
 * activity.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.synero.lbs.R;

/**
 * 
 * 网页浏览界面
 * 
 */
public class WebBrowser extends Activity implements OnClickListener {
	private WebView webview; // 显示网页的组件

	private String strUrl; // 存放要加载的Url

	private Button BackButton = null;

	private Button ForwardButton = null;

	private Button ExitButton = null;

	private Button RefreshButton = null;

	private Button StopButton = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this enables the spinner that
		// MyWebViewClient toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.web);
		// The intent must carry extras; a missing "strUrl" key leaves strUrl null, and goToURL's
		// catch then reports the failure as a toast.
		strUrl = this.getIntent().getExtras().getString("strUrl");

		// findViews must run first, because setListener and goToURL both use the fields it fills.
		findViews();

		setListener();

		goToURL();
	}

	/**
	 * Method Name: setListener
	 * 
	 * Description: 设置组件监听
	 */
	private void setListener() {
		BackButton.setOnClickListener(this);
		ForwardButton.setOnClickListener(this);
		ExitButton.setOnClickListener(this);
		RefreshButton.setOnClickListener(this);
		StopButton.setOnClickListener(this);
	}

	/**
	 * Method Name: findViews
	 * 
	 * Description: 获得组件ID
	 */
	private void findViews() {
		webview = (WebView) findViewById(R.id.webview);
		BackButton = (Button) findViewById(R.id.back);
		ForwardButton = (Button) findViewById(R.id.forward);
		ExitButton = (Button) findViewById(R.id.exit);
		RefreshButton = (Button) findViewById(R.id.refresh);
		StopButton = (Button) findViewById(R.id.stop);

	}

	/**
	 * Method Name: goToURL
	 * 
	 * Description: 设置browser加载的url
	 */
	public void goToURL() {
		try {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new MyWebViewClient());

			if (strUrl.startsWith("http://") || strUrl.startsWith("https://")) {
				webview.loadUrl(strUrl);
			} else {
				webview.loadUrl("http://" + strUrl);
			}

		} catch (Exception e) {
			Toast.makeText(WebBrowser.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Tracks page loads for the progress spinner and keeps navigation in this browser.
	 */
	public class MyWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			WebBrowser.this.setProgressBarIndeterminateVisibility(false);
		};

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebBrowser.this.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true stops the WebView from handing the URL to
			// another application.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Method Name: onClick
	 * 
	 * Description: 事件处理
	 * 
	 * @param v
	 */
	public void onClick(View v) {

		// Each button maps to one WebView action; back and forward act only when the history has
		// an entry in that direction.
		if (this.BackButton.equals(v)) {
			if (webview.canGoBack()) {
				webview.goBack();
			}
		} else if (this.ForwardButton.equals(v)) {
			if (webview.canGoForward()) {
				webview.goForward();
			}
		} else if (this.StopButton.equals(v)) {
			webview.stopLoading();
		} else if (this.RefreshButton.equals(v)) {
			webview.reload();

		} else if (this.ExitButton.equals(v)) {
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the activity is torn down; the view must not be used after
		// this call.
		webview.destroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

}
