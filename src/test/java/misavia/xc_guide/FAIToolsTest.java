/*
 * Checks the FAI 28% curves from FAI_tools by geometry, not by fixed coordinates. For each point
 * of a curve it rebuilds the triangle formed with P and the leg end d. It then checks which side
 * of P->d the point lies on, the triangle's perimeter, and its shortest leg. For the range curves
 * it also reduces each curve's colour and dash pattern to a short letter code.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FAIToolsTest {

    /**
     * Every triangle starts at this fixed point.
     */
    private static final LatLng P = new LatLng(46.0, 7.0);

    private static LatLng dest(double metres) {
        // Leg end at bearing 30 from P.
        return Utility.LatLng_from_Dist_Brg(P, metres, 30);
    }

    // -1 left of P->d, +1 right
    private static int side(LatLng d, LatLng pt) {
        // Bearings are 0 to 360, so the difference lies in (-360, 360) and the sine handles the
        // wrap. For example, a point at bearing 0 with d at 30 gives a = -30, a negative sine, and
        // so -1 (left).
        double a = Utility.bearing_from_LatLng1to2(P, pt) - Utility.bearing_from_LatLng1to2(P, d);
        return (int) Math.signum(Math.sin(Math.toRadians(a)));
    }

    private static double[] legs(LatLng d, LatLng pt) {
        double[] l = {Utility.distance_Between_LatLngs(P, d), Utility.distance_Between_LatLngs(d, pt),
                Utility.distance_Between_LatLngs(pt, P)};
        // After sorting, l[0] is the shortest leg and the three sum to the perimeter.
        Arrays.sort(l);
        return l;
    }

    @Test
    public void curveKeepsShortestLegAt28PercentOnTheTurnSide() {
        LatLng d = dest(10000);
        for (boolean left : new boolean[]{true, false}) {
            List<LatLng> pts = FAI_tools.FAI28curve(P, d, left).getPoints();
            // About 84 points, with a tolerance of 10.
            assertEquals(84, pts.size(), 10);
            for (LatLng pt : pts) {
                assertEquals(left ? -1 : 1, side(d, pt));
                double[] l = legs(d, pt);
                assertEquals(28, 100 * l[0] / (l[0] + l[1] + l[2]), 0.5);
            }
        }
    }

    /**
     * The nth curve must have a perimeter of firstKm + n*stepKm km within km metres, and a
     * shortest leg just over 28% of that. Its style is coded as r/b/c/? for red, blue, cyan or
     * other, then '-' for no pattern or '~' for a pattern.
     */
    private static String styles(List<PolylineOptions> curves, LatLng d, int firstKm, int stepKm, int side) {
        StringBuilder sb = new StringBuilder();
        int km = firstKm;
        for (PolylineOptions c : curves) {
            assertFalse(c.getPoints().isEmpty());
            for (LatLng pt : c.getPoints()) {
                double[] l = legs(d, pt);
                assertEquals(side, side(d, pt));
                assertEquals(km * 1000, l[0] + l[1] + l[2], km);
                assertTrue(l[0] > 0.28 * km * 1000 - km);
            }
            int col = c.getColor();
            sb.append(col == Color.RED ? 'r' : col == Color.BLUE ? 'b' : col == Color.CYAN ? 'c' : '?')
                    .append(c.getPattern() == null ? "-" : "~").append(' ');
            km += stepKm;
        }
        return sb.toString().trim();
    }

    @Test
    public void rangesDrawOneCurvePerKmForA7kmLeg() {
        // 0.063 degrees of latitude at about 111.2 km per degree is about 7005 m.
        LatLng d = new LatLng(46.063, 7.0);  // 7.0 km due north
        List<PolylineOptions> curves = FAI_tools.FAI28ranges(P, d, true);
        // Eight curves of 17 to 24 km: all red and patterned, except a solid blue one at 20 km.
        assertEquals("r~ r~ r~ b- r~ r~ r~ r~", styles(curves, d, 17, 1, -1));
        assertEquals(Arrays.asList(new Dash(4), new Gap(4)), curves.get(0).getPattern());
    }

    @Test
    public void rangesAbove40kmStepBy10FromTheNextMultipleOf10() {
        LatLng d = dest(20000);
        // A 20 km leg gives curves of 50, 60 and 70 km; a 30 km leg gives 70 to 100 km, ending in
        // a solid cyan one.
        assertEquals("b- b~ b~", styles(FAI_tools.FAI28ranges(P, d, false), d, 50, 10, 1));
        d = dest(30000);
        assertEquals("b~ b~ b~ c-", styles(FAI_tools.FAI28ranges(P, d, true), d, 70, 10, -1));
    }
}
