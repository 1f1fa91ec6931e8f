/*
 * Sends an SSH channel request asking the server to start a shell on the given channel, after the
 * base requester's init has run.
 */
package com.ralvivan;

class ShellCommandRequest extends ChannelRequester {
    @Override
    public void init(SshSession session, ShellChannel channel) throws Exception {
        super.init(session, channel);
        OutputBuffer obuff = new OutputBuffer();
        PacketWriter writer = new PacketWriter(obuff);
        writer.reset();
        // SSH_MSG_CHANNEL_REQUEST
        obuff.writeByte((byte) 98);
        obuff.writeInt(channel.getChannelId());
        obuff.writeBytes(ByteUtils.toBytes("shell"));
        obuff.writeByte((byte) (isWantReply() ? 1 : 0));
        send(writer);
    }
}
