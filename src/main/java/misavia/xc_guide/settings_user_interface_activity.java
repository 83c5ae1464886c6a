package misavia.xc_guide;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class settings_user_interface_activity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * The e-ink style is applied before super.onCreate so the views created during creation pick
     * it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		/* Apply the e-ink theme when it is selected */
        if (XCGuideActivity.eink_settings_theme) super.getTheme().applyStyle(R.style.BOOXTheme, true);
        /* Continue as usual */
        super.onCreate(savedInstanceState);
        // No layout is inflated; the preference fragment fills the window's content view directly.
        // After recreation the fragment manager restores the page shown and its back stack.
        if (savedInstanceState == null)
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new settings_activity.pref_frag_user_interface())
                .commit();
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        try {
            // Instantiate the new Fragment
            Bundle selectedBundle = pref.getExtras();
            // The page class comes from the preference's fragment attribute, and its extras become
            // the new page's arguments.
            Fragment navigatedPage = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
            navigatedPage.setArguments(selectedBundle);
            // The back stack entry lets Back return to the previous settings page.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, navigatedPage)   // Nav page
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        catch (Exception e) {
            // True is returned even after a failure, so the library never attempts its own
            // navigation.
            if (XCGuideActivity.diagmode)
                XCGuideActivity.logger("settings_user_interface_activity onPreferenceStartFragment " + e.getMessage());
            return true;
        }

    }
}
