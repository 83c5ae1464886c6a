package misavia.xc_guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Builds a square climb-rate rose: recent track points are plotted as coloured spots around the
 * newest position, rotated so its bearing points up, with an optional colour key. All state is
 * static, so each call overwrites the shared bitmap, canvas, paint and box_Centre.
 */
public class Draw_Thermal_Image {

    private static int climbLimit_mps = 4;                // for colour scale for thermals
    private static int knotslimit = 8;                    // for colour scale for thermals
    private static int fpmlimit = 800;                    // for colour scale for thermals

    private static int box_Centre = 20;      // half of height of bitmap
    private static int halfArrow = 10;          // half size (and offset) of arrow to stack on compass marker

    private static float furthestMetres = 100;    // default if range is 100 metres on calc.
    private static int trackWideEnough = 10;      // if displacement in recent track is not enough don't show rose

    private static float spotFactor = 24.0f;       // width of base track line at furthest point
    private static float scaledSpotSize = 0.0f;             // width of base track line at furthest point (calc.)
    private static float trackLineThick = 1.0f;    // multiplier for track line thickness
    private static float scaleUp = 1.10f;
    private static Bitmap thermal_bitmap = null;
    private static Canvas ThermalCanvas;
    private static Paint myPaint = new Paint();
    private static int textSize = 12;
    private static int therm_transparency = 50;

    /**
     * Maps climb to colour. 0 is green, 0 to 1 fades to yellow, and 1 to climbLimit_mps fades to
     * red. Sink fades from green to blue at -climbLimit_mps. With limit 4, climb 2.5 gives red 255
     * and green 128, and climb -2 gives green 128 and blue 127. Values past the limits are clamped
     * by sanityCheck, not wrapped.
     */
    private static int pickColour(int alpha, float climb) {
        int red, blue, green;
        if (climb < 0)
            {red = 0; blue = (int) (-climb * (255 / (float) climbLimit_mps));
                green = 255 + (int) (climb * (255 / (float)climbLimit_mps));
            }
        else
            {blue = 0;
            if (climb <= 1)
                {red = (int) (climb * 255); green = 255;}
            else
                {red = 255; green = 255 - (int) ((climb-1)/(climbLimit_mps-1) * 255);}
            }
        return(Color.argb(alpha, sanityCheck(red), sanityCheck(green), sanityCheck(blue)));

    }

    // Make climb rate rose compass. size is bitmap size in pixels.  range (0 = no limit) caps the plotted
    // radius at range/2.
    // normaliseThermals .. If true the climb between points is divided by timebase.  If false we give raw
    // climb between points.
    public static Bitmap bitmapOfThermal(ArrayList<Location> myPositions, int size, int range, boolean normaliseThermals,
                                  int timebase, Context myContext, String compassLabel, boolean plotScale, int maxThermals,
                                  int thermalUnits, int thermTransparency, int thermalStyle, boolean altitude) {
        double lastAlt;
        float climb;
        Location t0 = new Location("dummyprovider");
        Location temp = new Location("dummyprovider");
        float strongest = -10;  // looking for strongest thermal climb in a small disk area
        Location thermal = new Location("dummyprovider");

        therm_transparency = thermTransparency;

        int rangeLabelNum;
        // Setup the paint brush portion
        scaledSpotSize = size / spotFactor;
        thermal_bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ThermalCanvas = new Canvas(thermal_bitmap);
        myPaint.setAntiAlias(true);
        myPaint.setColor(Color.TRANSPARENT);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setTextSize(textSize);
        myPaint.setTextAlign(Paint.Align.CENTER);       // for text centering in one spot

        // first "clear" the bitmap to transparent
        ThermalCanvas.drawRect(0, 0, size, size, myPaint);
        myPaint.setColor(Color.WHITE);  // this is used for white text on book theme.  regular theme re-assigns as needed.

        box_Centre = size / 2;
        int totalTrackPoints = myPositions.size();
        int startIndex = 0;

        try {
            if (totalTrackPoints > 0) {
                // Only the newest maxThermals points are considered.
                if (totalTrackPoints > maxThermals) {
                    startIndex = totalTrackPoints - maxThermals;
                }
                // The newest point is the centre of the rose, and every other point is placed
                // relative to it.
                t0.set(myPositions.get(totalTrackPoints - 1)); // start with last GPS estimate
                // -1000 marks that there is no previous altitude, so the first point gets climb 0.
                // A real altitude of exactly -1000 m would be read the same way.
                lastAlt = -1000;
                strongest = -10;
                climb = 0;
                furthestMetres = trackWideEnough;
                for (int x = startIndex; x < totalTrackPoints; x++) {
                    temp.set(myPositions.get(x));
                    float dist = t0.distanceTo(temp);
                    // furthestMetres starts at the stationary limit on each call and is raised
                    // here or capped by range below, so the scale follows the current track.
                    if (dist > furthestMetres) furthestMetres = dist;
                    if (altitude) {
                        double alt = temp.getAltitude();
                        if (lastAlt != -1000) {
                            // In altitude mode climb is the raw altitude change between fixes and
                            // is never divided by timebase.
                            climb = (float) (alt - lastAlt);}
                            // hold the strongest thermal for now
                        if (range == 0 || dist < (float) (range) / 2) // Only if near center or no limit.
                            if (climb > strongest) {
                                // Because strongest starts at -10, only a climb above -10 can be
                                // picked. strongest != -10 later means a point was found.
                                thermal.set(temp);
                                strongest = climb;
                            }
                        lastAlt = alt;
                    }
                }
                if (range != 0)
                  {  if (furthestMetres > (float)(range)/2)  // cap at range/2 to keep close to center
                        furthestMetres = (float)range/2;
                  }
                // With under 10 m of spread the spots would crowd the centre, so "stationary" is
                // shown instead.
                if (furthestMetres > trackWideEnough) {
                    float bearing = t0.getBearing();
                    ThermalCanvas.save(); // save the original base co-ordinates
                    // Rotating by the negative bearing makes the current heading point up.
                    // restore() undoes this before the unrotated labels are drawn.
                    ThermalCanvas.rotate(-bearing, box_Centre, box_Centre);
                    // do the clustering / thermal locations
                    if (altitude && strongest != -10) {
                        plotTherm(t0, thermal, strongest);
                    } else {
                        lastAlt = -1000;
                        climb = 0;
                        for (int x = startIndex; x < totalTrackPoints; x++) {
                            temp.set(myPositions.get(x));    // actual point in array list
                            double alt = temp.getAltitude();
                            if (lastAlt != -1000) climb = (float) (alt - lastAlt);
                            if (normaliseThermals) climb = climb / timebase;
                            plotTherm(t0, temp, climb);
                            lastAlt = alt;
                        }
                    }
                    ThermalCanvas.restore();
                    // The cast binds before the multiply, and the label shows the full diameter,
                    // so 137.8 m gives "<274m>".
                    rangeLabelNum = (int) furthestMetres * 2;
                    // Text is white on the e-ink theme or thermal style 2 and black otherwise. The
                    // same choice repeats before every label.
                    if (XCGuideActivity.eink_settings_theme)
                        myPaint.setColor(Color.WHITE);
                    else if (thermalStyle == 2)
                        myPaint.setColor(Color.WHITE);
                    else
                        myPaint.setColor(Color.BLACK);
                    ThermalCanvas.drawText("<" + rangeLabelNum + "m> ", box_Centre, 20,
                            myPaint);
                } else {
                    if (XCGuideActivity.eink_settings_theme)
                        myPaint.setColor(Color.WHITE);
                    else if (thermalStyle == 2)
                        myPaint.setColor(Color.WHITE);
                    else
                        myPaint.setColor(Color.BLACK);
                    ThermalCanvas.drawText("stationary", box_Centre,
                            20,
                            myPaint);
                }
            } else {
                if (XCGuideActivity.eink_settings_theme)
                    myPaint.setColor(Color.WHITE);
                else if (thermalStyle == 2)
                    myPaint.setColor(Color.WHITE);
                else
                    myPaint.setColor(Color.BLACK);
                ThermalCanvas.drawText("wait", box_Centre, 20, myPaint);
            }
        } catch (Exception e) {
            // draw whatever was completed
        }
        // This is drawn outside the try, so the compass label and arrow still appear after a
        // failure partway through.
        ThermalCanvas.drawText(compassLabel, box_Centre, 9,
                myPaint);
        // code for arrow to stack on compass icon
        int left = box_Centre - halfArrow;
        // The arrow box is 2*halfArrow wide and hangs below the centre. With box_Centre 100 it
        // spans (90,100) to (110,120).
        int top = box_Centre;
        int right = box_Centre + halfArrow;
        int bottom = box_Centre + 2 * halfArrow;
        // coded for any arrow in the res/drawable folder
        Drawable myArrow;
        if (compassLabel.equals("auto"))
            myArrow = ContextCompat.getDrawable(myContext, R.drawable.therm_arrow_point_auto);
        else
            myArrow = ContextCompat.getDrawable(myContext, R.drawable.therm_arrow_point);
        // need to protect against missing icon
        try {
            // getDrawable may return null, which shows up here as the caught NullPointerException.
            myArrow.setBounds(left, top, right, bottom);
            myArrow.draw(ThermalCanvas);
        } catch(NullPointerException e) {
            // do nothing.
        }
            // draw the climb rate colour scale around the compass
            if (plotScale) {
                myPaint.setStrokeWidth(trackLineThick);
                myPaint.setStyle(Paint.Style.FILL);

                // Key spots run from 220° for -climbLimit_mps down to 140° for +climbLimit_mps,
                // forming an arc centred on the bottom (180°) of the rose.
                float angle = climbLimit_mps * 10 + 180;  // 10 degrees per scale step

                for (int x = -climbLimit_mps; x <= climbLimit_mps; x++) {
                    myPaint.setColor(pickColour(255, x));
                    float factor = 1.05f;
                    // furthestMetres cancels out of localX and localY, so key spots always sit
                    // box_Centre/1.05 px from the centre, about 95 px on a 200 px bitmap.
                    float tX = furthestMetres / factor * (float) Math.sin(Math.toRadians(angle));
                    float tY = furthestMetres / factor * (float) Math.cos(Math.toRadians(angle));
                    int localX = Math.round(tX / furthestMetres * box_Centre);
                    int localY = Math.round(-tY / furthestMetres * box_Centre);
                    ThermalCanvas.drawCircle(localX + box_Centre, localY + box_Centre, scaledSpotSize / 2, myPaint);

                    // label the end values and zero, 10 pixels above the spot
                    if (x == (-climbLimit_mps)) {
                        if (XCGuideActivity.eink_settings_theme)
                            myPaint.setColor(Color.WHITE);
                        else if (thermalStyle == 2)
                            myPaint.setColor(Color.WHITE);
                        else
                            myPaint.setColor(Color.BLACK);
                        // thermalUnits 0 is m/s, 1 is fpm and anything else is knots. Only the
                        // labels change, because the colour steps stay in m/s. 800 fpm and 8 knots
                        // are rounded equivalents of 4 m/s, so they must change together with
                        // climbLimit_mps.
                        if (thermalUnits == 0) {
                            ThermalCanvas.drawText("-" + climbLimit_mps, localX + box_Centre, localY + box_Centre - 10,
                                    myPaint);
                        } else {
                            if (thermalUnits == 1)  // fpm case
                                ThermalCanvas.drawText("-" + fpmlimit, localX + box_Centre, localY + box_Centre - 10,
                                        myPaint);
                            else                    // knots case
                                ThermalCanvas.drawText("-" + knotslimit, localX + box_Centre, localY + box_Centre - 10,
                                        myPaint);
                        }
                    }
                    if (x == 0) {
                        if (XCGuideActivity.eink_settings_theme)
                            myPaint.setColor(Color.WHITE);
                        else if (thermalStyle == 2)
                            myPaint.setColor(Color.WHITE);
                        else
                            myPaint.setColor(Color.BLACK);
                        String unitsLabel;
                        if (thermalUnits == 0) unitsLabel = "m/s";
                        else if (thermalUnits == 1) unitsLabel = "fpm";
                        else unitsLabel = "knots";
                        ThermalCanvas.drawText(unitsLabel, localX + box_Centre, localY + box_Centre - 10,
                                myPaint);
                    }
                    if (x == climbLimit_mps) {
                        if (XCGuideActivity.eink_settings_theme)
                            myPaint.setColor(Color.WHITE);
                        else if (thermalStyle == 2)
                            myPaint.setColor(Color.WHITE);
                        else
                            myPaint.setColor(Color.BLACK);
                        if (thermalUnits == 0) {
                            ThermalCanvas.drawText("+" + climbLimit_mps, localX + box_Centre,
                                    localY + box_Centre - 10, myPaint);
                        } else if (thermalUnits == 1) {
                            ThermalCanvas.drawText("+" + fpmlimit, localX + box_Centre,
                                    localY + box_Centre - 10, myPaint);
                        } else {
                            ThermalCanvas.drawText("+" + knotslimit, localX + box_Centre,
                                    localY + box_Centre - 10, myPaint);
                        }
                    }
                    angle -= 10;
                }
            }

        return (thermal_bitmap);
    }

    /**
     * Plots one spot at its distance and bearing from yourPlace, skipping points beyond
     * furthestMetres. Dividing by furthestMetres*scaleUp puts the farthest spot at about 91% of
     * box_Centre, which keeps it inside the bitmap.
     */
    private static void plotTherm(Location yourPlace, Location point, float climb) {
        float distance = yourPlace.distanceTo(point);
        if (distance <= furthestMetres) {
            double angle = yourPlace.bearingTo(point);    // direction trace points toward
            float tX = (float) Math.sin(Math.toRadians(angle)) * distance;
            float tY = distance * (float) Math.cos(Math.toRadians(angle));
            int localX = Math.round(tX / (furthestMetres * scaleUp) * box_Centre);
            // y is negated because screen y grows downward while north is up.
            int localY = Math.round(-tY / (furthestMetres * scaleUp) * box_Centre);
            int alpha;
            // Converts a percentage to alpha using integer maths, so 50 gives 127.
            if (therm_transparency == 100)
                alpha = 255;
            else
                alpha = (therm_transparency * 255 / 100);
            myPaint.setColor(pickColour(alpha, climb));
            myPaint.setStrokeWidth(trackLineThick);
            myPaint.setStyle(Paint.Style.FILL);
            ThermalCanvas.drawCircle(localX + box_Centre, localY + box_Centre, scaledSpotSize, myPaint);
        }
    }
    private static int sanityCheck(int a) {  // make sure input values are between 0 and 255
        if (a > 255) a = 255;
        if (a < 0) a = 0;
        return (a);
    }


}
