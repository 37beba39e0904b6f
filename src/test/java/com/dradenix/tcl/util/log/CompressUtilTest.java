/*
 * CompressUtil.compress zips a log file into a password-protected archive at the path given and
 * returns that path. The test opens the result with zip4j and checks that it is encrypted and that
 * it extracts with the same password to the original bytes. It runs under a plain
 * android.app.Application rather than the app's own application class.
 */
package com.dradenix.tcl.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The event log is zipped with a password where the uploader asks before it is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompressUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsTheLogWhereAskedWithThePassword() throws Exception {
        File log = tmp.newFile("lla.log");
        Files.write(log.toPath(), "{\"event\":1}\n".getBytes(StandardCharsets.UTF_8));

        // The target folder "elsewhere" does not exist beforehand, so compress must create the
        // parent folders itself.
        String zip = CompressUtil.compress(log.getPath(), tmp.getRoot() + "/elsewhere/x.zip", "secret");

        assertEquals(tmp.getRoot() + "/elsewhere/x.zip", zip);
        ZipFile zipFile = new ZipFile(zip);
        assertTrue(zipFile.isEncrypted());
        zipFile.setPassword("secret");
        File out = tmp.newFolder("out");
        zipFile.extractAll(out.getPath());
        // The entry keeps the log's file name, so the file extracted under out is named lla.log.
        assertEquals("{\"event\":1}\n", new String(Files.readAllBytes(new File(out, "lla.log").toPath()), StandardCharsets.UTF_8));
    }
}
