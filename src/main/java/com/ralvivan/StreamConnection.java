/*
 * Wraps one input stream and two output streams for a connection, with a flag for each stream
 * saying whether it is shared. Writes go to the main or the secondary output and are flushed every
 * time, and readFully loops until the requested bytes arrive. close and closeOutput close only
 * streams not marked shared and ignore exceptions, so a shared stream stays open for its other
 * users.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class StreamConnection {
    InputStream input;
    OutputStream output;
    OutputStream secondaryOutput;

    private boolean inputShared = false;
    private boolean outputShared = false;
    private boolean secondaryShared = false;

    void setSecondaryOutput(OutputStream secondaryOutput) {
        this.secondaryOutput = secondaryOutput;
    }

    /**
     * Leaves outputShared as it was, so a stream set here inherits the flag of the previous one.
     */
    void setOutput(OutputStream output) {
        this.output = output;
    }

    void writeSecondary(byte[] buffer, int offset, int length) throws IOException {
        this.secondaryOutput.write(buffer, offset, length);
        this.secondaryOutput.flush();
    }

    void setSecondaryOutput(OutputStream output, boolean shared) {
        secondaryShared = shared;
        setSecondaryOutput(output);
    }

    void setOutput(OutputStream output, boolean shared) {
        outputShared = shared;
        setOutput(output);
    }

    void closeOutput() {
        try {
            if (output != null && !outputShared)
                output.close();
            output = null;
        } catch (Exception exception) {
        }
    }

    void setInput(InputStream input) {
        this.input = input;
    }

    void write(byte[] buffer, int offset, int length) throws IOException {
        this.output.write(buffer, offset, length);
        this.output.flush();
    }

    void setInput(InputStream input, boolean shared) {
        inputShared = shared;
        setInput(input);
    }

    int read() throws IOException {
        return this.input.read();
    }

    public void writeMessage(PacketWriter packet) throws IOException, SocketException {
        // Sends the first packet.buffer.length bytes of the packet's data array.
        this.output.write(packet.buffer.data, 0, packet.buffer.length);
        this.output.flush();
    }

    void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }

    /**
     * Example: with length 10 and reads of 4 and then 6, offset moves to 4 and then 10, and length
     * falls to 6 and then 0, ending the loop. End of stream before that throws IOException. A zero
     * length still makes one read call.
     */
    void readFully(byte[] buffer, int offset, int length) throws IOException {
        int i;
        do {
            i = this.input.read(buffer, offset, length);
            if (i < 0)
                throw new IOException("End of IO Stream Read");
            offset += i;
        } while ((length -= i) > 0);
    }

    public void close() {
        try {
            if (this.input != null && !inputShared)
                this.input.close();
            this.input = null;
        } catch (Exception exception) {
        }
        closeOutput();
        try {
            if (this.secondaryOutput != null && !secondaryShared)
                this.secondaryOutput.close();
            this.secondaryOutput = null;
        } catch (Exception exception) {
        }
    }
}
