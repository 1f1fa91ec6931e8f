/*
 * Serializes Encodable objects by having them write through one codec bound to a reusable
 * in-memory byte buffer, then copies out the bytes or decodes them as a string. The no-argument
 * constructor uses DefaultCodec.Factory as the converter.
 */
package com.ralvivan;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class ObjectSerializer {
    private final ByteArrayOutputStream buffer;
    private final OutputWriter writer;
    private Codec encoder;

    public ObjectSerializer() {
        this(new DefaultCodec.Factory());
    }

    public ObjectSerializer(Converter converter) {
        this.buffer = new ByteArrayOutputStream();
        this.writer = new OutputWriter(this.buffer);
        this.encoder = converter.convert(this.writer);
    }

    public byte[] serialize(Encodable src) throws BaseException {
        // The buffer is reused across calls, so it is cleared first; otherwise each result would
        // include the bytes of earlier objects.
        this.buffer.reset();
        src.write(this.encoder);
        return this.buffer.toByteArray();
    }

    public String serializeToString(Encodable src) throws BaseException {
        // Decodes with the platform default charset.
        return new String(serialize(src));
    }

    public String serializeWithCharset(Encodable src, String charset) throws BaseException {
        try {
            return new String(serialize(src), charset);
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is turned into a BaseException that names the
            // unsupported charset.
            throw new BaseException("JVM DOES NOT SUPPORT ENCODING: " + charset);
        }
    }
}
