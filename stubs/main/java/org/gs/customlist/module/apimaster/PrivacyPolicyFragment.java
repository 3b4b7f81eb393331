// Stand-in for the ad module's privacy policy screen (an Activity despite its name): a plain
// text saying the policy is not available offline. No layout resource is used.
package org.gs.customlist.module.apimaster;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyPolicyFragment extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("The privacy policy is not available offline.");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        setContentView(text);
    }
}
