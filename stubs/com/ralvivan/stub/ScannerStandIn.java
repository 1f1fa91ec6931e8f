// Stand-in for the handheld's barcode scan engine on the scanner's serial port: each pull of its
// trigger pin sends the next queued code.
package com.ralvivan.stub;

import com.ralvivan.DeviceControl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * While the port is open it watches the models' trigger pins (the start_scan nodes,
 * senter_start_scan, back_gpio2) under the device root every 20 ms; each time one is set ("on" or
 * "1") anew it sends the next code of the queue with CR LF, and nothing once the queue is empty.
 * The queue is the setting scanner.barcodes (codes separated by ',', default none), taken when
 * the device root is laid out.
 */
class ScannerStandIn extends SerialModules.Sender {
    private static final String[] TRIGGERS = {"/sys/devices/soc.0/scan_se955.69/start_scan",
            "/sys/devices/soc.0/scan_se955.71/start_scan", "/sys/devices/soc/soc:scan_se955/start_scan",
            "/sys/devices/platform/scan_se955/start_scan", "/sys/hardware_scan_ctrl/senter_start_scan",
            "/sys/senter_ctrl/back_gpio2"};
    private static final ConcurrentLinkedQueue<String> CODES = new ConcurrentLinkedQueue<String>();

    static void queue(String codes) {
        CODES.clear();
        if (!codes.isEmpty()) {
            CODES.addAll(Arrays.asList(codes.split(",")));
        }
    }

    private final Map<String, Long> pulled = new HashMap<String, Long>();

    @Override
    void tick(OutputStream toApp) throws IOException {
        for (String trigger : TRIGGERS) {
            File pin = new File(DeviceControl.path(trigger));
            Long last = pulled.remove(trigger);
            if (isSet(pin)) {
                pulled.put(trigger, pin.lastModified());
                String code = last == null || last != pin.lastModified() ? CODES.poll() : null;
                if (code != null) {
                    SerialModules.send(toApp, (code + "\r\n").getBytes(Charset.forName("UTF-8")));
                }
            }
        }
    }

    static boolean isSet(File pin) {
        try {
            String level = new String(Files.readAllBytes(pin.toPath()), "UTF-8").trim();
            return level.equals("on") || level.equals("1");
        } catch (IOException e) {
            return false;
        }
    }
}
