/*
 * Packs a folder tree into a zip archive off the main thread and reports the outcome in a dialog.
 * Callers first pass a folder to addFiles, which records that first folder as the root and gathers
 * each non-directory file under it into fileList. zipIt then stores the target path and starts
 * ZipFilesZip, which writes every gathered file as an entry named relative to the root, sets
 * isZip, and shows a success or failure alert from the main thread.
 */
package com.velrolin.robbwizard.kodi.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {
	Context context;
	File sourceFolder;
	List<File> fileList = new ArrayList<File>();
	String zipFile;
	boolean isZip = false;

	public Zip(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call sets sourceFolder, so entry names are relative to it. Recursion adds
	 * files but not directories, so empty folders leave no entry in the archive.
	 */
	public void addFiles(File folder) {
		if (sourceFolder == null) {
			sourceFolder = folder;
		}
		if (folder.isDirectory()) {
			for (File child : folder.listFiles()) {
				addFiles(child);
			}
		} else {
			fileList.add(folder);
		}
	}

	/**
	 * Call after addFiles, because the task reads fileList and sourceFolder when it runs rather
	 * than when it is started.
	 */
	public void zipIt(String zipFile) {
		this.zipFile = zipFile;
		ZipFilesZip zipFilesZip = new ZipFilesZip();
		zipFilesZip.execute();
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

	class ZipFilesZip extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;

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
			ZipOutputStream zos = null;
			try {
				new File(zipFile).getParentFile().mkdirs();
				zos = new ZipOutputStream(new FileOutputStream(zipFile));
				// The trailing separator makes the substring below drop the root and its slash, so
				// a root of /x/.kodi and a file of /x/.kodi/userdata/f.xml give the entry
				// "userdata/f.xml".
				String basePath = sourceFolder.getAbsolutePath() + File.separator;
				byte buffer[] = new byte[1024 * 100];

				for (File file : fileList) {
					System.out.println("Adding file: " + file);
					zos.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(basePath.length())));
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));

					int b;
					while ((b = bis.read(buffer)) != -1) {
						zos.write(buffer, 0, b);
					}

					bis.close();
					zos.closeEntry();
				}

				// Reached only after every entry is written; any IOException, such as when the
				// target path is a directory, leaves isZip false for onPostExecute to report.
				isZip = true;
			} catch (IOException ioe) {
				System.out.println("Error writing zip file" + ioe);
				isZip = false;
			} finally {
				try {
					if (zos != null) {
						zos.close();
					}
				} catch (IOException ioe) {
					System.out.println("Error while closing zip file" + ioe);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (isZip) {
				showAlert("RobbzWizard", "Kodi data successfully backed up");
			} else {
				showAlert("RobbzWizard", "Kodi data backup could not be completed");
			}

			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
}
