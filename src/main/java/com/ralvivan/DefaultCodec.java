/*
 * A concrete codec that inherits all its encoding from AbstractCodec. Its Factory builds one codec
 * per transport through the Converter interface.
 */
package com.ralvivan;

/**
 * The plain binary codec (see AbstractCodec), using the struct scheme.
 */
public class DefaultCodec extends AbstractCodec {

    public DefaultCodec(ByteReader transport) {
        super(transport);
    }

    /** Makes a DefaultCodec on a given transport. */
    public static class Factory implements Converter {

        private static final long serialVersionUID = 1L;

        @Override
        public Codec convert(ByteReader transport) {
            // Every call makes a new codec, so no codec state is shared between transports.
            return new DefaultCodec(transport);
        }
    }
}
