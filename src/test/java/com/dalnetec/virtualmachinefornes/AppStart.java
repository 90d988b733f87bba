/*
 * Launches whichever activity the manifest marks as the launcher, with a folder given on the
 * command line standing in for external storage. It then answers the storage prompt with a grant
 * and waits until the file scan has finished. Afterwards it reads the list and the drawn window
 * back out.
 */
package com.dalnetec.virtualmachinefornes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its launcher would, with Robolectric as the host: -Droms=DIR is the device's
 * external storage. Prints the ROM list's rows and saves the screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // With no -Droms property the current directory is used.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("roms", ".")).toAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package manager's launch intent, so the test follows
        // any change in which activity starts the app.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The user grants the storage permission at the prompt.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting through the shadow alone does not tell the activity, so its permission callback
        // is also called by hand with request code 0.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fab is disabled during a scan and enabled again when it ends; await stops after
        // about 10 seconds even if it never does.
        FileListActivityTest.await(activity.findViewById(R.id.fab)::isEnabled);

        ListView list = activity.findViewById(R.id.listview_files);
        for (int i = 0; i < list.getCount(); i++)
            System.out.println(list.getItemAtPosition(i));

        View screen = activity.getWindow().getDecorView();
        // setup has already laid out the window, so the decor view's size is the screen's; native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
