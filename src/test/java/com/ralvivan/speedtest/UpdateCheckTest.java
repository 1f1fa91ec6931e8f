/*
 * Runs the launcher's update button against UpdateServerStandIn, which serves files from a
 * temporary folder, and against the box that BoxHost installs. Each test calls offer to write
 * update.properties into that folder, describing what the server has, then clicks the button and
 * waits for either a started activity or a toast. The app and firmware payloads are fixed byte
 * strings written at setup, so the downloaded apk and the file received by the module's FTP server
 * can be compared byte for byte. The box address and module MAC are stored as preferences before
 * the launcher is built, and setup waits until Bluetooth is connected.
 */
package com.ralvivan.speedtest;

import static com.ralvivan.speedtest.FunctionSelectActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.functionselect.FunctionSelectActivity;
import com.ralvivan.speedtest.supermodule.speedtest.btspeed116.SuperModuleHomeActivity;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.stub.BoxStandIn;
import com.ralvivan.stub.UpdateServerStandIn;
import com.ralvivan.support.openapi.BlueToothOperApi;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's update check against the update server and module stand-ins: a newer app is
 * downloaded and handed to the installer, the same or an older one is not, an unreachable server
 * is reported, a newer firmware goes to the module's FTP server and the module is told once.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The payload bytes carry no meaning; only byte equality after transfer is checked.
     */
    private static final byte[] APK = "an update package".getBytes(Charset.forName("UTF-8"));
    private static final byte[] FIRMWARE = "a firmware image".getBytes(Charset.forName("UTF-8"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServerStandIn server;
    private BoxStandIn box;
    private Activity launcher;

    /** A launcher on the box whose module (its MAC, the meid) the app has met before. */
    @Before
    public void connectedLauncher() throws Exception {
        // The file names app.apk and fw.bin match the names the offered properties point at.
        Files.write(folder.newFile("app.apk").toPath(), APK);
        Files.write(folder.newFile("fw.bin").toPath(), FIRMWARE);
        // The server serves the folder root, so update.properties written later by offer is picked
        // up on the next check.
        server = UpdateServerStandIn.start(folder.getRoot());
        box = BoxHost.install();
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "deviceaddress", BoxHost.ADDRESS);
        DeviceUtils.putStringPref(RuntimeEnvironment.getApplication(), "speedmoduleMac", "00:0C:43:76:20:01");
        launcher = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        waitFor("box connected", () -> BaseBlueToothPresenter.connected);
    }

    @After
    public void disconnect() throws Exception {
        // The server is stopped before disconnecting.
        server.stop();
        BlueToothOperApi.disconnectBlueTooth(BoxHost.ADDRESS);
        waitFor("disconnected", () -> !BaseBlueToothPresenter.connected);
    }

    private void offer(String properties) throws Exception {
        Files.write(new File(folder.getRoot(), "update.properties").toPath(), properties.getBytes(Charset.forName("UTF-8")));
    }

    private void checkUntilToast() throws InterruptedException {
        // Resets the toast record so an earlier toast in the same test cannot satisfy the wait
        // below.
        ShadowToast.reset();
        launcher.findViewById(R.id.btn_update).performClick();
        waitFor("result toast", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void newerAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Compared part by part, 1.05.10 is newer than 1.05.09 because 10 > 9.
        offer("app.version=1.05.10\napp.file=app.apk\n");
        launcher.findViewById(R.id.btn_update).performClick();
        waitFor("install intent", () -> shadowOf(launcher).peekNextStartedActivity() != null);

        Intent install = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands at senterspeed/speedtest.apk under the external cache directory, and
        // the install intent's data ends with that file name.
        File apk = new File(launcher.getExternalCacheDir(), "senterspeed/speedtest.apk");
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameOrNumericallyOlderAppIsNoUpdate() throws Exception {
        offer("app.version=1.05.09\napp.file=app.apk\n");
        checkUntilToast();
        assertEquals(launcher.getString(R.string.key_nothave_update), ShadowToast.getTextOfLatestToast());

        // Against 1.05.09, the parts 1 and 5 tie and 0 < 9, so 1.5.0 is older; as plain text "1.5"
        // would sort after "1.05", so this case needs a numeric comparison.
        offer("app.version=1.5.0\napp.file=app.apk\n");
        checkUntilToast();
        assertEquals(launcher.getString(R.string.key_nothave_update), ShadowToast.getTextOfLatestToast());
        // Neither offer started an install intent.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // With the server stopped before the click, the request fails and the launcher shows its
        // network-break toast.
        server.stop();
        checkUntilToast();
        assertEquals(launcher.getString(R.string.key_netbreak_updatecheckfail), ShadowToast.getTextOfLatestToast());
    }

    /** The super module's home opened and left first: each module init reports the module once. */
    @Test
    public void newerFirmwareGoesToTheModulesFtpServerAndTheModuleIsTold() throws Exception {
        // Opening the home and confirming its exit runs one module init and shutdown, the same
        // path as SuperModuleHomeTest's first test.
        GridView tiles = launcher.findViewById(R.id.gv_functions);
        waitFor("super-module tile enabled", () -> tiles.getAdapter().isEnabled(5));
        tiles.performItemClick(tiles.getAdapter().getView(5, null, tiles), 5, 5);
        Activity home = Robolectric.buildActivity(SuperModuleHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor("module initialised", ((GridView) home.findViewById(R.id.MainActivityGrid))::isEnabled);
        home.onBackPressed();
        home.onBackPressed();
        waitFor("exit prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home closed", home::isFinishing);

        offer("firmware.version=1.10\nfirmware.area=999999\nfirmware.files=fw.bin\n");
        // The stored version is Ver1.9 and the offered 1.10 counts as newer: in the second part 10
        // > 9, although as text "1.10" would sort before "1.9".
        DeviceUtils.putStringPref(launcher, "speetSoftVer", "Ver1.9");
        launcher.findViewById(R.id.btn_update).performClick();
        // updatedFrom fills only once the module is told, and it names the uploaded file
        // temp_fw.bin; the bytes themselves sit at /temp_fw.bin on the module's FTP server.
        waitFor("module told", () -> !box.moduleAp.getUpdatedFrom().isEmpty());
        waitFor("success toast", () -> launcher.getString(R.string.key_firmware_update_success).equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals(FIRMWARE, box.moduleAp.getFile("/temp_fw.bin"));
        assertEquals(Collections.singletonList("temp_fw.bin"), box.moduleAp.getUpdatedFrom());
        // After a successful update, the stored module software version becomes the offered 1.10.
        assertEquals("1.10", DeviceUtils.getSpeedSoftVersion(launcher));
    }
}
