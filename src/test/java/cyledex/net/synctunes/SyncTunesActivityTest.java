/*
 * Robolectric tests that drive the launcher activity through its buttons and menu. They check
 * shown texts, toasts, started ACTION_VIEW intents and files under /sdcard. The @Before hook gives
 * every test an empty card. start() launches from the manifest's launch intent, and small helpers
 * read text views and pop the next started intent. Install tests set the card to mounted before
 * clicking; the last test leaves the state unset to reach the not-mounted path.
 */
package cyledex.net.synctunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTunesActivityTest {

	/**
	 * The store page both the rate button and the rate menu item must open; it names the same
	 * package the launch lookup uses.
	 */
	private static final String MARKET = "market://details?id=cyledex.net.synctunesfree";

	@Before
	public void clearSdcard() throws Exception
	{
		new File("/sdcard/release_st.zip").delete();
		// If an earlier test left a plain file at /sdcard/Libs, Files.walk yields just that path,
		// so it is removed too.
		if (new File("/sdcard/Libs").exists())
			try (Stream<java.nio.file.Path> walk = Files.walk(Paths.get("/sdcard/Libs")))
			{
				// Reverse order visits children before their folders, so each folder is already
				// empty when File.delete reaches it.
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	/** Starts the activity the way the launcher does, from the manifest's MAIN/LAUNCHER entry. */
	private SyncTunesActivity start()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cyledex.net.synctunesfree");
		// Confirms the manifest's launcher entry still points at this activity before building it.
		assertEquals(SyncTunesActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through creation to resumed and visible, so views and click
		// listeners exist.
		return Robolectric.buildActivity(SyncTunesActivity.class, launch).setup().get();
	}

	private String text(SyncTunesActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String nextView(SyncTunesActivity activity)
	{
		// The started intent is removed from the queue, so a second call sees only what the next
		// click started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private SyncTunesActivity clickInstall()
	{
		SyncTunesActivity activity = start();
		activity.findViewById(R.id.button_Install).performClick();
		return activity;
	}

	@Test
	public void startShowsAppVersionAndInstalledVersion() throws Exception
	{
		SyncTunesActivity activity = start();
		assertEquals("Install version 1.0", text(activity, R.id.button_Install));
		assertEquals("Installed version: Unavailable", text(activity, R.id.textView_CurrentVersion));

		new File("/sdcard/Libs").mkdirs();
		// The stored form is version$build; only the part before '$' is displayed, so "1.2$5"
		// shows as 1.2.
		Files.write(Paths.get(Constants.VERSION_FILE_PATH), "1.2$5".getBytes());
		// A fresh activity is needed because the first one already showed Unavailable.
		assertEquals("Installed version: 1.2", text(start(), R.id.textView_CurrentVersion));
	}

	@Test
	public void rateFromButtonAndMenuOpensStorePage()
	{
		SyncTunesActivity activity = start();
		activity.findViewById(R.id.button_like_app).performClick();
		assertEquals(activity.getString(R.string.toast_rate), ShadowToast.getTextOfLatestToast());
		assertEquals(MARKET, nextView(activity));

		Menu menu = new RoboMenu(activity);
		// The menu is inflated into a RoboMenu here only so the item titles can be read.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Rate", menu.findItem(R.id.menuitemrate).getTitle());
		assertEquals("Visit", menu.findItem(R.id.menuitemvisit).getTitle());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuitemrate));
		assertEquals(MARKET, nextView(activity));
	}

	@Test
	public void visitFromButtonAndMenuOpensWebPage()
	{
		SyncTunesActivity activity = start();
		activity.findViewById(R.id.button_online_help).performClick();
		assertEquals(Constants.APP_URL, nextView(activity));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuitemvisit));
		assertEquals(Constants.APP_URL, nextView(activity));
	}

	@Test
	public void installExtractsReleaseAndRecordsVersion() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SyncTunesActivity activity = clickInstall();

		assertEquals(activity.getString(R.string.toast_success_installed), ShadowToast.getTextOfLatestToast());
		// A non-empty length shows the database came from the archive.
		assertTrue(new File("/sdcard/Libs/db.s3db").length() > 0);
		assertTrue(new File("/sdcard/Libs/readme.txt").exists());
		// The downloaded copy is removed after a successful install but kept after a failure.
		assertFalse(new File("/sdcard/release_st.zip").exists());
		assertEquals("1.0$1", Utils.readFile(Constants.VERSION_FILE_PATH));
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Utils.readFile("/sdcard/Libs/path.txt"));
		assertEquals("Installed version: 1.0", text(activity, R.id.textView_CurrentVersion));
	}

	@Test
	public void installKeepsExistingDatabase() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard/Libs").mkdirs();
		// db.s3db must survive the install, while other entries such as readme.txt are still
		// written.
		Files.write(Paths.get("/sdcard/Libs/db.s3db"), "user data".getBytes());
		clickInstall();

		assertEquals("user data", Utils.readFile("/sdcard/Libs/db.s3db"));
		assertTrue(new File("/sdcard/Libs/readme.txt").exists());
	}

	@Test
	public void installFailureIsReportedAndKeepsZipCopy() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file where the Libs folder should be makes extraction fail.
		Files.write(Paths.get("/sdcard/Libs"), new byte[0]);
		SyncTunesActivity activity = clickInstall();

		// The failure toast text is not fixed, so the test only rules out the success message.
		assertNotEquals(activity.getString(R.string.toast_success_installed), ShadowToast.getTextOfLatestToast());
		assertTrue(new File("/sdcard/release_st.zip").exists());
		assertEquals("Installed version: Unavailable", text(activity, R.id.textView_CurrentVersion));
	}

	@Test
	public void installWithCardNotMountedWritesNothing()
	{
		clickInstall();

		// Only the start is compared, since the rest of the message may vary.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD card is mounted elsewhere"));
		assertFalse(new File("/sdcard/release_st.zip").exists());
		assertFalse(new File("/sdcard/Libs").exists());
	}
}
