package com.synero.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synero.lbs.stub.LbsServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device for the app's jobs: the server stand-in on a free port behind the proxy setting, a device id,
 * granted permissions and a last known location near the seeded places.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LbsTestBase {
	protected static final String NEW_IMEI = "861234567890123";
	protected LbsServer server;
	protected Application app;

	@Before
	public void startDevice() throws Exception {
		server = LbsServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		setDeviceId(NEW_IMEI);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9087);
		location.setLongitude(116.3975);
		location.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		new File(Constants.RootDir).getParentFile().mkdirs();
	}

	@After
	public void stopServer() {
		System.setProperty("http.proxyPort", "9");
		server.stop();
	}

	protected void setDeviceId(String imei) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads do their part. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity the app starts, waited for. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity the app starts, checked to be of the expected class. */
	protected Intent started(Class<?> expected) {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the next activity the app asked for, as Android would, after checking its class. */
	protected <T extends Activity> T follow(Class<T> expected) {
		return Robolectric.buildActivity(expected, started(expected)).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of a view and all views in it, each followed by "|". */
	protected static String texts(View view) {
		String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	/** Presses OK on the newest dialog. */
	protected static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The message of the newest alert dialog that is showing, once one shows. */
	protected String waitForNote() {
		waitFor("a note", () -> latestNote() != null);
		return latestNote();
	}

	protected static String latestNote() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				return message == null ? "" : message.toString();
			}
		}
		return null;
	}
}
