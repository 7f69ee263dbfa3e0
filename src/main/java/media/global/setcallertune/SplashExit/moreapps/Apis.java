/*
 * Mutable static values shared across the app: a key, an id, a service base URL, a device id, the
 * shared app-entry list and two more strings.
 */
package media.global.setcallertune.SplashExit.moreapps;

import java.util.ArrayList;

public class Apis {

	public static String APIKEY = "YOUR_API_KEY";
	public static String GLOB_ID="401";
	public static String Host="http://moreapps.example/diversity/service/app_link/";

	public static String DEVICE_ID = "";
	public static ArrayList<MoreHolder> apps_list = new ArrayList<>();
	public static String PRIVACY_POLICY = "";
	public static String MORE_APPS = "";
}
