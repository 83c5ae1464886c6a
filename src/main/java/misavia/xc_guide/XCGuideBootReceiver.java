/*
 * Handles a received broadcast by reading the start_on_bootup preference and, when it is true,
 * starting the app's launcher activity in a new task.
 */
package misavia.xc_guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class XCGuideBootReceiver extends BroadcastReceiver {

    // launches the app after boot if the user enabled it in the preferences
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("XCGlog", "XCGuideBootReceiver");


        android.content.SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // An unset preference counts as false, so nothing launches until the user turns it on.
        boolean startOnBoot = myPreferences.getBoolean("start_on_bootup", false);
        Log.i("XCGlog", "XC Guide App_start_on_bootup flag = " + startOnBoot);

        if (startOnBoot) {
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("misavia.xc_guide");
            // Needed because a receiver's context is not an Activity, and starting an activity
            // from such a context requires a new task.
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(LaunchIntent);

        }

    }
}
