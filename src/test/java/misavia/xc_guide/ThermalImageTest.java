/*
 * Renders the thermal rose bitmap from synthetic GPS fixes under Robolectric's native graphics,
 * then checks single pixels. The checks cover placement by distance and bearing relative to the
 * heading, colour by climb, and the cap on how many points are drawn and how far out. They also
 * cover the altitude mode that keeps only the strongest nearby climb, and the views shown with no
 * points or a tiny range. The rose helper builds the track and calls the renderer; colour asserts
 * one pixel against an expected colour.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThermalImageTest {

    // 240 px, centre 120; range 400 caps the scale at 200 m, so 100 m lies 100 / 220 * 120 = 55 px out
    private static final int C = 120, R = 55;

    // {metres, bearing, altitude} per point, oldest first; the newest, heading east, is the centre
    private static Bitmap rose(int range, int maxThermals, boolean altitude, double[]... pts) {
        // The theme is a shared static flag, so it is forced to the colour theme before every
        // draw.
        XCGuideActivity.eink_settings_theme = false;
        ArrayList<Location> t = new ArrayList<>();
        for (double[] p : pts) {
            // Each point is offset from a fixed origin by its distance and bearing; a zero
            // distance gives the origin itself, used as the newest fix.
            LatLng ll = Utility.LatLng_from_Dist_Brg(new LatLng(46, 7), p[0], p[1]);
            Location l = new Location("gps");
            l.setLatitude(ll.latitude);
            l.setLongitude(ll.longitude);
            l.setAltitude(p[2]);
            // Every fix heads east, so east is drawn up: north lands left, west down and south
            // right, as the spot checks below expect.
            l.setBearing(90);
            t.add(l);
        }
        // Size 240 gives the 120 px centre; only range, maxThermals and the altitude flag vary
        // between tests.
        return Draw_Thermal_Image.bitmapOfThermal(t, 240, range, false, 1, RuntimeEnvironment.getApplication(),
                "", false, maxThermals, 0, 100, 0, altitude);
    }

    /**
     * Passes when the pixel is nearly opaque and each channel is within 30 of the wanted value;
     * the message gives the position and hex value.
     */
    private static void colour(Bitmap b, int x, int y, int r, int g, int bl) {
        int p = b.getPixel(x, y);
        assertTrue(x + "," + y + " " + Integer.toHexString(p), Color.alpha(p) > 240 && Math.abs(Color.red(p) - r) < 30
                && Math.abs(Color.green(p) - g) < 30 && Math.abs(Color.blue(p) - bl) < 30);
    }

    @Test
    public void waitTextWithoutPointsBlackOrWhiteOnEink() {
        // Runs once per theme: with no points and range 0, only the arrow and a wait text near the
        // top may be drawn.
        for (boolean eink : new boolean[]{false, true}) {
            XCGuideActivity.eink_settings_theme = eink;
            Bitmap b = Draw_Thermal_Image.bitmapOfThermal(new ArrayList<>(), 200, 0, false, 1,
                    RuntimeEnvironment.getApplication(), "", false, 10, 0, 100, 0, false);
            assertEquals(200, b.getWidth());
            assertEquals(200, b.getHeight());
            int text = 0;
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 200; y++) {
                    int p = b.getPixel(x, y);
                    if (Color.alpha(p) == 0 || (x > 88 && x < 112 && y > 98 && y < 122)) continue; // arrow
                    // Any other visible pixel must lie in the text band, x 81 to 119 and y 6 to
                    // 24.
                    assertTrue(x + "," + y, x > 80 && x < 120 && y > 5 && y < 25);
                    // Text pixels are black in the colour theme and white on e-ink; more than 10
                    // must match.
                    if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - (eink ? 255 : 0)) < 40) text++;
                }
            assertTrue(text > 10);
        }
        // Reset so the e-ink theme does not carry over into later tests.
        XCGuideActivity.eink_settings_theme = false;
    }

    @Test
    public void roseSpotsColouredByClimbAroundTheHeading() {
        // Climb is the altitude step from the previous point: 1000 to 1004 is +4, back to 1000 is
        // -4, then 0 to the centre.
        Bitmap b = rose(400, 5, false,
                new double[]{100, 180, 990},   // not among the newest 5: not drawn
                new double[]{210, 180, 1000},  // beyond the 200 m cap: not drawn
                new double[]{100, 0, 1000},    // north, climb 0: green, left
                new double[]{100, 90, 1004},   // east, climb +4: red, up
                new double[]{100, 270, 1000},  // west, climb -4: blue, down
                new double[]{0, 0, 1000});
        colour(b, C - R, C, 0, 255, 0);
        colour(b, C, C - R, 255, 0, 0);
        colour(b, C, C + R, 0, 0, 255);
        colour(b, C, C - 6, 0, 255, 0);      // newest point, climb 0, above the arrow
        // South lands right of centre, and neither south point may show there or near the right
        // edge.
        assertEquals(0, Color.alpha(b.getPixel(C + R, C)));
        assertEquals(0, Color.alpha(b.getPixel(232, C)));
    }

    @Test
    public void altitudeModePlotsOnlyStrongestClimbWithinHalfRange() {
        // With altitude on, a single spot is drawn: north, the newest point and the +10 point past
        // 200 m all stay blank.
        Bitmap b = rose(400, 10, true, new double[]{100, 0, 1000},
                new double[]{210, 180, 1010},  // +10 but beyond range / 2
                new double[]{100, 90, 1014},   // +4: the strongest near the centre
                new double[]{0, 0, 1014});
        colour(b, C, C - R, 255, 0, 0);
        assertEquals(0, Color.alpha(b.getPixel(C - R, C)));
        assertEquals(0, Color.alpha(b.getPixel(C, C - 6)));
    }

    @Test
    public void rangeUnderTwentyMetresShowsStationaryInsteadOfRose() {
        // Range 10 is under 20 m, so neither the centre spot nor the 100 m point is drawn.
        Bitmap b = rose(10, 10, false, new double[]{100, 0, 1000}, new double[]{0, 0, 1000});
        assertEquals(0, Color.alpha(b.getPixel(C, C - 6)));
        assertEquals(0, Color.alpha(b.getPixel(C - R, C)));
        // no range limit: a pilot within 5 m of the centre is stationary, whatever an earlier call spanned
        rose(400, 10, false, new double[]{150, 0, 1000}, new double[]{0, 0, 1000});
        b = rose(0, 10, false, new double[]{5, 0, 1000}, new double[]{0, 0, 1000});
        assertEquals(0, Color.alpha(b.getPixel(C, C - 6)));
    }
}
