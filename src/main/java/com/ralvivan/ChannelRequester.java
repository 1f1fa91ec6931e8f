/*
 * Sends channel request packets over an SshSession and, when a reply is wanted, blocks until the
 * channel answers. init must run first: it stores the session and channel, and it turns
 * reply-waiting on when the channel's timeout is positive. send sets the channel status to -1 and
 * writes the packet. It then polls every 10 ms until the status changes, the channel stops pending
 * or the timeout passes.
 */
package com.ralvivan;

abstract class ChannelRequester {

    private boolean     wantReply   = false;
    private SshSession  transport   = null;
    private ShellChannel channel     = null;

    void init(SshSession externTransport, ShellChannel externChannel) throws Exception {
        this.transport = externTransport;
        this.channel = externChannel;

        if (externChannel.timeout > 0)
            setWantReply(true);
    }

    boolean isWantReply() {
        return wantReply;
    }

    void setWantReply(boolean value) {
        wantReply = value;
    }

    void send(PacketWriter packet) throws Exception {
        if (wantReply)
            channel.status = -1;

        transport.write(packet);

        if (wantReply) {
            long now = System.currentTimeMillis();
            long timeout = channel.timeout;

            while (channel.isPending() && channel.status == -1) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {

                }
                if (timeout > 0 && System.currentTimeMillis() - now > timeout) {
                    channel.status = 0;
                    throw new ChannelException("channel request: timeout");
                }
            }

            // Only status 0 fails here; a status still at -1 because the channel stopped pending
            // returns normally.
            if (channel.status == 0)
                throw new ChannelException("failed to send channel request");
        }
    }
}
