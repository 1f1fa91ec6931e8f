/*
 * Decodes incoming protocol frames and hands each one to the listener as a message type, two
 * integer arguments and an optional object. The frame length arrives as messageId, and the payload
 * is cut out of the byte array and parsed according to the message type. Reply text, device frame
 * info, speed-test results or a stop marker are passed on, while short status frames forward raw
 * bytes from after the header. Parse failures are printed, and most still produce a callback
 * carrying default values.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pProtocolHandler extends BaseProtocol {


    public static final String logTag = "ProtocolVer1_M2p";


    public M2pProtocolHandler(ProtocolListener listener) {
        super(listener);
    }

    @Override
    public void onNotify(int msgType, int messageId, int subMessageId, Object object) {
        byte []data = (byte[]) object;
        // Narrowing lets values above 127 match the negative case labels; for example, 165 becomes
        // -91. The listener still receives the original int msgType.
        byte messageType = (byte) msgType;
            byte [] buffer = null;

            // The payload lies between the 8-byte header and the 4 trailing bytes.
            if (messageId > 12) {
                // A missing array, or a stated length longer than the array, drops the frame
                // silently. For a 40-byte frame the payload is bytes 8 through 35, which is 28
                // bytes.
                if (data == null || messageId > data.length) {
                    return;
                }
                buffer = new byte[messageId - 8 - 4];
                System.arraycopy(data, 8, buffer, 0, messageId - 8 - 4);
            }

            String val = null;

            switch (messageType) {
                case -91:
                    try {
                        val = new String(buffer, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.v(logTag, val);
                    // Stays empty when the JSON has no param.reply or fails to parse, and is sent
                    // either way.
                    String reply = "";
                    try
                    {
                        JSONObject json = new JSONObject(val);
                        if (JsonHelper.hasKey(json, "param"))
                        {
                            JSONObject param = json.getJSONObject("param");
                            if (JsonHelper.hasKey(param, "reply"))
                            {
                                reply = param.getString("reply");
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    listener.onResult(msgType, 0, 0, reply);
                    break;
                case -87:
                    try {
                        // This payload is decoded as GB2312, unlike the UTF-8 payloads of the
                        // other types.
                        val = new String(buffer, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    int paramState = 0;
                    ProtocolFrame.FrameInfo info = null;
                    String regionNo = "";
                    try
                    {
                        JSONObject json = new JSONObject(val);
                        if (JsonHelper.hasKey(json, "param"))
                        {
                            JSONObject param_json = json.getJSONObject("param");
                            // Re-parses the param object from its own text, which gives a separate
                            // copy to read from.
                            param_json = new JSONObject(param_json.toString());
                            if (JsonHelper.hasKey(param_json, "regionNo"))
                            {
                                regionNo = param_json.getString("regionNo");
                            }
                            else
                            {
                                // A frame without regionNo gets this fixed default, which then
                                // parses to 999999 as the first argument.
                                regionNo = "999999";
                            }

                            String protocolVer = "Ver1.0";
                            String mac = "";

                            if (JsonHelper.hasKey(param_json, "ver"))
                                protocolVer = param_json.getString("ver");
                            if (JsonHelper.hasKey(param_json, "mac"))
                                mac = param_json.getString("mac");

                            info = new ProtocolFrame.FrameInfo(protocolVer, regionNo, mac);
                            paramState = 0;
                            // For example, regionNo "12" gives paramState 12. A non-numeric value
                            // throws NumberFormatException, which is caught below; paramState then
                            // stays 0, while info is already built and still sent.
                            if (regionNo == null || "".equals(regionNo))
                                paramState = 0;
                            else paramState = Integer.parseInt(regionNo);
                        }
                        else
                        {
                            // Without param, this frame produces no callback at all.
                            return;
                        }

                    } catch (JSONException | NumberFormatException e1)
                    {
                        e1.printStackTrace();
                    }
                    listener.onResult(msgType, paramState, 0, info);
                    break;
                case 12:
                    try
                    {
                        val = new String(buffer, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject json = new JSONObject(val);
                        if (JsonHelper.hasKey(json, "param"))
                        {
                            JSONObject param_json = json.getJSONObject("param");

                            SpeedTestResultBean ts = JsonUtils.fromJson(param_json.toString(), SpeedTestResultBean.class);
                            // The bean sent on is the one returned by swapDirectionSpeeds, and its
                            // test state becomes the first argument. Without param, or on bad
                            // JSON, nothing is sent.
                            SpeedTestResultBean support = ts.swapDirectionSpeeds(ts);
                            int state = support.getTestState();
                            listener.onResult(msgType, state, 0, support);
                        }
                    } catch (JSONException e) {
            e.printStackTrace();
        }
                    break;

                case -90:
                    // Passes the first payload byte, at offset 8, as the first argument.
                    listener.onResult(msgType, data[8], 0, null);
                    break;
                case 46:
                    listener.onResult(msgType, data[8], 0, null);
                    break;
                case -88:
                    AuthInfo info_stop = new AuthInfo();
                    // Builds the result bean from a speedTestResult value of "stop" rather than
                    // from frame data; only the first payload byte comes from the frame.
                    info_stop.put("speedTestResult", "stop");

                    SpeedTestResultBean ts = JsonUtils.fromJson(info_stop.toString(), SpeedTestResultBean.class);

                    listener.onResult(msgType, data[8], 0, ts);
                    break;
                case 62:
                    // Passes the first two payload bytes as the two arguments.
                    listener.onResult(msgType, data[8], data[9], null);
                    break;
                case -63:
                case 14:
                default:
                    // These types, and any unknown type, report zeros and no object.
                    listener.onResult(msgType, 0, 0, null);
                    break;
            }
    }
}
