/*
 * Bridges Java and the native library "nes", which is loaded once when the class is first
 * initialised. The native methods drive the game. The static Java helpers act through
 * MainActivity.instance, which must be set before they run: they show the reset dialog, open the
 * save and load screens, give the storage path and decode images from the APK assets. When a reset
 * is confirmed, the dialog sets FileListActivity.resetPending and finishes MainActivity;
 * FileListActivity then relaunches the game with resetGame true.
 */
package com.dalnetec.virtualmachinefornes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class GL2JNILib {

    static {
        // Static initialisation runs before any member is used, so the library is always loaded
        // before a native call.
        System.loadLibrary("nes");
    }

    public static int width;
    public static int height;

    /**
     * @param width  the current view width
     * @param height the current view height
     */
    public native static void init(AssetManager am, float screenDensityMultiplier, int width, int height, String filename, String autoSaveName, boolean resetGame, boolean freshStart);

    public native void step();

    public native void setPause(boolean gamePaused, String saveFilename);

    public native void onTouchDown(int x, int y, int direction);

    public native void onTouchMove(int x, int y, int direction);

    public native void onTouchUp(int x, int y, int direction);

    public native boolean onKeyUp(int keyCode);

    public native boolean onKeyDown(int keyCode);

    public native void saveState(String stateSlot);

    public native static void reset();

    public static Application getApplication() {
        return MainActivity.instance.getApplication();
    }

    /**
     * Returns the app's private files directory, not external storage. This is the same folder
     * FileListActivity uses for the sample ROM and for autosaves.
     */
    public static String getExternalStorageDirectory() {
        return MainActivity.instance.getFilesDir().getAbsolutePath();
    }

    public static void showResetDialog() {
        // A Handler created this way binds to the calling thread's Looper, so this must be called
        // on a thread that has one.
        final Handler handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setTitle("Reset");
        builder.setMessage("Do you really want to reset game?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag must be set before finish(). FileListActivity.onActivityResult checks
                // it when MainActivity's result arrives and then relaunches the same ROM with a
                // reset.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileListActivity.resetPending = true;
                        MainActivity.instance.finish();
                    }
                });

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses request code 1 here and 2 in startLoadStateActivity, so MainActivity can tell the
     * results of the two screens apart.
     */
    public static void startSaveStateActivity(String prefix) {
        Intent intent = new Intent(MainActivity.instance, SaveStateActivity.class);
        intent.putExtra("prefix", prefix);
        MainActivity.instance.startActivityForResult(intent, 1);
    }

    public static void startLoadStateActivity(String prefix)
    {
        Intent intent = new Intent(MainActivity.instance, LoadStateActivity.class);
        intent.putExtra("prefix", prefix);
        MainActivity.instance.startActivityForResult(intent, 2);
    }

    /**
     * With inJustDecodeBounds only the image header is decoded and no pixels are allocated.
     * Returns -1 if the asset cannot be opened.
     */
    public static int getImageWidthInAsset(String strName) {
        AssetManager assetManager = MainActivity.instance.getAssets();
        InputStream istr;
        int w = -1;
        try {
            istr = assetManager.open(strName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istr, null, options);
            istr.close();
            w = options.outWidth;
        } catch (IOException e) {
            // handle exception
            e.printStackTrace();
        }

        return w;
    }

    /**
     * Same header-only decode as getImageWidthInAsset, giving the height, or -1 if the asset
     * cannot be opened.
     */
    public static int getImageHeightInAsset(String strName) {
        AssetManager assetManager = MainActivity.instance.getAssets();
        InputStream istr;
        int h = -1;
        try {
            istr = assetManager.open(strName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istr, null, options);
            istr.close();
            h = options.outHeight;
        } catch (IOException e) {
            // handle exception
            e.printStackTrace();
        }

        return h;
    }

    /**
     * Returns the asset's pixels as packed ARGB ints, row by row, with length width × height; a 64
     * × 32 image gives 2048 entries. Returns null if the asset cannot be opened.
     */
    public static int[] getImageFromAsset(String strName) {
        AssetManager assetManager = MainActivity.instance.getAssets();
        InputStream istr;
        int[] pixels = null;
        try {
            istr = assetManager.open(strName);
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (IOException e) {
            // handle exception
            e.printStackTrace();
        }

        return pixels;
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool so several tasks can run at once;
     * older releases use plain execute.
     */
    @SuppressLint("NewApi")
    public static void ExecuteAsyncTask(AsyncTask<String, ?, ?> task, String ... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }

    /**
     * Feeds the low eight bits of each int to CRC32, so negative values from widened signed bytes
     * hash the same as the raw bytes.
     */
    public static long crc32(int[] bytes)
    {
        CRC32 crc = new CRC32();
        for(int b : bytes)
            crc.update(b);
        return crc.getValue();

    }
}
