/*
 * Shows the privacy policy string resource in a single TextView that fills the whole screen.
 */
package com.dalnetec.virtualmachinefornes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.privacy_policy);
        setContentView(text);
    }
}
