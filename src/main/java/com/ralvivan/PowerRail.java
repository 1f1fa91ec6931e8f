/*
 * Switches hardware power rails and GPIO lines exposed as sysfs nodes, one enum constant per node,
 * and reads their state back. setEnabled writes a value to the node's full path through
 * BusyBoxUtils.echo, and checkValue reads it back with BusyBoxUtils.cat. Most constants report
 * their state from a shared snapshot of the /d/gpio listing, so refreshGpioStates must run before
 * isEnabled gives current results; three constants read their own node instead.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.util.BusyBoxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public enum PowerRail implements PowerSwitch {

    XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en", "电池电压"),

    XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en", "5V电压"),

    XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1", "CPU1上电使能"),

    XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight", "红光上电使能"),

    XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en", "ONU上电使能"),

    XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en", "寻迹上电使能"),

    XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en", "继电器2切换"),

    XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en", "继电器1切换"),

    XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en", "ID上电使能"),

    XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2", "AD Modem上电使能"),

    XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1", "ID  GPIO1"),

    XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch", "交换机电源使能"),

    XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2", "CPU2上电使能"),

    SCAN_POWER_EN("/sys/devices/soc/soc:scan_se955/", "power_status", "Scan 3v3 EN"),

    SCAN_START("/sys/devices/soc/soc:scan_se955/", "start_scan", "Scan start(手动刷新)"),

    XT_DEMO_OTG_EN("/sys/devices/soc/soc:xt_dev/", "xt_demo_otg_en", "OTG"),

    XT_GPIO_90("/sys/devices/soc/soc:xt_dev/", "xt_gpio90", "GPIO90"),

    XT_GPIO_97("/sys/devices/soc/soc:xt_dev/", "xt_gpio97", "GPIO97"),

    XT_LAN_USB_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_lan_usb_switch", "网卡开关"),

    XT_LAN_3V3_EN("/sys/devices/soc/soc:xt_dev/", "xt_lan_3v3_en", "网卡开关3v3");


    /**
     * Holds the filtered /d/gpio lines shared by all constants; only refreshGpioStates rebuilds
     * it, under the PowerRail class lock.
     */
    public static final List<String> gpioStates = new ArrayList<>();
    public final String sysfsPath;
    public final String nodeName;
    public final String title;



    PowerRail(String path, String nodeName, String title) {
        // The full node path joins directory and name: for XT_GPIO_90 the directory plus xt_gpio90
        // gives /sys/devices/soc/soc:xt_dev/xt_gpio90.
        this.sysfsPath = path + nodeName;
        this.nodeName = nodeName;
        this.title = title;
    }

    public static synchronized void refreshGpioStates()  {
        // The old snapshot is dropped before reading, so lines from an earlier refresh never
        // linger.
        gpioStates.clear();
        String gpioStr = BusyBoxUtils.cat("/d/gpio");
        String[] sss = gpioStr.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));
        for (String str : sss) {
            if (!TextUtils.isEmpty(str)) {
                // Keeps only lines that name an xt_ signal or contain scan, and that also hold lo
                // or hi, which isEnabled later reads as the level.
                if (str.contains("(xt_") || str.contains("scan")) {
                    if (str.contains("lo") || str.contains("hi")) {
                        gpioStates.add(str.trim());
                    }
                }
            }
        }

        for (String str : gpioStates) {
            String sss1 = "update: str-->" + str;
        }
    }


    @Override
    public synchronized String getPath() {
        return this.sysfsPath;
    }

    @Override
    public synchronized void setEnabled(boolean on) {
        String value;
        // Value formats differ per node: SCAN_POWER_EN takes on or off, SCAN_START takes them
        // inverted so setEnabled(true) writes off, and all other nodes take 1 or 0.
        if (SCAN_POWER_EN == this) {
            value = on ? "on" : "off";
        } else if (SCAN_START == this) {
            // SCAN_START 写入的值与开关状态相反
            value = !on ? "on" : "off";
        } else {
            value = on ? "1" : "0";
        }
        BusyBoxUtils.echo(value, this.getPath());
    }

    public final synchronized boolean checkValue(String aim) {
        if (TextUtils.isEmpty(aim)) {
            throw  new IllegalArgumentException("aim can't be null or blank");
        }
        String content = BusyBoxUtils.cat(this.getPath());

        // The comparison ignores case and surrounding whitespace, so a node reading 1 followed by
        // a newline matches aim 1.
        return aim.equalsIgnoreCase(content.trim());
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public synchronized boolean isEnabled() {
        // These three rails are read straight from their own node instead of the gpio snapshot,
        // with 1 meaning enabled.
        if (XT_DSL_VBAT_EN == this || XT_TRACKER_POWER_EN == this || XT_TRACKER_EN == this) {
            return this.checkValue("1");
        }
        //获取gpio状态，取出对应gpio状态


        synchronized (PowerRail.class) {
            // The first snapshot line containing this node name decides the result: a line ending
            // in hi means enabled, anything else means disabled. SCAN_POWER_EN also counts a
            // scan_en line ending in hi. With no match, or an empty snapshot, the result is false.
            for (int i = 0; i < gpioStates.size(); i++) {
                String value = gpioStates.get(i);
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains(this.nodeName)) {
                        if (value.endsWith("hi")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        //scan和SCAN_POWER_EN一样
                        if (SCAN_POWER_EN == this) {
                            if (value.contains("scan_en")) {
                                if (value.endsWith("hi")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
