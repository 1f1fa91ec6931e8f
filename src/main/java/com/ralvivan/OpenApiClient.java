/*
 * Answers XML command strings: execute pulls the CALL_METHOD value out of the request, dispatches
 * it to the barcode scanner, the 1490 nm optical power meter or the xDSL line reader, and returns
 * a GBK-declared SERVICE/OUTPUTDATAS XML string with RESULTCODE 0 on success or a negative
 * ErrorCode on failure. XmlResponses builds the shared error and scanner envelopes. One static
 * AdslRateService holds the DSL state: AdslRateCollector fills a value map from StXdsl readings,
 * and ParamTable fills fixed-index entries from XdslManager bundles. Scanner and optical reads
 * share the class lock, and each AdslRateService query method is synchronized on that instance, so
 * calls of one kind run one at a time.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.openapi.StXdsl.ErrorStats;
import com.ralvivan.support.openapi.StXdsl.PhyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OpenApiClient
{

    private static final String LOG_TAG = "com.ralvivan.function.openapi.Client";

    public static final String VERSION = "1.0";
    public static final String STANDARD = "standerd";

    /**
     * Command names matched against the trimmed CALL_METHOD text; XmlResponses repeats the same
     * four strings and AdslRateService compares against those copies, so both sets must change
     * together.
     */
    public static final String CMD_GET_ADSL_RATE = "getADSLRate";
    public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";
    public static final String CMD_GET_SCANNER = "getScanner";
    public static final String CMD_GET_LIGHT_DATA = "getLightData";

    /**
     * Single DSL service shared by every execute call; its constructor ignores the context
     * argument, so null is accepted.
     */
    private static AdslRateService  service = new AdslRateService(null);

    /**
     * Request flow is platform check, command extraction, dispatch, then response; failures are
     * reported inside the returned XML through ErrorCode rather than thrown.
     */
    public static String execute(String xmlCmd){

        // Without a known platform nothing is dispatched; since no command has been extracted yet,
        // the error envelope echoes the whole request text as SERVICE_NAME.
        if(DeviceControl.getPlatform()==null)
            return XmlResponses.buildErrorXml(xmlCmd, ErrorCode.UnknownPlatform.getErrorId(), ErrorCode.UnknownPlatform.getErrorMessage());
        String cmd = XmlResponses.extractCallMethod(xmlCmd);

        // A request without a CALL_METHOD element becomes the literal unknown cmd, which matches
        // no constant and falls to the last branch, so the response names unknown cmd with
        // RESULTCODE -1.
        cmd = cmd !=null? cmd : "unknown cmd";
        cmd = cmd.trim();

        String result = "";
        if(cmd.equals(CMD_GET_ADSL_RATE)){

            // Recreates the shared service if it has been cleared; the close branch below has no
            // such check.
            if(service == null)
                service = new AdslRateService(null);
            // The get command goes through the StXdsl-based path, not through queryAdslRate and
            // its bundle table.
            result = service.queryXdslRate(cmd);
            Log.e(LOG_TAG,"executeXML2:"+result);
        }
        else if(cmd.equals(CMD_CLOSE_ADSL_RATE)){

            // With the close command queryAdslRate stops XdslManager and answers in the error
            // envelope with RESULTCODE 0 and the Success message.
            result = service.queryAdslRate(cmd);
        }
        else if(cmd.equals(CMD_GET_LIGHT_DATA)){

            result = readOpticalPower(cmd);
        }
        else if(cmd.equals(CMD_GET_SCANNER)){

            result = scanBarcode(cmd);
        }
        else{
            result = XmlResponses.buildErrorXml(cmd, ErrorCode.UnknownCmd.getErrorId(),ErrorCode.UnknownCmd.getErrorMessage());
        }
        return result;
    }

    /**
     * Blocks on StBarcodeScanner until it returns a code or is interrupted; being static
     * synchronized, it shares the class lock with readOpticalPower, so the two hardware reads
     * never overlap.
     */
    private synchronized static String  scanBarcode(String cmd) {

        String barcode = null;
        try {
            barcode = StBarcodeScanner.getInstance().scan();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the catch so callers can still see it;
            // barcode stays null and the BarcodeCantBeFound error (-2) is returned.
            Thread.currentThread().interrupt();
        }
        if(barcode==null)
        {
            return XmlResponses.buildErrorXml(cmd, ErrorCode.BarcodeCantBeFound.getErrorId(), ErrorCode.BarcodeCantBeFound.getErrorMessage());
        }
        return XmlResponses.buildScannerXml(barcode);
    }

    /**
     * Up to five attempts to start the PON tester at 1490 nm and take a sample at that wavelength,
     * then the tester is stopped; the first good sample is wrapped in a one-column light_power
     * result.
     */
    private synchronized static String  readOpticalPower(String cmd) {

        String opticalPower = null;
        final int MAX_TRY_COUNT = 5;

        // any exception ends the measurement without further tries
        try {
            for(int i=0;i< MAX_TRY_COUNT;i++)
            {
                // A failed start moves straight to the next attempt with no delay, so five
                // failures can follow one another in quick succession.
                if(! StPonTest.getInstance().start(StPonTest.WaveLength.WL1490nm))
                    continue;
                StPonTest.OpticalPower power = StPonTest.getInstance().getPower();
                // A sample reported for another wavelength is discarded, so a returned value is
                // only ever a 1490 nm reading.
                if(power == null || power.getWaveLenth()!= StPonTest.WaveLength.WL1490nm)
                    continue;
                // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale; with
                // two decimals a power of -18.456 becomes -18.46dBm.
                opticalPower = String.format(Locale.ENGLISH,"%.2fdBm",power.getPowerByDbm());
                break;
            }
            // Runs after the loop whether or not a reading succeeded, but is not reached when the
            // loop throws, since the catch surrounds both.
            StPonTest.getInstance().stop();
        } catch ( Exception e ) {
            Log.e(LOG_TAG, "读取光功率值出现导常：" + e.getMessage());
        }


        // Null here means all five attempts failed or an exception was caught; both cases report
        // CantMeasureOP (-3).
        if(opticalPower == null)
        {
            return XmlResponses.buildErrorXml(cmd, ErrorCode.CantMeasureOP.getErrorId(), ErrorCode.CantMeasureOP.getErrorMessage());
        }
        else{
            // Same layout as buildScannerXml: one result set, one row and one column, here with
            // PARAM_ID light_power.
            String str = "<?xml version=\"1.0\"  encoding=\"GBK\"?>" +
                    "<SERVICE>" +
                        "<SERVICE_NAME>"+XmlResponses.CMD_GET_LIGHT_DATA+"</SERVICE_NAME>"+
                        "<OUTPUTDATAS>"+
                            "<RESULTCODE>"+String.valueOf(ErrorCode.Success.getErrorId())+"</RESULTCODE>"+
                            "<REASON></REASON>"+
                            "<RESULTS SETS=\"1\">" +
                                "<RESULT ROWS=\"1\" COLS=\"1\">" +
                                "<ROW ROWNUM=\"1\">" +
                                "<COL COLNUM=\"1\" PARAM_ID =\"light_power\" PARAM_NAME=\"光功率\">"+opticalPower+"</COL>"+
                                "</ROW>" +
                                "</RESULT>" +
                        "</RESULTS>" +
                    "</OUTPUTDATAS>"+
                    "</SERVICE>";
            return str;
        }
    }
    /**
     * RESULTCODE and REASON values for every response: 0 is success and each failure has its own
     * negative id; the message text is copied into REASON unchanged.
     */
    private enum ErrorCode {
        Success(0,"成功"),
        UnknownCmd(-1,"unknown Cmd to excute"),
        BarcodeCantBeFound(-2,"Barcode Cann't be found"),
        CantMeasureOP(-3,"Cann't Messure Optical Power"),
        DslDataReadFail(-4,"xDSL数据读取失败"),
        DslHavntActived(-5,"DSL线路未激活"),
        UnknownPlatform(-6,"unknown platform,please update interface Jar"),
        OperationBeenCancelled(-7,"操作被取消"),
        InnerError(-8,"内部错误");

        int errorId;
        String errorMessage;

        private ErrorCode(int errorId,String errorMessage) {
            this.errorId = errorId;
            this.errorMessage = errorMessage;
        }

        public int getErrorId() {
            return errorId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * XML builders made by string concatenation, plus the request parser; values are inserted
     * exactly as given.
     */
    public static class XmlResponses
    {

        public static final String CMD_GET_ADSL_RATE = "getADSLRate";
        public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";
        public static final String CMD_GET_SCANNER = "getScanner";
        public static final String CMD_GET_LIGHT_DATA = "getLightData";



        /**
         * Used for failures and also for the close command's success reply, so RESULTCODE 0 can
         * arrive in this shape, without any RESULTS block.
         */
        public static String buildErrorXml(String cmd, int errorId, String errorMessage)
        {
            String errorXml =
                    "<?xml version=\"1.0\"  encoding=\"GBK\"?>" +
                            "<SERVICE>" +
                            "<SERVICE_NAME>" + cmd + "</SERVICE_NAME>" +
                            "<OUTPUTDATAS>" +
                            "<RESULTCODE>" + String.valueOf(errorId) + "</RESULTCODE>" +
                            "<REASON>" + errorMessage + "</REASON>" +
                            "</OUTPUTDATAS>" +
                            "</SERVICE>";
            return errorXml;
        }

        public static String buildMapXml(HashMap<String, String> map)
        {
            return null;
        }

        public static String buildMapResult(HashMap<String, String> map)
        {
            return null;
        }


        /**
         * Finds the first CALL_METHOD start and end tags by plain text search; returns null when
         * either tag is missing or the end tag comes before the start tag.
         */
        public static String extractCallMethod(String xml)
        {
            String keyWordStartTag = "<CALL_METHOD>";
            String keyWordEndTag = "</CALL_METHOD>";
            int beginAt = xml.indexOf(keyWordStartTag);
            int endAt = xml.indexOf(keyWordEndTag);
            String cmd = null;
            if (beginAt >= 0 && endAt > beginAt)
            {
                // 13 is the length of the start tag, so the slice begins right after it; for
                // <CALL_METHOD> getScanner </CALL_METHOD> the slice is " getScanner " and trimming
                // leaves getScanner.
                cmd = xml.substring(beginAt + 13, endAt);
                cmd = cmd.trim();
            }
            return cmd;
        }


        /**
         * The body is built without its closing SERVICE tag, trimmed, then closed, giving one
         * column with PARAM_ID scannerno holding the code.
         */
        public static String buildScannerXml(String sn) {

            String str = "<?xml version=\"1.0\"  encoding=\"GBK\"?>" +
                    "<SERVICE>" +
                    "<SERVICE_NAME>"+CMD_GET_SCANNER+"</SERVICE_NAME>"+
                        "<OUTPUTDATAS>"+
                            "<RESULTCODE>"+String.valueOf(ErrorCode.Success.getErrorId())+"</RESULTCODE>"+
                            "<REASON></REASON>"+
                            "<RESULTS SETS=\"1\">" +
                            "<RESULT ROWS=\"1\" COLS=\"1\">" +
                            "<ROW ROWNUM=\"1\">" +
                            "<COL COLNUM=\"1\" PARAM_ID =\"scannerno\" PARAM_NAME=\"条形码\">"+sn+"</COL>"+
                            "</ROW>" +
                            "</RESULT>" +
                            "</RESULTS>" +
                    "</OUTPUTDATAS>";
            return str.trim()+"</SERVICE>";
        }
    }

    /**
     * Holds two separate stores of line data: ParamTable, filled from XdslManager bundles by
     * queryAdslRate, and AdslRateCollector, filled from StXdsl by queryXdslRate. Each query
     * updates its store in place, so values from an earlier call remain for keys a later reading
     * does not supply.
     */
    public static class AdslRateService
    {

        ParamTable paramTable = new ParamTable();
        AdslRateCollector collector = new AdslRateCollector();
        /**
         * XdslManager singleton; on the paths execute takes it is only stopped, by the close
         * command, and never started.
         */
        XdslManager dslService = XdslManager.getInstance();

        /**
         * The context is neither stored nor used.
         */
        public AdslRateService(Context context){ }

        /**
         * Reads through XdslManager bundles into the shared ParamTable. The close command stops the
         * DSL service and reports Success; any other command returns the current table.
         */
        public synchronized String  queryAdslRate(String cmd){
            if(cmd.equals(XmlResponses.CMD_GET_ADSL_RATE))
            {
                try {
                    // An interrupted start is only printed; the read below still runs.
                    dslService.start();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //读数据
                List<Bundle> data = dslService.queryBundles(XdslKeys.Category.Params);
                // An empty or missing first reading gets one retry after a 5 second blocking
                // sleep, during which this object's lock stays held.
                if(data == null || data.size()<=0)
                {
                    SystemClock.sleep(5000);
                    //再次读一次
                    data = dslService.queryBundles(XdslKeys.Category.Params);
                }

                //处理数据
                if(data==null)
                    return XmlResponses.buildErrorXml(cmd, ErrorCode.DslDataReadFail.getErrorId(), ErrorCode.DslDataReadFail.getErrorMessage());

                // Only a null second reading is an error; an empty list reaches applyBundles,
                // which returns false and leaves the table unchanged, so the answer then depends
                // on older values.
                applyBundles(data);

                if (!isActivated()) {
                    return XmlResponses.buildErrorXml(cmd, ErrorCode.DslHavntActived.getErrorId(), ErrorCode.DslHavntActived.getErrorMessage());
                }

                return paramTable.toXml();
            }
            else if(cmd.equals(XmlResponses.CMD_CLOSE_ADSL_RATE))
            {
                dslService.stop();
                return XmlResponses.buildErrorXml(cmd, ErrorCode.Success.getErrorId(), ErrorCode.Success.getErrorMessage());
            }
            else
            {
                // Commands other than get and close return the table as last filled, without
                // reading the line.
                return paramTable.toXml();
            }
        }



        /**
         * Start the StXdsl reader, read physical parameters and then error counters into the
         * collector, check the link, and render the collector.
         */
        public synchronized String queryXdslRate(String cmd)
        {
            if(cmd.equals(XmlResponses.CMD_GET_ADSL_RATE))
            {

                try {
                    // A failed start gets exactly one more try before InnerError (-8); an
                    // interrupt during either start reports OperationBeenCancelled (-7).
                    if(!StXdsl.getInstance().start())
                    {
                        if(!StXdsl.getInstance().start())
                            return XmlResponses.buildErrorXml(cmd, ErrorCode.InnerError.getErrorId(), ErrorCode.InnerError.getErrorMessage());
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return XmlResponses.buildErrorXml(cmd, ErrorCode.OperationBeenCancelled.getErrorId(), ErrorCode.OperationBeenCancelled.getErrorMessage());
                }


                //读数据
                StXdsl.PhyParams phyParams = StXdsl.getInstance().getPhyParams();
                // Fewer than four available parameter types counts as an incomplete reading: one
                // retry after 5 seconds, then DslDataReadFail (-4).
                if ( phyParams.getAvailableTypes().length<4) {
                    SystemClock.sleep(5000);
                    phyParams = StXdsl.getInstance().getPhyParams();
                    if ( phyParams.getAvailableTypes().length<4)
                        return XmlResponses.buildErrorXml(cmd, ErrorCode.DslDataReadFail.getErrorId(), ErrorCode.DslDataReadFail.getErrorMessage());
                }

                // Physical values go in first because isLinkUp reads MaxSpeedUp from the same map;
                // error statistics are optional, and a null result leaves earlier counters in
                // place.
                collector.updateFromPhy(phyParams);
                ErrorStats errorStats = StXdsl.getInstance().getErrorStats();
                if (errorStats != null)
                    collector.updateErrorStats(errorStats);

                // A MaxSpeedUp kept from an earlier call also passes this check, since the map is
                // never cleared on this path.
                if (!collector.isLinkUp()) {
                    return XmlResponses.buildErrorXml(cmd, ErrorCode.DslHavntActived.getErrorId(), ErrorCode.DslHavntActived.getErrorMessage());
                }

                return collector.toXml();
            }
            else if(cmd.equals(XmlResponses.CMD_CLOSE_ADSL_RATE))
            {
                // Stops XdslManager, not the StXdsl reader started by the get branch.
                dslService.stop();
                return XmlResponses.buildErrorXml(cmd, ErrorCode.Success.getErrorId(), ErrorCode.Success.getErrorMessage());
            }
            else
            {
                return paramTable.toXml();
            }

        }



        /**
         * True only when MAX_UP_SPEED is neither null nor the exact text 0; the entry's default 0
         * therefore counts as not activated, while 0kbps or 0.0 count as activated here, unlike in
         * isLinkUp.
         */
        private boolean isActivated()
        {
            String vl = paramTable.getEntry(ParamTable.ParamIndex.IDX_MAX_UP_SPEED).getValue();
            if (vl == null)
                return false;
            if ("0".equals(vl))
                return false;

            return true;
        }

        /**
         * Copies bundle values into the table by matching each bundle's phy_name against entry
         * nameVl, then chooses the current speed source; null or empty input returns false and
         * changes nothing.
         */
        private boolean applyBundles(List<Bundle> bundles)
        {
            if (bundles == null || bundles.size() == 0)
                return false;

            for (int bundleIdx = 0; bundleIdx < bundles.size(); bundleIdx++) {

                Bundle phyBundle = bundles.get(bundleIdx);
                String phyName = (String) phyBundle.get("phy_name");

                // Starts at 1 to skip the blank placeholder. A matching entry reads the bundle key
                // named by its phyName, so a bundle with phy_name NameVl_SnrMargin fills UPSNR
                // from phy_up and DOWNSNR from phy_down; entries sharing a nameVl, such as the HEC
                // and SFErr pairs, get the same values.
                for (int entryIdx = 1; entryIdx < paramTable.entries.size(); entryIdx++) {

                    ParamTable.ParamEntry entry = paramTable.entries.get(entryIdx);
                    if (phyName.equals( entry.getNameVl()) ) {

                        // A bundle lacking the key yields null from Bundle.get, which replaces the
                        // default 0.
                        entry.setValue((String) phyBundle.get(entry.getPhyName()));
                    }
                }
            }


            //上行速率
            boolean bIsFastMode;

            // The downstream fast rate picks the mode: null, blank, or text starting with 0 or -
            // means interleaved, anything else fast. For example 0 or -1 selects interleaved and
            // 2048 selects fast; 0.5 also selects interleaved because only the leading character
            // is checked.
            String vl = paramTable.getEntry(ParamTable.ParamIndex.IDX_DOWN_FAST).getValue();
            if (vl == null || vl.trim().length() == 0 || vl.trim().startsWith("0") || vl.trim().startsWith("-")) {
                bIsFastMode = false;
            } else {
                bIsFastMode = true;
            }
            // Both current speeds come from the same mode, overwriting what the FastChannelRate
            // bundle wrote into UPSPEED and DWSPEED.
            if (bIsFastMode) {
                paramTable.getEntry(ParamTable.ParamIndex.IDX_UP_SPEED).setValue( paramTable.getEntry(ParamTable.ParamIndex.IDX_UP_FAST).getValue() );
                paramTable.getEntry(ParamTable.ParamIndex.IDX_DOWN_SPEED).setValue( paramTable.getEntry(ParamTable.ParamIndex.IDX_DOWN_FAST).getValue() );
            }
            else {
                paramTable.getEntry(ParamTable.ParamIndex.IDX_UP_SPEED).setValue( paramTable.getEntry(ParamTable.ParamIndex.IDX_UP_INTERLEAVED).getValue() );
                paramTable.getEntry(ParamTable.ParamIndex.IDX_DOWN_SPEED).setValue( paramTable.getEntry(ParamTable.ParamIndex.IDX_DOWN_INTERLEAVED).getValue() );
            }

            // getEntry(0) returns null, so the first pass throws and the empty catch skips it; the
            // remaining entries are logged.
            for(int i=0;i<paramTable.entries.size();i++){
                try{
                    Log.e("ccssfotClient",paramTable.getEntry(i).getDescription()+":"+paramTable.getEntry(i).getValue());
                }catch (Exception e){

                }

            }
            return true;
        }

        /**
         * Keyed store of the latest StXdsl readings: String keys for the two derived current
         * speeds, enum keys for raw parameters and error counters. The update and render methods
         * lock on values around their work.
         */
        public static class AdslRateCollector
        {
            /**
             * Private, so only code inside OpenApiClient can create one.
             */
            private AdslRateCollector()
            {
            }

            StXdsl.PhyParams.PhyParamsType[] phyTypes = new StXdsl.PhyParams.PhyParamsType[0];
            /**
             * Fixed column order for toXml; the index comments follow ParamIndex numbering, and
             * every key here has a ParamNameMap entry.
             */
            Object[] keys = new Object[]{
                    "CurrentSpeedUp", //index:1
                    "CurrentSpeedDw", //index:2
                    PhyParams.PhyParamsType.SNRMarginUp, //index:3
                    PhyParams.PhyParamsType.SNRMarginDw, //index:4
                    PhyParams.PhyParamsType.MaxSpeedDw, //index:5
                    PhyParams.PhyParamsType.MaxSpeedUp, //index:6
                    PhyParams.PhyParamsType.LineAttnDw, //index:7
                    PhyParams.PhyParamsType.LineAttnUp, //index:8
                    PhyParams.PhyParamsType.FastChannelRateDw, //index:9
                    PhyParams.PhyParamsType.FastChannelRateUp, //index:10
                    PhyParams.PhyParamsType.InterleavedRateDw, //index:11
                    PhyParams.PhyParamsType.InterleavedRateUp, //index:12
                    PhyParams.PhyParamsType.TxPowerDw, //index:13
                    PhyParams.PhyParamsType.TxPowerUp, //index:14
                    ErrorStats.ErrorStatsType.HecDw, //index:15
                    ErrorStats.ErrorStatsType.HecUp, //index:16
                    ErrorStats.ErrorStatsType.FecDw, //index:17
                    ErrorStats.ErrorStatsType.FecUp, //index:18
                    ErrorStats.ErrorStatsType.SFErrDw, //index:19
                    ErrorStats.ErrorStatsType.SFErrUp //index:20

            };

            /**
             * Latest text value per key; entries persist across readings until clear2 empties the
             * map.
             */
            public HashMap<Object, String> values = new HashMap<Object, String>();

            public void updateFromPhy(PhyParams phyParams)
            {

                synchronized (values)
                {

                    // Only types reported as available are written; all others keep their previous
                    // value.
                    PhyParams.PhyParamsType[] availableTypes = phyParams.getAvailableTypes();

                    if (availableTypes != null)
                        for (PhyParams.PhyParamsType phyType : availableTypes)
                        {
                            if (phyType == null)
                                continue;

                            // A null from getData is stored as a null value, and toXml then skips
                            // that column.
                            String theValue = phyParams.getData(phyType);

                            values.put(phyType, theValue);
                        }

                    //当前速率
                    boolean isFastMode;
                    // Same rule as applyBundles: with FastChannelRateDw 0, the interleaved up and
                    // down rates become CurrentSpeedUp and CurrentSpeedDw.
                    String vl = values.get(PhyParams.PhyParamsType.FastChannelRateDw);
                    if (vl == null || vl.trim().length() == 0 || vl.trim().startsWith("0") || vl.trim().startsWith("-")) {
                        isFastMode = false;
                    } else {
                        isFastMode = true;
                    }

                    if (isFastMode) {
                        values.put("CurrentSpeedUp",  values.get(PhyParams.PhyParamsType.FastChannelRateUp));
                        values.put("CurrentSpeedDw",  values.get(PhyParams.PhyParamsType.FastChannelRateDw));
                    }
                    else {
                        values.put("CurrentSpeedUp",  values.get(PhyParams.PhyParamsType.InterleavedRateUp));
                        values.put("CurrentSpeedDw",  values.get(PhyParams.PhyParamsType.InterleavedRateDw));
                    }
                }
            }

            /**
             * Adds or replaces a counter for each available error type; absent types keep their
             * older values.
             */
            public void updateErrorStats(ErrorStats errstats)
            {

                synchronized (values)
                {

                    ErrorStats.ErrorStatsType[] errorStatsTypes = errstats.getAvailableTypes();

                    if (errorStatsTypes != null) {
                        for (ErrorStats.ErrorStatsType errorStatsType : errorStatsTypes) {
                            if (errorStatsType == null)
                                continue;

                            String theValue = errstats.getData(errorStatsType);

                            values.put(errorStatsType, theValue);
                        }
                    }
                }
            }


            /**
             * One row with a column for each key, taken in keys order, that has a non-null value
             * and a name mapping. colXmlIdx advances only on written columns, so numbering stays
             * contiguous: with SNRMarginUp missing, CurrentSpeedUp is 1, CurrentSpeedDw 2 and
             * SNRMarginDw 3.
             */
            public String toXml() {

                synchronized (values)
                {

                    StringBuilder sb = new StringBuilder();
                    sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
                    sb.append("<SERVICE>");
                    sb.append("<SERVICE_NAME>");
                    sb.append(XmlResponses.CMD_GET_ADSL_RATE);
                    sb.append("</SERVICE_NAME>");
                    sb.append("<OUTPUTDATAS>");
                    sb.append("<RESULTCODE>");
                    sb.append(String.valueOf(ErrorCode.Success.getErrorId()));
                    sb.append("</RESULTCODE>");
                    sb.append("<REASON>");
                    sb.append("Succeed");
                    sb.append("</REASON>");
                    // SETS and COLS are fixed text, not computed counts.
                    sb.append("<RESULTS SETS=\"结果集数\">");
                    sb.append("<RESULT ROWS=\"1\" COLS=\"N\">");
                    sb.append("<ROW ROWNUM=\"1\">");

                    for (int colIdx = 0, colXmlIdx = 1; colIdx < keys.length; colIdx++) {
                        if (!values.containsKey(keys[colIdx]))
                            continue;

                        String val = values.get(keys[colIdx]);
                        ParamNameMap.ParamInfo pi = paramMap.getInfo(keys[colIdx]);

                        if (val == null || pi == null)
                            continue;

                        sb.append(String.format("<COL COLNUM=\"%d\" ", colXmlIdx));
                        sb.append(String.format("PARAM_ID =\"%s\" ", pi.getParamId()));
                        sb.append(String.format("PARAM_NAME=\"%s\">", pi.getParamName()));

                        sb.append(val);

                        sb.append("</COL>");

                        colXmlIdx++;
                    }

                    sb.append("</ROW>");
                    sb.append("</RESULT>");
                    sb.append("</RESULTS>");
                    sb.append("</OUTPUTDATAS>");
                    sb.append("</SERVICE>");

                    return sb.toString();
                }

            }

            /**
             * matches with a pattern that has no special characters compares the whole string
             * exactly, so 0kbps means down while 00kbps or 0 kbps do not.
             */
            public boolean isLinkUp()
            {
                String vl = values.get(PhyParams.PhyParamsType.MaxSpeedUp);
                if (vl == null)
                    return false;
                if ("0".equals(vl))
                    return false;
                if (vl.matches("0kbps"))
                    return false;

                return true;
            }

            public void clear2()
            {
                synchronized (values)
                {

                    values.clear();
                }

            }

            /**
             * Supplies PARAM_ID and PARAM_NAME for each key; toXml consults it per column.
             */
            private ParamNameMap paramMap = new ParamNameMap();

            private static class ParamNameMap
            {
                private static final String SPEED_UP_KEY = "CurrentSpeedUp";
                private static final String SPEED_DOWN_KEY = "CurrentSpeedDw";

                HashMap<Object, ParamInfo> paramMap = new HashMap<Object, ParamInfo>();

                public ParamNameMap()
                {
                    paramMap.put(SPEED_UP_KEY, new ParamInfo("UPSPEED", "当前上行速率", "NameVl_FastChannelRate", "phy_up"));
                    paramMap.put(SPEED_DOWN_KEY, new ParamInfo("DWSPEED", "当前下行速率", "NameVl_FastChannelRate", "phy_down"));

                    paramMap.put(PhyParams.PhyParamsType.SNRMarginUp, new ParamInfo("UPSNR", "当前上行噪声余度", "NameVl_SnrMargin", "phy_up"));
                    paramMap.put(PhyParams.PhyParamsType.SNRMarginDw, new ParamInfo("DOWNSNR", "当前下行噪声余度", "NameVl_SnrMargin", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.MaxSpeedDw, new ParamInfo("MAXDWSPEED", "最大下行速率", "NameVl_MaxSpeed", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.MaxSpeedUp, new ParamInfo("MAXUPSPEED", "最大上行速率", "NameVl_MaxSpeed", "phy_up"));
                    paramMap.put(PhyParams.PhyParamsType.LineAttnDw, new ParamInfo("DOWNATTN", "下行线路衰减", "NameVl_LineAttn", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.LineAttnUp, new ParamInfo("UPATTN", "上行线路衰减", "NameVl_LineAttn", "phy_up"));
                    paramMap.put(PhyParams.PhyParamsType.FastChannelRateDw, new ParamInfo("DOWNFAST", "下行配置快速速率", "NameVl_FastChannelRate", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.FastChannelRateUp, new ParamInfo("UPFAST", "上行配置快速速率", "NameVl_FastChannelRate", "phy_up"));
                    paramMap.put(PhyParams.PhyParamsType.InterleavedRateDw, new ParamInfo("DOWNSTINTV", "下行配置交织速率", "NameVl_InterleavedRate", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.InterleavedRateUp, new ParamInfo("UPSTINTV", "上行配置交织速率", "NameVl_InterleavedRate", "phy_up"));
                    paramMap.put(PhyParams.PhyParamsType.TxPowerDw, new ParamInfo("DOWNPWR", "下行线路功率", "NameVl_TxPower", "phy_down"));
                    paramMap.put(PhyParams.PhyParamsType.TxPowerUp, new ParamInfo("UPPWR", "上行线路功率", "NameVl_TxPower", "phy_up"));
                    paramMap.put(ErrorStats.ErrorStatsType.HecDw, new ParamInfo("DOWNHEC", "下行HEC", "NameVl_HEC", "phy_down"));
                    paramMap.put(ErrorStats.ErrorStatsType.HecUp, new ParamInfo("UPHEC", "上行HEC", "NameVl_HEC", "phy_up"));
                    paramMap.put(ErrorStats.ErrorStatsType.FecDw, new ParamInfo("DOWNFEC", "下行RSCorr", "NameVl_FEC", "phy_down"));
                    paramMap.put(ErrorStats.ErrorStatsType.FecUp, new ParamInfo("UPFEC", "上行RSCorr", "NameVl_FEC", "phy_up"));
                    paramMap.put(ErrorStats.ErrorStatsType.SFErrDw, new ParamInfo("DOWNSFErr", "下行SFErr", "NameVl_HEC", "phy_down"));
                    paramMap.put(ErrorStats.ErrorStatsType.SFErrUp, new ParamInfo("UPSFErr", "上行SFErr", "NameVl_HEC", "phy_up"));

                }

                /**
                 * Null for an unmapped key, which makes toXml leave that column out.
                 */
                public ParamInfo getInfo(Object phyTypeKey)
                {
                    return paramMap.get(phyTypeKey);
                }

                private static class ParamInfo
                {
                    String paramId = "";
                    String paramName = "";

                    /**
                     * Only the id and name are kept; the nameVl and phyName arguments are accepted
                     * and dropped.
                     */
                    public ParamInfo(String paramId, String paramName, String nameVl, String phyName)
                    {

                        super();
                        this.paramId = paramId;
                        this.paramName = paramName;
                    }


                    public String getParamId()
                    {
                        return paramId;
                    }



                    public String getParamName()
                    {
                        return paramName;
                    }


                }
            }

        }


        /**
         * List of 21 entries whose list position equals the matching ParamIndex constant, position
         * 0 being a blank placeholder; getEntry, applyBundles and appendColumn all depend on that
         * equality.
         */
        public static class ParamTable
        {
            List<ParamTable.ParamEntry> entries;

            public ParamTable()
            {
                entries = new ArrayList<ParamTable.ParamEntry>();
                entries.clear();
                // The placeholder makes real entries start at 1; the adds below must stay in
                // ascending index order, since adding at an index shifts any later elements.
                entries.add(0, new ParamTable.ParamEntry("", "", "", ""));

                entries.add(ParamIndex.IDX_UP_SPEED, new ParamTable.ParamEntry("UPSPEED", "当前上行速率", "NameVl_FastChannelRate", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_SPEED, new ParamTable.ParamEntry("DWSPEED", "当前下行速率", "NameVl_FastChannelRate", "phy_down"));

                entries.add(ParamIndex.IDX_UP_SNR, new ParamTable.ParamEntry("UPSNR", "当前上行噪声余度", "NameVl_SnrMargin", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_SNR, new ParamTable.ParamEntry("DOWNSNR", "当前下行噪声余度", "NameVl_SnrMargin", "phy_down"));
                entries.add(ParamIndex.IDX_MAX_DOWN_SPEED, new ParamTable.ParamEntry("MAXDWSPEED", "最大下行速率", "NameVl_MaxSpeed", "phy_down"));
                entries.add(ParamIndex.IDX_MAX_UP_SPEED, new ParamTable.ParamEntry("MAXUPSPEED", "最大上行速率", "NameVl_MaxSpeed", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_ATTN, new ParamTable.ParamEntry("DOWNATTN", "下行线路衰减", "NameVl_LineAttn", "phy_down"));
                entries.add(ParamIndex.IDX_UP_ATTN, new ParamTable.ParamEntry("UPATTN", "上行线路衰减", "NameVl_LineAttn", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_FAST, new ParamTable.ParamEntry("DOWNFAST", "下行配置快速速率", "NameVl_FastChannelRate", "phy_down"));
                entries.add(ParamIndex.IDX_UP_FAST, new ParamTable.ParamEntry("UPFAST", "上行配置快速速率", "NameVl_FastChannelRate", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_INTERLEAVED, new ParamTable.ParamEntry("DOWNSTINTV", "下行配置交织速率", "NameVl_InterleavedRate", "phy_down"));
                entries.add(ParamIndex.IDX_UP_INTERLEAVED, new ParamTable.ParamEntry("UPSTINTV", "上行配置交织速率", "NameVl_InterleavedRate", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_POWER, new ParamTable.ParamEntry("DOWNPWR", "下行线路功率", "NameVl_TxPower", "phy_down"));
                entries.add(ParamIndex.IDX_UP_POWER, new ParamTable.ParamEntry("UPPWR", "上行线路功率", "NameVl_TxPower", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_HEC, new ParamTable.ParamEntry("DOWNHEC", "下行HEC", "NameVl_HEC", "phy_down"));
                entries.add(ParamIndex.IDX_UP_HEC, new ParamTable.ParamEntry("UPHEC", "上行HEC", "NameVl_HEC", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_FEC, new ParamTable.ParamEntry("DOWNFEC", "下行RSCorr", "NameVl_FEC", "phy_down"));
                entries.add(ParamIndex.IDX_UP_FEC, new ParamTable.ParamEntry("UPFEC", "上行RSCorr", "NameVl_FEC", "phy_up"));
                entries.add(ParamIndex.IDX_DOWN_SFERR, new ParamTable.ParamEntry("DOWNSFErr", "下行SFErr", "NameVl_HEC", "phy_down"));
                entries.add(ParamIndex.IDX_UP_SFERR, new ParamTable.ParamEntry("UPSFErr", "上行SFErr", "NameVl_HEC", "phy_up"));

            }

            /**
             * Position 0 and out-of-range indices give null rather than an exception; callers here
             * only pass constants from 1 to 20.
             */
            public ParamEntry getEntry(int index)
            {
                if (index > 0 && index < entries.size())
                    return entries.get(index);
                else
                    return null;
            }

            /**
             * Writes columns 1 to 14, UPSPEED through UPPWR; the HEC, FEC and SFErr entries at 15
             * to 20 are filled but never written. Entries no bundle has set show their default 0.
             */
            public String toXml()
            {
                synchronized (entries)
                {

                    StringBuilder sb = new StringBuilder();
                    sb.append("<?xml version=\"1.0\"  encoding=\"GBK\"?>");
                    sb.append("<SERVICE>");
                    sb.append("<SERVICE_NAME>");
                    sb.append(XmlResponses.CMD_GET_ADSL_RATE);
                    sb.append("</SERVICE_NAME>");
                    sb.append("<OUTPUTDATAS>");
                    sb.append("<RESULTCODE>");
                    sb.append(String.valueOf(ErrorCode.Success.getErrorId()));
                    sb.append("</RESULTCODE>");
                    sb.append("<REASON>");
                    sb.append("Succeed");
                    sb.append("</REASON>");
                    sb.append("<RESULTS SETS=\"结果集数\">");
                    sb.append("<RESULT ROWS=\"1\" COLS=\"N\">");
                    sb.append("<ROW ROWNUM=\"1\">");

                    for (int i = 1; i <= ParamIndex.IDX_UP_POWER; i++)
                        appendColumn(sb, i);

                    sb.append("</ROW>");
                    sb.append("</RESULT>");
                    sb.append("</RESULTS>");
                    sb.append("</OUTPUTDATAS>");
                    sb.append("</SERVICE>");

                    return sb.toString();
                }
            }

            /**
             * COLNUM is the table index itself, unlike the collector's contiguous numbering; a
             * null value appended to the StringBuilder appears as the text null.
             */
            private StringBuilder appendColumn(StringBuilder sb, int idx) {

                sb.append(String.format("<COL COLNUM=\"%d\" ", idx));
                sb.append(String.format("PARAM_ID =\"%s\" ", entries.get(idx).getParamId()));
                sb.append(String.format("PARAM_NAME=\"%s\">", entries.get(idx).getDescription()));

                sb.append(entries.get(idx).getValue());

                sb.append("</COL>");
                return sb;
            }



            /**
             * Id and description are fixed at construction and the value is set later; nameVl
             * chooses which bundle applies, by its phy_name, and phyName chooses the key read from
             * that bundle.
             */
            public static class ParamEntry
            {
                String paramId = "";
                String description = "";
                /**
                 * Default 0, which isActivated treats as not activated.
                 */
                String value = "0";
                String nameVl = "";
                String phyName = "";

                public ParamEntry(String paramId, String description, String nameVl, String phyName)
                {
                    this.paramId = paramId;
                    this.description = description;
                    this.nameVl = nameVl;
                    this.phyName = phyName;
                }

                /**
                 * @return the paramId
                 */
                public String getParamId()
                {
                    return paramId;
                }

                /**
                 * @return the nameVl
                 */
                public String getNameVl()
                {
                    return nameVl;
                }

                /**
                 * @return the description
                 */
                public String getDescription()
                {
                    return description;
                }

                public String getValue()
                {
                    return value;
                }

                public String getPhyName()
                {
                    return phyName;
                }

                public void setValue(String value)
                {
                    this.value = value;
                }

            }

            /**
             * Boxed Integer constants that unbox wherever an int is needed, so entries.add with
             * one of them resolves to the indexed add and getEntry receives an int.
             */
            public static class ParamIndex
            {
                public static final Integer IDX_UP_SPEED = 1;
                public static final Integer IDX_DOWN_SPEED = 2;

                public static final Integer IDX_UP_SNR = 3;
                public static final Integer IDX_DOWN_SNR = 4;

                public static final Integer IDX_MAX_DOWN_SPEED = 5;
                public static final Integer IDX_MAX_UP_SPEED = 6;

                public static final Integer IDX_DOWN_ATTN = 7;
                public static final Integer IDX_UP_ATTN = 8;

                public static final Integer IDX_DOWN_FAST = 9;
                public static final Integer IDX_UP_FAST = 10;

                public static final Integer IDX_DOWN_INTERLEAVED = 11;
                public static final Integer IDX_UP_INTERLEAVED = 12;

                public static final Integer IDX_DOWN_POWER = 13;
                public static final Integer IDX_UP_POWER = 14;

                public static final Integer IDX_DOWN_HEC = 15;
                public static final Integer IDX_UP_HEC = 16;

                public static final Integer IDX_DOWN_FEC = 17;
                public static final Integer IDX_UP_FEC = 18;

                public static final Integer IDX_DOWN_SFERR = 19;
                public static final Integer IDX_UP_SFERR = 20;
            }

        }
    }
}
