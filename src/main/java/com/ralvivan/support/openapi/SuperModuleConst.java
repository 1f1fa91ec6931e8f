/*
 * Shared integer codes for the support modules: report codes, speed test state codes, network
 * configuration types and a software upgrade code, plus a mutable record of which process variant
 * is current. Values mix decimal and hexadecimal literals.
 */
package com.ralvivan.support.openapi;

public class SuperModuleConst {
    public final static int Report_CanntFindSpeedTest = 7;
    public final static int Report_Unauthorized = 9;
	public final static int Report_Ap_Connect_Detail = 91;
	public final static int Report_JSONErr = 5;
	public final static int Report_NetSet_Result_Success = 114;
	public final static int Report_NetSet_Result_Fail = 115;
	public final static int Report_Sort_TransparentTransfer_Rve = 116;
	public final static int Report_SetSleepTime_Set = 43;
	public final static int Report_Net_Romote_Apinfo_Receive = 177;
	public final static int Report_Ap_Connect_State = 179;
	public final static int Report_Ap_Connect_Break = 180;
	/**
	 * Message code 0x11, which is 17.
	 */
	public final static int Message_UpdateAgency = 0x11;
	public final static int Report_Sort_ModulErr = 0xE1;
	public final static int Report_Sort_ModulePowerOnErr = 0x4A;
	public final static int Report_Sort_ModulePowerOffErr = 0x4B;

	/**
	 * Has the same value, 0xE1, as Report_Sort_ModulErr, so the two cannot both appear as cases in
	 * one switch statement.
	 */
	public final static int Report_Sort_ModuleTimeOut = 0xE1;
	public final static int Report_Sort_Protocol_Match_Err = 0xE2;
	public final static int Report_Sort_AgencyParsingParametersError = 0xE3;
	public final static int Report_Sort_Param_Err = 0xE4;
	/**
	 * Speed test state codes; the values are not in sequence and must match those used by whoever
	 * sends or reads them.
	 */
	public final static int SpeedTestState_SORT_URL_ERR_0x0C = 3;
	public final static int SpeedTestState_SORT_TEST_END_0x0C = 1;
	public final static int SpeedTestState_SORT_SOTP_TEST_0x0C = 0xA8;
	public final static int SpeedTestState_SORT_TEST_REPORT_SERVER_TO_PDA_0x0C = 0X0A;
	public final static int SpeedTestState_SORT_TEST_UPLOAD_PDA_TO_SERVER_0X0C = 0xC3;
	public final static int SpeedTestState_SORT_OTHER_ERR = 6;
	public final static int SpeedTestState_SORT_NETBREAK_0x0C = 4;
	public final static int SpeedTestState_SORT_TESTING_0C = 0;
    public final static int SpeedTestState_SORT_NETNOTCONNECT_0x0C = 2;
	public final static int SpeedTestState_SORT_TIMEOUT = 18;
	public final static int SpeedTestState_SORT_PLATTRANSERR = 19;
	public final static int SoftWare_Must_UPGRADE = 0x00;
	/**
	 * Network configuration types numbered 1 to 3: DHCP, PPPoE and static.
	 */
	public static final int ConfigNetType_DHCP = 1;
	public static final int ConfigNetType_PPPoE = 2;
	public static final int ConfigNetType_Static = 3;	
	/**
	 * Public, mutable and shared by the whole process; it starts as SpeedProcess, and any code may
	 * reassign it without locking.
	 */
	public static ProcessEnum currentProcess = ProcessEnum.SpeedProcess;
	
	/**
	 * Process variants that currentProcess can hold.
	 */
	public enum ProcessEnum {OnuSpeedProcess, SpeedProcess, RouteProcess,
		SpeedTestAPBox, Banan113BTProgress,
		Banan113BTONUProgress, Banana116,
		BananaCherry};
}
