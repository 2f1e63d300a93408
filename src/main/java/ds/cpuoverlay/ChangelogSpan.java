/*
 * A clickable span over a link in the about text; a tap turns the stored link text into a string
 * and passes it to the activity's openUrl.
 */
package ds.cpuoverlay;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link in the about box: opens it.
 */
public class ChangelogSpan extends ClickableSpan {
    private final MagicCPUActivity activity;
    private final CharSequence link;

    public ChangelogSpan(MagicCPUActivity activity, CharSequence link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onClick(View widget) {
        activity.openUrl(link.toString());
    }
}
