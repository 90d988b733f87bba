/*
 * Lists NES ROM paths for the user to pick and launches MainActivity on the chosen one. At start
 * the list comes from a small SQLite table, and the bundled sample.nes is appended last. Pressing
 * the floating button scans external storage in the background, and the results replace both the
 * table and the on-screen list. Picking an entry does three things: it extracts a zipped ROM into
 * app storage if needed, derives an autosave path from a CRC32 of the ROM bytes, and starts
 * MainActivity with request code 1. The static romPath, autosavePath and resetPending let the same
 * game be relaunched with a reset after MainActivity finishes.
 */
package com.dalnetec.virtualmachinefornes;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileListActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Path of the ROM last launched. It is static so onActivityResult can relaunch the same game
     * for a reset. After a zip pick it points at the extracted copy, not at the archive.
     */
    static String romPath;
    /**
     * Autosave file for romPath, built in onItemClick and reused unchanged by the reset relaunch.
     */
    static String autosavePath;
    /**
     * Set by GL2JNILib.showResetDialog just before MainActivity finishes; onActivityResult
     * consumes it and clears it, so each confirmed reset gives one relaunch.
     */
    public static boolean resetPending = false;

    /**
     * Handles a tap on a list row by turning the row into a readable ROM file, hashing it and
     * starting the emulator. Any I/O failure shows a Snackbar and nothing is launched.
     */
    class FileItemClickListener implements AdapterView.OnItemClickListener {
        public FileItemClickListener() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                romPath = fileAdapter.getItem(position);

                // Zip archives are unpacked first. findNesEntry supplies the name of the entry to
                // use; an empty name leaves romPath as the archive path.
                if (RomUtils.getExtension(romPath).compareToIgnoreCase("zip") == 0) {
                    String entry = RomUtils.findNesEntry(romPath);
                    if (entry.length() > 0) {
                        FileInputStream zipFile = new FileInputStream(romPath);
                        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(zipFile));
                        String path = "";
                        ZipEntry ze;
                        // Walks the entries in order and copies only the one whose name matches
                        // exactly; closeEntry skips past all others.
                        while ((ze = zipStream.getNextEntry()) != null) {
                            if (ze.getName().compareTo(entry) == 0) {
                                path = getFilesDir().getAbsolutePath() + "/" + entry;
                                File outputFile = new File(path);
                                String baseDir = getFilesDir().getCanonicalPath() + File.separator;
                                // Comparing canonical paths rejects entry names such as ../x that
                                // would land outside getFilesDir(). The stream is closed before
                                // throwing, and the catch below reports the failure.
                                if (!outputFile.getCanonicalPath().startsWith(baseDir)) {
                                    zipStream.close();
                                    throw new IOException("Entry is outside of the target directory: " + entry);
                                }
                                // An already extracted file is reused as it is, so picking the
                                // same archive again copies nothing.
                                if (!outputFile.exists()) {
                                    outputFile.getParentFile().mkdirs();
                                    FileOutputStream outputStream = new FileOutputStream(path);
                                    byte[] buffer = new byte[1024];
                                    int count;
                                    // The ZipInputStream yields only the current entry's bytes and
                                    // returns -1 at that entry's end.
                                    while ((count = zipStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, count);
                                    }
                                    outputStream.close();
                                }
                            }
                            zipStream.closeEntry();
                        }
                        zipStream.close();
                        romPath = path;
                    }
                }
                // The bundled sample is listed by bare name; it maps to the copy that onCreate
                // places in getFilesDir().
                if (romPath.compareTo("sample.nes") == 0) {
                    romPath = getFilesDir() + "/sample.nes";
                }
                File f = new File(romPath);
                long nesFileSize = f.length();

                // The whole ROM is read into memory at once, with the buffer sized from
                // File.length().
                byte[] bytes = new byte[(int) nesFileSize];
                int[] intBytes = new int[(int) nesFileSize];
                FileInputStream in = new FileInputStream(romPath);

                BufferedInputStream bif = new BufferedInputStream(in);
                bif.read(bytes);

                // Widening a signed byte makes values above 0x7F negative (0xFF becomes -1).
                // CRC32.update(int) uses only the low eight bits, so the checksum still equals one
                // taken over the raw bytes.
                for (int i = 0; i < bytes.length; i++)
                    intBytes[i] = bytes[i];

                long crc = GL2JNILib.crc32(intBytes);

                bif.close();
                in.close();
                // Joins the ROM's file name and its CRC32, so two ROMs with the same name get
                // separate autosaves. The substring keeps the slash found by lastIndexOf('/').
                // Example: /sdcard/roms/game.nes with crc 305419896 gives
                // <filesDir>/game.nes.305419896.autosave.
                autosavePath = getFilesDir().getAbsolutePath() + romPath.substring(romPath.lastIndexOf('/')) + "." + Long.toString(crc) + ".autosave";
                Intent intent = new Intent(FileListActivity.this, MainActivity.class);
                intent.putExtra("file", romPath);
                intent.putExtra("autosave", autosavePath);
                intent.putExtra("resetGame", false);
                // freshStart true with resetGame false marks a normal launch; the reset relaunch
                // in onActivityResult sends the opposite pair.
                MainActivity.freshStart = true;
                // Request code 1 is the code onActivityResult checks before relaunching for a
                // reset.
                startActivityForResult(intent, 1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Snackbar.make(fab, "Can't open the ROM file.", Snackbar.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(fab, "Can't open the ROM file.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Backs fileListView. It holds the ROM paths followed by the sample.nes entry, and onItemClick
     * reads rows back by position.
     */
    ArrayAdapter<String> fileAdapter;
    ListView fileListView;

    /**
     * Owns the Files table (id, path) in FeedReader.db, which keeps the last scan result between
     * launches.
     */
    public class FileDatabaseHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "FeedReader.db";

        public FileDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + "Files" + " (" +
                    "id" + " INTEGER PRIMARY KEY, " +
                    "path" + " TEXT" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops and recreates the table, so stored paths are gone until the
            // next scan.
            db.execSQL("DROP TABLE IF EXISTS Files");
            onCreate(db);
        }


        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is handled like an upgrade, rebuilding the table instead of failing.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Replaces the whole stored list with files. All rows are deleted first, then new rows get ids
     * 1..n in list order, so an empty list leaves the table empty.
     */
    private void saveFileList(List<String> files) {
        FileDatabaseHelper helper = new FileDatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Files", null, null);
        for (int i = 0; i < files.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("id", i + 1);
            values.put("path", files.get(i));
            db.insert("Files", null, values);
        }
        db.close();
    }

    /**
     * Reads the stored paths back, trimming each and skipping blank ones, then appends sample.nes
     * so the list is never empty. No sort order is given, so rows come back in whatever order
     * SQLite returns.
     */
    private List<String> loadFileList() {
        List<String> files = new ArrayList<String>();
        FileDatabaseHelper helper = new FileDatabaseHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] projection = {
                "id",
                "path"
        };
        Cursor cursor = db.query(
                "Files",  // The table to query
                projection,               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("path"));
            if (path.trim().length() > 0)
                files.add(path.trim());
        }
        cursor.close();
        db.close();
        files.add("sample.nes");
        return files;
    }

    /**
     * Starts a background scan. The button spins and is disabled so a second scan cannot start
     * during this one; the list is cleared now and refilled when the task finishes.
     */
    private void startScan() {
        // One full turn around the button's own centre, each turn lasting 1000 ms.
        final RotateAnimation r = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        r.setDuration(1000);
        // Repeats forever until the scan finishes and sets the count to 0, letting the current
        // turn complete.
        r.setRepeatCount(Animation.INFINITE);
        fab.startAnimation(r);
        fab.setEnabled(false);
        fileAdapter.clear();
        new FileScanTask() {
            @Override
            protected void onScanFinished(Void result) {
                // onScanFinished is called from onPostExecute on the UI thread, so touching views
                // and the adapter here is allowed.
                fab.setEnabled(true);
                r.setRepeatCount(0);

                // Only scanned paths are stored. sample.nes is added to the adapter separately,
                // matching what loadFileList appends.
                saveFileList(foundFiles);

                for (int i = 0; i < foundFiles.size(); i++) {
                    fileAdapter.add(foundFiles.get(i));
                }
                fileAdapter.add("sample.nes");
                // The note appears only when the scan found nothing; the sample entry is still
                // listed.
                if (foundFiles.size() == 0) {
                    // Creating Snackbar
                    final Snackbar snackBar = Snackbar.make(fab, "Can't find any .NES file.", Snackbar.LENGTH_LONG);
                    // Setting action to Snackbar
                    snackBar.setAction("Note", null).show();
                }
            }
        }.execute();
    }

    /** Search NES files on sdcard */
    FloatingActionButton fab;

    /**
     * Asks for storage access and starts a scan in the same tap. If the request ends in a grant,
     * onRequestPermissionsResult starts another scan.
     */
    class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
                requestStoragePermission();
                startScan();
        }
    }

    /**
     * Does nothing when read access is already granted. Otherwise it either shows a rationale
     * dialog or requests access directly. Both paths use request code 0, which
     * onRequestPermissionsResult handles.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.request_permission);
                final android.support.v7.app.AlertDialog aDialog = builder.create();
                // The dialog has only a message and no buttons, so cancelling it is what fires the
                // actual permission request.
                aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        android.support.v4.app.ActivityCompat.requestPermissions(FileListActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
                    }
                });

                aDialog.show();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relaunches only after a return from the game launch (code 1) with a reset requested. The
        // flag is cleared first so later returns do not relaunch again.
        if (requestCode == 1 && resetPending) {
            resetPending = false;
            // The relaunch waits 500 ms on a Timer thread. Cancelling the timer inside run ends
            // that thread after this single task.
            final Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitTimer.cancel();
                    Intent intent = new Intent(FileListActivity.this, MainActivity.class);
                    intent.putExtra("file", romPath);
                    intent.putExtra("autosave", autosavePath);
                    // Uses the same ROM and autosave as the first launch, but with resetGame true
                    // and freshStart false.
                    intent.putExtra("resetGame", true);
                    MainActivity.freshStart = false;
                    startActivityForResult(intent, 1);
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Asking here means a grant on first run starts a scan through onRequestPermissionsResult.
        requestStoragePermission();

        File f = new File(getFilesDir().getAbsolutePath() + "/sample.nes");
        // The copy is skipped once the file exists. A failed copy is only logged, and the sample
        // entry is still listed.
        if (!f.exists()) {
            try {
                InputStream is = getAssets().open("sample.nes");

                FileOutputStream outputStream = new FileOutputStream(getFilesDir().getAbsolutePath() + "/sample.nes");
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, len);

                }

                outputStream.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();

            }

        }

        fab = findViewById(R.id.fab);
        fileListView = findViewById(R.id.listview_files);
        List<String> files = loadFileList();
        fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files);
        fileListView.setAdapter(fileAdapter);
        fab.setOnClickListener(new FabClickListener());
        fileListView.setOnItemClickListener(new FileItemClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the policy item is handled here; every other item falls through to the
            // superclass.
            case R.id.action_private_policy:
                Intent policyIntent = new Intent(FileListActivity.this, PolicyActivity.class);
                startActivity(policyIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs a breadth-first search of external storage for ROM files off the UI thread. Subclasses
     * override onScanFinished to get the result and read foundFiles there, after doInBackground
     * has filled it.
     */
    class FileScanTask extends AsyncTask<Void, Void, Void> {
        protected List<String> foundFiles = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                foundFiles.clear();

                String rootPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();

                File root = new File(rootPath);
                List<File> folders = new ArrayList<File>();
                folders.add(root);
                // folders works as a FIFO queue: each pass removes the head and appends its
                // subfolders, until none remain.
                while (folders.size() > 0) {
                    // Errors are caught per folder, so one unreadable folder does not end the
                    // scan; the outer catch covers failure to reach the root.
                    try {
                        File d = folders.get(0);
                        folders.remove(0);
                        File[] tmp = d.listFiles();
                        // listFiles returns null for a folder that cannot be read, and such
                        // folders are skipped.
                        if (tmp != null) {
                            for (int i = 0; i < tmp.length; i++) {
                                if (tmp[i].isDirectory()) {
                                    // The app-private Android/data and Android/obb trees are not
                                    // searched.
                                    if (tmp[i].getAbsolutePath().endsWith("Android/data") ||
                                            tmp[i].getAbsolutePath().endsWith("Android/data/") ||
                                            tmp[i].getAbsolutePath().endsWith("Android/obb") ||
                                            tmp[i].getAbsolutePath().endsWith("Android/obb/"))
                                        continue;
                                    else
                                        folders.add(tmp[i]);
                                } else {
                                    // Names without a dot are dropped before the RomUtils check;
                                    // names like game.nes or roms.zip go on to isRomFile.
                                    int dotPos = tmp[i].getName().lastIndexOf('.');
                                    if (dotPos >= 0) {
                                        if (RomUtils.isRomFile(tmp[i].getAbsolutePath())) {
                                            foundFiles.add(tmp[i].getAbsolutePath());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void onScanFinished(Void result) {
        }

        @Override
        protected void onPostExecute(Void result) {
            onScanFinished(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both request calls in requestStoragePermission use code 0. A scan starts only if the
        // first result is a grant; an empty result array from a cancelled request does nothing.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                return;
            }
        }
    }


}
