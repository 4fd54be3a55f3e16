/*
 * Extracts a zip archive into a target folder on a background task and tells the user the result,
 * chosen by a button-type string. The constructor stores the paths and creates the target folder,
 * and unzip() starts ZipFilesUnzip. Its doInBackground wipes the target first for
 * "restorexbmcButton", writes each entry under the target and sets isUnzip. Its onPostExecute, on
 * the UI thread, shows an alert for the type or, for "installxbmcButton", opens kodi.apk from the
 * .robbwizard folder in the package installer. isUnzip and zipFileOri are fields of the outer
 * object that the task reads and writes.
 */
package com.velrolin.robbwizard.kodi.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {
	private String zipFile;
	private String location;
	Context context;
	String buttontype;
	boolean isUnzip = false;
	ZipFile zipFileOri;

	public Unzip(String zipFile, String location, Context context, String buttontype) {
		this.zipFile = zipFile;
		this.location = location;
		this.context = context;
		this.buttontype = buttontype;

		// An empty suffix creates the target folder itself, with any missing parents.
		dirChecker("");
	}

	public void unzip() {
		ZipFilesUnzip zipFilesUnzip = new ZipFilesUnzip();
		zipFilesUnzip.execute();
	}

	private void dirChecker(String dir) {
		// The suffix is appended with no separator, so callers pass "" or a name that starts with
		// one.
		File f = new File(location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Deletes depth-first, because delete fails on a directory that still has children; the given
	 * root is removed too.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}

		fileOrDirectory.delete();
	}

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

	class ZipFilesUnzip extends AsyncTask<String, String, String> {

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
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				zipFileOri = new ZipFile(new File(zipFile));
				if (buttontype.equals("restorexbmcButton")) {
					// The target is removed and then recreated empty, so a restore keeps only what
					// the archive holds.
					DeleteRecursive(new File(location));
					dirChecker("");
				}
				Enumeration<? extends ZipEntry> e = zipFileOri.entries();
				// The canonical form resolves ".." and links, so it can be compared with each
				// entry's canonical path.
				String basePath = new File(location).getCanonicalPath();

				while (e.hasMoreElements()) {
					ZipEntry entry = e.nextElement();
					File destinationPath = new File(location, entry.getName());
					String destinationCanonical = destinationPath.getCanonicalPath();
					// An entry is written only if its canonical path is the base or lies below
					// base + separator, e.g. with base /s/.kodi, "../x" resolves to /s/x and is
					// rejected, and the separator stops /s/.kodi2 from matching. The exception
					// ends the loop, keeps files already written and leaves isUnzip false.
					if (!destinationCanonical.equals(basePath)
							&& !destinationCanonical.startsWith(basePath + File.separator)) {
						throw new IOException("Zip entry is outside of the target directory: "
								+ entry.getName());
					}

					// Parents are created because a file entry can come before the entry for its
					// folder, or without one.
					destinationPath.getParentFile().mkdirs();

					if (entry.isDirectory()) {
						destinationPath.mkdir();
						continue;
					} else {
						System.out.println("Extracting file: " + destinationPath);
						BufferedInputStream bis = new BufferedInputStream(zipFileOri
								.getInputStream(entry));

						int b;
						byte buffer[] = new byte[1024 * 100];

						FileOutputStream fos = new FileOutputStream(destinationPath);
						BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

						// Reads at most 1024 bytes per call even though the buffer is larger.
						while ((b = bis.read(buffer, 0, 1024)) != -1) {
							bos.write(buffer, 0, b);
						}

						bos.close();
						bis.close();
					}
				}

				// Reached only when every entry was handled without an IOException.
				isUnzip = true;
			} catch (IOException ioe) {
				System.out.println("Error opening zip file" + ioe);
				isUnzip = false;
			} finally {
				try {
					// The archive is closed on success and failure alike; it is null here if the
					// ZipFile constructor failed on the first run.
					if (zipFileOri != null) {
						zipFileOri.close();
					}
				} catch (IOException ioe) {
					System.out.println("Error while closing zip file" + ioe);
				}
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

			// Types other than the three below get no message, but the dialog is still dismissed.
			if (isUnzip) {
				if (buttontype.equals("restorexbmcButton")) {
					showAlert("RobbzWizard", "Kodi data successfully restored");
				} else if (buttontype.equals("restoreaddonButton")) {
					showAlert("RobbzWizard", "Update data successfully installed");
				} else if (buttontype.equals("installxbmcButton")) {

					String apkfileName = Environment.getExternalStorageDirectory()
							+ "/.robbwizard/kodi.apk";
					if (new File(apkfileName).exists()) {
						// ACTION_VIEW with the APK MIME type lets the system package installer
						// open the file.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(apkfileName)),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					} else
						showAlert("RobbzWizard", "Kodi installation file not found");

				}

			} else if (buttontype.equals("restorexbmcButton")) {
				showAlert("RobbzWizard", "Kodi restore could not be completed");
			} else if (buttontype.equals("restoreaddonButton")) {
				showAlert("RobbzWizard", "Update could not be completed");
			} else if (buttontype.equals("installxbmcButton")) {
				showAlert("RobbzWizard", "Kodi installation could not be completed");
			}

			if (progressDialog.isShowing())
				progressDialog.dismiss();

		}
	}
}
