/*
 * Checks the IGC text that IGC_utilities writes, each record ending in CRLF. B records carry time,
 * position, fix letter and two altitudes. Positions use degrees, minutes times 1000 and hemisphere
 * letters. C records declare a task, and the G record is a keyed HMAC-SHA256 checked against an
 * HMAC computed here.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class IGCUtilitiesTest {

    /**
     * Package-visible so KMLTest can import it.
     */
    static Location loc(double lat, double lon, double alt) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        return l;
    }

    @Test
    public void bRecordMarksFixValidityAndMissingBaro() {
        Location l = loc(47.5, 8.75, 1234.6);
        // 47.5 becomes 47 degrees 30.000 minutes, written "4730000N", and 8.75 is written
        // "00845000E". 'A' marks a valid fix, 987.4 becomes "00987", and the altitude 1234.6
        // rounds to "01235".
        assertEquals("B1234564730000N00845000EA0098701235\r\n", IGC_utilities.makeBRecord("123456", l, 987.4f, true));
        // Without a valid fix the letter is 'V' and the last altitude field is all zeros.
        assertEquals("B1234564730000N00845000EV0098700000\r\n", IGC_utilities.makeBRecord("123456", l, 987.4f, false));
        // A value of -1000 gives zeros in the first altitude field.
        assertEquals("B1234564730000N00845000EA0000001235\r\n", IGC_utilities.makeBRecord("123456", l, -1000f, true));
    }

    @Test
    public void positionsCarryHemisphereLettersAndUnsignedDigits() {
        assertEquals("4730000N00845000E", IGC_utilities.DDmmfromLocation(loc(47.5, 8.75, 0)));
        // -33.25 is 33 degrees 15 minutes, written as "3315000" with S instead of a sign; -122.125
        // is 122 degrees 7.5 minutes, written "12207500W".
        assertEquals("3315000S15130000E", IGC_utilities.DDmmfromLocation(loc(-33.25, 151.5, 0)));
        assertEquals("4730000N12207500W", IGC_utilities.DDmmfromLocation(loc(47.5, -122.125, 0)));
        assertEquals("0030000S07030000W", IGC_utilities.DDmmfromLocation(loc(-0.5, -70.5, 0)));
    }

    @Test
    public void cRecordsDeclareTakeoffStartTurnsFinishLandingOrNothing() {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        ArrayList<Location> locs = new ArrayList<>(Arrays.asList(loc(47.5, 8.75, 0), loc(-33.25, 151.5, 0),
                loc(47.5, -122.125, 0), loc(-0.5, -70.5, 0)));
        // The header carries date, time, six zeros, "0002" for the two TURN lines, and the task
        // name without ".xctsk". Takeoff and landing are written at zero coordinates.
        assertEquals("C010724120000000000000002 Alps\r\n"
                        + "C0000000N00000000ETAKEOFF\r\n"
                        + "C4730000N00845000ESTART A\r\n"
                        + "C3315000S15130000ETURN B\r\n"
                        + "C4730000N12207500WTURN C\r\n"
                        + "C0030000S07030000WFINISH D\r\n"
                        + "C0000000N00000000ELANDING\r\n",
                IGC_utilities.Compile_C_records("010724", "120000", "Alps.xctsk", names, locs));
        // Four names with three locations give an empty string.
        locs.remove(3);
        assertEquals("", IGC_utilities.Compile_C_records("010724", "120000", "Alps", names, locs));
        // A single point gives no declaration.
        assertEquals("", IGC_utilities.Compile_C_records("010724", "120000", "Alps",
                new ArrayList<>(names.subList(0, 1)), new ArrayList<>(locs.subList(0, 1))));
    }

    @Test
    public void gRecordIsKeyedHmacOfInputLongerThan310() throws Exception {
        // The well-known MD5 digest of "abc", in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IGC_utilities.MD5("abc"));
        StringBuilder sb = new StringBuilder();
        // 311 characters cycling through 90 printable characters, starting at '!'.
        for (int i = 0; i < 311; i++) sb.append((char) ('!' + i % 90));
        String in = sb.toString();
        // Input of 310 characters or fewer gives no G record.
        assertEquals("", IGC_utilities.GrecordCalc(in.substring(0, 310)));
        // The key joins two MD5 hex strings: one of a fixed text, and one of the input's
        // characters at 305, 184 and 153.
        String key = IGC_utilities.MD5("G_RECORD_KEY_PLACEHOLDER")
                + IGC_utilities.MD5("" + in.charAt(305) + in.charAt(184) + in.charAt(153));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder want = new StringBuilder("G");
        // The expected record is "G" followed by all 64 hex digits of the HMAC.
        for (byte b : mac.doFinal(in.getBytes(StandardCharsets.UTF_8))) want.append(String.format("%02x", b));
        assertEquals(want.toString(), IGC_utilities.GrecordCalc(in));
    }
}
