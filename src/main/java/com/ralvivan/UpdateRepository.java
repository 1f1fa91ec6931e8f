/*
 * Hides the update server, so that the check can ask about the app and the module firmware with
 * request beans and can test whether the server is reachable.
 */
package com.ralvivan;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

/**
 * The update server as the update check asks it. The queries return the server's answer text,
 * null when it could not be asked.
 */
public interface UpdateRepository {
    String queryApkUpdate(ApkUpdateAskBean msg);

    String queryFirmwareUpdate(FirmwareUpdateAskBean msg);

    boolean isServerReachable();
}
