/*
 * Decodes notification frames for one protocol and passes the results to the ProtocolListener
 * given at construction. onNotify copies the payload that sits between an 8-byte header and a
 * 4-byte tail. By command value it then reports a status byte, a bare result, or a JSON payload
 * split into file number, file type and the object itself. setListener does not replace the
 * callback, and parseFrame decodes nothing.
 */
package com.ralvivan;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolNetTestListener implements Protocol{
	public static String TAG = "ProtocolNetTestVer1";
	ProtocolListener callback;
	public ProtocolNetTestListener(ProtocolListener callback)
	{
		this.callback = callback;	
	}

	
	@Override
	public void onNotify(int cmd, int length, int reserved, Object data) {
		// Sized from length but never filled or read.
		byte[] content = new byte[length];
		byte [] temp = (byte[]) data;
		byte[] data_arr = null;
		int band = 0;
		// payload starts after the 8-byte header and excludes the 4-byte tail
		if(length>12) 
		{
			band = 4;
			// Example: length 30 gives 30 - 8 - 4 = 18 payload bytes copied from offset 8. With
			// length 12 or less, data_arr stays null.
			data_arr = new byte[length - 8 - band];			
			System.arraycopy(temp, 8, data_arr, 0, length - 8 - band);
		}
			
			switch (cmd) {
			
			case -13:
				// The status is the first byte after the 8-byte header, so the frame needs at
				// least 9 bytes.
				byte isOK = temp[8];
				callback.onResult(cmd, isOK, 0, null);
			    break;
			case -31:
				callback.onResult(-31, 0, 0, null);
				 break;
			case -14:
				String  jsondata;
				try {
					jsondata = new String(data_arr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					jsondata = "";
				}
				try{
					JSONObject totalJSONObject = new JSONObject();
					totalJSONObject = new JSONObject(jsondata);
					JSONArray jsonArray = new JSONArray();
					// Two layouts are accepted: fields nested under "param" with lower-case keys,
					// or fields at the top level with camel-case keys. A missing key leaves 0 or
					// an empty value.
					if(JsonHelper.hasKey(totalJSONObject, "param"))
					{
						JSONObject dataObject = totalJSONObject.getJSONObject("param");
						int fileType = 0;
						if(JsonHelper.hasKey(dataObject, "filetype"))
							fileType = dataObject.getInt("filetype");
						int filenum = 0;
						if(JsonHelper.hasKey(dataObject, "filenumber"))
						{
							filenum = dataObject.getInt("filenumber");
						}
						String framesize = "";
						if(JsonHelper.hasKey(dataObject, "availablesize"))
						{
							framesize = dataObject.getString("availablesize");
						}
						if(JsonHelper.hasKey(dataObject, "data"))
						{
							jsonArray = dataObject.getJSONArray("data");
						}
						// The listener gets the file number and file type as ints, together with
						// the parsed object itself.
						callback.onResult(cmd, filenum, fileType, dataObject);
					}
					else
					{
						int fileType = 0;
						if(JsonHelper.hasKey(totalJSONObject, "fileType"))
							fileType = totalJSONObject.getInt("fileType");
						int filenum = 0;
						if(JsonHelper.hasKey(totalJSONObject, "fileNumber"))
						{
							filenum = totalJSONObject.getInt("fileNumber");
						}
						String framesize = "";
						if(JsonHelper.hasKey(totalJSONObject, "availableSize"))
						{
							framesize = totalJSONObject.getString("availableSize");
						}
						if(JsonHelper.hasKey(totalJSONObject, "data"))
						{
							jsonArray = totalJSONObject.getJSONArray("data");
						}
						callback.onResult(cmd, filenum, fileType, totalJSONObject);
					}
				} 
				catch (JSONException e) {
					// On malformed JSON the listener gets 5 in the second slot and the raw text
					// prefixed with "json err:".
					callback.onResult(cmd, 5, 0, "json err:" + jsondata);
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
	 }	
	
	
	/**
	 * The argument is ignored; the constructor's callback stays in place.
	 */
	@Override
	public void setListener(ProtocolListener callback) {
	}


	@Override
	public Object parseFrame(byte[] data) {
		return null;
	}


}
