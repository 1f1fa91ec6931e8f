/*
 * Names a fixed set of control lines, each backed by a file in one sysfs-style directory, and
 * switches them by writing or reading that file through BusyBoxUtils. Each constant joins the
 * directory and its name into sysPath. setEnabled writes "1" or "0" there and isEnabled reads the
 * file back, so the state lives only in the file and not in the enum.
 */
package com.ralvivan;

import com.ralvivan.support.util.BusyBoxUtils;

public enum CtrlPin implements PowerSwitch {

    _3V3_EN("/sys/senter_ctrl/", "3v3_en", "3v3_en"),
    _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio", "5in1_gpio"),
    _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en", "5in_bat_en"),
    BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en", "back_5v_en"),
    BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1", "back_gpio1"),
    BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2", "back_gpio2"),
    BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en", "bat_back_en"),
    CHG_EN1("/sys/senter_ctrl/", "chg_en1", "chg_en1"),
    DEMO_OTG_EN("/sys/senter_ctrl/", "demo_otg_en", "demo_otg_en"),
    GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight", "gpio_redlight"),
    LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en", "lan1_3v3_en"),
    LAN1_SW("/sys/senter_ctrl/", "lan1_sw", "lan1_sw"),
    OPT_EN("/sys/senter_ctrl/", "opt_en", "opt_en"),
    SCAN_EN("/sys/senter_ctrl/", "scan_en", "scan_en"),
    UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en", "uart4_3v3_en"),
    USB_SEL("/sys/senter_ctrl/", "usb_sel", "usb_sel"),
    USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en", "usb_ss_en"),
    USW_PD("/sys/senter_ctrl/", "usw_pd", "usw_pd"),
    USW_SEL("/sys/senter_ctrl/", "usw_sel", "usw_sel"),
    WIFI_PWR_EN("/sys/senter_ctrl/", "wifi_pwr_en", "wifi_pwr_en");

    /**
     * The third argument becomes the title, and for every constant here it equals the name; for
     * example, WIFI_PWR_EN gets sysPath "/sys/senter_ctrl/wifi_pwr_en".
     */
    CtrlPin(String path, String name, String title) {
        this.sysPath = path + name;
        this.title = title;
    }

    public final String sysPath;

    public final String title;

    public static synchronized void init() {
    }

    @Override
    public synchronized String getPath() {
        return this.sysPath;
    }

    @Override
    public void setEnabled(boolean enabled) {
        BusyBoxUtils.echo(enabled ? "1" : "0", getPath());
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only when the text read equals "1" ignoring case; any other content
        // reads as disabled.
        String readstr = BusyBoxUtils.cat(getPath());
        return "1".equalsIgnoreCase(readstr);
    }
}
