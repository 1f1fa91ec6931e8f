package com.ralvivan;

/**
 * Objects the speed-module frame parsers hand to their listener.
 */
public class ProtocolFrame {

    /**
     * What a speed module says about itself in its 0xA9 frame ({"param":{"regionNo","ver","mac"}}):
     * its protocol version, region number and MAC. The module properties it does not carry are
     * empty.
     */
    public static class FrameInfo extends SpeedModuleInfo.DeviceInfo2 {

        public FrameInfo(String ver, String regionNo, String mac) {
            super("", "", "", "", "", null, "", mac, ver, regionNo);
        }
    }
}
