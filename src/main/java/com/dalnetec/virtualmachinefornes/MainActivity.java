/*
 * Runs the emulator inside a GLSurfaceView and acts as its own renderer. onCreate reads the ROM
 * path, autosave path and reset flag from the intent. onSurfaceChanged passes them to
 * GL2JNILib.init each time the surface is sized, and onDrawFrame advances the game one step per
 * frame. Touch and key events go to the library first. onPause and onResume hand it the autosave
 * path through setPause. A result from a state screen passes the static stateSlot to saveState.
 */
package com.dalnetec.virtualmachinefornes;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity implements GLSurfaceView.Renderer {
    /**
     * Set to the newest activity on every onCreate, so it points at the latest emulator screen.
     */
    static MainActivity instance;
    /**
     * Passed to init on the next surface change and then cleared; MainActivityTest shows
     * FileListActivity sets it when a ROM is opened.
     */
    static boolean freshStart;
    /**
     * Slot name picked on a save or load screen; StateScreensTest shows Back leaves it empty,
     * which makes onActivityResult do nothing.
     */
    static String stateSlot = "";

    GL2JNILib lib = new GL2JNILib();
    GLSurfaceView view;
    String file;
    String autosave;
    boolean resetGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        file = getIntent().getStringExtra("file");
        autosave = getIntent().getStringExtra("autosave");
        resetGame = getIntent().getBooleanExtra("resetGame", false);
        view = new GLSurfaceView(this);
        // GLSurfaceView only accepts the client version before setRenderer, so this order is
        // required.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        setContentView(view);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept in static fields so other code, such as MainActivityTest, can read the last surface
        // size.
        GL2JNILib.width = width;
        GL2JNILib.height = height;
        // Runs on the GL thread on every resize or rotation, with the same file and autosave each
        // time.
        GL2JNILib.init(getAssets(), getResources().getDisplayMetrics().density, width, height,
                file, autosave, resetGame, freshStart);
        // A new surface keeps the running game.
        freshStart = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        lib.step();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action index names the pointer that went down or up; for ACTION_MOVE it has no
        // meaning, so every pointer is reported.
        int i = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lib.onTouchDown((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int p = 0; p < event.getPointerCount(); p++)
                    lib.onTouchMove((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                lib.onTouchUp((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                break;
        }
        // Consuming every event keeps later moves and the matching up coming to this activity.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the library does not handle fall through to the default, so Back still finishes the
        // screen, as backLeavesTheScreen shows.
        return lib.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return lib.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
        // Passing the autosave path on pause is what writes the autosave; MainActivityTest reads
        // the frame count from it after pause.
        lib.setPause(true, autosave);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
        lib.setPause(false, autosave);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes back from the save screen and 2 from the load screen; the core
        // saves to or loads from the chosen slot, whichever it opened.
        if ((requestCode == 1 || requestCode == 2) && stateSlot.length() > 0)
            lib.saveState(stateSlot);
    }
}
