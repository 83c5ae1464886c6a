/*
 * Builds a KML document for a competition task. It writes a marker and an extruded cylinder for
 * each turnpoint, then a line through the optimised route. When offCourse is set it adds a
 * ground-level line from takeoff to the first turnpoint. The turnpoint lists are parallel by
 * index, and the route loop also reads turnpoint altitudes by its own index. An exception stops
 * output where it happens, appends its message, and the document end tags are still written.
 */
package misavia.xc_guide;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

class constructTaskKML
{
    /**
     * Fixed drawing settings: cylinder tops at 1500 relative to the ground, the route 1000 above
     * each turnpoint's altitude, and cylinders sampled every 10 degrees.
     */
    private static int   TPtop = 1500, OptExtraALt = 1000, angleIncrement = 10;
    /**
     * The line colour is given without alpha; "ff" is put in front of it when written, which makes
     * the line opaque in KML's aabbggrr form.
     */
    private static String optPathThick = "2.0", optPathColour="f0f030";

    public static String
            TaskKMLString(
                    String taskName,
                    int ssscylinderN,
                    int essCylinderN,
                    ArrayList<String> TPname,
                    ArrayList<Location> TPlocation,
                    ArrayList<Integer> radius,
                    boolean offCourse,
                    LatLng TakeOffLatLng,
                    LatLng TP1LatLng,
                    ArrayList<LatLng> optimisedLatLng)
        {
            int
            i;

        String
            locAltit,
            KMLstring;

            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                      "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                      "<Document>\n" +
                      "<name>").append(taskName.replace("&","+").replace("<","").replace(">","")).append("</name>\n");

            // These styles are declared once and referenced by id: the icon styles by the
            // turnpoint markers and TPStyle by every cylinder.
            sb.append("\n" +
                    "<Style id=\"green\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/paddle/grn-blank.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n" +
                    "<Style id=\"flag\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n" +
                    "<Style id=\"red\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/paddle/red-square.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n" +
                    "\n" +
                    "<Style id=\"TPStyle\"><PolyStyle><color>00808080</color></PolyStyle></Style>");

            try {
                for (i = 0; i < TPlocation.size(); i++) {
                    String TPDescription, CleanTPName;
                    // Android altitude is in metres; it is truncated to whole metres for the
                    // label.
                    locAltit = String.valueOf((int) TPlocation.get(i).getAltitude());

                    LatLng centre = new LatLng(TPlocation.get(i).getLatitude(),TPlocation.get(i).getLongitude());

                    CleanTPName=TPname.get(i).replace("&","+").replace("<","").replace(">","");

                    int TPRadiusMetres=radius.get(i).intValue();

                    // If this is an SSS or ESS, choose the appropriate placemark instead of the flag.
                    String theMarker="#flag";
                    String prefix="";
                    // The checks are ordered, so SSS outranks ESS, and both outrank Start and
                    // Goal: a turnpoint at index 0 that is also the SSS gets the green icon and
                    // "SSS ". Start and Goal keep the flag icon. Example label: "Goal Hill 320m
                    // R:400m".
                    if(i==ssscylinderN) {
                        theMarker = "#green";
                        prefix="SSS ";
                    } else if(i==essCylinderN) {
                        theMarker = "#red";
                        prefix="ESS ";
                    } else if(i==0) {
                        prefix="Start ";
                    } else if(i==TPlocation.size()-1) {
                        prefix="Goal ";
                    }
                    TPDescription = prefix + CleanTPName + " " + locAltit + "m  R:" + TPRadiusMetres + "m";
                    KMLstring= "\n<Placemark><name>"+TPDescription+"</name><styleUrl>";
                    KMLstring+=theMarker+"</styleUrl>";
                    KMLstring+="<Point><coordinates>";
                    // The marker uses Java's default double text rather than the five-decimal
                    // Locale.ENGLISH format used for circle points.
                    KMLstring+=centre.longitude+","+centre.latitude;
                    KMLstring+="</coordinates></Point></Placemark>\n";

                    sb.append(KMLstring);

                    // Now make the turnpoint circle.

                    sb.append("\n<Placemark><name>").append(CleanTPName).append("</name>");
                    sb.append("\n<styleUrl>#TPStyle</styleUrl>");
                    // The ring sits at TPtop relative to the ground and is extruded down, forming
                    // a wall from the ground up to that height.
                    sb.append("\n<Polygon><extrude>1</extrude>");
                    sb.append("\n<altitudeMode>relativeToGround </altitudeMode>");
                    sb.append("\n<outerBoundaryIs><LinearRing>" );

                    sb.append("<coordinates>");
                    // Bearings from 360 down to 0 in steps of angleIncrement give 37 points at 10
                    // degrees. The first and last points share a bearing, so the ring closes; this
                    // lands on 0 only while angleIncrement divides 360.
                    for (int angle = 360; angle > -angleIncrement; angle -= angleIncrement) {
                        LatLng circumPoint = Utility.LatLng_from_Dist_Brg(centre, TPRadiusMetres, angle);
                        String lng = String.format(Locale.ENGLISH, "%.5f", circumPoint.longitude);
                        String lat = String.format(Locale.ENGLISH, "%.5f", circumPoint.latitude);
                        String circPolyPnt = lng + "," + lat;
                        sb.append("\n").append(circPolyPnt).append(",").append(TPtop);
                    }
                    sb.append("\n</coordinates>" +
                            "</LinearRing>" +
                            "</outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                }
                sb.append("<Placemark><LineString><altitudeMode>absolute</altitudeMode><coordinates>\n");
                // Route point i reads turnpoint i for its altitude, so the route may not have more
                // points than there are turnpoints; an extra point throws and ends the body.
                // Example: a turnpoint altitude of 250 gives 1250, or 650 at the last turnpoint.
                for (i = 0; i < optimisedLatLng.size(); i++) {
                    int ATL=(int)TPlocation.get(i).getAltitude();
                    int OPTpathAltitude = ATL + OptExtraALt;
                    if(i==TPlocation.size()-1) OPTpathAltitude=ATL+400; // The last point sits lower.
                    KMLstring = optimisedLatLng.get(i).longitude+","+optimisedLatLng.get(i).latitude + "," + OPTpathAltitude +"\n";
                    sb.append(KMLstring);
                }

                KMLstring="\n</coordinates></LineString><Style><LineStyle>";
                KMLstring+="<color>ff"+optPathColour+"</color><width>"+optPathThick+"</width></LineStyle></Style></Placemark>";
                sb.append(KMLstring);

                // Tack on a line if it's off-task.
                if(offCourse)
                {
                    // clampToGround makes the viewer ignore the 50 written as each point's
                    // altitude.
                    sb.append("\n<Placemark><LineString><altitudeMode>clampToGround</altitudeMode><coordinates>\n");
                    sb.append(TakeOffLatLng.longitude).append(",").append(TakeOffLatLng.latitude).append(",").append(50).append("\n");
                    sb.append(TP1LatLng.longitude).append(",").append(TP1LatLng.latitude).append(",").append(50).append("\n");

                    KMLstring="\n</coordinates></LineString><Style><LineStyle>";
                    KMLstring+="<color>ff"+optPathColour+"</color><width>"+optPathThick+"</width></LineStyle></Style></Placemark>";

                    sb.append(KMLstring);
                }
            }
            catch (Exception e)
            {
                // Only the message is added here. Whatever the loop had not yet written is
                // skipped, and the end tags below are still appended.
                sb.append("\nException: ").append(e.getMessage()).append("\n");
            }

            sb.append("\n</Document>" +
                      "\n</kml>");
            return sb.toString();
        }
}
