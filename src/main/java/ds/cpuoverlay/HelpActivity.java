/*
 * Shows the help text with one placeholder replaced by a clickable link. The OK button and the
 * link are handled by separate listener classes, and openUrl opens a URL in whatever app handles
 * it.
 */
package ds.cpuoverlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;
import android.widget.Toast;

public class HelpActivity extends Activity implements LabelHost {
    static void openUrl(HelpActivity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "Application not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        findViewById(R.id.helpOK).setOnClickListener(new HelpOkClickListener(this));
        TextView helpView = (TextView) findViewById(R.id.helpText);
        CharSequence helpText = getResources().getText(R.string.help_text);
        CharSequence linkText = links[1];
        // The help string must contain "%1$s", the four characters replaced below; without it
        // indexOf gives -1 and the replace fails.
        int start = helpText.toString().indexOf("%1$s");
        SpannableStringBuilder builder = new SpannableStringBuilder(helpText);
        builder.replace(start, start + 4, linkText);
        // The span covers exactly the inserted link text.
        builder.setSpan(new LinkClickListener(this, linkText), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpView.setText(builder);
    }
}
