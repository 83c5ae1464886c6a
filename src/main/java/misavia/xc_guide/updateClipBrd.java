/*
 * Places a plain-text string on the system clipboard under the given label as soon as an instance
 * is constructed, replacing the current clip.
 */
package misavia.xc_guide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class updateClipBrd {
    Context mContext;

    public updateClipBrd(Context context, String label, String string) {

        mContext = context;
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, string);
        clipboard.setPrimaryClip(clip);
    }
}
