/*
 * Decodes notifications from a device and forwards each one to the listener, keyed by its event
 * code. Only the first p bytes of the array count as the frame, and the payload between an 8-byte
 * header and a 4-byte trailer is cut out once before dispatch. Event 12 carries a speed-test
 * result JSON, and event -87 a GB2312 JSON with region number, version and MAC. Several events
 * report status bytes from offset 8, while the rest, including unknown codes, are forwarded with
 * zero values.
 */
package com.ralvivan;

import android.annotation.SuppressLint;
import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolM2pBoxHandler extends BaseProtocol {

    public static final String TAG = "ProtocolM2pBox_FFGuizhou";

    public ProtocolM2pBoxHandler(ProtocolListener listener) {
        super(listener);
    }

    @SuppressLint("LongLogTag")
    public boolean hasKey(JSONObject jsonObject, String key) {
        boolean result = false;
        if (jsonObject.has(key)) {
            result = true;
        } else {
            Logger.warn(TAG,"未找到key="+key);
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onNotify(int evt, int p, int q, Object obj) {

        byte[] data = (byte[]) obj;
        // A null array or negative p gives a zero-length frame, and p larger than the array is cut
        // to its length. Every later index is guarded against this length.
        int length = (data == null || p < 0) ? 0 : Math.min(p, data.length);
        byte[] returnData = new byte[length];
        ProtocolFrame.FrameInfo regionInfo = null;
        byte[] sndData = new byte[0];
        // payload sits between the 8-byte header and the 4-byte trailer
        if (length > 12) {
            sndData = new byte[length - 8 - 4];
            System.arraycopy(data, 8, sndData, 0, length - 8 - 4);
        }

        // Event codes are compared as signed bytes, so only the low 8 bits of evt count; for
        // example evt 166 matches case -90.
        switch ((byte) evt) {

            case -90:
                // The first payload byte is the status; a frame too short to hold it reports 0.
                byte status = length > 8 ? data[8] : 0;
                listener.onResult(evt, status, 0, null);
                break;

            case -63:
                listener.onResult(evt, 0, 0, null);
                break;

            case 12:

                // The payload is decoded with the platform default charset, unlike event -87,
                // which uses GB2312.
                String temp3 = new String(sndData);
                try {

                    JSONObject jsonObject = new JSONObject(temp3);
                    // Without a "param" object the method returns without notifying the listener
                    // at all.
                    if(!hasKey(jsonObject,"param")){
                        return;
                    }
                    JSONObject jsonObject1 = jsonObject.getJSONObject("param");

                    Logger.debug(TAG, "temp == " + jsonObject1.toString());

                    SpeedTestResultBean param = JsonUtils.fromJson(jsonObject1.toString(), SpeedTestResultBean.class);

                    Logger.debug(TAG, "收到的param == " + param.toString());
                    int state = param.getTestState();

                    // An empty result string is reported with state 5 and the raw JSON text in
                    // place of the bean, the same as a parse failure.
                    if (!"".equals(param.getSpeedTestResult())) {
                        listener.onResult(evt, state, 0, param);
                    } else {
                        Log.i(TAG, "rev err json data--》" + temp3);
                        listener.onResult(evt, 5, 0, "json err:" + temp3);
                    }

                } catch (JSONException e) {
                    listener.onResult(evt, 5, 0, "json err:" + temp3);
                    e.printStackTrace();
                }

                break;

            case 14:
                listener.onResult(evt, 0, 0, null);
                break;

            case 46:
                listener.onResult(evt, length > 8 ? data[8] : 0, 0, null);
                break;

            case 62:
                // Two status values are reported, taken from payload bytes 8 and 9, each
                // defaulting to 0 when the frame is too short.
                listener.onResult(evt, length > 8 ? data[8] : 0, length > 9 ? data[9] : 0, null);
                break;

            case -88:
                listener.onResult(evt, length > 8 ? data[8] : 0, 0, null);
                break;

            case -87:
                String text;
                try {
                    text = new String(sndData, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    text = null;
                }
                int regionCode;
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // As in event 12, a missing "param" returns without any listener call.
                    if (!hasKey(jsonObject, "param")) {
                        return;
                    }
                    JSONObject paramJson = jsonObject.getJSONObject("param");
                    JSONObject paramCopy = new JSONObject(paramJson.toString());
                    String regionNo;
                    // Missing fields fall back to defaults: regionNo "999999", version "Ver1.0"
                    // and an empty MAC.
                    if (hasKey(paramCopy, "regionNo")) {
                        regionNo = paramCopy.getString("regionNo");
                    } else {
                        regionNo = "999999";
                    }
                    String ver = hasKey(paramCopy, "ver") ? paramCopy.getString("ver") : "Ver1.0";
                    String mac = hasKey(paramCopy, "mac") ? paramCopy.getString("mac") : "";
                    regionInfo = new ProtocolFrame.FrameInfo(ver, regionNo, mac);
                    // For example, regionNo "520000" is reported as 520000, while "abc" or an
                    // empty value gives region code 0.
                    if (regionNo != null && !"".equals(regionNo)) {
                        // A non-numeric regionNo is reported as region code 0.
                        try {
                            regionCode = Integer.parseInt(regionNo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            regionCode = 0;
                        }
                    } else {
                        regionCode = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    regionCode = 0;
                }
                // When the JSON fails to parse, regionInfo stays null and the code is 0.
                listener.onResult(evt, regionCode, 0, regionInfo);
                break;

            default:

                listener.onResult(evt, 0, 0, null);

                break;
        }
    }
}
