/*
 * Drives a single screen for installing a media player package and for backing up and restoring
 * its data, its favourites file and an update archive. Each restore or install click first looks
 * for a file already kept in the .robbwizard folder on external storage. If it finds one, a
 * Local/Remote dialog lets the user reuse that file or fetch it again; if not, it downloads
 * through DownloadFileFromURL when a network is up. Archives go to Zip or Unzip, and single files
 * are copied on a background task that reports its outcome through two shared boolean flags. Each
 * download or unzip is given a button tag naming the action that started it.
 */
package com.velrolin.robbwizard.kodi.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.velrolin.robbwizard.kodi.app.controller.DownloadFileFromURL;
import com.velrolin.robbwizard.kodi.app.controller.Unzip;
import com.velrolin.robbwizard.kodi.app.controller.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the button references and remote source paths set in onCreate, plus two flags that the
 * copy task writes in the background and reads back when it finishes.
 */
public class MainActivity extends ActionBarActivity {
	Button installxbmcButton;
	Button backupxbmcButton;
	Button restorexbmcButton;
	Button backupguisettingsButton;
	Button restoreguisettingsButton;
	Button restoreaddonButton;
	
	/**
	 * Remote sources, one per action, assigned in onCreate before any listener can run. Each
	 * handler refuses to download when its path is null or empty and asks for a restart instead.
	 */
	String apkpath;
	String xbmc_datapath;
	String guisettingpath;
	String addonspath;
	/**
	 * Both flags are set in CopyFile.doInBackground and read and cleared in its onPostExecute.
	 * After a copy, at most one of them is true, chosen by the tag passed to copy.
	 */
	boolean isCopybackupguisetting = false;
	boolean isCopyrestoreguisettings = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, so this comes
		// first. The action bar is then hidden so that only the layout shows.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		// Keeps the display awake while this activity is in front, which covers long downloads and
		// unpacking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		
		installxbmcButton = (Button)findViewById(R.id.button_installxbmc_main);
		backupxbmcButton = (Button)findViewById(R.id.button_backupxbmc_main);
		restorexbmcButton = (Button)findViewById(R.id.button_restorexbmc_main);
		backupguisettingsButton = (Button)findViewById(R.id.button_backupguisettings_main);
		restoreguisettingsButton = (Button)findViewById(R.id.button_restoreguisettings_main);
		restoreaddonButton = (Button)findViewById(R.id.button_restoreaddons_main);
		
		apkpath="https://downloads.example/s/kodi.zip?dl=1";
		xbmc_datapath="https://downloads.example/s/build2.0.zip?dl=1";
		guisettingpath="http://www.wizard-site.example/wizard/favourites.xml";
		addonspath="https://downloads.example/s/update.zip?dl=1";
		
		 // This is only a warning. Every handler checks connectivity again at click time, so the
		 // local-file paths still work offline.
		 if(!isOnline())
		 {
			 Toast.makeText(getApplicationContext(), "Please check your Internet Connection.", Toast.LENGTH_LONG).show(); 
		 }
		
		installxbmcButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A package saved earlier at .robbwizard/kodi.apk takes priority: the user is
				// asked whether to install it or fetch again. Only when it is absent does the
				// download start directly.
				String apkfileName= Environment.getExternalStorageDirectory() +"/.robbwizard/kodi.apk";
					
				boolean apkfileexists = new File(apkfileName).exists();
				if(apkfileexists){	
					showInstallAlert("RobbzWizard", "Previous Kodi download found. Would you like to install the local file or download from remote server?");
				}else if(isOnline()){
					if(apkpath==null || apkpath.equals("")){
						showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
					}else{   
							  {
							    System.out.println("asaaasa "+apkpath);
							    // The URL goes in as the execute argument; the file name and the
							    // button tag go to the constructor, so the same task class serves
							    // all four remote actions.
							    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "kodi.zip","installxbmcButton");
							    downloadObj.execute(apkpath);
							    
							  }
						}
					}else {
						showAlert("RobbzWizard", "Please check your internet connection");
					}
				}
		});
		backupxbmcButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A backup is attempted only when the player's .kodi folder exists and holds at
				// least one entry.
				File hiddenxbmcFile = new File(Environment.getExternalStorageDirectory()+ "/Android/data/org.xbmc.kodi/files/.kodi"); 
				
				if(hiddenxbmcFile.exists() && hiddenxbmcFile.list().length != 0)
				{	
					Zip appZip = new Zip(MainActivity.this);
					// The whole folder is zipped to .robbwizard/kodidata.zip, which is exactly the
					// path the restore handler and showXBMCDataAlert look for.
					appZip.addFiles(hiddenxbmcFile);
					appZip.zipIt(Environment.getExternalStorageDirectory()+ "/.robbwizard/kodidata.zip");
				}else{
					showAlert("RobbzWizard", "No data found"); 
				}
				
			}
		});
	
		restorexbmcButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as install: an existing kodidata.zip leads to the Local/Remote
				// choice, otherwise the data archive is downloaded under the restorexbmcButton
				// tag.
				String zipFilename= Environment.getExternalStorageDirectory() +"/.robbwizard/kodidata.zip";
				
				boolean zipfileexists = new File(zipFilename).exists();
				if(zipfileexists){	
					showXBMCDataAlert("RobbzWizard", "Kodi data found. Would you like to restore the local data file or download from remote server?");
					}else if(isOnline()){
						
					if(xbmc_datapath==null || xbmc_datapath.equals("")){
						showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
					}else{   
							  {
							    System.out.println("asaaasa "+xbmc_datapath);
							    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this , "kodidata.zip", "restorexbmcButton");
							    downloadObj.execute(xbmc_datapath);
							    
							  }
						}
					}else {
						showAlert("RobbzWizard", "Please check your internet connection");
					}
				}
					
		});	
	
		backupguisettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works on the userdata/favourites.xml file inside the player's .kodi folder;
				// nothing happens beyond an alert when it is absent.
				String srcFilename = Environment.getExternalStorageDirectory() + "/Android/data/org.xbmc.kodi/files/.kodi/userdata/favourites.xml";
				
				boolean srcfileexists = new File(srcFilename).exists();
				if (srcfileexists) {	
				// Keeps the source name, so the destination becomes <external
				// root>/.robbwizard/favourites.xml, the same path the restore handler checks.
				String destinationLocation = Environment.getExternalStorageDirectory() + "/.robbwizard/"
						+ new File(srcFilename).getName();
				
				// The tag "backupguisettings" makes the finished copy report the backup success or
				// backup failure message.
				copy(new File(srcFilename), new File(destinationLocation),"backupguisettings");
				
						
				} else{
					showAlert("RobbzWizard", "Kodi Favourites backup could not be completed"); 
			
				}
				
			}
		});	
	
		restoreguisettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A saved favourites.xml in .robbwizard leads to the Local/Remote dialog;
				// otherwise the file is fetched from guisettingpath.
				String srcFilename = Environment.getExternalStorageDirectory() + "/.robbwizard/favourites.xml";
				boolean srcfileexists = new File(srcFilename).exists();
				if (srcfileexists) {
				
				showguisettingAlert("RobbzWizard", "Kodi Favourites found. Would you like to restore the local GUI file or download from remote server?");
						 
				}else if(isOnline()){
					
				if(guisettingpath==null || guisettingpath.equals("")){
				showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
				}else{   
						  {
						    System.out.println("asaaasa "+guisettingpath);
						    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "favourites.xml", "restoreguisettingsButton");
						    downloadObj.execute(guisettingpath);
						    
						  }
					}
				}else {
					showAlert("RobbzWizard", "Please check your internet connection");
				}

	}	
		});
	restoreaddonButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The update archive follows the same flow, keyed on .robbwizard/update.zip and the
			// restoreaddonButton tag.
			String zipFilename= Environment.getExternalStorageDirectory() +"/.robbwizard/update.zip";
			
			boolean zipfileexists = new File(zipFilename).exists();
			if(zipfileexists){	
				showAddonsAlert("RobbzWizard", "Kodi update found. Would you like to use the local update file or download from remote server?");
				}else if(isOnline()){
				if(addonspath==null || addonspath.equals("")){
					showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
				}else{   
						  {
						    System.out.println("asaaasa "+addonspath);
						    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "update.zip", "restoreaddonButton");
						    downloadObj.execute(addonspath);
						    
						  }
					}
				}else {
					showAlert("RobbzWizard", "Please check your internet connection");
				}
			}
				
	});
}
	/**
	 * One-button message dialog used for every error and result on this screen. Showing it does
	 * not block, so the caller carries on at once.
	 */
	public void showAlert(String title, String message){
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this);
		alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setMessage(message);
		
		alertdialogbuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				
			}
		});
		
		alertdialogbuilder.create();
		alertdialogbuilder.show();
		
	
}
	/**
	 * Copies src to dst on an AsyncTask while a non-cancelable progress dialog is shown. The
	 * backuporrestore tag selects which success or failure message appears once the task ends on
	 * the UI thread.
	 */
	public void copy(File src, File dst, String backuporrestore) {
		
		class CopyFile extends AsyncTask<String, String, String> {
			private ProgressDialog progressDialog;
			String responseGet = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("Loading");
				progressDialog.setMessage("Please wait ...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();

				// Runs on the UI thread before the copy, so a destination inside .robbwizard has
				// its parent folder. mkdir creates only one level, which is why the parent is made
				// before temp.
				File wizardDir = new File(Environment.getExternalStorageDirectory()
						+ "/.robbwizard");
				if (!wizardDir.exists()) {
					wizardDir.mkdir();
				}
				File wizardTempDir = new File(Environment.getExternalStorageDirectory()
						+ "/.robbwizard/temp");
				if (!wizardTempDir.exists()) {
					wizardTempDir.mkdir();
				}

			}

			protected String doInBackground(String... params) {

        
				try {
					InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dst);

					// Streams in 1024-byte chunks until read returns -1. For example, a 2500-byte
					// file goes through as 1024, 1024 and 452 bytes. An empty source still creates
					// an empty destination, because the output stream is opened before the loop.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close(); 
				
					// Flags tell onPostExecute which success message to show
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
					
					// Any exception from opening, reading or writing lands here and clears both
					// flags, so onPostExecute takes the failure branch.
					isCopybackupguisetting = false;
					isCopyrestoreguisettings = false;
				}
				// The return value is not used; the outcome travels through the two fields
				// instead.
				return null;
			}
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
			
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			
				// Both flags false means the copy did not succeed, and the tag chooses the
				// wording. For example, "restoreguisettings" with an unreadable source throws,
				// leaves both flags false and shows the restore failure text.
				if (!isCopybackupguisetting && !isCopyrestoreguisettings)
					showAlert("RobbzWizard", backuporrestore.equals("backupguisettings")
							? "Kodi Favourites backup could not be completed" : "Kodi Favourites restore could not be completed");

				// Each success flag is cleared as soon as it is read, so the next copy starts from
				// false.
				if (isCopybackupguisetting) {
					isCopybackupguisetting = false;
					showAlert("RobbzWizard", "Kodi Favourites successfully backed up"); 
			
				} 
				
				if (isCopyrestoreguisettings){
					isCopyrestoreguisettings = false;
						showAlert("RobbzWizard", "Kodi Favourites successfully restored"); 			
			
				} 
				// The progress dialog is dismissed only after the result alert has been queued.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
		new CopyFile().execute();
	}
		
	/**
	 * Reports online only when there is an active network that is at once connected-or-connecting,
	 * available and connected. Because isConnected is required, a network that is still connecting
	 * counts as offline.
	 */
	public boolean isOnline()
    {
        
        ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
       NetworkInfo netinfoObj = cm.getActiveNetworkInfo(); 

        if((netinfoObj != null) && netinfoObj.isConnectedOrConnecting() && netinfoObj.isAvailable() && netinfoObj.isConnected()) {
            return true;
        }

       return false;
    }


	
	/**
	 * Offers a choice between installing the saved package and downloading it again.
	 */
	public void showInstallAlert(String title, String message){
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this);
		alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setMessage(message);
		
		alertdialogbuilder.setNegativeButton("Local", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				// Local checks for the file again, since it may have been removed while the dialog
				// was open.
				String apkfileName= Environment.getExternalStorageDirectory() +"/.robbwizard/kodi.apk";
				boolean apkfileexists = new File(apkfileName).exists();
				if(apkfileexists){	
					// Hands the file to the system installer through an ACTION_VIEW intent
					// carrying the Android package-archive MIME type.
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(Uri.fromFile(new File(apkfileName)), "application/vnd.android.package-archive");
					startActivity(intent1);	
				}else {
					showAlert("RobbzWizard", "Kodi installation could not be completed");
				}
				
				
			}
				
		});
		alertdialogbuilder.setPositiveButton("Remote",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

		// Remote repeats the connectivity and path checks from the button handler, because the
		// dialog can stay open while conditions change.
		if(isOnline()){
			if(apkpath==null || apkpath.equals("")){
				showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
			}else{   
					  {
					    System.out.println("asaaasa "+apkpath);
					    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "kodi.zip","installxbmcButton");
					    downloadObj.execute(apkpath);
					    
					  }
				}
			}else {
				showAlert("RobbzWizard", "Please check your internet connection");
			}
		}	
			
			
		});
		
		alertdialogbuilder.create();
		alertdialogbuilder.show();
}
	/**
	 * Offers a choice between unpacking the saved data archive and downloading it again.
	 */
	public void showXBMCDataAlert(String title, String message){
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this);
		alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setMessage(message);
		
		alertdialogbuilder.setNegativeButton("Local", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				String zipFilename= Environment.getExternalStorageDirectory() +"/.robbwizard/kodidata.zip";
				boolean zipfileexists = new File(zipFilename).exists();
				if(zipfileexists){	
					// Builds each missing folder of the player's data path one level at a time,
					// since mkdir makes only the last element and fails if its parent is absent.
					File androidFile = new File(Environment.getExternalStorageDirectory()+ "/Android");
					if(!androidFile.exists()){
						androidFile.mkdir();
					}
					File androiddataFile = new File(androidFile.getAbsolutePath()+ "/data");
				    if(!androiddataFile.exists()){
				    androiddataFile.mkdir();
				    }
				    File xbmcFile = new File(androiddataFile.getAbsolutePath() + "/org.xbmc.kodi");
				    if(!xbmcFile.exists()){
						xbmcFile.mkdir();
				    } 
				    File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				    if(!filesFile.exists()){
				    	filesFile.mkdir();
				    }
		    
				    File hiddenxbmcFile = new File(filesFile.getAbsolutePath() + "/.kodi");
				    if(!hiddenxbmcFile.exists()){
				    	hiddenxbmcFile.mkdir();
				    }
				    String unzipLocation = hiddenxbmcFile.getAbsolutePath();
				    // Unpacks into the .kodi folder and passes the same restorexbmcButton tag as
				    // the remote path, so both routes share one follow-up.
				    Unzip unzipper = new Unzip(zipFilename, unzipLocation,MainActivity.this,"restorexbmcButton");
				    unzipper.unzip();
				    
				}else {
					showAlert("RobbzWizard", "Kodi restore could not be completed");
				}
				
			}
				
			
			});
		alertdialogbuilder.setPositiveButton("Remote",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				// Same check order as the other Remote buttons: connectivity first, then an empty
				// or null path, and only then the download.
				if(isOnline()){
					if(xbmc_datapath==null || xbmc_datapath.equals("")){
					showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
					}else{   
           					{
           					    System.out.println("asaaasa "+xbmc_datapath);
           					    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "kodidata.zip", "restorexbmcButton");
           					    downloadObj.execute(xbmc_datapath);
           					    
           					  }
           			}
					}else {
            			showAlert("RobbzWizard", "Please check your Internet Connection.");
            		}
            	
					
				
			}
	
        });
		
		alertdialogbuilder.create();
		alertdialogbuilder.show();
}
	/**
	 * Offers a choice between restoring the saved favourites file and fetching it from
	 * guisettingpath.
	 */
	public void showguisettingAlert(String title, String message){
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this);
		alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setMessage(message);
		
		alertdialogbuilder.setNegativeButton("Local", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				String srcFilename = Environment.getExternalStorageDirectory() + "/.robbwizard/favourites.xml";
				boolean srcfileexists = new File(srcFilename).exists();
				if (srcfileexists) {
					// Builds the folder chain one level deeper than the data restore, down to
					// .kodi/userdata, because the copy needs the destination's parent to exist.
					File androidFile = new File(Environment.getExternalStorageDirectory()+ "/Android");
					if(!androidFile.exists()){
						androidFile.mkdir();
					}
					File androiddataFile = new File(androidFile.getAbsolutePath()+ "/data");
				    if(!androiddataFile.exists()){
				    androiddataFile.mkdir();
				    }
				    File xbmcFile = new File(androiddataFile.getAbsolutePath() + "/org.xbmc.kodi");
				    if(!xbmcFile.exists()){
						xbmcFile.mkdir();
				    } 
				    File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				    if(!filesFile.exists()){
				    	filesFile.mkdir();
				    }
				    File xbmcsettingsFile = new File(filesFile.getAbsolutePath() + "/.kodi");
				    if(!xbmcsettingsFile.exists()){
				    	xbmcsettingsFile.mkdir();
				    }
				    File userdataFile = new File(xbmcsettingsFile.getAbsolutePath() + "/userdata");
				    if(!userdataFile.exists()){
				    	userdataFile.mkdir();
				    }
				    File favouritesFile = new File(userdataFile.getAbsolutePath() + "/favourites.xml");
				    // Any existing favourites.xml is deleted before the background copy starts.
				    if (favouritesFile.exists()) {
				    	favouritesFile.delete();
				    }
					// This resolves to .../.kodi/userdata/favourites.xml, and the
					// "restoreguisettings" tag makes the copy report restore messages.
					String destinationLocation = userdataFile.getAbsolutePath() + "/"+ new File(srcFilename).getName();
					copy(new File(srcFilename), new File(destinationLocation),"restoreguisettings");
					     
					     
				}else {
					showAlert("RobbzWizard", "Kodi Favourites restore could not be completed");
				} 
				
				
			}
				
			
			});
		alertdialogbuilder.setPositiveButton("Remote",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				// Remote downloads under the restoreguisettingsButton tag, the same tag the main
				// button handler uses.
				if(isOnline()){
					if(guisettingpath==null || guisettingpath.equals("")){
					showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
					}else{   
           					{
           					    System.out.println("asaaasa "+guisettingpath);
           					    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "favourites.xml", "restoreguisettingsButton");
           					    downloadObj.execute(guisettingpath);
           					    
           					  }
           			}
					}else {
            			showAlert("RobbzWizard", "Please check your internet connection");
            		}
            	
					
				
			}
	
        });
		
		alertdialogbuilder.create();
		alertdialogbuilder.show();
}	
	/**
	 * Offers a choice between applying the saved update archive and downloading it again.
	 */
	public void showAddonsAlert(String title, String message){
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(MainActivity.this);
		alertdialogbuilder.setTitle(title);
		alertdialogbuilder.setMessage(message);
		
		alertdialogbuilder.setNegativeButton("Local", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				String zipFilename= Environment.getExternalStorageDirectory() +"/.robbwizard/update.zip";
				boolean zipfileexists = new File(zipFilename).exists();
				if(zipfileexists){
					
					File androidFile = new File(Environment.getExternalStorageDirectory()+ "/Android");
					if(!androidFile.exists()){
						androidFile.mkdir();
					}
					File androiddataFile = new File(androidFile.getAbsolutePath()+ "/data");
				    if(!androiddataFile.exists()){
				    androiddataFile.mkdir();
				    }
				    File xbmcFile = new File(androiddataFile.getAbsolutePath() + "/org.xbmc.kodi");
				    if(!xbmcFile.exists()){
						xbmcFile.mkdir();
				    } 
				    File filesFile = new File(xbmcFile.getAbsolutePath() + "/files");
				    if(!filesFile.exists()){
				    	filesFile.mkdir();
				    }
		    
				    File hiddenxbmcFile = new File(filesFile.getAbsolutePath() + "/.kodi");
				    if(!hiddenxbmcFile.exists()){
				    	hiddenxbmcFile.mkdir();
				    
				    }
				    // The update is unpacked into the same .kodi folder as a data restore, but
				    // tagged restoreaddonButton so its completion is handled separately.
				    String unzipLocation = hiddenxbmcFile.getAbsolutePath();
				    Unzip unzipper = new Unzip(zipFilename, unzipLocation,MainActivity.this,"restoreaddonButton");
				    unzipper.unzip();
				}else {
					showAlert("RobbzWizard", "Update could not be completed");
				}
				
			}
				
			
			});
		alertdialogbuilder.setPositiveButton("Remote",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {

				// Remote downloads update.zip under the same tag as the button handler, after the
				// usual connectivity and path checks.
				if(isOnline()){
					if(addonspath==null || addonspath.equals("")){
					showAlert("RobbzWizard", "There is a problem finding file path - Please restart this application");
					}else{   
           					{
           					    System.out.println("asaaasa "+addonspath);
           					    DownloadFileFromURL downloadObj = new DownloadFileFromURL(MainActivity.this, "update.zip", "restoreaddonButton");
           					    downloadObj.execute(addonspath);
           					    
           					  }
           			}
					}else {
            			showAlert("RobbzWizard", "Please check your internet connection");
            		}
            	
					
				
			}
	
        });
		
		alertdialogbuilder.create();
		alertdialogbuilder.show();
}	
}
