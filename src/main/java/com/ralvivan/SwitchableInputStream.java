/*
 * Forwards reads and close to an InputStream held per thread; a thread started after replace
 * inherits its parent's stream at creation, while later replace calls change only the calling
 * thread's stream.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可切换输入流，保内部维持一个类型为{@link ThreadLocal<InputStream>}的变量{@link #current}，使用派生类对象（含{@link Thread}），会继承
 * {@link #current}内存储的值，意味着{@link #current}存储的{@link InputStream}对象可以在同一线程及其切衍生的线程中使用（请在使用{@link SwitchableInputStream}
 * 之前果断使用{@link #replace(InputStream)}方法）
 */
public class SwitchableInputStream extends InputStream {
    /**
     * 内部维护一个类型为{@link ThreadLocal<InputStream>}的变量（可隔离）
     */
    private final InheritableThreadLocal<InputStream> current = new InheritableThreadLocal<>();

    /**
     * 替换{@link #current}内存储的{@link InputStream}值
     *
     * @return 替换前{@link #current}内存储的{@link InputStream}值
     */
    public InputStream replace(InputStream inputStream) {
        InputStream old = current.get();
        current.set(inputStream);
        return old;
    }

    @Override
    public void close() throws IOException {
        if (null != current.get()) {
            current.get().close();
        }
    }

    @Override
    public int read() throws IOException {
        // With no stream set for this thread, read reports end of stream and close does nothing.
        if (null != current.get()) {
            return current.get().read();
        } else {
            return -1;
        }
    }
}
