/*
 * Shows ten save-state slots with thumbnails. The tapped slot's index is stored in
 * MainActivity.stateSlot before the screen closes, while back stores an empty string so no slot is
 * chosen.
 */
package com.dalnetec.virtualmachinefornes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadStateActivity extends Activity {
    @Override
    public void onBackPressed() {
        MainActivity.stateSlot = "";
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_state);
        ((TextView)findViewById(R.id.textTitle)).setText("Load State:");
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        List<String> files = new ArrayList<String>();
        // Each slot starts labelled by its number; a slot whose <prefix>.fc<i> file exists shows
        // that path instead.
        for(int i=0;i<10;i++)
            files.add("" + i);

        String prefix = getIntent().getStringExtra("prefix");

        for(int i=0;i<10;i++)
        {
            String path = prefix + ".fc" + i;
            File f = new File(path);
            if(f.exists())
                files.set(i, path);

            // A missing thumbnail still adds a null, so bitmaps stays aligned with files by index.
            path = prefix + "_" + i + ".png";
            f = new File(path);
            if(f.exists())
                bitmaps.add(BitmapFactory.decodeFile(path));
            else
                bitmaps.add(null);
        }

        ((ListView)findViewById(R.id.ListStates)).setAdapter(new StateListAdapter(this, R.layout.state_view, files, bitmaps));
        ((ListView)findViewById(R.id.ListStates)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any slot can be picked, empty ones included. The index is stored as a string, so
                // row 3 gives "3".
                MainActivity.stateSlot = "" + i;
                finish();
            }
        });
    }
}
