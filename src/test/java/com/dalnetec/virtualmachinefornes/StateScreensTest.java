/*
 * Opens the save and load screens with only a "prefix" extra, the path that state files and
 * screenshots are named from. It then checks their titles, rows and slot choice. A chosen slot is
 * written to MainActivity.stateSlot and the screen closes.
 */
package com.dalnetec.virtualmachinefornes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    <T extends Activity> T open(Class<T> screen, String prefix) {
        // The screens need only the prefix; no game is running during these tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("prefix", prefix);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textTitle)).getText().toString();
    }

    static View row(Activity screen, int slot) {
        ListView list = screen.findViewById(R.id.ListStates);
        // Asks the adapter for a new row, with no recycled view, so no layout pass is needed.
        return list.getAdapter().getView(slot, null, list);
    }

    @Test
    public void saveScreenListsTenSlotsAndSetsTheChosenOne() {
        String prefix = folder.getRoot() + "/game.nes";
        SaveStateActivity screen = open(SaveStateActivity.class, prefix);
        assertEquals("Save State:", title(screen));
        ListView list = screen.findViewById(R.id.ListStates);
        // Ten slots are listed whether or not any state files exist.
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(list).performItemClick(3);
        assertEquals("3", MainActivity.stateSlot);
        assertTrue(screen.isFinishing());

        screen = open(SaveStateActivity.class, prefix);
        // Leaving with Back clears the slot to "", which MainActivity.onActivityResult treats as
        // no choice.
        screen.onBackPressed();
        assertEquals("", MainActivity.stateSlot);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadScreenShowsSavedSlotsAndTheirScreenshots() throws Exception {
        String prefix = folder.getRoot() + "/game.nes";
        // Slot files are named prefix + ".fc" + slot and prefix + "_" + slot + ".png". Slot 2 gets
        // only a state file and slot 5 only a screenshot.
        new File(prefix + ".fc2").createNewFile();
        try (FileOutputStream out = new FileOutputStream(prefix + "_5.png")) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoadStateActivity screen = open(LoadStateActivity.class, prefix);
        assertEquals("Load State:", title(screen));

        // A slot with a state file is labelled with that file's full path.
        assertEquals(prefix + ".fc2", ((TextView) row(screen, 2).findViewById(R.id.textState)).getText().toString());
        View withShot = row(screen, 5);
        // A slot without a state file is labelled with its number.
        assertEquals("5", ((TextView) withShot.findViewById(R.id.textState)).getText().toString());
        ImageView shot = withShot.findViewById(R.id.imageState);
        assertNotNull(((BitmapDrawable) shot.getDrawable()).getBitmap());
        // No screenshot means a drawable with a null bitmap, not a missing drawable.
        assertNull(((BitmapDrawable) ((ImageView) row(screen, 2).findViewById(R.id.imageState)).getDrawable()).getBitmap());
        assertNotNull(shot.getBackground());

        // The load screen sets the chosen slot the same way the save screen does.
        shadowOf((ListView) screen.findViewById(R.id.ListStates)).performItemClick(7);
        assertEquals("7", MainActivity.stateSlot);
    }
}
