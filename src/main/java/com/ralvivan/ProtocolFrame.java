/*
 * Holds FrameInfo, which adapts the fields parsed from a speed module's self-description frame to
 * the DeviceInfo2 constructor.
 */
package com.ralvivan;

import org.json.JSONObject;

/**
 * Objects the speed-module frame parsers hand to their listener.
 */
public class ProtocolFrame {

    /**
     * What a speed module says about itself in its 0xA9 frame ({"param":{"regionNo","ver","mac"}},
     * from the super module also its own AP's "apEssid" and "apPassword" and its firmware's
     * "software_marker", its "deviceType" and its dial-test "moduleState", clientControl when
     * it does not say): its protocol version, region number and MAC. The module properties it
     * does not carry are empty.
     */
    public static class FrameInfo extends SpeedModuleInfo.DeviceInfo2 {

        /**
         * For frames that carry only version, region and MAC: every other DeviceInfo2 argument is
         * an empty string, and the sixth is null.
         */
        public FrameInfo(String ver, String regionNo, String mac) {
            super("", "", "", "", "", null, "", mac, ver, regionNo);
        }

        /**
         * optString gives an empty string for a missing key, except moduleState, which defaults to
         * clientControl; the second argument always stays empty.
         */
        public FrameInfo(String ver, String regionNo, String mac, JSONObject param) {
            super(param.optString("moduleState", "clientControl"), "", param.optString("apEssid"),
                    param.optString("apPassword"), param.optString("deviceType"), null,
                    param.optString("software_marker"), mac, ver, regionNo);
        }
    }
}
