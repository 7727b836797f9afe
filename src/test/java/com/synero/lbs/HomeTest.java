package com.synero.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.lornenia.adsdk.AdConstants;
import com.lornenia.adsdk.AdSdkActivity;
import com.lornenia.adsdk.AdView;
import com.lornenia.adsdk.AdWebView;
import com.synero.lbs.activity.WebBrowser;
import com.synero.lbs.lbs.activity.GalleryList;
import com.synero.lbs.lbs.activity.MainScreen;
import com.synero.lbs.lbs.activity.MapLBS;
import com.synero.lbs.lbs.activity.MessageDetail;
import com.synero.lbs.lbs.activity.SendMessage;
import com.synero.lbs.lbs.common.NewsBean;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends LbsTestBase {
	private static final String IMEI_1001 = "860000000000001";

	private MainScreen home() {
		Constants.LoginId = "1001";
		Constants.MobileNum = "13800001001";
		Constants.IMEI = IMEI_1001;
		setDeviceId(IMEI_1001);
		Constants.Longitude = Constants.Latitude = null;
		MainScreen s = Robolectric.buildActivity(MainScreen.class).setup().get();
		waitFor("the user's data", () -> text(s, R.id.nick_name).length() > 0);
		return s;
	}

	private static String row(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** A list button: its progress shows while the list loads, then goes. */
	private static void load(MainScreen s, int id) {
		s.findViewById(id).performClick();
		View progress = s.findViewById(R.id.load_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("the list", () -> progress.getVisibility() == View.GONE);
	}

	private Intent click(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		return started(screen);
	}

	/** Job 6: the user's data, the check-in at the position, the lists, the person area, sign and exit dialogs. */
	@Test
	public void homeShowsUserAndLists() {
		MainScreen s = home();
		assertEquals("张伟", text(s, R.id.nick_name));
		assertEquals("总积分:120", text(s, R.id.total_score));
		assertEquals("可用积分:80", text(s, R.id.available_score));
		assertEquals("今天天气不错", text(s, R.id.sign_txt));
		waitFor("the check-in", () -> "WriteCheckIn#1001#1#116.3975#39.9087#0".equals(server.lastCommand()));
		ListView list = s.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("晚上一起吃饭吗？", row(list, R.id.title));
		load(s, R.id.cmd_story);
		assertEquals("第一次吃烤鸭，把饼当成了餐巾", row(list, R.id.desc));
		load(s, R.id.cmd_sign);
		assertEquals("全聚德烤鸭店@前门大街30号", row(list, R.id.title));
		Button hide = s.findViewById(R.id.cmd_hide_person);
		hide.performClick();
		assertEquals("∨", hide.getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.person_area).getVisibility());
		hide.performClick();
		assertEquals("∧", hide.getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.person_area).getVisibility());
		s.findViewById(R.id.sign_txt).performClick();
		EditText sign = ShadowDialog.getLatestDialog().findViewById(R.id.sign_edit);
		assertEquals("今天天气不错", sign.getText().toString());
		sign.setText("想去旅行");
		ok();
		waitFor("the new sign", () -> "EditSign#1001#想去旅行#0".equals(server.lastCommand()));
		assertEquals("想去旅行", text(s, R.id.sign_txt));
		s.findViewById(R.id.cmd_back).performClick();
		ok();
		waitFor("the home screen to finish", s::isFinishing);
		server.stop();
		Robolectric.buildActivity(MainScreen.class).setup();
		waitFor("the progress to close", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 6: each button, gallery item and message row opens its screen. */
	@Test
	public void homeOpensScreens() throws Exception {
		MainScreen s = home();
		s.getListView().performItemClick(null, 0, 0);
		NewsBean message = (NewsBean) started(MessageDetail.class).getSerializableExtra("MsgBean");
		assertEquals("晚上一起吃饭吗？", message.getContent());
		Intent friends = click(s, R.id.cmd_favorite, GalleryList.class);
		assertEquals(3, friends.getIntExtra("Type", 0));
		assertEquals("1001", friends.getStringExtra("UserId"));
		load(s, R.id.cmd_sign);
		assertEquals(11, click(s, R.id.cmd_more, GalleryList.class).getIntExtra("Type", 0));
		assertEquals(2, click(s, R.id.cmd_send_story, SendMessage.class).getIntExtra("Type", 0));
		s.findViewById(R.id.cmd_person_icon).performClick();
		WebBrowser browser = follow(WebBrowser.class);
		String setting = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://203.0.113.57:8082/zs/setting.jsp?m=13800001001&u=1001&i=" + IMEI_1001, setting);
		HttpURLConnection page = (HttpURLConnection) new URL(setting).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("白羊座"));
		Gallery gallery = s.findViewById(R.id.gallery);
		for (int p = 0; p < 5; p++) {
			gallery.performItemClick(null, p, p);
			assertEquals(p, started(p == 0 || p == 3 ? MapLBS.class : GalleryList.class).getIntExtra("Type", -1));
		}
	}

	/**
	 * Job 7: the banner takes the config, shows the ads in turn, one at a time and 50dp high; a touch before any ad
	 * opens nothing; a click opens the ad and logs it; Back and close return, or just close once the home screen is
	 * gone; refreshes are at least 15 s apart and the banner's timer stops when it leaves the window.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerRotatesAndOpensAd() throws Exception {
		MainScreen s = home();
		AdView ad = s.findViewById(R.id.adview);
		assertEquals(0xDCDCDC, AdConstants.AdBGColor);
		assertEquals(0x698B22, AdConstants.AdMarkColor);
		assertEquals(30, AdConstants.AdInterval);
		new AdView(s).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(shadowOf(app).getNextStartedActivity());
		waitFor("the first ad", () -> ad.getChildCount() == 1);
		assertTrue(texts(ad.getChildAt(0)).contains("全聚德烤鸭 今日八折"));
		assertEquals(100, ad.getChildAt(0).getLayoutParams().height);
		waitLong("the next ad after the interval", () -> texts(ad).contains("星光KTV 欢唱三小时仅需99元"));
		assertEquals(1, ad.getChildCount());
		float x = ad.getWidth() / 2f, y = ad.getHeight() / 2f;
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertNull(shadowOf(app).getNextStartedActivity());
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
		Intent open = started(AdSdkActivity.class);
		assertEquals("http://203.0.113.57:10666/AdSetting/ad2.html", open.getStringExtra("Url"));
		waitFor("the click log", () -> server.lastCommand().startsWith("Oper#a1b2c3d4e5f6#" + IMEI_1001 + "#2#"));
		assertTrue(s.isFinishing());
		AdSdkActivity page = Robolectric.buildActivity(AdSdkActivity.class, open).setup().get();
		page.onBackPressed();
		started(MainScreen.class);
		assertTrue(page.isFinishing());
		page = Robolectric.buildActivity(AdSdkActivity.class, open).setup().get();
		assertEquals(open.getStringExtra("Url"), shadowOf((AdWebView) adPage(page).getChildAt(0)).getLastLoadedUrl());
		adPage(page).getChildAt(1).performClick();
		started(MainScreen.class);
		assertTrue(page.isFinishing());
		AdConstants.KWeakReference = new WeakReference<>(null);
		page = Robolectric.buildActivity(AdSdkActivity.class, open).setup().get();
		page.onBackPressed();
		assertTrue(page.isFinishing());
		page = Robolectric.buildActivity(AdSdkActivity.class, open).setup().get();
		adPage(page).getChildAt(1).performClick();
		assertTrue(page.isFinishing());

		long timers = timers();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		String before = texts(ad);
		ad.requestFreshAd();
		waitFor("the refreshed rotation", () -> !texts(ad).equals(before));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String shown = texts(ad);
		ad.requestFreshAd();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, texts(ad));
		((ViewGroup) ad.getParent()).removeView(ad);
		waitFor("the banner's timers to stop", () -> timers() == timers - 1);
	}

	private static ViewGroup adPage(Activity page) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** The ad service's interval is 30 s, beyond one waitFor. */
	private static void waitLong(String what, BooleanSupplier condition) {
		for (int i = 0;; i++) {
			try {
				waitFor(what, condition);
				return;
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
	}
}
