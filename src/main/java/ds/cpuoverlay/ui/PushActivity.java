/*
 * Shows the "alert" text from a JSON push payload, read from the launching intent's extras, in the
 * message view.
 */
package ds.cpuoverlay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ds.cpuoverlay.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_push);

    Bundle extras = getIntent().getExtras();
    // Defaults to empty so a launch without extras still reaches the parse below.
    String pushData = "";
    if (extras != null) {
      pushData = extras.getString("com.parse.Data", "");
    }

    TextView message = (TextView) findViewById(R.id.message);
    // An empty or malformed payload, or one lacking "alert", throws JSONException; it is only
    // logged and the view keeps its layout text.
    try {
      message.setText(new JSONObject(pushData).getString("alert"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
