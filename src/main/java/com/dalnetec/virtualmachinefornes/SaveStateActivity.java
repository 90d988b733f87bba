/*
 * Reuses the load screen's slot list and click handling, and only changes the title after the
 * parent has set up the layout.
 */
package com.dalnetec.virtualmachinefornes;

import android.os.Bundle;
import android.widget.TextView;

/** LoadStateActivity's slot screen under the save title. */
public class SaveStateActivity extends LoadStateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.textTitle)).setText("Save State:");
    }
}
