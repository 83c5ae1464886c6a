/*
 * An ArrayAdapter that draws one row per pilot from several parallel lists indexed by row
 * position: thumbnail URIs, arrow colour strings and rotations, row text, battery, tech and
 * activity icon ids, and status strings. Only the text list is handed to the superclass, so its
 * size sets the row count. Every other list is checked against the position, and a default image,
 * colour or rotation is used when it is too short. The constructor keeps the caller's list
 * objects, not copies, so each getView call reads whatever they hold at that moment.
 */
package misavia.xc_guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Pilot_List_builder extends ArrayAdapter<String> {
    /**
     * Only used to get the layout inflater for new rows.
     */
    private final Activity context;
    /**
     * Entries may be null; a null entry falls back to the silhouette drawable.
     */
    private final ArrayList<Uri> imageId;
    private final ArrayList<String> arrowColours;
    /**
     * Degrees for View.setRotation; the value -1000.0f marks a pilot with no direction, who gets a
     * circle instead of an arrow.
     */
    private final ArrayList<Float> arrowRot;
    private final ArrayList<String> pilotTextEntries;
    /**
     * These three lists hold drawable resource ids, passed straight to setImageResource.
     */
    private final ArrayList<Integer> battList;
    private final ArrayList<Integer> techList;
    private final ArrayList<Integer> actList;
    /**
     * Matched by exact, case-sensitive string comparison in getView.
     */
    private final ArrayList<String> statusList;
    /**
     * Pixel size used for both width and height of the thumbnail and the arrow.
     */
    private final Integer listrowheight;
    private final boolean showthumbnails;
    private final float listtextsize;
    /**
     * When true, FLYING rows get grey text instead of white.
     */
    private final boolean GreyOutFlyingFMTrackers;


    Pilot_List_builder(Activity context, ArrayList<Uri> imageId, ArrayList<String> arrowColours, ArrayList<Float> arrowRot, ArrayList<String> pilotTextEntries, ArrayList<Integer> battList, ArrayList<Integer> techList, ArrayList<Integer> actList, ArrayList<String> statusList, Integer listrowheight, boolean showthumbnails, float listtextsize, boolean GreyOutFlyingFMTrackers) {
        // Passing pilotTextEntries here makes getCount equal its size, which is why it is the list
        // that decides how many rows exist.
        super(context, R.layout.pilot_listview, pilotTextEntries);
        this.context = context;
        this.imageId = imageId;
        this.arrowColours = arrowColours;
        this.arrowRot = arrowRot;
        this.pilotTextEntries = pilotTextEntries;
        this.battList = battList;
        this.techList = techList;
        this.actList = actList;
        this.statusList = statusList;
        this.listrowheight = listrowheight;
        this.showthumbnails = showthumbnails;
        this.listtextsize = listtextsize;
        this.GreyOutFlyingFMTrackers = GreyOutFlyingFMTrackers;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The recycled view argument is ignored and a new row is inflated on every call, so each
        // image and colour below starts from the layout defaults, not from a previous row's
        // values.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.pilot_listview, null, true);
        ImageView wingImage = rowView.findViewById(R.id.wingimage);
        ImageView arrImg = rowView.findViewById(R.id.arrowimg);
        TextView txtTitle = rowView.findViewById(R.id.pilotTextView);
        ImageView batteryimg = rowView.findViewById(R.id.battimg);
        ImageView techimg = rowView.findViewById(R.id.techimg);
        ImageView actimg = rowView.findViewById(R.id.actimg);
        ImageView msgimg = rowView.findViewById(R.id.messageimg);

        //setting the text size
        txtTitle.setTextSize(listtextsize);

        //setting the row's sizes
        LayoutParams params = wingImage.getLayoutParams();

        // check if the user wants thumbnails or not
        if (!showthumbnails) {
            // A zero size hides the thumbnail while leaving the rest of the row in place.
            params.width = 0;
            params.height = 0;
        } else {
            params.width = this.listrowheight;
            params.height = this.listrowheight;
        }

        wingImage.setLayoutParams(params);

        // arrows are squares
        LayoutParams arrParams = arrImg.getLayoutParams();
        arrParams.width = listrowheight;
        arrParams.height = listrowheight;
        arrImg.setLayoutParams(arrParams);


        // checking we haven't copied an array out of bounds
        if (imageId.size() > position) {
            // Thumbnails switched off or a null URI both give the silhouette, so the wing image is
            // never left empty.
            if (imageId.get(position) != null && showthumbnails) {
                wingImage.setImageURI(imageId.get(position));
            } else {
                wingImage.setImageResource(R.drawable.paraglider_silhouette);
            }
        } else {
            wingImage.setImageResource(R.drawable.paraglider_silhouette);
        }


        // Arrow image if pointer or just the circular radar position
        if (arrowRot.size() > position) {
            // Exact float comparison against the sentinel; any other value, 0 included, shows the
            // arrow.
            if (arrowRot.get(position) == -1000.0f) {
                arrImg.setImageResource(R.drawable.circle_stat);
            } else {
                arrImg.setImageResource(R.drawable.arrow_trans);
            }
        } else {
            arrImg.setImageResource(R.drawable.circle_stat);
        }

        // arrow background colour, or the unknown-age colour
        if (arrowColours.size() > position) {
            // Strings must be in a form Color.parseColor accepts, such as "#RRGGBB"; otherwise it
            // throws IllegalArgumentException.
            arrImg.setBackgroundColor(Color.parseColor(arrowColours.get(position)));

        } else {
            arrImg.setBackgroundColor(Color.parseColor(XCGuideActivity.arrowageunk));
        }


        // setting direction of arrow
        if (arrowRot.size() > position) {
            arrImg.setRotation(arrowRot.get(position));
        } else {
            arrImg.setRotation(0);
        }

        // status display

        String CurrentTracker_status = "";
        if (statusList.size() > position) {
            CurrentTracker_status = statusList.get(position);
        }


        // An empty or unknown status changes nothing here, leaving the layout's text colour and no
        // envelope.
        if (CurrentTracker_status.equals("FLYING")) {

            if (GreyOutFlyingFMTrackers) {
                // ARGB: opaque mid-grey; the other colours below are opaque too, e.g. 0xFF88FF88
                // light green for landed.
                txtTitle.setTextColor(0xFF808080);
            } else {
                txtTitle.setTextColor(Color.WHITE);
            }


        } else if (CurrentTracker_status.equals("FLYINGMSG")) {

            msgimg.setImageResource(R.drawable.envelope);

        } else if (CurrentTracker_status.equals("LANDED")) {

            txtTitle.setTextColor(0xFF88FF88);

        } else if (CurrentTracker_status.equals("LANDEDMSG")) {

            txtTitle.setTextColor(0xFF88FF88);
            msgimg.setImageResource(R.drawable.envelope);

        } else if (CurrentTracker_status.equals("SOS") || CurrentTracker_status.equals("Reserve throw") || CurrentTracker_status.equals("LEVEL3")) {

            // Three emergency statuses share light red text and the envelope.
            txtTitle.setTextColor(0xFFFF9090);
            msgimg.setImageResource(R.drawable.envelope);

        } else if (CurrentTracker_status.equals("RETRIEVE")) {

            txtTitle.setTextColor(0xFF77AAFF);
            msgimg.setImageResource(R.drawable.envelope);

        } else if (CurrentTracker_status.equals("MESSAGE")) {

            msgimg.setImageResource(R.drawable.envelope);

        } else if (CurrentTracker_status.equals("LANDED NO REPORT")) {

            txtTitle.setTextColor(0xFFFFFF66);


        }


        if (pilotTextEntries.size() > position) {
            txtTitle.setText(pilotTextEntries.get(position));
        } else {
            // Placeholder for a position past the text list, which cannot happen while the text
            // list is the backing data.
            txtTitle.setText("err");
        }


        if (battList.size() > position) {
            batteryimg.setImageResource(battList.get(position));
        } else {
            batteryimg.setImageResource(R.drawable.trans_point);
        }


        if (techList.size() > position) {
            techimg.setImageResource(techList.get(position));
        } else {
            // Unknown tech falls back to a tech_ukn icon; battery and activity fall back to a
            // transparent point.
            techimg.setImageResource(R.drawable.tech_ukn);
        }


        if (actList.size() > position) {
            actimg.setImageResource(actList.get(position));
        } else {
            actimg.setImageResource(R.drawable.trans_point);
        }


        return rowView;
    }


}
