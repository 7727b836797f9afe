/*
 * Tests the people screens: GalleryList in its friends (3), messages (10), check-ins (11) and
 * stories (12) modes, PersonDetail, MessageDetail and SendMessage. Each screen is built from an
 * intent carrying Type and UserId. Rows are read by asking the adapter for a new view, clicks go
 * through performItemClick, and the next started intent shows where a row leads. Constants.LoginId
 * is set first in every test because the commands sent to the server carry it.
 */
package com.synero.lbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synero.lbs.lbs.activity.*;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends LbsTestBase {

	/** Job 9: friends, check-ins and stories lists show their rows and open the person behind a row. */
	@Test
	public void listsOpenPeople() {
		Constants.LoginId = "1001";
		GalleryList friends = list(3, "1001");
		assertEquals("李娜 女", row(friends, 0, R.id.title));
		View friend = friends.getListAdapter().getView(0, null, friends.getListView());
		// A new row shows its progress spinner until the icon is fetched in the background; only
		// then does the icon become visible.
		assertEquals(View.VISIBLE, friend.findViewById(R.id.load_progress).getVisibility());
		waitFor("the friend's icon", () -> friend.findViewById(R.id.item_icon).getVisibility() == View.VISIBLE);
		click(friends, 0);
		assertEquals("1002", started(PersonDetail.class).getStringExtra("UserId"));
		assertEquals("全聚德烤鸭店@前门大街30号", row(list(11, "1001"), 0, R.id.title));
		GalleryList stories = list(12, "1001");
		assertEquals("第一次吃烤鸭，把饼当成了餐巾", row(stories, 0, R.id.desc));
		click(stories, 0);
		assertEquals("1003", started(PersonDetail.class).getStringExtra("UserId"));
		// Clicking the third story starts nothing.
		click(stories, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 11: a message row opens its detail, which leads to the sender and to a reply. */
	@Test
	public void messageDetail() {
		Constants.LoginId = "1001";
		GalleryList messages = list(10, "1001");
		assertEquals("晚上一起吃饭吗？", row(messages, 0, R.id.title));
		click(messages, 0);
		MessageDetail detail = follow(MessageDetail.class);
		assertEquals("李娜", text(detail, R.id.msg_user));
		assertEquals("晚上一起吃饭吗？", text(detail, R.id.msg_content));
		// Only the leading "20" of the year is checked, so the test does not depend on the exact
		// time.
		assertTrue(text(detail, R.id.msg_time).startsWith("20"));
		// MessageDetail's own list: row 0 opens the sender, row 1 a reply of Type 0 addressed to
		// the sender's id.
		click(detail, 0);
		assertEquals("1002", started(PersonDetail.class).getStringExtra("UserId"));
		click(detail, 1);
		Intent reply = started(SendMessage.class);
		assertEquals(0, reply.getIntExtra("Type", -1));
		assertEquals("1002", reply.getStringExtra("ToUserId"));
	}

	/** Job 12: profile, friends, location, and adding then removing a friend. */
	@Test
	public void personDetail() {
		// Viewer 1003 is not yet a friend of 1001, so the add button shows and the list has two
		// rows before the add.
		Constants.LoginId = "1003";
		PersonDetail person = person("1001");
		assertEquals("张伟", text(person, R.id.pd_user_name));
		assertEquals("总积分:120", text(person, R.id.pd_total_score));
		assertEquals("可用积分:80", text(person, R.id.pd_available_score));
		assertEquals("今天天气不错", text(person, R.id.pd_sign_txt));
		assertEquals("45分钟前", text(person, R.id.check_time));
		assertEquals(2, person.getListAdapter().getCount());
		click(person, 0);
		Intent friends = started(GalleryList.class);
		assertEquals(3, friends.getIntExtra("Type", 0));
		assertEquals("1001", friends.getStringExtra("UserId"));
		click(person, 1);
		Intent map = started(MapLBS.class);
		// The map gets Type 30 and the last check-in place as a NewsBean under Value.
		assertEquals(30, map.getIntExtra("Type", 0));
		assertEquals("前门大街30号", ((NewsBean) map.getSerializableExtra("Value")).getAddress());
		person.findViewById(R.id.cmd_join_buddy).performClick();
		// Adding restarts PersonDetail; the new screen hides the add button, shows the favorite
		// text and gains a third row that removes the friend.
		person = follow(PersonDetail.class);
		// Fields: viewer, target, 1, Y, 0.
		assertEquals("AddFavorite#1003#1001#1#Y#0", server.lastCommand());
		assertEquals(View.VISIBLE, person.findViewById(R.id.pd_favorite_txt).getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.cmd_join_buddy).getVisibility());
		assertEquals("删除好友", person.getListAdapter().getItem(2));
		click(person, 2);
		person = follow(PersonDetail.class);
		assertEquals("RemoveFavorite#1003#1001#0", server.lastCommand());
		assertEquals(View.VISIBLE, person.findViewById(R.id.cmd_join_buddy).getVisibility());
	}

	/** Job 12: no location for a user who never checked in; a failed add keeps the screen. */
	@Test
	public void personDetailWithoutCheckInOrNetwork() {
		// User 1003 has never checked in, so the location row shows a note and starts nothing.
		Constants.LoginId = "1002";
		PersonDetail person = person("1003");
		click(person, 1);
		assertEquals("该用户目前还没有签到过", latestNote());
		assertNull(shadowOf(app).getNextStartedActivity());
		server.stop();
		// Threads alive before the click are recorded so the add's new thread can be found and
		// waited on; with the server stopped the add must fail and leave the screen open.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		person.findViewById(R.id.cmd_join_buddy).performClick();
		Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
		workers.removeAll(before);
		waitFor("the add to fail", () -> workers.stream().noneMatch(Thread::isAlive));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(person.isFinishing());
		// Opening 1001 while the server is still stopped gives the no-records note.
		person("1001");
		assertEquals("无任何记录！", latestNote());
	}

	/** Job 13: a message, a story and a review are sent, noted and then served. */
	@Test
	public void sendMessageStoryAndReview() {
		Constants.LoginId = "1001";
		// Type 1 sends a message to a user: WriteMessage with sender, target, 3, the text and 0.
		send(compose(1, "李娜", "1002"), "七点见");
		assertEquals("WriteMessage#1001#1002#3#七点见#0", server.lastCommand());
		assertEquals("七点见", XmlUtils.parseMessageMsg(Constants.MessageUrl + "&id=1002").get(0).getContent());
		// A # in the text is dropped before sending, so it cannot split the #-separated command.
		send(compose(2, null, null), "糗事#一件");
		assertEquals("WriteThing#1001#糗事一件#0", server.lastCommand());
		assertEquals("糗事一件", XmlUtils.parseStoryMsg(Constants.StoryMsgUrl).get(0).getContent());
		// Type 3 is a review: the rating bar shows, and the rating fills the field after the
		// target and again after the text.
		SendMessage review = compose(3, "全聚德烤鸭店", "1");
		assertEquals(View.VISIBLE, review.findViewById(R.id.rating_layout).getVisibility());
		((RatingBar) review.findViewById(R.id.pj_ratingbar)).setRating(4);
		send(review, "好吃");
		assertEquals("WriteMessage#1001#1#4#好吃#4#0", server.lastCommand());
	}

	/** Job 13: empty or untouched text is refused; a network failure is noted. */
	@Test
	public void sendRefusedOrFailed() {
		Constants.LoginId = "1001";
		SendMessage story = compose(2, null, null);
		// The first send uses the text the screen starts with, and it is refused as empty.
		story.findViewById(R.id.cmd_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) story.findViewById(R.id.content_txt)).setText("");
		// The toast is reset so the second check cannot pass on the first toast.
		ShadowToast.reset();
		story.findViewById(R.id.cmd_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCommand());
		server.stop();
		((EditText) story.findViewById(R.id.content_txt)).setText("hi");
		story.findViewById(R.id.cmd_send).performClick();
		assertEquals("网络异常，请重试！", waitForNote());
		// With checkActivities on, an intent no activity answers is refused, and the camera and
		// album buttons are expected to start nothing.
		shadowOf(app).checkActivities(true);
		story.findViewById(R.id.cmd_camera).performClick();
		story.findViewById(R.id.cmd_localalbum).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private GalleryList list(int type, String userId) {
		Intent intent = new Intent(app, GalleryList.class).putExtra("Type", type).putExtra("UserId", userId);
		GalleryList g = Robolectric.buildActivity(GalleryList.class, intent).setup().get();
		// The list loads in the background; its adapter is set only once the first page arrives.
		waitFor("the list", () -> g.getListAdapter() != null);
		return g;
	}

	private PersonDetail person(String userId) {
		Intent intent = new Intent(app, PersonDetail.class).putExtra("UserId", userId);
		return Robolectric.buildActivity(PersonDetail.class, intent).setup().get();
	}

	private SendMessage compose(int type, String toName, String toId) {
		Intent intent = new Intent(app, SendMessage.class).putExtra("Type", type).putExtra("ToUserName", toName)
				.putExtra("ToUserId", toId);
		return Robolectric.buildActivity(SendMessage.class, intent).setup().get();
	}

	private void send(SendMessage screen, String text) {
		((EditText) screen.findViewById(R.id.content_txt)).setText(text);
		screen.findViewById(R.id.cmd_send).performClick();
		assertEquals("发送成功！", waitForNote());
		ok();
		waitFor("the screen to close", screen::isFinishing);
	}

	private static String row(ListActivity list, int position, int id) {
		// Asks the adapter for a new row view with no recycled view, so the row can be read
		// without laying out the list.
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void click(ListActivity list, int position) {
		// Clicks by position, with the id set to the position as well.
		list.getListView().performItemClick(null, position, position);
	}
}
