package cmpsp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the cmpsp SDK's sign-in screen for the NFC campus card (an outside SDK screen): a plain screen that shows the extras it was opened with.
 */
public class CMPSPLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getClass().getSimpleName() + "\n" + getIntent().getExtras());
        setContentView(text);
    }
}
