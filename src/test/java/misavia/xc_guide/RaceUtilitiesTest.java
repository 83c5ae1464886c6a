/*
 * Robolectric tests for the static race helpers imported from pg_race_utilities: QR encoding,
 * which is checked by decoding the image with ZXing; task-time parsing against the current UTC
 * second of day; UTC/local HH:MM conversions that wrap past midnight; turnpoint string coding,
 * which is compared with CoordCompress; cylinder route optimisation; task parameter lookup; and
 * clipboard copying. The helpers loc and list come from other test classes. Only the phone-time
 * test changes shared state, the default TimeZone, and it restores it in finally.
 */
package misavia.xc_guide;

import static misavia.xc_guide.IGCUtilitiesTest.loc;
import static misavia.xc_guide.KMLTest.list;
import static misavia.xc_guide.pg_race_utilities.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RaceUtilitiesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeDecodesBackToTheText() throws Exception {
        String text = "XCTSK:{\"taskType\":\"CLASSIC\",\"t\":[]}";
        Bitmap bm = encodeAsQRcode(text);
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // The ARGB pixels become luminance, then a black/white matrix, and QRCodeReader decodes
        // that, so passing proves the bitmap is a readable QR code of exactly this text.
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
        assertEquals(text, new QRCodeReader().decode(bin).getText());
        // 3000 bytes exceed the byte-mode capacity of the largest QR code, and the helper must
        // return null here rather than throw.
        assertNull(encodeAsQRcode("x".repeat(3000)));
    }

    @Test
    public void taskSecsCountFromTodaysUtcTimeOrAreZero() {
        // Seconds since UTC midnight. 07:45 is 7*3600+45*60 = 27900 s, so the expected value is
        // negative before 07:45 UTC, and the delta of 3 covers the clock moving between the two
        // reads.
        long secOfDay = System.currentTimeMillis() / 1000 % 86400;
        assertEquals(secOfDay - 27900, Task_secs_after_UTC("07:45"), 3);
        // An empty string, non-digits and a one-digit minute field are all rejected with 0 instead
        // of an exception.
        assertEquals(0, Task_secs_after_UTC(""));
        assertEquals(0, Task_secs_after_UTC("ab:cd"));
        assertEquals(0, Task_secs_after_UTC("12:3"));
    }

    @Test
    public void timeStringsWrapAroundMidnight() {
        // 3725 s = 1 h 2 min 5 s, so hours and minutes go in big bold text and the seconds in
        // double small HTML.
        assertEquals("<big><b>01:02</b></big><small><small>05</small></small>", Task_time_Diff_String(3725));
        // The offset is in minutes and is subtracted to reach UTC: 14:30 at +180 gives 11:30,
        // 01:00 at +180 wraps back to 22:00, and 23:00 at -180 wraps forward to 02:00.
        assertEquals("11:30", UTC_HHMM_from_Turnpoint_Timezone_HHMM(14, 30, 180));
        assertEquals("22:00", UTC_HHMM_from_Turnpoint_Timezone_HHMM(1, 0, 180));
        assertEquals("02:00", UTC_HHMM_from_Turnpoint_Timezone_HHMM(23, 0, -180));
        // The reverse direction adds the offset and wraps both ways. Unparsable "xx" is treated as
        // 00:00, giving 01:00 at +60, while an empty string gives "Unk".
        assertEquals("14:30", Local_UTC_TZ_offset("11:30", 180));
        assertEquals("00:30", Local_UTC_TZ_offset("23:30", 60));
        assertEquals("23:30", Local_UTC_TZ_offset("00:30", -60));
        assertEquals("01:00", Local_UTC_TZ_offset("xx", 60));
        assertEquals("Unk", Local_UTC_TZ_offset("", 60));
    }

    @Test
    public void phoneTimesFollowTheDefaultZone() {
        // The default zone is saved and restored in finally, so the zones set below do not leak
        // into other tests.
        TimeZone saved = TimeZone.getDefault();
        try {
            // At GMT+05:30, 10:00 local is 04:30 UTC and 03:00 local wraps to 21:30 UTC. The other
            // way, 20:00Z wraps forward to 01:30 local.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals("04:30", UTC_HHMM_from_Local_Phone_HHMM(10, 0));
            assertEquals("21:30", UTC_HHMM_from_Local_Phone_HHMM(3, 0));
            assertEquals("10:00", LocalHHMMfromUTCHHmmssZ("04:30:00Z"));
            assertEquals("01:30", LocalHHMMfromUTCHHmmssZ("20:00:00Z"));
            // At GMT-08:00, 19:00 local wraps forward to 03:00 UTC, and 03:00Z converts back to
            // 19:00.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
            assertEquals("03:00", UTC_HHMM_from_Local_Phone_HHMM(19, 0));
            assertEquals("19:00", LocalHHMMfromUTCHHmmssZ("03:00:00Z"));
            assertEquals("Unk", LocalHHMMfromUTCHHmmssZ(""));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void turnpointCodesRoundTripAndMatchCoordCompress() {
        // A fixed expected string pins down the exact encoding, not just the round trip.
        assertEquals("A@?_@", encodeTP(0.00001, -0.00001, 0, 16));
        double[][] tps = {{-45.123456, -170.5}, {0, 0}, {89.99999, 179.99999}};
        int[][] ints = {{-1, -2000}, {0, 0}, {Integer.MAX_VALUE, Integer.MIN_VALUE}};
        // Coordinates decode as integers scaled by 100000 and rounded: -45.123456 becomes
        // -4512346, and -170.5 becomes -17050000. The two extra ints, including the Integer
        // extremes, come back unchanged.
        int[][] want = {{-4512346, -17050000}, {0, 0}, {8999999, 17999999}};
        for (int i = 0; i < 3; i++) {
            String code = encodeTP(tps[i][0], tps[i][1], ints[i][0], ints[i][1]);
            // The pg_race_utilities coder and CoordCompress must produce identical strings and
            // identical decoded lists.
            assertEquals(code, CoordCompress.encodeTP(tps[i][0], tps[i][1], ints[i][0], ints[i][1]));
            ArrayList<Integer> nums = list(want[i][0], want[i][1], ints[i][0], ints[i][1]);
            assertEquals(nums, decodeNums(code));
            assertEquals(nums, CoordCompress.decodeNums(code));
        }
        // The decoder returns as many numbers as the string holds, here a single 1.
        assertEquals(Arrays.asList(1), decodeNums("A_"));
    }

    @Test
    public void optimisedRouteTouchesEachCylinderAndIsShorter() {
        ArrayList<Location> wps = list(loc(46.1, 7.0, 0), loc(46.1, 7.2, 0), loc(46.25, 7.1, 0), loc(46.0, 7.3, 0));
        ArrayList<Integer> radii = list(400, 3000, 2000, 1000);
        LatLng launch = new LatLng(46.0, 7.0);
        // The launch goes first, so centres index i lines up with route index i.
        ArrayList<LatLng> centres = list(launch);
        for (Location l : wps) centres.add(new LatLng(l.getLatitude(), l.getLongitude()));
        // The route holds the launch plus one point per waypoint. The launch point sits 10 m from
        // the launch, and each other point lies exactly on its cylinder edge, which makes the path
        // shorter than the one through the centres.
        ArrayList<LatLng> route = optimisedLatLngs(launch, true, 1, wps, radii, false, null, null);
        assertEquals(5, route.size());
        assertTrue(LatLng_List_LengthMetres(route) < LatLng_List_LengthMetres(centres));
        for (int i = 0; i < 5; i++)
            assertEquals(i == 0 ? 10 : radii.get(i - 1), Utility.distance_Between_LatLngs(centres.get(i), route.get(i)), 0.01);

        // Starting at 2 with no launch gives points on the 3000 m and 2000 m cylinders. The last
        // point takes the previous point's latitude and the 7.25 longitude of the first extra
        // LatLng.
        route = optimisedLatLngs(null, false, 2, wps, radii, true, new LatLng(46.3, 7.25), new LatLng(45.95, 7.35));
        assertEquals(3, route.size());
        assertEquals(3000, Utility.distance_Between_LatLngs(centres.get(2), route.get(0)), 0.01);
        assertEquals(2000, Utility.distance_Between_LatLngs(centres.get(3), route.get(1)), 0.01);
        assertEquals(new LatLng(route.get(1).latitude, 7.25), route.get(2));

        // A single waypoint, a start of 0 and a start past the end each give an empty route.
        assertTrue(optimisedLatLngs(null, true, 1, list(wps.get(0)), radii, false, null, null).isEmpty());
        assertTrue(optimisedLatLngs(null, true, 0, wps, radii, false, null, null).isEmpty());
        assertTrue(optimisedLatLngs(null, true, 5, wps, radii, false, null, null).isEmpty());
    }

    @Test
    public void taskParamsFoundMissingOrUnparsable() {
        // "e" has no value and "z" holds non-numeric text, so both fall back to the default, as a
        // missing key does.
        String s = "{\"name\":\"Ridge\",\"r\":400,\"z\":\"x1\",\"e\":}";
        assertEquals("Ridge", Task_Param_Find(s, "name", "d"));
        assertEquals("d", Task_Param_Find(s, "none", "d"));
        assertEquals("d", Task_Param_Find(s, "e", "d"));
        assertEquals(400.0, Task_Dbl_Find(s, "r", 1.0), 0);
        assertEquals(1.0, Task_Dbl_Find(s, "none", 1.0), 0);
        assertEquals(1.0, Task_Dbl_Find(s, "z", 1.0), 0);
    }

    @Test
    public void clipboardHoldsTheCopiedText() {
        Application app = RuntimeEnvironment.getApplication();
        // Constructing updateClipBrd is enough to set the primary clip; the clip is then read back
        // with its label and text.
        new updateClipBrd(app, "label", "text");
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("label", clip.getDescription().getLabel().toString());
        assertEquals("text", clip.getItemAt(0).getText().toString());
    }
}
