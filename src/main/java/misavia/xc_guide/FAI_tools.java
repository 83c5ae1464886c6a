/*
 * Builds map overlays showing where a third turnpoint can go so that a triangle containing the leg
 * from the current position to the destination meets the 28% minimum-leg rule. FAI28curve traces
 * one closed boundary as a polygon in three sweeps. FAI28ranges instead draws one polyline per
 * whole-kilometre total triangle length. Both find each vertex with the law of cosines, giving the
 * angle at the destination between the leg back to the current position and a candidate leg, then
 * project that leg from the destination with Utility helpers.
 */
package misavia.xc_guide;

import android.graphics.Color;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless static helpers; each call returns newly built options objects.
 */
public class FAI_tools {

    public static PolygonOptions FAI28curve(LatLng pNow, LatLng  myDest, boolean leftTurn) {
        // strategy somewhat complicated.  The following code attempts to find a non-circular
        // circle on the left or right of the line between our position, pNow, and the
        // turnpoint, myDest, which should be on the circle.
        PolygonOptions faiCurve;
        faiCurve = new PolygonOptions();
        double dPtoDest = Utility.distance_Between_LatLngs(pNow, myDest);
        float overallBearing = Utility.bearing_from_LatLng1to2(pNow, myDest);
        double diameter = dPtoDest * 100 / 28;      // total triangle length when this leg is 28%
        double arc;
        // First sweep holds this leg at 28% of the total and walks the candidate leg from 44% down
        // to 28% of it, the third leg taking the rest; at ii = 44 the third leg equals dPtoDest.
        for (int ii = 44; ii >= 28; ii--) {
            arc = dPtoDest * ii / 28;
            double ellipseSide = (diameter - dPtoDest - arc);
            double theta_2;
            // The cosine-rule ratio gives, in degrees, the angle at myDest between the line back
            // to pNow and the candidate leg.
            theta_2 = StrictMath.toDegrees(Math.acos((dPtoDest * dPtoDest + arc * arc -
                    ellipseSide * ellipseSide) / (2.0 * dPtoDest * arc)));
            double brg;
            // Adding or subtracting 180 points from myDest back to pNow, and theta_2 then turns
            // that bearing toward the chosen side.
            if (leftTurn)
                brg = overallBearing - 180 + theta_2;
            else
                brg = overallBearing + 180 - theta_2;
            LatLng latLngHalfOLD = Utility.LatLng_from_Dist_Brg(myDest, arc, brg);
            if (ii < 44) faiCurve.add(latLngHalfOLD);  //  the first (44%) point is skipped
        }
        // Step of one hundredth of this leg, shared by the second and third sweeps.
        double distanceBetweenLines = dPtoDest / 100;
        double side = diameter - dPtoDest - dPtoDest;
        arc = dPtoDest;         // pick up where we left off
        // step the arc down while it is still shorter than the remaining side
        while (arc < side - distanceBetweenLines * 2) {
            // Second sweep makes the candidate leg the 28% one, so the total is arc*100/28; with
            // dPtoDest 1000 m and arc 1000 m, side is 1571 m, and the loop ends near arc 649 m,
            // where side is about 669 m.
            side = arc * 100 / 28 - dPtoDest - arc;
            double theta_2;
            theta_2 = StrictMath.toDegrees(Math.acos((dPtoDest * dPtoDest + arc * arc -
                    side * side) / (2.0 * dPtoDest * arc)));
            double brg;
            if (leftTurn)
                brg = overallBearing - 180 + theta_2;
            else
                brg = overallBearing + 180 - theta_2;
            LatLng latLngHalfOLD = Utility.LatLng_from_Dist_Brg(myDest, arc, brg);
            faiCurve.add(latLngHalfOLD);
            arc -= distanceBetweenLines;
        }
        // Third sweep makes the third leg the 28% one and grows it back to dPtoDest; at ii =
        // dPtoDest the arc is 1.571 * dPtoDest, the 44% point the first sweep skipped.
        for (double ii = side + distanceBetweenLines * 2; ii < dPtoDest; ii += distanceBetweenLines) {
            arc = ii * 100 / 28 - dPtoDest - ii;
            double ellipseSide = ii;
            double theta_2;
            theta_2 = StrictMath.toDegrees(Math.acos((dPtoDest * dPtoDest + arc * arc -
                    ellipseSide * ellipseSide) / (2.0 * dPtoDest * arc)));
            double brg;
            if (leftTurn)
                brg = overallBearing - 180 + theta_2;
            else
                brg = overallBearing + 180 - theta_2;
            LatLng latLngHalfOLD = Utility.LatLng_from_Dist_Brg(myDest, arc, brg);
            faiCurve.add(latLngHalfOLD);
        }
        return(faiCurve);
    }

    // draw FAI 28% curves for a range of total triangle lengths (in km)
     public static ArrayList<PolylineOptions>FAI28ranges(LatLng pNow,
                                                  LatLng myDest,
                                                  boolean leftTurn) {
         ArrayList<PolylineOptions> faiCurves = new ArrayList<>();
         PolylineOptions faiCurve;
         int dis;
         int myFactor = 44;
         double faiThreshold = .28;        // minimum leg fraction of an FAI triangle
         double dPtoDest = Utility.distance_Between_LatLngs(pNow, myDest);
         double increment = dPtoDest / 100;
         float overallBearing = Utility.bearing_from_LatLng1to2(pNow, myDest);
         // Total length in km when this leg is exactly 28%, the exclusive upper limit of drawn
         // totals.
         int halfOLDr = (int) Math.round(dPtoDest*100/28/1000);
         // Total length in km when this leg is 44%; no curve is drawn at or below this total.
         int short_halfOLD = (int) Math.round(dPtoDest*100/myFactor/1000);

         int loops = short_halfOLD + 1;
         int multiple = 1;
         // With dPtoDest 14 km, halfOLDr is 50 and short_halfOLD 32 rounds up to 40, so only the
         // 40 km curve is drawn; with 5 km, totals 12 to 17 km are drawn in 1 km steps.
         if (halfOLDr > 40) {               // above 40 km step in 10 km to limit the number of curves
             short_halfOLD = short_halfOLD - short_halfOLD % 10 + 10;
             loops = short_halfOLD;
             multiple = 10;
         }
         for (int totalLength = loops; totalLength < halfOLDr; totalLength += multiple) {
             faiCurve = new PolylineOptions();
             faiCurve.width(2f);
             int baseHypoteneuse = totalLength * 1000;

             double myHypoteneuse = faiThreshold * baseHypoteneuse;          // shortest allowed leg
             double side = baseHypoteneuse - dPtoDest;  // total length minus this leg

             // Third leg when the candidate leg is at its 28% minimum.
             double short_side = side - myHypoteneuse;

             // The candidate leg grows from 28% toward 44% of the total, stopping once the third
             // leg is no longer longer than 28%.
             for (double ii = myHypoteneuse; ii < 0.44 * baseHypoteneuse && short_side > myHypoteneuse;
                  ii += increment, short_side = side - ii) {
                 double theta_2;
                 theta_2 = StrictMath.toDegrees(Math.acos((dPtoDest * dPtoDest + ii * ii -
                         short_side * short_side) / (2.0 * dPtoDest * ii)));
                 double angle;
                 if (leftTurn)
                     angle = overallBearing - 180 + theta_2;
                 else
                     angle = 180 + overallBearing - theta_2;
                 LatLng myLine = Utility.LatLng_from_Dist_Brg(myDest, ii, angle);

                 faiCurve.add(myLine);            // add line to the arcs
             }

             if (totalLength % 100 == 0) faiCurve.color(Color.CYAN);
             else if (totalLength % 10 == 0) faiCurve.color(Color.BLUE);
             else faiCurve.color(Color.RED);
             // A curve is dashed unless dis is a multiple of 5, so at 1 km steps 12 km is dashed
             // and 15 km solid, and at 10 km steps 40 km is dashed.
             dis = totalLength / multiple;
             if (dis % 10 != 0 && dis % 5 != 0) {
                 List<PatternItem> PATTERN_DASHED = Arrays.asList(
                         new Dash(4), new Gap(4));
                 faiCurve.pattern(PATTERN_DASHED);
             }
             faiCurves.add(faiCurve);
         }
         return faiCurves;
     }
}
