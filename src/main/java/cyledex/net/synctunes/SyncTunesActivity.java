/*
 * Shows an installer screen that unpacks a bundled zip onto the SD card and records which version
 * was installed. onCreate wires the buttons and labels, and onClick routes the install and help
 * buttons. install copies the raw resource to a temporary zip, extracts it and deletes the zip,
 * then writes the app's version and external files path into text files. showCurrentVersion reads
 * that version file back through getCurrentVersion, so it shows a new value only when called after
 * install has written it. The menu items and the rate button open the store listing or the web
 * page.
 */
package cyledex.net.synctunes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class SyncTunesActivity extends Activity implements View.OnClickListener {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    /**
     * Rate opens the store listing for this package and visit opens the web page, and both return
     * true; any other item is passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.menuitemrate)
    	{
        	startActivity(new Intent(
    				Intent.ACTION_VIEW, 
    				Uri.parse(
    						"market://details?id=" + getPackageName())));
    	}
    	else if(item.getItemId() == R.id.menuitemvisit)
    	{
    		startActivity(new Intent(
    				Intent.ACTION_VIEW, 
    				Uri.parse(
    						Constants.APP_URL)));
    	}
    	else
    		return super.onOptionsItemSelected(item);
    	
    	return true;
    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_2);

        // capture our View elements
        Button button_install = findViewById(R.id.button_Install);
        button_install.setOnClickListener(this);
        
        Button button_online_help = findViewById(R.id.button_online_help);
        button_online_help.setOnClickListener(this);
        
        final Button button_like_app = findViewById(R.id.button_like_app);
        // The rate button first shows a toast, then opens the store listing for this package.
        button_like_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Toast.makeText(
						getApplicationContext(), 
						getString(R.string.toast_rate), 
						Toast.LENGTH_LONG).show();
				
                startActivity(new Intent(
        				Intent.ACTION_VIEW, 
        				Uri.parse(
        						"market://details?id=" + getApplicationContext().getPackageName())));
				
			}
		});

        // If the package lookup fails, the install button keeps the text from its layout.
        try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
				    this.getPackageName(), 0);
			
			String strButtonInstall = String.format(getString(R.string.button_install_version_text), info.versionName);
			button_install.setText(strButtonInstall);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			
		}

        showCurrentVersion();
    }
    
    private void showCurrentVersion()
    {
    	TextView textView = findViewById(R.id.textView_CurrentVersion);
    	String installVersionFormatted = String.format(getString(R.string.text_existing_install_version), getCurrentVersion());

    	textView.setText(installVersionFormatted);
    }
    
    /**
     * Returns the part of the version file before the first '$': "1.2$7" gives "1.2". A missing or
     * unreadable file gives "Unavailable", and an empty file gives an empty string.
     */
    private String getCurrentVersion(){
    	String installVersion = Utils.readFile(Constants.VERSION_FILE_PATH);
    	if(installVersion == null)
    		return "Unavailable";
    	
    	return installVersion.split("\\$")[0];
    }
    
   protected void install()
   {
		// Install runs only when external storage is mounted read-write; otherwise a toast asks
		// the user to detach the card from the PC.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(
					this, 
					"SD card is mounted elsewhere. Please remove any usb cable connections from this phone or unmount disk from PC", 
					Toast.LENGTH_LONG).show();
		}
		else
		{
			try
			{
		        String strZipped = "/sdcard/release_st.zip";
		        Utils.copy(this, R.raw.release_zip, strZipped);     //the second param comes from raw folder

		        Decompress dec = new Decompress(strZipped, "/sdcard/");
		        // The exclusion list is handed to the decompressor before unzip is called.
		        ArrayList<String> exclusionFiles =  new ArrayList<String>();
		        exclusionFiles.add("Libs/db.s3db");
		        dec.excludeOverWrite(exclusionFiles);
		        dec.unzip();
		        
		        // The temporary zip is removed only after extraction has finished.
		        Utils.deleteFile(strZipped);
		        
		        // record the current version as "versionName$versionCode"
		        //get current app's version
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
					    this.getPackageName(), 0);
				
				// Stored as versionName$versionCode, so versionName "1.2" with versionCode 7 gives
				// "1.2$7". getCurrentVersion keeps only "1.2".
				String appLatestVersion = String.format("%s$%d", info.versionName, info.versionCode);

		        Utils.writeFile(this, Constants.VERSION_FILE_PATH, appLatestVersion);
		        
		        // store the app's external files path

		        File extern = getExternalFilesDir(null); //save it on first sd card
		        String externPath = extern.getAbsolutePath();

		        Utils.writeFile(this, "/sdcard/Libs/path.txt", externPath);
		        // finally tell user install has been done. 
		        String message = getString(R.string.toast_success_installed);

		        Toast.makeText(
						this, 
						message, 
						Toast.LENGTH_LONG).show();
			}
			catch(Exception ex)
			{
				Toast.makeText(
						this, 
						ex.getMessage(), 
						Toast.LENGTH_LONG).show();
			}
		}
   }

    @Override
    public void onClick(View v) {
    	// Compares the clicked view with each button looked up by id. After an install, the label
    	// is refreshed so it shows the version just written.
    	View child = findViewById(R.id.button_Install);
    	
    	if(child.equals(v))
    	{
    		install();
    		
    		showCurrentVersion();
    	}
    	else 
    	{
    		child = findViewById(R.id.button_online_help);
    		if(child.equals(v))
    		{
    			startActivity(new Intent(
        				Intent.ACTION_VIEW, 
        				Uri.parse(
        						Constants.APP_URL)));
    		}
    	}
    }
}
