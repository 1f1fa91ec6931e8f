/*
 * Static facade for a QingCheck device. qingCheckPowerOn and qingCheckPowerOff each build a fresh
 * QingCheckManager, store it in the shared qingCheckOpenApiHelper and call it. startQingCheck runs
 * on whichever instance the last power call left there, so a power call has to come first. The
 * callback receives the STATE_QINGCHECK_* codes (0xA1 to 0xE2) and separate test states; the
 * STATE_113V3_* values 0 to 5 form a second code range.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.QingCheckControl;
import com.ralvivan.QingCheckManager;

public class QingCheckApi {
	public static abstract class QingCheckResultCallback 
	{
		abstract public void onRevQingChececkState(int state);
		abstract public void onRevState(int stateBtTest,String msg);
	}
	public static final int STATE_QINGCHECK_POWERON_SUCCESS = 0xA1;
	public static final int STATE_QINGCHECK_POWERON_FAIL = 0xA2;
	public static final int STATE_QINGCHECK_POWEROFF_SUCCESS = 0xA3;
	public static final int STATE_QINGCHECK_POWEROFF_FAULT = 0xA4;
	public static final int STATE_QINGCHECK_START_SUCCESS = 0xA5;
	public static final int STATE_QINGCHECK_START_FAIL = 0xA6;
	public static final int STATE_QINGCHECK_FRONT_OK = 0xA7;
	public static final int STATE_QINGCHECK_FRONT_FAIL = 0xA8;
	public static final int STATE_QINGCHECK_TIMEOUT_EXIT = 0xE1;
	public static final int STATE_QINGCHECK_TIMEOUT = 0xE2;


	public static final int STATE_113V3_ON= 0;
	public static final int STATE_113V3_OFFLINE = 1;
	public static final int STATE_113V3_DROP= 2;
	public static final int STATE_113V3_LONGLIGHT= 3;
	public static final int STATE_113V3_UPLOWLIGHT= 4;
	public static final int STATE_113V3_TERMINALFAULT= 5;
	
	public static QingCheckControl qingCheckOpenApiHelper;
	
	/**
	 * Returns the new manager's powerOn result. The callback is handed only to this new instance.
	 */
	public static boolean qingCheckPowerOn(QingCheckResultCallback cb) throws InterruptedException 
	{
		boolean result = false;
		qingCheckOpenApiHelper = new QingCheckManager();
		result = qingCheckOpenApiHelper.powerOn(cb);
		return result;
	}
	
	public static boolean qingCheckPowerOff() throws InterruptedException
	{
		boolean result = false;
		qingCheckOpenApiHelper = new QingCheckManager();
		result = qingCheckOpenApiHelper.powerOff();
		return result;
	}
	
	/**
	 * Runs the check on the instance created by the most recent qingCheckPowerOn or
	 * qingCheckPowerOff.
	 */
	public static boolean startQingCheck() throws InterruptedException 
	{
		return qingCheckOpenApiHelper.startCheck();
	}
}
