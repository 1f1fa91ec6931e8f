/*
 * Decodes frames from a box and reports them to the listener. onNotify takes a body from the raw
 * bytes, skipping 8 bytes at the front and leaving 4 at the end of paramLen. It then branches on
 * the message type and passes a code, a status and sometimes a parsed object. Types 12 and 0xA9
 * parse that body as JSON; the other types read single bytes at offsets 8 and 9 or just
 * acknowledge.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pBoxProtocol extends BaseProtocol{
	public M2pBoxProtocol(ProtocolListener protocolConnection) {
		super(protocolConnection);
	}

	public static final String TAG = "ProtocoM2pBox";

	/**
	 * 判断字符串是否为数字
	 */
	public boolean isNumeric(String str) {
        // Scans from the last character back to the first; an empty string returns true, and
        // Character.isDigit also accepts non-ASCII digits.
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

	@Override
	public void onNotify(int messageType, int paramLen, int total, Object param) {
		byte[] bytes = (byte[]) param;
		Object param_ret = null;
		int ret1 = 0;
		byte[] buffer_param_json = null;
		// The body is copied only when paramLen exceeds 12 and paramLen - 4 fits in bytes, so
		// paramLen 20 copies bytes 8 through 15. Otherwise the body stays null.
		if (paramLen > 12 && bytes != null && paramLen - 4 <= bytes.length) {
			buffer_param_json = new byte[paramLen - 8 - 4];
			System.arraycopy(bytes, 8, buffer_param_json, 0, buffer_param_json.length);
		}

		// The cast keeps only the low byte, so a type of 166 becomes -90 and matches the (byte)
		// 0xA6 case.
		switch ((byte) messageType) {
		case 11:
			ret1 = 0x00;
			listener.onResult(messageType, ret1, 0, null);
			break;
		case 12://长度不定
			ret1 = -1;
			String paramStr = null;
			try {
				if (buffer_param_json != null) {
					paramStr = new String(buffer_param_json, "UTF-8");
				}
				param_ret = paramStr;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				JSONObject json = new JSONObject(paramStr);
				// A body without the param key returns here without calling the listener.
				if (!hasKey(json, "param")) {//json格式错误，返回
					return;
				}

				String paramJson = ((JSONObject)json.get("param")).toString();
				SpeedTestResultBean speedTestParamBean = com.ralvivan.support.util.JsonUtils.fromJson(paramJson, SpeedTestResultBean.class);

				Logger.write(TAG, "收到的param == " + speedTestParamBean.toString());
				ret1 = speedTestParamBean.getTestState();
				listener.onResult(messageType, ret1, 0, speedTestParamBean);
			} catch (JSONException e) {
				listener.onResult(messageType, ret1, -1, "测速失败：" + paramStr);
				e.printStackTrace();
			}

			break;
		case 14:
			ret1 = 0x00;
			listener.onResult(messageType, ret1, 0, null);
			break;
		case (byte) 0xC1:
			ret1 = 0x00;
			listener.onResult(messageType, ret1, 0, null);
			break;
		case (byte) 0xA6:
			// byteAt gives 0 for a null or short array, so a truncated frame yields code 0 instead
			// of an exception; bytes are signed, so 0xFF reads as -1.
			ret1 = byteAt(bytes, 8);
			listener.onResult(messageType, ret1, 0, null);
			break;
		case (byte) 0xA8: {
			int len = byteAt(bytes, 8);
			ret1 = len;
			listener.onResult(messageType, ret1, 0, null);
			break;
		}
		case (byte) 0xA9: {
			ret1 = 0xff;
			String paramStr_netConfig = null;
			try {
				if (buffer_param_json != null) {
					// This body is decoded as GB2312, while type 12 uses UTF-8.
					paramStr_netConfig = new String(buffer_param_json, "GB2312");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String regionNo0 = null;
			String ver0 = null;
			String mac0 = null;
			try {
				JSONObject json = new JSONObject(paramStr_netConfig);
				if (!hasKey(json, "param")) {//json格式错误，返回
					return;
				}

				JSONObject paramObject=(JSONObject) json.get("param");
				JSONObject paramJsonObject=new JSONObject(paramObject.toString());
				// ret1
				String regionNo = null;
				// Missing keys fall back to region 999999, version Ver1.0 and an empty mac.
				if (hasKey(paramJsonObject, "regionNo")) {
					regionNo = paramJsonObject.getString("regionNo");
				} else {
					regionNo = "999999";
				}

				String ver = null;
				if (hasKey(paramJsonObject, "ver")) {
					ver = paramJsonObject.getString("ver");
				} else {
					ver="Ver1.0";
				}

				String mac = null;
				if (hasKey(paramJsonObject, "mac")) {
					mac = paramJsonObject.getString("mac");
				} else {
					mac = "";
				}

				//获取结果
				regionNo0 = regionNo;
				ver0 = ver;
				mac0 = mac;
				int region = 0;

				// A non-numeric regionNo leaves region at 0, while FrameInfo still carries the raw
				// string; one too long for an int is reported as 0 too.
				if((regionNo0!=null)&&(!"".equals(regionNo0) && isNumeric(regionNo0)))
					region = Integer.parseInt(regionNo0);
				param_ret = new ProtocolFrame.FrameInfo(ver0, regionNo0, mac0);
				ret1 = region;
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				ret1 = 0;
			}
			listener.onResult(messageType, ret1, 0, param_ret);
			break;
		}

		case 46:
			ret1 = byteAt(bytes, 8);
			listener.onResult(messageType, ret1, 0, null);
			break;

		case 62:
			ret1 = byteAt(bytes, 8);
			// Byte 9 goes into the status argument.
			int result = byteAt(bytes, 9);
			listener.onResult(messageType, ret1, result, null);
			break;

		default:
			listener.onResult(messageType, 0, 0, null);
			break;
		}
	}


	private static int byteAt(byte[] bytes, int index) {
		// A null array or an index out of range gives 0, the same result as a zero byte.
		if (bytes == null || index < 0 || index >= bytes.length) {
			return 0;
		}
		return bytes[index];
	}

	public boolean hasKey(JSONObject json, String key){
		// Logs an error for each missing key, including the optional regionNo, ver and mac.
		if (json.has(key)) {
			return true;
		}else{
			Log.e(TAG,"未找到key="+key);
			return false;
		}
	}

}
