/*
 * Runs calibration of a serial-attached optical power device. connect stores the UI callback,
 * opens the serial port named by DeviceControl and powers the device on. Opening the port starts
 * two threads: one pushes raw serial chunks into calibrator.dataQueue, the other runs the
 * calibrator loop, which delivers readings to ponListener. After reset, ponListener zeroes dark
 * current wavelength by wavelength. After startCalibration, it calibrates the one chosen
 * wavelength. Results go back through the stored callback. disconnect stops the loop and the
 * reader, closes the port and powers off.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.NewPonOpenApi;
import com.ralvivan.support.openapi.NewPonOpenApi.PonWavelength;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PonPresenter  {
    /**
     * Tag used for every Log call in this class.
     */
    private static String logTag = "PonPresenter";

    /** 1 -1550波长是否完成 */
    private boolean wave1550Done = false;
    /** 1 -1577波长是否完成 */
    private boolean wave1577Done = false;
    /** 1 -1270波长是否完成 */
    private boolean wave1270Done = false;
    /** 1 -1310波长是否完成 */
    private boolean wave1310Done = false;
    /** 1 -1490波长是否完成 */  
    private boolean wave1490Done = false;
    /** 1 -正在校准 */
    private boolean calibrating = false;
    /** 1 -正在消暗电流 */
    private boolean currentRunning = false;
    /** 1 -打开串口之后一直循环读取数据 */
    private volatile boolean reading = true;
    /** 1 -上报消暗电流 */
    private NewPonOpenApi.NewPonUiCallBack callback;
    /** 1 -单例*/
    private static PonPresenter instance;

    private FileDescriptor serialFd = null;
    private FileOutputStream serialOutput = null;
    
    /**
     * Level passed to calibrator.calibrate; reset sets it to 0 and startCalibration sets the
     * caller's level.
     */
    private float current = 0;
    private PonWavelength wavelength = PonWavelength.Wave1310;
    /**
     * Static and replaced by every constructor call, so all instances share the most recently
     * built calibrator.
     */
    private static PonCalibrator calibrator;

    public PonPresenter() {
        calibrator = new PonCalibrator();
    }

    /**
     * 1 - 打开串口
     */
    private boolean openSerial() {

        final DeviceControl DC = DeviceControl.getInstance();
        final String deviceName = DC.getSerialPortPath();
        final int baudrate = DC.getBaudRate();
        // Returns false without touching the port when no path is configured or the baud rate is
        // 0.
        if (deviceName == null || baudrate == 0)
            return false;
        try {

            // Closes a descriptor left from an earlier open before opening again.
            if (serialFd != null) {
                SerialPort.close(serialFd);
                serialFd = null;
            }
            // 258 = O_RDWR | O_NOCTTY
            serialFd = SerialPort.open(deviceName, baudrate, 258);
            Log.d(logTag, "openSerial: " + "serial<" + deviceName + " ---- " + baudrate + ">" + "opened");
            // The calibrator loop and the serial reader run on separate threads, linked only
            // through calibrator.dataQueue.
            new Thread(){
                public void run() {
                    calibrator.runLoop(ponListener);
                };
            }.start();
            new Thread(){
                public void run() {
                    readSerialLoop();
                };
            }.start();
            return true;
        } catch (Exception e) {
            Log.e(logTag, "openSerial: ", e);
            return false;
        }
    }

    /** 1 -"读取串口数据并存到队列"的轮询 */
    private void readSerialLoop(){
        // Set back to true so a reopened port is read again after closeSerial cleared the flag.
        reading = true;
        FileInputStream readerStream = new FileInputStream(serialFd);
        byte[] recvTemp = new byte[1024];
        int readOneTime;
        try {
            do {
                // Blocks until data arrives. A result of 0 or less clears reading and ends the
                // loop for good.
                readOneTime = readerStream.read(recvTemp);
                if (readOneTime > 0) {
                    // For example, 5 bytes received give a 5-byte array that is queued and logged
                    // in hex.
                    byte[] data = new byte[readOneTime];
                    System.arraycopy(recvTemp,0,data,0,data.length);
                    calibrator.dataQueue.put(data);
                    Log.v(logTag, "startReaderByte[n]-->" + bytesToHex(data));
                }else{
                    reading = false;
                    break;
                }
            } while (reading);
        } catch (IOException e) {
            Log.e(logTag, "startReaderByte: ", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(logTag, "startReaderByte: end");
    }

    /** 1 -关闭串口 */
    private void closeSerial() {
        // Stops the calibrator loop first, then clears the read flag, then closes the descriptor.
        calibrator.stopLoop();
        reading = false;
        SerialPort.close(serialFd);
    }

    /** 1 -重置：开始消暗电流并清除各波长状态 */
    public void reset() {
        // Marks dark-current zeroing as running and clears every wavelength's done flag, so all
        // must be zeroed again.
        currentRunning = true;
        current = 0;
        wave1550Done = false;
        wave1270Done = false;
        wave1310Done = false;
        wave1490Done = false;
        wave1577Done = false;
    }

    public boolean isDeviceReady(){
        return calibrator.resetCalibration();
    }
    public boolean isDeviceOk(){
        return calibrator.isEnabled();
    }

    /** 1 -断开：关闭串口并关闭电源 */
    public boolean disconnect(){
        closeSerial();
        instance = null;
        // switchPower always returns true, so disconnect returns true once closeSerial returns.
        if (switchPower(false))
            return true;
        return false;
    }

    /** 1 -切换电源 */
    private boolean switchPower(boolean openPower){
        final DeviceControl DC = DeviceControl.getInstance();
        if (openPower) {
            DC.powerOn();
        } else {
            DC.powerOff();
        }
        return true;
    }

    /** 1 -开启或关闭电源 */
    private boolean applyPower(boolean enable) {
        return switchPower(enable);
    }

    /** 1 -开始校准 */
    public void startCalibration(PonWavelength wavelength,float currentLevel){
        // Only readings whose wavelength equals the one given here are calibrated, and only one
        // reading is used per call.
        calibrating = true;
        current = currentLevel;
        this.wavelength = wavelength;
    }
    
    /** 1 -设置校准器工作状态 */
    public void setDeviceEnabled(boolean working){
        calibrator.setEnabled(working);
    }

    /** 1 -连接：打开串口并开启电源 */
    public boolean connect(NewPonOpenApi.NewPonUiCallBack callBack) {
        callback = callBack;
        boolean isConnected = openSerial();
        // Power is switched on only after the port opened.
        if(isConnected) return applyPower(true);
        return false;
    }

    private PonDataListener ponListener = new PonDataListener() {

        @Override
        public void onReading(PonReading data) {
            /** 1 -换算单位 */
            calibrator.translateUnit(data);
            /** 1 -是否正在消暗电流 */
            if(currentRunning && data!=null){
                // 0 -消暗电流
                boolean isSuccess = calibrator.calibrate(0,current,data);
                // A false result stops zeroing and reports to the callback with the false flag.
                if(!isSuccess){
                    currentRunning = false;
                    callback.reportMessage("消暗电流成功","",isSuccess);
                }else{
                    // Each successful reading marks its own wavelength done, once. A reading for a
                    // wavelength already done falls through to the completion check. For example,
                    // with 1310, 1490 and 1550 done, the next 1310 reading ends the run:
                    // calibration is saved and success is reported. The other completed set is
                    // 1310, 1490, 1577 and 1270.
                    if(data.wavelength==PonWavelength.Wave1310&&!wave1310Done){
                        wave1310Done = isSuccess;
                        Log.d(logTag,data.wavelength+"消暗电流成功");
                    }else if(data.wavelength==PonWavelength.Wave1490&&!wave1490Done){
                        wave1490Done = isSuccess;
                        Log.d(logTag,data.wavelength+"消暗电流成功");
                    }else if(data.wavelength==PonWavelength.Wave1270&&!wave1270Done){
                        wave1270Done = isSuccess;
                        Log.d(logTag,data.wavelength+"消暗电流成功");
                    }else if(data.wavelength==PonWavelength.Wave1550&&!wave1550Done){
                        wave1550Done = isSuccess;
                        Log.d(logTag,data.wavelength+"消暗电流成功");
                    }else if(data.wavelength==PonWavelength.Wave1577&&!wave1577Done){
                        wave1577Done = isSuccess;
                        Log.d(logTag,data.wavelength+"消暗电流成功");
                    }else if(wave1310Done&&wave1490Done&&wave1550Done
                            ||wave1310Done&&wave1490Done&&wave1577Done&&wave1270Done){
                        currentRunning = false;
                        calibrator.saveCalibration();
                        callback.reportMessage("消暗电流成功","",isSuccess);
                    }
                }
                
                
            }else if(data!=null&&calibrating&&data.wavelength==wavelength){
                /** 1 -当前是否在校准状态 */
                // 1 -校准
                boolean isSuccess = calibrator.calibrate(1,current,data);
                if(!isSuccess){
                    calibrating = false;
                    callback.reportMessage(data.wavelength+"校准失败","",isSuccess);
                }else{
                    calibrating = false;
                    calibrator.saveCalibration();
                    callback.reportMessage(data.wavelength.toString()+data.wavelength+"校准成功","",isSuccess);
                }
            }
        }

        @Override
        public void onValue(NewPonOpenApi.PonUiValueBean bean) {
            // Passes the value on only when both the callback and the bean are present.
            if(callback!=null){
                if(bean!=null)  callback.reportPonValue(bean);
            }
        }
    };


    /** 1 -字节数组转为十六进制字符串 */
    private static String  bytesToHex(byte[] bytes){
        // Negative bytes are masked to 0..255 and values below 0x10 get a leading zero. For
        // example, bytes 0x0A and 0xFF give "0a ff ", each followed by a space. An empty array
        // gives an empty string.
        int[] myBytes = new int[bytes.length];
        String falg = "";
        String hv="";
        for (int i = 0; i < bytes.length; i++) {
            myBytes[i] = bytes[i];
            if(myBytes[i]<0){
                myBytes[i]=myBytes[i]&0xff;
            }
            if(myBytes[i]<0x10){
                hv = "0" + Integer.toHexString(myBytes[i])+" ";
            }else{
                hv = Integer.toHexString(myBytes[i])+" ";
            }
            falg+=hv;
        }
        return falg;
    }

}
