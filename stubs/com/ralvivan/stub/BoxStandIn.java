// Stand-in for the Bluetooth test box's firmware: it answers the app's frames from its own state.
package com.ralvivan.stub;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;
import com.ralvivan.PowerCommand;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the app's frames from a stream and writes the box's answers to another, one link at a
 * time ({@link #serve}). It answers the function ask (0xAE: running function in byte 9, wavelength
 * group in byte 4), the function-register number (one bit per present module, in STModuleType
 * order, as decimal text), the clip state, the heartbeat, the He/Qing switch, the super module's
 * power (0xBB: byte 9 0x10 on / 0x20 off) and, while it is on, the module's version and region
 * (0xA9: a module frame, type 0x02 command set 0x03, with {"param":{"regionNo","ver","mac",
 * "apEssid","apPassword","software_marker","deviceType"}}); other frames get no answer.
 * <p>
 * Settings (setters, or System properties read when it is made):
 * <ul>
 * <li>box.function: the running function code, default 16 (the front desk is free)</li>
 * <li>box.wavelengthGroup: the PON wavelength group, default 0</li>
 * <li>box.modules: the present modules: all (default), none, STModuleType names separated by
 * commas (e.g. A,G,N) or the number itself</li>
 * <li>box.clipPower, box.clipVersion: the clip's power (default 430) and version (default 10,
 * i.e. 1.0)</li>
 * <li>box.moduleRegion, box.moduleVersion, box.moduleMac: what the super module reports
 * (default 999999, 1.0, 00:0C:43:76:20:01)</li>
 * <li>box.moduleAp, box.moduleApPassword: the name and password of the super module's own AP
 * (default SuperModule-2001, 12345678)</li>
 * <li>box.moduleMarker: the super module's firmware marker (default H3)</li>
 * <li>box.deviceType: the device type the super module reports (e.g. purpleCherry; default none)</li>
 * </ul>
 */
public class BoxStandIn {
    /**
     * A part of the box behind the same link (a tool module, the super module, the ONU): it answers
     * the frames it knows. It may keep out to stream later answers; writes to out are made while
     * holding its lock.
     */
    public interface Part {
        /**
         * @return true when the frame was this part's (answered or not)
         */
        boolean answer(byte[] frame, OutputStream out) throws IOException;
    }

    private final List<Part> parts = new CopyOnWriteArrayList<>();
    public final SuperModuleStandIn superModule = new SuperModuleStandIn(this);
    public final RemoteApStandIn remoteAps = new RemoteApStandIn(this);
    private static final int FUNCTION_ASK = commandOf(FlashLightCommand.FunctionAsk);
    private static final int FUNCTION_REGISTER = commandOf(FlashLightCommand.GetFunctionRegisterNo);
    private static final int CLIP_STATE = commandOf(FlashLightCommand.GetClipState);
    private static final int HEARTBEAT = commandOf(FlashLightCommand.Heartbeat);
    private static final int QING_HE_SWITCH = commandOf(FlashLightCommand.QingHeChaOpen);
    private static final int MODULE_POWER = PowerCommand.SuperModulPowerOn.toBytes()[7] & 0xFF;
    private static final int MODULE_VERSION = commandOf(FlashLightCommand.GetVersionAndRegion);

    private volatile int function;
    private volatile int wavelengthGroup;
    private volatile long modules;
    private volatile int clipPower;
    private volatile int clipVersion;
    private volatile boolean qingHeOpen;
    private volatile boolean modulePowered;
    private final String moduleRegion;
    private final String moduleVersion;
    private final String moduleMac;
    private final String moduleApName;
    private final String moduleApPassword;
    private final String moduleMarker;
    private final String moduleDeviceType;
    public final ModuleApStandIn moduleAp = new ModuleApStandIn();

    public BoxStandIn() {
        function = Integer.getInteger("box.function", 16);
        wavelengthGroup = Integer.getInteger("box.wavelengthGroup", 0);
        modules = parseModules(System.getProperty("box.modules", "all"));
        clipPower = Integer.getInteger("box.clipPower", 430);
        clipVersion = Integer.getInteger("box.clipVersion", 10);
        moduleApName = System.getProperty("box.moduleAp", "SuperModule-2001");
        moduleApPassword = System.getProperty("box.moduleApPassword", "12345678");
        moduleMarker = System.getProperty("box.moduleMarker", "H3");
        moduleDeviceType = System.getProperty("box.deviceType", "");
        addPart(moduleAp);
        moduleRegion = System.getProperty("box.moduleRegion", "999999");
        moduleVersion = System.getProperty("box.moduleVersion", "1.0");
        moduleMac = System.getProperty("box.moduleMac", "00:0C:43:76:20:01");
        addPart(new BoxTools(this));
        addPart(superModule);
        addPart(remoteAps);
        addPart(new ModuleToolsStandIn(this));
        addPart(new NetLayerStandIn(this));
        addPart(new OnuStandIn());
        addPart(new SpeedTestStandIn(this));
    }

    public void addPart(Part part) {
        parts.add(part);
    }

    public boolean isModulePowered() {
        return modulePowered;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getFunction() {
        return function;
    }

    public void setWavelengthGroup(int wavelengthGroup) {
        this.wavelengthGroup = wavelengthGroup;
    }

    public void setModules(STModuleType... present) {
        long bits = 0;
        for (STModuleType type : present) {
            bits |= 1L << type.ordinal();
        }
        modules = bits;
    }

    public void setClip(int power, int version) {
        clipPower = power;
        clipVersion = version;
    }

    /**
     * Answers the frames read from in on out until in ends or out fails.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        byte[] frame;
        while ((frame = readFrame(in)) != null) {
            if (!FrameUtil.isValidFrame(frame)) {
                continue;
            }
            byte[] answer = answer(frame);
            if (answer != null) {
                synchronized (out) {
                    out.write(answer);
                    out.flush();
                }
                continue;
            }
            for (Part part : parts) {
                if (part.answer(frame, out)) {
                    break;
                }
            }
        }
    }

    private byte[] answer(byte[] frame) {
        int command = frame[7] & 0xFF;
        if (command == FUNCTION_ASK) {
            return FrameUtil.buildFrame(command, wavelengthGroup, new byte[]{0, (byte) function});
        } else if (command == FUNCTION_REGISTER) {
            return FrameUtil.buildFrame(command, 0, Long.toString(modules).getBytes(Charset.forName("US-ASCII")));
        } else if (command == CLIP_STATE) {
            return FrameUtil.buildFrame(command, 0,
                    new byte[]{0, (byte) (clipPower >> 8), (byte) clipPower, (byte) clipVersion});
        } else if (command == HEARTBEAT) {
            return FrameUtil.buildFrame(command, 0, new byte[]{0, 0x10});
        } else if (command == QING_HE_SWITCH) {
            qingHeOpen = frame[9] != 0;
            return FrameUtil.buildFrame(command, 0, new byte[]{0, (byte) (qingHeOpen ? 1 : 0)});
        } else if (command == MODULE_POWER) {
            modulePowered = frame[9] == 0x10;
            return FrameUtil.buildFrame(command, 0, new byte[]{0, frame[9]});
        } else if (command == MODULE_VERSION && modulePowered) {
            return moduleFrame(command, "{\"param\":{\"regionNo\":\"" + moduleRegion + "\",\"ver\":\""
                    + moduleVersion + "\",\"mac\":\"" + moduleMac + "\",\"apEssid\":\"" + moduleApName
                    + "\",\"apPassword\":\"" + moduleApPassword + "\",\"software_marker\":\"" + moduleMarker + "\",\"deviceType\":\"" + moduleDeviceType + "\"}}");
        }
        return null;
    }

    /**
     * A frame of the super module passed on by the box: type 0x02 (byte 1), command set 0x03
     * (byte 3), the text as payload.
     */
    private static byte[] moduleFrame(int command, String text) {
        byte[] frame = FrameUtil.buildFrame(command, 0, text.getBytes(Charset.forName("UTF-8")));
        frame[1] = 0x02;
        frame[3] = 0x03;
        // the check covers bytes 1 on: add what the two bytes changed
        int length = frame.length;
        int check = (((frame[length - 4] & 0x7F) << 7) | (frame[length - 3] & 0x7F)) + 1 + 3;
        frame[length - 4] = (byte) ((check & 0x3FFF) >> 7);
        frame[length - 3] = (byte) (check & 0x7F);
        return frame;
    }

    /**
     * The next frame: from a 0xDD head (bytes before it are skipped) up to the first 0xEE 0xFF;
     * null at the end of the stream.
     */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 0xDD);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(b);
        int last = -1;
        while ((b = in.read()) >= 0) {
            frame.write(b);
            if (last == 0xEE && b == 0xFF) {
                return frame.toByteArray();
            }
            last = b;
        }
        return null;
    }

    private static long parseModules(String value) {
        value = value.trim();
        if (value.equalsIgnoreCase("all")) {
            return (1L << STModuleType.values().length) - 1;
        }
        if (value.equalsIgnoreCase("none") || value.isEmpty()) {
            return 0;
        }
        if (Character.isDigit(value.charAt(0))) {
            return Long.decode(value);
        }
        long bits = 0;
        for (String name : value.split(",")) {
            bits |= 1L << STModuleType.valueOf(name.trim()).ordinal();
        }
        return bits;
    }

    private static int commandOf(FlashLightCommand command) {
        return command.toBytes()[7] & 0xFF;
    }
}
