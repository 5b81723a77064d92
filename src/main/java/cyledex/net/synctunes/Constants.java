/*
 * Holds fixed file paths, a package name and the web address the activity opens.
 */
package cyledex.net.synctunes;

public interface Constants {
	
	String VERSION_FILE_PATH = "/sdcard/Libs/version.txt";
	String LICENSE_FILE_PATH = "/sdcard/Libs/lic.txt";
	String PACKAGE_PAID_APP = "net.example.synctunespro";
	String APP_URL = "http://android.synctunes.example/sync-tunes";
	
}
