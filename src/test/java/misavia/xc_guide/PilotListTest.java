/*
 * Builds pilot list rows under Robolectric and reduces each row to one line of text. The line
 * holds the name, the text colour, the resource name of each image, the arrow rotation and the
 * arrow background. The tests cover Pilot_List_builder, both inside a ListView and by direct
 * getView calls, and CustomList. They check status colours, message envelopes, photo thumbnails
 * and the defaults for positions past the end of short lists.
 */
package misavia.xc_guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // decodes the photo files
public class PilotListTest {

    /**
     * setup() runs the activity through onResume, which also refreshes XCGuideActivity's static
     * state.
     */
    private final Activity act = Robolectric.buildActivity(XCGuideActivity.class).setup().get();
    /**
     * The default text colour in this activity's theme, expected wherever a status sets no colour.
     */
    private final String plain = Integer.toHexString(new TextView(act).getCurrentTextColor());
    private final Uri photo;

    // a pilot photo as the app's callers give it: a PNG file in the app's files folder
    public PilotListTest() throws IOException {
        // An 8x8 PNG, so the photo decodes to a drawable not created from a resource.
        File png = new File(act.getFilesDir(), "pilot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(png);
    }

    private static <T> ArrayList<T> list(T... v) { return new ArrayList<>(Arrays.asList(v)); }
    /**
     * n copies of the same value.
     */
    private static <T> ArrayList<T> list(int n, T v) { return new ArrayList<>(Collections.nCopies(n, v)); }

    // "text colour images(wing arrow batt tech act msg, - for none) rotation arrow-background"
    private String row(View r) {
        TextView t = r.findViewById(R.id.pilotTextView);
        StringBuilder s = new StringBuilder(t.getText() + " " + Integer.toHexString(t.getCurrentTextColor()));
        for (int id : new int[]{R.id.wingimage, R.id.iconimage, R.id.arrowimg, R.id.battimg, R.id.techimg, R.id.actimg, R.id.messageimg}) {
            ImageView v = r.findViewById(id);
            // Image ids missing from the layout are skipped. "photo" marks a drawable not created
            // from a resource id, and "-" marks no drawable.
            if (v != null) s.append(' ').append(v.getDrawable() == null ? "-"
                    : shadowOf(v.getDrawable()).getCreatedFromResId() <= 0 ? "photo"
                    : act.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId()));
        }
        View a = r.findViewById(R.id.arrowimg);
        return s + " " + a.getRotation() + " " + Integer.toHexString(((ColorDrawable) a.getBackground()).getColor());
    }

    // pilots P0..Pn-1; row 0 has no bearing (-1000), row i is turned 10*i degrees
    private Pilot_List_builder pilots(int n, List<String> status, Uri uri, boolean thumbs, boolean grey) {
        ArrayList<Float> rot = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) { rot.add(i == 0 ? -1000f : 10f * i); names.add("P" + i); }
        return new Pilot_List_builder(act, list(n, uri), list(n, "#00FF00"), rot, names, list(n, R.drawable.air3_icon),
                list(n, R.drawable.tech_ukn), list(n, R.drawable.no_photo), new ArrayList<>(status), 40, thumbs, 22f, grey);
    }

    private ListView show(ListAdapter a) {
        ListView lv = new ListView(act);
        act.setContentView(lv);
        lv.setAdapter(a);
        // Idling the main looper lets the ListView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return lv;
    }

    @Test
    public void listViewShowsOneRowPerPilot() {
        ListView lv = show(pilots(2, list("LANDED", "FLYING"), null, true, true));
        assertEquals(2, lv.getChildCount());
        // Row 0 has no bearing, so it shows circle_stat at -1000.
        assertEquals("P0 ff88ff88 paraglider_silhouette circle_stat air3_icon tech_ukn no_photo - -1000.0 ff00ff00",
                row(lv.getChildAt(0)));
        View r = lv.getChildAt(1);
        // With grey on, a FLYING row is grey (ff808080) and its arrow is rotated 10 degrees.
        assertEquals("P1 ff808080 paraglider_silhouette arrow_trans air3_icon tech_ukn no_photo - 10.0 ff00ff00", row(r));
        // Robolectric defaults to mdpi, where 22 comes back unscaled.
        assertEquals(22f, ((TextView) r.findViewById(R.id.pilotTextView)).getTextSize(), 0.01f);  // mdpi
        assertEquals(40, r.findViewById(R.id.arrowimg).getLayoutParams().height);
        assertEquals(40, r.findViewById(R.id.wingimage).getLayoutParams().width);
    }

    @Test
    public void statusChoosesTextColourAndEnvelope() {
        List<String> st = list("FLYING", "LANDED", "LANDEDMSG", "SOS", "Reserve throw", "LEVEL3",
                "RETRIEVE", "LANDED NO REPORT", "FLYINGMSG", "MESSAGE", "flying");
        String red = "ffff9090 ", env = "envelope", p = plain + " ";
        // Matching is case-sensitive: "flying" gets the plain colour and no envelope. The last
        // four statuses get the plain colour, while "RETRIEVE" and "LANDED NO REPORT" get colours
        // of their own.
        String[] want = {"ffffffff -", "ff88ff88 -", "ff88ff88 " + env, red + env, red + env, red + env,
                "ff77aaff " + env, "ffffff66 -", p + env, p + env, p + "-"};
        Pilot_List_builder a = pilots(st.size(), st, null, true, false);
        for (int i = 0; i < st.size(); i++) {
            String[] f = row(a.getView(i, null, null)).split(" ");
            // f[1] is the text colour and f[7] the last image field; the status string labels any
            // failure.
            assertEquals(st.get(i), want[i], f[1] + " " + f[7]);
        }
    }

    private String wing(boolean thumbs) {
        View r = pilots(1, list("FLYING"), photo, thumbs, true).getView(0, null, null);
        View w = r.findViewById(R.id.wingimage);
        return w.getLayoutParams().width + "x" + w.getLayoutParams().height + " " + row(r).split(" ")[2];
    }

    @Test
    public void thumbnailShownAtRowHeightOnlyWhenSwitchedOn() {
        // With thumbnails off, the wing image is 0x0 and stays the silhouette even though a photo
        // is given.
        assertEquals("0x0 paraglider_silhouette", wing(false));
        assertEquals("40x40 photo", wing(true));
    }

    @Test
    public void shortListsFallBackToDefaults() {
        // Position 1 is past a one-pilot list, so the row shows "err", default images, rotation 0
        // and a grey background.
        assertEquals("err " + plain + " paraglider_silhouette circle_stat trans_point tech_ukn trans_point - 0.0 ff808080",
                row(pilots(1, list("LANDED"), photo, true, true).getView(1, null, null)));
        // only the status list is short
        Pilot_List_builder a = pilots(3, list("SOS"), null, true, true);
        assertEquals("P0 ffff9090 paraglider_silhouette circle_stat air3_icon tech_ukn no_photo envelope -1000.0 ff00ff00",
                row(a.getView(0, null, null)));
        // Row 2 has no status entry and falls back to the plain colour without an envelope.
        assertEquals("P2 " + plain + " paraglider_silhouette arrow_trans air3_icon tech_ukn no_photo - 20.0 ff00ff00",
                row(a.getView(2, null, null)));
    }

    @Test
    public void customListRowShowsCircleMessageColourAndNoPhoto() {
        ListView lv = show(new CustomList(act, list(null, photo), list(2, "#FF0000"), list(-2000f, 30f), list("Anna", "Ben"),
                list(2, R.drawable.air3_icon), list(2, R.drawable.tech_ukn), list(2, R.drawable.trans_point), list("RED", "NONE")));
        // A null photo gives no_photo and a -2000 bearing gives circle_stat; the "RED" message
        // turns the text ffff7777, and the "#FF0000" colour becomes the arrow background.
        assertEquals("Anna ffff7777 no_photo circle_stat air3_icon tech_ukn trans_point -2000.0 ffff0000", row(lv.getChildAt(0)));
        assertEquals("Ben " + plain + " photo arrow_trans air3_icon tech_ukn trans_point 30.0 ffff0000", row(lv.getChildAt(1)));
    }
}
