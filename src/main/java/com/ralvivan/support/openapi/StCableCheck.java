/*
 * Lazily created singleton that owns at most one CableCommunicator at a time. CableCheckPowerOn
 * creates it with the callback if none exists and reports whether it is connected. CableCheckStart
 * sends a ping, and CableCheckPowerOff stops the communicator and discards it. Results arrive
 * through ICableComm.ICableCallback.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.CableCommunicator;

public class StCableCheck {
	
	private CableCommunicator mAnalys = null;
	public static StCableCheck stCableCheck;

	
	 public static StCableCheck getInstance()
	    {
	    	if(stCableCheck == null)
	    		stCableCheck = new StCableCheck();
	    	return stCableCheck;
	    }

	public void CableCheckPowerOff(){
		
		if(mAnalys != null){
			mAnalys.stop();
			mAnalys = null;
		}
	}
	/**
	 * An existing communicator keeps its original callback; call is only used when none exists
	 * yet.
	 */
	public boolean CableCheckPowerOn(ICableComm call){
		boolean result = false;
		
		if(mAnalys == null){
			mAnalys = new CableCommunicator(call);
		}
		result = mAnalys.checkConnected();
		return result;
	}
	public void CableCheckStart(){
		
		if(mAnalys != null){
			mAnalys.sendPing();
		}
	}
	
	public interface ICableComm {
		public static int WHAT_SORT_DUIXIAN_PON = 171;
		public static int WHAT_SORT_WHICH_LOOP = 172;
		
		void ICableCallback(int what, int state, int info, Object data);

	}
}
