package misavia.xc_guide;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers for race tasks: QR images, UTC/local time strings, compact turnpoint encoding,
 * turnpoint route optimisation and simple tag lookups in task strings.
 */
public class pg_race_utilities {

    //0.5 metre is likely to be below accuracy of
    //single point lat lon provided by GPS. So stop when the route length changes by less than
    //this distance in one iteration of re-aiming the points to the projected bisectors
    static double stopMargin = 0.5;

 /**
  * Returns null if zxing throws for any reason, for example when the input does not fit in a QR
  * code.
  */
 public static Bitmap encodeAsQRcode(String inputString) {
        /*
        zxing QR bar code.
         */
        BitMatrix bm;
        try {
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            // A margin of 1 module keeps a thin white quiet zone, so the code is not drawn edge to
            // edge with dark content.
            hintMap.put(EncodeHintType.MARGIN, 1); //quiet zone size width for white boundary around QR
            MultiFormatWriter writer = new MultiFormatWriter();
            //third argument is desired width of final image, set it to 400
            bm = writer.encode(inputString, BarcodeFormat.QR_CODE, 400, 400, hintMap);
        } catch (Exception e) {
            return null;
        }
        // Read the size back from the matrix rather than assuming 400, because the matrix can be
        // larger when the code needs more modules.
        int width = bm.getWidth();
        int height = bm.getHeight();
        int[] pixels = new int[width * height];
        for (int yy = 0; yy < height; yy++) {
            // Pixels are row major, so each row starts at yy * width; setPixels below uses the
            // same stride.
            int offset = yy * width;
            for (int xx = 0; xx < width; xx++) {
                pixels[offset + xx] = bm.get(xx, yy) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

/**
 * Only the first two characters and characters 3..4 are parsed, so any separator works, e.g.
 * "12:00" or "12h00".
 */
public static int Task_secs_after_UTC(String UTC_time_str) {
        //returns the number of seconds the current UTC time is after the time UTC_time_str today
        //supposed to be in format HH:MM but not valid format results in 0
        if (UTC_time_str.isEmpty() == false) {
            try {
                int UTC_hh = Integer.parseInt(UTC_time_str.substring(0, 2));
                int UTC_mm = Integer.parseInt(UTC_time_str.substring(3, 5));
                // The task time is set on the current UTC date, so there is no wrap past midnight:
                // at 00:10 a task of "23:50" gives about -85800, not +1200.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                long i_Sys_time = calendar.getTimeInMillis() / 1000;
                calendar.set(Calendar.HOUR_OF_DAY, UTC_hh);
                calendar.set(Calendar.MINUTE, UTC_mm);
                calendar.set(Calendar.SECOND, 0);
                long i_Task_time = calendar.getTimeInMillis() / 1000;


                // Positive once the task time has passed today, negative before it; e.g. 12:30:15
                // against "12:00" gives 1815.
                return (int) (i_Sys_time - i_Task_time);
            } catch (NumberFormatException | StringIndexOutOfBoundsException nfe) {
                return (0);
            }

        }
        return (0);
    }

public static String Task_time_Diff_String(int time_diff_in_seconds) {
        //time_diff is the difference between Task describe time and the current time
        //returns a html formatted string to describe the absolute time as
        //HH:MM, followed by the SS in small font

        int abstimediff = Math.abs(time_diff_in_seconds);

        // Example: 3725 s gives 125 left after whole hours, so 5 s, 2 min and 1 h, shown as
        // "01:02" then a small "05". The sign is dropped and hours do not wrap at 24.
        int absmins = abstimediff % 3600;
        int abssecs = absmins % 60;
        absmins = absmins / 60;
        int abshours = abstimediff / 3600;

        return ("<big><b>" + String.format(Locale.US, "%02d", abshours) + ":" + String.format(Locale.US, "%02d", absmins) + "</b></big>" + "<small><small>" + String.format(Locale.US, "%02d", abssecs) + "</small></small>");

    }

    /**
     * Polyline style encoding: the value is doubled, then inverted if negative, so the low bit
     * carries the sign; then it is written in 5-bit chunks, low chunk first. Each chunk except the
     * last gets the 0x20 continuation bit, and 63 is added so every char is printable. Example: 16
     * gives 32, written as "_@".
     */
    public static void encodeNum(StringBuilder sb, int v) {
        // Widened to long so doubling Integer.MIN_VALUE or MAX_VALUE cannot overflow.
        long num = ((long) v) << 1;
        if (v < 0) {
            num = ~num;
        }
        // Zero is a single chunk of 0, written as 63.
        if (num == 0) {
            sb.append('?');
            return;
        }
        while (num > 31) {
            long nn = ((num & 31) | 32) + 63;
            sb.append((char) nn);
            num = num >>> 5;
        }
        sb.append((char) (num + 63));
    }

    /**
     * Reverses encodeNum: a char whose value minus 63 is 31 or less has no continuation bit and
     * ends a number. Example: "_@" gives chunk 0, then 1 shifted by 5, so 32, which decodes to 16.
     */
    public static ArrayList<Integer> decodeNums(String str) {
        ArrayList<Integer> nums = new ArrayList<>();

        long result = 0;
        long shift = 0;
        for (char ch : str.toCharArray()) {
            long bch = ((long) ch) - 63;
            result |= (bch & 31) << shift * 5;
            shift++;
            if (bch <= 31) {
                long iResult = (result >>> 1);
                // A set low bit marks a negative value; inverting all bits undoes the ~ applied
                // when encoding.
                if ((result & 1) == 1) {
                    iResult = ~iResult;
                }
                nums.add((int) iResult);
                result = 0;
                shift = 0;
            }
        }
        return nums;
    }

    public static String encodeTP(double Lat, double Lon, int T, int Altstart) {
        //returns a string representation of TurnPoint info to save as part of a Task.
        //This uses an algorithm adapted from Google Maps Polyline encoding
        //Only 4 numbers needed, lat, lon and the 2 Intensity Turn control ints
        //Convert lat and lon to long ints using 5 decimal places precision
        //call encodeNum on each long int
        //concatenate the above strings.
        StringBuilder sb = new StringBuilder();
        // Stored to 5 decimal places, e.g. 45.123456 becomes 4512346. Decoders must read the four
        // values in this same order.
        encodeNum(sb, (int) Math.round(Lat * 1E5));
        encodeNum(sb, (int) Math.round(Lon * 1E5));
        encodeNum(sb, T);
        encodeNum(sb, Altstart);
        return sb.toString();
    }

    public static String UTC_HHMM_from_Local_Phone_HHMM(int LocalHrs, int LocalMin) {
        long milliSeconds = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        String sdfLocalTime = sdf.format(new Date(milliSeconds));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sdfUTCTime = sdf.format(new Date(milliSeconds));
        // The current zone offset in minutes, local minus UTC. When the local and UTC dates differ
        // it is off by a whole day, e.g. +120 comes out as -1320. The +1440 wrap and % 24 below
        // absorb that difference.
        int pos_adjust_to_get_UTC = Integer.parseInt(sdfLocalTime.substring(0, 2)) * 60;
        pos_adjust_to_get_UTC += Integer.parseInt(sdfLocalTime.substring(2, 4));
        pos_adjust_to_get_UTC -= Integer.parseInt(sdfUTCTime.substring(0, 2)) * 60;
        pos_adjust_to_get_UTC -= Integer.parseInt(sdfUTCTime.substring(2, 4));

        // The offset in force now is applied, not the one at the requested time of day.
        int timemins = LocalHrs * 60 + LocalMin - pos_adjust_to_get_UTC;
        if (timemins < 0) {
            timemins += 1440;
        }
        int timehrs = timemins / 60;
        timehrs = timehrs % 24;
        timemins = timemins % 60;
        String UTC_offset_str =
                String.format(Locale.US, "%02d", timehrs) + ":" +
                        String.format(Locale.US, "%02d", timemins);
        return (UTC_offset_str);
    }

    public static String UTC_HHMM_from_Turnpoint_Timezone_HHMM(int HH, int MM, int Tz_mins) {
        // Tz_mins is minutes ahead of UTC, so it is subtracted; e.g. 14:30 with 180 gives 11:30,
        // and 01:00 with 180 wraps to the day before, 22:00.
        int timemins = HH * 60 + MM - Tz_mins;
        if (timemins < 0) {
            timemins += 1440;
        }
        int timehrs = timemins / 60;
        timehrs = timehrs % 24;
        timemins = timemins % 60;
        String UTC_offset_str =
                String.format(Locale.US, "%02d", timehrs) + ":" +
                        String.format(Locale.US, "%02d", timemins);
        return (UTC_offset_str);

    }

    public static String Local_UTC_TZ_offset(String UTC_time_str, int TZ_plus_mins) {
        //return the correctintg string to append to a time in UTC format to
        //make it a string ion local time format.
        //eg if it is NZ we were after 1130 UTC, ad 180m to make it after 1430
        //returns "Unk" for an empty input.
        int UTC_hh = 0;
        int UTC_mm = 0;
        if (UTC_time_str.isEmpty() == false) {
            // A short or non-numeric string leaves the unparsed fields at 0 instead of failing.
            try {
                UTC_hh = Integer.parseInt(UTC_time_str.substring(0, 2));
                UTC_mm = Integer.parseInt(UTC_time_str.substring(3, 5));
            } catch (Exception e) {
            }

            // Example: "11:30" with 180 gives 870 minutes, i.e. "14:30". One wrap either way keeps
            // the result within a single day.
            int timetot_mins = UTC_hh * 60 + UTC_mm + TZ_plus_mins;
            if (timetot_mins < 0) {
                timetot_mins += 1440;
            }
            if (timetot_mins >= 1440) {
                timetot_mins -= 1440;
            }
            int mm = timetot_mins % 60;
            int hh = (timetot_mins / 60) % 24;
            return (String.format(Locale.US, "%02d", hh) + ":" + String.format(Locale.US, "%02d", mm));
        }
        return "Unk";

    }

    public static String LocalHHMMfromUTCHHmmssZ(String UTCHHmmssZ) {
        /*
        Convert from UTC to Local Time based on the phone's Timezone settings.
        It will therefor only work accurately if the timezone is set correctly.
        */
        if (UTCHHmmssZ.isEmpty() == false) {
            int hh = 0;
            int mm = 0;

            //allow for invalid format, unparsed fields are taken as 0
            try {
                hh = Integer.parseInt(UTCHHmmssZ.substring(0, 2));
                mm = Integer.parseInt(UTCHHmmssZ.substring(3, 5));
            } catch (Exception e) {

            }
            long milliSeconds = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.ENGLISH);
            String sdfLocalTime = sdf.format(new Date(milliSeconds));
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sdfUTCTime = sdf.format(new Date(milliSeconds));
            // Same zone offset derivation as UTC_HHMM_from_Local_Phone_HHMM; any error of a whole
            // day is removed by the +1440 wrap and % 24 below.
            int pos_adjust_to_get_UTC = Integer.parseInt(sdfLocalTime.substring(0, 2)) * 60;
            pos_adjust_to_get_UTC += Integer.parseInt(sdfLocalTime.substring(2, 4));
            pos_adjust_to_get_UTC -= Integer.parseInt(sdfUTCTime.substring(0, 2)) * 60;
            pos_adjust_to_get_UTC -= Integer.parseInt(sdfUTCTime.substring(2, 4));
            int timetot_mins = hh * 60 + mm + pos_adjust_to_get_UTC;
            if (timetot_mins < 0) {
                timetot_mins += 1440;
            }
            mm = timetot_mins % 60;
            hh = (timetot_mins / 60) % 24;
            return (String.format(Locale.US, "%02d", hh) + ":" + String.format(Locale.US, "%02d", mm));
        }
        return "Unk";
    }

    /**
     * Returns the bearing halfway across the smaller angle between B1 and B2; e.g. 170 and -170
     * give -180 (due south), not 0. The result is not normalised and can fall below -180.
     */
    public static float bisectBearing(float B1, float B2) {
        // input B1 and B2 are bearings, returns the bisecting bearing
        //limit bearings to +/- 180 rather than 0 .. 360
        B1 = lim_to_180(B1);
        B2 = lim_to_180(B2);
        if (Math.abs(B1 - B2) > 180) {
            return (0.5f * (B1 + B2 - 360));
        }
        return (0.5f * (B1 + B2));
    }

    /**
     * One correction only, so inputs must lie within -540..540.
     */
    public static float lim_to_180(float brg) {
        if (brg > 180) {
            return (brg - 360);
        }
        if (brg < -180) {
            return (brg + 360);
        }
        return brg;

    }

    public static LatLng projectedLatLng(LatLng pp, LatLng p1, LatLng p2, double projBrg) {
        //find a latlng of project bearing projBrg from pp, so it passes
        //through straight line joining p1 and p2
        //
        double p1brg = Utility.bearing_from_LatLng1to2(pp, p1);
        double p2brg = Utility.bearing_from_LatLng1to2(pp, p2);
        double deltahead = p1brg - p2brg;
        double dist_to_p1 = Utility.distance_Between_LatLngs(pp, p1);
        double gamma = p2brg - projBrg;
        // No intersection can be computed when gamma is a multiple of 180, and the sine rule would
        // divide by zero, so pp is returned unchanged.
        if (Math.sin(Math.toRadians(gamma)) == 0) {
            return pp;

        }
        //use Sine Rule to find the distance along p1-p2 at which projection hits
        double proj_dist_herefromp1 = dist_to_p1 *
                Math.sin(Math.toRadians(deltahead)) / Math.sin(Math.toRadians(gamma));
        // The sign depends on which side the projection falls, so only the magnitude is used.
        proj_dist_herefromp1 = Math.abs(proj_dist_herefromp1);
        return (Utility.LatLng_from_Dist_Brg(p1, proj_dist_herefromp1, projBrg));
    }

    /**
     * Returns an empty list unless there are at least two waypoints and
     * first_nonlaunch_radius_index is a 1-based index within RadiusWaypoints. Radiuses must share
     * RadiusWaypoints indexing.
     */
    public static ArrayList<LatLng> optimisedLatLngs(
            LatLng launch,
            boolean Is_Launch_In_List,
            int first_nonlaunch_radius_index,
            ArrayList<Location> RadiusWaypoints,
            //list of turnpoints, just lat and lon.
            ArrayList<Integer> Radiuses,
            //list of corresponding radiuses, for each turnpoint.
            boolean last_point_nearest_airport,
            //if false, last point is turnpoint. If true, landing point
            //is closest point of airport region to optimise point (which is the
            //second last point in waypoints)
            LatLng airport_TL, LatLng airport_BR)
    //top left and bottom right corners of the airport region.
    {
            /*
            OK, this isn;t the actual solution to the problem of optimising a
            range of points in order to minimise path length. We make no attempt to do so.
            At this point in the order of the points, each starting from point 1, first
            do angles of incoming and outgoing paths, then project these forward along straight line
            to other side of next point, and final pos of next point is on bisector of these projected bearings.
            Briefly: loop: nextpoint from launch to final: loop: angles from lastmovedpoint(or launchif first time) to nextpoint_to_move.projected to aim to next point.
             */

        ArrayList<LatLng> Waypoint_LatLngs = new ArrayList<>();
        //the turnpoint centres before optimisation
        ArrayList<LatLng> Task_Grid_LatLngs = new ArrayList<>();
        //the new points after optimisation
        ArrayList<Integer> RadiusList = new ArrayList<>();
        //list of the radius of each TP

        if (RadiusWaypoints.size() > 1 && first_nonlaunch_radius_index > 0 && first_nonlaunch_radius_index <= RadiusWaypoints.size()) {

            if (Is_Launch_In_List) {
                //add the intensity turn rad of 10 here for launch
                Waypoint_LatLngs.add(launch);
                Task_Grid_LatLngs.add(launch);
                RadiusList.add(10);
            }

            //populate initial values of Task_Grid_LatLngs using from and to values
            //then begin iterating through point optimisation.
            for (int ii = first_nonlaunch_radius_index - 1; ii < RadiusWaypoints.size(); ii++) {
                // Each point starts at its turnpoint centre; Waypoint_LatLngs keeps the centres,
                // and every moved point is placed on its radius around its centre.
                LatLng wpt = new LatLng(RadiusWaypoints.get(ii).getLatitude(), RadiusWaypoints.get(ii).getLongitude());
                Waypoint_LatLngs.add(wpt);
                Task_Grid_LatLngs.add( wpt);
                RadiusList.add(Radiuses.get(ii));

            }
            //move each intermediate point; the first and last points are
            //handled after the iterations.
            double ShortestRouteSoFar = 1e6;
            // The seeds make the first pass always run, and make the second pass run unless the
            // first route happens to be about 1000 km long.
            double StartDeltaLength = 1e4;
            int safety_count = 0;
            int task_size = Task_Grid_LatLngs.size();
            // Caps the passes at 10 per point in case the length keeps changing by more than
            // stopMargin.
            int num_optmimisation_cycles_max = 10 * task_size;

            // With two points or fewer there is no intermediate point to move.
            while ((StartDeltaLength > stopMargin) && (safety_count++ < num_optmimisation_cycles_max) && (task_size > 2)) {
                //iterate until a whole cycle makes no difference, but stop
                //in unexpected condition
                for (int ipt = 0; ipt < Task_Grid_LatLngs.size() - 2; ipt++) {
                    //for each intermediate point, ie not launch (start) or landing point (finish)
                    boolean sameas_before = (Task_Grid_LatLngs.get(ipt + 1).equals(Task_Grid_LatLngs.get(ipt)));
                    // Exact LatLng equality: a bearing to a coincident point is meaningless, so an
                    // aim is chosen from the other neighbour, or north when both coincide.
                    boolean sameas_after = (Task_Grid_LatLngs.get(ipt + 1).equals(Task_Grid_LatLngs.get(ipt + 2)));
                    LatLng newpt;
                    // The previous point may already have moved in this pass, so the processing
                    // order affects the result.
                    double bearing_to_prev_pt = Utility.bearing_from_LatLng1to2(Task_Grid_LatLngs.get(ipt + 1), Task_Grid_LatLngs.get(ipt));
                    double bearing_to_nxt_pt = Utility.bearing_from_LatLng1to2(Task_Grid_LatLngs.get(ipt + 1), Task_Grid_LatLngs.get(ipt + 2));
                    if (sameas_before) {
                        if (sameas_after) {
                            newpt = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(ipt + 1), RadiusList.get(ipt + 1), 0);
                        } else {
                            newpt = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(ipt + 1), RadiusList.get(ipt + 1), bearing_to_nxt_pt);
                        }
                    } else if (sameas_after) {
                        newpt = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(ipt + 1), RadiusList.get(ipt + 1), bearing_to_prev_pt);
                    } else {
                        double projBrg = bisectBearing((float) bearing_to_prev_pt, (float) bearing_to_nxt_pt);
                        LatLng projLatLng = projectedLatLng(Task_Grid_LatLngs.get(ipt), Task_Grid_LatLngs.get(ipt + 1), Task_Grid_LatLngs.get(ipt + 2), projBrg);
                        // Reused to hold the bearing from this centre towards the projected point.
                        bearing_to_prev_pt = Utility.bearing_from_LatLng1to2(Waypoint_LatLngs.get(ipt + 1), projLatLng);

                        newpt = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(ipt + 1), RadiusList.get(ipt + 1), bearing_to_prev_pt);
                    }
                    Task_Grid_LatLngs.set(ipt + 1, newpt);
                }
                double pass_length_metres = LatLng_List_LengthMetres(Task_Grid_LatLngs);
                // Stops once a full pass changes the route length by stopMargin metres or less.
                StartDeltaLength = Math.abs(ShortestRouteSoFar - pass_length_metres);
                ShortestRouteSoFar = pass_length_metres;
            }

            //Now every turnpoint in Task_Grid_LatLngs up to last point before
            //landing is optimised. Move the first point towards the second point,
            //and optimise the landing point.
            if (Task_Grid_LatLngs.size() > 1) {
                // The first point goes onto its radius, aimed at the optimised second point.
                double projBrg = Utility.bearing_from_LatLng1to2(Waypoint_LatLngs.get(0), Task_Grid_LatLngs.get(1));
                int launchindex = 0;
                int landingindex = Task_Grid_LatLngs.size() - 1;   //for a 2 leg task, landing index is 1

                LatLng launchLatLng = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(launchindex), RadiusList.get(launchindex), projBrg);
                Task_Grid_LatLngs.set(launchindex, launchLatLng);
                if (last_point_nearest_airport) {
                    Location pbloc = new Location("dummyprovider");
                    pbloc.setLatitude(Task_Grid_LatLngs.get(Task_Grid_LatLngs.size() - 2).latitude);
                    pbloc.setLongitude(Task_Grid_LatLngs.get(Task_Grid_LatLngs.size() - 2).longitude);
                    pbloc.setAltitude(0);
                    // The landing point becomes the point of the airport rectangle closest to the
                    // last turnpoint.
                    Location newloc = Utility.ClosestLoc(pbloc, airport_TL, airport_BR);
                    LatLng landingLatLng = new LatLng(newloc.getLatitude(), newloc.getLongitude());
                    Task_Grid_LatLngs.set(landingindex, landingLatLng);
                } else {
                    projBrg = Utility.bearing_from_LatLng1to2(Waypoint_LatLngs.get(landingindex), Task_Grid_LatLngs.get(Task_Grid_LatLngs.size() - 2));
                    LatLng landingLatLng = Utility.LatLng_from_Dist_Brg(Waypoint_LatLngs.get(landingindex), RadiusList.get(landingindex), projBrg);
                    Task_Grid_LatLngs.set(landingindex, landingLatLng);
                }
            }
        }
        //This is now an ArrayList of LatLng, the exact length of the Task

        return Task_Grid_LatLngs;

    }

    public static double LatLng_List_LengthMetres(ArrayList<LatLng> LatLngList) {
        //returns 0 for a list of a single point or an empty list
        int num_pts = LatLngList.size();
        double len = 0;
        if (num_pts > 1) {
            LatLng pt = LatLngList.get(0);
            for (int ii = 1; ii < LatLngList.size(); ii++) {
                LatLng nextpt = LatLngList.get(ii);
                len += Utility.distance_Between_LatLngs(pt, nextpt);
                pt = nextpt;
            }
        }
        return len;
    }

    /**
     * Finds the first "tag": in the string and returns the text up to the next ',' or '}', with
     * all quotes removed. Example: {"name":"Ridge","r":400} with name gives Ridge. A value
     * containing a comma is cut short. If only '}' follows the tag, split yields no elements and
     * the default is returned.
     */
    public static String Task_Param_Find(String Beaded_String_with_Params, String Param_Tag, String Default_value) {
        String target_name = "\"" + Param_Tag + "\":";

        int indx = Beaded_String_with_Params.indexOf(target_name);
        if (indx > -1) {
            String[] name_strings = Beaded_String_with_Params.substring(indx + target_name.length()).split("[,}]");
            if (name_strings.length > 0) {
                return name_strings[0].replace("\"", "");
            }
        }
        return Default_value;

    }

    public static Double Task_Dbl_Find(String Beaded_String_with_Params, String Param_Tag, Double Default_value_double) {
        Double dbl_ret;
        dbl_ret = Default_value_double;
        String target_name = "\"" + Param_Tag + "\":";

        int indx = Beaded_String_with_Params.indexOf(target_name);
        if (indx > -1) {
            String num_str = Beaded_String_with_Params.substring(indx + target_name.length());
            // If split yields nothing, the whole remainder is left to parse; it fails and the
            // default is kept.
            String[] num_strings = num_str.split("[,}]");
            if (num_strings.length > 0) {
                num_str = num_strings[0];
            }
            num_str = num_str.replace("\"", "");

            try {
                dbl_ret = Double.valueOf(num_str);
            } catch (NumberFormatException nfe) {
                //do nothing dbl_ret will be the default value.
            }
        }
        return dbl_ret;
    }

}
