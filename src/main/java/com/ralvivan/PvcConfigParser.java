/*
 * Turns queried key values into a list of PVC rows, each a map with a name, a VPI and, except for
 * ptm0, a VCI. load fills valueMap through queryValues. It then reads up to seven atm entries,
 * pppoa0 and ipoe, splitting each dot-separated value so that field 1 is the VPI and field 2 the
 * VCI. A ptm0 row is added last. connectionType records the last type found, and isIpoe reports
 * it.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pvc参数以一个list 包含所有的配置信息
 */
public class PvcConfigParser extends BaseDataList {

    public static String pvcOperTag = "VDBroadcomLogicPvcOper";

    /**
     * Starts empty, so isIpoe is false until a load finds an ipoe value.
     */
    private String connectionType = "";    //bridged、pppoa、ipoe

    public PvcConfigParser(List<Map<String, Object>> lstData) {
        super(lstData);
    }


    public Object getValue(String key) {
        //防止map为null返回NullPointerException
        if (null != valueMap) {
            // Absent keys give "", which load treats as "not configured"; a null map gives the
            // string "NULL".
            if (valueMap.containsKey(key)) {
                return valueMap.get(key);
            } else {
                return "";
            }
        }
        return "NULL";

    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean load(String strOper, List<String> lstKey) {
        // All three inherited fields are replaced or cleared on each load, so rows from an earlier
        // call do not pile up.
        keyList = lstKey;
        valueMap = queryValues(strOper, lstKey);
        dataList.clear();
        String strTempPVCValue = "";

        int nCount = 0;

        //7个AAL5
        for (int i = 0; i < 7; i++) {
            // load casts each value to String, so stored values are expected to be Strings.
            strTempPVCValue = (String) getValue("atm" + i);
            Logger.error("PVC--------", "strTempPVCValue [" + i + "]" + strTempPVCValue);
            if (!"".equals(strTempPVCValue)) {
                nCount++;

                // Overwritten by later matches, so the final type follows the order bridged, then
                // pppoa, then ipoe, and the last one found wins.
                connectionType = "bridged";
                if (!"".equals(strTempPVCValue)) {
                    // A value needs at least three dot-separated fields, e.g. "x.8.35" gives VPI
                    // "8" and VCI "35"; field 0 is ignored.
                    String[] strTempPVC = strTempPVCValue.split("\\.");
                    String strVPI = strTempPVC[1].trim();
                    String strVCI = strTempPVC[2].trim();

                    Map<String, Object> m = new HashMap<String, Object>();
                    m.clear();
                    // Names count from 1, so atm0 becomes aal5-1 and atm6 becomes aal5-7.
                    String aal5 = "aal5-" + (i + 1);
                    m.put("name", aal5);
                    m.put("VPI", strVPI);
                    m.put("VCI", strVCI);
                    Logger.debug("PVC----------------", aal5 + strVPI + strVCI);
                    dataList.add(m);
                }

            }
        }


        strTempPVCValue = (String) getValue("pppoa0");
        if (!"".equals(strTempPVCValue)) {
            nCount++;
            connectionType = "pppoa";
            String[] strTempPVC = strTempPVCValue.split("\\.");
            String strVPI = strTempPVC[1].trim();
            String strVCI = strTempPVC[2].trim();

            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", "pppoa-1");
            m.put("VPI", strVPI);
            m.put("VCI", strVCI);
            Logger.debug("PVC----------------pppoa~~~", "pppoa-1" + strVPI + strVCI);
            dataList.add(m);
        }

        //ipoe
        strTempPVCValue = (String) getValue("ipoe");
        // state and ip are read every time but are stored only in the ipoe row.
        String strState = (String) getValue("state");
        String strIP = (String) getValue("ip");
        if (!"".equals(strTempPVCValue)) {
            nCount++;
            connectionType = "ipoe";
            String[] strTempPVC = strTempPVCValue.split("\\.");
            String strVPI = strTempPVC[1].trim();
            String strVCI = strTempPVC[2].trim();

            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", "ipoe-1");
            m.put("VPI", strVPI);
            m.put("VCI", strVCI);
            m.put("state", strState);
            m.put("ip", strIP);
            Logger.debug("PVC----------------IPoE~~~", "ipoe-1" + strVPI + strVCI);
            dataList.add(m);
        }

        // Returns before the ptm0 row, so ptm0 alone never makes load succeed.
        if (nCount == 0) {
            //无桥接或者PPP PVC
            return false;
        }


        String strTempPVC = (String) getValue("ptm0");
        Logger.error("PTM--------", "strTempPVCKey" + strTempPVC);

        String[] strTempPVCKey = strTempPVC.split("\\.");
        String strVPI = "";
        // A value without a dot yields "-"; a missing key gives "", which splits to one field, so
        // it also yields "-". A value of "a.5" gives "5".
        if(strTempPVCKey.length == 1 ){
            strVPI = "-";
        }else{
            strVPI =  strTempPVCKey[1] ;
        }
        Map<String, Object> m = new HashMap<>();
        m.put("name", "ptm0");
        m.put("VPI", strVPI);
        dataList.add(m);

        if(dataList.size() > 0) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reflects only the last type matched by the latest load that found one.
     */
    public boolean isIpoe(){
        return (connectionType != null && "ipoe".equals(connectionType)) ? true : false ;
    }
}
