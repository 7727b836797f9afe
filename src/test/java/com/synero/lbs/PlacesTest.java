/*
 * Tests the place screens. GalleryList Type 1 lists places near a fixed point, in pages.
 * BusinessTab hosts the detail, description and review tabs for the place in Constants.BusinessId,
 * and the detail rows lead to a review, a check-in and the map. list sets the location and page
 * size statics, and place sets the login, place and distance statics that BusinessTab reads, so
 * both must run before the screen is built. Tabs are started by hand from the intents their specs
 * hold.
 */
package com.synero.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.synero.lbs.lbs.activity.BusinessDetail;
import com.synero.lbs.lbs.activity.BusinessTab;
import com.synero.lbs.lbs.activity.GalleryList;
import com.synero.lbs.lbs.activity.MapLBS;
import com.synero.lbs.lbs.activity.SendMessage;
import com.synero.lbs.lbs.common.NewsBean;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

public class PlacesTest extends LbsTestBase {

	private GalleryList list(int type, String userId, int step) {
		Constants.Longitude = "116.3975";
		Constants.Latitude = "39.9087";
		// ListExpandStep is the page size: with 2, the three places need a second request; with 3,
		// the first page holds them all.
		Constants.ListExpandStep = step;
		Intent intent = new Intent(app, GalleryList.class).putExtra("Type", type).putExtra("UserId", userId);
		GalleryList g = Robolectric.buildActivity(GalleryList.class, intent).setup().get();
		// The wait ends on either a loaded page or a note, since an empty list gives only a note.
		waitFor("the first page", () -> g.getListAdapter() != null || latestNote() != null);
		return g;
	}

	private BusinessTab place(String id) {
		Constants.LoginId = "1001";
		Constants.BusinessId = id;
		Constants.BusinessType = 1;
		// 193 metres is inside the 500-metre limit the check-in enforces.
		Constants.SignDistance = 193;
		return Robolectric.buildActivity(BusinessTab.class).setup().get();
	}

	/** The tab's activity, started as the tab host would. */
	private static Activity tab(BusinessTab t, int n) throws Exception {
		// The content intent is read from the spec's shadow, and the activity it names is built
		// with that intent.
		TabHost.TabSpec spec = shadowOf(t.getTabHost()).getSpecByTag("tab" + n);
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	private static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/** Job 8: nearest first, the next page at the footer, the count at the end, a row opens the place; none noted. */
	@Test
	public void placeListPagesNearestFirst() {
		GalleryList g = list(1, "1001", 2);
		ListView lv = g.getListView();
		ListAdapter a = lv.getAdapter();
		// Step 2: two places plus the loading footer make 3.
		assertEquals(3, a.getCount());
		assertTrue(texts(a.getView(2, null, lv)).contains("加载中..."));
		// Scrolling to the end and going idle asks for the next page; the count stays 3 until that
		// page arrives in the background.
		g.onScroll(lv, 0, 3, 3);
		g.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(3, a.getCount());
		ListAdapter paged = a;
		waitFor("the next page", () -> paged.getCount() == 4);
		// Rows come nearest first, with the distance in metres beside the name.
		assertEquals("全聚德烤鸭店 193米", row(lv, 0, R.id.title) + " " + row(lv, 0, R.id.distance));
		assertEquals("庆丰包子铺", row(lv, 1, R.id.title));
		assertEquals("东来顺涮羊肉", row(lv, 2, R.id.title));
		// After the last page the footer shows the total instead of the loading text.
		assertTrue(texts(a.getView(3, null, lv)).contains("共有3项"));
		// BusinessId is cleared so the click is seen to set it, along with the type and distance
		// from the row.
		Constants.BusinessId = null;
		lv.performItemClick(null, 0, 0);
		started(BusinessTab.class);
		assertEquals("1", Constants.BusinessId);
		assertEquals(1, Constants.BusinessType);
		assertEquals(193, Constants.SignDistance);

		// With step 3 all three places come at once; the next request returns nothing, so the
		// footer turns to the total and hides its spinner.
		g = list(1, "1001", 3);
		lv = g.getListView();
		a = lv.getAdapter();
		assertEquals(4, a.getCount());
		g.onScroll(lv, 0, 4, 4);
		g.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ViewGroup footer = (ViewGroup) a.getView(3, null, lv);
		waitFor("the empty page", () -> texts(footer).contains("共有3项"));
		assertEquals(View.GONE, ((ViewGroup) footer.getChildAt(0)).getChildAt(0).getVisibility());
		// Once the end is reached, going idle again sends no further list request.
		int asked = server.listRequests();
		g.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(asked, server.listRequests());

		// User 1004's friends list is empty, so it shows the no-records note and closes once the
		// note is dismissed.
		GalleryList none = list(3, "1004", 2);
		assertEquals("无任何记录！", waitForNote());
		ok();
		waitFor("the empty list to close", none::isFinishing);

		g = list(1, "1001", 2);
		lv = g.getListView();
		server.stop();
		// Threads started by the page request are found by difference and waited on, then the main
		// looper is run so the failure is handled; the footer keeps the loading text.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		g.onScroll(lv, 0, 3, 3);
		g.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
		workers.removeAll(before);
		waitFor("the page to fail", () -> workers.stream().noneMatch(Thread::isAlive));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(lv.getAdapter().getView(2, null, lv)).contains("加载中..."));
	}

	/** Job 10: detail, description, reviews with paging; a place without reviews. */
	@Test
	public void placeTabsShowDetailAndReviews() throws Exception {
		BusinessTab t = place("1");
		Activity d = tab(t, 1);
		assertEquals("全聚德烤鸭店", text(d, R.id.bd_name));
		assertEquals("前门大街30号", text(d, R.id.bd_address));
		assertEquals("人均消费：120元", text(d, R.id.bd_price));
		assertEquals("010-65112418", text(d, R.id.bd_tel));
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.bd_ratingBar)).getRating(), 0.01f);
		assertEquals("百年老店，烤鸭皮脆肉嫩", text(tab(t, 2), R.id.bd_txt));
		Activity c = tab(t, 3);
		// Two reviews, shown one at a time with their page number.
		assertEquals("1/2", text(c, R.id.bc_show_page));
		assertEquals("味道不错，价格偏贵", text(c, R.id.bc_content));
		// Pressing down twice stays on 2/2: the last page does not wrap.
		for (int i = 0; i < 2; i++) {
			c.findViewById(R.id.cmd_down).performClick();
			assertEquals("2/2", text(c, R.id.bc_show_page));
		}
		assertEquals("烤鸭很正宗，就是排队太久", text(c, R.id.bc_content));
		c.findViewById(R.id.cmd_up).performClick();
		assertEquals("1/2", text(c, R.id.bc_show_page));

		// Place 3 has no reviews, so the review tab shows the no-reviews text.
		assertEquals("暂无评价记录！", text(tab(place("3"), 3), R.id.bc_content));

		// Built with create only, the detail screen has no icon until the background fetch ends.
		ImageView icon = Robolectric.buildActivity(BusinessDetail.class).create().get().findViewById(R.id.bd_icon);
		assertNull(icon.getDrawable());
		waitFor("the icon", () -> icon.getDrawable() != null);
		// Place 99 has no record: the detail tab gives the no-records note and the description tab
		// shows its placeholder.
		t = place("99");
		tab(t, 1);
		assertEquals("无任何记录！", latestNote());
		assertEquals("暂无描述", text(tab(t, 2), R.id.bd_txt));
	}

	/** Job 10: review, check-in (distance, interval, sent, network failure) and map rows of a place. */
	@Test
	public void placeRowsReviewCheckInAndMap() throws Exception {
		// Detail rows: 0 writes a review, 1 checks in, 2 opens the map.
		ListView rows = ((ListActivity) tab(place("1"), 1)).getListView();
		rows.performItemClick(null, 0, 0);
		Intent review = started(SendMessage.class);
		assertEquals(3, review.getIntExtra("Type", 0));
		assertEquals("1", review.getStringExtra("ToUserId"));
		assertEquals("全聚德烤鸭店", review.getStringExtra("ToUserName"));
		// Above 500 metres the check-in is refused.
		Constants.SignDistance = 501;
		assertEquals("您到此地的距离超过500米了，不能签到哦！", checkIn(rows));
		Constants.SignDistance = 193;
		// A check-in one minute ago falls inside the wait, so this one is refused with a note
		// naming minutes.
		Constants.SignTime = System.currentTimeMillis() - 60000;
		assertTrue(checkIn(rows).contains("3分钟"));
		// SignTime 0 counts as no earlier check-in, so the request is sent with the user, the
		// place and the coordinates shown.
		Constants.SignTime = 0;
		assertEquals("签到成功！", checkIn(rows));
		assertEquals("WriteCheckIn#1001#1#116.399#39.91#0", server.lastCommand());
		// SignTime is cleared again so the interval rule cannot refuse this try.
		Constants.SignTime = 0;
		System.setProperty("http.proxyPort", "9");
		assertEquals("网络异常，请重试！", checkIn(rows));
		rows.performItemClick(null, 2, 2);
		Intent map = started(MapLBS.class);
		assertEquals(1, map.getIntExtra("Type", 0));
		assertEquals("全聚德烤鸭店", ((NewsBean) map.getSerializableExtra("Value")).getName());
	}

	/**
	 * Clicks the check-in row, returns the note and dismisses it so the next call waits for a new
	 * one.
	 */
	private String checkIn(ListView rows) {
		rows.performItemClick(null, 1, 1);
		String note = waitForNote();
		ShadowDialog.getLatestDialog().dismiss();
		return note;
	}
}
