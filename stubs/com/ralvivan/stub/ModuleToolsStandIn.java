// Stand-in for the super module's own tools: packet capture with the capture files it keeps, the
// dial test it runs for the test server, and its firmware update from its update server.
package com.ralvivan.stub;

import com.ralvivan.FileOperationBase;
import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of {@link BoxStandIn}, answering while the module is powered.
 * <ul>
 * <li>Capture (0xC7 start with {"param":{"dumpType"}}, 0xC8 stop): answered with byte 8 0x11
 * capturing or 0x22 stopped and the stop reason in byte 9 (3: the file limit, the setting
 * module.captureFiles, default 8, is reached). A capture ends as a file, eth0_TCPDUMP_n.pcap
 * (wlan0 when monitoring), of 24 bytes of header plus 125 bytes a millisecond captured (a 1 Mbit/s
 * line), in a store of module.storageKb (default 65536) KB.</li>
 * <li>Files (0xC9 browse {"param":{"fileType"}}, 0xCA delete {"param":{"fileType","data":[
 * {"fileName"}],"fileNumber"}}): the browse answer is {"param":{"availableSize" (KB),
 * "fileNumber","data":[{"fileName","fileSize"}]}} (capture files are type 0); a delete answers 0
 * when every file named was there, else 1.</li>
 * <li>Dial test (0xCD, byte 9 0x10 start, 0x20 stop), answered in byte 8: start 16 (started) or
 * 18 (already running); stop 32 (stopped) or 34 (not running).</li>
 * <li>Firmware (0xCE check, 0xCF update by itself): the update server offers module.firmwareLatest
 * (default the module's box.moduleVersion); a newer one is checked as 2 (taken at restart) and the
 * update answers 1, after which the box restarts (it ends the link a second later); else 0.</li>
 * </ul>
 */
public class ModuleToolsStandIn implements BoxStandIn.Part {
    private static final int CAPTURE_START = command(FlashLightCommand.StartTcpDump);
    private static final int CAPTURE_STOP = command(FlashLightCommand.StopTcpDump);
    private static final int BROWSE = command(FlashLightCommand.BrowseFiles);
    private static final int DELETE = command(FlashLightCommand.DeleteFiles);
    private static final int DIAL_TEST = command(FlashLightCommand.BoceStart);
    private static final int FIRMWARE_CHECK = command(FlashLightCommand.FirmwareCheck);
    private static final int FIRMWARE_UPDATE = command(FlashLightCommand.FirmwareUpdateByItself);

    private final BoxStandIn box;
    private final Map<String, Long> files = new LinkedHashMap<>();
    private String capturing;
    private long captureStart;
    private int captures;
    private boolean dialTest;
    private String version = System.getProperty("box.moduleVersion", "1.0");

    public ModuleToolsStandIn(BoxStandIn box) {
        this.box = box;
    }

    @Override
    public synchronized boolean answer(byte[] frame, final OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        if (!box.isModulePowered()) {
            return false;
        }
        byte[] answer;
        if (command == CAPTURE_START) {
            answer = state(command, startCapture(FileOperationBase.paramOf(frame).optString("dumpType")));
        } else if (command == CAPTURE_STOP) {
            answer = state(command, stopCapture());
        } else if (command == BROWSE) {
            answer = FrameUtil.buildFrame(command, 0, browse(FileOperationBase.paramOf(frame).optInt("fileType")).getBytes(Charset.forName("UTF-8")));
        } else if (command == DELETE) {
            answer = code(command, delete(FileOperationBase.paramOf(frame).optJSONArray("data")));
        } else if (command == DIAL_TEST) {
            boolean start = frame[9] == 0x10;
            int code = start ? (dialTest ? 18 : 16) : (dialTest ? 32 : 34);
            dialTest = start;
            System.out.println("module tools stand-in: dial test " + (start ? "start " : "stop ") + code);
            answer = code(command, code);
        } else if (command == FIRMWARE_CHECK) {
            answer = code(command, newer() ? 2 : 0);
        } else if (command == FIRMWARE_UPDATE) {
            boolean update = newer();
            answer = code(command, update ? 1 : 0);
            if (update) {
                version = System.getProperty("module.firmwareLatest");
                System.out.println("module tools stand-in: firmware " + version + " downloaded, the box restarts");
                restartLater(out);
            }
        } else {
            return false;
        }
        synchronized (out) {
            out.write(answer);
            out.flush();
        }
        return true;
    }

    private int[] startCapture(String dumpType) {
        if (capturing == null) {
            if (files.size() >= Integer.getInteger("module.captureFiles", 8)) {
                return new int[]{0x22, 3};
            }
            capturing = ("monitor".equals(dumpType) ? "wlan0" : "eth0") + "_TCPDUMP_" + (++captures) + ".pcap";
            captureStart = System.currentTimeMillis();
            System.out.println("module tools stand-in: capturing into " + capturing);
        }
        return new int[]{0x11, 0};
    }

    private int[] stopCapture() {
        if (capturing != null) {
            files.put(capturing, 24 + 125 * (System.currentTimeMillis() - captureStart));
            System.out.println("module tools stand-in: capture files " + files);
            capturing = null;
        }
        return new int[]{0x22, 0};
    }

    private String browse(int fileType) {
        try {
            JSONArray data = new JSONArray();
            long used = 0;
            for (Map.Entry<String, Long> file : files.entrySet()) {
                used += file.getValue();
                if (fileType == 0) {
                    data.put(new JSONObject().put("fileName", file.getKey()).put("fileSize", String.valueOf(file.getValue())));
                }
            }
            long available = Long.getLong("module.storageKb", 65536) - used / 1024;
            return new JSONObject().put("param", new JSONObject().put("availableSize", String.valueOf(available))
                    .put("fileNumber", data.length()).put("data", data)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private int delete(JSONArray data) {
        int result = data == null ? 1 : 0;
        for (int i = 0; data != null && i < data.length(); i++) {
            if (files.remove(data.optJSONObject(i).optString("fileName")) == null) {
                result = 1;
            }
        }
        System.out.println("module tools stand-in: capture files " + files.keySet());
        return result;
    }

    /**
     * Whether the update server offers a firmware newer than the module's (compared part by part
     * as numbers).
     */
    private boolean newer() {
        String[] latest = System.getProperty("module.firmwareLatest", version).split("\\.");
        String[] own = version.split("\\.");
        for (int i = 0; i < Math.max(latest.length, own.length); i++) {
            int a = i < latest.length ? Integer.parseInt(latest[i]) : 0;
            int b = i < own.length ? Integer.parseInt(own[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static void restartLater(final OutputStream out) {
        Thread restart = new Thread("box-restart") {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    synchronized (out) {
                        out.close();
                    }
                } catch (InterruptedException | IOException e) {
                    // the link is gone already
                }
            }
        };
        restart.setDaemon(true);
        restart.start();
    }

    private static byte[] state(int command, int[] state) {
        return FrameUtil.buildFrame(command, 0, new byte[]{(byte) state[0], (byte) state[1]});
    }

    private static byte[] code(int command, int code) {
        return FrameUtil.buildFrame(command, 0, new byte[]{(byte) code});
    }

    private static int command(FlashLightCommand command) {
        return command.toBytes()[7] & 0xFF;
    }
}
