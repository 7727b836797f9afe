/*
 * Drives the login flow through Robolectric against the server held by LbsTestBase. LoginActivity
 * registers or validates depending on the saved UserInfo line, then starts LoginResult with the
 * server reply as the "msg" extra. LoginResult stores the account, reports the device and opens
 * MainScreen. Each test builds these activities itself and follows the started intents in order,
 * so every check on server.lastCommand() depends on where in that chain it sits. The statics in
 * Constants and the UserInfo file are set before the login screen is built, because what it does
 * on setup follows from them.
 */
package com.synero.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.synero.lbs.activity.LoginActivity;
import com.synero.lbs.activity.LoginResult;
import com.synero.lbs.activity.UpdateVection;
import com.synero.lbs.lbs.activity.MainScreen;
import com.synero.lbs.util.FileApater;
import com.synero.lbs.util.FileUtils;
import com.synero.lbs.util.ParseData;
import com.synero.lbs.util.TabBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends LbsTestBase {
	/**
	 * Download address offered when the server has a newer version; the browser intent and the
	 * softURL extra must carry it unchanged, and the update test fetches it again to compare
	 * bytes.
	 */
	private static final String APK = "http://203.0.113.57:8082/zs/soft/lbs.apk";
	/**
	 * Used in place of NEW_IMEI in the form test so the ValidateUser and RegistUser commands show
	 * which id was sent; the server answers it with account 1004.
	 */
	private static final String DEVICE_1004 = "356938035643809";

	/** First start: registers the device, saves the account, reports the device, takes Set and opens the home screen. */
	@Test
	public void firstStartRegistersSavesAccountAndOpensHome() {
		// Shared statics are cleared so the ServerTime check at the end can only pass if this run
		// set it.
		Constants.ServerTime = 0;
		Constants.MobileNum = null;
		Robolectric.buildActivity(LoginActivity.class).setup();
		Intent result = nextStarted();
		// With no saved account the first command is a registration carrying only the device id
		// and a trailing 0.
		assertEquals("RegistUser#" + NEW_IMEI + "#0", server.lastCommand());
		assertEquals(LoginResult.class.getName(), result.getComponent().getClassName());
		// The limit of -1 keeps empty trailing fields, so the indexes below stay fixed even when a
		// field is blank.
		String[] reply = result.getStringExtra("msg").split("#", -1);
		assertEquals("RegistUserResult", reply[0]);
		LoginResult screen = Robolectric.buildActivity(LoginResult.class, result).setup().get();
		// The saved line reorders the reply as fields 4, 2, 3, 1, then the device id and 0; for a
		// reply RegistUserResult#1001#u#p#m the file holds m#u#p#1001#id#0.
		assertEquals(reply[4] + "#" + reply[2] + "#" + reply[3] + "#" + reply[1] + "#" + NEW_IMEI + "#0",
				new FileApater(screen).getFileContent(Constants.UserInfo));
		// Each reply field is also kept in the BadaAndroid preferences under the keys as they
		// stand.
		SharedPreferences prefs = screen.getSharedPreferences("BadaAndroid", Context.MODE_PRIVATE);
		assertEquals(reply[2], prefs.getString("UK", null));
		assertEquals(reply[3], prefs.getString("PK", null));
		assertEquals(reply[1], prefs.getString("LK", null));
		assertEquals(reply[4], prefs.getString("MK", null));
		// By the time the home intent is started, the last command is the Mobile report with the
		// saved number, 123456 and the device id.
		Intent home = nextStarted();
		// The waiting dialog must be closed once home opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.lastCommand(), server.lastCommand().startsWith("Mobile#" + reply[4] + "#123456#"));
		assertTrue(server.lastCommand().contains("#" + NEW_IMEI + "#"));
		// ServerTime holds seconds, so it is compared with the clock divided by 1000, allowing a
		// minute of drift.
		assertTrue(Math.abs(Constants.ServerTime - System.currentTimeMillis() / 1000) < 60);
		assertEquals(MainScreen.class.getName(), home.getComponent().getClassName());
	}

	/** First start with the server down: the network note shows. */
	@Test
	public void firstStartWithServerDownShowsNetworkNote() {
		// Stopping the server before setup makes the registration request fail, so no LoginResult
		// is started.
		server.stop();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("网络异常，请重试！", waitForNote());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Next start: logs in with the saved account and opens the home screen. */
	@Test
	public void nextStartLogsInWithSavedAccount() {
		// The operation log file is removed so this login starts without a stored log.
		FileUtils.delete(Constants.UserOperLog);
		// A saved account with a name makes LoginActivity validate instead of registering.
		saveAccount("zhangwei", "123456");
		Robolectric.buildActivity(LoginActivity.class).setup();
		Intent result = nextStarted();
		assertEquals("ValidateUser#" + NEW_IMEI + "#zhangwei#123456#0", server.lastCommand());
		Robolectric.buildActivity(LoginResult.class, result).setup();
		assertEquals(MainScreen.class.getName(), nextStarted().getComponent().getClassName());
		// The Mobile report carries the number the server returned for this user, not the one in
		// the saved file.
		assertTrue(server.lastCommand(), server.lastCommand().startsWith("Mobile#13800001001#"));
	}

	/** A saved short password or unknown user ends on the login form; a refused registration saves nothing. */
	@Test
	public void unknownSavedUserIsRefusedAndGoesBackToLogin() {
		// A five-character password is refused on the device before any request, as the null
		// lastCommand below confirms.
		saveAccount("zhangwei", "12345");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("密码输入有误，至少是6位，请确认", waitForNote());
		clickOk();
		// After the note is closed the login form is shown so the user can retype.
		assertTrue(login.findViewById(R.id.mobile_user).isShown());
		assertNull(server.lastCommand());
		saveAccount("nobody", "secret99");
		Robolectric.buildActivity(LoginActivity.class).setup();
		// An unknown name still reaches the server; the refusal arrives in LoginResult, which
		// starts nothing and stores no LK.
		LoginResult screen = follow(LoginResult.class);
		assertEquals("无效的用户！", waitForNote());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(screen.getSharedPreferences("BadaAndroid", Context.MODE_PRIVATE).contains("LK"));
		clickOk();
		assertTrue(follow(LoginActivity.class).findViewById(R.id.mobile_user).isShown());
		assertTrue(server.lastCommand().startsWith("ValidateUser#"));
		// Removing the account file and blanking the device id sends a registration with an empty
		// id field, as RegistUser##0 shows.
		new FileApater(app).deleteFile(Constants.UserInfo);
		setDeviceId("");
		Robolectric.buildActivity(LoginActivity.class).setup();
		screen = follow(LoginResult.class);
		assertEquals("注册失败！", waitForNote());
		assertEquals("RegistUser##0", server.lastCommand());
		assertFalse(screen.getSharedPreferences("BadaAndroid", Context.MODE_PRIVATE).contains("LK"));
	}

	/** Login form for an account without a name: checks the input, logs in, registers. */
	@Test
	public void loginFormChecksInputLogsInAndRegisters() {
		// A saved account with an empty name puts LoginActivity on its form instead of logging in
		// at once.
		setDeviceId(DEVICE_1004);
		saveAccount("", "k3m9x2p7");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = login.findViewById(R.id.mobile_user);
		EditText password = login.findViewById(R.id.mobile_pswd);
		assertTrue(user.isShown() && password.isShown());
		user.setText("zhangwei");
		password.setText("12345");
		login.findViewById(R.id.cmd_login).performClick();
		// Each bad input is refused on the device, so no command reaches the server until both
		// fields pass.
		assertEquals("密码输入有误，至少是6位，请确认", waitForNote());
		clickOk();
		user.setText("");
		password.setText("123456");
		login.findViewById(R.id.cmd_login).performClick();
		assertEquals("用户名称输入有误，请确认", waitForNote());
		clickOk();
		assertNull(server.lastCommand());
		user.setText("zhangwei");
		login.findViewById(R.id.cmd_login).performClick();
		Intent result = nextStarted();
		assertEquals("ValidateUser#" + DEVICE_1004 + "#zhangwei#123456#0", server.lastCommand());
		// Type 1 goes with a validation reply; the LoginResult test below starts a registration
		// reply with type 0.
		assertEquals(1, result.getIntExtra("type", -1));
		assertTrue(result.getStringExtra("msg").startsWith("ValidateUserResult#1001#"));
		// The register button ignores the typed name and registers the device id.
		login.findViewById(R.id.cmd_register).performClick();
		result = nextStarted();
		assertEquals("RegistUser#" + DEVICE_1004 + "#0", server.lastCommand());
		// The name field is empty between the id and the password, which is why the reply must be
		// split keeping empty fields.
		assertEquals("RegistUserResult#1004##k3m9x2p7#13800001004", result.getStringExtra("msg"));
	}

	/** LoginResult's replies: SoftUrl note opens the browser, SERVERERR keeps the log. */
	@Test
	public void loginResultHandlesUpdateRepliesAndServerErrors() {
		// RootDir must exist before the log file checks below.
		new File(Constants.RootDir).mkdirs();
		// A version newer than the app's makes LoginResult show the update note instead of going
		// home.
		server.setLatestVersion("9.9");
		Intent start = new Intent(app, LoginResult.class).putExtra("msg", "RegistUserResult#1001#zhangwei#123456#13800000001")
				.putExtra("type", 0);
		LoginResult screen = Robolectric.buildActivity(LoginResult.class, start).setup().get();
		assertEquals("应用程序已更新，请下载新版本。", waitForNote());
		clickOk();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(APK, browser.getDataString());

		// Three SERVERERR replies in a row: the first writes UserLog to the log file, the second
		// leaves UserLog unchanged, and the third deletes the file and empties UserLog.
		Constants.UserLog = new StringBuffer("open#1;");
		screen.handleData("SERVERERR");
		assertEquals("open#1;", FileUtils.getFileContent(Constants.UserOperLog));
		screen.handleData("SERVERERR");
		assertEquals("open#1;", Constants.UserLog.toString());
		screen.handleData("SERVERERR");
		assertFalse(new File(Constants.UserOperLog).exists());
		assertEquals("", Constants.UserLog.toString());

		// The tab's image path gives no file on the server, so loading its icons ends with the
		// network note below.
		Constants.iTabBean = new TabBean();
		new ParseData().parseTab("<tabs><tab id=\"1\" size=\"1\" path=\"http://203.0.113.57:8082/zs/none/\" img=\"i\" banner=\"b\" content=\"c\" tab=\"t\" type=\".png\">"
				+ "<i id=\"0\" v=\"1\" t=\"a\" b=\"1\" l=\"\" s=\"3\" r=\"r\"/></tab></tabs>", Constants.iTabBean);
		// The image array, the loaded flag and the TabInfo file are reset so setLocalImgData
		// starts from nothing.
		Constants.TabImgArray = null;
		Constants.IsLoadTabIconOK = false;
		FileUtils.delete(Constants.TabInfo);
		screen.setLocalImgData(50, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The array gets one entry, matching the one item the tab declares.
		assertEquals(1, Constants.TabImgArray.length);
		assertEquals("网络异常，请重试！", waitForNote());
	}

	/** After a login, the update request: none when current; else UpdateVection downloads it and asks to install it. */
	@Test
	public void updateDownloadsAndAsksToInstall() throws Exception {
		// Logging in first gives LoginResult the account whose number goes into RequestSoft.
		saveAccount("zhangwei", "123456");
		Robolectric.buildActivity(LoginActivity.class).setup();
		LoginResult screen = follow(LoginResult.class);
		started(MainScreen.class);
		// With the current version on offer, updateSoft only sends the request: version, platform,
		// mobile number and 0.
		server.setLatestVersion(Constants.SoftVersion);
		screen.updateSoft();
		waitFor("the request", () -> "RequestSoft#1.0#Android#13800001001#0".equals(server.lastCommand()));
		server.setLatestVersion("9.9");
		screen.updateSoft();
		// A newer version makes LoginResult start UpdateVection with the download address as
		// softURL.
		ActivityController<UpdateVection> update = Robolectric.buildActivity(UpdateVection.class, started(UpdateVection.class)).setup();
		assertEquals(APK, update.get().getIntent().getStringExtra("softURL"));
		Intent install = nextStarted();
		update.pause().stop();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		// The served bytes are fetched again to compare with the file the install intent points
		// at.
		try (InputStream in = new URL(APK).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Nothing else is started after the install intent.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Writes the UserInfo line in the order LoginResult saves it (number, name, password, id,
	 * device id, 0), with the id left at 0.
	 */
	private void saveAccount(String name, String password) {
		new FileApater(app).createTxtFile(Constants.UserInfo, "13800000009#" + name + "#" + password + "#0#" + NEW_IMEI + "#0");
	}

	/**
	 * Closes the latest note and waits until none is showing, so the next note check cannot see
	 * the old one.
	 */
	private static void clickOk() {
		ok();
		waitFor("the note to close", () -> latestNote() == null);
	}
}
