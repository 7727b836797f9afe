/*
 * Walks the app from its first screen to the home screen one activity at a time, recording each
 * one. The loop in start takes the intent the current screen launched, builds that activity from
 * it and passes it to show. show lists the visible texts and the latest note, then measures, lays
 * out and draws the decor view into a PNG.
 */
package com.synero.lbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornenia.adsdk.AdView;
import com.synero.lbs.activity.LoginActivity;
import com.synero.lbs.lbs.activity.MainScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (README: mvn -q test -Dtest=StartApp): launches LoginActivity on a new device, follows
 * each activity the app starts as Android would, prints each screen and saves its screenshot under
 * target/screens, and stops once the home screen shows the user's data and an ad.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends LbsTestBase {
	/**
	 * Numbers both the printed lines and the screenshot files, so each file gets a distinct
	 * prefix.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		show(screen);
		while (!(screen instanceof MainScreen)) {
			Intent intent = nextStarted();
			// The class named in the intent's component is loaded and checked to be an Activity
			// before it is built.
			Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(next, intent).setup().get();
			show(screen);
		}
		TextView nickName = screen.findViewById(R.id.nick_name);
		AdView adView = screen.findViewById(R.id.adview);
		// The nickname and the ad arrive after setup, so the home screen is shown a second time
		// once both are present.
		waitFor("the home screen's data", () -> nickName.getText().length() > 0 && adView.getChildCount() > 0);
		show(screen);
	}

	private void show(Activity activity) throws Exception {
		screens++;
		String name = activity.getClass().getSimpleName();
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("== Screen " + screens + ": " + name + " " + texts);
		String note = latestNote();
		if (note != null) {
			System.out.println("   note: " + note);
		}
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at the display size, so it has a size before it
		// is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screens + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file);
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view is skipped with all its children, so only texts a user could see are
		// listed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
