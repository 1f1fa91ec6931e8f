/*
 * Callback interface for typed notifications carrying a result code, message and payload.
 */
package com.ralvivan;

public interface NotifyListener
{
	
public void onNotify(int type,int resultCode,int notifyMsg, Object o);

}
