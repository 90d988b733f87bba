/*
 * Checks which entry findNesEntry returns from a zip, and that a missing file raises IOException
 * instead of returning "".
 */
package com.dalnetec.virtualmachinefornes;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RomUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findNesEntryTakesTheFirstNesEntryInAnyCase() throws IOException {
        // "nes.txt" is skipped because only the text after the last dot counts; "dir/One.NES" wins
        // over "two.nes" because it comes first in the archive, and case is ignored.
        File zip = FileListActivityTest.zip(folder.newFile("a.zip"), "nes.txt", "dir/One.NES", "two.nes");
        assertEquals("dir/One.NES", RomUtils.findNesEntry(zip.getPath()));
        assertEquals("", RomUtils.findNesEntry(FileListActivityTest.zip(folder.newFile("b.zip"), "x.txt").getPath()));
    }

    @Test(expected = IOException.class)
    public void findNesEntryThrowsForAnUnreadableFile() throws IOException {
        // The FileInputStream for a missing file throws before any entry is read.
        RomUtils.findNesEntry(folder.getRoot() + "/missing.zip");
    }
}
