// Stand-in for the handheld's own device nodes and system programs: a folder (the setting
// device.root) holding its sysfs pins, /proc nodes, the power-check lock file, the privileged shell
// agent /system/bin/senteragent and sh, and the network-management service.
package com.ralvivan.stub;

import com.ralvivan.DeviceControl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Lays out the device root for every model: each pin node reads "0" (the /proc nodes of the
 * ST306B family read "NAME = 0"), and starts {@link NetServiceStandIn}. The shell agent runs a
 * command with its device paths under the root; there, start/stop/setprop/getprop keep init
 * services and properties in /data/property, busybox runs its applet, chown does nothing, and
 * "on"/"off" written to a /proc node reads back as "NAME = 1"/"NAME = 0", as the kernel's would.
 */
public final class DeviceRootStandIn {
    private static final String XT_PINS = "xt_out_5v_en xt_id_gpio2 xt_adsl_en xt_tracker_en xt_vbat_out_en"
            + " xt_gpio_cpu2 xt_gpio_redlight xt_gpio_cpu1 xt_dsl_vbat_en xt_gpio_switch xt_tracker_power_en"
            + " xt_id_5v_en xt_id_gpio1";
    private static final String SCAN_PINS = "power_status start_scan";
    private static final String[][] PINS = {
            {"/sys/devices/soc.0/xt_dev.68/", XT_PINS},
            {"/sys/devices/soc.0/xt_dev.72/", XT_PINS},
            {"/sys/devices/soc/soc:xt_dev/", XT_PINS},
            {"/sys/devices/soc.0/scan_se955.69/", SCAN_PINS},
            {"/sys/devices/soc.0/scan_se955.71/", SCAN_PINS},
            {"/sys/devices/soc/soc:scan_se955/", SCAN_PINS},
            {"/sys/devices/platform/scan_se955/", SCAN_PINS},
            {"/sys/hardware_scan_ctrl/", "senter_power senter_start_scan"},
            {"/sys/senter_ctrl/", "3v3_en 5in1_en 5in1_gpio 5in_bat_en adsl_5v_en adsl_cl_en adsl_en back_5v_en"
                    + " back_gpio1 back_gpio2 bat_back_en demo_otg_en dsl_vbat_en gpio_redlight lan1_3v3_en lan1_sw"
                    + " onu_bat_en opt_en scan_en senter_adsl_audio_sel senter_gps_en tracker_en tracker_pwr_en"
                    + " uart4_3v3_en uart_ic_pwr_en uart_sel1 uart_sel2 usb_sel usb_ss_en usw_pd usw_sel wifi_pwr_en"
                    + " 9897_mode"},
    };
    private static final String PROC_NODES = "gpio7_ctl gpio76_ctl gpio77_ctl gpio127_ctl gpio129_ctl gpio130_ctl"
            + " gpio80_ctl usb_dc_en vbat_en uart3_3v3_en";
    /**
     * In this agent start and stop only write init.svc.NAME as running or stopped and launch or
     * halt nothing, whereas Android's init starts or stops the service and sets that property
     * itself; setprop and getprop use plain files, so getprop with no name prints nothing instead
     * of listing every property; busybox runs the host's program named by the applet rather than
     * BusyBox's own built-in applet.
     */
    private static final String AGENT = "#!/bin/sh\n"
            + "# senteragent ID COMMAND, or sh -c COMMAND: COMMAND with its device paths under this root\n"
            + "root=$(cd \"$(dirname \"$0\")/../..\" && pwd)\n"
            + "command=$(printf '%s' \"$2\" | sed -E \"s#(^|[ <>|;=])/(sys|proc|data2|data|dev|d)/#\\\\1$root/\\\\2/#g\")\n"
            + "props=\"$root/data/property\"\n"
            + "setprop() { mkdir -p \"$props\" && printf '%s' \"$2\" > \"$props/$1\"; }\n"
            + "getprop() { cat \"$props/$1\" 2>/dev/null; }\n"
            + "start() { setprop \"init.svc.$1\" running; }\n"
            + "stop() { setprop \"init.svc.$1\" stopped; }\n"
            + "busybox() { \"$@\"; }\n"
            + "chown() { :; }\n"
            + "eval \"$command\"\n"
            + "status=$?\n"
            + "for node in \"$root\"/proc/*_ctl \"$root\"/proc/*_en; do\n"
            + "    read -r level < \"$node\"\n"
            + "    case \"$level\" in\n"
            + "        on) echo \"${node##*/} = 1\" > \"$node\" ;;\n"
            + "        off) echo \"${node##*/} = 0\" > \"$node\" ;;\n"
            + "    esac\n"
            + "done\n"
            + "exit $status\n";

    private static NetServiceStandIn service;

    private DeviceRootStandIn() {
    }

    /**
     * Lays the device root of the setting device.root out afresh (what an earlier run left there,
     * such as a handset's port file, goes) and (re)starts the service.
     */
    public static synchronized void install() throws IOException {
        String root = System.getProperty("device.root", "");
        if (!root.isEmpty()) {
            FileUtils.deleteDirectory(new File(root));
        }
        for (String[] pins : PINS) {
            for (String name : pins[1].split(" ")) {
                write(pins[0] + name, "0");
            }
        }
        for (String name : PROC_NODES.split(" ")) {
            write("/proc/" + name, name + " = 0\n");
        }
        write("/data2/sdk/FunctionPowerStatementCheck", "");
        write("/data/aimInfo", "");
        for (String program : new String[]{"/system/bin/senteragent", "/system/bin/sh"}) {
            write(program, AGENT);
            new File(DeviceControl.path(program)).setExecutable(true);
        }
        if (service != null) {
            service.close();
        }
        service = NetServiceStandIn.start();
        SerialModules.install();
    }

    static void write(String devicePath, String text) throws IOException {
        File file = new File(DeviceControl.path(devicePath));
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
