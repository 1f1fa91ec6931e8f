/*
 * Declares frame parsing, notification handling and listener registration for implementing
 * classes.
 */
package com.ralvivan;

public interface Protocol {

	void onNotify(int notifyWhat, int extra, int arg1, Object obj);

	void setListener(ProtocolListener listener);

	Object parseFrame(byte[] frameReceived);
	
}
