/*
 * Drives the main activity and its helpers under Robolectric. It launches from the package's
 * launch intent and follows two menu items, saving screenshots, and loads static state from
 * preferences, app files, the device model and sensors. It also checks that the app starts on boot
 * only when a preference allows it, and that cellular and Wi-Fi networks are tracked through
 * connectivity callbacks. Most checks read static fields of XCGuideActivity, so each test first
 * sets up preferences or an activity and then asserts on those fields. Screenshots are written as
 * PNG files under target for viewing and are not asserted on.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class XCGuideActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up the activity class named in the intent's component by reflection and builds it with
     * that intent through create, start and resume. It then idles the main looper so posted work
     * runs before the caller inspects it. The intent must name an explicit component, as the
     * launch and menu intents here do.
     */
    private Activity startFrom(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("opened " + cls.getSimpleName());
        return activity;
    }

    /**
     * Draws the whole decor view into a bitmap of the same size and writes it as a PNG; the target
     * directory must already exist or opening the stream fails.
     */
    private static void savePicture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsFromLaunchIntentAndOpensEachMenuItem() throws Exception {
        // The package manager resolves the launcher activity, so this also checks the manifest's
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("misavia.xc_guide");
        Activity main = startFrom(launch);
        assertTrue(main instanceof XCGuideActivity);
        savePicture(main, "main");

        // Parallel arrays: clicking items[i] must open opened[i], and its screenshot is named
        // names[i].
        int[] items = {R.id.menu_settings, R.id.menu_user_interface};
        Class<?>[] opened = {settings_activity.class, settings_user_interface_activity.class};
        String[] names = {"settings", "user-interface"};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the menu handled the item; the resulting intent
            // is then taken from the shadow's queue of started activities.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            savePicture(startFrom(next), names[i]);
        }
    }

    @Test
    public void fillsStateFromPreferencesAndFiles() throws Exception {
        // commit, not apply, so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("diagmode", true)
                .putString("vario_mode", "1")
                .putString("fanet_module_type", "2")
                .putBoolean("fm_use_compe_id", true)
                .putStringSet(XCGuideActivity.airFilesKey, new HashSet<>(Arrays.asList("alps.txt", "gone.txt")))
                .putStringSet("savedlt24multiselect", new HashSet<>(Arrays.asList("Anna")))
                .commit();
        // Zone classes come from AC lines: C, D, C collapses to C then D in first-seen order, and
        // the AN name line adds none.
        write(new File(app.getExternalFilesDir("airspace"), "alps.txt"), "AC C\nAN Zone 1\nAC D\nAC C\n");
        write(new File(app.getExternalFilesDir("waypoints"), "local.wpt"), "W1\n");
        write(new File(app.getExternalFilesDir("vario_audio"), "beep.ogg"), "x");
        // An AIR3 model name sets the tablet flag while the e-ink theme stays off.
        ShadowBuild.setModel("AIR3-7.3");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer to the shadow sensor manager is what makes haveAccelerometer
        // true.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // Setup runs create, start and resume, which fill every static field asserted below.
        Robolectric.buildActivity(XCGuideActivity.class).setup();

        assertTrue(XCGuideActivity.diagmode);
        assertFalse(XCGuideActivity.eink_settings_theme);
        // The string preferences "1" and "2" come back as ints.
        assertEquals(1, XCGuideActivity.VarioMode);
        assertEquals(2, XCGuideActivity.FANETRadio_mod_type);
        assertTrue(XCGuideActivity.FMuseCompeID);
        assertTrue(XCGuideActivity.AIR3_Tablet);
        assertTrue(XCGuideActivity.haveAccelerometer);
        assertNotNull(XCGuideActivity.myConnectivityManager);
        assertEquals(Arrays.asList("local.wpt"), XCGuideActivity.waypointFileList);
        assertEquals(Arrays.asList("alps.txt"), XCGuideActivity.airspaceFileList);
        assertEquals(Arrays.asList("beep.ogg"), XCGuideActivity.varioAudioFileList);
        assertEquals(new HashSet<>(Arrays.asList("alps.txt", "gone.txt")), new HashSet<>(XCGuideActivity.airspaceFilesPicked));
        assertEquals(Arrays.asList("C", "D"), XCGuideActivity.FoundAirZoneClasses);
        assertEquals(Arrays.asList("Anna"), XCGuideActivity.LT24namesPicked);
        // No hotspot files were written, so that list is empty.
        assertTrue(XCGuideActivity.hotspotFileList.isEmpty());
    }

    /**
     * FileWriter replaces any existing content, and try-with-resources closes the file even if the
     * write throws.
     */
    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void bootReceiverStartsTheAppOnlyWithTheSettingOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // start_on_bootup is still unset here, so the receiver starts nothing.
        new XCGuideBootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("start_on_bootup", true).commit();
        new XCGuideBootReceiver().onReceive(app, boot);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XCGuideActivity.class.getName(), started.getComponent().getClassName());
        // A receiver's context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void socketBindingsFollowTheNetworkCallbacks() {
        Robolectric.buildActivity(XCGuideActivity.class).setup();
        ConnectivityManager cm = XCGuideActivity.myConnectivityManager;
        // Two distinct network ids let the asserts tell the cellular and Wi-Fi networks apart.
        Network cell = ShadowNetwork.newInstance(7);
        Network wifi = ShadowNetwork.newInstance(8);

        SocketBindings.bindCellular();
        // Binding registers exactly one callback, which the test then drives by hand.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback cellCallback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        cellCallback.onAvailable(cell);
        assertEquals(cell, XCGuideActivity.myCellNetwork);
        // Losing the network clears the field; being blocked clears it too, and unblocking
        // restores it.
        cellCallback.onLost(cell);
        assertNull(XCGuideActivity.myCellNetwork);
        cellCallback.onAvailable(cell);
        cellCallback.onBlockedStatusChanged(cell, true);
        assertNull(XCGuideActivity.myCellNetwork);
        cellCallback.onBlockedStatusChanged(cell, false);
        assertEquals(cell, XCGuideActivity.myCellNetwork);
        // Unbinding clears the field and unregisters the callback, so none is left for the Wi-Fi
        // step.
        SocketBindings.unBindCellular();
        assertNull(XCGuideActivity.myCellNetwork);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        SocketBindings.bindWiFi();
        // The empty check above makes this the only registered callback, the Wi-Fi one.
        ConnectivityManager.NetworkCallback wifiCallback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        wifiCallback.onAvailable(wifi);
        assertEquals(wifi, XCGuideActivity.myWiFiNetwork);
        wifiCallback.onBlockedStatusChanged(wifi, true);
        assertNull(XCGuideActivity.myWiFiNetwork);
        wifiCallback.onBlockedStatusChanged(wifi, false);
        assertEquals(wifi, XCGuideActivity.myWiFiNetwork);
        SocketBindings.unBindWiFi();
        assertNull(XCGuideActivity.myWiFiNetwork);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
