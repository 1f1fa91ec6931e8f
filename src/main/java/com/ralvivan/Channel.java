/*
 * Defines a named byte channel with status and reset. BufferedChannel wraps another channel,
 * forwards those calls to it, and keeps its own queue of PayloadCodec packets. dispatch either
 * writes a valid DataPacket to the delegate or queues it. flushPending re-dispatches the queued
 * packets. getPending lists this queue followed by the delegate's, and reset clears the queue
 * before resetting the delegate.
 */
package com.ralvivan;

import java.util.Vector;

public interface Channel {
    public static final int MODE_NONE = 0;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;

    public class BufferedChannel implements Channel {
        private Channel delegate;
        private Vector pending = new Vector();
        private boolean buffered = false;

        /**
         * Unbuffered by default, so valid DataPackets go straight to the delegate.
         */
        BufferedChannel(Channel pChannel) {
            this(pChannel, false);
        }

        @Override
        public String getName() {
            return delegate.getName();
        }

        @Override
        public boolean write(byte[] data) {
            return delegate.write(data);
        }

        @Override
        public int getStatus() {
            return delegate.getStatus();
        }

        @Override
        public void reset() {
            pending.removeAllElements();
            delegate.reset();
        }

        void flushPending() {
            if (pending.size() > 0) {
                // The loop works on a snapshot because dispatch may add packets back to the queue.
                // Example: with buffering on, a queue of [a, b] is emptied and rebuilt as [a, b].
                Object pks[] = pending.toArray();
                int i = 0;
                while (i < pks.length) {
                    PayloadCodec pk = (PayloadCodec) pks[i++];
                    pending.removeElement(pk);
                    this.dispatch(pk);
                }
            }
        }

        BufferedChannel(Channel pChannel, boolean pBuffered) {
            this.delegate = pChannel;
            this.buffered = pBuffered;
        }

        public boolean tryWrite(byte[] data) {
            return delegate.tryWrite(data);
        }

        @Override
        public Vector getPending() {
            Vector result = new Vector();

            for (int i = 0; i < pending.size(); i++) {
                result.add((PayloadCodec) pending.elementAt(i));
            }

            // The delegate's pending items come after this wrapper's, so the order is kept across
            // both queues.
            Vector incomings = delegate.getPending();

            for (int i = 0; i < incomings.size(); i++) {
                result.add(incomings.elementAt(i));
            }

            return result;
        }

        void dispatch(PayloadCodec pk) {
            // Packets are queued when buffering is on, when they are not valid, or when they are
            // not a DataPacket. Only a valid DataPacket on an unbuffered channel is written
            // straight through.
            if (buffered || !pk.isValid() || !(pk instanceof DataPacket)) {
                pending.addElement(pk);
            } else {
                try {
                    delegate.tryWrite(((DataPacket) pk).getFrame().getBytes());
                } catch (ChannelException e) {
                    // the packet is dropped when the write fails
                }
            }
        }

    }

    public String getName();

    public boolean tryWrite(byte[] data);

    public Vector getPending();

    public boolean write(byte[] data);

    public int getStatus();

    public void reset();

}
