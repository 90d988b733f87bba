package com.dalnetec.virtualmachinefornes;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RomUtils {
    /** The text after the last '.'. */
    public static String getExtension(String path) {
        // Without a '.', lastIndexOf gives -1 and the whole path comes back; "a.b/c" gives "b/c".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The name of the zip's first .nes entry, in any case, or "" when there is none. */
    public static String findNesEntry(String zipPath) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            ZipEntry ze;
            while ((ze = zipStream.getNextEntry()) != null) {
                if (getExtension(ze.getName()).compareToIgnoreCase("nes") == 0)
                    return ze.getName();
            }
            return "";
        } finally {
            // Runs on every exit, including the early return of a match.
            zipStream.close();
        }
    }

    /** True for a .nes file and for a .zip that holds a .nes entry. */
    public static boolean isRomFile(String path) {
        String extension = getExtension(path);
        if (extension.compareToIgnoreCase("nes") == 0)
            return true;
        try {
            // The zip is only opened when the extension is zip; one that cannot be read counts as
            // no ROM.
            return extension.compareToIgnoreCase("zip") == 0 && findNesEntry(path).length() > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
