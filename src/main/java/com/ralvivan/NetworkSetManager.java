/*
 * Sends network-configuration commands over the serial link through SerialWriter and delivers the
 * module's asynchronous replies to a UI callback. The constructor hands SerialWriter a
 * NotifyForwarder, which passes every notify to the Protocol module, and sets ResultHandler as
 * that module's listener. ResultHandler turns each result into a reportState call on the static
 * callback. The asynchronous methods send with a timeout and store their callback first, and
 * ResultHandler calls clearTimeout when the matching reply arrives. openAp and closeAp instead
 * block on sendAndReceive and check a single reply byte.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi.NetResultInfoUiCallback;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSetManager implements ModuleState {
    private static String TAG = "SuperModuleNetworkSetManager";
    private Protocol module = null;

    /**
     * Timeout passed to SerialWriter.send by setNetworkParam; the other queries pass 10000, 5000
     * or 80000 inline.
     */
    private static final int SET_PARAM_TIMEOUT = 40000;
    /**
     * Static, so it is shared by every instance and by the static ResultHandler; each query
     * overwrites the callback stored by the previous one.
     */
    private static NetResultInfoUiCallback callback;

    public NetworkSetManager(Protocol module) {
        // NotifyForwarder reads module only when a notify arrives, not when it is registered here.
        registerListener();
        this.module = module;
        module.setListener(new ResultHandler());
    }


    @Override
    public void registerListener() {
        SerialWriter.setNotifyListener(new NotifyForwarder());
    }

    @Override
    public boolean openAp() throws InterruptedException {
        boolean ap = false;
        byte[] data = FlashLightCommand.OpenAp.toBytes();

        try {
            byte[] bytes = SerialWriter.sendAndReceive(data, 1000L);
            Log.e(TAG, "AP打开指令下发");
            // Success only when byte 9 of the reply equals 0x10; an IOException leaves the result
            // false.
            if (bytes[9] == 0X10) {
                ap = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ap;


    }

    @Override
    public void queryRemoteApConnectState(NetResultInfoUiCallback resultInfoUiCallback) {
        callback = resultInfoUiCallback;
        // The frame carries a single zero byte as its payload.
        byte[] data = FlashLightCommand.GetRemoteApConnectState.buildWithData(new byte[]{0});
        try {
            // No reply will reach ResultHandler after a failed send, so each failure branch calls
            // clearTimeout itself and reports state 225.
            SerialWriter.send(data, 10000);
            // Logs the byte at index 7 of the built frame.
            Logger.info(TAG, "当前命令字--->" + data[7]);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            SerialWriter.clearTimeout();
        } catch (TimeoutException e) {
            e.printStackTrace();

            callback.reportState(225, "通讯超时");
            SerialWriter.clearTimeout();
        }
    }

    @Override
    public void queryRemoteApConnectDetail(NetResultInfoUiCallback resultInfoUiCallback) {
        callback = resultInfoUiCallback;

        // Same flow as queryRemoteApConnectState but with a 5000 timeout; the reply arrives as a
        // 0x5b result.
        byte[] data = FlashLightCommand.GetRemoteApConnectDetail.buildWithData(new byte[]{0});
        try {
            SerialWriter.send(data, 5000);
            Logger.info(TAG, "当前命令字--->" + data[7]);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            SerialWriter.clearTimeout();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            SerialWriter.clearTimeout();

        }
    }

    @Override
    public void close5G() {
        byte[] data = FlashLightCommand.Close5G.toBytes();
        try {
            // Sent without a timeout and without a callback; an IOException is only printed, so
            // the caller learns nothing of the outcome.
            SerialWriter.send(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean closeAp() throws InterruptedException {
        boolean ap = false;
        byte[] data = FlashLightCommand.CloseAp.toBytes();
        try {
            byte[] bytes = SerialWriter.sendAndReceive(data, 1000L);
            Log.e(TAG, "AP打开指令下发");

            // Success only when byte 9 of the reply equals 0x20.
            if (bytes[9] == 0X20) {
                ap = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ap;


    }

    @Override
    public void scanRemoteAp(NetResultInfoUiCallback resultInfoUiCallback) {
        callback = resultInfoUiCallback;
        //扫描远程路由器
        byte[] data = FlashLightCommand.ScanRemoteAp.buildWithData(new byte[]{0X00});

        try {
            SerialWriter.send(data, 80000);
            Logger.info(TAG, "当前命令字--->" + data[7]);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            SerialWriter.clearTimeout();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
            SerialWriter.clearTimeout();
        }

    }


    @Override
    public boolean setNetworkParam(final SuperModuleNetSetOpenApi.BaseNetconfigurate configurate, final NetResultInfoUiCallback resultInfoUiCallback) {
        // Stays false unless the configuration is a DHCP, PPPoE-style NetConfiguration or static
        // type; an unknown type still sends an empty JSON object.
        boolean result = false;
        callback = resultInfoUiCallback;
        byte[] data;
        JSONObject jsonObject = new JSONObject();

        try {

            if (configurate instanceof DhcpNetconfigurate) {
                jsonObject.put("networkMode", "0xC2");
                result = true;
            } else if (configurate instanceof NetConfiguration) {
                jsonObject.put("networkMode", "0xC3");
                jsonObject.put("pppoeName", ((NetConfiguration) configurate).host);
                jsonObject.put("pppoePassword", ((NetConfiguration) configurate).password);
                result = true;
            } else if (configurate instanceof StaticNetconfigurate) {
                jsonObject.put("networkMode", "0xC1");
                jsonObject.put("staticIp", ((StaticNetconfigurate) configurate).ip);
                jsonObject.put("staticMask", ((StaticNetconfigurate) configurate).mask);
                jsonObject.put("staticGateway", ((StaticNetconfigurate) configurate).gateway);
                jsonObject.put("staticDns", ((StaticNetconfigurate) configurate).dns);
                result = true;
            } else if (configurate instanceof ApConnectBean) {
                // AP parameters are sent, but the result stays false
                jsonObject.put("networkMode", "0xC4");
                jsonObject.put("apEssid", ((ApConnectBean) configurate).getEssid());
                jsonObject.put("apPassword", ((ApConnectBean) configurate).getPassword());
                jsonObject.put("apSecurityPolicy", ((ApConnectBean) configurate).getSecurityPolicy());
                jsonObject.put("apFrequency", ((ApConnectBean) configurate).getFrequency());
                jsonObject.put("apMac", ((ApConnectBean) configurate).getMac());
                jsonObject.put("apChannel", ((ApConnectBean) configurate).getChannel());
            }
            // For these two process kinds the fields are nested under "param", e.g.
            // {"param":{"networkMode":"0xC2"}} instead of {"networkMode":"0xC2"}.
            if (ModuleFactory.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTProgress || ModuleFactory.currentProcess == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("param", jsonObject);
                jsonObject = jsonObject2;
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the command is still built from whatever keys were
            // already put.
            e.printStackTrace();
        }

        data = FlashLightCommand.SetNetworkParamOrder.buildWithText(jsonObject.toString());

        try {
            SerialWriter.send(data, SET_PARAM_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯异常");
            SerialWriter.clearTimeout();
        } catch (TimeoutException e) {
            e.printStackTrace();
            callback.reportState(225, "通讯超时");
        }
        // Tells only whether the configuration type was recognised; the device's verdict arrives
        // later through ResultHandler as 0x72 or 0x73.
        return result;
    }

    /**
     * Static nested class, so it can reach only the static callback, not instance state.
     */
    private static class ResultHandler extends ProtocolListener {
        @Override
        public void onResult(int type, int mainSubCmd, int i2, Object param) {
            Logger.debug(TAG, "Speed~~~~~~~~~~~~~~");
            // Casting to byte makes the byte-valued case labels match whatever the int's high bits
            // hold, e.g. 0xa6 (166) and -90 both become (byte)-90.
            switch ((byte) type) {
                // Reply to setNetworkParam: mainSubCmd 1 reports 0x72 with no message, the listed
                // codes report 0x73 with a specific message, and any other code reports 0x73 with
                // a generic one. The timeout is cleared even when no callback is set.
                case (byte) 0xa6:
                    SerialWriter.clearTimeout();
                    if (callback != null) {
                        if (mainSubCmd == 1) {
                            callback.reportState(0x72, null);
                        } else if (mainSubCmd == 19) {
                            callback.reportState(0x73, "参数配置有误");
                        } else if (mainSubCmd == 17) {
                            callback.reportState(0x73, "用户名密码错误");
                        } else if (mainSubCmd == 18) {
                            callback.reportState(0x73, "网络不通");
                        } else if (mainSubCmd == 16) {
                            callback.reportState(0x73, "pppoe用户名不正确");
                        } else if (mainSubCmd == 19) {
                            callback.reportState(0x73, "未解析出配置参数");
                        } else if (mainSubCmd == 20) {
                            callback.reportState(0x73, "系统IO错误");
                        } else if (mainSubCmd == 21) {
                            callback.reportState(0x73, "pppoe登入被限制，请稍后再试");
                        } else if (mainSubCmd == 22) {
                            callback.reportState(0x73, "pppoe服务端无响应");
                        } else if (mainSubCmd == 23) {
                            callback.reportState(0x73, "ap身份认证错误");
                        } else {
                            callback.reportState(0x73, "网络配置失败");
                        }
                    }

                    return;


                case (byte) 0xb1:
                    // Only mainSubCmd 1 ends the command. Every 0xb1 notify, including that one,
                    // is forwarded with param cast to String, once a query has set the callback.
                    if (mainSubCmd == 1) {
                        SerialWriter.clearTimeout();
                        Logger.error(TAG, "收到的wifi线程停止");
                    }


                    if (callback != null) {
                        callback.reportState(0xb1, (String) param);
                    }
                    Logger.error(TAG, "收到的wifi :-------->" + param);

                    return;

                // Reports the timeout message without calling clearTimeout.
                case (byte) 0xe1:
                    if (callback != null) {
                        callback.reportState(0xe1, "模块超时未响应");
                    }
                    return;


                // Answer to queryRemoteApConnectDetail; the callback gets the param text before
                // the timeout is cleared.
                case (byte) 0x5b:
                    if (callback != null) {
                        callback.reportState(0X5B, (String) param);
                    }
                    SerialWriter.clearTimeout();
                    Logger.error(TAG, "收到的已连接到的wifi的相关信息 :-------->" + param);


                    return;
                // Answer to queryRemoteApConnectState: mainSubCmd 1 maps to "ApConnected" and
                // every other value to "ApDisConnected". Types with no case here are ignored.
                case (byte) 0xb3:
                    SerialWriter.clearTimeout();
                    String msg = null;
                    Logger.error(TAG, "收到AP的状态为" + mainSubCmd);

                    if (mainSubCmd == 1)
                        msg = "ApConnected";
                    else
                        msg = "ApDisConnected";

                    if (callback != null) {
                        callback.reportState(0Xb3, msg);
                    }
                    return;

            }
        }
    }

    /**
     * Inner class so that it can read the enclosing instance's module.
     */
    private class NotifyForwarder implements NotifyListener {
        @Override
        public void onNotify(int type, int subCmd, int i2, Object param) {
            module.onNotify(type, subCmd, i2, param);
        }
    }
}
