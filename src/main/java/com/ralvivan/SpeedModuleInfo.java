/*
 * Groups what the speed module reports about itself. DeviceInfo2 is an immutable holder: its ten
 * constructor values are returned unchanged by the SpeedModuleProperty getters it overrides, and
 * nothing here parses, checks or derives them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.SecurityPolicyHolder;

/**
 * What the speed module reports about itself.
 */
public class SpeedModuleInfo {

    /**
     * The module's properties from its answer to the version and region request (0xA9); the
     * speed-test callbacks get them as a SpeedModuleProperty.
     */
    public static class DeviceInfo2 extends SpeedTestOpenApi.SpeedModuleProperty {
        private final String moduleState;
        private final String firmwareSystemVersion;
        private final String moduleApSsid;
        private final String moduleApPassword;
        private final String deviceType;
        /**
         * The AP security policy exactly as passed in. Nothing here substitutes a default, so a
         * null argument is returned as null by getApSecurityPolicy.
         */
        private final SecurityPolicyHolder.ApSecurityPolicy apSecurityPolicy;
        private final String firmwareMarker;
        private final String speedModuleMac;
        private final String speedModuleSoftVersion;
        private final String region;

        /**
         * Assigns every argument as given, with no null checks, trimming or copies. The parameter
         * order must match the field order here, because every argument except apSecurityPolicy is
         * a String and a swapped pair would still compile.
         */
        public DeviceInfo2(String moduleState, String firmwareSystemVersion, String moduleApSsid,
                           String moduleApPassword, String deviceType,
                           SecurityPolicyHolder.ApSecurityPolicy apSecurityPolicy, String firmwareMarker,
                           String speedModuleMac, String speedModuleSoftVersion, String region) {
            this.moduleState = moduleState;
            this.firmwareSystemVersion = firmwareSystemVersion;
            this.moduleApSsid = moduleApSsid;
            this.moduleApPassword = moduleApPassword;
            this.deviceType = deviceType;
            this.apSecurityPolicy = apSecurityPolicy;
            this.firmwareMarker = firmwareMarker;
            this.speedModuleMac = speedModuleMac;
            this.speedModuleSoftVersion = speedModuleSoftVersion;
            this.region = region;
        }

        @Override
        public String getModuleState() {
            return moduleState;
        }

        @Override
        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        @Override
        public String getModuleApSSid() {
            return moduleApSsid;
        }

        @Override
        public String getModuleApPassword() {
            return moduleApPassword;
        }

        @Override
        public String getDeviceType() {
            return deviceType;
        }

        @Override
        public SecurityPolicyHolder.ApSecurityPolicy getApSecurityPolicy() {
            return apSecurityPolicy;
        }

        @Override
        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        @Override
        public String getSpeedModuleMac() {
            return speedModuleMac;
        }

        @Override
        public String getSpeedModuleSoftVersion() {
            return speedModuleSoftVersion;
        }

        @Override
        public String getRegion() {
            return region;
        }
    }
}
