package misavia.xc_guide;

import android.location.Location;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the text fields of IGC flight log records: B fix records, C task declaration records and
 * the G record.
 */
class IGC_utilities {

    /**
     * Builds a string with the current latitude and longitude in degrees and thousandths of minutes
     *
     * @param gpsLoc - current position including lat and lon
     * @return - the formatted record string
     */
    public static String DDmmfromLocation(Location gpsLoc) {

        StringBuilder DDmmText = new StringBuilder();
        String NS = "N";
        String EW = "E";

        if (gpsLoc.getLatitude() < 0.) {
            NS = "S";
        }

        if (gpsLoc.getLongitude() < 0.) {
            EW = "W";
        }

        // Casting truncates toward zero, so the degree part keeps the sign and the remainder is
        // the fraction of a degree; minutes are truncated, not rounded. Example: 47.5 gives 47 and
        // 0.5 * 60000 = 30000, so "4730000N"; -33.25 gives -33 and -15000, written "3315000S".
        int intLat = (int) gpsLoc.getLatitude();
        int intLatMins = (int) ((gpsLoc.getLatitude() - intLat) * 60000);

        int intLon = (int) gpsLoc.getLongitude();
        int intLonMins = (int) ((gpsLoc.getLongitude() - intLon) * 60000);

        // Signs are dropped because the hemisphere is carried by the N/S and E/W letters; latitude
        // gets 2 degree digits, longitude 3, each followed by 5 digits of thousandths of a minute.
        String LatDegText = String.format(Locale.US, "%02d", Math.abs(intLat));
        String LatMinsText = String.format(Locale.US, "%05d", Math.abs(intLatMins));

        String LonDegText = String.format(Locale.US, "%03d", Math.abs(intLon));
        String LonMinsText = String.format(Locale.US, "%05d", Math.abs(intLonMins));

        return DDmmText.append(LatDegText).append(LatMinsText).append(NS).append(LonDegText).append(LonMinsText).append(EW).toString();
    }


    /**
     * Makes a single B record string for the latest data point
     *
     * @param Time          - 6 digit time of the data point
     * @param gpsLoc        - Complete location object for position
     * @param IGCbaropress1 - barometric altitude or -1000. if it's not being recorded
     * @param IGCGPSfix     - TRUE if valid fix
     * @return - formatted record terminated with CR LF
     */
    public static String makeBRecord(String Time, Location gpsLoc, float IGCbaropress1, boolean IGCGPSfix) {

        String BaroAltText = "00000";
        StringBuilder bRecord = new StringBuilder("B");
        String fixValidity = "A";
        // Altitude is rounded to whole units; a negative value keeps width 5 including the sign,
        // e.g. -12 gives "-0012".
        String GPSAltText = String.format(Locale.US, "%05d", Math.round(gpsLoc.getAltitude()));

        // Without a valid fix the record is marked V and the GPS altitude field is zeroed.
        if (!IGCGPSfix) {
            fixValidity = "V";
            GPSAltText = "00000";
        }

        // -1000 is the sentinel for no barometric recording, which leaves this field at "00000".
        if (IGCbaropress1 != -1000) {
            BaroAltText = String.format(Locale.US, "%05d", Math.round(IGCbaropress1));
        }

        // Field order: B, time, position, validity, barometric altitude, GPS altitude, CR LF.
        return bRecord.append(Time).
                append(DDmmfromLocation(gpsLoc)).
                append(fixValidity).
                append(BaroAltText).
                append(GPSAltText).append("\r\n").toString();
    }


    /**
     * Generates a string form of an MD5 hash
     *
     * @param MD5_Input - input string to be hashed
     * @return - the MD5 hash as a string
     */
    public static String MD5(String MD5_Input) {
        try {
            // getBytes() uses the platform default charset.
            byte[] Bytes_hash = MessageDigest.getInstance("MD5").digest(MD5_Input.getBytes());
            StringBuilder b_hex_MD5_hash = new StringBuilder();
            for (int i = 0; i < Bytes_hash.length; i++) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) always yields two
                // and keeps leading zeros: byte 0x0A gives "10a", then "0a".
                b_hex_MD5_hash.append(Integer.toHexString((Bytes_hash[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return b_hex_MD5_hash.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null when the platform offers no MD5 algorithm.
            return null;
        }

    }


    /**
     * Calculates the G record string
     *
     * @param G_record_input - records up to the current build point
     * @return - the G record, or an empty string if the input is too short
     */
    public static String GrecordCalc(String G_record_input) {

        // The key depends on the characters at positions 305, 184 and 153 of the input, so more
        // than 310 characters are needed, and any change to the record layout before those
        // positions changes the G record.
        if (G_record_input.length() > 310) {
            String UCodeString2 = "";
            UCodeString2 = UCodeString2 + G_record_input.charAt(305);
            UCodeString2 = UCodeString2 + G_record_input.charAt(184);
            UCodeString2 = UCodeString2 + G_record_input.charAt(153);
            return "G" + Utility.hmacSha256(MD5("G_RECORD_KEY_PLACEHOLDER") + MD5(UCodeString2), G_record_input, 64);
        } else {
            return "";
        }

    }


    /**
     * Takes ArrayList of turnpoint names and ArrayList of Locations and returns the C record string
     * of a task declaration, with TAKEOFF and LANDING records at zero coordinates
     * around the START, TURN and FINISH records.
     * Nothing is written unless there are at least two points and both lists have the same size.
     *
     * @param C_record_date     - date of the flight
     * @param C_record_time     - time of the declaration
     * @param C_task_name       - Task name for declaration header
     * @param C_names_ArrayList - Turnpoint names
     * @param C_locs_ArrayList  - Turnpoint locations
     * @return - the C records, each terminated with CR LF
     */
    public static String Compile_C_records(String C_record_date,
                                           String C_record_time,
                                           String C_task_name,
                                           ArrayList<String> C_names_ArrayList,
                                           ArrayList<Location> C_locs_ArrayList) {

        StringBuilder C_declaration_records = new StringBuilder();
        int declaration_size = C_names_ArrayList.size();

        // Fewer than two points, or lists of different lengths, produce an empty string.
        if (declaration_size > 1 && declaration_size == C_locs_ArrayList.size()) {

            // strip the task file extension from the task name
            C_task_name = C_task_name.replace(".xctsk", "");

            // number of turn points, which is the number of entries minus the 2 for the start and finish
            String C_date_extension_string = String.format(Locale.US, "%02d", declaration_size - 2);

            // Header: date, time, ten zeros, turnpoint count, task name. Example: 4 points give
            // "02", and the header is followed by TAKEOFF, START, TURN, TURN, FINISH, LANDING.
            C_declaration_records

                    // header record
                    .append("C").append(C_record_date).append(C_record_time).append("0000000000")
                    .append(C_date_extension_string).append(" ").append(C_task_name).append("\r\n");

            for (int mm_index = 0; mm_index < declaration_size; mm_index++) {

                String Cline = DDmmfromLocation(C_locs_ArrayList.get(mm_index));

                // The first point is always START and the last FINISH; a TAKEOFF line at zero
                // coordinates precedes the first and a LANDING line follows the last.
                if (mm_index == 0) {
                    C_declaration_records.append("C0000000N00000000E").append("TAKEOFF\r\nC").append(Cline).append("START ").append(C_names_ArrayList.get(mm_index)).append("\r\n");
                } else if (mm_index == declaration_size - 1) {
                    C_declaration_records.append("C").append(Cline).append("FINISH ").append(C_names_ArrayList.get(mm_index)).append("\r\n")
                            .append("C0000000N00000000ELANDING\r\n");
                } else {
                    C_declaration_records.append("C").append(Cline).append("TURN ").append(C_names_ArrayList.get(mm_index)).append("\r\n");
                }
            } // end for
        } // end if
        return C_declaration_records.toString();
    }

}
