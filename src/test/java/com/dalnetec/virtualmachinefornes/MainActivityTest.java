/*
 * Runs MainActivity without a real GL thread: tests call onSurfaceChanged and onDrawFrame by hand
 * and read results back from files. The assertions show that the autosave holds the count of
 * frames stepped since the game last started. They also show that save, load and reset change that
 * count. Screens are reached by tapping corners of the 300 by 480 surface.
 */
package com.dalnetec.virtualmachinefornes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Surface size handed to onSurfaceChanged; tap positions below are measured against it.
     */
    static final int WIDTH = 300;
    static final int HEIGHT = 480;

    /** Starts the emulator screen from the intent, as GL would: a surface, then frames. */
    static ActivityController<MainActivity> play(Intent intent, int frames) {
        // setup runs create, start and resume before the surface exists, in the same order GL
        // would see on a device.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().onSurfaceChanged(null, WIDTH, HEIGHT);
        for (int i = 0; i < frames; i++)
            controller.get().onDrawFrame(null);
        return controller;
    }

    static void tap(Activity activity, int x, int y) {
        // A down and an up at the same point, both for pointer 0, form one tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void playResumesFromTheAutosave() throws Exception {
        FileListActivity list = FileListActivityTest.start();
        Intent intent = FileListActivityTest.open(list, "sample.nes");
        // The autosave is deleted so the first run starts counting from zero.
        new File(intent.getStringExtra("autosave")).delete();

        ActivityController<MainActivity> game = play(intent, 5);
        assertEquals(WIDTH, GL2JNILib.width);
        assertEquals(HEIGHT, GL2JNILib.height);
        // Pausing writes the autosave: five frames give "5".
        game.pause().stop().destroy();
        assertEquals("5", read(intent.getStringExtra("autosave")));

        intent = FileListActivityTest.open(list, "sample.nes");
        game = play(intent, 2);
        // A second surface change, as on rotation, keeps the game because freshStart was cleared
        // after the first init: 5 restored plus 2 plus 1 gives 8.
        game.get().onSurfaceChanged(null, WIDTH, HEIGHT);
        game.get().onDrawFrame(null);
        game.pause();
        assertEquals("8", read(intent.getStringExtra("autosave")));
    }

    @Test
    public void backLeavesTheScreen() {
        ActivityController<MainActivity> game = play(FileListActivityTest.open(FileListActivityTest.start(), "sample.nes"), 0);
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void resetRestartsTheGameAfterTheDialog() throws Exception {
        FileListActivity list = FileListActivityTest.start();
        Intent intent = FileListActivityTest.open(list, "sample.nes");
        ActivityController<MainActivity> game = play(intent, 3);

        // A tap near the top-right corner opens the reset dialog; confirming it finishes the
        // screen, and the autosave still holds the 3 frames played.
        tap(game.get(), WIDTH - 10, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertEquals("3", read(intent.getStringExtra("autosave")));

        // A canceled result makes the list relaunch the game with resetGame set and freshStart
        // clear; one frame then leaves "1", so the game started over.
        shadowOf(list).receiveResult(intent, Activity.RESULT_CANCELED, null);
        FileListActivityTest.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(list).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("resetGame", false));
        assertFalse(MainActivity.freshStart);
        play(relaunch, 1).pause();
        assertEquals("1", read(intent.getStringExtra("autosave")));
    }

    @Test
    public void stateIsSavedToAndLoadedFromTheChosenSlot() throws Exception {
        Intent intent = FileListActivityTest.open(FileListActivityTest.start(), "sample.nes");
        ActivityController<MainActivity> controller = play(intent, 4);
        MainActivity game = controller.get();
        String prefix = game.getFilesDir() + "/sample.nes";
        // Slot 3's state file is removed so that the save made below can be seen.
        new File(prefix + ".fc3").delete();

        // A tap near the top-left corner opens the save screen for a result, with prefix set to
        // the ROM path in the files folder.
        tap(game, 10, 10);
        Intent save = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(SaveStateActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(prefix, save.getStringExtra("prefix"));
        SaveStateActivity saveScreen = Robolectric.buildActivity(SaveStateActivity.class, save).setup().get();
        ListView slots = saveScreen.findViewById(R.id.ListStates);
        // Picking row 3 sets stateSlot to "3"; handing the result back makes the library write the
        // current count, 4, to prefix.fc3.
        shadowOf(slots).performItemClick(3);
        shadowOf(game).receiveResult(save, Activity.RESULT_CANCELED, null);
        assertEquals("4", read(prefix + ".fc3"));

        // One more frame raises the running count to 5 before loading.
        game.onDrawFrame(null);
        // A tap at the top centre opens the load screen.
        tap(game, WIDTH / 2, 10);
        Intent load = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoadStateActivity.class.getName(), load.getComponent().getClassName());
        LoadStateActivity loadScreen = Robolectric.buildActivity(LoadStateActivity.class, load).setup().get();
        shadowOf((ListView) loadScreen.findViewById(R.id.ListStates)).performItemClick(3);
        shadowOf(game).receiveResult(load, Activity.RESULT_CANCELED, null);
        controller.pause();
        // The autosave holds 4, the count stored in slot 3, not the 5 reached before loading.
        assertEquals("4", read(intent.getStringExtra("autosave")));
    }
}
