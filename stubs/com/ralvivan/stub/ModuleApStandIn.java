// Stand-in for the super module's own AP side: the AP it opens for the phone, the FTP server it
// runs there, and its firmware update from the files the app put on that server.
package com.ralvivan.stub;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;
import com.ralvivan.PacketBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * A part of {@link BoxStandIn}. The module's AP command (0xBC, byte 9 0x10 open, 0x20 close) is
 * answered with the state asked for. While the AP is open the module's FTP server runs on this
 * machine (MockFtpServer's FakeFtpServer, files kept in memory, account root with the password of
 * the setting module.ftpPassword, default the app's), on the port of the setting module.ftpPort
 * (default a free one); opening it points the app's settings module.host and module.ftpPort at it.
 * The firmware update notice (0x2E, {"param":{"filelist":[{"name":..},..]}}) is answered in byte 8:
 * 1 when every listed file is on the FTP server (their names are kept and printed), else 4.
 */
public class ModuleApStandIn implements BoxStandIn.Part {
    private static final int AP = FlashLightCommand.OpenAp.toBytes()[7] & 0xFF;
    private static final int FIRMWARE = PacketBuilder.buildCmd2E("{}")[7] & 0xFF;

    private final UnixFakeFileSystem files = new UnixFakeFileSystem();
    private FakeFtpServer ftp;
    private final List<String> updatedFrom = new CopyOnWriteArrayList<>();

    public ModuleApStandIn() {
        files.add(new DirectoryEntry("/"));
    }

    /**
     * The contents of a file on the module's FTP server; null when it is not there.
     */
    public byte[] getFile(String path) {
        if (!files.isFile(path)) {
            return null;
        }
        FileEntry entry = (FileEntry) files.getEntry(path);
        byte[] data = new byte[(int) entry.getSize()];
        try {
            entry.createInputStream().read(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /**
     * The files of the firmware updates the module took, one update's after the other; empty before.
     */
    public List<String> getUpdatedFrom() {
        return updatedFrom;
    }

    @Override
    public boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        byte[] answer;
        if (command == AP) {
            if (frame[9] == 0x10) {
                startFtp();
            } else {
                stopFtp();
            }
            answer = FrameUtil.buildFrame(command, 0, new byte[]{0, frame[9]});
        } else if (command == FIRMWARE) {
            answer = FrameUtil.buildFrame(command, 0, new byte[]{(byte) update(new String(frame, 8, frame.length - 12, Charset.forName("UTF-8")))});
        } else {
            return false;
        }
        synchronized (out) {
            out.write(answer);
            out.flush();
        }
        return true;
    }

    private int update(String notice) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(notice).getJSONObject("param").getJSONArray("filelist");
            for (int i = 0; i < list.length(); i++) {
                String name = list.getJSONObject(i).getString("name");
                if (!files.isFile("/" + name)) {
                    System.out.println("module stand-in: firmware file missing: " + name);
                    return 4;
                }
                names.add(name);
            }
        } catch (JSONException e) {
            return 4;
        }
        updatedFrom.addAll(names);
        System.out.println("module stand-in: firmware update from " + names);
        return 1;
    }

    private synchronized void startFtp() {
        if (ftp != null) {
            return;
        }
        ftp = new FakeFtpServer();
        ftp.setServerControlPort(Integer.getInteger("module.ftpPort", 0));
        ftp.addUserAccount(new UserAccount("root", System.getProperty("module.ftpPassword", "<ftp-password>"), "/"));
        ftp.setFileSystem(files);
        ftp.start();
        while (!ftp.isStarted()) {
            Thread.yield();
        }
        System.setProperty("module.host", "127.0.0.1");
        System.setProperty("module.ftpPort", String.valueOf(ftp.getServerControlPort()));
    }

    private synchronized void stopFtp() {
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }
}
