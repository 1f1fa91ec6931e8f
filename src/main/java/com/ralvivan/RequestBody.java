package com.ralvivan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public abstract class RequestBody {

    /** Returns the media type of this body, or null if unknown. */
    public abstract @Nullable
    MediaType contentType();

    /**
     * Returns the number of bytes that will be written to {@code sink} in a call to {@link
     * #writeTo}, or -1 if that count is unknown.
     */
    public long contentLength() throws IOException {
        return -1;
    }

    /** Writes the content of this request to {@code sink}. */
    public abstract void writeTo(BufferedByteSink sink) throws IOException;

    /**
     * Returns a new request body that transmits {@code content}. If {@code contentType} lacks a
     * charset, this will use UTF-8.
     */
    public static RequestBody create(@Nullable MediaType contentType, String content) {
        // With no media type, the string is encoded as UTF-8 and the body carries a null type.
        Charset charset = Util.UTF_8;
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = Util.UTF_8;
                // Appends the charset that was used, e.g. "text/plain" becomes "text/plain;
                // charset=utf-8".
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        return create(contentType, bytes);
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(@Nullable final MediaType contentType,
                                     final ByteString content) {
        return new RequestBody() {
            @Override
            public @Nullable
            MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() throws IOException {
                // The length is the source's buffered size at the time of the call.
                return content.size();
            }

            @Override
            public void writeTo(BufferedByteSink sink) throws IOException {
                sink.writeByteString(content);
            }
        };
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(@Nullable MediaType contentType, byte[] content) {
        return create(contentType, content, 0, content.length);
    }

    /** Returns a new request body that transmits {@code content}. */
    public static RequestBody create(final @Nullable MediaType contentType, final byte[] content,
                                     final int offset, final int byteCount) {
        if (content == null) throw new NullPointerException("content == null");
        // Bounds are checked here, so a bad range fails at creation rather than during writeTo.
        // The array is not copied, so later changes to it are sent.
        Util.checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            @Override
            public @Nullable
            MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return byteCount;
            }

            @Override
            public void writeTo(BufferedByteSink sink) throws IOException {
                sink.write(content, offset, byteCount);
            }
        };
    }

    /** Returns a new request body that transmits the content of {@code file}. */
    public static RequestBody create(final @Nullable MediaType contentType, final File file) {
        if (file == null) throw new NullPointerException("file == null");

        return new RequestBody() {
            @Override
            public @Nullable
            MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Read on every call, so it follows the file's current size, and it is 0 if the
                // file is missing.
                return file.length();
            }

            @Override
            public void writeTo(BufferedByteSink sink) throws IOException {
                // The file is reopened on every write, so the body can be written more than once.
                Source source = null;
                try {
                    source = Okio.source(file);
                    sink.writeAllFrom(source);
                } finally {
                    // Runs on failure too, so no file handle stays open.
                    Util.closeQuietly(source);
                }
            }
        };
    }
}
