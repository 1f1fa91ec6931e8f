/*
 * Converts 10-byte PON packets into averaged AD readings, then into dBm and watt values, using
 * per-wavelength offsets and factors kept as JSON. Packets are put on dataQueue; runLoop polls it,
 * and analysePacket groups consecutive samples by wavelength and setting byte, sending each
 * average to the listener as a PonReading. translateUnit turns a reading into a PonUiValueBean for
 * listener.onValue. It uses the listener stored by runLoop, so runLoop must have been entered
 * first. calibrate changes the shared calibration only in memory; saveCalibration, setEnabled or
 * resetCalibration write it back.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.ShellCommand;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PonCalibrator {

    /**
     * Holds the state of the group being averaged. sampleCount and adSum cover the samples since
     * the last emission, and -1 in prevWave or prevWavelength means no group has started.
     */
    private int sampleCount = 0;
    private long adSum = 0, avgAd = 0;
    private int prevWave = -1, prevWavelength = -1;
    /**
     * Cleared by stopLoop. runLoop sets it true on entry, so a stop requested before runLoop
     * starts does not end the loop.
     */
    public boolean running = true;
    /**
     * runLoop clears this queue when it starts, so packets queued beforehand are dropped.
     */
    public BlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    private PonDataListener listener = null;
    private static final String TAG ="PonLogicalControl";
    /**
     * Static, so every instance shares one calibration. Each constructor reloads it from the file,
     * replacing what other instances hold.
     */
    private static CalibData calib = null;
    /**
     * Last calibrated value per wavelength, shared by all instances and kept between readings for
     * the smoothing in translateUnit. Each is 0 until that wavelength's first reading.
     */
    private static float
            lastCal1270 = 0f,
            lastCal1310 = 0f,
            lastCal1490 = 0f,
            lastCal1550 = 0f,
            lastCal1577 = 0f;

    public PonCalibrator() {
        calib = loadCalibration();
    }

    public enum Range {
        Range0,
        Range1,
        Range2,
        Range3,
    }


    private CalibData loadCalibration() {
        File ponCalibFile = new File(DeviceControl.path("/data2/PonCalibFile"));
        ShellCommand.exec2("chmod 666 "+"/data2/PonCalibFile");
        String json = CalibFileIo.read(ponCalibFile, null);
        // A null or empty result from CalibFileIo.read falls back to a default CalibData.
        if (json != null && !"".equals(json)) {
            return JsonUtils.fromJson(json, CalibData.class);
        }
        return new CalibData();
    }

    /**
     * 运行循环获取数据
     * @param listener 准备返回结果的监听器
     */
    public void runLoop(PonDataListener listener) {
        running = true;
        this.listener = listener;
        dataQueue.clear();
        while (running) {
            try {
                // The 23 ms poll timeout makes the loop recheck running at least that often, even
                // when no data arrives. Empty buffers are skipped.
                byte[] buffer = dataQueue.poll(23, TimeUnit.MILLISECONDS);
                if (buffer != null && buffer.length > 0)
                    analysePacket(listener, buffer);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop continues; only running becoming false
                // ends it.
                e.printStackTrace();
            }
        }
    }
    /**
     * 是否开启校准功能
     * @return true:校准开启
     */
    public boolean isEnabled(){
        return calib.enabled;
    }

    /**
     * 保存校准文件
     * @return 是否已保存
     */
    public boolean saveCalibration(){
        boolean isSaved = false;
        // Returns true once the write has been issued, and false only when no calibration is
        // loaded.
        if (calib != null){
            String json = JsonUtils.toJson(calib);
            File ponCalibFile = new File(DeviceControl.path("/data2/PonCalibFile"));
            ShellCommand.exec2("chmod 666 " +"/data2/PonCalibFile");
            CalibFileIo.write(ponCalibFile,json,false);
            isSaved = true;
        }
        return isSaved;
    }


    public void stopLoop() {
        running = false;
    }

    public static long bytesToLong(byte[] bytes) {
        long num = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is shifted by 8 * (3 - i), so a 4-byte array is read big-endian.
            // analysePacket fills only indexes 2 and 3; for example, 0x01 and 0x2C give 300.
            num += (long) ((bytes[i] & 0xff) << (8 * (3 - i)));
        }
        return num;
    }

    /**
     * 解析数据
     * @param listener 返回数据的监听器
     * @param buffer 需要解析的数组
     */
    public void analysePacket(PonDataListener listener, byte[] buffer) {
        // Only 10-byte packets are parsed: byte 1 is the setting, byte 2 the wavelength, and bytes
        // 5 and 6 the AD value.
        if (buffer != null && buffer.length == 10) {
            byte setting = buffer[1];
            byte wavelength = buffer[2];
            byte[] ponAd = new byte[4];
            ponAd[2] = buffer[5];
            ponAd[3] = buffer[6];
            long ponAdValue = bytesToLong(ponAd);
            Log.d(TAG, "analysisPonProtocol: 波长:" + wavelength + " ad:" + ponAdValue);

            // The first packet only opens a group.
            if (prevWavelength == -1 || prevWave == -1) {
                prevWavelength = wavelength;
                prevWave = setting;
                sampleCount++;
                adSum += ponAdValue;
                return;
            }

            // On the same wavelength with a new setting, emit the previous group's average under
            // its old setting, then start a new group with this sample.
            if (prevWavelength == wavelength
                    && prevWave != setting
                    && sampleCount != 0
            ) {
                avgAd = adSum / sampleCount;
                listener.onReading(new PonReading(prevWave, prevWavelength, avgAd));

                prevWave = setting;
                avgAd = 0;
                adSum = ponAdValue;
                sampleCount = 1;
                return;
            }

            if (prevWavelength == wavelength
                    && prevWave == setting) {
                // A group that starts with one sample reaches 8 on its eighth packet. The ninth
                // packet emits the average of those 8 and resets the count to 0 without being
                // added, so the tenth packet begins the next group.
                if (sampleCount < 8) {
                    adSum += ponAdValue;
                    sampleCount++;
                } else {
                    avgAd = adSum / sampleCount;
                    listener.onReading(new PonReading(prevWave, prevWavelength, avgAd));
                    sampleCount = 0;
                    adSum = 0;
                    avgAd = 0;
                }
                return;
            }

            // A wavelength change emits any pending group and starts a fresh one with this sample.
            if (prevWavelength != wavelength) {
                if (sampleCount != 0) {
                    avgAd = adSum / sampleCount;
                    listener.onReading(new PonReading(prevWave, prevWavelength, avgAd));
                }

                prevWavelength = wavelength;
                prevWave = setting;
                avgAd = 0;
                adSum = ponAdValue;
                sampleCount = 1;
                return;
            }


        } else {
            Log.e(TAG, "analysisPonProtocol:收到不完整协议");
        }
    }

    /**
     * 转换analysePacket解析的结果：传递给上层dBm/nW/uW/mW
     * @param reading 解析得到的读数
     */
    public void translateUnit(PonReading reading) {
        float ponValue = reading.adValue;
        Log.d(TAG, "translateUnit: wave"+reading.wavelength +"ADvalue = "+reading.adValue);
        // Offsets for 1270 and 1310 are subtracted in every range; those for 1490, 1550 and 1577
        // only in Range2.
        switch (reading.wavelength) {
            case Wave1270:
                ponValue -= calib.offset1270;
                break;
            case Wave1310:
                ponValue -= calib.offset1310;
                break;
        }

        if(reading.range == Range.Range2){
            switch (reading.wavelength) {
                case Wave1550:
                    ponValue -= calib.offset1550;
                    break;
                case Wave1577:
                    ponValue -= calib.offset1577;
                    break;
                case Wave1490:
                    ponValue -= calib.offset1490;
                    break;
            }
        }

        // Keeps the AD value positive before it is scaled and passed to log10.
        if (ponValue <= 0) ponValue = 1;
        float p;
        float deb, fwaveFactor;
        float offset = (float) -24.45;//1270/1310 在 Range3 档的偏移
        switch (reading.wavelength) {
            case Wave1270:
                fwaveFactor = calib.factor1270;

                ponValue *= fwaveFactor;

                // Within 5% of the last value, the result moves only a tenth of the way: last 1000
                // and new 1040 give 1004. Larger jumps are taken whole, and a last value of 0
                // never smooths.
                if (ponValue != 0 && (Math.abs(ponValue-lastCal1270) < (lastCal1270*0.05))) {
                    // 计算公式：lastAvgValue + (validPon.ponAdValue - lastAvgValue) / 10
                    ponValue = lastCal1270 + (ponValue -lastCal1270) / 10.0f;
                }

                lastCal1270 = ponValue;
                if (reading.range == Range.Range0) {
                    deb = 6f;
                    offset = 0;
                } else if (reading.range == Range.Range1) {
                    deb = 6f;
                    offset = (float) -7.78;
                } else if (reading.range == Range.Range2) {
                    deb = 6f;
                    offset = (float) -16.67;
                } else if (reading.range == Range.Range3) {
                    deb = 6f;
                } else {
                    deb = 6;
                    offset = 0f;
                }

                // dBm is 10 * (log10(value) - 6) plus the range offset. The case then replaces
                // offset with the amount added back at the end. So Range2 nets zero, Range1 nets
                // 16.67 - 7.78 = 8.89, Range0 adds 16.67, and Range3 keeps -24.45 for a net of
                // -7.78.
                p = ((float) Math.log10(ponValue) - deb) * 10 + offset;//dbm

                offset = (float) 16.67;
                break;

            case Wave1310:
                fwaveFactor = calib.factor1310;

                ponValue *= fwaveFactor;

                if (ponValue != 0 && (Math.abs((ponValue-lastCal1310) )< (lastCal1310*0.05))) {
                    // 计算公式：lastAvgValue + (validPon.ponAdValue - lastAvgValue) / 10
                    ponValue = lastCal1310 + (ponValue -lastCal1310) / 10.0f;
                }

                lastCal1310 = ponValue;
                if (reading.range == Range.Range0) {
                    deb = 6f;
                    offset = 0;
                } else if (reading.range == Range.Range1) {
                    deb = 6f;
                    offset = (float) -7.78;
                } else if (reading.range == Range.Range2) {
                    deb = 6f;
                    offset = (float) -16.67;
                } else if (reading.range == Range.Range3) {
                    deb = 6f;
                } else {
                    deb = 6;
                    offset = 0f;
                }

                p = ((float) Math.log10(ponValue) - deb) * 10 + offset;//dbm
                offset = (float) 16.67;
                break;

            case Wave1550:
                fwaveFactor = calib.factor1550;

                ponValue *= fwaveFactor;


                if (ponValue != 0 && Math.abs((ponValue-lastCal1550) )< (lastCal1550*0.05)) {
                    // 计算公式：lastAvgValue + (validPon.ponAdValue - lastAvgValue) / 10
                    ponValue = lastCal1550 + (ponValue -lastCal1550) / 10.0f;
                }

                lastCal1550 = ponValue;
                if (reading.range == Range.Range0) {
                    deb = 6f;
                    offset = 0;
                } else if (reading.range == Range.Range1) {
                    deb = 6f;
                    offset = (float) -23.3579;
                } else if (reading.range == Range.Range2) {
                    deb = 6f;
                    offset = (float) -47.4472;


                } else {
                    deb = 6;
                    offset = 0;
                }

                // Same layout with 23.3579 added back, so Range1 nets zero and Range2 nets
                // -24.0893.
                p = ((float) Math.log10(ponValue) - deb) * 10 + offset;//dbm

                offset = (float) 23.3579;
                break;

            case Wave1577:
                fwaveFactor = calib.factor1577;

                ponValue *= fwaveFactor;


                if (ponValue != 0 && Math.abs((ponValue-lastCal1577) )< (lastCal1577*0.05)) {
                    // 计算公式：lastAvgValue + (validPon.ponAdValue - lastAvgValue) / 10
                    ponValue = lastCal1577 + (ponValue -lastCal1577) / 10.0f;
                }

                lastCal1577 = ponValue;
                if (reading.range == Range.Range0) {
                    deb = 6f;
                    offset = 0;
                } else if (reading.range == Range.Range1) {
                    deb = 6f;
                    offset = (float) -23.3579;
                } else if (reading.range == Range.Range2) {
                    deb = 6f;
                    offset = (float) -47.4472;
                } else {
                    deb = 6;
                    offset = 0;
                }

                p = ((float) Math.log10(ponValue) - deb) * 10 + offset;//dbm

                offset = (float) 23.3579;
                break;

            case Wave1490:
                fwaveFactor = calib.factor1490;

                ponValue *= fwaveFactor;

                if (ponValue != 0 && (Math.abs((ponValue-lastCal1490)) < (lastCal1490*0.05))) {
                    // 计算公式：lastAvgValue + (validPon.ponAdValue - lastAvgValue) / 10
                    ponValue = lastCal1490 + (ponValue -lastCal1490) / 10.0f;
                }

                lastCal1490 = ponValue;
                if (reading.range == Range.Range0) {
                    deb = 6;
                    offset = 0;
                } else if (reading.range == Range.Range1) {
                    deb = 6f;
                    offset = (float) -20;
                } else if (reading.range == Range.Range2) {
                    deb = 6f;
                    offset = (float) -40;
                } else {
                    deb = 6;
                    offset = 0;
                }


                // Range1 nets zero here, and Range2 nets -20.
                p = ((float) Math.log10(ponValue) - deb) * 10 + offset;//dbm

                offset = (float) 20;
                break;
            default:
                deb = 0f;
                // Unknown wavelengths get plain 10 * log10 of the value, with no offset.
                p = ((float) Math.log10(ponValue) - deb) * 10;//dbm
                offset = 0f;
                break;
        }
        float dbm = p + offset;
        NewPonOpenApi.PonUiValueBean ponUiValueBean = new NewPonOpenApi.PonUiValueBean();
        ponUiValueBean.dbmValue = dbm;
        ponUiValueBean.wavelength = reading.wavelength;
        // 10^(dBm/10) is milliwatts, so multiplying by 10^6 gives nanowatts. For example, -10 dBm
        // gives 100000 nW, which is shown as 100 uW.
        ponUiValueBean.mwValue = (float) Math.pow(10, dbm / 10) * 1000000;
        float mW = ponUiValueBean.mwValue;
        if (mW < 1000) {
            ponUiValueBean.mwValue = mW;
            ponUiValueBean.wUnit = "nW";
        } else if (mW >= 1000 && mW < 1000000) {
            ponUiValueBean.mwValue = mW / 1000;
            ponUiValueBean.wUnit = "uW";
        } else if (mW >= 1000000) {
            ponUiValueBean.mwValue = mW / 1000000;
            ponUiValueBean.wUnit = "mW";
        } else {
            // Reached only when the value is NaN, which fails every comparison; no unit is
            // assigned in that case.
            ponUiValueBean.mwValue = mW;
        }
        listener.onValue(ponUiValueBean);
    }

    /**
     * 校准
     * @param state 0:偏移校准 1:系数校准
     * @param setValue 设置的值
     * @param reading 入参，校准所用的数据
     * @return 是否已校准
     */
    public boolean calibrate(int state, float setValue, PonReading reading) {
        // setValue is a target in dBm; 10^(setValue/10) turns it into a linear ratio.
        setValue /= 10.0f;

        Log.d(TAG, "校准---->" + reading.wavelength+"当前档位"+ reading.range);
        // Offset calibration stores the raw average: in Range3 for 1270 and 1310, and in Range2
        // for 1490, 1550 and 1577. Other wavelength and range pairs return false. Changes stay in
        // memory until saveCalibration writes them.
        if (reading.range == Range.Range3 && state == 0) {
            switch (reading.wavelength) {
                case Wave1270:
                    calib.offset1270 = reading.adValue;
                    return true;
                case Wave1310:
                    calib.offset1310 = reading.adValue;
                    return true;
            }
            return false;
        } else if (reading.range == Range.Range2 && state == 0) {
            switch (reading.wavelength) {
                case Wave1550:
                    calib.offset1550 = reading.adValue;
                    return true;
                case Wave1577:
                    calib.offset1577 = reading.adValue;
                    return true;
                case Wave1490:
                    calib.offset1490 = reading.adValue;
                    return true;
            }
            return false;
        }
        else if (reading.range == Range.Range2 && state == 1) {
            // The factor makes translateUnit, before smoothing, report setValue in the ranges
            // whose offsets net zero. There, (ad - offset) * factor = 10^6 * 10^(setValue/10); for
            // example, setValue -10 gives 10 * (5 - 6) = -10 dBm.
            switch (reading.wavelength) {
                case Wave1270:
                    calib.factor1270 = (float)(1000000.0f * Math.pow(10, setValue)) / (reading.adValue - calib.offset1270);
                    return true;
                case Wave1310:
                    calib.factor1310 = (float)(1000000.0f * Math.pow(10, setValue)) / (reading.adValue - calib.offset1310);
                    return true;
            }
            return false;
        }else if (reading.range == Range.Range1 && state == 1) {
            switch (reading.wavelength) {
                case Wave1550:
                    calib.factor1550 = (float)(1000000.0f * Math.pow(10, setValue)) / reading.adValue;
                    return true;
                case Wave1577:
                    calib.factor1577 = (float)(1000000.0f * Math.pow(10, setValue)) / reading.adValue;
                    return true;
                case Wave1490:
                    calib.factor1490 = (float)(1000000.0f * Math.pow(10, setValue) / reading.adValue);
                    Log.d(TAG,"(Math.pow(10, setValue)="+Math.pow(10, setValue)+" \r\n" +
                            "((Math.pow(10, setValue) * 1000000)="+(float)(1000000.0f * Math.pow(10, setValue))+"\r\n" +
                            "validPon.ponAdValue ="+reading.adValue+"\r\n" +
                            "wave1490CalibrationValue ="+calib.factor1490
                    );
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 重置校准
     */
    public boolean resetCalibration() {
        // Replaces the calibration shared by every instance and writes the defaults straight to
        // the file.
        calib = new CalibData();
        return saveCalibration();
    }

    /**
     * 设置校准可用 true可用
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // Persists immediately, together with any unsaved calibrate changes.
        calib.enabled = enabled;
        saveCalibration();
    }

}
