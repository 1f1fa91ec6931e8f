/*
 * Offers static entry points for network setup and Wi-Fi connection. When the current process is
 * SpeedTestAPBox, each network call goes to a SpeedTestManagerBase created for that process;
 * otherwise it goes to the controller obtained from FileOperationRegistry. The static controller
 * field is overwritten by every call that fetches it. The Wi-Fi helpers at the end read the shared
 * SSID, password and cipher fields, so those must be set before connecting.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Build;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;

public class WifiNetTestController extends FileOperationBase {
    /**
     * Holds only the last fetched value; every method fetches it again before use.
     */
    private static NetTestController controller = null;
    public static  String wifiSsid = "";
    public static  String wifiPassword = "";
    public static  String defaultMacAddress = "00:05:29:00:00:00";
    /**
     * Defaults to no password; the pre-Q connect path passes it together with wifiPassword.
     */
    public static com.ralvivan.support.util.WifiUtils.WifiCipherType wifiCipher = com.ralvivan.support.util.WifiUtils.WifiCipherType.WIFICIPHER_NOPASS;

    /**
     * Always uses the registry controller, whichever process is current.
     */
    public static void bindResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback  netResultInfoUiCallback){
        controller = FileOperationBase.FileOperationRegistry.getController();
        controller.bindResultCallback(netResultInfoUiCallback);
    }

    public static void startNetwork(SuperModuleNetSetOpenApi.NetResultInfoUiCallback  netResultInfoUiCallback){
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){
            SpeedTestManagerBase manager = null;

            try {
                // The manager is requested from SpeedTestManagerBase.create on every call, and
                // this class keeps no reference to it.
                manager = SpeedTestManagerBase.create(SuperModuleConst.currentProcess);
            } catch (IOException e) {
                e.printStackTrace();
            }
            manager.setNetResultCallback(netResultInfoUiCallback);
        }else {
            controller = FileOperationBase.FileOperationRegistry.getController();
            controller.setNetResultCallback(netResultInfoUiCallback);
        }
    }

    public static void fetchNetResult(SuperModuleNetSetOpenApi.NetResultInfoUiCallback  netResultInfoUiCallback){
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){
            SpeedTestManagerBase manager = null;

            try {
                manager = SpeedTestManagerBase.create(SuperModuleConst.currentProcess);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removes the callback rather than requesting a result.
            manager.removeNetResultCallback(netResultInfoUiCallback);
        }else {
            controller = FileOperationBase.FileOperationRegistry.getController();
            controller.removeNetResultCallback(netResultInfoUiCallback);
        }
    }

    public static void disconnect(){
        controller = FileOperationBase.FileOperationRegistry.getController();
        controller.disconnect();
    }

    public static boolean isConnected() throws InterruptedException {
        controller = FileOperationBase.FileOperationRegistry.getController();
        return controller.isConnected();
    }

    public static String getSsid(){
        return wifiSsid;
    }

    public static boolean isWifiReady() throws InterruptedException {
        controller = FileOperationBase.FileOperationRegistry.getController();
        return controller.isWifiReady();
    }

    public static boolean configureNetwork(SuperModuleNetSetOpenApi.BaseNetconfigurate NetConfig, SuperModuleNetSetOpenApi.NetResultInfoUiCallback  netResultInfoUiCallback){
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox){
            SpeedTestManagerBase manager = null;

            try {
                manager = SpeedTestManagerBase.create(SuperModuleConst.currentProcess);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the manager's startNetTest result here, or the controller's configureNetwork
            // result on the other branch.
            return manager.startNetTest(NetConfig, netResultInfoUiCallback);
        }else {
            controller = FileOperationBase.FileOperationRegistry.getController();
            return controller.configureNetwork(NetConfig, netResultInfoUiCallback);
        }
    }

    public static boolean needsWifiPermission(Context context){
        // Prepares WifiUtils with the tag as given, then returns true when the device is not on
        // wifiSsid.
        com.ralvivan.support.util.WifiUtils.prepare(context, "ST116");
        boolean r = com.ralvivan.support.util.WifiUtils.isConnectedToSsid(context, wifiSsid);
        return !r;
    }

    public static boolean hasSsidPermission(Context context){
        // Same check without the prepare step and not inverted: true means the device is connected
        // to wifiSsid.
        boolean r = com.ralvivan.support.util.WifiUtils.isConnectedToSsid(context, wifiSsid);
        return r;
    }

    public static boolean canConfigureWifi(Context context){
        boolean result = false;
        // From Android Q on, only the SSID is passed to the connection request; older versions
        // pass the password and cipher to a direct connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            result = com.ralvivan.support.util.WifiUtils.requestWifiConnection(context, wifiSsid);
        }else {
            result = com.ralvivan.support.util.WifiUtils.connectWifi(context, wifiSsid, wifiPassword, wifiCipher);
        }
        return result;
    }
}
