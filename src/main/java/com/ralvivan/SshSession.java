/*
 * Ties a stream connection and a session to a name and sends packets over that stream. write pads
 * each packet to 8-byte blocks and is synchronized on this object, so one packet is written whole
 * before the next begins.
 */
package com.ralvivan;

import com.jcraft.jsch.jce.Random;

import java.io.IOException;

/**
 * The transport side of an SSH session: it pads outgoing packets and writes them to its stream.
 */
public class SshSession {
    /**
     * Padding block size while no cipher is in use.
     */
    private static final int BLOCK_SIZE = 8;

    private final StreamConnection connection;
    private final Session session;
    private final String name;

    /**
     * The session's own packet, reused for the messages it builds.
     */
    PacketWriter config;

    public SshSession(StreamConnection connection, String name, Session session) {
        this.connection = connection;
        this.name = name;
        this.session = session;
        this.config = new PacketWriter(new PacketBuffer());
        // This is a static call, so it sets the cipher for PacketWriter as a whole, not only for
        // this session's packet.
        PacketWriter.setCipher(new Random());
    }

    Session getSession() {
        return session;
    }

    String getName() {
        return name;
    }

    /**
     * Adds length and padding to the packet and sends it. Writes are serialized, so packets from
     * different channels do not mix on the stream.
     */
    synchronized void write(PacketWriter packet) throws IOException {
        // Padding must come first, because writeMessage sends the packet as it stands.
        packet.writePadded(BLOCK_SIZE);
        connection.writeMessage(packet);
    }
}
