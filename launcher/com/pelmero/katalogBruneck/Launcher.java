package com.pelmero.katalogBruneck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ussop.UssopStandIn;

/**
 * Starts the app as its users do, with Robolectric as the host: the USSOP stand-in on 127.0.0.1,
 * the manifest's launcher activity, then prints what its screen shows. Run: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		UssopStandIn ussop = new UssopStandIn(new File("stubs/ussop"), 0);
		System.setProperty("ussop.url", ussop.getUrl());
		System.setProperty("statistic.url", ussop.getStatisticUrl());
		System.out.println("USSOP stand-in: " + ussop.getUrl());

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + launcher.getName());
		print(activity.getWindow().getDecorView());
		ussop.stop();
	}

	/** Prints each visible control with its id and its text (or description). */
	private static void print(View view) {
		if (!view.isShown())
			return;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (view.getId() != View.NO_ID && text != null && text.length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()) + ": " + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
