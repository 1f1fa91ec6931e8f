/*
 * Static facade over one shared PonTestHelper for optical power measurement. init() must run
 * first: it creates a PonTestManager and initialises it. startOpticalPowerTest,
 * stopOpticalPowerTest and ceilPonValue then forward to that helper. Readings come back to an
 * OpticalPowerResultCallback as PonValueBean objects, and states come back as integer codes such
 * as the STATE_PON_* values. Before init() these calls do nothing, and the boolean ones return
 * false.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.PonTestHelper;
import com.ralvivan.PonTestManager;

public class PonTestOpenApi {
	/**
	 * Implemented by the caller and handed to the helper's start. onRevState receives a state code
	 * together with a message string.
	 */
	public static abstract class OpticalPowerResultCallback
	{
		abstract public void onRevOpticalPowerValue(PonValueBean ponValue);
		abstract public void onRevState(int stateBtPassPon,String msg);
	}
	/*
	PON 测试状态*/
	public static final int STATE_PON_START  = 0x4a;
	
	public static final  int STATE_PON_TESTING = 0x4b;

	public static final  int STATE_PON_CLOSED = 0x4c;

	public static final  int STATE_PON_CEIL_SUCCESS = 0x4d;

	public static final  int STATE_PON_CEIL_FAIL = 0x4e;
	
	public static final  int STATE_PON_TIMEOUT = 0xe1;

	public static final  int STAGE_PON_ERROR_WAVELENGTH = 0xe2;

	/**
	 * One reading, held as four strings; toString prints all four in quotes.
	 */
	public static class PonValueBean
	{
		 public String  wavelength;
		 public String  dbmValue;
		 public String fwValue;
		 public String fwUnit;
		@Override
		public String toString() {
			return "PonValueBean{" +
					"wavelength='" + wavelength + '\'' +
					", dbmValue='" + dbmValue + '\'' +
					", fwValue='" + fwValue + '\'' +
					", fwUnit='" + fwUnit + '\'' +
					'}';
		}
	}

	public enum OpticalParamWaveLength {
		waveLength_1310,waveLength_1300,waveLength_1490 ,waveLength_1550,waveLength_850,waveLength_1577,waveLength_1625,waveLength_1270
	}
	/**
	 * Read through getWaveLengthGroupType. Nothing in this class assigns it, so it stays 0 unless
	 * other code sets it.
	 */
	public static int waveLengthGroupType;
	public static PonTestHelper ponTestOpenApiHelper;

	public static int getWaveLengthGroupType() {
		return waveLengthGroupType;
	}

	public static void init()
	{
		ponTestOpenApiHelper = new PonTestManager();
		ponTestOpenApiHelper.init();
	};
	
	/**
	 * Exceptions thrown by the helper's start are printed and swallowed, so the caller gets false
	 * rather than an exception.
	 */
	public static boolean startOpticalPowerTest(OpticalParamWaveLength waveLength,final OpticalPowerResultCallback cb) throws Exception {
		boolean retvalue = false;
		try {
			if (ponTestOpenApiHelper != null) 
			{
				retvalue = ponTestOpenApiHelper.start(waveLength, cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retvalue;
	}
	
	public static boolean stopOpticalPowerTest() 
	{
		boolean retvalue = false;
		if(ponTestOpenApiHelper != null)
		{
			retvalue = ponTestOpenApiHelper.stop();
		}
		return retvalue;
	}

	/**
	 * The string is passed as is to the helper's setCommand; the call is ignored until init() has
	 * run.
	 */
	public static void ceilPonValue(String ponType)
	{
		if(ponTestOpenApiHelper != null)
		{
			ponTestOpenApiHelper.setCommand(ponType);
		}
	}
}
