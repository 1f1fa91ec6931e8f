/*
 * Copies and writes data between byte streams and character streams using a buffer of 4096
 * elements. The byte-to-char and char-to-byte paths wrap the stream in an InputStreamReader or
 * OutputStreamWriter, using the platform default charset unless an encoding name is given, and
 * then run the Reader-to-Writer copy. No method closes the streams it is given. The writers it
 * creates itself are flushed so their buffered output reaches the caller's stream.
 */
package com.ralvivan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

@Deprecated
public class StreamUtils {
    /**
     * 0x1000 is 4096 bytes or chars per read.
     */
    private static final int BUFFER_SIZE = 0x1000;

    public static void write(byte[] data, OutputStream output) throws IOException {
        output.write(data);
    }

    public static void write(byte[] data, Writer output) throws IOException {
        InputStream input = new ByteArrayInputStream(data);
        copy(input, output);
    }

    public static void write(byte[] data, Writer output, String encoding) throws IOException {
        InputStream input = new ByteArrayInputStream(data);
        copy(input, output, encoding);
    }

    /**
     * The count is an int, so a stream longer than Integer.MAX_VALUE bytes makes it wrap to a
     * negative value.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        int n = 0;
        // read returns -1 only at end of stream; a read of zero bytes just repeats the loop.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static int copy(Reader input, Writer output) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void copy(InputStream input, Writer output) throws IOException {
        // Uses the platform default charset, so the same bytes can decode differently on different
        // devices.
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    public static void copy(InputStream input, Writer output, String encoding) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException before anything is read.
        InputStreamReader in = new InputStreamReader(input, encoding);
        copy(in, output);
    }

    public static void copy(Reader input, OutputStream output) throws IOException {
        OutputStreamWriter out = new OutputStreamWriter(output);
        copy(input, out);
        // The flush is needed because OutputStreamWriter buffers encoded bytes; without it the
        // tail could stay unwritten in the wrapper.
        out.flush();
    }

    public static void write(String data, OutputStream output) throws IOException {
        StringReader input = new StringReader(data);
        OutputStreamWriter out = new OutputStreamWriter(output);
        copy(input, out);
        out.flush();
    }

    public static void write(String data, Writer output) throws IOException {
        // Writes directly with no buffering or flush; flushing is left to the caller.
        output.write(data);
    }

}
