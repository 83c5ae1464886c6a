/*
 * Hosts the app's settings as a stack of preference screens, with one nested fragment class per
 * XML screen resource. The activity shows the root screen first. When a preference names a
 * fragment class, onPreferenceStartFragment builds that fragment, hands it the preference's extras
 * and swaps it in with a back-stack entry. Most fragments only inflate their XML. The rest read
 * static state from XCGuideActivity, such as file lists, picked files, device flags and the module
 * type, when they are created, and use it to fill list choices or to remove and restyle entries.
 * Most failures in these steps are caught and are logged only when diagmode is set.
 */
package misavia.xc_guide;

import static misavia.xc_guide.XCGuideActivity.AIR3_Tablet;
import static misavia.xc_guide.XCGuideActivity.FANETRadio_mod_type;
import static misavia.xc_guide.XCGuideActivity.FMuseCompeID;
import static misavia.xc_guide.XCGuideActivity.FoundAirZoneClasses;
import static misavia.xc_guide.XCGuideActivity.LT24namesGiven;
import static misavia.xc_guide.XCGuideActivity.LT24namesPicked;
import static misavia.xc_guide.XCGuideActivity.TTY2_Exists;
import static misavia.xc_guide.XCGuideActivity.VarioMode;
import static misavia.xc_guide.XCGuideActivity.WPchallKey;
import static misavia.xc_guide.XCGuideActivity.airClassesKey;
import static misavia.xc_guide.XCGuideActivity.airFilesKey;
import static misavia.xc_guide.XCGuideActivity.airspaceFileList;
import static misavia.xc_guide.XCGuideActivity.airspaceFilesPicked;
import static misavia.xc_guide.XCGuideActivity.defaultFileListEntry;
import static misavia.xc_guide.XCGuideActivity.diagmode;
import static misavia.xc_guide.XCGuideActivity.eink_settings_theme;
import static misavia.xc_guide.XCGuideActivity.haveAccelerometer;
import static misavia.xc_guide.XCGuideActivity.hotFilesKey;
import static misavia.xc_guide.XCGuideActivity.hotspotFileList;
import static misavia.xc_guide.XCGuideActivity.hotspotFilesPicked;
import static misavia.xc_guide.XCGuideActivity.ignoreAirZoneClasses;
import static misavia.xc_guide.XCGuideActivity.logger;
import static misavia.xc_guide.XCGuideActivity.mapMyIcon;
import static misavia.xc_guide.XCGuideActivity.satFeedList;
import static misavia.xc_guide.XCGuideActivity.satFeedsPicked;
import static misavia.xc_guide.XCGuideActivity.stationFinderKey;
import static misavia.xc_guide.XCGuideActivity.varioAudioFileList;
import static misavia.xc_guide.XCGuideActivity.waypointFileList;
import static misavia.xc_guide.XCGuideActivity.waypointFilesPicked;
import static misavia.xc_guide.XCGuideActivity.wptFilesKey;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;

/**
 * Handles the start-fragment callback itself, so each nested screen replaces the whole content of
 * android.R.id.content. Every screen fragment below is a public static nested class, which the
 * fragment factory needs in order to create it by name with a no-argument constructor, both here
 * and when the system recreates it.
 */
public class settings_activity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
//top level catchall for uncaught exceptions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so the theme already carries it when the
        // activity and its fragments build their views. Passing true lets the style's values
        // replace attributes the base theme already sets.
        if (eink_settings_theme) {
            super.getTheme().applyStyle(R.style.BOOXTheme,true);}
        super.onCreate(savedInstanceState);
        // Any exception from committing the first transaction is swallowed. With diagmode off
        // nothing is recorded, and the activity is left with no fragment in its content view.
        try{
            // Only on a first start: after recreation the fragment manager restores the screen
            // shown and its back stack. Replace leaves at most one fragment in the content view.
            if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new pref_frag_root())
                    .commit();}
        catch (Exception e){
            // logger is the shared log helper from XCGuideActivity. Only the exception message is
            // passed, not the stack trace, and every catch in this class follows the same pattern.
            if (diagmode) {
                logger("settings_activity onCreate " + e.getMessage());
            }
        }
    }
//top level catchall for uncaught exceptions
//implementing the callback method defined by OnPreferenceStartFragmentCallback
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Runs when a preference that names a fragment is clicked on the calling screen. caller is
        // not used, because the new screen always replaces whatever occupies android.R.id.content.
        try {
            // Instantiate the new Fragment
            Bundle args = pref.getExtras();
            // pref.getFragment() is the class name declared on the preference, and the factory
            // loads it through this activity's class loader. The name must therefore resolve to a
            // nested class here in binary form, for example
            // misavia.xc_guide.settings_activity$pref_frag_vario. Otherwise instantiate throws and
            // the catch below runs.
            final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(),
                    pref.getFragment());
            fragment.setArguments(args);
            // addToBackStack(null) records the swap without a name, so the Back key pops it and
            // restores the calling screen. Without it, Back would leave the activity instead of
            // returning one level up.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .commit();
        }
        catch (Exception e){
            if (diagmode) {
                logger("settings_activity onPreferenceStartFragment " + e.getMessage());
            }
        }
      // Returning true tells the preference library the request was handled, so it opens nothing
      // itself. true is returned even after the catch above has run, and in that case the screen
      // does not change.
      return true;
    }


    //general
    public static class pref_frag_root extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey comes from the fragment's arguments. When it is null the whole resource is
            // shown; otherwise only the PreferenceScreen with that key is shown. Every fragment
            // below passes it through the same way.
            setPreferencesFromResource(R.xml.pref_root, rootKey);
        }
    }

    /**
     * This and the other fragments that only call setPreferencesFromResource have no code of their
     * own. Their preferences are read and written by the preference library through its default
     * shared preferences, keyed by the keys in each XML file.
     */
    public static class pref_frag_layout extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_layout, rootKey);}}

    public static class pref_sensors extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_sensors,rootKey);}}

    public static class pref_frag_air3 extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_air3_settings, rootKey);
            try {
                // The removal runs only when TTY2_Exists is false. The icon and module-type
                // changes run only when TTY2_Exists is true and AIR3_Tablet is also set, so with
                // TTY2_Exists true and AIR3_Tablet false the screen stays exactly as the XML
                // defines it. If the XML has no screen_air3_settings key, findPreference returns
                // null, and the call on it throws into the catch below.
                if (!TTY2_Exists)
                    ((PreferenceScreen) findPreference("screen_air3_settings")).removePreference(getPreferenceScreen().findPreference("fanet_module_type"));
                else if (AIR3_Tablet) {
                    // getDrawable is given a null theme, so the icon resource loads without any
                    // theme attributes resolved against it.
                    Drawable air3_icon = getResources().getDrawable(R.drawable.air3_icon, null);
                    (getPreferenceScreen().findPreference("fanet_module_type")).setIcon(air3_icon);
                    //adjust Tx services of the Fanet FLARM connection to the module type
                    PreferenceScreen ps = findPreference("screen_air3_settings");
                    // Module type 2 loses the transmit-power entry. Types 1 and 2 each get their
                    // own tx-mode choices, and 0 or below keeps the list from the XML. For
                    // example, type 2 removes fanet_transmit_power and sets the list's stored
                    // values to 0 and 3, while type 1 keeps the power entry and stores 0 and 1.
                    if (FANETRadio_mod_type == 2)
                        ps.removePreference(getPreferenceScreen().findPreference("fanet_transmit_power"));
                    if (FANETRadio_mod_type > 0) {
                        // lp is looked up on ps, the same screen the power entry may just have
                        // been removed from. fanet_flarm_tx_mode is a different key, so that
                        // removal does not affect this lookup.
                        ListPreference lp = ps.findPreference("fanet_flarm_tx_mode");
                        if (FANETRadio_mod_type == 1) {
                            // Display texts and stored values pair by index: choosing the second
                            // entry saves the string 1. A value saved earlier that is not among
                            // the new values, such as 3 after a change to type 1, matches no entry
                            // in the list.
                            CharSequence[] entries = {"FLARM disabled", "FLARM Tx"};
                            CharSequence[] entry_values = {"0", "1"};
                            lp.setEntries(entries);
                            lp.setEntryValues(entry_values); }
                        if (FANETRadio_mod_type == 2) {
                            CharSequence[] entries = {"FLARM disabled", "FLARM Tx & Rx"};
                            // Under type 2 the second entry stores 3 rather than 1, so the same
                            // position in the list saves a different string than under type 1.
                            CharSequence[] entry_values = {"0", "3"};
                            lp.setEntries(entries);
                            lp.setEntryValues(entry_values); }}
                }
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_air3 " + e.getMessage()); }}
        }
    }
    public static class pref_frag_files_select extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_files_select, rootKey);
//set the options available to each file selection list
            CharSequence[] charSeqArr =
                    Utility.mergeArrListsChrSeq (waypointFileList,waypointFilesPicked,defaultFileListEntry);
            // mergeArrListsChrSeq receives the files found, the files already picked and
            // defaultFileListEntry. Its one array serves as both entries and values, so the text
            // shown for a file is exactly the string stored in the multi-select set.
            MultiSelectListPreference waypointFilesPref = getPreferenceScreen().findPreference(wptFilesKey);
            waypointFilesPref.setEntries(charSeqArr);
            waypointFilesPref.setEntryValues(charSeqArr);
            // charSeqArr is reassigned for each list. Each preference keeps the array object it
            // was given, so pointing the variable at a new array leaves the earlier lists
            // unchanged.
            charSeqArr =
                    Utility.mergeArrListsChrSeq (airspaceFileList,airspaceFilesPicked,defaultFileListEntry);
            MultiSelectListPreference airspaceFilesPref = getPreferenceScreen().findPreference(airFilesKey);
            airspaceFilesPref.setEntries(charSeqArr);
            airspaceFilesPref.setEntryValues(charSeqArr);
            charSeqArr =
                    Utility.mergeArrListsChrSeq (hotspotFileList,hotspotFilesPicked,defaultFileListEntry);
            MultiSelectListPreference hotspotFilesPref = getPreferenceScreen().findPreference(hotFilesKey);
            hotspotFilesPref.setEntries(charSeqArr);
            hotspotFilesPref.setEntryValues(charSeqArr);
            // wpttask and stationFinder are single-choice lists that share one option array. It
            // holds every waypoint file in waypointFileList order, followed by the two fixed
            // choices User waypoints and None. With files a.wpt and b.cup, the options are a.wpt,
            // b.cup, User waypoints, None. This method has no catch, so the XML must contain every
            // key looked up here; a null lookup throws out of onCreatePreferences.
            ListPreference wpttask = getPreferenceScreen().findPreference(WPchallKey);
            ListPreference stationFinder = getPreferenceScreen().findPreference(stationFinderKey);
            // Copying into a new ArrayList keeps the two fixed entries out of the shared static
            // waypointFileList. That list is read again by other fragments and must not grow each
            // time this screen opens.
            ArrayList<CharSequence> l = new ArrayList<>(waypointFileList);
            l.add("User waypoints");
            l.add("None");
            // The array passed to toArray already has the exact size, so toArray fills and returns
            // that same array rather than allocating another.
            charSeqArr = l.toArray(new CharSequence[l.size()]);
            wpttask.setEntries(charSeqArr);
            wpttask.setEntryValues(charSeqArr);
            stationFinder.setEntries(charSeqArr);
            stationFinder.setEntryValues(charSeqArr);}
    }
    public static class pref_frag_system_testpos extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_system_testpos, rootKey);}
    }
    public static class pref_frag_system_localhost extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_system_localhost, rootKey);}
    }
    public static class pref_frag_system extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_system, rootKey);}
    }
    public static class pref_frag_thermal extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_thermal, rootKey);}
    }
    public static class pref_frag_meteo extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_meteo, rootKey); }
    }
    public static class pref_frag_logging_igc extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_logging_igc, rootKey); }
    }
    public static class pref_frag_logging extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_logging, rootKey); }
    }
    /**
     * Builds the same option list as pref_frag_files_select for the same two keys. A change to the
     * fixed entries or their order must be made in both places for the two screens to offer the
     * same choices.
     */
    public static class pref_frag_navigation_tasks extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_navigation_tasks, rootKey);
            // No catch guards this body either, so pref_navigation_tasks must define both keys or
            // creating the screen fails.
            ListPreference waypointtask = getPreferenceScreen().findPreference(WPchallKey);
            ListPreference stationFinder = getPreferenceScreen().findPreference(stationFinderKey);
            ArrayList<CharSequence> l = new ArrayList<>(waypointFileList);
            l.add("User waypoints");
            l.add("None");
            CharSequence[] charSeqArr = l.toArray(new CharSequence[l.size()]);
            waypointtask.setEntries(charSeqArr);
            waypointtask.setEntryValues(charSeqArr);
            stationFinder.setEntries(charSeqArr);
            stationFinder.setEntryValues(charSeqArr);}
    }
    public static class pref_frag_navigation extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_navigation, rootKey);
            // Fills only the waypoint multi-select, built exactly as in pref_frag_files_select,
            // from the same found and picked lists.
            CharSequence[] charSeqArr =
                    Utility.mergeArrListsChrSeq (waypointFileList,waypointFilesPicked,defaultFileListEntry);
            MultiSelectListPreference waypointFilesPref = getPreferenceScreen().findPreference(wptFilesKey);
            waypointFilesPref.setEntries(charSeqArr);
            waypointFilesPref.setEntryValues(charSeqArr);
        }
    }
    public static class pref_frag_airspace extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_airspace, rootKey);
            // The airspace file list is built like the waypoint and hotspot lists in
            // pref_frag_files_select, with defaultFileListEntry as the third argument.
            CharSequence[] charSeqArr =
                    Utility.mergeArrListsChrSeq (airspaceFileList,airspaceFilesPicked,defaultFileListEntry);
            MultiSelectListPreference airspaceFilesPref = getPreferenceScreen().findPreference(airFilesKey);
            airspaceFilesPref.setEntries(charSeqArr);
            airspaceFilesPref.setEntryValues(charSeqArr);
            // The class list passes an empty string where the file lists pass
            // defaultFileListEntry. The second list given is ignoreAirZoneClasses, so classes held
            // there are merged into the choices together with those in FoundAirZoneClasses.
            charSeqArr =
                    Utility.mergeArrListsChrSeq (FoundAirZoneClasses,ignoreAirZoneClasses,"");
            MultiSelectListPreference airclassesPref = getPreferenceScreen().findPreference(airClassesKey);
            airclassesPref.setEntries(charSeqArr);
            airclassesPref.setEntryValues(charSeqArr);}
    }
    public static class pref_frag_pilot_list extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_pilot_list, rootKey);}
    }
    public static class pref_frag_google_map_detail extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_google_map_detail, rootKey);}
    }
    public static class pref_frag_google_map_coords extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_google_map_coords, rootKey);}
    }
    public static class pref_frag_google_map extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_google_map, rootKey);}
    }
    public static class pref_frag_livetracking_email extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_email, rootKey);}
    }
    public static class pref_frag_livetracking_puretrack extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_puretrack, rootKey);}
    }
    public static class pref_frag_livetracking_sportstrack extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_sportstrack, rootKey);}
    }
    public static class pref_frag_livetracking_loctome extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_loctome, rootKey);}
    }
    public static class pref_frag_livetracking_telegram extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_telegram, rootKey);}
    }
    public static class pref_frag_livetracking_flarm extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_flarm, rootKey);}
    }
    public static class pref_frag_livetracking_fanet extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_fanet, rootKey);}
    }
    public static class pref_frag_livetracking_adsb extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_adsb, rootKey);}
    }
    public static class pref_frag_livetracking_safesky extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_safesky, rootKey);}
    }
    public static class pref_frag_livetracking_xcglobe extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_xcglobe, rootKey);}
    }
    public static class pref_frag_livetracking_ogn extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_ogn, rootKey);}
    }
    public static class pref_frag_livetracking_airwhere extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_airwhere, rootKey);}
    }
    public static class pref_frag_livetracking_flymaster extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_flymaster, rootKey);
            try {
                // f6trackersosswap stays only when mapMyIcon equals 22 and FMuseCompeID is true;
                // if either condition fails, it is removed. For example, mapMyIcon 22 with
                // FMuseCompeID false removes it, and so does any other icon value whatever the
                // flag.
                if ((mapMyIcon != 22) || (!FMuseCompeID))
                        ((PreferenceScreen) findPreference("screen_flymaster")).removePreference(getPreferenceScreen().findPreference("f6trackersosswap"));
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_livetracking_flymaster " + e.getMessage());
                }
            }
        }
    }
    public static class pref_frag_livetracking_skylines extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_skylines, rootKey);}
    }
    public static class pref_frag_livetracking_livetrack24 extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking_livetrack24, rootKey);
            try {
                // The choices are every name in LT24namesGiven in its order, followed by each
                // picked name not already present, in pick order. Given A, B and picked B, C, the
                // list is A, B, C. Appending the picked extras keeps names saved earlier
                // selectable even when they are no longer in the given list.
                MultiSelectListPreference lt24disp = getPreferenceScreen().findPreference("savedlt24multiselect");
                ArrayList<CharSequence> opt = new ArrayList<>(LT24namesGiven);
                // Each check runs against opt as it grows, so a name repeated in LT24namesPicked
                // is added once. Repeats already inside LT24namesGiven are copied as they are.
                // contains compares with equals.
                for (int i=0;i<LT24namesPicked.size();i++) {
                    if (!opt.contains(LT24namesPicked.get(i)))
                        opt.add(LT24namesPicked.get(i)); }
                CharSequence[] charSeqArr = opt.toArray(new CharSequence[opt.size()]);
                // Entries and values are the same names, so the stored selection set holds the
                // names themselves.
                lt24disp.setEntries(charSeqArr);
                lt24disp.setEntryValues(charSeqArr);
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_livetracking_livetrack24 LT24namesPicked " + e.getMessage()); }}
        }
    }
    public static class pref_frag_livetracking extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_livetracking, rootKey);
            try {
                // Same merge as the livetrack24 screen: every feed in satFeedList, then each
                // picked feed not already present, in pick order. With feeds X, Y and picked Z,
                // the choices are X, Y, Z, so a saved feed missing from satFeedList can still be
                // seen and unticked.
                MultiSelectListPreference satdisp = getPreferenceScreen().findPreference("savedsatmultiselect");
                ArrayList<CharSequence> opt = new ArrayList<>(satFeedList);
                for (int i=0;i<satFeedsPicked.size();i++) {
                    if (!opt.contains(satFeedsPicked.get(i)))
                        opt.add(satFeedsPicked.get(i)); }
                CharSequence[] charSeqArr = opt.toArray(new CharSequence[opt.size()]);
                satdisp.setEntries(charSeqArr);
                satdisp.setEntryValues(charSeqArr);
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_livetracking satFeedsPicked " + e.getMessage()); }}
        }
    }
    public static class pref_frag_custom_buttons_itag extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_custom_buttons_functions, rootKey);
            try {
                // Without AIR3_Tablet the four button-action entries f1butclkaction to
                // f4butclkaction are removed one at a time. If one key is missing, the exception
                // skips the removals after it, so those later entries remain on screen.
                if (!AIR3_Tablet) {
                    PreferenceScreen ps = findPreference("screen_itag");
                    ps.removePreference(getPreferenceScreen().findPreference("f1butclkaction"));
                    ps.removePreference(getPreferenceScreen().findPreference("f2butclkaction"));
                    ps.removePreference(getPreferenceScreen().findPreference("f3butclkaction"));
                    ps.removePreference(getPreferenceScreen().findPreference("f4butclkaction"));}
                }
            catch (Exception e) {
                        if (diagmode) {
                            logger("settings_activity pref_frag_custom_buttons_itag " + e.getMessage());
                        }
                    }
        }
    }
    public static class pref_frag_generic extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_ble_generic, rootKey);}
    }
    public static class pref_frag_xctracer extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_ble_xctracer, rootKey);}
    }
    public static class pref_frag_fanet_flarm extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Runs the same steps as pref_frag_air3, but on the screen_fanet_flarm screen. The
            // module-type rules in the two bodies must change together for both screens to offer
            // the same choices for a given FANETRadio_mod_type.
            setPreferencesFromResource(R.xml.pref_fanet_flarm, rootKey);
            try {
                if (!TTY2_Exists)
                    ((PreferenceScreen) findPreference("screen_fanet_flarm")).removePreference(getPreferenceScreen().findPreference("fanet_module_type"));
                else if (AIR3_Tablet) {
                    Drawable air3_icon = getResources().getDrawable(R.drawable.air3_icon, null);
                    (getPreferenceScreen().findPreference("fanet_module_type")).setIcon(air3_icon);
                    //adjust Tx services of the Fanet FLARM connection to the module type
                    PreferenceScreen ps = findPreference("screen_fanet_flarm");
                    // As in pref_frag_air3: type 2 drops fanet_transmit_power and stores 0 or 3,
                    // type 1 stores 0 or 1, and 0 or below keeps the XML list.
                    if (FANETRadio_mod_type == 2)
                        ps.removePreference(getPreferenceScreen().findPreference("fanet_transmit_power"));
                    if (FANETRadio_mod_type > 0) {
                        ListPreference lp = ps.findPreference("fanet_flarm_tx_mode");
                        if (FANETRadio_mod_type == 1) {
                            CharSequence[] entries = {"FLARM disabled", "FLARM Tx"};
                            CharSequence[] entry_values = {"0", "1"};
                            lp.setEntries(entries);
                            lp.setEntryValues(entry_values); }
                        if (FANETRadio_mod_type == 2) {
                            CharSequence[] entries = {"FLARM disabled", "FLARM Tx & Rx"};
                            CharSequence[] entry_values = {"0", "3"};
                            lp.setEntries(entries);
                            lp.setEntryValues(entry_values); } }
                }
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_fanet_flarm " + e.getMessage()); }}
      }
    }
    public static class pref_frag_connections extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_connections, rootKey);
            // Both flags must be set for the itagf1f2settings entry to get the combined title and
            // icon; otherwise the XML title and icon stay. There is no catch in this body, so
            // pref_connections must contain that key whenever both flags can be true.
            if (TTY2_Exists && AIR3_Tablet) {
                (getPreferenceScreen().findPreference("itagf1f2settings")).setTitle("iTag & Air3 F1 F2 actions");
                Drawable itag_air3_icon = getResources().getDrawable(R.drawable.itag_air3_icon, null);
                (getPreferenceScreen().findPreference("itagf1f2settings")).setIcon(itag_air3_icon);
            }
        }
    }
    public static class pref_frag_units extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_units, rootKey);}
    }
    public static class pref_frag_vario extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_vario, rootKey);
    //set the options for Vario Sound File select list
            try {
                // Each file in varioAudioFileList becomes one choice whose display text and stored
                // value are the same name, in list order. An empty list leaves the preference with
                // no choices.
                ListPreference variosoundfile =
                        getPreferenceScreen().findPreference("variosoundfile");
                CharSequence[] charSeqArr = varioAudioFileList.toArray(
                        new CharSequence[varioAudioFileList.size()]);
                variosoundfile.setEntries(charSeqArr);
                variosoundfile.setEntryValues(charSeqArr);
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_vario " + e.getMessage());
                }
            }
        }
    }
    public static class pref_frag_flight_computer extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_flight_computer, rootKey);
    //disable Use BaroAlt when Vario OFF
            try {
                // The entry is enabled only while VarioMode is above 0. At 0 or below it stays
                // visible but cannot be changed, and its stored value is kept as it was.
                getPreferenceScreen().findPreference("flt_comp_baro_alt").setEnabled(
                        VarioMode > 0);
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_flight_computer " + e.getMessage());
                }
            }
    //disable UsePhoneGSensor when phone does not have sensor
            try {
                // This step is in its own try block so that a failure in the baro step above does
                // not skip it. usegmeter is enabled exactly when haveAccelerometer is true.
                getPreferenceScreen().findPreference("usegmeter").setEnabled(
                        haveAccelerometer);
            } catch (Exception e) {
                if (diagmode) {
                    logger("settings_activity pref_frag_flight_computer " + e.getMessage());
                }
            }
        }
    }
    public static class pref_frag_user_interface extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_user_interface, rootKey);}
    }
}
