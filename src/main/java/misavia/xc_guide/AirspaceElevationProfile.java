/*
 * Renders a side view of airspace and terrain along the line from the map centre to the target,
 * returned as a new bitmap from one static call. The vertical scale comes from the map centre's
 * altitude and, when it is valid, the ground height. The horizontal scale comes from the distance
 * to the target. Each polygon side and each circle is intersected with the viewing bearing using
 * plane triangle geometry, and every zone the line crosses is drawn as a filled, outlined
 * rectangle between its floor and ceiling. The glide line, the terrain trace with its dark fill,
 * the glider icon and the altitude, bearing and range labels are drawn over the zones in that
 * order. All sizes and colours are static fields set once in the static initialiser and only read
 * afterwards.
 */
package misavia.xc_guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws a 600 x 200 px side view along the bearing from the map centre to the target. Distance
 * runs left to right up to the range. Altitude runs from zeroLev at the bottom to zeroLev +
 * viewHeight at the top.
 */
public class AirspaceElevationProfile {

    /**
     * Bitmap width, and the x of its centre, where the top and bottom altitude labels are centred.
     */
    private static int bitmapWidthPixels;
    private static int centreHoriz;

    private static int bmpHeightPixels;
    /**
     * Fallback glide ratio, used when the supplied one is not strictly between 2 and 30.
     */
    private static int tenToOneRatio;
    /**
     * Floor in metres for the drawn range, so a target very close to the map centre still gives a
     * usable horizontal scale and never a tiny divisor.
     */
    private static int minRange;
    /**
     * Floor in metres for the centre altitude used for scaling; without ground data this keeps the
     * view at least 400 m tall, or 133 m with extGlide.
     */
    private static int minAlt;
    /**
     * Alpha byte ORed onto each zone fill after the zone's own alpha is masked off, so every fill
     * is drawn half transparent over what lies beneath it.
     */
    private static int fillOpacity;
    /**
     * Grey used when a zone gives no fill RGB, near-white when it gives no stroke RGB.
     */
    private static int greyFillColour, greyLineColour;

    /**
     * Baselines of the top and bottom label rows: rows 30 and 190 of the 200 px bitmap.
     */
    private static int  topTextHeight;
    private static int  botTextHeight;
    /**
     * Added to the caller's text size for every label.
     */
    private static int  textExtra;
    /**
     * Stroke widths in pixels for zone outlines, the glide line and the terrain trace.
     */
    private static int  lineThickness;
    private static float glideLineThick;
    private static float terrainLineThick;

    static {
        bitmapWidthPixels = 600;
        centreHoriz = bitmapWidthPixels/2;
        bmpHeightPixels = 200;
        tenToOneRatio = 10;
        minRange = 1000;
        minAlt = 100;//meters
        fillOpacity = 0x80000000;
        greyFillColour = 0x00C0C0C0;
        greyLineColour = 0xFFF0F0F0;
        topTextHeight = bmpHeightPixels*15/100;  // 15% of total height
        botTextHeight = bmpHeightPixels*95/100;  // @ 95%
        textExtra = 7;
        lineThickness = 3;
        glideLineThick = 3;
        terrainLineThick = 4;
    }

    /**
     * Returns a new 600 x 200 bitmap. The zone lists are read in parallel by index: polOpts with
     * altiTop and altiBot, and circOpts with altiCirTop and altiCirBot, with the altitudes in
     * feet. terrainElev holds ground heights in metres, spread evenly across the width, with -1000
     * for an unknown sample. It is read only when elevationMapFollow is set and currentGroundAlt
     * is known.
     */
    public static Bitmap calculateElevationProfile(int mapUnits, boolean metricUnits, int textSize,
                                                   Location mapCentre, LatLng currentTarget,
                                                   ArrayList<PolygonOptions> polOpts, ArrayList<Integer> altiTop,
                                                   ArrayList<Integer> altiBot,
                                                   ArrayList<CircleOptions> circOpts, ArrayList<Integer> altiCirTop,
                                                   ArrayList<Integer> altiCirBot, boolean elevationMapFollow,
                                                   ArrayList<Integer> terrainElev, int currentGroundAlt,
                                                   int latestAltitudeFt, float glideRatio, Bitmap glGlider, boolean extGlide) {

        Bitmap bitmap;
        Canvas canvas;
        Paint paint;
        float vertScale, zeroLev, viewHeight, range, gliderY;
        float maxDistCirxl, minDistCirxl;
        double maxDistCirx, minDistCirx;
        boolean hold, polyContainsHere;
        float polyTopPx, polyBotPx;
        int fillColour, lineColour;
        float topAlt4Scaling,  gndalt4Scaling;
        boolean gnddatavalid;
        float  forwardX1, forwardX2,tmpFX;

        // -1000 marks an unknown ground elevation
        gnddatavalid = (elevationMapFollow && currentGroundAlt != -1000);

        // RGB_565 has no alpha channel, so the bitmap is opaque and starts with every pixel zero,
        // which is black; the half-transparent fills blend only with what has already been drawn.
        bitmap = Bitmap.createBitmap(bitmapWidthPixels, bmpHeightPixels, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        paint = new Paint();

        // The map centre's altitude in metres is raised to minAlt when it is lower.
        topAlt4Scaling = (float)mapCentre.getAltitude();
        if(topAlt4Scaling < minAlt)  topAlt4Scaling = minAlt;
        // With ground data the bottom row is the current ground. The view spans four times the
        // height above ground, or 4/3 of it with extGlide, which puts the glider's own altitude
        // three quarters of the way down (row 150), or a quarter of the way down (row 50).
        if(gnddatavalid) {
            gndalt4Scaling = currentGroundAlt;
            zeroLev = gndalt4Scaling;
            if (extGlide) {
                // viewHeight is the height of the view in metres. The span puts the glider's own
                // altitude on row gliderY. For example, altitude 1000 m and
                // ground 200 m give a span of 3200 m and 16 m per px, so row 150 is 3400 - 150 *
                // 16 = 1000 m.
                viewHeight = (topAlt4Scaling - gndalt4Scaling) * 4 / 3;
            } else {
                viewHeight = (topAlt4Scaling - gndalt4Scaling) * 4;
            }

            // Metres per pixel: the zeroLev terms cancel, leaving viewHeight / 200.
            vertScale = (zeroLev + viewHeight - zeroLev) / bmpHeightPixels;
            if(extGlide) {
                gliderY = bmpHeightPixels / 4f;
            } else{
                gliderY = bmpHeightPixels / 4f * 3;
            }
        }else{
            // Without ground data the bottom row is sea level, and the same fractions are applied
            // to the whole altitude. For example, 600 m without extGlide gives a 2400 m view at 12
            // m per px.
            gndalt4Scaling = 0;
            zeroLev = 0;
            if (extGlide) {
                viewHeight = topAlt4Scaling * 4 / 3;
            } else {
                viewHeight = topAlt4Scaling * 4;
            }
            vertScale = (viewHeight - zeroLev) / bmpHeightPixels;
            if(extGlide) {
                gliderY = bmpHeightPixels / 4f;
            } else{
                gliderY = bmpHeightPixels / 4f * 3;
            }
        }
        double startlat = mapCentre.getLatitude();
        double startlon = mapCentre.getLongitude();
        LatLng pstartCoOrds = new LatLng(startlat, startlon);
        // Range in metres; the km and mile labels below divide it by 1000.
        range = (float) Utility.distance_Between_LatLngs(pstartCoOrds, currentTarget);
        if(range < minRange) range = minRange;

        // Viewing bearing in degrees, compared with the bearings to each polygon vertex and later
        // turned into the compass label.
        double bearing = Utility.bearing_from_LatLng1to2(pstartCoOrds,currentTarget);

        // Polygons whose ceiling is at or above the top of the view are skipped completely. For
        // the others, the ceiling and floor are converted from feet to metres and mapped to rows
        // counted down from the top.
        for(int index=0; index< polOpts.size(); index++) {
            try {
                List<LatLng> polPoints = polOpts.get(index).getPoints();
                ArrayList<LatLng> polArray = new ArrayList<LatLng>(polPoints);
                float topHeight = altiTop.get(index) / 3.28084f;
                if(topHeight < zeroLev + viewHeight) {

                    // For example, a view top of 3400 m at 16 m per px and a 5000 ft (1524 m)
                    // ceiling give row (3400 - 1524) / 16 = 117.25. A floor below the view bottom
                    // gives a row past 200, and the canvas clips it.
                    polyTopPx = (zeroLev + viewHeight - topHeight) / vertScale;
                    float botHeight = altiBot.get(index) / 3.28084f;
                    if(botHeight > zeroLev + viewHeight) {
                        polyBotPx = 0;
                    } else {
                        polyBotPx = (zeroLev + viewHeight - botHeight) / vertScale;
                    }
                    fillColour = polOpts.get(index).getFillColor() & 0x00FFFFFF;  // reject any opacity
                    if (fillColour == 0)
                        fillColour = greyFillColour;  //  If no fill colour , use Grey.
                    fillColour = fillColour | fillOpacity;  // any valid fill colour has opacity 8x
                    lineColour = polOpts.get(index).getStrokeColor();
                    // if there isn't a stroke colour specified
                    if ((lineColour & 0x00FFFFFF) == 0)
                        lineColour = greyLineColour;  // using the preset white colour

                    // If the map centre lies inside the polygon, the first crossing found closes a
                    // span that starts at the left edge: forwardX2 is still 0 then, so the
                    // rectangle runs from x = 0 to that crossing.
                    polyContainsHere = PolyUtil.containsLocation(pstartCoOrds, polArray, true) ;
                    forwardX1 = forwardX2 = 0;
                    // Checks each consecutive vertex pair; the closing side back to the first
                    // vertex is checked only when the point list ends with a repeat of its first
                    // vertex.
                    for(int ptno=0; ptno<polArray.size()-1; ptno++) {
                        // calculate azimuth LatLngs from start to each end of the side of the polygon
                        LatLng e1 = polArray.get(ptno);
                        LatLng e2 = polArray.get(ptno+1);
                        double p1brg = Utility.bearing_from_LatLng1to2(pstartCoOrds, e1);
                        double p2brg = Utility.bearing_from_LatLng1to2(pstartCoOrds, e2);
                        double maxbrg, minbrg;
                        // Orders the two end bearings so that the interval test below does not
                        // depend on which way the side was digitised.
                        if (p1brg > p2brg) {
                            maxbrg = p1brg;
                            minbrg = p2brg;
                        } else {
                            maxbrg = p2brg;
                            minbrg = p1brg;
                        }
                        hold = false;   // set when the viewed bearing crosses this side
                        // There are 2 possibilities for viewed bearing and digitised side bearing
                        if ((maxbrg - minbrg) < 180) {
                            // fairly sure that it's normal
                            if (bearing > minbrg && bearing < maxbrg) {
                                // it is in range
                                hold = true;
                            } else {
                                // not in range
                            }
                        } else {
                            // When the end bearings are 180 or more apart, the side is taken to
                            // straddle the point where bearings wrap, so the view crosses it when
                            // it lies outside the numeric interval. For example, ends at 350 and
                            // 10 with a view of 5 count as a crossing.
                            if (bearing < minbrg || bearing > maxbrg) {
                                // in range of stupid case
                                hold = true;
                            } else {
                                // out of range of stupid case
                            }
                        }
                        if(hold) {
                            // Now calculate the distance from the start along the view LatLng to L coords
                            double sideAz = Utility.bearing_from_LatLng1to2(e1, e2);
                            double Dist2point = Utility.distance_Between_LatLngs(pstartCoOrds, e1);
                            double alpha = Utility.bearing_from_LatLng1to2(e1, pstartCoOrds);
                            alpha = alpha - sideAz;
                            double aa = Dist2point;
                            double sinView = Math.sin(Math.toRadians(sideAz-bearing));
                            // A zero sine means the view runs parallel to the side; the distance
                            // to the vertex is then kept as it is.
                            if(sinView != 0)
                                aa = Dist2point * Math.sin(Math.toRadians(alpha)) / sinView;
                            if(polyContainsHere) {
                                // Converts distance to x at 600 px per range, capped at the right
                                // edge; 5000 m of a 20000 m range gives x = 150.
                                if (aa < range) {
                                    forwardX1 = bitmapWidthPixels * ((float) aa / range);
                                } else {
                                    forwardX1 = bitmapWidthPixels;
                                }
                            }else{
                                if (aa < range) {
                                    forwardX2 = bitmapWidthPixels * ((float) aa / range);
                                } else {
                                    forwardX2 = bitmapWidthPixels;
                                }
                            }
                        }
                        // A span is drawn when a crossing closes it. The two x values are swapped
                        // if needed so that forwardX2 is the left edge, and the fill is painted
                        // before the outline so the outline stays visible.
                        if (hold && polyContainsHere) {
                            if(forwardX2 >  forwardX1){
                                tmpFX = forwardX1;
                                forwardX1 = forwardX2;
                                forwardX2 = tmpFX;
                            }
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(fillColour);
                            canvas.drawRect(forwardX2, polyBotPx, forwardX1, polyTopPx, paint);

                            // now do the polygon edge
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(lineColour);
                            paint.setStrokeWidth(lineThickness);
                            canvas.drawRect(forwardX2, polyBotPx, forwardX1, polyTopPx, paint);
                            // Cleared so that the next crossing of this polygon opens a new span
                            // instead of drawing one.
                            polyContainsHere = false;
                        } else if (hold) {
                            // A crossing that closes no span opens one, so the next crossing of
                            // this polygon closes it.
                            polyContainsHere = true;
                        }
                    }
                }
            }catch(Exception e){
                // Any failure, such as an altitude list shorter than polOpts, stops all remaining
                // polygons, not just this one; the error is logged only in diagnostic mode.
                if(XCGuideActivity.diagmode) XCGuideActivity.logger("AirspaceElevationProfile CacheAirZonePolyOpts err " + e.getMessage());
                break;
            }

        }
        // Circles are handled with distances from the start and from the target to the centre. A
        // circle whose ceiling is at or above the view top, or whose centre is at least range +
        // radius from the start, is skipped.
        for(int index2=0; index2< circOpts.size(); index2++) {
            try {
                LatLng centre = circOpts.get(index2).getCenter();
                double radius = circOpts.get(index2).getRadius();
                // A non-positive radius becomes 1 m, so the divisions by radius below stay finite.
                if(radius <= 0.0) radius = 1.0;

                float topHeight = altiCirTop.get(index2) / 3.28084f;
                float botHeight = altiCirBot.get(index2) / 3.28084f;
                fillColour = circOpts.get(index2).getFillColor() & 0x00FFFFFF;
                if (fillColour == 0) fillColour = greyFillColour;  //  If no fill colour , use Grey.
                fillColour = fillColour | fillOpacity;
                lineColour = circOpts.get(index2).getStrokeColor();
                // if there isn't a stroke colour specified
                if ((lineColour & 0x00FFFFFF) == 0)
                    lineColour = greyLineColour;  // using the preset white colour

                if (topHeight >= zeroLev+viewHeight) continue; // out of view
                double d1 = Utility.distance_Between_LatLngs(pstartCoOrds, centre);
                if (d1 >= range+radius) continue; // out of view

                double d2 = Utility.distance_Between_LatLngs(currentTarget, centre);
                boolean straddle, endsinside, startinside;
                // Four cases, chosen by whether the start and the target lie inside the circle.
                // straddle marks a circle that the view line reaches, and the span runs from
                // minDistCirx to maxDistCirx metres from the start.
                startinside = (d1 < radius);
                endsinside = (d2 < radius);
                straddle = (startinside || endsinside);

                double aa1, alpha, sideAz;

                maxDistCirx=0;
                minDistCirx=0;
                // Both ends inside: the circle covers the whole range.
                if (startinside && endsinside){
                    maxDistCirx = range;
                }
                // Start inside: in the triangle of start, centre and exit point, the sine rule
                // gives the angle at the exit and then the exit distance; the span runs from 0 to
                // that distance.
                if (startinside && !endsinside) {
                    sideAz = Utility.bearing_from_LatLng1to2(pstartCoOrds, centre);
                    alpha = Utility.angularDifference(sideAz, bearing);
                    double sinAlpha = Math.sin(Math.toRadians(alpha));
                    // Keeps the division finite when the view points straight at the centre.
                    if(sinAlpha == 0) sinAlpha = 1e-6;
                    double beta = Math.asin(d1 * sinAlpha / radius);
                    // asin returns NaN for an argument above 1; that angle is taken as 0.
                    if(Double.isNaN(beta)) beta=0.0;
                    aa1 = Math.abs(radius * Math.sin(Math.toRadians(180 - alpha - Math.abs(Math.toDegrees(beta))))/sinAlpha);
                    maxDistCirx = aa1;
                }
                // Target inside: the same construction, seen from the target looking back, gives
                // the entry distance measured from the target, so the span runs from range - aa1
                // to range.
                if(!startinside && endsinside) {
                    sideAz = Utility.bearing_from_LatLng1to2(currentTarget,pstartCoOrds);
                    alpha = Utility.angularDifference(Utility.bearing_from_LatLng1to2(currentTarget,centre), sideAz);
                    double Dist2centre = Utility.distance_Between_LatLngs(currentTarget, centre);
                    double sinAlpha = Math.sin(Math.toRadians(alpha));
                    if(sinAlpha == 0) sinAlpha = 1e-6;
                    double gamma = Math.asin(Dist2centre * sinAlpha / radius);
                    if(Double.isNaN(gamma)) gamma=0.0;
                    aa1 = Math.abs(radius * Math.sin(Math.toRadians(180 - alpha - Math.abs(Math.toDegrees(gamma))))/sinAlpha);
                    minDistCirx = range - aa1;
                    maxDistCirx = range;
                }
                // Neither end inside: L is the perpendicular distance from the centre to the view
                // line. If L is less than the radius, the chord runs d1 cos(alpha) plus or minus
                // sqrt(radius^2 - L^2). For example, d1 5000, alpha 30 degrees and radius 3000
                // give L 2500, a half chord of about 1658 and a span of about 2672 to 5988 m.
                if(!startinside && !endsinside){
                    alpha = Utility.angularDifference(Utility.bearing_from_LatLng1to2(pstartCoOrds,centre),bearing);
                    double L = d1 * Math.sin(Math.toRadians(alpha));
                    if(L < radius) {
                        maxDistCirx = d1*Math.cos(Math.toRadians(alpha)) + Math.sqrt(radius*radius-L*L);
                        minDistCirx = d1*Math.cos(Math.toRadians(alpha)) - Math.sqrt(radius*radius-L*L);
                        straddle = true;
                    }
                }
                // Rows are worked out as for polygons, and each end of the span is mapped to x at
                // 600 px per range, capped at the right edge.
                if(straddle) {
                    polyTopPx = (zeroLev + viewHeight - topHeight) / vertScale;
                    if(botHeight > zeroLev+viewHeight) {
                        polyBotPx = 0;
                    } else {
                        polyBotPx = (zeroLev + viewHeight - botHeight) / vertScale;
                    }

                    if (minDistCirx < range) {
                        minDistCirxl = bitmapWidthPixels * ((float) minDistCirx / range);
                    } else {
                        minDistCirxl = bitmapWidthPixels;
                    }
                    if (maxDistCirx < range) {
                        maxDistCirxl = bitmapWidthPixels * ((float) maxDistCirx / range);
                    } else {
                        maxDistCirxl = bitmapWidthPixels;
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fillColour);
                    canvas.drawRect(minDistCirxl, polyBotPx, maxDistCirxl, polyTopPx, paint);
                    // now do the polygon edge
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(lineColour);
                    paint.setStrokeWidth(lineThickness);
                    canvas.drawRect(minDistCirxl, polyBotPx, maxDistCirxl, polyTopPx, paint);
                }

            }catch(Exception e) {
                if(XCGuideActivity.diagmode) XCGuideActivity.logger("AirspaceElevationProfile CacheAirATZCircOpts err " + e.getMessage());
                break;
            }

        }
        // The glide ratio used for the view: the supplied one if sensible, else 10 to 1
        float initGlideRatio = tenToOneRatio;   // then the fall-back value
        if(glideRatio > 2 && glideRatio < 30) initGlideRatio = glideRatio;  //  use supplied glide-ratio if sensible.

        // draw a white line of glideRatio gradient from here
        float xAtZeroAltitude = (topAlt4Scaling - gndalt4Scaling) * initGlideRatio / range * bitmapWidthPixels;

        // xAtZeroAltitude is where the glide line from the glider meets the bottom edge, the ground
        // when it is known. Height 1000 m, ratio 10 and range 20000 m give 10000 / 20000 * 600 = 300 px.
        if(extGlide) {
            paint.setColor(Color.WHITE);  // white gliding line indicates current glide ratio
            paint.setStrokeWidth(glideLineThick);
            // Runs from the glider row at the left edge down to the bottom edge at
            // xAtZeroAltitude, so in the view's scales it falls one unit of height for every
            // initGlideRatio units of distance.
            canvas.drawLine(0, gliderY, xAtZeroAltitude, bmpHeightPixels, paint);
        }
        // Each terrain sample becomes a coloured segment from the previous point. The same points,
        // 3 px lower, build a path that is filled dark green after the trace is drawn.
        if (gnddatavalid) {  // elevation follow

            paint.setStrokeWidth(terrainLineThick);
            int nSamples = terrainElev.size();
            float  gx = 0, gx2, gh;

            // With 100 samples each step is 6 px. An empty list makes the step infinite, but the
            // loop then draws nothing and only the flat line at row 198 below is drawn.
            float sdx = (float) bitmapWidthPixels / nSamples;
            float limitHeight = bmpHeightPixels-2;
            //  create path for background Darkgreen colour fill
            Path groundpath = new Path();
            groundpath.setFillType(Path.FillType.EVEN_ODD);
            float yGnd = bmpHeightPixels-2;
            // A path with no moveTo starts at (0, 0), so its outline begins down the left edge.
            groundpath.lineTo(0, bmpHeightPixels);
            for (int lsx = 0; lsx < nSamples; lsx++) {
                gx2 = lsx * sdx;
                gx2 = (int) gx2;

                gh = terrainElev.get(lsx);
                // An unknown sample keeps the previous row and is drawn grey. Terrain above the
                // view is pinned to row 2 in yellow, and sea level or below sits at row 198 in
                // cyan. Anything else maps to its own row, so 1000 m with a 3400 m top at 16 m per
                // px lands on row 150.
                if (gh == -1000) {
                    paint.setColor(Color.DKGRAY);  // no data: keep the previous height
                }else if (gh > zeroLev + viewHeight) {
                    paint.setColor(Color.YELLOW);
                    limitHeight = 2;
                } else if (gh <= 0) {
                    paint.setColor(Color.CYAN);  //sea level
                    limitHeight = bmpHeightPixels-2;
                } else {
                    paint.setColor(Color.argb(0xff, 80, 0xff,80));  //  valid height data
                    limitHeight = (zeroLev + viewHeight - gh) / vertScale;
                }
                if(lsx == 0) yGnd = limitHeight;  // first segment starts at the first sample's height
                canvas.drawLine(gx, yGnd, gx2, limitHeight, paint);
                gx = gx2;
                yGnd = limitHeight;
                groundpath.lineTo(gx, limitHeight+3);
            }
            // The last sample sits one step short of the right edge (x 594 for 100 samples), so
            // its height is carried flat to x = 600.
            canvas.drawLine(gx ,yGnd, bitmapWidthPixels, yGnd, paint);
            groundpath.lineTo(bitmapWidthPixels,yGnd);
            groundpath.lineTo(bitmapWidthPixels,bmpHeightPixels);
            groundpath.lineTo(0,bmpHeightPixels);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0xff, 20,50,20));
            canvas.drawPath(groundpath,paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(false);
        paint.setTextSize(textSize+textExtra);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        if(extGlide) {
            paint.setColor(Color.WHITE);  // glide ratio label
            canvas.drawText((int) initGlideRatio + ":1", 60, 40 + topTextHeight, paint);
        }
            // Draw the little glider
        canvas.save();
        // Rotates the canvas 90 degrees about a point near the icon's centre so the icon is drawn
        // turned; save and restore keep the rotation from affecting the labels that follow.
        canvas.rotate(90, 15, gliderY);
        canvas.drawBitmap(glGlider,null,new Rect(10, (int)( gliderY - 17),25, (int)(gliderY+17)), null);
        canvas.restore();

        // now write the min and max altitudes
        paint.setColor(Color.WHITE);
        String dirCompass = Utility.cardinalcompass((float)bearing, false);
        if (metricUnits) {
            // The top label is the height of the view's top edge. The bottom label is the ground
            // height when it is known, otherwise 0. Both are in metres, or converted to feet using
            // 3.28084 feet per metre.
            int mtrs = (int) (zeroLev + viewHeight);
            canvas.drawText(mtrs + "m \u2912", centreHoriz, topTextHeight, paint);
            if(gnddatavalid){
                canvas.drawText(currentGroundAlt + "m \u2913", centreHoriz, botTextHeight, paint);
            }else{
                canvas.drawText("0m \u2913", centreHoriz, botTextHeight, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(dirCompass, 15, topTextHeight, paint);
        } else {
            int feet = (int) ((zeroLev + viewHeight) * 3.28084f);
            canvas.drawText(feet + "ft \u2912", centreHoriz, topTextHeight, paint);
            if(gnddatavalid){
                int mtrsftx = (int) (currentGroundAlt * 3.28084f);
                canvas.drawText(mtrsftx + "ft \u2913", centreHoriz, botTextHeight, paint);
            }else{
                canvas.drawText("0 ft \u2913", centreHoriz, botTextHeight, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(dirCompass, 15, topTextHeight, paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.WHITE);
        // mapUnits 0 labels the range in kilometres, 1 in statute miles (0.6214 per km), and any
        // other value in nautical miles.
        if (mapUnits == 0) {
            canvas.drawText("\u21E4 " + String.format(Locale.ENGLISH,"%.1f", range / 1000) + "km \u21E5",
                    bitmapWidthPixels-12, topTextHeight, paint);
        } else if (mapUnits == 1) {
            canvas.drawText("\u21E4 " +String.format(Locale.ENGLISH,"%.1f", range / 1000 * 0.6214f) + "mi \u21E5",
                    bitmapWidthPixels-12, topTextHeight, paint);
        } else
        {
            canvas.drawText("\u21E4 " + String.format(Locale.ENGLISH,"%.1f", range / XCGuideActivity.NMtometres) + "Nm \u21E5",
                    bitmapWidthPixels-12, topTextHeight, paint);
        }
        return bitmap;
    }
}
