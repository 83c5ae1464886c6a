/*
 * Robolectric tests for settings_activity, settings_user_interface_activity and the older
 * My_Preferences_Activity. Each test sets static fields of XCGuideActivity (device flags, file
 * lists, picks) and then opens a screen, because the screens read those fields when they are
 * built. It then checks which preferences exist and their entry values, icons, titles and enabled
 * states. Screens are opened by passing a synthetic Preference to onPreferenceStartFragment. The
 * main looper is idled afterwards so fragment transactions commit before the fragment in
 * android.R.id.content is read.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private settings_activity activity;

    @Before
    public void setUp() {
        // Tests change these three flags, so each test starts with them off before the activity
        // builds its screens.
        XCGuideActivity.eink_settings_theme = false;
        XCGuideActivity.TTY2_Exists = false;
        XCGuideActivity.AIR3_Tablet = false;
        activity = Robolectric.buildActivity(settings_activity.class).setup().get();
        // This runs the pending fragment transaction that shows the root screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragmentCompat shown(AppCompatActivity a) {
        // The visible screen is whatever fragment occupies the content container, and it changes
        // after each transaction.
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // opens a screen the way a tapped entry does
    private PreferenceFragmentCompat open(Class<?> fragment) {
        return open(activity, fragment);
    }

    /**
     * The intersection bound lets one helper drive both settings_activity and
     * settings_user_interface_activity. The current screen is passed as the caller, just as a real
     * tap would do.
     */
    private static <A extends AppCompatActivity & PreferenceFragmentCompat.OnPreferenceStartFragmentCallback>
    PreferenceFragmentCompat open(A a, Class<?> fragment) {
        Preference entry = new Preference(a);
        entry.setFragment(fragment.getName());
        a.onPreferenceStartFragment(shown(a), entry);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(a);
    }

    /**
     * ListPreference and MultiSelectListPreference share no entry-value accessor, so each is cast
     * separately; any other type would throw ClassCastException. Entry values are collected, not
     * display entries.
     */
    private static ArrayList<String> entries(Preference p) {
        ArrayList<String> l = new ArrayList<>();
        for (CharSequence c : (p instanceof ListPreference) ? ((ListPreference) p).getEntryValues()
                : ((MultiSelectListPreference) p).getEntryValues()) l.add(c.toString());
        return l;
    }

    /**
     * Depth-first walk. For each entry that names a fragment, it clicks the entry, checks that the
     * opened page is that fragment's class, records it and recurses into its entries. It then
     * presses back and checks that the back stack depth is as before, so every screen must both
     * open and close cleanly.
     */
    private void tapEveryEntry(PreferenceGroup screen, Set<String> reached) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            if (entry.getFragment() == null) continue;
            int depth = activity.getSupportFragmentManager().getBackStackEntryCount();
            entry.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragmentCompat page = shown(activity);
            assertEquals(entry.getFragment(), page.getClass().getName());
            reached.add(page.getClass().getName());
            tapEveryEntry(page.getPreferenceScreen(), reached);
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(depth, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void everySettingsScreenOpensFromTheRootAndBackReturns() {
        PreferenceFragmentCompat root = shown(activity);
        assertTrue(root instanceof settings_activity.pref_frag_root);
        Set<String> reached = new HashSet<>();
        tapEveryEntry(root.getPreferenceScreen(), reached);
        // After the walk, back must have returned all the way to the root.
        assertTrue(shown(activity) instanceof settings_activity.pref_frag_root);

        Set<String> all = new HashSet<>();
        // getClasses lists public member classes, so every public nested settings screen except
        // the root is expected. There must be 43 of them, and each must be reachable by tapping
        // from the root.
        for (Class<?> c : settings_activity.class.getClasses())
            if (PreferenceFragmentCompat.class.isAssignableFrom(c) && c != settings_activity.pref_frag_root.class)
                all.add(c.getName());
        assertEquals(43, all.size());
        assertEquals(all, reached);
    }

    @Test
    public void fileListsHoldTheFilesThePicksAndTheDefaultOnce() {
        // The picks include old.wpt, which is absent from the file list, and "Default", to test
        // merging.
        XCGuideActivity.waypointFileList = new ArrayList<>(Arrays.asList("a.wpt", "b.wpt"));
        XCGuideActivity.waypointFilesPicked = new ArrayList<>(Arrays.asList("b.wpt", "old.wpt", "Default"));
        XCGuideActivity.airspaceFileList = new ArrayList<>(Arrays.asList("alps.txt"));
        XCGuideActivity.airspaceFilesPicked = new ArrayList<>();
        XCGuideActivity.hotspotFileList = new ArrayList<>();
        XCGuideActivity.hotspotFilesPicked = new ArrayList<>(Arrays.asList("h.kml"));
        XCGuideActivity.FoundAirZoneClasses = new ArrayList<>(Arrays.asList("C", "D"));
        XCGuideActivity.ignoreAirZoneClasses = new ArrayList<>(Arrays.asList("D", "Q"));

        PreferenceFragmentCompat files = open(settings_activity.pref_frag_files_select.class);
        // The list is "Default" followed by the files and the picks, with "Default" and b.wpt each
        // appearing once even though both are also picked.
        assertEquals(Arrays.asList("Default", "a.wpt", "b.wpt", "old.wpt"),
                entries(files.findPreference(XCGuideActivity.wptFilesKey)));
        assertEquals(Arrays.asList("Default", "alps.txt"),
                entries(files.findPreference(XCGuideActivity.airFilesKey)));
        assertEquals(Arrays.asList("Default", "h.kml"),
                entries(files.findPreference(XCGuideActivity.hotFilesKey)));
        // The challenge and station-finder lists hold only the real files plus "User waypoints"
        // and "None", with no picked-only file and no "Default".
        ArrayList<String> challenge = new ArrayList<>(Arrays.asList("a.wpt", "b.wpt", "User waypoints", "None"));
        assertEquals(challenge, entries(files.findPreference(XCGuideActivity.WPchallKey)));
        assertEquals(challenge, entries(files.findPreference(XCGuideActivity.stationFinderKey)));
        // Building these lists must not add entries to the shared waypointFileList.
        assertEquals(2, XCGuideActivity.waypointFileList.size());

        PreferenceFragmentCompat tasks = open(settings_activity.pref_frag_navigation_tasks.class);
        assertEquals(challenge, entries(tasks.findPreference(XCGuideActivity.stationFinderKey)));
        PreferenceFragmentCompat navigation = open(settings_activity.pref_frag_navigation.class);
        assertEquals(Arrays.asList("Default", "a.wpt", "b.wpt", "old.wpt"),
                entries(navigation.findPreference(XCGuideActivity.wptFilesKey)));
        PreferenceFragmentCompat airspace = open(settings_activity.pref_frag_airspace.class);
        // The class list merges found and ignored classes once each: C, D, then the ignored-only
        // Q.
        assertEquals(Arrays.asList("C", "D", "Q"),
                entries(airspace.findPreference(XCGuideActivity.airClassesKey)));
    }

    @Test
    public void air3AndFanetScreensFollowTheModuleType() {
        // Both screens follow the same rules. Each case reopens the screen, because the flags are
        // read only when it is built.
        for (Class<?> screen : Arrays.asList(settings_activity.pref_frag_air3.class, settings_activity.pref_frag_fanet_flarm.class)) {
            XCGuideActivity.TTY2_Exists = false;
            PreferenceFragmentCompat page = open(screen);
            // With no TTY2 module there is no module-type choice, and all three transmit modes are
            // offered.
            assertNull(page.findPreference("fanet_module_type"));
            assertEquals(3, ((ListPreference) page.findPreference("fanet_flarm_tx_mode")).getEntryValues().length);

            XCGuideActivity.TTY2_Exists = true;
            XCGuideActivity.AIR3_Tablet = true;
            XCGuideActivity.FANETRadio_mod_type = 1;
            page = open(screen);
            // On an AIR3 tablet with module type 1, the type carries an icon, transmit power is
            // shown, and the modes are 0 and 1.
            assertNotNull(page.findPreference("fanet_module_type").getIcon());
            assertNotNull(page.findPreference("fanet_transmit_power"));
            assertEquals(Arrays.asList("0", "1"), entries(page.findPreference("fanet_flarm_tx_mode")));

            XCGuideActivity.FANETRadio_mod_type = 2;
            page = open(screen);
            // Module type 2 hides transmit power and offers modes 0 and 3.
            assertNull(page.findPreference("fanet_transmit_power"));
            assertEquals(Arrays.asList("0", "3"), entries(page.findPreference("fanet_flarm_tx_mode")));

            XCGuideActivity.AIR3_Tablet = false;
            page = open(screen);
            // Without the AIR3 tablet flag, the module type loses its icon and transmit power
            // returns, even with type 2.
            assertNull(page.findPreference("fanet_module_type").getIcon());
            assertNotNull(page.findPreference("fanet_transmit_power"));
        }
    }

    @Test
    public void liveTrackingListsMergeGivenAndPickedNamesOnce() {
        XCGuideActivity.LT24namesGiven = new ArrayList<>(Arrays.asList("A", "B"));
        XCGuideActivity.LT24namesPicked = new ArrayList<>(Arrays.asList("B", "C"));
        XCGuideActivity.satFeedList = new ArrayList<>(Arrays.asList("feed1"));
        XCGuideActivity.satFeedsPicked = new ArrayList<>(Arrays.asList("feed2", "feed1"));
        // The given names come first, then the picked names not already given, so B appears once.
        assertEquals(Arrays.asList("A", "B", "C"), entries(
                open(settings_activity.pref_frag_livetracking_livetrack24.class).findPreference("savedlt24multiselect")));
        // Feed lists merge the same way: feed1 from the list, then only the picked feed2.
        assertEquals(Arrays.asList("feed1", "feed2"), entries(
                open(settings_activity.pref_frag_livetracking.class).findPreference("savedsatmultiselect")));
    }

    @Test
    public void flymasterKeepsTheSosSwapOnlyForIcon22WithCompetitionId() {
        // The SOS swap entry exists only when the icon is 22 and the competition ID is on; each of
        // the other two cases removes it.
        XCGuideActivity.mapMyIcon = 22;
        XCGuideActivity.FMuseCompeID = true;
        assertNotNull(open(settings_activity.pref_frag_livetracking_flymaster.class).findPreference("f6trackersosswap"));
        XCGuideActivity.FMuseCompeID = false;
        assertNull(open(settings_activity.pref_frag_livetracking_flymaster.class).findPreference("f6trackersosswap"));
        XCGuideActivity.FMuseCompeID = true;
        XCGuideActivity.mapMyIcon = 3;
        assertNull(open(settings_activity.pref_frag_livetracking_flymaster.class).findPreference("f6trackersosswap"));
    }

    @Test
    public void itagButtonsAndConnectionsFollowTheAir3Tablet() {
        PreferenceFragmentCompat buttons = open(settings_activity.pref_frag_custom_buttons_itag.class);
        // setUp turned the AIR3 tablet off, so the four F-button actions are absent and only the
        // iTag action remains.
        for (int i = 1; i <= 4; i++) assertNull(buttons.findPreference("f" + i + "butclkaction"));
        assertNotNull(buttons.findPreference("itagbutclkaction"));
        PreferenceFragmentCompat connections = open(settings_activity.pref_frag_connections.class);
        assertEquals("iTag buttons", connections.findPreference("itagf1f2settings").getTitle().toString());

        XCGuideActivity.AIR3_Tablet = true;
        buttons = open(settings_activity.pref_frag_custom_buttons_itag.class);
        for (int i = 1; i <= 4; i++) assertNotNull(buttons.findPreference("f" + i + "butclkaction"));
        assertNotNull(buttons.findPreference("itagbutclkaction"));
        // The AIR3 tablet alone shows the F-button actions but keeps the plain title. The title
        // and icon change only once TTY2 also exists.
        assertEquals("iTag buttons", open(settings_activity.pref_frag_connections.class)
                .findPreference("itagf1f2settings").getTitle().toString());
        XCGuideActivity.TTY2_Exists = true;
        Preference itag = open(settings_activity.pref_frag_connections.class).findPreference("itagf1f2settings");
        assertEquals("iTag & Air3 F1 F2 actions", itag.getTitle().toString());
        assertNotNull(itag.getIcon());
    }

    @Test
    public void varioListsSoundFilesAndFlightComputerFollowsVarioAndSensor() {
        XCGuideActivity.varioAudioFileList = new ArrayList<>(Arrays.asList("beep.ogg", "tone.ogg"));
        // The sound list offers exactly the audio files, in the same order.
        assertEquals(XCGuideActivity.varioAudioFileList,
                entries(open(settings_activity.pref_frag_vario.class).findPreference("variosoundfile")));

        // Vario mode 0 disables the barometric altitude option, and an accelerometer enables the
        // g-meter option. The opposite values reverse both.
        XCGuideActivity.VarioMode = 0;
        XCGuideActivity.haveAccelerometer = true;
        PreferenceFragmentCompat computer = open(settings_activity.pref_frag_flight_computer.class);
        assertFalse(computer.findPreference("flt_comp_baro_alt").isEnabled());
        assertTrue(computer.findPreference("usegmeter").isEnabled());
        XCGuideActivity.VarioMode = 1;
        XCGuideActivity.haveAccelerometer = false;
        computer = open(settings_activity.pref_frag_flight_computer.class);
        assertTrue(computer.findPreference("flt_comp_baro_alt").isEnabled());
        assertFalse(computer.findPreference("usegmeter").isEnabled());
    }

    /**
     * Reads the resolved colorBackground of the activity theme, where 0xFFFFFFFF is opaque white.
     */
    private static int windowBackground(android.app.Activity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    @Test
    public void userInterfaceActivityOpensItsScreenAndTakesTheEinkTheme() {
        settings_user_interface_activity ui = Robolectric.buildActivity(settings_user_interface_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = shown(ui);
        assertTrue(page instanceof settings_activity.pref_frag_user_interface);
        assertNotNull(page.findPreference("eink_settings_theme"));
        // Without the e-ink flag, the background is some colour other than white.
        assertTrue(windowBackground(ui) != 0xFFFFFFFF);

        Preference entry = new Preference(ui);
        entry.setFragment(settings_activity.pref_frag_units.class.getName());
        // true means the activity handled the request and showed the new screen itself. Back must
        // then return to the user-interface screen, not close it.
        assertTrue(ui.onPreferenceStartFragment(page, entry));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ui) instanceof settings_activity.pref_frag_units);
        ui.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ui) instanceof settings_activity.pref_frag_user_interface);

        // The theme is chosen when an activity is created, so both activities are built anew after
        // setting the flag, and both must use white.
        XCGuideActivity.eink_settings_theme = true;
        ui = Robolectric.buildActivity(settings_user_interface_activity.class).setup().get();
        assertEquals(0xFFFFFFFF, windowBackground(ui));
        settings_activity settings = Robolectric.buildActivity(settings_activity.class).setup().get();
        assertEquals(0xFFFFFFFF, windowBackground(settings));
    }

    @Test
    public void anOpenScreenAndTheBackStackSurviveRecreation() {
        ActivityController<settings_activity> settings = Robolectric.buildActivity(settings_activity.class).setup();
        activity = settings.get();
        open(settings_activity.pref_frag_units.class);
        // Recreation must restore the open units screen and keep the root beneath it on the back
        // stack.
        activity = settings.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof settings_activity.pref_frag_units);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof settings_activity.pref_frag_root);

        ActivityController<settings_user_interface_activity> ui = Robolectric.buildActivity(settings_user_interface_activity.class).setup();
        // The user-interface activity must also restore its nested screen and keep its own root
        // under it.
        open(ui.get(), settings_activity.pref_frag_units.class);
        ui.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ui.get()) instanceof settings_activity.pref_frag_units);
        ui.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ui.get()) instanceof settings_activity.pref_frag_user_interface);

        // the older screen opens a nested screen as a dialog
        ActivityController<My_Preferences_Activity> old = Robolectric.buildActivity(My_Preferences_Activity.class).setup();
        android.preference.PreferenceScreen root = oldScreen(old.get()).getPreferenceScreen();
        // Finds the adapter row that holds this exact preference object and simulates a tap on
        // that row, which opens the nested screen. After recreation, that nested screen's dialog
        // must be showing again.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++)
            if (root.getRootAdapter().getItem(i) == root.findPreference("itagbuttonscreen")) root.onItemClick(null, null, i, 0);
        old.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.preference.PreferenceScreen) oldScreen(old.get()).findPreference("itagbuttonscreen")).getDialog().isShowing());
    }

    @Test
    public void olderPreferencesScreenAppliesTheSameRules() {
        // The older framework screen must apply the same accelerometer, module, button, tracker
        // and sound-file rules as the newer screens.
        XCGuideActivity.haveAccelerometer = false;
        XCGuideActivity.mapMyIcon = 0;
        XCGuideActivity.varioAudioFileList = new ArrayList<>(Arrays.asList("beep.ogg"));
        android.preference.PreferenceFragment old = oldScreen();
        assertFalse(old.findPreference("usegmeter").isEnabled());
        assertNull(old.findPreference("fanet_module_type"));
        assertNull(old.findPreference("f1butclkaction"));
        assertNotNull(old.findPreference("itagbutclkaction"));
        assertNull(old.findPreference("f6trackersosswap"));
        assertArrayEquals(new CharSequence[]{"beep.ogg"},
                ((android.preference.ListPreference) old.findPreference("variosoundfile")).getEntryValues());

        // All device flags are turned on together, so each rule's enabled branch is checked in one
        // pass.
        XCGuideActivity.haveAccelerometer = true;
        XCGuideActivity.TTY2_Exists = true;
        XCGuideActivity.AIR3_Tablet = true;
        XCGuideActivity.mapMyIcon = 22;
        XCGuideActivity.FMuseCompeID = true;
        old = oldScreen();
        assertTrue(old.findPreference("usegmeter").isEnabled());
        assertNotNull(old.findPreference("fanet_module_type").getIcon());
        assertEquals("iTag & Air3 F1 F2 actions", old.findPreference("itagbuttonscreen").getTitle().toString());
        assertNotNull(old.findPreference("f4butclkaction"));
        assertNotNull(old.findPreference("f6trackersosswap"));
    }

    private static android.preference.PreferenceFragment oldScreen() {
        return oldScreen(Robolectric.buildActivity(My_Preferences_Activity.class).setup().get());
    }

    /**
     * The older screen lives in the framework FragmentManager, not the support one, and the looper
     * is idled first so its fragment is attached.
     */
    private static android.preference.PreferenceFragment oldScreen(My_Preferences_Activity old) {
        shadowOf(Looper.getMainLooper()).idle();
        return (android.preference.PreferenceFragment) old.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
