/*
 * Drives MainActivity's buttons under Robolectric against a local HTTP server that serves zip and
 * XML bodies from an in-memory map. AsyncTask background work is held on a paused executor, so
 * each click or dialog choice is followed by settle, which alternates between that executor and
 * the main looper. Assertions then read the alert text, any started intents, and the files under
 * the .robbwizard folder and the Kodi data folder on external storage. Each test sets the
 * activity's download URLs to this server after it starts.
 */
package com.velrolin.robbwizard.kodi.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Background work waits here until runAll is called, so a test can check state between the
	 * main-thread and background parts of a task.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Maps a request path such as "/build.zip" to its response body; a path with no entry gets a
	 * 404.
	 */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer server;
	private String base;
	private File ext;
	private File wizard;
	private File kodi;

	@Before
	public void setUp() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Sends a 200 with a chunked body, writes two bytes, then throws, so the client sees a
			// download that breaks off partway.
			if (exchange.getRequestURI().getPath().equals("/dropped")) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[] {'P', 'K'});
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 sends a 404 with no body; otherwise the exact body length is
			// declared.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ext = Environment.getExternalStorageDirectory();
		wizard = new File(ext, ".robbwizard");
		kodi = new File(ext, "Android/data/org.xbmc.kodi/files/.kodi");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The URLs are replaced after setup, so onCreate has already run and the downloads started by
	 * later clicks go to the local server.
	 */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.apkpath = base + "kodi.zip";
		activity.xbmc_datapath = base + "build.zip";
		activity.guisettingpath = base + "favourites.xml";
		activity.addonspath = base + "update.zip";
		return activity;
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * which is a DialogInterface button constant such as AlertDialog.BUTTON_NEGATIVE, clicked on
	 * the most recently shown dialog.
	 */
	private void choose(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/** Runs the background tasks and the main looper until neither has anything left. */
	private void settle() {
		// Idling the looper can post work to the executor and running that work can post back to
		// the looper. For example, a click queues a task, runAll runs 1 job, the next idle shows
		// the result alert, and then runAll returns 0 and the loop stops.
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	/**
	 * Returns the newest dialog's message, which may be a dialog from earlier in the test if no
	 * new one was shown.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Arguments alternate between entry name and text, so zip("a.txt", "x") gives one entry; an
	 * odd count fails on the missing text.
	 */
	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zos.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		zos.close();
		return bytes.toByteArray();
	}

	/** Every file under the folder, by its path relative to it, with its text. */
	private static Map<String, String> tree(File folder) throws IOException {
		// A sorted map gives a stable order in failure messages. Directories are skipped, so empty
		// folders do not affect comparisons.
		Map<String, String> files = new TreeMap<String, String>();
		for (File file : Files.walk(folder.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
			if (file.isFile()) {
				files.put(folder.toPath().relativize(file.toPath()).toString(), read(file));
			}
		}
		return files;
	}

	@Test
	public void startShowsSixLabelledButtonsWithTheActionBarHidden() {
		MainActivity activity = start();

		int[] ids = {R.id.button_installxbmc_main, R.id.button_backupxbmc_main, R.id.button_restorexbmc_main,
				R.id.button_backupguisettings_main, R.id.button_restoreguisettings_main,
				R.id.button_restoreaddons_main};
		for (int id : ids) {
			Button button = (Button) activity.findViewById(id);
			assertTrue(button.isShown());
			assertFalse(button.getText().toString().trim().isEmpty());
		}
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Online, the start shows no connectivity toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineStartWarnsAndButtonsRefuseToDownload() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = start();
		assertEquals("Please check your Internet Connection.", ShadowToast.getTextOfLatestToast());

		click(activity, R.id.button_installxbmc_main);
		assertEquals("Please check your internet connection", alert());
		assertFalse(new File(wizard, "kodi.zip").exists());
	}

	@Test
	public void installDownloadsUnzipsAndOpensTheApkThenOffersTheLocalCopy() throws IOException {
		served.put("/kodi.zip", zip("kodi.apk", "apk bytes"));
		MainActivity activity = start();

		click(activity, R.id.button_installxbmc_main);
		File apk = new File(wizard, "kodi.apk");
		assertEquals("apk bytes", read(apk));
		assertTrue(new File(wizard, "kodi.zip").exists());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
		assertEquals("application/vnd.android.package-archive", intent.getType());

		// The APK now exists, so this click asks first; the negative button opens the local copy
		// without downloading.
		click(activity, R.id.button_installxbmc_main);
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(apk.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void installReportsAFailedDownload() {
		MainActivity activity = start();

		click(activity, R.id.button_installxbmc_main);
		// Nothing is served for /kodi.zip, so the download gets a 404.
		assertEquals("Kodi installation not available", alert());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backupThenLocalRestoreGivesBackTheSameFiles() throws IOException {
		MainActivity activity = start();
		click(activity, R.id.button_backupxbmc_main);
		// The Kodi data folder does not exist yet.
		assertEquals("No data found", alert());

		// A directory at the archive path makes opening the output fail, so Zip reports failure;
		// the empty directory is then removed.
		new File(wizard, "kodidata.zip").mkdirs();
		write(new File(kodi, "top.txt"), "top");
		click(activity, R.id.button_backupxbmc_main);
		assertEquals("Kodi data backup could not be completed", alert());
		new File(wizard, "kodidata.zip").delete();

		write(new File(kodi, "userdata/favourites.xml"), "<favourites/>");
		write(new File(kodi, "addons/skin/addon.xml"), "<addon/>");
		write(new File(kodi, "top.txt"), "top");
		// Snapshot taken before the backup, compared with the folder after the restore.
		Map<String, String> backedUp = tree(kodi);
		click(activity, R.id.button_backupxbmc_main);
		assertEquals("Kodi data successfully backed up", alert());
		assertTrue(new File(wizard, "kodidata.zip").exists());

		// The restore must undo this change and remove the extra file, which requires it to wipe
		// the folder before unzipping.
		write(new File(kodi, "top.txt"), "changed");
		write(new File(kodi, "later/extra.txt"), "extra");
		click(activity, R.id.button_restorexbmc_main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Only the main looper runs here; the background wipe stays queued on the paused executor
		// until settle.
		shadowOf(getMainLooper()).idle();
		assertTrue("the wipe waits for the background task", new File(kodi, "later/extra.txt").exists());
		settle();
		assertEquals("Kodi data successfully restored", alert());
		assertEquals(backedUp, tree(kodi));
	}

	@Test
	public void restoreDownloadsTheDataAndKeepsItWhenADownloadOrArchiveFails() throws IOException {
		served.put("/build.zip", zip("userdata/sources.xml", "<sources/>"));
		write(new File(kodi, "old.txt"), "old");
		MainActivity activity = start();

		click(activity, R.id.button_restorexbmc_main);
		assertEquals("Kodi data successfully restored", alert());
		assertTrue(new File(wizard, "kodidata.zip").exists());
		Map<String, String> restored = Collections.singletonMap("userdata/sources.xml", "<sources/>");
		assertEquals(restored, tree(kodi));

		File local = new File(wizard, "kodidata.zip");
		byte[] localBytes = Files.readAllBytes(local.toPath());
		// The download breaks off after two bytes. The assertions require the earlier kodidata.zip
		// to stay byte-for-byte intact and the data folder to be unchanged.
		activity.xbmc_datapath = base + "dropped";
		click(activity, R.id.button_restorexbmc_main);
		choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Kodi restore not available", alert());
		assertArrayEquals(localBytes, Files.readAllBytes(local.toPath()));
		assertEquals(restored, tree(kodi));

		// The negative button restores from this corrupt local file, which must fail without
		// touching the restored data.
		write(local, "not a zip");
		click(activity, R.id.button_restorexbmc_main);
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Kodi restore could not be completed", alert());
		assertEquals(restored, tree(kodi));
	}

	@Test
	public void backupFavouritesCopiesTheFileOrSaysItIsMissing() throws IOException {
		MainActivity activity = start();
		// No favourites file exists yet.
		click(activity, R.id.button_backupguisettings_main);
		assertEquals("Kodi Favourites backup could not be completed", alert());

		write(new File(kodi, "userdata/favourites.xml"), "<favourites>mine</favourites>");
		click(activity, R.id.button_backupguisettings_main);
		assertEquals("Kodi Favourites successfully backed up", alert());
		assertEquals("<favourites>mine</favourites>", read(new File(wizard, "favourites.xml")));
	}

	@Test
	public void restoreFavouritesDownloadsThenRestoresTheLocalCopy() throws IOException {
		served.put("/favourites.xml", "<favourites>remote</favourites>".getBytes(StandardCharsets.UTF_8));
		File favourites = new File(kodi, "userdata/favourites.xml");
		MainActivity activity = start();

		click(activity, R.id.button_restoreguisettings_main);
		assertEquals("Kodi Favourites successfully restored", alert());
		assertEquals("<favourites>remote</favourites>", read(favourites));

		// A local copy now exists, so the click asks first; the negative button restores that copy
		// instead of the remote file.
		write(new File(wizard, "favourites.xml"), "<favourites>local</favourites>");
		click(activity, R.id.button_restoreguisettings_main);
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Kodi Favourites successfully restored", alert());
		assertEquals("<favourites>local</favourites>", read(favourites));
	}

	@Test
	public void updateUnzipsTheLocalOrRemoteFileWithoutWipingTheData() throws IOException {
		wizard.mkdirs();
		// A local update.zip makes the first click ask; negative uses this file and positive
		// downloads the served one.
		Files.write(new File(wizard, "update.zip").toPath(), zip("addons/a.txt", "local"));
		served.put("/update.zip", zip("addons/b.txt", "remote"));
		write(new File(kodi, "keep.txt"), "keep");
		MainActivity activity = start();

		click(activity, R.id.button_restoreaddons_main);
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Update data successfully installed", alert());
		assertEquals("local", read(new File(kodi, "addons/a.txt")));

		click(activity, R.id.button_restoreaddons_main);
		choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Update data successfully installed", alert());
		assertEquals("remote", read(new File(kodi, "addons/b.txt")));
		// a.txt from the earlier update and keep.txt both survive, so the update extracts over the
		// data without wiping it.
		assertEquals("local", read(new File(kodi, "addons/a.txt")));
		assertEquals("keep", read(new File(kodi, "keep.txt")));
	}
}
