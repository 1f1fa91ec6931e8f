/*
 * Decodes notification frames for a speed-test protocol and reports each one to the listener as
 * onResult(cmd, result, extra, data). onNotify strips an 8-byte head and a 4-byte trailer to reach
 * any JSON body, then branches on the low byte of cmd. Some commands report the byte at offset 8,
 * one parses a GB2312 JSON frame description into FrameInfo, and one parses a UTF-8 JSON test
 * result into SpeedTestResultBean.
 */
package com.ralvivan;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestProtocolV1 extends BaseProtocol {
    public static final String TAG = "ProtocolSpeedTestVer1_M2p";
    public SpeedTestProtocolV1(ProtocolListener l) {
        super(l);
    }

    /**
     * Logs a debug line naming any absent key, so the optional fields below can fall back to
     * defaults.
     */
    public boolean hasKey(JSONObject jo, String k){
        if(jo.has(k)==false){
            Logger.debug(TAG,"未找到key="+k);
            return false;
        }
        return true;
    }

    @Override
    public void onNotify(int cmd, int len, int def, Object dat) {
        byte[] b = new byte[len];
        b = (byte[])dat;

        byte[] jsons = null;
        // Example: len 20 copies bytes 8 to 15 into an 8-byte JSON buffer. At len 12 or less,
        // jsons stays null.
        if (len > 12) {        //有int返回值多于12个，没有是12个
            byte b3[] = new byte[len - 8 - 4];      //除去Head和crc校验外
            System.arraycopy(b, 8, b3, 0, b3.length);
            jsons = b3;
        }
        int ret=0;
        // Only the low byte of cmd is compared, and cmd itself is passed to the listener
        // unchanged.
        switch ((byte)cmd){
            case (byte)0xa6:
            {
                // b[8] is a signed byte, so status values above 0x7f arrive negative.
                ret=b[8];
                listener.onResult(cmd, ret, 0,null);
                break;}
            // These two commands read no status byte and report a fixed 0.
            case (byte)0x0e:
            {
                listener.onResult(cmd, 0, 0,null);
                break;}
            case (byte)0xc1:
            {
                listener.onResult(cmd, ret, 0,null);
                break;}

            case (byte)0x3e:
            {
                // Result and extra come from the two bytes right after the head.
                listener.onResult(cmd, b[8], b[9],null);
                break;}
            case (byte)0x2e:{
                ret=b[8];
                listener.onResult(cmd, ret, 0,null);
                break;}
            case (byte)0xa8:{
                ret=b[8];
                listener.onResult(cmd, ret, 0,null);
                break;}
            case (byte)0xa9:{
                ret=0;
                String jsonStr = null;
                try {
                    jsonStr = new String(jsons, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ProtocolFrame.FrameInfo fi = null;
                try {
                    JSONObject JO=new JSONObject(jsonStr);
                    if(hasKey(JO,"param")==false) {
                        // Without a param object the frame is dropped and the listener is not
                        // called.
                        return;
                    }
                    JSONObject jo = JO.getJSONObject("param");
                    JO = new JSONObject(jo.toString());
                    // Missing keys keep these defaults: regionNo 999999, version Ver1.0 and an
                    // empty mac.
                    String regionNo="999999";if(hasKey(JO,"regionNo"))    {regionNo = (String)JO.get("regionNo");}
                    String ver="Ver1.0";      if(hasKey(JO,"ver"))    {ver = (String)JO.get("ver");}
                    String mac="";      if(hasKey(JO,"mac"))    {mac = (String)JO.get("mac");}
                    fi=new ProtocolFrame.FrameInfo(ver,regionNo,mac);
                    ret=0;
                    // regionNo becomes the int result code, so "999999" gives 999999. An empty
                    // regionNo, or one that is not an int, keeps 0.
                    if(regionNo!=null)if("".equals(regionNo)==false)
                        ret=Integer.parseInt(regionNo);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                // Reached even after a parse error, reporting whatever ret and fi held at that
                // point.
                listener.onResult(cmd, ret, 0,fi);
                break;
            }
            case (byte)0x0c:{
                int ret1= -1,ret2=0;
                String jsonStr = null;
                try {
                    jsonStr = new String(jsons, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If UTF-8 decoding fails, a fixed sample result with testState 0 is parsed
                    // instead.
                    jsonStr="{\"param\":{\"testState\":0,\"result\":{\"downAvgSpeed\":\"937608\",\"peakSpeed\":\"942808\",\"upAvgSpeed\":\"853944\",\"upPeakSpeed\":\"872400\",\"isCompliance\":\"1\",\"id\":\"192285784\"}}}";
                }

                try {
                    JSONObject JO=new JSONObject(jsonStr);
                    // As in the 0xa9 case, a frame without param produces no callback.
                    if(hasKey(JO,"param")) {
                        JSONObject jo = ((JSONObject) JO.get("param"));
                        SpeedTestResultBean cpr = JsonUtils.fromJson(jo.toString(), SpeedTestResultBean.class);
                        Logger.debug(TAG,"收到的param == " + cpr.toString());

                        // testState becomes the result code and the parsed bean becomes the data.
                        ret1 = cpr.getTestState();
                        ret2 = 0;
                        listener.onResult(cmd, ret1, ret2,cpr);
                    }
                } catch (JSONException e) {
                    // On a JSON error the listener gets -1 for both codes and a failure message
                    // that carries the raw text.
                    listener.onResult(cmd,ret1,-1,"测速失败："+jsonStr);
                    e.printStackTrace();
                }

                break;
            }
            // Unknown commands are still acknowledged with zeros and no data.
            default:listener.onResult(cmd, 0, 0,null);

        }
    }
}
