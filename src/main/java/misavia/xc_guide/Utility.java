package misavia.xc_guide;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: preference list merging, great circle measures on the sphere that the map
 * utilities use, and the G record HMAC.
 */
public class Utility {

    /**
     * Entries for a selection list: the default entry (when not empty), then the list, then the
     * picked entries that the list lacks, each only once, so a saved pick stays choosable.
     */
    public static CharSequence[] mergeArrListsChrSeq(ArrayList<String> list, ArrayList<String> picked, String defaultEntry) {
        ArrayList<CharSequence> merged = new ArrayList<>();
        if (!defaultEntry.isEmpty()) merged.add(defaultEntry);
        ArrayList<String> all = new ArrayList<>(list);
        all.addAll(picked);
        for (int i = 0; i < all.size(); i++) {
            if (!merged.contains(all.get(i)))
                merged.add(all.get(i));
        }
        return merged.toArray(new CharSequence[merged.size()]);
    }

    // metres over the earth's surface
    public static double distance_Between_LatLngs(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    // initial bearing in degrees, 0 to 360
    public static float bearing_from_LatLng1to2(LatLng from, LatLng to) {
        return (float) ((SphericalUtil.computeHeading(from, to) + 360) % 360);
    }

    public static LatLng LatLng_from_Dist_Brg(LatLng from, double metres, double bearing) {
        return SphericalUtil.computeOffset(from, metres, bearing);
    }

    // the smaller angle between two bearings, 0 to 180
    public static double angularDifference(double bearing1, double bearing2) {
        double diff = Math.abs(bearing1 - bearing2) % 360;
        return (diff > 180) ? 360 - diff : diff;
    }

    // the point of the rectangle from topLeft to bottomRight closest to here
    public static Location ClosestLoc(Location here, LatLng topLeft, LatLng bottomRight) {
        Location closest = new Location(here);
        closest.setLatitude(Math.max(bottomRight.latitude, Math.min(topLeft.latitude, here.getLatitude())));
        closest.setLongitude(Math.max(topLeft.longitude, Math.min(bottomRight.longitude, here.getLongitude())));
        return closest;
    }

    // the first hexDigits hex digits of HMAC-SHA256 of data under key, or "" without HMAC-SHA256
    public static String hmacSha256(String key, String data, int hexDigits) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.substring(0, hexDigits);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    // compass point of a bearing: N, NE, E ... or, with sixteenPoints, N, NNE, NE ...
    public static String cardinalcompass(float bearing, boolean sixteenPoints) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        int steps = sixteenPoints ? 16 : 8;
        int index = Math.round(((bearing % 360 + 360) % 360) / (360f / steps)) % steps;
        return points[index * 16 / steps];
    }
}
