/*
 * A single shared instance drives the chipset over a serial line. start holds the Xdsl function,
 * opens the port and probes the condition table, and only then reports RUNNING; stop closes the
 * port and drops the function. queryBundles asks for one table through query, which writes the
 * category name and collects the answer's rows, then shapes them into bundles of strings with the
 * row classes. The methods that touch the port are synchronized, so a query never interleaves with
 * start or stop.
 */
package com.ralvivan;

import android.os.Bundle;

import com.ralvivan.XdslKeys.Category;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * xDSL 芯片组服务：芯片组在主串口上（上电 Xdsl 功能后），按表名（{@link Category} 的名字一行）
 * 查询，芯片组逐行回答 "名称: 值"，以空行结束；各参数行类把这些行整理成 Bundle（phy_name、
 * phy_up、phy_down）。
 */
public final class XdslManager {
    private static final String TAG = "XdslManager";
    /** 等待芯片组回答的次数（每次至多 50 ms） */
    private static final int ANSWER_WAITS = 60;
    private static XdslManager instance;

    public enum Status {
        STOPPED, STARTING, RUNNING
    }

    /**
     * Volatile so that getStatus, which takes no lock, sees the latest value written under the
     * lock.
     */
    private volatile Status status = Status.STOPPED;
    private FileDescriptor fd;
    private FileInputStream input;
    private FileOutputStream output;

    private XdslManager() {
    }

    public static synchronized XdslManager getInstance() {
        if (instance == null) {
            instance = new XdslManager();
        }
        return instance;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Powers the chipset and opens its line; true once it answers (RUNNING), else all is undone.
     */
    public synchronized boolean start() throws InterruptedException {
        if (status == Status.RUNNING) {
            return true;
        }
        // STARTING keeps queryBundles out until the probe below succeeds; query itself does not
        // check the status.
        status = Status.STARTING;
        DeviceControl device = DeviceControl.getInstance();
        try {
            device.hold(DeviceControl.FunctionId.Xdsl);
            fd = SerialPort.open(device.getSerialPortPath(), device.getBaudRate(), 258);
            input = new FileInputStream(fd);
            output = new FileOutputStream(fd);
        } catch (IOException | RuntimeException e) {
            XdslLog.print(TAG, "start: " + e);
            // stop also releases the Xdsl hold and resets the status, whichever step failed.
            stop();
            return false;
        }
        // The condition table serves as a probe: the chipset counts as up only once it answers.
        if (query(Category.Condtion) == null) {
            stop();
            return false;
        }
        status = Status.RUNNING;
        return true;
    }

    public synchronized void stop() {
        if (fd != null) {
            SerialPort.close(fd);
            fd = null;
        }
        DeviceControl.getInstance().drop(DeviceControl.FunctionId.Xdsl);
        status = Status.STOPPED;
    }

    /**
     * The table's rows as bundles: the condition table as one bundle of its rows, the parameter
     * and error tables one bundle per row kind. Null while not running or when the chipset does
     * not answer.
     */
    public synchronized List<Bundle> queryBundles(Category category) {
        Map<String, Object> rows = status == Status.RUNNING ? query(category) : null;
        if (rows == null) {
            return null;
        }
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        switch (category) {
            case Condtion:
                maps.add(rows);
                break;
            case Params:
                ChannelRateInfo channel = new ChannelRateInfo();
                channel.setParams(rows);
                LineAttnItem attenuation = new LineAttnItem();
                attenuation.load(rows);
                // Five bundles in this order: the fast and interleaved maps of ChannelRateInfo,
                // then MaxSpeedLabels, SnrMarginRow and LineAttnItem.
                maps.addAll(Arrays.asList(channel.buildFastMap(), channel.buildInterleavedMap(),
                        new MaxSpeedLabels().buildMap(rows), new SnrMarginRow().buildMap(rows), attenuation.toMap()));
                break;
            default:
                // Every other category, here ErrorStatistics, gives four bundles in this array's
                // order.
                for (PhyInfoBase row : new PhyInfoBase[]{new HecNameValue(), new FecNameValue(), new NcdItem(), new LosLabels()}) {
                    maps.add(row.buildMap(rows));
                }
                break;
        }
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (Map<String, Object> map : maps) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Values become text through String.valueOf, so a null value is stored as "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            bundles.add(bundle);
        }
        return bundles;
    }

    /**
     * Asks for a table; its rows by name, or null when no answer ends in time.
     */
    private Map<String, Object> query(Category category) {
        try {
            output.write((category.name() + "\n").getBytes("UTF-8"));
            Map<String, Object> rows = new HashMap<String, Object>();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // The wait count grows only while no byte is waiting. The limit of 60 waits of at most
            // 50 ms each, about 3 s, therefore bounds idle time, not the whole answer.
            for (int wait = 0; wait < ANSWER_WAITS; ) {
                if (input.available() == 0) {
                    wait++;
                    SerialPort.selectForReading(fd, 50);
                    continue;
                }
                int b = input.read();
                // Bytes gather until a '\n' and are decoded as UTF-8 only per whole line, so a
                // multi-byte character split across reads stays intact. A '\n' with nothing
                // gathered since the last one ends the answer.
                if (b != '\n') {
                    line.write(b);
                } else if (line.size() == 0) {
                    return rows;
                } else {
                    // The split is at the first ": " only, so "A: b: c" stores "b: c" under "A". A
                    // line without ": " stores an empty value, and a repeated name keeps its last
                    // value.
                    String[] row = line.toString("UTF-8").split(": ", 2);
                    rows.put(row[0], row.length > 1 ? row[1] : "");
                    line.reset();
                }
            }
            XdslLog.print(TAG, "no answer to " + category);
        } catch (IOException e) {
            XdslLog.print(TAG, category + ": " + e);
        }
        return null;
    }
}
