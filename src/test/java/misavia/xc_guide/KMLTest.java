/*
 * Checks the KML text that the task and airspace builders produce. Assertions use substring
 * matches on names and styles, placemark counts, and coordinate blocks parsed back into lon, lat,
 * alt triples. Rings are checked by point count, by a first point due north of the centre, and by
 * the spherical distance of every point from the centre. The same four points C serve as
 * turnpoints, route points, polygon corners and one circle centre.
 */
package misavia.xc_guide;

import static misavia.xc_guide.IGCUtilitiesTest.loc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class KMLTest {

    /**
     * C.get(3) is used only as a circle centre.
     */
    private static final List<LatLng> C = Arrays.asList(new LatLng(46, 7), new LatLng(46.1, 7.1),
            new LatLng(46.2, 7), new LatLng(46.3, 7.2));
    private static final LatLng TAKEOFF = new LatLng(45.9, 6.9);

    @SafeVarargs
    static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static List<List<double[]>> blocks(String kml, String before) {
        List<List<double[]>> out = new ArrayList<>();
        // The lazy, DOTALL group stops at the first closing tag after each marker, so every block
        // is returned separately even across line breaks.
        Matcher m = Pattern.compile(Pattern.quote(before) + "(.*?)</coordinates>", Pattern.DOTALL).matcher(kml);
        while (m.find()) {
            List<double[]> pts = new ArrayList<>();
            for (String line : m.group(1).trim().split("\\s+")) {
                String[] f = line.split(",");
                // KML puts longitude first, so f[0] is longitude and f[1] latitude.
                pts.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
            }
            out.add(pts);
        }
        return out;
    }

    private static void assertRing(List<double[]> ring, int n, LatLng centre, double radius, int alt) {
        assertEquals(n, ring.size());
        // the ring starts due north, 1 degree of latitude being about 111.2 km
        assertEquals(centre.longitude, ring.get(0)[0], 1e-5);
        // For example, a 400 m radius puts the first point about 0.0036 degrees north of the
        // centre.
        assertEquals(centre.latitude + radius / 111195, ring.get(0)[1], 2e-5);
        for (double[] p : ring) {
            assertEquals(radius, Utility.distance_Between_LatLngs(centre, new LatLng(p[1], p[0])), 1.5);
            assertEquals(alt, p[2], 0);
        }
    }

    private static int count(String s, String sub) {
        // The -1 limit keeps trailing empty pieces, so "x<P>y<P>" splits into 3 and counts 2.
        return s.split(Pattern.quote(sub), -1).length - 1;
    }

    /**
     * Three turnpoints at 300, 500 and 700 m with radii 400, 1000 and 2000; routePoints picks how
     * many of C form the route, and 4 is one more than there are turnpoints.
     */
    private static String task(int sss, int ess, boolean offCourse, int routePoints) {
        ArrayList<Location> tps = list(loc(46, 7, 300), loc(46.1, 7.1, 500), loc(46.2, 7, 700));
        return constructTaskKML.TaskKMLString("T&<1>", sss, ess, list("A&B", "Mid", "End"), tps, list(400, 1000, 2000),
                offCourse, TAKEOFF, C.get(0), new ArrayList<>(C.subList(0, routePoints)));
    }

    @Test
    public void taskMarkersAreLabelledInPriorityOrder() {
        // With sss 0 and ess 2, the first point is labelled SSS in green and the last ESS in red.
        // "&" in names comes out as "+", and the task name "T&<1>" as "T+1".
        String kml = task(0, 2, false, 3);
        assertTrue(kml.contains("<Document>\n<name>T+1</name>"));
        assertTrue(kml.contains("<name>SSS A+B 300m  R:400m</name><styleUrl>#green<"));
        assertTrue(kml.contains("<name>Mid 500m  R:1000m</name><styleUrl>#flag<"));
        assertTrue(kml.contains("<name>ESS End 700m  R:2000m</name><styleUrl>#red<"));
        // With ess 9 beyond the list, the last point becomes "Goal" with a flag. The first point,
        // no longer SSS, becomes "Start".
        kml = task(1, 9, false, 3);
        assertTrue(kml.contains("<name>Start A+B 300m  R:400m</name><styleUrl>#flag<"));
        assertTrue(kml.contains("<name>SSS Mid 500m  R:1000m</name><styleUrl>#green<"));
        assertTrue(kml.contains("<name>Goal End 700m  R:2000m</name><styleUrl>#flag<"));
    }

    @Test
    public void taskRingsRouteAltitudesAndOffCourseLine() {
        String kml = task(0, 2, false, 3);
        List<List<double[]>> rings = blocks(kml, "<LinearRing><coordinates>");
        assertEquals(3, rings.size());
        int[] radii = {400, 1000, 2000};
        // Each turnpoint ring has 37 points, all at 1500 m.
        for (int i = 0; i < 3; i++) assertRing(rings.get(i), 37, C.get(i), radii[i], 1500);
        List<double[]> route = blocks(kml, "<altitudeMode>absolute</altitudeMode><coordinates>").get(0);
        // The route altitudes that are expected; they differ from the turnpoints' own 300, 500 and
        // 700 m.
        int[] alts = {1300, 1500, 1100};
        for (int i = 0; i < 3; i++) {
            assertEquals(C.get(i).longitude, route.get(i)[0], 0);
            assertEquals(C.get(i).latitude, route.get(i)[1], 0);
            assertEquals(alts[i], route.get(i)[2], 0);
        }
        assertFalse(kml.contains("clampToGround"));

        // The off-course line runs from TAKEOFF to C.get(0) at 50 m, clamped to the ground.
        assertTrue(task(0, 2, true, 3).contains("clampToGround</altitudeMode><coordinates>\n6.9,45.9,50\n7.0,46.0,50\n"));

        kml = task(0, 2, false, 4);
        // Four route points for three turnpoints put an exception message in the text, but the
        // document is still closed.
        assertTrue(kml.contains("\nException: "));
        assertTrue(kml.endsWith("</Document>\n</kml>"));
    }

    private static String cache(ArrayList<ArrayList<LatLng>> paths, ArrayList<String> names, ArrayList<String> atzNames) {
        // One cached zone of class D from 3000 to 6000 ft, and one class G circle at C.get(3) with
        // a 2000 m radius, from the ground to 2000 ft.
        return constructAirspaceKML.KMLStringFromCache("air", names, paths, list("D"), list(6000), list(3000), list(0x00FF8000),
                atzNames, list(C.get(3)), list(2000f), list("G"), list(2000), list(0), list(0x000000FF));
    }

    @Test
    public void cacheKmlDrawsRaisedZoneTwiceAndGroundZoneExtruded() {
        // Reset because the static flag may have been set by another test.
        XCGuideActivity.diagmode = false;
        ArrayList<LatLng> path = list(C.get(0), C.get(1), C.get(2), C.get(0));
        String kml = cache(list(path), list("CTR&1"), list("Field"));
        assertEquals(3, count(kml, "<Placemark>"));
        // 0x00FF8000 becomes KML aabbggrr with alpha 50: the bytes FF 80 00 reversed give
        // "500080FF".
        assertTrue(kml.contains("<Style id=\"Style0\"><PolyStyle><color>500080FF</color>"));
        assertTrue(kml.contains("<Style id=\"Style1\"><PolyStyle><color>50FF0000</color>"));
        assertTrue(kml.contains("<name>Class D: CTR+1 Upper</name>\n<styleUrl>#Style0</styleUrl>\n<Polygon><extrude>0<"));
        assertTrue(kml.contains("<name>Class D: CTR+1 Lower</name>\n<styleUrl>#Style0</styleUrl>\n<Polygon><extrude>0<"));
        assertTrue(kml.contains("<name>Class G: Field</name>\n<styleUrl>#Style1</styleUrl>"));
        // Only the zone whose floor is 0 is extruded; the raised zone is drawn as separate upper
        // and lower faces.
        assertEquals(1, count(kml, "<extrude>1<"));
        List<List<double[]>> rings = blocks(kml, "<LinearRing><coordinates>");
        assertEquals(3, rings.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(C.get(i % 3).latitude, rings.get(0).get(i)[1], 1e-9);
            // 6000 ft times 0.3048 is 1828.8, written 1828; likewise 3000 ft gives 914 and 2000 ft
            // gives 609.
            assertEquals(1828, rings.get(0).get(i)[2], 0);
            assertEquals(914, rings.get(1).get(i)[2], 0);
        }
        assertRing(rings.get(2), 91, C.get(3), 2000, 609);

        // With no names at all, the text is just "empty".
        assertEquals("empty", cache(list(), list(), list()));
        // Names without paths give an error text, but the circle zone is still written.
        kml = cache(list(), list("CTR"), list("Field"));
        assertTrue(kml.contains("cached zone err"));
        assertTrue(kml.contains("<name>Class G: Field</name>\n<styleUrl>#Style1</styleUrl>"));
    }

    /**
     * Zone P0 is a class D polygon, zone C1 is a class C circle of 1000 m at C.get(3), and X2 has
     * no path, no centre and colour 0.
     */
    private static String all(int depth, int range) {
        return constructAirspaceKML.KMLStringFromAllFiles(depth, range, "all",
                list(list(C.get(0), C.get(1), C.get(2), C.get(0)), new ArrayList<>(), new ArrayList<>()),
                list("D", "C", "E"), list(0x00FF8000, 0x0000FF00, 0), list("P0", "C1", "X2"),
                list(6000, 2000, 9000), list(3000, 0, 0), list(null, C.get(3), null), list(0f, 1000f, 0f));
    }

    @Test
    public void allFilesKmlWritesPolygonsAndCirclesWithinTheRange() {
        String kml = all(0, 2);
        assertEquals(3, count(kml, "<Placemark>"));
        assertTrue(kml.contains("<Style id=\"Style0\"><PolyStyle><color>500080FF</color>"));
        assertTrue(kml.contains("<name>Class D: P0 Upper</name>\n<styleUrl>#Style0<"));
        assertTrue(kml.contains("<name>Class D: P0 Lower</name>\n<styleUrl>#Style0<"));
        assertTrue(kml.contains("<Style id=\"Style1\"><PolyStyle><color>5000FF00</color>"));
        assertTrue(kml.contains("<name>Class C: C1</name>\n<styleUrl>#Style1</styleUrl>\n<Polygon><extrude>1<"));
        // X2 yields no placemark.
        assertFalse(kml.contains("X2"));
        List<List<double[]>> rings = blocks(kml, "<LinearRing><coordinates>");
        assertEquals(4, rings.get(0).size());
        assertEquals(1828, rings.get(0).get(0)[2], 0);
        assertEquals(914, rings.get(1).get(0)[2], 0);
        assertRing(rings.get(2), 91, C.get(3), 1000, 609);

        // The other depth and range values shown change how many zones are written: one for (1,
        // 1), none for (0, 3) or (2, 1).
        assertEquals(1, count(all(1, 1), "<Placemark>"));
        assertEquals(0, count(all(0, 3), "<Placemark>"));
        assertEquals(0, count(all(2, 1), "<Placemark>"));
    }
}
