/*
 * Decodes frames received from a device and reports each one to the listener inherited from
 * BaseProtocol. onNotify gets the raw bytes in obj and the valid byte count in success. It keeps
 * the bytes between the first 8 and the last 4 as a payload. It then dispatches on the low byte of
 * event. Some cases read single status bytes at offset 8 or 9 of the raw frame. Others parse the
 * payload as JSON and pass on its "param" object as text, as a FrameInfo or as a
 * SpeedTestResultBean. hasIndex and hasKey guard those reads and log when data is missing.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxProtocolHandler extends BaseProtocol {

    public static final String logTag = "ProtocoM2pBox";

    public BoxProtocolHandler(ProtocolListener listener) {
        super(listener);
    }

    /**
     * 测试字符串是否全部为数字
     * @param regionNo 待测试的字符串
     * @return true / false
     */
    public boolean isNumeric(String regionNo) {
        // Scans from the last character to the first and stops at the first non-digit; an empty
        // string returns true because the loop never runs, and a null argument throws
        // NullPointerException.
        int i = regionNo.length();
        while (--i >= 0) {
            if (!Character.isDigit(regionNo.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onNotify(int event, int success, int count, Object obj) {
        final byte[] content = new byte[Math.max(success, 0)];
        byte[] resource = (byte[]) obj;
        Log.d(logTag, "收到的数据：" + ByteUtils.toHexString(resource));
        byte[] dataByte = null;
        // A payload exists only when more than 12 bytes arrived and resource holds them all; for
        // success = 20, dataBlockLen is 20 - 8 - 4 = 8 and resource[8..15] is copied, otherwise
        // dataByte stays null and the JSON cases below do nothing.
        if (success > 12 && resource != null && success <= resource.length) {

            int dataBlockLen = success - 8 - 4;
            byte[] singleTarget = new byte[dataBlockLen];
            System.arraycopy(resource, 8, singleTarget, 0, dataBlockLen);
            dataByte = singleTarget;
        }

        // Casting to byte maps values above 127 onto the negative labels, so an event of 166
        // becomes 166 - 256 = -90.
        switch ((byte) event) {
            case -90:
                // Needs at least 9 bytes so that resource[8] exists.
                if (!hasIndex(resource, 8))
                    break;

                byte code = resource[8];
                listener.onResult(event, code, 0, null);
                break;

            case 11:
            case 14:
            case -63:
                listener.onResult(event, 0, 0, null);
                break;

            case -79:
                // Payload must hold at least 13 bytes because the flag is read from dataByte[12].
                if (!hasIndex(dataByte, 12))
                    break;
                String upgradeResult = null;
                int flag = 0;
                try {
                    upgradeResult = new String(dataByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // flag is 1 when payload byte 12 equals 48 and 0 for any other value.
                flag = dataByte[12] == 48 ? 1 : 0;

                JSONObject temp_jo = null;
                try {
                    JSONObject jo = new JSONObject(upgradeResult);//生成json对象
                    // Returning here has the same effect as break, since nothing follows the
                    // switch: the listener is not called.
                    if(!this.hasKey(jo,"param"))
                        return;

                    temp_jo = jo.getJSONObject("param");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (temp_jo == null)
                    break;
                // Always reports -79 instead of the incoming event, so an int event of 177 also
                // reaches the listener as -79.
                listener.onResult(-79, flag, 0, temp_jo.toString());

                break;

            case 91:
                // The connected remote AP's details: the "param" object as JSON text.
                if (dataByte == null)
                    break;
                try {
                    JSONObject jo = new JSONObject(new String(dataByte, "UTF-8"));
                    if (this.hasKey(jo, "param"))
                        listener.onResult(event, 0, 0, jo.getJSONObject("param").toString());
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case -87:
                if (dataByte == null)
                    break;
                String idGot = null;
                try {
                    // This payload is decoded as GB2312, unlike the UTF-8 payloads of the other
                    // JSON cases.
                    idGot = new String(dataByte, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int regionNo = 0;
                Object objType = null;
                try {
                    JSONObject jo = new JSONObject(idGot);//生成json对象
                    if(!this.hasKey(jo,"param"))
                        return;

                    JSONObject param_jo = (JSONObject) jo.get("param");
                    // Builds a separate JSONObject from the text of "param", and this object is
                    // stored in the FrameInfo.
                    JSONObject joSource = new JSONObject(param_jo.toString());
                    // Each field falls back to a default when its key is absent: id "999999", ver
                    // "Ver1.0", mac "".
                    String id = "999999";
                    if(this.hasKey(joSource,"regionNo"))
                        id  =joSource.getString("regionNo");

                    String ver = "Ver1.0";
                    if(this.hasKey(joSource,"ver"))
                        ver  =joSource.getString("ver");

                    String mac = "";
                    if(this.hasKey(joSource,"mac"))
                        mac  =joSource.getString("mac");
                    objType = new ProtocolFrame.FrameInfo(ver,id,mac,joSource);
                    // A non-numeric, empty or too long regionNo leaves regionNo at 0 while objType
                    // still carries the raw id.
                    if(id!= null && !"".equals(id) && isNumeric(id)){
                        regionNo = Integer.parseInt(id);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // Called even after a caught exception; if parsing failed before the FrameInfo was
                // built, the listener gets regionNo 0 and a null object.
                listener.onResult(event, regionNo, 0, objType);

                break;

            case 46:
                if (!hasIndex(resource, 8))
                    break;

                listener.onResult(event, resource[8], 0, null);
                break;

            case 43:
                if (!hasIndex(resource, 8))
                    break;
                listener.onResult(event, resource[8], 0, null);
                break;

            case 62:
                if (!hasIndex(resource, 9))
                    break;
                // Passes both status bytes, resource[8] and resource[9], as the second and third
                // arguments.
                listener.onResult(event, resource[8], resource[9], null);
                break;

            case -77:
                if (!hasIndex(resource, 9))
                    break;
                // Only resource[9] is reported, but the guard still needs a 10-byte frame.
                listener.onResult(event, resource[9], 0, null);
                break;

            case -88:
                if (!hasIndex(resource, 8))
                    break;
                // Builds a marker with speedTestResult set to "stop" and maps it into a
                // SpeedTestResultBean, so the listener receives the same bean type as in case 12.
                AuthInfo stopJson = new AuthInfo();
                stopJson.put("speedTestResult","stop");
                SpeedTestResultBean finalResultBean = JsonUtils.fromJson(stopJson.toString(),SpeedTestResultBean.class);
                listener.onResult(event,resource[8],0,finalResultBean);
                break;
            case 12:
                if (dataByte == null)
                    break;
                String speedResult = null;
                try {
                    speedResult = new String(dataByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jo = new JSONObject(speedResult);//生成json对象
                    if(!this.hasKey(jo,"param"))
                        return;

                    SpeedTestResultBean tempBean =JsonUtils.fromJson(jo.getJSONObject("param").toString(),SpeedTestResultBean.class);
                    SpeedTestResultBean finalSpeedBean = tempBean.swapDirectionSpeeds(tempBean);
                    // The test state of the bean returned by swapDirectionSpeeds becomes the
                    // second listener argument.
                    int flagSpeed = finalSpeedBean.getTestState();
                    listener.onResult(event, flagSpeed, 0, finalSpeedBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unrecognised events are still reported, with zeros and a null object.
                listener.onResult(event, 0, 0, null);
                break;
        }
    }

    /**
     * Returns true only when data is non-null and index is inside its bounds; a length of 9 allows
     * index 8 but not 9.
     */
    private static boolean hasIndex(byte[] data, int index) {
        if (data == null || data.length <= index) {
            Log.e(logTag, "数据长度不足");
            return false;
        }
        return true;
    }

    /**
     * Returns jo.has(key) and logs the missing key on false; jo must be non-null.
     */
    public boolean hasKey(JSONObject jo ,String key){
        boolean result = false;
        if(jo.has(key))
            result = true;

        if(!result){
            Log.e(logTag,"未找到key=" + key);
        }
        return result;
    }
}
