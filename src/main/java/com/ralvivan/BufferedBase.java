/*
 * Subclass of BufferedBase2 whose allocateBuffer passes a fixed 256 to the inherited allocate.
 */
package com.ralvivan;

public class BufferedBase extends BufferedBase2 implements Resettable {
    public void allocateBuffer() throws Exception {

        super.allocate(256);
    }
}
