/*
 * Downloads the file at a URL into a temp folder on external storage while a horizontal progress
 * dialog shows the percentage, then moves it into the app folder and hands it on according to the
 * type string given to the constructor. doInBackground streams the body to temp/filenameString and
 * sets isDownloaded, and onPostExecute, on the UI thread, renames the file into the app folder.
 * For the install, restore and add-on types it then unzips the file with Unzip, and for the
 * favourites type it copies it with copy. The two copy flags are written by copy's inner task and
 * read when that task reports its result. Each branch dismisses the download dialog before
 * starting the next step or showing an alert.
 */
package com.velrolin.robbwizard.kodi.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {

	Context context;
	/**
	 * Used both as the name of the temp file and as the name of the moved file in the app folder.
	 */
	String filenameString;
	/**
	 * Chooses the step onPostExecute runs after the download; any value it does not match only
	 * closes the dialog.
	 */
	String typeString;
	File appDir;
	File tempDir;

	// Progress Dialog
	ProgressDialog pDialog;
	/**
	 * Set in copy's background task and read, then cleared, in that task's onPostExecute.
	 */
	boolean isCopybackupguisetting = false;
	boolean isCopyrestoreguisettings = false;
	/**
	 * True only when the whole body was written and the streams were closed without an exception;
	 * every branch of onPostExecute checks it.
	 */
	boolean isDownloaded = false;

	public DownloadFileFromURL(Context context, String filenameString, String typeString) {

		this.context = context;
		this.filenameString = filenameString;
		this.typeString = typeString;

		// mkdir creates only the last path level, so this relies on the storage root already
		// existing.
		appDir = new File(Environment.getExternalStorageDirectory() + "/.robbwizard");
		if (!appDir.exists())
			appDir.mkdir();

		// Created after appDir because mkdir does not create missing parents.
		tempDir = new File(Environment.getExternalStorageDirectory() + "/.robbwizard/temp");
		if (!tempDir.exists())
			tempDir.mkdir();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(context);
		pDialog.setTitle("Downloading");
		pDialog.setMessage("Please wait ...");
		pDialog.setIndeterminate(false);
		// Matches the 0–100 percentages that doInBackground publishes.
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;
		try {
			// Only the first argument to execute is used as the URL.
			URL url = new URL(f_url[0]);
			URLConnection conection = url.openConnection();
			conection.connect();

			// The reported length is the denominator of the progress percentage.
			int lenghtOfFile = conection.getContentLength();

			// The body is read through a new stream from url.openStream(); the connection above is
			// used only to read the length.
			InputStream input = new BufferedInputStream(url.openStream(), 8192);

			OutputStream output = new FileOutputStream(tempDir.getAbsolutePath() + "/"
					+ filenameString);
			byte data[] = new byte[1024 * 100];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				// The percentage is computed in long so total * 100 cannot overflow int, e.g.
				// 51200 of 204800 bytes gives 5120000 / 204800 = 25, published as "25".
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// Any exception skips this, so onPostExecute treats the download as failed.
			isDownloaded = true;
		} catch (Exception e) {
			// The exception is logged and swallowed; the result reaches onPostExecute only through
			// isDownloaded, as the return value is always null.
			Log.e("Error: ", e.getMessage());
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Runs on the UI thread and turns the published string back into an int for the bar.
		pDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String file_url) {

		// Same path doInBackground wrote to.
		File afile = new File(tempDir + "/" + filenameString);

		// The && stops a rename from being tried after a failed download; the outcome is only
		// printed, and each branch below checks again that the file exists in appDir.
		if (isDownloaded && afile.renameTo(new File(appDir.getAbsolutePath() + "/" + afile.getName()))) {
			System.out.println("File is moved successful!");
		} else {
			System.out.println("File is failed to move!");
		}

		if (typeString.equals("installxbmcButton")) {
			String apkzipfileName = appDir + "/" + filenameString;
			if (isDownloaded && new File(apkzipfileName).exists()) {

				// The install archive is unpacked into the app folder itself, where Unzip later
				// looks for kodi.apk.
				String unzipLocation = appDir.getAbsolutePath();
				if (pDialog.isShowing())
					pDialog.dismiss();
				Unzip unzip = new Unzip(apkzipfileName, unzipLocation, context, "installxbmcButton");
				unzip.unzip();
			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				showAlert("RobbzWizard", "Kodi installation not available");
			}
		} else if (typeString.equals("restorexbmcButton")) {
			String zipFilename = appDir + "/" + filenameString;
			if (isDownloaded && new File(zipFilename).exists()) {

				// Android/data/org.xbmc.kodi/files/.kodi is built one level at a time, outermost
				// first, because mkdir makes only the last component.
				File androidFile = new File(Environment.getExternalStorageDirectory() + "/Android");
				if (!androidFile.exists())
					androidFile.mkdir();

				File dataFile = new File(androidFile.getAbsolutePath() + "/data");
				if (!dataFile.exists())
					dataFile.mkdir();

				File xbmcFile = new File(dataFile.getAbsolutePath() + "/org.xbmc.kodi");
				if (!xbmcFile.exists())
					xbmcFile.mkdir();

				File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				if (!filesFile.exists())
					filesFile.mkdir();

				File hiddenxbmcFile = new File(filesFile.getAbsolutePath() + "/.kodi");

				if (!hiddenxbmcFile.exists())
					hiddenxbmcFile.mkdir();

				String unzipLocation = hiddenxbmcFile.getAbsolutePath();
				if (pDialog.isShowing())
					pDialog.dismiss();
				// With this type Unzip deletes the .kodi folder before extracting, so the archive
				// replaces its contents.
				Unzip unzip = new Unzip(zipFilename, unzipLocation, context, "restorexbmcButton");
				unzip.unzip();

			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				showAlert("RobbzWizard", "Kodi restore not available");
			}

		} else if (typeString.equals("restoreguisettingsButton")) {
			String srcFilename = appDir + "/" + filenameString;
			if (isDownloaded && new File(srcFilename).exists()) {

				File androidFile = new File(Environment.getExternalStorageDirectory() + "/Android");
				if (!androidFile.exists())
					androidFile.mkdir();

				File dataFile = new File(androidFile.getAbsolutePath() + "/data");
				if (!dataFile.exists())
					dataFile.mkdir();

				File xbmcFile = new File(dataFile.getAbsolutePath() + "/org.xbmc.kodi");
				if (!xbmcFile.exists())
					xbmcFile.mkdir();

				File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				if (!filesFile.exists())
					filesFile.mkdir();

				File hiddenxbmcFile = new File(filesFile.getAbsolutePath() + "/.kodi");
				if (!hiddenxbmcFile.exists())
					hiddenxbmcFile.mkdir();

				File userdataFile = new File(hiddenxbmcFile.getAbsolutePath() + "/userdata");
				if (!userdataFile.exists())
					userdataFile.mkdir();

				// The old favourites.xml is deleted first; the copy keeps the downloaded file's
				// name, so it takes that place only when filenameString is favourites.xml.
				File favouritesFile = new File(userdataFile.getAbsolutePath() + "/favourites.xml");
				if (favouritesFile.exists())
					favouritesFile.delete();

				// create destination path and copy file
				String destinationLocation = userdataFile.getAbsolutePath() + "/"
						+ new File(srcFilename).getName();
				if (pDialog.isShowing())
					pDialog.dismiss();
				// The "restoreguisettings" mode makes copy's task set isCopyrestoreguisettings on
				// success.
				copy(new File(srcFilename), new File(destinationLocation), "restoreguisettings");

			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				showAlert("RobbzWizard", "Kodi Favourites not available");
			}

		} else if (typeString.equals("restoreaddonButton")) {
			String zipFilename = appDir + "/" + filenameString;
			if (isDownloaded && new File(zipFilename).exists()) {

				File androidFile = new File(Environment.getExternalStorageDirectory() + "/Android");
				if (!androidFile.exists())
					androidFile.mkdir();

				File dataFile = new File(androidFile.getAbsolutePath() + "/data");
				if (!dataFile.exists())
					dataFile.mkdir();

				File xbmcFile = new File(dataFile.getAbsolutePath() + "/org.xbmc.kodi");
				if (!xbmcFile.exists())
					xbmcFile.mkdir();

				File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				if (!filesFile.exists())
					filesFile.mkdir();

				File hiddenxbmcFile = new File(filesFile.getAbsolutePath() + "/.kodi");
				if (!hiddenxbmcFile.exists())
					hiddenxbmcFile.mkdir();

				String unzipLocation = hiddenxbmcFile.getAbsolutePath();
				if (pDialog.isShowing())
					pDialog.dismiss();
				// Unlike the restore type, nothing is deleted first, so extracted files are laid
				// over what is already in .kodi.
				Unzip unzip = new Unzip(zipFilename, unzipLocation, context, "restoreaddonButton");
				unzip.unzip();

			} else {
				if (pDialog.isShowing())
					pDialog.dismiss();
				showAlert("RobbzWizard", "Update not available");
			}

		} else {
			// Other types only close the dialog; the downloaded file stays in appDir.
			if (pDialog.isShowing())
				pDialog.dismiss();
		}

	}

	/**
	 * Shows a one-button alert on context; every call here comes from an onPostExecute, so it runs
	 * on the UI thread.
	 */
	public void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Copies src to dst on a local background task in 1 KB chunks, then uses backuporrestore to
	 * choose which flag to set and which message to show.
	 */
	public void copy(final File src, final File dst, final String backuporrestore) {

		class CopyFile extends AsyncTask<String, String, String> {
			private ProgressDialog progressDialog;
			String responseGet = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle("Loading");
				progressDialog.setMessage("Please wait ...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();

				// Makes sure the app folders exist; these locals hide the outer fields of the same
				// names.
				File appDir = new File(Environment.getExternalStorageDirectory()
						+ "/.robbwizard");
				if (!appDir.exists())
					appDir.mkdir();

				File tempDir = new File(Environment.getExternalStorageDirectory()
						+ "/.robbwizard/temp");
				if (!tempDir.exists())
					tempDir.mkdir();
			}

			@Override
			protected String doInBackground(String... arg0) {

				try {
					InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dst);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// Stops when read returns -1 at end of file (or 0).
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();

					// Only the two known modes set a flag; any other mode or a failed copy leaves
					// both false, which onPostExecute reports as a failure.
					if (backuporrestore.equals("backupguisettings")) {
						isCopybackupguisetting = true;
						isCopyrestoreguisettings = false;
					} else if (backuporrestore.equals("restoreguisettings")) {
						isCopyrestoreguisettings = true;
						isCopybackupguisetting = false;
					} else {
						isCopybackupguisetting = false;
						isCopyrestoreguisettings = false;
					}
				} catch (Exception e) {
					isCopybackupguisetting = false;
					isCopyrestoreguisettings = false;
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// With neither flag set, "backupguisettings" shows the backup failure text and
				// every other mode shows the restore failure text.
				if (!isCopybackupguisetting && !isCopyrestoreguisettings)
					showAlert("RobbzWizard", backuporrestore.equals("backupguisettings")
							? "Kodi Favourites backup could not be completed" : "Kodi Favourites restore could not be completed");

				// Each flag is cleared after its alert so a later copy starts from false.
				if (isCopybackupguisetting) {
					isCopybackupguisetting = false;
					showAlert("RobbzWizard", "Kodi Favourites successfully backed up");
				}

				if (isCopyrestoreguisettings) {
					isCopyrestoreguisettings = false;
					showAlert("RobbzWizard", "Kodi Favourites successfully restored");
				}

				if (progressDialog.isShowing())
					progressDialog.dismiss();

			}
		}

		// Started with no arguments; src, dst and the mode reach the task as captured final
		// parameters.
		new CopyFile().execute();

	}

}
