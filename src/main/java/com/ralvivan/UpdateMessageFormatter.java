/*
 * Contract for turning APK and firmware update request beans into display text.
 */
package com.ralvivan;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

public interface UpdateMessageFormatter {
    String describeApkUpdate(ApkUpdateAskBean bean);

    String describeFirmwareUpdate(FirmwareUpdateAskBean bean);
}
