/*
 * Reads connection settings from JVM system properties. The two factory ports fall back to fixed
 * defaults, while the name server and proxy addresses return null when their property is unset.
 */
package com.dormebex.acs.util;

public class ADIUtil {

    private ADIUtil() {
    }

    public static String getNameServerAddress() {
        return System.getProperty("ORB_INIT_NS_ADDRESS");
    }

    public static String getPackageFactoryPort() {
        return System.getProperty("PACKAGE_LOCAL_PORT", "42160");
    }

    public static String getAssetFactoryPort() {
        return System.getProperty("ASSET_LOCAL_PORT", "42100");
    }

    public static String getAssetProxyAddress() {
        return System.getProperty("ASSET_PROXY");
    }

    public static String getPackageProxyAddress() {
        return System.getProperty("PACKAGE_PROXY");
    }
}
