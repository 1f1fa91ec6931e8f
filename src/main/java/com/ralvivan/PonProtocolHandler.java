/*
 * Decodes device notifications by command byte and forwards them to the ProtocolListener given at
 * construction. Command 8 reads fixed offsets of the byte[] frame into a PonValueBean with
 * wavelength, dBm reading, power value and unit. Commands 7, 9 and 11 forward datas[9] as extra1,
 * and -31 forwards with no data. Other commands are dropped.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.util.ByteUtils;

import java.util.HashMap;

public class PonProtocolHandler implements Protocol {
    public static String tag = "ProtocolPonVer1";

    public PonProtocolHandler(ProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int command, int extra1, int extra2, Object obj) {
        byte cmd = (byte) command;
        byte[] buff = new byte[extra1];
        byte[] datas = (byte[]) obj;
        PonTestOpenApi.PonValueBean ponValueBean = new PonTestOpenApi.PonValueBean();
        String wl = "0";
        switch (cmd) {
            case 8: {
                // datas[9] selects the wavelength; an unknown code leaves "0".
                switch (datas[9]) {
                    case 3:
                        wl = "1490";
                        break;
                    case 4:
                        wl = "1550";
                        break;
                    case 5:
                        wl = "1577";
                        break;
                    case 1:
                        wl = "1300";
                        break;
                    case 6:
                        wl = "1625";
                        break;
                    case 2:
                        wl = "1310";
                        break;
                    case 0:
                        wl = "850";
                        break;
                    case 7:
                        wl = "1270";
                        break;
                }
                ponValueBean.wavelength = wl;
                // Pads datas[11] and datas[12] with two zero bytes so ByteUtils.bytesToInt reads
                // them as a four-byte value.
                byte[] powBuff = new byte[]{0, 0, datas[11], datas[12]};
                String symObj="";
                // Sign byte datas[10]: 1 gives "-", 0 and unknown values give no sign, and 2 gives
                // "+", which later marks the readings as "LOW".
                if (datas[10]==1)
                    symObj="-";
                else if (datas[10]==0)
                    symObj="";
                else {
                    if (datas[10]==2)
                        symObj="+";
                }
                // The multiply and divide by 100 cancel for these two-byte values; the raw value
                // is hundredths, so 1234 with sign 1 gives "-12.34" and 1200 gives "12.0".
                int b = Math.round(ByteUtils.bytesToInt(powBuff) * 100 / 100);
                String dbm = symObj + new Double((double) b / 100);
                if ("+".equals(symObj)){
                    ponValueBean.dbmValue="LOW";
                }else
                    ponValueBean.dbmValue=dbm;
                byte[] fwBuff4 = new byte[]{datas[13], datas[14], datas[15], datas[16]};
                byte[] fwBuff2 = new byte[]{0, 0, datas[13], datas[14]};
                // 22-byte frames read the power value from four bytes at 13..16, other frames from
                // two bytes at 13..14.
                byte[] fwBuff =(datas.length==22)?fwBuff4:fwBuff2;//判断动态长度
                int f = Math.round(ByteUtils.bytesToInt(fwBuff) * 100 / 100);
                String j = "" + new Double((double) f / 100);
                new HashMap<>();

                // Unit byte datas[17]: 1 gives nW, 2 gives uW, and anything else stays mW.
                String unit = "mW";
                if (datas[17]==(byte)1){
                    unit = "nW";
                }else if (datas[17]==(byte)2){
                    unit = "uW";
                }else if (datas[17]==(byte)0){
                    unit = "mW";
                }
                if ("+".equals(symObj)){
                    ponValueBean.fwValue="LOW";
                }else
                ponValueBean.fwValue=j;
                // A "+" sign blanks the unit, matching the "LOW" values set above.
                if ("+".equals(symObj)){
                    ponValueBean.fwUnit="";
                }else
                ponValueBean.fwUnit=unit;
                Log.e(tag, "波长" + wl + "功率" + dbm + ";" + j + unit);
                // The bean goes out as obj with the original command and extras.
                listener.onResult(command, extra1, extra2, ponValueBean);
                break;
            }
            case 9: {
                // Commands 9 and 7 pass datas[9] as extra1 and the raw frame as obj.
                listener.onResult(command, datas[9], extra2, obj);
                break;
            }
            case 7: {
                listener.onResult(command, datas[9], extra2, obj);
                break;
            }
            case -31: {
                listener.onResult(-31, 0, 0, null);
                break;
            }
            case 11: {
                listener.onResult(11, datas[9], 0, null);
                break;
            }
        }
    }

    ProtocolListener listener;

    @Override
    public void setListener(ProtocolListener listener) {
    }

    @Override
    public Object parseFrame(byte[] frame) {

        return null;
    }
}
