package com.pelmero.katalogBruneck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;
import com.pelmero.katalogBruneck.soap.USSOPAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ussop.UssopStandIn;

/**
 * Base of the tests: one USSOP stand-in for the whole run, at the addresses the app is pointed at,
 * and background tasks run in place so that idling the main looper finishes them.
 */
public abstract class AppTestSupport {

	private static UssopStandIn ussop;
	private static int port;

	@Before
	public void startStandIn() throws Exception {
		if (ussop == null) {
			ussop = new UssopStandIn(new File("stubs/ussop"), port);
			port = Integer.parseInt(ussop.getUrl().replaceAll(".*:", ""));
			System.setProperty("ussop.url", ussop.getUrl());
			System.setProperty("statistic.url", ussop.getStatisticUrl());
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static void stopStandIn() {
		ussop.stop();
		ussop = null;
	}

	protected static List<Map<String, String>> statisticReports() {
		return ussop.getStatisticReports();
	}

	protected static String standInUrl() {
		return System.getProperty("ussop.url");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static KatalogApplication app() {
		return (KatalogApplication) RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences reisedaten() {
		return app().getSharedPreferences("Reisedaten", Context.MODE_PRIVATE);
	}

	/** Stores the given objects of the stand-in in the database, as a scan does. */
	protected static void fetchObjects(String... objectIds) throws Exception {
		USSOPAdapter adapter = new USSOPAdapter(app());
		adapter.setDatasource(new HolidayObjectDatasource(app()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objectIds", objectIds);
		adapter.getObjects(params);
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that the given one started last, started as Android would. */
	protected static Activity startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	protected static Intent objectIntent(Class<?> activityClass, String objectId, String categoryId) {
		Intent intent = new Intent(app(), activityClass);
		intent.putExtra("OBJECTID", objectId);
		intent.putExtra("CATEGORYID", categoryId);
		return intent;
	}
}
