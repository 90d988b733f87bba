/*
 * Drives FileListActivity under Robolectric. It scans a temporary folder set as external storage
 * and opens rows as taps would, checking the intents started for MainActivity. It also covers the
 * privacy-policy menu and the storage-permission flow. The static helpers start, rows, write, zip,
 * open and await are used by MainActivityTest, RomUtilsTest and AppStart, so changing them changes
 * those tests too. Scans run in the background, and tests wait for the fab to be enabled again as
 * the sign that a scan has ended.
 */
package com.dalnetec.virtualmachinefornes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * The only permission these tests grant, request or check.
     */
    static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Starts the list with the storage permission granted. */
    static FileListActivity start() {
        // Granted before the activity is built, so onCreate finds it and shows no prompt; the
        // permission test builds the activity without it to see the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(FileListActivity.class).setup().get();
    }

    static List<String> rows(FileListActivity activity) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter, not the ListView, so rows can be counted without any layout pass.
        for (int i = 0; i < activity.fileAdapter.getCount(); i++)
            rows.add(activity.fileAdapter.getItem(i));
        return rows;
    }

    static File write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders, so nested paths like games/old/b.NES work in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    static File zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name, so an extracted file can be checked
                // against its path, as openingAZip does with "games/x.nes".
                out.write(entry.getBytes());
            }
        }
        return file;
    }

    /** Opens the row as a tap would; returns the intent started for MainActivity, or null. */
    static Intent open(FileListActivity activity, String row) {
        // A path that is not yet in the list has no position to click, so it is added first; for a
        // row already there, getPosition returns the first match.
        activity.fileAdapter.add(row);
        int position = activity.fileAdapter.getPosition(row);
        shadowOf(activity.fileListView).performItemClick(position);
        // Takes the started intent off the queue; a refused open starts nothing, and this returns
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; running the main looper each round delivers
        // what the background work posts. A timeout returns quietly, so the assertions that follow
        // must catch it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startListsTheSampleCopiedFromAssets() throws Exception {
        FileListActivity activity = start();
        assertEquals(Arrays.asList("sample.nes"), rows(activity));
        byte[] asset = activity.getAssets().open("sample.nes").readAllBytes();
        // On start the bundled sample is copied byte for byte from the assets into the app's files
        // folder.
        assertArrayEquals(asset, Files.readAllBytes(new File(activity.getFilesDir(), "sample.nes").toPath()));
        assertEquals(16 + 16384 + 8192, asset.length);
    }

    @Test
    public void scanListsRomsAndZipsWithRomsAndStoresThem() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        File root = storage.getRoot();
        // Expected rows: the top-level .nes file, the nested upper-case .NES file, and the zip
        // holding a .nes entry. Expected absent: the zip without one, the text file, and anything
        // under Android/data or Android/obb.
        File nes = write(new File(root, "a.nes"), new byte[]{1});
        File deep = write(new File(root, "games/old/b.NES"), new byte[]{2});
        File zipped = zip(new File(root, "c.zip"), "readme.txt", "c.nes");
        zip(new File(root, "d.zip"), "readme.txt");
        write(new File(root, "e.txt"), new byte[]{3});
        write(new File(root, "Android/data/f.nes"), new byte[]{4});
        write(new File(root, "Android/obb/g.nes"), new byte[]{5});
        FileListActivity activity = start();

        activity.fab.performClick();
        // A click disables the fab at once, before the background scan ends.
        assertFalse(activity.fab.isEnabled());
        await(activity.fab::isEnabled);

        List<String> rows = rows(activity);
        // The sample stays as the last row after the scan's results.
        assertEquals("sample.nes", rows.get(rows.size() - 1));
        List<String> found = new ArrayList<>(rows.subList(0, rows.size() - 1));
        // Scan order is not fixed, so rows are sorted first; by string order, root/a.nes comes
        // before root/c.zip, which comes before root/games/old/b.NES.
        found.sort(null);
        assertEquals(Arrays.asList(nes.getPath(), zipped.getPath(), deep.getPath()), found);
        // A new activity shows the same rows, so scan results are saved and reloaded on start.
        assertEquals(rows, rows(start()));
    }

    @Test
    public void scanThatFindsNothingSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        FileListActivity activity = start();
        activity.fab.performClick();
        await(activity.fab::isEnabled);
        assertEquals(Arrays.asList("sample.nes"), rows(activity));
        // One more idle lets the snackbar that reports the empty result be shown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Can't find any .NES file.", snackbar.getText().toString());
    }

    @Test
    public void openingARomStartsTheEmulatorWithItsAutosave() throws Exception {
        // The static outlives activities, so it is cleared here to show that opening a ROM sets
        // it.
        MainActivity.freshStart = false;
        FileListActivity activity = start();
        Intent intent = open(activity, "sample.nes");

        String files = activity.getFilesDir().getAbsolutePath();
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(new File(files, "sample.nes").toPath()));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(files + "/sample.nes", intent.getStringExtra("file"));
        // The autosave path is the ROM path plus "." plus the CRC32 of the ROM bytes plus
        // ".autosave"; a CRC of 12345 would give files/sample.nes.12345.autosave.
        assertEquals(files + "/sample.nes." + crc.getValue() + ".autosave", intent.getStringExtra("autosave"));
        // Default true, so a missing extra fails the check.
        assertFalse(intent.getBooleanExtra("resetGame", true));
        assertTrue(MainActivity.freshStart);
    }

    @Test
    public void openingAZipExtractsItsRomAndRefusesEntriesOutsideTheFilesFolder() throws Exception {
        FileListActivity activity = start();
        // The .nes entry sits under a subfolder, and the extracted copy keeps that relative path
        // inside the files folder.
        File zip = zip(storage.newFile("nested.zip"), "notes.txt", "games/x.nes");
        Intent intent = open(activity, zip.getPath());

        File extracted = new File(activity.getFilesDir(), "games/x.nes");
        assertEquals(extracted.getPath(), intent.getStringExtra("file"));
        assertEquals("games/x.nes", new String(Files.readAllBytes(extracted.toPath())));

        // An entry whose path climbs out with ".." is not extracted and starts nothing, so open
        // returns null; the next check shows nothing was written to the parent folder.
        assertNull(open(activity, zip(storage.newFile("evil.zip"), "../x.nes").getPath()));
        assertFalse(new File(activity.getFilesDir().getParentFile(), "x.nes").exists());
    }

    @Test
    public void privacyPolicyMenuItemOpensThePolicy() {
        FileListActivity activity = start();
        // The toolbar menu is set up in a posted task, so the looper runs before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_private_policy, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        // PolicyActivity's only view is its content view, so it is the first child of
        // android.R.id.content.
        TextView text = (TextView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), text.getText().toString());
    }

    @Test
    public void storagePermissionIsRequestedWithRationaleAndAGrantScans() throws Exception {
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Without a grant, start asks for the storage permission at once.
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With a rationale due, the activity shows a dialog instead of asking, so the new activity
        // has no request yet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.request_permission), message.getText().toString());
        // Cancelling the rationale dialog still makes the request, with request code 0.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A granted result starts a scan right away, shown by the fab going from disabled to
        // enabled.
        activity.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.fab.isEnabled());
        await(activity.fab::isEnabled);
    }
}
