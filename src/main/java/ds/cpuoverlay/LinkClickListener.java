/*
 * A clickable span over a help-text link; a tap turns its stored text into a string and hands it,
 * with the activity, to HelpActivity's static openUrl.
 */
package ds.cpuoverlay;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link in the help text: opens its address.
 */
public class LinkClickListener extends ClickableSpan {
    private final HelpActivity activity;
    private final CharSequence text;

    public LinkClickListener(HelpActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View widget) {
        HelpActivity.openUrl(activity, text.toString());
    }
}
