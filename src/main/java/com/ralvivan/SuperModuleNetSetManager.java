/*
 * Passes the module's network commands to the current network controller, and joins or leaves the
 * phone's Wi-Fi on the module's AP. Module properties are captured through watchModuleProperty,
 * and the AP name and password are taken from them. Joining first tries a saved network through
 * WifiManager. When that is refused on Android 10 and later, it falls back to a
 * ConnectivityManager network request. connectSuperModuleAp polls isConnectedAssignAp until either
 * route reports the AP, and destroySuperModuleAp undoes both routes before closing the AP.
 */
package com.ralvivan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi.NetResultInfoUiCallback;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.util.SecurityPolicyHolder;
import com.ralvivan.support.util.WifiUtils;

/**
 * Static side of SuperModuleNetSetOpenApi. The module's network commands (its own AP, the 5G
 * radio, the remote AP it joins and its network settings) go to the network controller of the
 * module initialised last (SuperModuleManager.getNetworkController, a NetworkSetManager for the
 * Banana processes), which sends them through SerialWriter. Joining the phone to the module's AP
 * goes through the phone's WifiManager, with the AP name, password and security policy the
 * module reported at init.
 */
public class SuperModuleNetSetManager {
    private static String TAG = "SuperModuleNetSetManager";

    /**
     * How long connectSuperModuleAp waits for the phone to be on the module's AP.
     */
    private static final long JOIN_TIMEOUT = 20000;
    /**
     * 20000 ms polled every 500 ms gives at most 40 checks.
     */
    private static final long JOIN_POLL = 500;

    /**
     * What the module reported about itself at its last init; null before that.
     */
    private static volatile SuperModuleOpenApi.SuperModuleProperty moduleProperty;
    /**
     * The phone's saved network for the module's AP (added by connectSuperModuleAp); -1 if none.
     */
    private static int joinedNetworkId = -1;
    /**
     * On Android 10 and later, where an app may not add saved networks, the phone joins through a
     * network request: its callback, and the network once it is up.
     */
    private static ConnectivityManager.NetworkCallback apRequest;
    /**
     * Both are written on the ConnectivityManager callback thread and read by the polling thread,
     * hence volatile. apNetworkSsid is kept after the network is lost, so apNetwork alone tells
     * whether the request is still up.
     */
    private static volatile Network apNetwork;
    private static volatile String apNetworkSsid;

    /**
     * Wraps an init callback so the module's reported properties are kept here before they go on
     * to the given callback.
     */
    public static SuperModuleOpenApi.ModuleInitUiCallback watchModuleProperty(final SuperModuleOpenApi.ModuleInitUiCallback callback) {
        // A null callback is allowed, and then calls are only swallowed, or for properties only
        // stored. The property is stored before it is forwarded, so the delegate already sees the
        // new AP name through getModuleApSsid.
        return new SuperModuleOpenApi.ModuleInitUiCallback() {
            @Override
            public void reportState(int stateCode, String info) {
                if (callback != null) {
                    callback.reportState(stateCode, info);
                }
            }

            @Override
            public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty superModuleProperty) {
                moduleProperty = superModuleProperty;
                if (callback != null) {
                    callback.speedModulePropertyReport(superModuleProperty);
                }
            }

            @Override
            public void powerOffReport() {
                if (callback != null) {
                    callback.powerOffReport();
                }
            }
        };
    }

    /**
     * The name of the module's own AP, or "" while the module has not reported it.
     */
    public static String getModuleApSsid() {
        // The volatile field is read once, so the null check and the returned name come from the
        // same report.
        SuperModuleOpenApi.SuperModuleProperty property = moduleProperty;
        if (property == null || property.getModuleApSSid() == null) {
            return "";
        }
        return property.getModuleApSSid();
    }

    /**
     * True when the phone is on the module's AP: its Wi-Fi connection (or the network requested
     * for the AP) has the module's AP name.
     */
    public static boolean isConnectedAssignAp(Context context) {
        String ssid = getModuleApSsid();
        if (ssid.isEmpty()) {
            return false;
        }
        // The network-request route is checked first. The connected-SSID check through WifiUtils
        // covers the saved-network route.
        if (apNetwork != null && ssid.equals(apNetworkSsid)) {
            return true;
        }
        return ssid.equals(WifiUtils.getConnectedSsid(context));
    }

    public static void getConnectedRemoteApDetail(NetResultInfoUiCallback callback) {
        // controller() has already logged and reported 225 when there is no controller, so nothing
        // else is done then.
        ModuleState controller = controller(callback);
        if (controller != null) {
            controller.queryRemoteApConnectDetail(callback);
        }
    }

    public static void getRemoteApConnectState(NetResultInfoUiCallback callback) {
        ModuleState controller = controller(callback);
        if (controller != null) {
            controller.queryRemoteApConnectState(callback);
        }
    }

    public static void scanRemoteApInfo(NetResultInfoUiCallback callback) {
        ModuleState controller = controller(callback);
        if (controller != null) {
            controller.scanRemoteAp(callback);
        }
    }

    /**
     * Sends the settings to the module; false when no module is initialised or the settings are
     * of no known kind. The module's answer comes later through the callback.
     */
    public static boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate configurate, NetResultInfoUiCallback callback) {
        ModuleState controller = controller(callback);
        return controller != null && controller.setNetworkParam(configurate, callback);
    }

    public static boolean openModuleAp() throws InterruptedException {
        // With a null callback, a missing controller is only logged, and the method returns false.
        ModuleState controller = controller(null);
        return controller != null && controller.openAp();
    }

    public static boolean closeModuleAp() throws InterruptedException {
        ModuleState controller = controller(null);
        return controller != null && controller.closeAp();
    }

    public static void closeModule5G() {
        ModuleState controller = controller(null);
        if (controller != null) {
            controller.close5G();
        }
    }

    /**
     * Opens the module's AP and joins the phone to it; true once the phone is on it (within
     * JOIN_TIMEOUT). Blocks, so callers run it off the main thread.
     */
    public static boolean connectSuperModuleAp(Context context) {
        String ssid = getModuleApSsid();
        if (ssid.isEmpty()) {
            // An empty name means no property report has arrived since startup, so there is
            // nothing to join.
            Logger.error(TAG, "模块AP名称未知，模块未初始化");
            return false;
        }
        try {
            if (!openModuleAp()) {
                Logger.error(TAG, "模块AP打开失败");
                return false;
            }
            // The join is skipped when the phone is already on the AP, so no second saved network
            // or request is added.
            if (isConnectedAssignAp(context)) {
                return true;
            }
            SuperModuleOpenApi.SuperModuleProperty property = moduleProperty;
            // A false result here means the join could not even be started; whether the phone
            // really joined is decided by the polling loop below.
            if (!joinAp(context, ssid, property.getModuleApPassword(), property.getApSecurityPolicy())) {
                return false;
            }
            long end = System.currentTimeMillis() + JOIN_TIMEOUT;
            while (System.currentTimeMillis() < end) {
                if (isConnectedAssignAp(context)) {
                    Logger.info(TAG, "已连接模块AP " + ssid);
                    return true;
                }
                Thread.sleep(JOIN_POLL);
            }
            Logger.error(TAG, "连接模块AP超时 " + ssid);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Takes the phone off the module's AP (forgets the network it added, or drops its request)
     * and closes the module's AP; returns whether the module confirmed the close.
     */
    public static boolean destroySuperModuleAp(Context context) {
        // The phone side is always released first, even when closing the module's AP then fails.
        leaveAp(context);
        try {
            return closeModuleAp();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The network controller of the initialised module; null, with 225 to the callback if one is
     * given, when there is none.
     */
    private static ModuleState controller(NetResultInfoUiCallback callback) {
        // Every module command above goes through this lookup, so each one works only after a
        // module has been initialised.
        ModuleState controller = SuperModuleManager.getNetworkController();
        if (controller == null) {
            Logger.error(TAG, "模块未初始化");
            if (callback != null) {
                callback.reportState(225, "模块未初始化");
            }
        }
        return controller;
    }

    private static boolean joinAp(Context context, String ssid, String password,
                                  SecurityPolicyHolder.ApSecurityPolicy policy) {
        WifiManager wifiManager = wifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        if (password == null) {
            password = "";
        }
        // With no reported policy, an empty password means an open AP, and any other password
        // means WPA2-PSK.
        if (policy == null) {
            policy = password.isEmpty() ? SecurityPolicyHolder.ApSecurityPolicy.OPEN
                    : SecurityPolicyHolder.ApSecurityPolicy.WPA2_PSK;
        }
        // Wi-Fi is switched on when it is off, because addNetwork and enableNetwork need it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID inside double quotes.
        config.SSID = "\"" + ssid + "\"";
        switch (policy) {
            case OPEN:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // A WEP key of 10, 26 or 58 hex digits is given as is, any other as text.
                config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                        ? password : "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            default:
                // WPA2_PSK, and any policy other than OPEN and WEP, is configured as WPA_PSK with
                // the passphrase in quotes.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = "\"" + password + "\"";
                break;
        }
        // addNetwork returns -1 when the network is refused. The id is kept so leaveAp can remove
        // the network later.
        int networkId = wifiManager.addNetwork(config);
        if (networkId != -1) {
            joinedNetworkId = networkId;
            // disconnect, enableNetwork with disableOthers set, then reconnect steers the phone to
            // this network. The result is only whether enabling succeeded, because the connection
            // itself is confirmed by the polling.
            wifiManager.disconnect();
            boolean enabled = wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
            return enabled;
        }
        // Android 10 and later refuse saved networks from apps: ask for the AP instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return requestAp(context, ssid, password, policy);
        }
        Logger.error(TAG, "添加模块AP网络失败 " + ssid);
        return false;
    }

    private static boolean requestAp(Context context, final String ssid, String password,
                                     SecurityPolicyHolder.ApSecurityPolicy policy) {
        final ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || policy == SecurityPolicyHolder.ApSecurityPolicy.WEP) {
            // A network request cannot name a WEP network.
            return false;
        }
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // An open AP gets no passphrase, and every other policy that reaches this point is given a
        // WPA2 passphrase.
        if (policy != SecurityPolicyHolder.ApSecurityPolicy.OPEN) {
            specifier.setWpa2Passphrase(password);
        }
        // Removing NET_CAPABILITY_INTERNET lets the request match an AP that offers no internet
        // access.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        // Any earlier request is dropped first, so at most one callback is registered and
        // apRequest always refers to it.
        releaseRequest(cm);
        apRequest = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The module (10.13.13.1) is reached over this network, not the phone's default.
                cm.bindProcessToNetwork(network);
                apNetworkSsid = ssid;
                apNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                // Only apNetwork is cleared here. The process stays bound to the network until
                // releaseRequest unbinds it.
                apNetwork = null;
            }

            @Override
            public void onUnavailable() {
                apNetwork = null;
            }
        };
        // The method returns as soon as the request is registered. onAvailable arrives later, and
        // connectSuperModuleAp waits for it through isConnectedAssignAp.
        cm.requestNetwork(request, apRequest);
        return true;
    }

    private static void leaveAp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            releaseRequest(cm);
        }
        WifiManager wifiManager = wifiManager(context);
        // Only the network that joinAp added is removed. The id is reset so a second call does
        // nothing.
        if (wifiManager != null && joinedNetworkId != -1) {
            wifiManager.removeNetwork(joinedNetworkId);
            joinedNetworkId = -1;
        }
    }

    private static void releaseRequest(ConnectivityManager cm) {
        if (apRequest != null) {
            // The process binding is undone before the callback is unregistered, so traffic goes
            // back to the default network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm.bindProcessToNetwork(null);
            }
            cm.unregisterNetworkCallback(apRequest);
            apRequest = null;
        }
        // apNetwork is cleared even when no request was registered, so isConnectedAssignAp no
        // longer trusts the request route.
        apNetwork = null;
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
