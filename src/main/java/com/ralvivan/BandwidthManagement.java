/*
 * A controller thread starts threadCount Worker threads, then polls every 100 ms until an end
 * condition appears. It turns the shared byte counter into per-second speeds for the notifier.
 * Workers and controller share only atomics and volatile fields: received bytes, the
 * connect-timeout count, stopped, forced and the first error code. configure and setTimeouts take
 * reliable effect only when called before start.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.BandwidthMeterKit;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StBandwidthMeter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One bandwidth test: threads download the hosts' files over HTTP (thread i from host i modulo
 * their number) until the test time is up, the files are done, it is stopped or a download fails.
 * Every second it notifies BandwidthMeterKit.WHAT, ARG1_WORKING, ARG2_WORKING_STAGE_2 with the
 * speeds in bytes per second: the last second's, the highest, the average and, after
 * StBandwidthMeter.EVA_LEAP seconds, the evaluation (the mean of the last EVA_LEAP seconds). It
 * ends with ARG1_STOPPED and the reason (or ARG1_ERROR and the error), then ARG1_END.
 */
public class BandwidthManagement extends Thread {
    /**
     * Whether a test is running.
     */
    public static volatile boolean running;

    private final IHandlerLikeNotify notify;
    private final String[] hosts;
    private int threadCount = StBandwidthMeter.DEFAULT_THREAD_COUNT;
    private int bufferSize = StBandwidthMeter.DEFAULT_THREAD_BUFFER;
    private int maxSeconds = StBandwidthMeter.DEFAULT_MAXIMUM_TIMEOUT;
    private int connectTimeoutCount = StBandwidthMeter.DEFAULT_CONNECT_TIMEOUT_COUNT;
    private int httpTimeout = StBandwidthMeter.DEFAULT_HTTP_TIMEOUT;
    private int socketTimeout = StBandwidthMeter.DEFAULT_SOCKET_TIMEOUT;
    /**
     * Bytes read by all workers together; the only source of the speeds.
     */
    private final AtomicLong received = new AtomicLong();
    private final AtomicInteger connectTimeouts = new AtomicInteger();
    /**
     * forced comes from stopTest or an interrupt of the controller. stopped tells the workers to
     * quit; it is set at the end or by a failing worker.
     */
    private volatile boolean forced;
    private volatile boolean stopped;
    /**
     * The first failure's ARG2 code, or 0 while there is none. Once it is nonzero the controller
     * ends with ARG1_ERROR.
     */
    private volatile int error;

    public BandwidthManagement(IHandlerLikeNotify notify, String hosts) {
        this.notify = notify;
        // Hosts may be separated by semicolons, commas or whitespace: "a;b, c" gives three hosts.
        this.hosts = hosts.trim().split("[;,\\s]+");
    }

    public void configure(int threadCount, int bufferSize) {
        this.threadCount = threadCount;
        this.bufferSize = bufferSize;
    }

    /**
     * The test time in seconds, the connect timeouts tolerated, and the HTTP connect and socket
     * read timeouts in milliseconds.
     */
    public void setTimeouts(int maxSeconds, int connectTimeoutCount, int httpTimeout, int socketTimeout) {
        this.maxSeconds = maxSeconds;
        this.connectTimeoutCount = connectTimeoutCount;
        this.httpTimeout = httpTimeout;
        this.socketTimeout = socketTimeout;
    }

    public void stopTest() {
        forced = true;
    }

    @Override
    public void start() {
        running = true;
        super.start();
    }

    @Override
    public void run() {
        List<Worker> workers = new ArrayList<>();
        for (int i = 0; i < threadCount; i++) {
            // Hosts are handed out round robin: with 4 threads and hosts a, b and c, the workers
            // get a, b, c, a.
            workers.add(new Worker(hosts[i % hosts.length]));
            workers.get(i).start();
        }
        notify.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_WORKING, BandwidthMeterKit.ARG2_WORKING_STAGE_1, null);
        long begin = System.currentTimeMillis();
        long tick = begin;
        long atTick = 0;
        float maximum = 0;
        List<Float> speeds = new ArrayList<>();
        int arg1 = BandwidthMeterKit.ARG1_STOPPED;
        int arg2 = 0;
        BandwidthMeterKit kit = null;
        // arg2 stays 0 while the test runs. The first end condition sets it, and the loop takes
        // one last sample before leaving.
        while (arg2 == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a forced stop.
                forced = true;
            }
            long now = System.currentTimeMillis();
            boolean downloading = false;
            for (Worker worker : workers) {
                downloading |= worker.isAlive();
            }
            // End checks in priority order: a worker error, then a forced stop, then the time
            // limit, and last all workers having finished their files.
            if (error != 0) {
                arg1 = BandwidthMeterKit.ARG1_ERROR;
                arg2 = error;
            } else if (forced) {
                arg2 = BandwidthMeterKit.ARG2_END_BY_FORCE;
            } else if (now - begin >= maxSeconds * 1000L) {
                arg2 = BandwidthMeterKit.ARG2_END_WITH_TIME_UP;
            } else if (!downloading) {
                arg2 = BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL;
            }
            // A sample is taken each full second, and once more at the end, so the final kit
            // covers the tail. The now > tick test keeps the division off zero. For example,
            // 250000 bytes in 1000 ms gives a current speed of 250000 bytes per second.
            if (now - tick >= 1000 || (arg2 != 0 && now > tick)) {
                long total = received.get();
                float current = (total - atTick) * 1000f / (now - tick);
                speeds.add(current);
                maximum = Math.max(maximum, current);
                kit = new BandwidthMeterKit();
                kit.setCurrent(current);
                kit.setMaximum(maximum);
                // The average covers the whole test so far, not the samples: 3000000 bytes after
                // 4000 ms gives 750000.
                kit.setAverage(total * 1000f / (now - begin));
                kit.setEvaluation(evaluation(speeds));
                tick = now;
                atTick = total;
                if (arg2 == 0) {
                    // The ending sample is not sent as stage 2; it goes out with the final reason
                    // below.
                    notify.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_WORKING, BandwidthMeterKit.ARG2_WORKING_STAGE_2, kit);
                }
            }
        }
        // Tells the workers to stop reading, then disconnects their open connections.
        stopped = true;
        for (Worker worker : workers) {
            worker.disconnect();
        }
        // recheckEva runs only when an evaluation exists, that is, once at least EVA_LEAP samples
        // were taken.
        if (kit != null && kit.getEvaluation() >= 0) {
            kit.recheckEva();
        }
        notify.onNotify(BandwidthMeterKit.WHAT, arg1, arg2, kit);
        // Cleared before ARG1_END, so a listener handling ARG1_END already sees no running test.
        running = false;
        notify.onNotify(BandwidthMeterKit.WHAT, BandwidthMeterKit.ARG1_END, 0, kit);
    }

    /**
     * The mean of the last EVA_LEAP speed samples, or -1 when there are fewer. With EVA_LEAP 3 and
     * samples 100, 200, 300, 400 it gives 300.
     */
    private static float evaluation(List<Float> speeds) {
        int leap = StBandwidthMeter.EVA_LEAP;
        if (leap < 1 || speeds.size() < leap) {
            return -1;
        }
        float sum = 0;
        for (float speed : speeds.subList(speeds.size() - leap, speeds.size())) {
            sum += speed;
        }
        return sum / leap;
    }

    /**
     * Downloads one file, again after a connect or read timeout, until it ends or the test stops.
     */
    private final class Worker extends Thread {
        private final String url;
        private volatile HttpURLConnection connection;

        Worker(String url) {
            this.url = url;
            setDaemon(true);
        }

        @Override
        public void run() {
            // Loops only to retry after a connect or read timeout. A finished download returns,
            // and any other failure sets stopped.
            while (!stopped) {
                try {
                    download();
                    return;
                } catch (SocketTimeoutException e) {
                    // The count is shared by all workers, so the limit covers the whole test: with
                    // a limit of 2, the third timeout in any thread fails it.
                    if (connectTimeouts.incrementAndGet() > connectTimeoutCount) {
                        fail(BandwidthMeterKit.ARG2_ERROR_TOO_MANY_CONNECT_TIMEOUT);
                    }
                } catch (IOException | RuntimeException e) {
                    fail(BandwidthMeterKit.ARG2_ERROR_WORKER_THREAD_EXCEPTION);
                }
            }
        }

        private void download() throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(httpTimeout);
            connection.setReadTimeout(socketTimeout);
            // An HTTP error status ends the whole test, not just this worker.
            if (connection.getResponseCode() >= 400) {
                fail(BandwidthMeterKit.ARG2_ERROR_WORKER_THREAD_BAD_RESPONSE_CODE);
                return;
            }
            byte[] buffer = new byte[bufferSize];
            try (InputStream in = connection.getInputStream()) {
                int n;
                // Checking stopped before each read lets a worker quit between buffers. A read
                // returning 0 or -1 ends the file.
                while (!stopped && (n = in.read(buffer)) > 0) {
                    received.addAndGet(n);
                }
            }
        }

        private void fail(int code) {
            // Only the first error is kept, and none once the test has stopped, so the reported
            // failure is the earliest one.
            if (!stopped && error == 0) {
                error = code;
            }
            stopped = true;
        }

        void disconnect() {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
