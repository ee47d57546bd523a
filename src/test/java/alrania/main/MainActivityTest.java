/*
 * Starts the app the way the launcher does: the manifest's launch intent for the chevip.main
 * package is resolved to its activity class and that activity is started. The test waits until
 * both home grids have adapters from the server, lays the first grid out so its tiles render,
 * prints every text on the screen, and expects at least one car tile showing mileage in 万公里.
 */
package alrania.main;

import static alrania.main.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chevip.main.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		finishAll();
	}

	/** The app's start: the manifest's launcher activity shows the server's cars on the home screen. */
	@Test
	public void launcherShowsCarsFromServer() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("chevip.main");
		// The class is taken from the launch intent rather than named, so the test follows
		// whatever activity the manifest marks as the launcher.
		final Activity home = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		final GridView recommend = (GridView) home.findViewById(R.id.gridView1);
		final GridView preview = (GridView) home.findViewById(R.id.gridView2);
		waitUntil(() -> recommend.getAdapter() != null && preview.getAdapter() != null);
		// Measuring and laying out the grid creates its child views; without that no tile text
		// would be found.
		recommend.measure(0, 0);
		recommend.layout(0, 0, 2000, 600);
		String screen = texts(home.getWindow().getDecorView());
		System.out.println("---- home screen ----\n" + screen + "---------------------");
		assertTrue(recommend.getAdapter().getCount() > 0);
		// The screen text is the failure message, so a missing mileage shows what was on screen.
		assertTrue(screen, screen.contains("万公里"));
	}
}
