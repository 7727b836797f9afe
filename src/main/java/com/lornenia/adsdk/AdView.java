/*
 * Shows a rotating ad banner. The constructor stores screen size, device id and layout-attribute
 * colors in shared static settings. requestFreshAd then fetches the ad list over the network,
 * downloads each icon and starts a Timer. The Timer's task posts message 0 to a Handler, so showAD
 * runs on the thread that created that Handler. showAD draws a text banner (type 0) or an image
 * banner (type 1) in place of the previous one and advances iAdIndex with wraparound. A touch
 * opens AdSdkActivity with the shown ad's link, sends a click record through TransMsg and finishes
 * the host Activity. handleData clears the lock that blocks a second record. The context must be
 * an Activity, because several methods cast it.
 */
package com.lornenia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornenia.adsdk.tools.TransData;
import com.lornenia.adsdk.tools.TransMsg;
import com.lornenia.adsdk.tools.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout implements TransData
{
	/**
	 * Passed, together with iDefStyle, to every child view that show and showAdImg build, so those
	 * views get this view's attributes.
	 */
	AttributeSet				iAttributeSet;

	int							iDefStyle;
	/**
	 * Cast to Activity in the constructor, clicked, show and showAdImg, so a non-Activity context
	 * fails with ClassCastException.
	 */
	Context						iContext;

	/**
	 * Replaced on every autoPlay call and cancelled there and on detach, so at most one rotation
	 * timer runs.
	 */
	private Timer				mTimer;
	private TimerTask			mTimerTask;
	/**
	 * Created in autoPlay; the timer thread posts to it so that showAD runs on the Handler's
	 * thread instead of the timer's.
	 */
	private Handler				mHandler;

	private int					iAdIndex;	// 下一个要展示的广告索引
	/**
	 * Set by show and showAdImg before showAD advances iAdIndex, so clicks and log records refer
	 * to the ad on screen rather than the next one.
	 */
	private int					iShowIndex;	// 当前展示广告索引

	private List<AdBean>		iAdList;					// 广告数组
	private boolean				iFlag			= true;		// 判断是否设置Visibility决定控件是否显示

	private boolean				isAttached;								// 是否已附加到窗口
	/**
	 * Milliseconds; 0 means no refresh interval has been set.
	 */
	private int					iRequestInterval;						// 刷新广告间隔

	/**
	 * uptimeMillis stamp written by findAd; requestFreshAd compares against it to drop calls that
	 * come too close together.
	 */
	private long				iRunTime;								// 广告开始调用时间

	private boolean				isRequestingAd;							//广告是否正在调用

	private AdListener			iAdListener;							// 广告监听事件

	private String				tag				= "AdView";				// 日志显示

	/**
	 * Set before clicked() runs so that later touch events of the same gesture don't launch the ad
	 * again; cleared only at the end of clicked().
	 */
	private boolean				isAdClicked;

	/**
	 * True from uploadLog until handleData runs, so a click in between sends no second record.
	 */
	private boolean				isCommitLock;

	public AdView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		iContext = context;
		iAttributeSet = attrs;
		iDefStyle = defStyle;

		// Shared static clock; uploadLog measures elapsed seconds from it, so every new AdView
		// resets it for all instances.
		AdConstants.iStartTime = System.currentTimeMillis();// 广告调用开始的时间

		Log.d(tag, "==================AdView===Start===============");

		WindowManager windowManager = ((Activity) iContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		AdConstants.setDisplay(display);

		AdManager.getPublisherId(context);
		// Blocking descendant focus and taking clicks here keeps touch and focus on the banner
		// itself, not on the generated child views.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setClickable(true);
		setLongClickable(false);
		setGravity(Gravity.CENTER);
		// 获取IMEI
		TelephonyManager tm = (TelephonyManager) iContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and may return null; StringBuffer.append
		// then writes the text "null" into URLs and records.
		AdConstants.IMEI = tm.getDeviceId();// 手机识别码

		// getAdConfig reads iAttributeSet, so this call must come after the field is assigned
		// above.
		getAdConfig();// 获取配置文件

		Log.d(tag, "============AdView===End=========");
	}

	public AdView(Activity activity)
	{
		this(activity, null, 0);
	}

	/**
	 * 提交注册点击
	 */
	private void uploadLog()
	{
		// Builds a '#'-separated record: "Oper", publisher id, IMEI, shown ad id, AdMsecond plus
		// elapsed seconds, then 0. For example, 90 s after construction with AdMsecond 10, the
		// fifth field is 100.
		Log.d(tag, "===uploadLog==");
		// Locked before the send starts; handleData unlocks it once TransMsg reports back through
		// this view's TransData interface.
		isCommitLock = true;
		long mTime = (System.currentTimeMillis() - AdConstants.iStartTime) / 1000;

		TransMsg mTransMsg = new TransMsg(this);

		StringBuffer strTransInDatas = new StringBuffer("Oper");
		strTransInDatas.append("#");
		strTransInDatas.append(AdManager.iPublisherId);
		strTransInDatas.append("#");
		strTransInDatas.append(AdConstants.IMEI);
		strTransInDatas.append("#");
		strTransInDatas.append(iAdList.get(iShowIndex).getId());
		strTransInDatas.append("#");
		strTransInDatas.append(AdConstants.AdMsecond + mTime);
		strTransInDatas.append("#0");

		mTransMsg.setSqlCmd(strTransInDatas.toString());
		mTransMsg.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredWidth();
		getMeasuredHeight();
		// Runs on every measure pass; a NullPointerException from getPublishInfo is swallowed so
		// that layout still completes.
		try
		{
			AdManager.getPublishInfo(iContext);
		}
		catch (NullPointerException e)
		{
		}
	}

	public void requestFreshAd()
	{
		Log.d(tag, "========requestFreshAd()========");
		if (AdConstants.iSetting4ServerFlag)
		{
			// TODO 服务器广告配置
			if (Log.isLoggable("AdMobSDK", Log.DEBUG))
			{
				Log.d(tag, "Setting from Server");
			}
		}
		// Example: if findAd last stamped iRunTime at 100000 ms and uptime is now 108000 ms, the
		// value is 8 and the call is dropped. At 1 s or less (value 0) or at 15 s or more, ads are
		// fetched.
		long mWasteTime = (SystemClock.uptimeMillis() - iRunTime) / 1000;// 距上次调用的秒数（uptimeMillis不含深度休眠时间）
		if (mWasteTime > 0 && mWasteTime < 15)
		{
			if (Log.isLoggable("AdMobSDK", Log.DEBUG))
			{
				Log.d(tag, "Ignoring requestFreshAd.  Called " + mWasteTime + " seconds since last refresh.  Refreshes must be at least 15 apart.");
			}
		}
		else
		{
			// findAd fills iAdList first; autoPlay only starts the timer if that list is
			// non-empty.
			findAd();
			// 可以重写了，这个时候刷新广告
			autoPlay();
			this.isRequestingAd = false;// 本次调用已完成，下次调用重新计时
		}
	}

	/**
	 * 从布局属性或服务器读取广告配置
	 */
	private void getAdConfig()
	{
		// Layout attributes are read only when server settings are off; otherwise parseADConfig
		// loads the configuration from the config URL.
		if (!AdConstants.iSetting4ServerFlag)
		{
			if (iAttributeSet != null)
			{
				// 读取自定义的 XML 命名空间，值总为
				// “http://schemas.android.com/apk/res/" +项目包名
				String str = "http://schemas.android.com/apk/res/" + iContext.getPackageName();
				Log.d(tag, "getAdConfig " + str);
				// 是否让广告处于测试状态
				boolean flag = iAttributeSet.getAttributeBooleanValue(str, "testing", false);
				if (flag && Log.isLoggable("AdMobSDK", Log.WARN))
				{
					Log.d(tag, "testing mode.");
				}

				// 广告的背景色
				AdConstants.AdBGColor = iAttributeSet.getAttributeUnsignedIntValue(str, "backgroundColor", 0xDCDCDC);
				// 广告内容的颜色
				AdConstants.AdContentColor = iAttributeSet.getAttributeUnsignedIntValue(str, "primaryTextColor", 0x00000000);
				// 广告提示语的颜色
				AdConstants.AdMarkColor = iAttributeSet.getAttributeUnsignedIntValue(str, "secondaryTextColor", 0x698B22);
				// 刷新广告间隔
				AdConstants.AdInterval = iAttributeSet.getAttributeIntValue(str, "refreshInterval", 3);
			}
		}
		else
		{
			XmlUtils.parseADConfig(AdConstants.KAdConfigUrl);
		}
	}

	private void findAd()
	{
		Log.d(tag, "findAd");

		// Request URL is the content URL plus ?id=<publisher id>&imei=<IMEI>, with the values
		// appended unencoded.
		StringBuffer adSB = new StringBuffer(AdConstants.KAdContentUrl);
		adSB.append("?id=");
		adSB.append(AdManager.iPublisherId);
		adSB.append("&imei=");
		adSB.append(AdConstants.IMEI);
		iAdList = XmlUtils.parseADMsg(adSB.toString());
		Log.d(tag, "ad url is " + adSB.toString());

		// A null or empty result leaves iRunTime and isRequestingAd unchanged, so the next
		// requestFreshAd is not throttled.
		if (iAdList == null || iAdList.size() == 0)
		{
			return;
		}
		for (int i = 0; i < iAdList.size(); i++)
		{
			// An icon value of "N" skips the download. A failed download leaves that ad's bitmap
			// unset, and the loop goes on to the next ad.
			if (!("N".equals(iAdList.get(i).getIcon())))
			{
				URL url;
				try
				{
					url = new URL(iAdList.get(i).getIcon());
					URLConnection conn = url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					iAdList.get(i).setBitmap(BitmapFactory.decodeStream(is));
					is.close();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// 在广告客户端控制（AdView）不是可见（XML中的visibility = "VISIBLE"）是否提示客户
		if (iFlag || super.getVisibility() == View.VISIBLE)
		{
			// Guards against a second fetch while the flag is set; requestFreshAd clears it after
			// autoPlay.
			if (isRequestingAd)
			{
				if (Log.isLoggable("AdMobSDK", Log.WARN))
				{
					Log.i(tag, "Ignoring requestFreshAd() because we are requesting an ad right now already.");
				}
				return;
			}
			this.isRequestingAd = true;

			this.iRunTime = SystemClock.uptimeMillis();
		}
		else if (Log.isLoggable("AdMobSDK", Log.WARN))
		{
			Log.i(tag, "Cannot requestFreshAd() when the AdView is not visible.  Call AdView.setVisibility(View.VISIBLE) first.");
		}
	}

	/**
	 * 获取广告刷新间隔（秒）
	 */
	public int getRequestInterval()
	{
		return this.iRequestInterval / 1000;
	}

	/**
	 * 设置广告刷新间隔
	 * 
	 * @param seconds
	 *            间隔秒数
	 */
	public void setRequestInterval(int seconds)
	{
		// Positive values are clamped to 13..600 seconds; zero or negative values are stored
		// unchanged. Examples: 5 → 13000, 1000 → 600000, 60 → 60000. The early return compares the
		// unclamped millis, and the log below prints the requested seconds.
		int millis = seconds * 1000;
		if (this.iRequestInterval == millis)
		{
			return;
		}

		if (seconds > 0)
		{
			if (seconds < 13)
			{
				if (Log.isLoggable("AdMobSDK", Log.WARN))
				{
					Log.d(tag, "AdView.setRequestInterval(" + seconds + ") seconds must be >= 13");
				}
				millis = 13000;
			}
			else if (seconds > 600)
			{
				if (Log.isLoggable("AdMobSDK", Log.WARN))
				{
					Log.d(tag, "AdView.setRequestInterval(" + seconds + ") seconds must be <= 600");
				}
				millis = 600000;
			}
		}

		this.iRequestInterval = millis;

		if (Log.isLoggable("AdMobSDK", Log.INFO))
		{
			Log.d(tag, "Requesting fresh ads every " + seconds + " seconds.");
		}
	}

	private void cancelledAdRefresh(boolean isWindowFocus)
	{
		synchronized (this)
		{
			// Both branches only write a log line; no timer is started or cancelled here.
			if (isWindowFocus && this.iRequestInterval > 0 && getVisibility() == View.VISIBLE)
			{
				Log.d(tag, "getVisibility() == " + View.VISIBLE);

			}
			else if (!isWindowFocus || iRequestInterval == 0)
			{
				Log.d(tag, "Cancelled an ad refresh scheduled for the future.");
			}
		}
	}

	/**
	 * 窗口焦点变化时检查广告刷新状态
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		Log.d(tag, "onWindowFocusChanged.");
		cancelledAdRefresh(hasWindowFocus);
	}

	protected void onWindowVisibilityChanged(int visibility)
	{
	}

	public void setVisibility(int visibility)
	{
		int oldVisibility = super.getVisibility();
		// Children are hidden or shown before this view itself, so nothing already added stays
		// visible on its own.
		if (oldVisibility != visibility)
		{
			synchronized (this)
			{
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					View child = getChildAt(i);
					child.setVisibility(visibility);
				}
				super.setVisibility(visibility);
				invalidate();
			}
		}

		// Runs even when visibility did not change.
		cancelledAdRefresh(visibility == View.VISIBLE);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Enabled maps to VISIBLE and disabled maps to GONE, so a disabled banner also takes no
		// layout space.
		if (enabled)
			setVisibility(View.VISIBLE);// 设置对象是否可见
		else
			setVisibility(View.GONE);
	}

	/**
	 * 设置广告监听器
	 * 
	 * @param listener
	 */
	public void setAdListener(AdListener listener)
	{
		synchronized (this)
		{
			this.iAdListener = listener;
		}
	}

	public AdListener getAdListener()
	{
		return this.iAdListener;
	}

	public boolean hasAd()
	{
		return true;
	}

	public void cleanup()
	{
	}

	protected void onAttachedToWindow()
	{
		isAttached = true;
		cancelledAdRefresh(true);
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow()
	{
		isAttached = false;
		// Null before the first autoPlay. Cancelling stops Handler messages, so showAD no longer
		// swaps children of a detached view.
		if (mTimer != null)
			mTimer.cancel();// 离开窗口时停止轮播
		cancelledAdRefresh(false);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// iShowIndex can exceed a refreshed, shorter list; this check avoids an out-of-range get
		// in clicked().
		if (iAdList == null || iShowIndex >= iAdList.size())
			return super.dispatchTouchEvent(event);// 尚无可打开的广告
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		int L = getLeft();
		int T = getTop();
		int R = getRight();
		int B = getBottom();

		Log.d(tag, " dispatchTouchEvent Touch  ");
		// x and y are relative to this view, so the bounds are 0..width and 0..height. A point
		// past them, such as a finger dragged off the banner, also triggers clicked().
		if (x < 0 || x > R - L || y < 0 || y > B - T)
		{
			Log.d(tag, " dispatchTouchEvent Out of ad display area ");
			if (!isAdClicked)
			{
				isAdClicked = true;
				setClickable(false);
				clicked();
				drawBackgroundView(true);
			}
		}
		else
		{
			Log.d(tag, " dispatchTouchEvent Selected  ");
			// Inside the banner the click fires on finger-up; ACTION_DOWN only calls
			// drawBackgroundView(false), which changes nothing.
			if (action == MotionEvent.ACTION_UP)
			{// 抬起
				if (!isAdClicked)
				{
					isAdClicked = true;
					setClickable(false);
					clicked();
					drawBackgroundView(true);
				}
			}
			else if (action == MotionEvent.ACTION_DOWN)
			{
				if (!isAdClicked)
				{
					drawBackgroundView(false);
				}
			}
		}
		// The event always continues to the normal dispatch, whatever the branch above did.
		return super.dispatchTouchEvent(event);

	}

	/**
	 * 设置按钮点击后背景效果
	 * 
	 * @param isDefaultBackground
	 *            true时设置点击后的背景色
	 */
	private void drawBackgroundView(boolean isDefaultBackground)
	{
		Log.d(tag, "X-Value drawBackgroundView   :: " + isDefaultBackground);
		// Only true changes the background, to the pressed purple color.
		if (isDefaultBackground)
		{
			setBackgroundColor(Color.rgb(191, 62, 255));
		}
	}

	private void clicked()
	{
		Log.d(tag, "  Selected to clicked  ");
		// Stores the host Activity so that AdWebView's close button can later start a new instance
		// of its class.
		AdConstants.KWeakReference = new WeakReference<Activity>((Activity) iContext);
		Activity mActivity = (Activity) AdConstants.KWeakReference.get();
		if (mActivity != null)
		{
			Intent intent = new Intent(mActivity, AdSdkActivity.class);
			intent.putExtra("Type", 0);
			// The link comes from iShowIndex, the ad last drawn, not from iAdIndex, which already
			// points at the next ad.
			intent.putExtra("Url", iAdList.get(iShowIndex).getLink());

			if (!isCommitLock)
			{
				uploadLog();// 提交日志
			}

			// The host is finished after launching the ad, so returning relies on
			// AdWebView.onClick restarting the host class.
			mActivity.startActivity(intent);
			mActivity.finish();

			isAdClicked = false;
		}
	}

	/**
	 * 自动播放
	 */
	public void autoPlay()
	{
		Log.d(tag, "autoPlay");
		// Cancels the previous rotation so that repeated refreshes don't stack timers.
		if (mTimer != null)
			mTimer.cancel();// 停止上一次的轮播
		if (iAdList != null && iAdList.size() != 0)
		{
			mTimer = new Timer();
			// A Handler built without a Looper binds to the calling thread's Looper, so autoPlay
			// must run on a thread that has one (normally the UI thread) for showAD to touch
			// views.
			mHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 0:
						showAD();
						break;
					}
				}
			};
			mTimerTask = new TimerTask()
			{
				public void run()
				{
					mHandler.sendEmptyMessage(0);
				}
			};
			// The first tick comes after 1 s, then one every AdInterval seconds; with AdInterval 3
			// the ticks fall at 1, 4 and 7 s. Timer rejects a period of 0 or less with
			// IllegalArgumentException.
			mTimer.schedule(mTimerTask, 1000, AdConstants.AdInterval * 1000);
		}
	}

	private void showAD()
	{
		if (iAdList == null || iAdList.size() == 0)
			return;

		if (iAdList != null)
		{
			if (iAdIndex >= iAdList.size())
				iAdIndex = 0;// 刷新后的广告数组可能更短
			AdBean adBean = iAdList.get(iAdIndex);
			// Types other than 0 and 1 draw nothing, but the index still advances below.
			switch (adBean.getType())
			{
			case 0:
				show(adBean);
				break;
			case 1:
				showAdImg(adBean);
				break;
			}
		}
		// 轮播
		iAdIndex = iAdIndex + 1;
		// Wraparound example: with 3 ads, index 2 becomes 3 and is reset to 0.
		if (iAdIndex >= iAdList.size())
		{
			iAdIndex = 0;
		}
	}

	void showAdImg(AdBean adBean)
	{
		// Records which ad is on screen for dispatchTouchEvent and clicked.
		iShowIndex = iAdIndex;

		Log.v(tag, "Serving custom type: icon");

		RelativeLayout mBannerView = new RelativeLayout(iContext);
		mBannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				(int) AdUtil.convertToScreenPixels(50, AdUtil.getDensity((Activity) iContext))));
		BitmapDrawable background = new BitmapDrawable(iAdList.get(iAdIndex).getBitmap());
		mBannerView.setBackgroundDrawable(background);

		// 允许提示语
		TextView mMarkTextView = new TextView(iContext, iAttributeSet, iDefStyle);
		int[] mMarkColor = AdConstants.getRGB(AdConstants.AdMarkColor);
		int mMarkRGB = Color.rgb(mMarkColor[0], mMarkColor[1], mMarkColor[2]);
		mMarkTextView.setTextColor(mMarkRGB);
		mMarkTextView.setTextSize(12);
		mMarkTextView.setText(adBean.getMark());
		mMarkTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		RelativeLayout.LayoutParams mMarkViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mMarkViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mMarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mMarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBannerView.addView(mMarkTextView, mMarkViewParams);

		// Clearing first keeps exactly one banner child in this view.
		removeAllViews();// 换下上一条广告
		addView(mBannerView);
	}

	void show(AdBean adBean)
	{
		iShowIndex = iAdIndex;
		Log.v(tag, "Serving custom type: icon");

		// 广告背景，然后文字内容和允许提示放置
		RelativeLayout mAdBannerView = new RelativeLayout(iContext);
		// 按屏幕密度换算尺寸
		double density = AdUtil.getDensity((Activity) iContext);
		double bannerWidth = AdUtil.convertToScreenPixels(320, density);
		// Banner height and the icon paddings are density-scaled, so they keep the same physical
		// size on any screen.
		double bannerHeight = AdUtil.convertToScreenPixels(50, density);
		double px4 = AdUtil.convertToScreenPixels(4, density);
		double px6 = AdUtil.convertToScreenPixels(6, density);

		mAdBannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) bannerHeight));
		
		// 广告背景
		ImageView mBGView = new ImageView(iContext, iAttributeSet, iDefStyle);
		int[] mBGColor = AdConstants.getRGB(AdConstants.AdBGColor);
		int mBGRGB = Color.rgb(mBGColor[0], mBGColor[1], mBGColor[2]);

		int colors[] = { 0xFFFFFFFF, mBGRGB, mBGRGB, mBGRGB }; // start / mid / end colors
		GradientDrawable blend = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		mBGView.setBackgroundDrawable(blend);
		mBGView.setBackgroundColor(mBGRGB);
		
		RelativeLayout.LayoutParams mBGViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mAdBannerView.addView(mBGView, mBGViewParams);

		// 图标
		ImageView mAdImageView = new ImageView(iContext, iAttributeSet, iDefStyle);
		mAdImageView.setImageBitmap(iAdList.get(iAdIndex).getBitmap());
		// The id lets the text view's RIGHT_OF rule find the icon; it must be unique within
		// mAdBannerView.
		mAdImageView.setId(10);// 设置一个标记,用于相对布局
		mAdImageView.setPadding((int) px4, 0, (int) px6, 0);
		mAdImageView.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams mAdViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mAdBannerView.addView(mAdImageView, mAdViewParams);

		// 广告文字内容
		TextView mAdTextView = new TextView(iContext, iAttributeSet, iDefStyle);
		mAdTextView.setText(adBean.getContent());
		mAdTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);// 设置可以适用的最匹配的字体
		int[] mContentColor = AdConstants.getRGB(AdConstants.AdContentColor);
		int mContentRGB = Color.rgb(mContentColor[0], mContentColor[1], mContentColor[2]);
		mAdTextView.setTextColor(mContentRGB);
		mAdTextView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams mAdTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The text fills the space to the right of the icon, vertically centered.
		mAdTextParams.addRule(RelativeLayout.RIGHT_OF, mAdImageView.getId());
		mAdTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mAdTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAdTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mAdTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mAdBannerView.addView(mAdTextView, mAdTextParams);

		// 允许提示语
		TextView mAdMarkTextView = new TextView(iContext, iAttributeSet, iDefStyle);
		int[] mMarkColor = AdConstants.getRGB(AdConstants.AdMarkColor);
		int mMarkRGB = Color.rgb(mMarkColor[0], mMarkColor[1], mMarkColor[2]);
		mAdMarkTextView.setTextColor(mMarkRGB);
		mAdMarkTextView.setTextSize(12);
		mAdMarkTextView.setText(adBean.getMark());
		mAdMarkTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		RelativeLayout.LayoutParams mAdMarkViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAdMarkViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mAdMarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAdMarkViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mAdBannerView.addView(mAdMarkTextView, mAdMarkViewParams);

		removeAllViews();// 换下上一条广告
		addView(mAdBannerView);
	}

	@Override
	public boolean handleData(String strValue)
	{
		Log.d(tag, "=====handleData=====");
		// 标示解锁
		isCommitLock = false;
		return false;
	}

}
