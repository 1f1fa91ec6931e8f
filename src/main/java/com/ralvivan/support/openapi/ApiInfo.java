/*
 * Reports the support-package version and whether the current platform is compatible. Version
 * exposes four static numbers through instance getters, so every Version object reports the same
 * values. The float getVer is kept only as a deprecated alternative.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceControl;

public final class ApiInfo {

    @Deprecated
    private static final float Ver = 2.7F;

    private ApiInfo() {
    }

    public static Version getVersion() {
        return new Version();
    }

    public static final class Version {

        private Version() {
        }

        private static int major = 1;
        private static int minor = 6;
        private static int patch = 0;
        private static int revision = 8;

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getPatch() {
            return patch;
        }

        public int getReversion() {
            return revision;
        }

        @Override
        public String toString() {

            return major + "." + minor + "." + patch + "." + revision;
        }
    }

    /**
     * 检查当前平台是否兼容。
     * <p>
     * 若不兼容，则不要使用支持包API，否则可能导致不可预料结果。
     *
     * @return 是否兼容当前平台
     */
    public static boolean isPlatformCompatible() {
        // checkPlatform signals incompatibility by throwing a RuntimeException. Any such exception
        // becomes false, while Errors still propagate.
        try {
            DeviceControl.checkPlatform();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Barcode and UHF presence checks both just return the platform check result.
     */
    static boolean mayBarcodeExits() {
        return isPlatformCompatible();
    }

    static boolean mayUhfExits() {
        return isPlatformCompatible();
    }

    /**
     * 返回版本信息
     * <p>
     * <dfn>遗留WiP</dfn>：使用major，minor，patch和reversion组成的版本号代替目前已经过时的版本号
     *
     * @return 版本号
     */
    @Deprecated
    public static float getVer() {

        return 2.7F;
    }
}
