/*
 * Shows the app's settings by hosting a preference fragment that inflates the preferences XML and
 * then adjusts it to the device using static flags read from XCGuideActivity. Depending on those
 * flags, items are disabled, retitled, given an icon or removed, and the vario sound list is
 * filled from a file list held there. Those flags and the list must be set before the screen
 * opens, because they are read only once, when the fragment is created.
 */
package misavia.xc_guide;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

public class My_Preferences_Activity extends PreferenceActivity {

    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // All the adjustments share one try block, so a missing key or null value stops the
            // remaining steps, and the error is logged only in diagnostic mode.
            try {
                PreferenceScreen ps=getPreferenceScreen();

                Preference gmeterPreference = ps.findPreference("usegmeter");
                // Disabled rather than removed, so the option stays visible but cannot be changed
                // without an accelerometer.
                gmeterPreference.setEnabled(XCGuideActivity.haveAccelerometer);

                if(XCGuideActivity.TTY2_Exists) {
                    Preference moduleTypePref = ps.findPreference("fanet_module_type");

                    if(XCGuideActivity.AIR3_Tablet) //is AIR3
                        moduleTypePref.setIcon(getResources().getDrawable(R.drawable.air3_icon));
                }
                else{
                    // removePreference acts only on direct children of the group it is called on,
                    // so each item is removed through the screen that holds it.
                    PreferenceScreen psc = (PreferenceScreen) findPreference("fanet_flarm");
                    psc.removePreference(getPreferenceScreen().findPreference("fanet_module_type")); //hide "Fanet module type"
                }

                if(XCGuideActivity.AIR3_Tablet) { //is AIR3
                    PreferenceScreen psc = (PreferenceScreen) getPreferenceScreen().findPreference("itagbuttonscreen");
                    psc.setTitle("iTag & Air3 F1 F2 actions");
                }
                else{
                        PreferenceScreen psc = (PreferenceScreen) findPreference("itagbuttonscreen");
                        psc.removePreference(getPreferenceScreen().findPreference("f1butclkaction"));
                        psc.removePreference(getPreferenceScreen().findPreference("f2butclkaction"));
                        psc.removePreference(getPreferenceScreen().findPreference("f3butclkaction"));
                        psc.removePreference(getPreferenceScreen().findPreference("f4butclkaction"));
                    }

                // The tracker SOS swap option stays only when mapMyIcon is 22 and FMuseCompeID is
                // true; any other combination removes it.
                if(((XCGuideActivity.mapMyIcon!=22)||(!XCGuideActivity.FMuseCompeID))) //not tracker
                {
                    PreferenceScreen psc = (PreferenceScreen) findPreference("fmtrackingscreen");
                    psc.removePreference(getPreferenceScreen().findPreference("f6trackersosswap"));
                }

                ListPreference lp = (ListPreference) getPreferenceScreen().findPreference("variosoundfile");
                ArrayList<String> varioFiles = XCGuideActivity.varioAudioFileList;
                // The same array serves as entries and values, so the stored setting is the
                // displayed file name; an empty list leaves nothing to choose.
                CharSequence[] varioFileEntries = varioFiles.toArray(new CharSequence[varioFiles.size()]);
                lp.setEntries(varioFileEntries);
                lp.setEntryValues(varioFileEntries);

            }
            catch(Exception e)
            {
                if(XCGuideActivity.diagmode) XCGuideActivity.logger("MyPreferenceFragment " + e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Applied before super.onCreate so the style is in place when the activity builds its
        // views.
        if(XCGuideActivity.eink_settings_theme) getTheme().applyStyle(R.style.BOOXTheme,true);

        super.onCreate(savedInstanceState);
        // Only on a first start: after recreation the system restores the fragment with its open
        // screen.
        if (savedInstanceState == null)
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }
}
