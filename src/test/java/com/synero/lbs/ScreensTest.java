/*
 * Drives the app's map, browser, tab, ad and loader code under Robolectric and checks what each
 * screen shows, starts or hands back. Each test first writes the static Constants fields those
 * screens read, then starts the activity through the start helper, so those assignments must come
 * before the start. Map screens are chosen by the Type extra and tab screens by the intent's data
 * uri. The helpers marker, balloon and browsed read the results back from the MapView overlays and
 * from the last WebBrowser intent.
 */
package com.synero.lbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.synero.lbs.activity.*;
import com.synero.lbs.lbs.activity.*;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.lbs.map.MyItemizedOverlay;
import com.synero.lbs.util.*;

import java.io.Serializable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends LbsTestBase {

	/** Job 14: my place is one marker at the last known position; a place gets a marker with its name. */
	@Test
	public void mapOfMyPlaceAndAPlace() {
		// E6 values are millionths of a degree, so here equals this position exactly, and the
		// center assertion compares both ints through GeoPoint.equals.
		Constants.LatitudeE6 = 39908700;
		Constants.LongitudeE6 = 116397500;
		GeoPoint here = new GeoPoint(39908700, 116397500);
		// Type 0 with a null Value is the user's own place: the center must come from the
		// Constants position, with exactly one overlay.
		MapView map = map(0, null);
		assertEquals(here, map.getMapCenter());
		assertEquals(1, map.getOverlays().size());
		assertEquals(here, marker(map, 0).getItem(0).getPoint());
		// The first entry parsed from place 1's detail url becomes the Serializable Value of a
		// type 1 map, whose center and marker title must come from that entry.
		NewsBean place = XmlUtils.parseBusinessDetailMsg(Constants.BusinessDetailUrl + "&id=1").get(0);
		map = map(1, place);
		assertEquals(new GeoPoint(39910000, 116399000), map.getMapCenter());
		assertEquals("全聚德烤鸭店", marker(map, 0).getItem(0).getTitle());
		// Unlike a nearby-user balloon, tapping a place balloon must start no activity.
		balloon(map, 0).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 14: nearby users but not myself get markers; a balloon tap opens the user. */
	@Test
	public void mapOfNearbyUsers() {
		// The same nearby data gives 2 overlays when logged in as 1001 and 3 when logged in as
		// 1003, because the logged-in user's own entry is dropped.
		Constants.Longitude = "116.3975";
		Constants.Latitude = "39.9087";
		Constants.LoginId = "1001";
		assertEquals(2, nearby().getOverlays().size());
		Constants.LoginId = "1003";
		MapView map = nearby();
		assertEquals(3, map.getOverlays().size());
		assertEquals("张伟", marker(map, 1).getItem(0).getTitle());
		// Child 0 of the balloon holds the name, and child 1 holds a text that must begin with
		// "20".
		View balloon = balloon(map, 2);
		assertEquals("李娜", ((TextView) ((ViewGroup) balloon).getChildAt(0)).getText().toString());
		assertTrue(((TextView) ((ViewGroup) balloon).getChildAt(1)).getText().toString().startsWith("20"));
		balloon.performClick();
		// The tap stores the chosen user id in Constants.RoundUserId and starts PersonDetail,
		// which must then show that user's name.
		assertEquals("1002", Constants.RoundUserId);
		PersonDetail person = follow(PersonDetail.class);
		assertEquals("李娜", ((TextView) person.findViewById(R.id.pd_user_name)).getText().toString());
	}

	/** Job 15: the browser loads the url with http:// added and its buttons act on the page. */
	@Test
	public void webBrowser() {
		WebBrowser browser = start(WebBrowser.class, new Intent().putExtra("strUrl", "203.0.113.57:10666/AdSetting/ad1.html"));
		WebView web = browser.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		String first = "http://203.0.113.57:10666/AdSetting/ad1.html";
		assertEquals(first, page.getLastLoadedUrl());
		// With an empty history, back must not call goBack; after two entries are pushed it calls
		// it once.
		browser.findViewById(R.id.back).performClick();
		assertEquals(0, page.getGoBackInvocations());
		String next = "http://203.0.113.57:10666/AdSetting/ad2.html";
		// A link followed inside the page must be loaded in the same WebView and reported as
		// handled by returning true.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, page.getLastLoadedUrl());
		page.pushEntryToHistory(first);
		page.pushEntryToHistory(next);
		browser.findViewById(R.id.back).performClick();
		assertEquals(1, page.getGoBackInvocations());
		browser.findViewById(R.id.forward).performClick();
		assertEquals(1, page.getGoForwardInvocations());
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		browser.findViewById(R.id.stop).performClick();
		browser.findViewById(R.id.exit).performClick();
		assertTrue(browser.isFinishing());
	}

	/** Job 16: each tab show type opens its screen, finishes, or shows the grid whose cells open links. */
	@Test
	public void tabContent() {
		Constants.MobileNum = "13800001001";
		Constants.LoginId = "1001";
		Constants.iTabBean = new TabBean();
		// Cell n belongs to tab index n, with show types 1, 5, 2, 4 and 3. The expected urls show
		// the link rewriting: Z0S becomes Constants.MobileNum, Z1S becomes Constants.LoginId and ~
		// becomes &, so "m=Z0S~u=Z1S" turns into "m=13800001001&u=1001", and a trailing "||" is
		// dropped.
		new ParseData().parseTab("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tabs><tab id=\"1\" size=\"5\" path=\"p\""
				+ " img=\"i\" banner=\"b\" content=\"c\" type=\".png\" tab=\"t\">"
				+ cell(0, 1, "http://203.0.113.57:8082/zs/setting.jsp?m=Z0S~u=Z1S") + cell(1, 5, "") + cell(2, 2, "")
				+ cell(3, 4, "") + cell(4, 3, "http://203.0.113.57:8082/zs/a?u=Z1S||") + "</tab></tabs>", Constants.iTabBean);
		// Show type 1 hands the rewritten link to WebBrowser and finishes the tab screen; type 5
		// starts MainScreen, and types 2 and 4 are only checked to finish.
		assertTrue(tab(0).isFinishing());
		assertEquals("http://203.0.113.57:8082/zs/setting.jsp?m=13800001001&u=1001", browsed());
		tab(1);
		assertEquals(MainScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(tab(2).isFinishing());
		assertTrue(tab(3).isFinishing());
		// With no image at index 4, show type 3 gives the loadUiTabImage toast instead of its
		// grid.
		Constants.TabConImgArray = new Bitmap[5];
		tab(4);
		assertEquals(app.getString(R.string.loadUiTabImage), ShadowToast.getTextOfLatestToast());
		// With a 320x480 tab image the grid is hit by position: a touch at x 60, y 100 must open
		// cell 4's rewritten link, and one at x 150 must open the fixed info page.
		Constants.TabConImgArray[4] = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		View grid = ((ViewGroup) ((ViewGroup) tab(4).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 100, 0));
		assertEquals("http://203.0.113.57:8082/zs/a?u=1001", browsed());
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0));
		assertEquals("http://wap.tabinfo.example/expand/infos.aspx?p=4&c=1", browsed());
		// A tab started on a larger w540dp-h960dp screen must still open cell 4's link for a touch
		// at (101, 200).
		RuntimeEnvironment.setQualifiers("w540dp-h960dp");
		grid = ((ViewGroup) ((ViewGroup) tab(4).findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 101, 200, 0));
		assertEquals("http://203.0.113.57:8082/zs/a?u=1001", browsed());
	}

	/** Job 17: the ad shows its image; a tap opens its link, or closes when the link is "N". */
	@Test
	public void adContent() {
		// With isDemo false, the ad shows the Bitmap from the data extra and opens the link extra
		// on a tap.
		Constants.isDemo = false;
		Bitmap image = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
		String link = "http://203.0.113.57:10666/AdSetting/ad1.html";
		ADContent ad = start(ADContent.class, new Intent().putExtra("data", image).putExtra("link", link));
		ImageView view = ad.findViewById(R.id.content_icon);
		assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(link, browsed());
		ad = start(ADContent.class, new Intent().putExtra("data", image).putExtra("link", "N"));
		ad.findViewById(R.id.content_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(ad.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// In demo mode even an empty intent must finish on a tap; isDemo is set back before the
		// assertion, so a failing assert cannot leave it on.
		Constants.isDemo = true;
		ad = start(ADContent.class, new Intent());
		ad.findViewById(R.id.content_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Constants.isDemo = false;
		assertTrue(ad.isFinishing());
	}

	/** Job 18: TransAD reports a missing url and saves a served one; LoadResource hands over icons and files. */
	@Test
	public void transAdAndLoadResource() {
		// The tab download goes to Constants.TabXml under Constants.RootDir; deleting any old file
		// first means the later content check sees only this run's file.
		FileUtils.createDir(Constants.RootDir);
		FileUtils.deleteFile(Constants.TabXml);
		String[] reply = new String[1];
		// The lambda stores each reply. TransAD is started on its own thread, so each request is
		// awaited with waitFor, and the slot is cleared before the next request.
		TransData listener = value -> (reply[0] = value) != null;
		// A url that yields no document must come back as the reply "Exception", not as a thrown
		// error.
		TransAD missing = new TransAD(listener, "http://203.0.113.57:10666/AdSetting/none.xml", 0);
		missing.setBean(new ADBean());
		missing.start();
		waitFor("the ad reply", () -> reply[0] != null);
		assertEquals("Exception", reply[0]);
		reply[0] = null;
		TabBean tab = new TabBean();
		// Type 1 with a TabBean replies LoadTabOK and saves the raw XML; tabItemArray stays null,
		// so this call does not fill the bean.
		TransAD served = new TransAD(listener, "http://203.0.113.57:10666/AdSetting/adconfig.aspx", 1);
		served.setTabBean(tab);
		served.start();
		waitFor("the tab reply", () -> reply[0] != null);
		assertEquals("LoadTabOK", reply[0]);
		assertTrue(FileUtils.getFileContent(Constants.TabXml).startsWith("<?xml"));
		assertNull(tab.tabItemArray);
		reply[0] = null;
		// Type 0 with an ADBean saves the ad list to Constants.AdXml, which must contain a known
		// ad text.
		TransAD ads = new TransAD(listener, "http://203.0.113.57:10666/AdSetting/adcontent.aspx", 0);
		ads.setBean(new ADBean());
		ads.start();
		waitFor("the ad reply", () -> reply[0] != null);
		assertTrue(FileUtils.getFileContent(Constants.AdXml).contains("全聚德烤鸭 今日八折"));

		Object[] got = new Object[2];
		LoadResource loader = new LoadResource(new TransImage() {
			public void setRemoteImgData(int type, byte[] data) {
				got[0] = type;
				got[1] = data;
			}

			public void setLocalImgData(int type, Bitmap bitmap) {
				got[0] = type;
				got[1] = bitmap;
			}
		});
		loader.setContentType(10);
		// Mode 0 fetches the url and passes the raw bytes to setRemoteImgData. run is called
		// directly, so the callback has fired before the asserts.
		loader.setUrl("http://203.0.113.57:8082/zs/icon/u1001.png", 0);
		loader.run();
		assertEquals(10, got[0]);
		byte[] png = (byte[]) got[1];
		// A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 read "PNG".
		assertEquals("PNG", new String(png, 1, 3));
		String file = Constants.RootDir + "/10.png";
		FileUtils.writeImgFile(file, png);
		// Mode 1 reads the saved file and passes a decoded Bitmap to setLocalImgData, so its width
		// is the 48 pixels of the icon just fetched.
		loader.setUrl(file, 1);
		loader.run();
		assertEquals(48, ((Bitmap) got[1]).getWidth());
		// Banner urls are answered without a Content-Length, so this checks that the loader reads
		// a body of unknown length.
		loader.setUrl("http://203.0.113.57:10666/AdSetting/banner/3.png", 0);
		loader.run();
		assertEquals("PNG", new String((byte[]) got[1], 1, 3));
		// A missing icon must reach the callback as null data, not as an exception.
		loader.setUrl("http://203.0.113.57:8082/zs/icon/none.gif", 0);
		loader.run();
		assertNull(got[1]);
	}

	private MapView map(int type, Serializable value) {
		return start(MapLBS.class, new Intent().putExtra("Type", type).putExtra("Value", value)).findViewById(R.id.mapview);
	}

	/** The nearby users' map: its progress shows while the users load, then goes. */
	private MapView nearby() {
		// The activity is built one lifecycle step at a time instead of with setup(), so the
		// progress dialog shown during create can be checked and waited out before start and
		// resume.
		ActivityController<MapLBS> c = Robolectric.buildActivity(MapLBS.class, new Intent(app, MapLBS.class).putExtra("Type", 3));
		c.create();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor("the nearby users", () -> !progress.isShowing());
		return c.start().resume().visible().get().findViewById(R.id.mapview);
	}

	private static MyItemizedOverlay marker(MapView map, int index) {
		return (MyItemizedOverlay) map.getOverlays().get(index);
	}

	private static View balloon(MapView map, int index) {
		// The tap uses the item's own point, since ItemizedOverlay.onTap selects only an item at
		// exactly that point; the balloon is taken to be the view the tap added last.
		marker(map, index).onTap(marker(map, index).getItem(0).getPoint(), map);
		return map.getChildAt(map.getChildCount() - 1);
	}

	/**
	 * Only id, link l and show type s vary; the other attributes of the cell are fixed.
	 */
	private static String cell(int id, int show, String link) {
		return "<i id=\"" + id + "\" v=\"1\" t=\"t\" b=\"0\" l=\"" + link + "\" s=\"" + show + "\" r=\"r\"/>";
	}

	private UITable tab(int index) {
		return start(UITable.class, new Intent().setData(Uri.parse(String.valueOf(index))));
	}

	private String browsed() {
		return started(WebBrowser.class).getStringExtra("strUrl");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// The component is set on the caller's intent, so its extras go along; setup() runs create
		// through visible before the activity is returned.
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}
}
