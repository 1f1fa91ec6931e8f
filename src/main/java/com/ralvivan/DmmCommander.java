/*
 * Drives a digital multimeter over a serial port. The constructor registers one blocking request
 * per command with a CommandTransceiver, init opens the device and starts the port, and each read
 * or measure call sends an 8-byte command and waits for an 8-byte reply. FrameSplitter cuts the
 * incoming bytes into DmmFrame objects, DmmRequest turns a frame into a DmmResult, and doRequest
 * checks its status, retrying once on a checksum error. measure converts a DmmResult into the
 * SDK's StDmmTest.DmmResult with sign, unit and a normal or abnormal state. destroy closes both
 * the port and the device.
 */
package com.ralvivan;

import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.openapi.StDmmTest;
import com.ralvivan.support.util.CommandTransceiver;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ProtocolTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * 万用表封装
 */
public class DmmCommander  {
    private static final String TAG = "DmmBaseCommander";

    /**
     * Created in the constructor and holding one DmmRequest per DmmCommandType; init must start it
     * before any request, and release and destroy close it.
     */
    private CommandTransceiver<DmmCommandType, DmmStatus, DmmFrame> port;

    private DmmCommander() {
        DeviceControl y = DeviceControl.getInstance();
        final String serialName = y.getDmmSerialName();
        final int baudrate = y.getDmmBaudRate();
        DebugLog.info("DMM", "open DMM, serial->" + serialName + ", baud rate->" + baudrate);

        // Serial name and baud rate come from the DeviceControl singleton; the port is only
        // created here and is started later by init.
        port = CommandTransceiver.create(serialName, baudrate);

        // Every DmmCommandType constant, 17 in all, gets one DmmRequest here, and doRequest looks
        // the executor up by the same type. Each request lists its own reply status together with
        // NoFuc and ChkErr, and doRequest tells these three apart.
        port.register(DmmCommandType.Active,
                new DmmRequest(DmmCommandType.Active, DmmStatus.Active, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.Dc,
                new DmmRequest(DmmCommandType.Dc, DmmStatus.Dc, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.Ac,
                new DmmRequest(DmmCommandType.Ac, DmmStatus.Ac, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.EndAc,
                new DmmRequest(DmmCommandType.EndAc, DmmStatus.EndAc, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.Lr,
                new DmmRequest(DmmCommandType.Lr, DmmStatus.Lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.EndLr,
                new DmmRequest(DmmCommandType.EndLr, DmmStatus.EndLr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.Cp,
                new DmmRequest(DmmCommandType.Cp, DmmStatus.Cp, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.Is,
                new DmmRequest(DmmCommandType.Is, DmmStatus.Is, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.IfCanExit,
                new DmmRequest(DmmCommandType.IfCanExit, DmmStatus.IfCanExit, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.jzIsCanExit,
                new DmmRequest(DmmCommandType.jzIsCanExit, DmmStatus.jzIsCanExit, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j100lr,
                new DmmRequest(DmmCommandType.j100lr, DmmStatus.j100lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j600lr,
                new DmmRequest(DmmCommandType.j600lr, DmmStatus.j600lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j1000lr,
                new DmmRequest(DmmCommandType.j1000lr, DmmStatus.j1000lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j2000lr,
                new DmmRequest(DmmCommandType.j2000lr, DmmStatus.j2000lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j5600lr,
                new DmmRequest(DmmCommandType.j5600lr, DmmStatus.j5600lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j10000lr,
                new DmmRequest(DmmCommandType.j10000lr, DmmStatus.j10000lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        port.register(DmmCommandType.j20000lr,
                new DmmRequest(DmmCommandType.j20000lr, DmmStatus.j20000lr, DmmStatus.NoFuc, DmmStatus.ChkErr));
        // The splitter turns the raw received bytes into 8-byte DmmFrame objects, which the
        // requests then receive in parseResponse.
        port.setParser(new FrameSplitter());
    }

    /**
     * Each call builds a new commander with its own transceiver; the caller must still call init
     * before reading.
     */
    public static final DmmCommander create() {
        return new DmmCommander();
    }

    public DmmResult readAc() throws InterruptedException {
        return request(DmmCommandType.Ac);
    }

    /**
     * True whenever doRequest returns any result; a null reply, an I/O error, a null status or a
     * second checksum error all give false. A NoFuc reply throws IllegalAccessError out of this
     * method instead of returning.
     */
    public Boolean isActive() throws InterruptedException {
        final DmmResult result = request(DmmCommandType.Active);

        if (null == result) {
            return false;
        } else {
            return true;
        }
    }

    public DmmResult readCp() throws InterruptedException {
        return request(DmmCommandType.Cp);
    }

    public DmmResult readDc() throws InterruptedException {
        return request(DmmCommandType.Dc);
    }

    public DmmResult readEndAc() throws InterruptedException {
        return request(DmmCommandType.EndAc);
    }

    public DmmResult readEndLr() throws InterruptedException {
        return request(DmmCommandType.EndLr);
    }

    public DmmResult readIfCanExit() throws InterruptedException {
        return request(DmmCommandType.IfCanExit);
    }

    /**
     * Opens the device first and returns false without touching the port if that throws
     * IllegalStateException. An IllegalStateException from start closes the port again, while an
     * IOException only logs. After a successful start the caller is blocked for 500 ms before true
     * is returned.
     */
    public boolean init() {
        try {
            DeviceControl.getInstance().openDmm();
        } catch (IllegalStateException e) {
            Log.e(TAG, "init err--");
            return false;
        }
        try {
            port.start();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "init IOException");
            return false;
        } catch (IllegalStateException e) {
            port.close();
            Log.e(TAG, "init IllegalStateException");
            return false;
        }
        SystemClock.sleep(500);
        Log.e(TAG, "init");
        return true;
    }

    public DmmResult readIs() throws InterruptedException {
        return request(DmmCommandType.Is);
    }

    public DmmResult read10000lr() throws InterruptedException {
        return request(DmmCommandType.j10000lr);
    }

    public DmmResult read1000lr() throws InterruptedException {
        return request(DmmCommandType.j1000lr);
    }

    public DmmResult read100lr() throws InterruptedException {
        return request(DmmCommandType.j100lr);
    }

    public DmmResult read20000lr() throws InterruptedException {
        return request(DmmCommandType.j20000lr);
    }

    public DmmResult read2000lr() throws InterruptedException {
        return request(DmmCommandType.j2000lr);
    }

    public DmmResult read5600lr() throws InterruptedException {
        return request(DmmCommandType.j5600lr);
    }

    public DmmResult read600lr() throws InterruptedException {
        return request(DmmCommandType.j600lr);
    }

    public DmmResult readJzIsCanExit() throws InterruptedException {
        return request(DmmCommandType.jzIsCanExit);
    }

    public DmmResult readLr() throws InterruptedException {
        return request(DmmCommandType.Lr);
    }

    /**
     * Closes only the serial port and leaves the device open, unlike destroy.
     */
    public void release() {
        port.close();
    }

    /**
     * Closes the port before the device and returns true in every case, so nothing here is
     * reported through the result.
     */
    public boolean destroy() {
        port.close();
        DeviceControl.getInstance().closeDmm();
        Log.e(TAG, "uninit");
        return true;
    }

    /**
     * Whether the DMM answers.
     */
    public boolean isExist() {
        // An interrupt while waiting counts as absent, and the interrupt flag is set again so
        // callers further up can still see it.
        try {
            return isActive();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The five plain measurements differ only in command, SDK result type and unit; measure does
     * all the rest.
     */
    public StDmmTest.DmmResult directCurrent() {
        return measure(DmmCommandType.Dc, StDmmTest.DmmResultType.dc, "V");
    }

    public StDmmTest.DmmResult alternatingCurrent() {
        return measure(DmmCommandType.Ac, StDmmTest.DmmResultType.ac, "V");
    }

    public StDmmTest.DmmResult capacity() {
        return measure(DmmCommandType.Cp, StDmmTest.DmmResultType.cp, "uF");
    }

    public StDmmTest.DmmResult insulation() {
        return measure(DmmCommandType.Is, StDmmTest.DmmResultType.is, "MΩ");
    }

    public StDmmTest.DmmResult loopResistance() {
        return measure(DmmCommandType.Lr, StDmmTest.DmmResultType.lr, "Ω");
    }

    /**
     * Loop resistance in the range of the given ohms (100, 600, 1000, 2000, 5600, 10000, 20000);
     * null for another range.
     */
    public StDmmTest.DmmResult loopResistanceWithRange(int range) {
        // Builds the name from the range, e.g. 600 gives j600lr, and relies on the SDK result type
        // and DmmCommandType having a constant of that same name; valueOf throws
        // IllegalArgumentException if only the SDK type has it.
        for (StDmmTest.DmmResultType type : StDmmTest.DmmResultType.values()) {
            if (type.name().equals("j" + range + "lr")) {
                return measure(DmmCommandType.valueOf(type.name()), type, "Ω");
            }
        }
        return null;
    }

    /**
     * Whether the leads carry no dangerous voltage, so the user may leave the measurement.
     */
    public boolean isSafeExit() throws InterruptedException {
        // A null result from no reply, an I/O error or a rejected status counts as not safe;
        // getMode throws IllegalArgumentException for a mode byte no MeasureMode has.
        DmmResult result = readIfCanExit();
        return result != null && result.getMode() == DmmResult.MeasureMode.Safety;
    }

    /**
     * Same check as isSafeExit, but it sends the jzIsCanExit command instead of IfCanExit.
     */
    public boolean isJzSafeExit() throws InterruptedException {
        DmmResult result = readJzIsCanExit();
        return result != null && result.getMode() == DmmResult.MeasureMode.Safety;
    }

    /**
     * Delegates to destroy, so it closes the device as well as the port.
     */
    public boolean stop() {
        return destroy();
    }

    /**
     * One reading as the SDK reports it: a negative polarity makes the value negative; a range
     * overflow, high voltage or safety mode is abnormal and named in abnoralInfo. Null when the
     * DMM did not answer.
     */
    private StDmmTest.DmmResult measure(DmmCommandType command, StDmmTest.DmmResultType type, String unit) {
        DmmResult result;
        try {
            // An interrupt returns null and restores the thread's interrupt flag.
            result = request(command);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        // Text is null for replies whose status toResult does not convert, such as Active or
        // IfCanExit, so measuring with those commands gives null.
        if (result == null || result.getText() == null) {
            return null;
        }
        StDmmTest.DmmResult reading = new StDmmTest.DmmResult();
        reading.type = type;
        reading.unit = unit;
        DmmResult.MeasureMode mode = result.getMode();
        // The reply value is unsigned, so the sign comes from the mode byte: text 1.234 with mode
        // Negtive gives -1.234, and any other mode keeps it positive.
        reading.value = Double.parseDouble(result.getText()) * (mode == DmmResult.MeasureMode.Negtive ? -1 : 1);
        // Normal, AlternatingCurrent, Negtive and Positive count as normal; any other mode, e.g.
        // OutRange, marks the reading abnormal with abnoralInfo set to OutRange, while value is
        // still filled in.
        switch (mode) {
            case Normal:
            case AlternatingCurrent:
            case Negtive:
            case Positive:
                reading.state = StDmmTest.DmmReslutState.normal;
                break;
            default:
                reading.state = StDmmTest.DmmReslutState.abnormal;
                reading.abnoralInfo = mode.name();
        }
        return reading;
    }

    /**
     * Only IOException is caught and turned into null; InterruptedException and the
     * IllegalAccessError from a NoFuc reply pass through to the caller.
     */
    private DmmResult request(DmmCommandType type) throws InterruptedException {
                    try {
                        Log.v(TAG, "命令这这里下发");
                        return doRequest(type);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
        return null;
    }

    private DmmResult doRequest(DmmCommandType type) throws IOException, InterruptedException {
        // Uses the executor registered for this type in the constructor; NullValue.NULL is passed
        // because no command takes an argument.
        DmmRequest r = (DmmRequest) port.getExecutor(type);
        DmmResult result = r.execute(CommandTransceiver.NullValue.NULL);

        if (null == result) {
            return result;
        }

        // The status decides the outcome: a null status gives null, NoFuc throws
        // IllegalAccessError, ChkErr triggers exactly one more attempt with a fresh lookup, and
        // any other status is returned as it is.
        DmmStatus status = result.getStatus();
        if (null == status) {
            new Exception().printStackTrace();
            return null;
        } else if (DmmStatus.NoFuc == status) {
            throw new IllegalAccessError();
        } else if (DmmStatus.ChkErr == status) {
            // 校验错误，重新获取
            r = (DmmRequest) port.getExecutor(type);
            result = r.execute(CommandTransceiver.NullValue.NULL);

            if (null == result) {
                return result;
            }

            // The retried result goes through the same checks, but a second ChkErr gives null
            // instead of a further attempt.
            status = result.getStatus();
            if (null == status) {
                new Exception().printStackTrace();
                return null;
            } else if (DmmStatus.NoFuc == status) {
                throw new IllegalAccessError();
            } else if (DmmStatus.ChkErr == status) {
                // 重新获取后还是错误
                return null;
            } else {
                // 正确
                return result;
            }
        } else {
            // 正确
            return result;
        }
    }

    /**
     * Encodes a command as 8 bytes: 0xFF, the command id, five zero bytes and the bitwise
     * complement of the id as the last byte, so Dc with id 0x01 ends in 0xFE.
     */
    private static final class DmmCommand extends CommandTransceiver.ByteResponse {
        private final DmmCommandType mode;

        public DmmCommand(DmmCommandType type) {
            // Rejecting null here lets toBytes use mode without a check.
            if (null == type) {
                throw new NullPointerException();
            }
            this.mode = type;
        }

        @Override
        public byte[] toBytes() {
            return new byte[]{(byte) 0xFF, this.mode.getCmdId(), (byte)
                    0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) (this.mode.getCmdId() ^ -1)};
        }
    }

    /**
     * Command ids sent as the second byte of each request; each constant has a DmmStatus of the
     * same name, which the constructor gives its request as the expected reply.
     */
    private enum DmmCommandType {
        Dc((byte) 0x01),
        Lr((byte) 0x02),
        Cp((byte) 0x03),
        Is((byte) 0x04),
        IfCanExit((byte) 0x05),
        EndAc((byte) 0x21),
        EndLr((byte) 0x22),
        Ac((byte) 0x31),
        Active((byte) 0xFD),
        j100lr((byte) 0xA1),
        j600lr((byte) 0xA2),
        j1000lr((byte) 0xA3),
        j2000lr((byte) 0xA4),
        j5600lr((byte) 0xA5),
        j10000lr((byte) 0xA6),
        j20000lr((byte) 0xA7),
        jzIsCanExit((byte) 0xAA);

        private byte cmdId;

        DmmCommandType(byte id) {
            this.cmdId = id;
        }

        public byte getCmdId() {
            return cmdId;
        }
    }

    /**
     * Reply type bytes taken from the second byte of each frame; NoFuc and ChkErr are the two
     * error replies that doRequest handles for any command.
     */
    private enum DmmStatus {
        Dc((byte) 0x11),
        Lr((byte) 0x12),
        Cp((byte) 0x13),
        Is((byte) 0x14),
        IfCanExit((byte) 0x15),
        EndAc((byte) 0x21),
        EndLr((byte) 0x22),
        Ac((byte) 0x41),
        Active(((byte) (0xFD & 0xff))),
        NoFuc(((byte) (0xFB & 0xff))),
        ChkErr(((byte) (0xFC & 0xff))),
        j100lr(((byte) (0xB1 & 0xff))),
        j600lr(((byte) (0xB2 & 0xff))),
        j1000lr(((byte) (0xB3 & 0xff))),
        j2000lr(((byte) (0xB4 & 0xff))),
        j5600lr(((byte) (0xB5 & 0xff))),
        j10000lr(((byte) (0xB6 & 0xff))),
        j20000lr(((byte) (0xB7 & 0xff))),
        jzIsCanExit(((byte) (0xBB & 0xff)));

        private byte cmdId;

        DmmStatus(byte id) {
            this.cmdId = id;
        }

        public byte getCmdId() {
            return cmdId;
        }

        /**
         * Linear search over all constants; an unknown byte throws IllegalArgumentException, which
         * FrameSplitter uses to reject a frame.
         */
        public static DmmStatus fromCmdId(byte id) {
            for (DmmStatus status : values()) {
                if (id == status.getCmdId()) {
                    return status;
                }
            }

            throw new IllegalArgumentException();
        }
    }

    /**
     * Resynchronises on the byte stream: while at least 8 bytes are buffered it tries to match a
     * DmmFrame at the front.
     */
    private static final class FrameSplitter extends CommandTransceiver.ResponseParser<DmmFrame> {
        @Override
        public void parse(List<Byte> buffer, List<DmmFrame> frames) {
            // Stops once fewer than 8 bytes remain, leaving them in the buffer.
            while (buffer.size() > 0 && buffer.size() >= 8) {
                DmmFrame frame = new DmmFrame();
                // Parse gets a view of the whole buffer starting at index 0; the chained fields
                // read their bytes from the front.
                if (frame.parse(buffer.subList(0, buffer.size()))) {

                    // 尝试解析数据帧
                    try {
                        // Calling getType here rejects frames whose type byte is not a known
                        // DmmStatus before they reach a request.
                        frame.getType();
                        frames.add(frame);
                        Log.v(TAG, "整理出一个合法的帧：" + CommandTransceiver.ByteUtils.toHex(frame.toBytes()));
                    } catch (Exception e) {
                        Log.e(TAG, "发现一个不合法的帧：" + CommandTransceiver.ByteUtils.toHex(frame.toBytes()));
                    }
                    // A matched frame removes 8 bytes whether or not its type was known, so a
                    // frame with an unknown type is dropped rather than scanned again.
                    buffer.subList(0, 0 + frame.getLength()).clear();
                } else {
                    // 抛弃一个字节数据
                    Log.e(TAG, "舍弃一个不成帧的字节：" + CommandTransceiver.ByteUtils.toHex(buffer.get(0).byteValue()));
                    // No frame at the front: one byte is dropped and the loop tries again, so
                    // stray bytes before a 0xFF header are skipped one position at a time.
                    buffer.subList(0, 1).clear();
                }
            }
        }
    }

    /**
     * One blocking transaction per command type: it sends the fixed 8-byte command and turns the
     * received frame into a DmmResult; 6000L and the unabortable policy go straight to
     * ProtocolTypes.BlockingTransaction.
     */
    private static final class DmmRequest extends ProtocolTypes.BlockingTransaction<DmmStatus, DmmFrame, CommandTransceiver.NullValue, DmmResult> {
        DmmCommand codec;

        public DmmRequest(DmmCommandType type, DmmStatus... successes) {
            super(6000L, ProtocolTypes.AbortableTransaction.AbortPolicy.Unabort,
                    ProtocolTypes.AbortableTransaction.AbortCapability.Unabortable, successes);
            this.codec = new DmmCommand(type);
        }

        @Override
        protected byte[] encodeRequest(CommandTransceiver.NullValue arg) {
            return this.codec.toBytes();
        }

        @Override
        protected DmmResult parseResponse(DmmFrame response) {
            // A null frame gives a null result, which doRequest and its callers read as no answer.
            if (response == null) return null;
            return response.toResult();
        }
    }

    /**
     * Decoded reply: status from the frame's type byte, cmdId from its data byte, which is the
     * measure mode and not the command id, and text holding the scaled value or null.
     */
    public static class DmmResult {

        public final DmmStatus status;
        public final byte cmdId;
        public final String text;

        public DmmResult(DmmStatus s, byte cmdId, String text) {
            super();
            this.status = s;
            this.cmdId = cmdId;
            this.text = text;
        }

        DmmStatus getStatus() {
            return status;
        }

        /**
         * Converted on each call, so an unknown mode byte throws IllegalArgumentException here
         * rather than when the frame was split.
         */
        public MeasureMode getMode() {
            return MeasureMode.fromCmdId(cmdId);
        }

        public byte getCmdId() {
            return cmdId;
        }

        public String getText() {
            return text;
        }

        /**
         * Meaning of a reply's data byte; measure treats the first four constants as normal
         * readings and the rest as abnormal.
         */
        public enum MeasureMode {
            Normal((byte) 0x00),
            AlternatingCurrent((byte) 0x06),
            Negtive((byte) 0x07),
            Positive((byte) 0x08),
            OutRange((byte) 0x09),
            HighPower((byte) 0x01),
            Safety((byte) 0x02),
            Unknown((byte) 0x55);

            private byte cmdId;

            MeasureMode(byte id) {
                this.cmdId = id;
            }

            private byte getCmdId() {
                return cmdId;
            }

            public static MeasureMode fromCmdId(byte id) {
                for (int i = 0; i < values().length; ++i) {
                    MeasureMode current = MeasureMode.values()[i];
                    if (id == current.getCmdId()) {
                        return current;
                    }
                }

                throw new IllegalArgumentException();

            }
        }
    }

    /**
     * Layout of one 8-byte reply: a constant 0xFF header, one type byte, one mode byte, a
     * three-byte value and two footer bytes whose content is not checked here.
     */
    private static final class DmmFrame extends ProtocolTypes.FrameParser<DmmStatus> {

        ProtocolTypes.FrameParser.ConstantField header = new ProtocolTypes.FrameParser.ConstantField((byte) 0xFF);
        ProtocolTypes.FrameParser.FixedLengthField type = new ProtocolTypes.FrameParser.FixedLengthField(1);
        ByteField data = new ByteField();
        ThreeByteField value = new ThreeByteField();
        ProtocolTypes.FrameParser.FixedLengthField footer = new ProtocolTypes.FrameParser.FixedLengthField(2);

        public DmmFrame() {
            super();
            chain(header, type, data, value, footer);
        }

        /**
         * Rebuilds the frame's bytes from its fields so FrameSplitter can log them as hex.
         */
        protected byte[] toBytes() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                bytes.write(header.getBytes());
                bytes.write(type.getBytes());
                bytes.write(data.getBytes());
                bytes.write(value.getBytes());
                bytes.write(footer.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
                return ("UUUUUUUUUUUUUUU".getBytes());
            }

            return bytes.toByteArray();
        }

        /**
         * Picks the scaling from the reply type: Dc and Ac divide the raw value by 1000 as double,
         * Lr and each ranged resistance by 100 as float, Cp and Is by 1000 as float, all rounded
         * half-up to three places. Any other type, such as Active or IfCanExit, leaves text null.
         */
        public DmmResult toResult() {
            String output = null;
            String originString = null;

            switch (getType()) {
                case Dc:
                    originString = "" + value.getScaledDoubleAlt();
                    output = originString;
                    break;
                case Ac:
                    originString = "" + value.getScaledDouble();
                    output = originString;
                    break;
                case Lr:
                    originString = "" + value.getScaledFloat2();
                    output = originString;
                    break;
                case Cp:
                    originString = "" + value.getScaledFloat3();
                    output = originString;
                    break;
                case Is:
                    originString = "" + value.getScaledFloat3Alt();
                    output = originString;
                    break;
                case j100lr:
                case j600lr:
                case j1000lr:
                case j2000lr:
                case j5600lr:
                case j10000lr:
                case j20000lr:
                    originString = "" + value.getScaledFloat2();
                    output = originString;
                    break;
            }
            return new DmmResult(getType(), data.getValue(), output);
        }

        @Override
        public DmmStatus getType() {
            // Reads the stored type byte on each call; an unknown byte throws
            // IllegalArgumentException.
            return DmmStatus.fromCmdId(type.getValue()[0]);
        }

        @Override
        public int getLength() {
            // Fixed at the sum of the field lengths, 1+1+1+3+2; FrameSplitter uses it to remove a
            // parsed frame from the buffer.
            return 8;
        }

        /**
         * Captures the first byte offered and never rejects it, so any byte is accepted as the
         * mode.
         */
        public static class ByteField extends ProtocolTypes.FrameParser.FrameField<Byte> {

            Byte value;

            @Override
            public byte[] getBytes() {
                return new byte[]{value};
            }

            @Override
            public boolean matchesAt(List<Byte> bytes) {
                if (bytes.size() >= 1) {
                    value = bytes.get(0);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Byte getValue() {
                return value;
            }

            @Override
            public int getLength() {
                return 1;
            }
        }

        /**
         * Holds the three raw value bytes in arrival order; the first byte received is the least
         * significant.
         */
        public static class ThreeByteField extends ProtocolTypes.FrameParser.FrameField<Integer> {

            byte rawHigh;
            byte rawMid;
            byte rawLow;

            /**
             * Expects three bytes: bytes[0] is shifted by 16, bytes[1] by 8 and bytes[2] by 0,
             * each masked to 0..255 first so a negative byte does not spread its sign.
             */
            private int bytesToInt(byte[] bytes) {
                int r = 0;
                for (int i = 0; i < bytes.length; ++i) {
                    r += ((bytes[i] & 0xFF) << ((2 - i) * 8));
                }

                return r;
            }

            @Override
            public boolean matchesAt(List<Byte> bytes) {
                if (bytes.size() >= 3) {
                    rawHigh = bytes.get(0);
                    rawMid = bytes.get(1);
                    rawLow = bytes.get(2);

                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Divides first and then rounds to three places: raw 1234 gives 1.234.
             */
            public double getScaledDouble() {
                return new BigDecimal((double) getValue() / (double) 1000)
                        .setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            public double getScaledDoubleAlt() {
                return new BigDecimal((double) getValue() / (double) 1000)
                        .setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            /**
             * Float division followed by BigDecimal rounding: raw 1234 gives 12.34.
             */
            public float getScaledFloat2() {
                return new BigDecimal((float) getValue() / (float) 100)
                        .setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            public float getScaledFloat3() {
                return new BigDecimal((float) getValue() / (float) 1000)
                        .setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            public float getScaledFloat3Alt() {
                return new BigDecimal((float) getValue() / (float) 1000)
                        .setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            /**
             * Passes the bytes reversed, so the value travels little-endian: received 0x10, 0x27,
             * 0x00 gives 0x002710 = 10000, which getScaledDouble turns into 10.0 and
             * getScaledFloat2 into 100.0; the result stays within 0..16777215.
             */
            @Override
            public Integer getValue() {
                return bytesToInt(new byte[]{rawLow, rawMid, rawHigh});
            }

            @Override
            public byte[] getBytes() {
                // Returns the bytes in the order received, unlike getValue.
                return new byte[]{rawHigh, rawMid, rawLow};
            }

            @Override
            public int getLength() {
                return 3;
            }
        }
    }
}
