/*
 * A Robolectric test of the statistics path, with city 340 added. MainActivity is started as if
 * from the splash screen, an event is sent through EventManager and the services the app started
 * are run. Pressing back starts the log upload to the stat host, and an event logged during the
 * upload must still be in lla.log once lla.zip is gone. The upload's statfile part is then written
 * to a temporary folder, unzipped with zip4j, and its lines parsed as JSON to find
 * WEATHER_CLICK_CITY with value 3.
 */
package com.dradenix.tcl.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.KeyEvent;

import com.dradenix.tcl.AppSession;
import com.dradenix.tcl.AppSupport;
import com.dradenix.tcl.activity.main.MainActivity;
import com.dradenix.tcl.util.log.MojiLogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StandInServer;

/** Statistics: the app's events go to the event log, which is zipped and uploaded when the user leaves. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest extends AppSession {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sentEventsReachTheServerInTheUploadedZip() throws Exception {
        AppSupport.addCity(340, "上海");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppSupport.app(), MainActivity.class).putExtra("first_splash", "from_splash")
                        .putExtra("Intent_From", "screen_icon")).setup();
        EventManager.getInstance().send(EVENT_TAG.WEATHER_CLICK_CITY, "3");
        // The services the app started are run here, before back is pressed.
        AppSupport.runStartedServices();

        // Back on the main activity starts zipping and uploading the log.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // an event logged while the zip is on its way stays in the log for the next upload
        String later = "{\"event\":{\"key\":\"WEATHER_SHARE\"}}";
        MojiLogUtil.getInstance().onEvent(later);
        AppSupport.waitFor("the upload", () -> StandInServer.requests().last("stat.example", "/aMoUp") != null);
        File log = new File(MojiLogUtil.tempDir, "lla.log");
        // lla.zip is gone once the upload's answer is handled, and from then on the log holds only
        // the later event.
        AppSupport.waitFor("the upload's answer", () -> !new File(MojiLogUtil.tempDir, "lla.zip").exists());
        assertEquals(Collections.singletonList(later), Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
        main.pause().stop().destroy();

        StandInServer.Request upload = StandInServer.requests().last("stat.example", "/aMoUp");
        StandInServer.Part statfile = null;
        // If several parts are named statfile the last one wins, and a missing part fails the
        // assertNotNull below.
        for (StandInServer.Part part : upload.parts()) {
            if (part.name.equals("statfile")) {
                statfile = part;
            }
        }
        assertNotNull(statfile);
        File zip = tmp.newFile("lla.zip");
        Files.write(zip.toPath(), statfile.data);
        ZipFile zipFile = new ZipFile(zip);
        zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
        zipFile.extractAll(tmp.getRoot().getPath());
        List<String> keys = new ArrayList<>();
        String value = null;
        for (String line : Files.readAllLines(new File(tmp.getRoot(), "lla.log").toPath(), StandardCharsets.UTF_8)) {
            JSONObject event = new JSONObject(line).getJSONObject("event");
            keys.add(event.getString("key"));
            if (event.getString("key").equals("WEATHER_CLICK_CITY")) {
                value = event.getString("value");
            }
        }
        // The failure message lists every event key found in the uploaded log.
        assertEquals(keys.toString(), "3", value);
    }
}
