/*
 * Measures PON optical power for one chosen wavelength through the shared OpticalPowerHelper.
 * start(WaveLength) sets the helper up in PON mode if needed, selects the wavelength, registers
 * onNewPowerReceived and waits briefly for a first reading. The listener queues only samples whose
 * wavelength matches orderedWaveLengthBase. getPower then takes one queued sample, and stop
 * uninitializes the helper. The queue, orderedWaveLengthBase and orderedReporting are shared
 * between the listener callbacks and the synchronized public methods, so start must succeed before
 * getPower is called.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.AppRuntime;
import com.ralvivan.OpticalPowerHelper;
import com.ralvivan.WaveLengthType;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Pon光功率测试
 */

public final class StPonTest {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
     * single instance.
     */
    static StPonTest mSinglton = null;

    private final OpticalPowerHelper mOpticalPowerHelper = OpticalPowerHelper.getInstance();
    /**
     * Holds readings from the listener until start or getPower polls them. With a capacity of
     * 1000, add throws IllegalStateException when the queue is full; the listener catches and logs
     * it, and that sample is dropped.
     */
    private final ArrayBlockingQueue<OpticalPower> rslts = new ArrayBlockingQueue<OpticalPower>(1000);
    /**
     * Set once startReading has registered the listener; getPower throws while it is false.
     */
    private boolean orderedReporting = false;
    /**
     * Compared by identity in the listener, so readings for any other wavelength never reach the
     * queue.
     */
    private WaveLengthType orderedWaveLengthBase = null;
    OpticalPowerHelper.PowerListener onNewPowerReceived = new OpticalPowerHelper.PowerListener() {

	@Override
	public void onNewPowerReceived(OpticalPowerHelper.PowerSample lk) {
	    if ((lk != null)
		    && (lk.getWaveLengthType() != null)
		    && (lk.getWaveLengthType() == orderedWaveLengthBase))
	    {
		try {
		    // The helper's wavelength type is converted with toSdk to the public WaveLength, which
		    // is stored together with the power value.
		    rslts.add(new OpticalPower(lk.getWaveLengthType().toSdk(), lk.getPower()));
		} catch (Exception e) {
		    e.printStackTrace();
		}

	    }
	}
    };

    private StPonTest() {
    }

    public static synchronized StPonTest getInstance() {
        if (mSinglton == null) {
            mSinglton = new StPonTest();
        }
        return mSinglton;
    }

    /**
     * 等待该方法执行完，才允许调用start,才允许唤醒主线程
     * 
     * @return
     */
    public synchronized OpticalPower getPower() throws IllegalStateException {
        // Requires both an inited helper and a registered listener; otherwise the caller gets
        // IllegalStateException.
        if ((!mOpticalPowerHelper.isInited()) || (!orderedReporting)) { throw new IllegalStateException(
                "please invoke start(WaveLength)first");
        }

        if ((mOpticalPowerHelper == null) || (!mOpticalPowerHelper.isInited())) { return null; }

        OpticalPower rslt = null;
        try {
            // Waits up to 20 seconds for one reading. On timeout or interruption rslt stays null
            // and null is returned; the interrupt is only logged.
            rslt = rslts.poll(20000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (rslt != null) {
            return rslt;
        } else {
            return null;
        }
    }

    /**
     * 波长必选其一
     * 
     * @param waveLength
     * @return true--该波长可用
     * @throws InterruptedException
     * @throws IllegalStateException
     */
    public synchronized boolean start(WaveLength waveLength)
            throws InterruptedException
    {
        try {
            // An unmapped nanometer value becomes IllegalArgumentException, which is caught below
            // so that start returns false.
            WaveLengthType wLengthType = WaveLengthType.fromNanometers(waveLength.getWaveLenthByNm());
            if (wLengthType == null) { throw new IllegalArgumentException(); }

            boolean result = false;

            OpticalPower rslt = null;

            try {
                // Cold path: the helper is initialised, put in PON mode, given the wavelength and
                // put in reading state, in that order, before the listener is registered.
                if (!mOpticalPowerHelper.isInited()) {
                    mOpticalPowerHelper.init();

                    // 通知底层测pon光
                    mOpticalPowerHelper.setPonMode();

                    mOpticalPowerHelper.setWaveLength(wLengthType);
                    orderedWaveLengthBase = wLengthType;
                    mOpticalPowerHelper.setReadingState();
                    {
                        mOpticalPowerHelper.startReading(onNewPowerReceived);
                        orderedReporting = true;
                    }

                    // 清空线索
                    {
                        // Drops old readings so the 2 second wait below succeeds only on a sample
                        // taken after this start.
                        rslts.clear();
                    }

                    // 等待监测
                    rslt = rslts.poll(2000, TimeUnit.MILLISECONDS);
                    // Success means at least one matching reading arrived within 2 seconds; the
                    // sample itself is discarded.
                    result = rslt != null;
                } else {
                    if (!orderedReporting) {
                        mOpticalPowerHelper.startReading(onNewPowerReceived);
                        orderedReporting = true;

                    }
                    // Wavelength switch; queued readings of the old wavelength are dropped so the
                    // poll only sees readings of the new one.
                    if (!(orderedWaveLengthBase == wLengthType)) {
                        mOpticalPowerHelper.setWaveLength(wLengthType);
                        orderedWaveLengthBase = wLengthType;
                        mOpticalPowerHelper.setReadingState();

                        // 波长已切换，等待期间被中断时不释放资源
                        result = true;
                        rslts.clear();
                        rslt = rslts.poll(2000, TimeUnit.MILLISECONDS);
                        result = rslt != null;
                    } else {
                        // The same wavelength is already active, so nothing is reconfigured and no
                        // reading is awaited.
                        result = true;
                    }
                }
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Any false outcome uninitializes the helper, including a timeout, an IOException
                // or an exception passing through. The next start then takes the cold path again.
                if (!result) {
                    mOpticalPowerHelper.uninit();
                }
            }

            // Only a successful start notifies AppRuntime.
            if (result)
                AppRuntime.getInstance().notifyStopped();

            return result;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Logged, then rethrown; the finally block above has already run.
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 停止监测光功率，释放一些必要资源； 如果将来还想使用，重新调用start(WaveLength)即可；
     */
    public synchronized void stop() {
        // Also locks the helper object itself while uninitializing it.
        synchronized (mOpticalPowerHelper) {
            {
                mOpticalPowerHelper.uninit();
            }
        }
    }

    /**
     * 波长--nm 波长列表
     */
    public enum WaveLength {
        WL850nm(850),
        WL1300nm(1300),
        WL1310nm(1310),
        WL1490nm(1490),
        WL1550nm(1550),
        WL1577nm(1577),
        WL1625nm(1625),
        WL1270nm(1270);

        private WaveLength(int waveLenthByNm) {
            mWaveLenthByNm = waveLenthByNm;
        }

        private int mWaveLenthByNm = 0;

        public int getWaveLenthByNm() {
            return mWaveLenthByNm;
        }
    }

    /**
     * Pair of wavelength and power in dBm; it is built only by the listener from a received
     * sample.
     */
    public final static class OpticalPower {
        private WaveLength wavelength;
        private double dbm;

        /* 功率--dbm */
        public double getPowerByDbm() {
            return dbm;
        }

        /* 波长对象 */
        public WaveLength getWaveLenth() {
            return wavelength;
        }

        private OpticalPower(WaveLength waveLength, double opticalPower) {
            this.wavelength = waveLength;
            this.dbm = opticalPower;
        }
    }

}
