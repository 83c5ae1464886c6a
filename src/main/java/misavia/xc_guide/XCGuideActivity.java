/*
 * Rebuilds the app-wide static state each time the activity comes to the front, so other screens
 * read up-to-date values without holding a reference to it. onResume first records device facts,
 * then reads preferences, then lists the files in the app's external folders. Last, it scans the
 * picked airspace files for their classes. That scan has to run after airspaceFilesPicked has been
 * reloaded, because it reads that list. The options menu opens one of two settings activities.
 */
package misavia.xc_guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * The launcher. Holds the state that the settings screens, drawings and network parts read, and
 * refreshes it from the preferences and the app's file folders each time it comes to the front.
 */
public class XCGuideActivity extends AppCompatActivity {

    /**
     * Reassigned on every onResume, from preferences or from the device, so a value read before
     * the first resume is only the Java default of false.
     */
    public static boolean diagmode, eink_settings_theme, haveAccelerometer, AIR3_Tablet, FMuseCompeID;
    // set by parts of the app outside this project: the serial port, the map and live tracking
    public static boolean TTY2_Exists;
    /**
     * None of these three is assigned in this class: mapMyIcon starts at 0 and the two lists start
     * empty.
     */
    public static int mapMyIcon;
    public static ArrayList<String> LT24namesGiven = new ArrayList<>();
    public static ArrayList<String> satFeedList = new ArrayList<>();

    /**
     * The first two are parsed from string preferences, and the third holds the platform SDK
     * level.
     */
    public static int VarioMode, FANETRadio_mod_type, androidVersionInt;
    /**
     * Set in onResume, while the two Network fields are not assigned in this class and stay null
     * until something else sets them.
     */
    public static ConnectivityManager myConnectivityManager;
    public static Network myCellNetwork, myWiFiNetwork;

    // preference keys, as in res/xml
    public static final String wptFilesKey = "waypoint_files";
    public static final String airFilesKey = "airspace_files";
    public static final String hotFilesKey = "hotspot_files";
    public static final String WPchallKey = "wp_challenge_file";
    public static final String stationFinderKey = "station_finder_file";
    public static final String airClassesKey = "airspace_classes_ignored";

    public static final String defaultFileListEntry = "Default";
    public static final String arrowageunk = "#808080";   // arrow colour for an unknown age
    /**
     * Metres per nautical mile.
     */
    public static final float NMtometres = 1852;

    /**
     * onResume replaces every one of these lists with a new object, so a reference kept from an
     * earlier resume goes stale rather than being updated.
     */
    public static ArrayList<String> waypointFileList = new ArrayList<>(), waypointFilesPicked = new ArrayList<>();
    public static ArrayList<String> airspaceFileList = new ArrayList<>(), airspaceFilesPicked = new ArrayList<>();
    public static ArrayList<String> hotspotFileList = new ArrayList<>(), hotspotFilesPicked = new ArrayList<>();
    public static ArrayList<String> varioAudioFileList = new ArrayList<>();
    public static ArrayList<String> FoundAirZoneClasses = new ArrayList<>(), ignoreAirZoneClasses = new ArrayList<>();
    public static ArrayList<String> LT24namesPicked = new ArrayList<>();
    public static ArrayList<String> satFeedsPicked = new ArrayList<>();

    public static void logger(String text) {
        Log.i("XCGlog", text);
    }

    @Override
    protected void onResume() {
        // Android requires the call to super before anything else in onResume.
        super.onResume();
        androidVersionInt = Build.VERSION.SDK_INT;
        myConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no such sensor.
        haveAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        // Upper-casing the model first lets "air3" or "Air3" match too.
        AIR3_Tablet = Build.MODEL.toUpperCase().contains("AIR3");

        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        diagmode = myPreferences.getBoolean("diagmode", false);
        eink_settings_theme = myPreferences.getBoolean("eink_settings_theme", false);
        // Preferences store these as strings, defaulting to "0"; a stored value that is not an
        // integer makes parseInt throw NumberFormatException.
        VarioMode = Integer.parseInt(myPreferences.getString("vario_mode", "0"));
        FANETRadio_mod_type = Integer.parseInt(myPreferences.getString("fanet_module_type", "0"));
        FMuseCompeID = myPreferences.getBoolean("fm_use_compe_id", false);
        // Each absent key gives an empty list, and the order follows the set's iteration order,
        // which is not defined.
        waypointFilesPicked = picked(myPreferences, wptFilesKey);
        airspaceFilesPicked = picked(myPreferences, airFilesKey);
        hotspotFilesPicked = picked(myPreferences, hotFilesKey);
        ignoreAirZoneClasses = picked(myPreferences, airClassesKey);
        LT24namesPicked = picked(myPreferences, "savedlt24multiselect");
        satFeedsPicked = picked(myPreferences, "savedsatmultiselect");

        // Plain file names, with no folder part, as picked() also stores them.
        waypointFileList = fileNames("waypoints");
        airspaceFileList = fileNames("airspace");
        hotspotFileList = fileNames("hotspots");
        varioAudioFileList = fileNames("vario_audio");

        // each class named once in the "AC x" lines of the picked airspace files
        FoundAirZoneClasses = new ArrayList<>();
        // A class named in several files is kept once; for example "AC D" in two files yields one
        // "D".
        for (int i = 0; i < airspaceFilesPicked.size(); i++) {
            // A picked name that is no longer in the folder makes FileReader throw
            // FileNotFoundException, an IOException caught below, so the loop moves on to the next
            // file.
            File airFile = new File(getExternalFilesDir("airspace"), airspaceFilesPicked.get(i));
            try (BufferedReader reader = new BufferedReader(new FileReader(airFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines starting with exactly "AC " (upper case, one space) match;
                    // substring(3).trim() turns "AC  D " into "D".
                    if (line.startsWith("AC ") && !FoundAirZoneClasses.contains(line.substring(3).trim()))
                        FoundAirZoneClasses.add(line.substring(3).trim());
                }
            } catch (IOException e) {
                // The failure is logged only in diagnostic mode; otherwise that file adds no
                // classes.
                if (diagmode) logger("XCGuideActivity airspace classes " + e.getMessage());
            }
        }
    }

    /**
     * Passing null as the default tells an absent key apart from a stored empty set; both give an
     * empty list.
     */
    private static ArrayList<String> picked(SharedPreferences myPreferences, String key) {
        Set<String> saved = myPreferences.getStringSet(key, null);
        // The set is copied because the set that SharedPreferences returns must not be modified.
        return (saved == null) ? new ArrayList<>() : new ArrayList<>(saved);
    }

    // names of the files in the app's own folder of that type
    private ArrayList<String> fileNames(String folder) {
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, so the check below
        // yields an empty list instead.
        File[] files = getExternalFilesDir(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped.
                if (file.isFile()) names.add(file.getName());
            }
        }
        return names;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; ids not matched here go to super.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, settings_activity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_user_interface) {
            startActivity(new Intent(this, settings_user_interface_activity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
