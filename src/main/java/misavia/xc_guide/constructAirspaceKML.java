/*
 * Builds KML documents as strings that draw airspace volumes from parallel lists, where index i of
 * every list describes the same airspace. KMLStringFromCache writes polygon airspaces first and
 * then circular zones from a second list set, and the zones' style ids continue after the
 * polygons'. KMLStringFromAllFiles writes an inclusive index range of a single list set, in which
 * each entry is either a polygon or a circle. Both methods convert feet to metres, repack a 24-bit
 * RGB colour as KML aabbggrr, and draw a top surface. When the floor is above ground they also
 * draw a separate bottom surface.
 */
package misavia.xc_guide;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

class constructAirspaceKML
{
    /**
     * Returns a full KML document, or just the text "empty" when both name lists are empty. The
     * sizes of airspaceNames and atzNames set the loop counts, so every other list of the same set
     * must hold at least that many entries. A shorter list throws inside the loop; the exception
     * is caught, that set ends early, and an error line is left in the output.
     */
    public static String
        KMLStringFromCache(  String gpxname,
                             ArrayList<String> airspaceNames,
                             ArrayList<ArrayList<LatLng>> airspacePaths,
                             ArrayList<String> airspaceClasses,
                             ArrayList<Integer>airspaceUpperAltitudes,
                             ArrayList<Integer> airspaceLowerAltitudes,
                             ArrayList<Integer> airspaceColours,
                             ArrayList<String> atzNames,
                             ArrayList<LatLng> atzCentre,
                             ArrayList<Float> atzRadius,
                             ArrayList<String> atzClasses,
                             ArrayList<Integer> atzUpperAltitudes,
                             ArrayList<Integer> atzLowerAltitudes,
                             ArrayList<Integer> atzColours
                        )
    {
        String Stylestring;
        Formatter fmt;

        int
                i,
                nAirspaces=airspaceNames.size(),
                nAtzAirspaces=atzNames.size();

        StringBuilder sb = new StringBuilder();

        // Either set being non-empty is enough to produce a document. The header and closing tags
        // are written only in this branch, so the "empty" result carries no KML markup at all.
        if((nAirspaces>0)||(nAtzAirspaces>0)) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                    "<Document>\n" +
                    "<name>").append(gpxname).append("</name>\n");

            // One try covers the whole loop, so the first failing airspace stops the rest of this
            // set. The zone loop below still runs afterwards.
            try {
                // Cached airspace first.

                for (i = 0; i < nAirspaces; i++) {
                    ArrayList<LatLng> AirspaceRegions;
                    int CacheUpperAlt, CacheLowerAlt;


                    AirspaceRegions = airspacePaths.get(i);
                    // Ampersands become '+' and angle brackets are dropped so that the name cannot
                    // open or break markup inside the name element. For example, class D named
                    // "A&B <X>" becomes "Class D: A+B X".
                    String PolyDescription = ("Class " + airspaceClasses.get(i) + ": " +
                            airspaceNames.get(i)).replace("&","+").replace("<","").replace(">","");

                    // Converts feet to metres, truncated toward zero by the int cast: 1000 ft
                    // gives 304.8, stored as 304. A floor under about 3.28 ft truncates to 0 and
                    // is then treated as ground level below.
                    CacheLowerAlt = (int) (airspaceLowerAltitudes.get(i) / 3.28084F); // converted to metres.
                    CacheUpperAlt = (int) (airspaceUpperAltitudes.get(i) / 3.28084F);

                    int RGB = airspaceColours.get(i).intValue();

                    // KML colours run alpha, blue, green, red, while RGB holds red in bits 16-23
                    // and blue in bits 0-7. So red and blue swap places, green stays, alpha is
                    // fixed at 0x50, and any bits above 23 are masked off. Example: 0x00FF8000
                    // gives 0x500080FF.
                    int aabbggrr = 0x50 << 24 | (RGB & 0xff) << 16 | (RGB & 0xFF00) | (RGB & 0x00FF0000) >> 16;

                    // A fresh Formatter is made each pass because format appends to its own
                    // buffer, and reusing one would chain the colours together. %08X keeps leading
                    // zero bytes as eight upper-case hex digits, and fmt's toString supplies that
                    // text in the concatenation below.
                    fmt = new Formatter();
                    fmt = fmt.format("%08X", aabbggrr);

                    // Style ids here are "Style" plus the list index. The zone loop offsets its
                    // ids by nAirspaces, so with 3 airspaces and 2 zones the ids are
                    // Style0-Style2, then Style3 and Style4.
                    Stylestring = "\n<Style id=\"Style" + i + "\">" +
                            "<PolyStyle>" +
                            "<color>" + fmt + "</color></PolyStyle></Style>";

                    String Extrude="0";
                    // With a ground-level floor the single polygon is extruded down to the ground
                    // to form a solid. With a raised floor the volume is shown instead as two flat
                    // surfaces, top and bottom, neither of them extruded.
                    if(CacheLowerAlt==0)  Extrude="1";

                    sb.append(Stylestring);
                    // The "Upper" suffix appears only when a "Lower" placemark will follow, so
                    // that the pair can be told apart.
                    if(CacheLowerAlt==0) {
                        sb.append("\n<Placemark><name>").append(PolyDescription).append("</name>");
                    } else {
                        sb.append("\n<Placemark><name>").append(PolyDescription + " Upper").append("</name>");
                    }
                    sb.append("\n<styleUrl>#Style").append(i).append("</styleUrl>");

                    sb.append("\n<Polygon><extrude>").append(Extrude).append("</extrude>");
                    // absolute means heights above sea level, so the metre values are used as they
                    // stand rather than as offsets from the terrain.
                    sb.append("\n<altitudeMode>absolute</altitudeMode>");
                    sb.append("\n<outerBoundaryIs><LinearRing>");
                    sb.append("<coordinates>");
                    // Points are written as longitude,latitude,altitude, the order KML uses. They
                    // have five decimals in Locale.ENGLISH so that a decimal-comma locale cannot
                    // split one number into two fields. The path is written as stored, with no
                    // closing point appended here.
                    for (int j = 0; j < AirspaceRegions.size(); j++) {
                        String lng = String.format(Locale.ENGLISH, "%.5f", AirspaceRegions.get(j).longitude);
                        String lat = String.format(Locale.ENGLISH, "%.5f", AirspaceRegions.get(j).latitude);
                        String circPolyPnt = lng + "," + lat;
                        sb.append("\n").append(circPolyPnt).append(",").append(CacheUpperAlt);
                    }

                    sb.append("\n</coordinates>" +
                            "</LinearRing>" +
                            "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");

                    // The second placemark is the floor: it has the same outline and style, every
                    // point sits at the lower altitude, and it is never extruded.
                    if(CacheLowerAlt!=0) {
                        sb.append("\n<Placemark><name>").append(PolyDescription + " Lower").append("</name>");
                        sb.append("\n<styleUrl>#Style").append(i).append("</styleUrl>");
                        sb.append("\n<Polygon><extrude>0</extrude>");
                        sb.append("\n<altitudeMode>absolute</altitudeMode>");
                        sb.append("\n<outerBoundaryIs><LinearRing>");
                        sb.append("<coordinates>");
                        for (int j = 0; j < AirspaceRegions.size(); j++) {
                            String lng = String.format(Locale.ENGLISH, "%.5f", AirspaceRegions.get(j).longitude);
                            String lat = String.format(Locale.ENGLISH, "%.5f", AirspaceRegions.get(j).latitude);
                            String circPolyPnt = lng + "," + lat;
                            sb.append("\n").append(circPolyPnt).append(",").append(CacheLowerAlt);
                        }
                        sb.append("\n</coordinates>" +
                                "</LinearRing>" +
                                "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                    }
                }
            }
            catch (Exception e)
            {
                // The error message goes into the KML text itself. It is sent to the logger only
                // when diagmode is set.
                sb.append("\nKMLStringFromCache cached zone err: ").append(e.getMessage()).append("\n");
                if (XCGuideActivity.diagmode) XCGuideActivity.logger("KMLStringFromCache cached zone err: " + e.getMessage());
            }

            // Now the atz, whose style ids follow on from those of the cached airspace.

            try {
                // Zones have no stored path; each one is a circle built from its centre and
                // radius.
                for (i = 0; i < nAtzAirspaces; i++) {
                    int CacheUpperAlt, CacheLowerAlt;
                    String PolyDescription = ("Class " + atzClasses.get(i) + ": " + atzNames.get(i))
                            .replace("&","+").replace("<","").replace(">","");

                    CacheLowerAlt = (int) (atzLowerAltitudes.get(i) / 3.28084F); // Converted to metres.
                    CacheUpperAlt = (int) (atzUpperAltitudes.get(i) / 3.28084F);

                    int RGB = atzColours.get(i).intValue();

                    int aabbggrr = 0x50 << 24 | (RGB & 0xff) << 16 | (RGB & 0xFF00) | (RGB & 0x00FF0000) >> 16;

                    fmt = new Formatter();
                    fmt = fmt.format("%08X", aabbggrr);

                    Stylestring = "\n<Style id=\"Style" + (nAirspaces + i) + "\">" +
                            "<PolyStyle>" +
                            "<color>" + fmt + "</color></PolyStyle></Style>";

                    String Extrude="0";
                    if(CacheLowerAlt==0)  Extrude="1";

                    sb.append(Stylestring);
                    if(CacheLowerAlt==0) {
                        sb.append("\n<Placemark><name>").append(PolyDescription).append("</name>");
                    } else {
                        sb.append("\n<Placemark><name>").append(PolyDescription + " Upper").append("</name>");
                    }
                    sb.append("\n<styleUrl>#Style").append(nAirspaces + i).append("</styleUrl>");

                    sb.append("\n<Polygon><extrude>").append(Extrude).append("</extrude>");
                    sb.append("\n<altitudeMode>absolute</altitudeMode>");
                    sb.append("\n<outerBoundaryIs><LinearRing>");
                    sb.append("<coordinates>");
                    // Bearings run from 360 down to 0 in 4-degree steps, giving 91 points. The
                    // first and last points share a bearing, so the ring closes, and the test
                    // angle > -4 is what lets 0 itself be included.
                    for (int angle = 360; angle > -4; angle -= 4) {
                        // Each point comes from the helper called with the centre, the radius as a
                        // float and the current bearing. The same circle is recomputed for the
                        // lower surface rather than kept.
                        LatLng circumPoint = Utility.LatLng_from_Dist_Brg(atzCentre.get(i), atzRadius.get(i).floatValue(), angle);
                        String lng = String.format(Locale.ENGLISH, "%.5f", circumPoint.longitude);
                        String lat = String.format(Locale.ENGLISH, "%.5f", circumPoint.latitude);
                        String circPolyPnt = lng + "," + lat;
                        sb.append("\n").append(circPolyPnt).append(",").append(CacheUpperAlt);
                    }
                    sb.append("\n</coordinates>" +
                            "</LinearRing>" +
                            "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");

                    if(CacheLowerAlt!=0) {
                        sb.append("\n<Placemark><name>").append(PolyDescription + " Lower").append("</name>");
                        sb.append("\n<styleUrl>#Style").append(nAirspaces + i).append("</styleUrl>");
                        sb.append("\n<Polygon><extrude>0</extrude>");
                        sb.append("\n<altitudeMode>absolute</altitudeMode>");
                        sb.append("\n<outerBoundaryIs><LinearRing>");
                        sb.append("<coordinates>");
                        for (int angle = 360; angle > -4; angle -= 4) {
                            LatLng circumPoint = Utility.LatLng_from_Dist_Brg(atzCentre.get(i), atzRadius.get(i).floatValue(), angle);
                            String lng = String.format(Locale.ENGLISH, "%.5f", circumPoint.longitude);
                            String lat = String.format(Locale.ENGLISH, "%.5f", circumPoint.latitude);
                            String circPolyPnt = lng + "," + lat;
                            sb.append("\n").append(circPolyPnt).append(",").append(CacheLowerAlt);
                        }
                        sb.append("\n</coordinates>" +
                                "</LinearRing>" +
                                "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                    }
                }
            }
            catch (Exception e)
            {
                // Same reporting as for the cached zones, but with its own label, so the output
                // shows which set failed.
                sb.append("\nKMLStringFromCache cached atz err: ").append(e.getMessage()).append("\n");
                if (XCGuideActivity.diagmode) XCGuideActivity.logger("KMLStringFromCache cached atz err: " + e.getMessage());
            }
            // The closing tags follow both try blocks, so the root elements are closed even after
            // an error in either set.
            sb.append("\n</Document>" +
                      "\n</kml>");
        } else sb.append("empty");
        return sb.toString();
    }

    /**
     * Writes the airspaces at indices depth through range, inclusive. An index is drawn as a
     * polygon when its path has points, otherwise as a circle when its radius is non-zero, and
     * otherwise not at all. The header and footer are always written, so a rejected range still
     * returns a KML document with no placemarks.
     */
    public static String KMLStringFromAllFiles(int depth,
            int range,
            String gpxname,
            ArrayList<ArrayList<LatLng>> airspacePaths,
            ArrayList<String> airspaceClasses,
            ArrayList<Integer> airspaceColours,
            ArrayList<String> airspaceNames,
            ArrayList<Integer> airspaceUpperAltitudes,
            ArrayList<Integer> airspaceLowerAltitudes,
            ArrayList<LatLng> airspaceCentralLatLng,
            ArrayList<Float> airspaceRadiusMetres)
		{
            Formatter fmt;
			String Stylestring;
            StringBuilder sb = new StringBuilder();

            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                    "<Document>\n" +
                    "<name>").append(gpxname).append("</name>\n");

            // Both bounds must be below the path list size, and a depth greater than range runs no
            // iterations. Example: with 10 paths, depth 2 and range 4 write indices 2, 3 and 4.
            if((depth < airspacePaths.size()) &&
               (range < airspacePaths.size()))
            {
                for (int airspaceindex = depth; airspaceindex <= range; airspaceindex++)
                {
                    boolean
                            isPolygonAirspace = false,
                            isCircularAirspace = false;

                    // The try is per airspace, but the catch breaks out of the loop, so one
                    // failing entry ends the rest of the range after its error line.
                    try {
                        ArrayList<LatLng> airspacePath = airspacePaths.get(airspaceindex);
                        // A non-empty path takes priority, and the radius is read only for entries
                        // whose path is empty.
                        if (!airspacePath.isEmpty()) {
                            // A polygon.
                            isPolygonAirspace = true;
                        } else if (airspaceRadiusMetres.get(airspaceindex).floatValue() != 0) {
                            // A circle.
                            isCircularAirspace = true;
                        }

                        // Same name cleaning as in KMLStringFromCache.
                        String PolyDescription = ("Class " + airspaceClasses.get(airspaceindex) + ": " +
                                airspaceNames.get(airspaceindex)).replace("&", "+").replace("<", "").replace(">", "");

                        // Same feet-to-metre truncation as above, so a floor under about 3.28 ft
                        // counts as ground level and turns extrusion on.
                        int lowerAlt = (int) (airspaceLowerAltitudes.get(airspaceindex) / 3.28084F);
                        int upperAlt = (int) (airspaceUpperAltitudes.get(airspaceindex) / 3.28084F);

                        int RGB = airspaceColours.get(airspaceindex).intValue();
                        // Same colour packing as in KMLStringFromCache. It is computed even for
                        // entries that end up drawn as neither shape.
                        int aabbggrr = 0x50 << 24 | (RGB & 0xff) << 16 | (RGB & 0xFF00) | (RGB & 0x00FF0000) >> 16;

                        fmt = new Formatter();
                        fmt = fmt.format("%08X", aabbggrr);

                        String Extrude = "0";
                        if (lowerAlt == 0) Extrude = "1";

                        if (isPolygonAirspace) {
                            // The style id is the list index. The polygon and circle branches are
                            // exclusive, so each visited index writes at most one style.
                            Stylestring = "\n<Style id=\"Style" + airspaceindex + "\">" +
                                    "<PolyStyle>" +
                                    "<color>" + fmt + "</color></PolyStyle></Style>";

                            sb.append(Stylestring);
                            if (lowerAlt == 0) {
                                sb.append("\n<Placemark><name>").append(PolyDescription).append("</name>");
                            } else {
                                sb.append("\n<Placemark><name>").append(PolyDescription + " Upper").append("</name>");
                            }
                            sb.append("\n<styleUrl>#Style").append(airspaceindex).append("</styleUrl>");

                            sb.append("\n<Polygon><extrude>").append(Extrude).append("</extrude>");
                            sb.append("\n<altitudeMode>absolute</altitudeMode>");
                            sb.append("\n<outerBoundaryIs><LinearRing>");
                            sb.append("<coordinates>");

                            for (int j = 0; j < airspacePath.size(); j++) {
                                String lng = String.format(Locale.ENGLISH, "%.5f", airspacePath.get(j).longitude);
                                String lat = String.format(Locale.ENGLISH, "%.5f", airspacePath.get(j).latitude);
                                String circPolyPnt = lng + "," + lat;
                                sb.append("\n").append(circPolyPnt).append(",").append(upperAlt);
                            }

                            sb.append("\n</coordinates>" +
                                    "</LinearRing>" +
                                    "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");

                            if (lowerAlt != 0) {
                                sb.append("\n<Placemark><name>").append(PolyDescription + " Lower").append("</name>");
                                sb.append("\n<styleUrl>#Style").append(airspaceindex).append("</styleUrl>");
                                sb.append("\n<Polygon><extrude>0</extrude>");
                                sb.append("\n<altitudeMode>absolute</altitudeMode>");
                                sb.append("\n<outerBoundaryIs><LinearRing>");
                                sb.append("<coordinates>");
                                for (int j = 0; j < airspacePath.size(); j++) {
                                    String lng = String.format(Locale.ENGLISH, "%.5f", airspacePath.get(j).longitude);
                                    String lat = String.format(Locale.ENGLISH, "%.5f", airspacePath.get(j).latitude);
                                    String circPolyPnt = lng + "," + lat;
                                    sb.append("\n").append(circPolyPnt).append(",").append(lowerAlt);
                                }
                                sb.append("\n</coordinates>" +
                                        "</LinearRing>" +
                                        "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                            }
                        }

                        if (isCircularAirspace) {
                           Stylestring = "\n<Style id=\"Style" + airspaceindex + "\">" +
                                    "<PolyStyle>" +
                                    "<color>" + fmt + "</color></PolyStyle></Style>";

                            sb.append(Stylestring);
                            if (lowerAlt == 0) {
                                sb.append("\n<Placemark><name>").append(PolyDescription).append("</name>");
                            } else {
                                sb.append("\n<Placemark><name>").append(PolyDescription + " Upper").append("</name>");
                            }
                            sb.append("\n<styleUrl>#Style").append(airspaceindex).append("</styleUrl>");

                            sb.append("\n<Polygon><extrude>").append(Extrude).append("</extrude>");
                            sb.append("\n<altitudeMode>absolute</altitudeMode>");
                            sb.append("\n<outerBoundaryIs><LinearRing>");
                            sb.append("<coordinates>");

                            // This is the same 91-point ring at 4-degree steps as the zone
                            // circles, from 360 down to 0 inclusive.
                            for (int angle = 360; angle > -4; angle -= 4) {
                                LatLng circumPoint = Utility.LatLng_from_Dist_Brg(airspaceCentralLatLng.get(airspaceindex),
                                        airspaceRadiusMetres.get(airspaceindex).floatValue(), angle);
                                String lng = String.format(Locale.ENGLISH, "%.5f", circumPoint.longitude);
                                String lat = String.format(Locale.ENGLISH, "%.5f", circumPoint.latitude);
                                String circPolyPnt = lng + "," + lat;
                                sb.append("\n").append(circPolyPnt).append(",").append(upperAlt);
                            }

                            sb.append("\n</coordinates>" +
                                    "</LinearRing>" +
                                    "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");

                            if (lowerAlt != 0) {
                                sb.append("\n<Placemark><name>").append(PolyDescription + " Lower").append("</name>");
                                sb.append("\n<styleUrl>#Style").append(airspaceindex).append("</styleUrl>");
                                sb.append("\n<Polygon><extrude>0</extrude>");
                                sb.append("\n<altitudeMode>absolute</altitudeMode>");
                                sb.append("\n<outerBoundaryIs><LinearRing>");
                                sb.append("<coordinates>");
                                for (int angle = 360; angle > -4; angle -= 4) {
                                    LatLng circumPoint = Utility.LatLng_from_Dist_Brg(airspaceCentralLatLng.get(airspaceindex),
                                            airspaceRadiusMetres.get(airspaceindex).floatValue(), angle);
                                    String lng = String.format(Locale.ENGLISH, "%.5f", circumPoint.longitude);
                                    String lat = String.format(Locale.ENGLISH, "%.5f", circumPoint.latitude);
                                    String circPolyPnt = lng + "," + lat;
                                    sb.append("\n").append(circPolyPnt).append(",").append(lowerAlt);
                                }
                                sb.append("\n</coordinates>" +
                                        "</LinearRing>" +
                                        "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                            }
                        }
                    } catch (Exception e) {
                        // Unlike KMLStringFromCache this never calls the logger; the message
                        // appears only in the returned text.
                        sb.append("\nException: ").append(e.getMessage()).append("\n");
                        break;
                    }
                }
            }
			// Finish up.
            sb.append("\n</Document>" +
                      "\n</kml>");
			return sb.toString();
        }

}
