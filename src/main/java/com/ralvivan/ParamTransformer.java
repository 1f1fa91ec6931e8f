/*
 * Identity step: transform returns the given ByteReader unchanged, null included.
 */
package com.ralvivan;

public class ParamTransformer {

    public ByteReader transform(ByteReader proxyReader) {
        return proxyReader;
    }
}
