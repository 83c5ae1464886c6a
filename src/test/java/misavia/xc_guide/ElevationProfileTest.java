package misavia.xc_guide;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElevationProfileTest {

    // the view runs 10 km east from START at 1000 m: x = 0.06 px per metre
    private static final LatLng START = new LatLng(46, 7);

    private static LatLng at(double east, double north) {
        return Utility.LatLng_from_Dist_Brg(Utility.LatLng_from_Dist_Brg(START, east, 90), north, 0);
    }

    // 2 km wide across the view line; sides 0-1 and 2-3 cross it
    private static PolygonOptions box(double east1, double east2) {
        return new PolygonOptions().add(at(east1, 1000), at(east1, -1000), at(east2, -1000), at(east2, 1000)).fillColor(0xFFFF0000);
    }

    private static CircleOptions circle(double east, double north, double radius) {
        return new CircleOptions().center(at(east, north)).radius(radius).fillColor(0xFF0000FF);
    }

    private static ArrayList<Integer> feet(int... metres) {
        ArrayList<Integer> f = new ArrayList<>();
        for (int m : metres) f.add(Math.round(m * 3.28084f));
        return f;
    }

    private static Location centre() {
        Location centre = new Location("gps");
        centre.setLatitude(START.latitude);
        centre.setLongitude(START.longitude);
        centre.setAltitude(1000);
        return centre;
    }

    private static Bitmap profile(ArrayList<PolygonOptions> pol, ArrayList<Integer> polTop, ArrayList<Integer> polBot,
                                  ArrayList<CircleOptions> circ, ArrayList<Integer> cirTop, ArrayList<Integer> cirBot, int ground) {
        return AirspaceElevationProfile.calculateElevationProfile(0, true, 10, centre(), at(10000, 0), pol, polTop, polBot,
                circ, cirTop, cirBot, true, new ArrayList<>(Arrays.asList(1000, 1000, 1000, 1000)), ground, 3281, 10,
                Bitmap.createBitmap(15, 34, Bitmap.Config.ARGB_8888), false);
    }

    // RGB_565: compare loosely
    private static void colour(Bitmap b, int x, int y, int r, int g, int bl) {
        int p = b.getPixel(x, y);
        assertTrue(x + "," + y + " " + Integer.toHexString(p), Math.abs(Color.red(p) - r) < 12
                && Math.abs(Color.green(p) - g) < 12 && Math.abs(Color.blue(p) - bl) < 12);
    }

    @Test
    public void airspaceCrossedByViewLineShowsAsBlocks() {
        // unknown ground: 0 m at the bottom, 4 x 1000 m at the top, 20 m per row
        Bitmap b = profile(new ArrayList<>(Arrays.asList(box(2000, 4000))), feet(3000), feet(1000),
                new ArrayList<>(Arrays.asList(circle(7000, 0, 1000))), feet(2000), feet(0), -1000);
        colour(b, 180, 100, 128, 0, 0);              // polygon: x 120..240, rows 50..150
        for (int[] p : new int[][]{{110, 100}, {250, 100}, {180, 44}, {180, 156}, {350, 150}, {490, 150}, {420, 94}})
            colour(b, p[0], p[1], 0, 0, 0);
        colour(b, 420, 150, 0, 0, 128);              // circle: chord 6000..8000 m, x 360..480, rows 100..200
        colour(b, 450, 175, 0, 0, 128);              // no terrain
    }

    @Test
    public void blocksStopAtTheViewEdgesAndMissesAreSkipped() {
        // start inside the polygon: x 0..180; exit from the circle round the start at 875 m (x 52), entry
        // to the one round the target at 8125 m (x 487); tops above the view (4000 m): not drawn
        Bitmap b = profile(new ArrayList<>(Arrays.asList(box(-1000, 3000), box(4000, 6000))), feet(3000, 5000), feet(1000, 0),
                new ArrayList<>(Arrays.asList(circle(-500, 600, 1500), circle(9500, 600, 1500), circle(5000, 0, 1000))),
                feet(500, 2000, 5000), feet(0, 0, 0), -1000);
        colour(b, 3, 100, 128, 0, 0);
        colour(b, 30, 190, 0, 0, 128);
        colour(b, 495, 150, 0, 0, 128);
        colour(b, 597, 150, 0, 0, 128);
        for (int[] p : new int[][]{{190, 100}, {60, 190}, {480, 150}, {300, 100}, {300, 150}}) colour(b, p[0], p[1], 0, 0, 0);
    }

    @Test
    public void concavePolygonLeavesTheGapBetweenItsArmsClear() {
        // a U opening north, crossed at 6000, 5000, 3000 and 2000 m in the order of its sides
        PolygonOptions u = new PolygonOptions().add(at(6000, -1000), at(6000, 1000), at(5000, 1000), at(5000, -500),
                at(3000, -500), at(3000, 1000), at(2000, 1000), at(2000, -1000)).fillColor(0xFFFF0000);
        Bitmap b = profile(new ArrayList<>(Arrays.asList(u)), feet(3000), feet(1000), new ArrayList<>(), feet(), feet(), -1000);
        colour(b, 150, 100, 128, 0, 0);
        colour(b, 330, 100, 128, 0, 0);
        colour(b, 240, 100, 0, 0, 0);
    }

    @Test
    public void extendedGlideLineMeetsTheGroundAtHeightAboveItTimesTheRatio() {
        // 1000 m over ground at 500 m, ratio 10: the line runs from row 50 at x 0 to the bottom at 5000 m, x 300
        Bitmap b = AirspaceElevationProfile.calculateElevationProfile(0, true, 10, centre(), at(10000, 0), new ArrayList<>(),
                feet(), feet(), new ArrayList<>(), feet(), feet(), true, new ArrayList<>(Arrays.asList(500)), 500, 3281, 10,
                Bitmap.createBitmap(15, 34, Bitmap.Config.ARGB_8888), true);
        colour(b, 150, 125, 255, 255, 255);
        colour(b, 150, 88, 0, 0, 0);
    }

    @Test
    public void groundDataDrawsTerrainAndLiftsTheScale() {
        // ground 500 m: 500 m at the bottom, 500 + 4 x 500 m at the top, 10 m per row
        Bitmap b = profile(new ArrayList<>(Arrays.asList(box(2000, 4000))), feet(2000), feet(1500),
                new ArrayList<>(), feet(), feet(), 500);
        colour(b, 450, 150, 80, 255, 80);            // terrain line at row (2500-1000)/10 = 150
        colour(b, 450, 175, 20, 50, 20);             // fill below it
        colour(b, 450, 130, 0, 0, 0);
        colour(b, 180, 75, 128, 0, 0);               // polygon rows 50..100 (100..125 without ground)
        colour(b, 180, 112, 0, 0, 0);
    }
}
