package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Proxy;

public class ClassLoaderObjectInputStream extends ObjectInputStream {

  /** The ClassLoader to use. */
  private final ClassLoader loader;

  /**
   * Creates a ClassLoaderObjectInputStream.
   *
   * @param classLoader the ClassLoader to use
   * @param input the InputStream to read from
   * @throws IOException in case of an I/O error
   * @throws StreamCorruptedException if the stream is corrupted
   */
  public ClassLoaderObjectInputStream(final ClassLoader classLoader, final InputStream input) throws IOException, StreamCorruptedException {
    // The ObjectInputStream constructor reads the stream header. A bad header throws
    // StreamCorruptedException, and the call blocks until the header is available.
    super(input);
    this.loader = classLoader;
  }

  /**
   * Resolves a class specified by a descriptor using the ClassLoader provided to the constructor.
   *
   * @param desc An instance of class ObjectStreamClass
   * @return the Class object described by desc
   * @throws ClassNotFoundException Any of the usual Class loading exceptions.
   * @throws IOException Any of the usual Input/Output exceptions.
   */
  @Override
  protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    // initialize is false, so resolving a class doesn't run its static initializers. A class the
    // loader cannot find throws ClassNotFoundException.
    final Class<?> clazz = Class.forName(desc.getName(), false, loader);
    return (clazz != null) ? clazz : super.resolveClass(desc);
  }

  /**
   * Resolves proxy classes from the a stream.
   * The interfaces of the proxy class are resolved using the ClassLoader provided to the constructor.
   *
   * @param interfaces the list of interfaces to implement in the proxy class
   * @return a proxy class implementing the given interfaces
   * @throws IOException in case of an I/O error
   * @throws ClassNotFoundException if a class could not be found
   */
  @Override
  protected Class<?> resolveProxyClass(final String[] interfaces) throws IOException, ClassNotFoundException {
    final Class<?>[] interfaceClasses = new Class[interfaces.length];
    for (int i = 0; i < interfaces.length; i++) {
      // Each interface is loaded through the given loader. An unknown name throws
      // ClassNotFoundException before any proxy is built.
      interfaceClasses[i] = Class.forName(interfaces[i], false, loader);
    }
    try {
      return (Proxy.getProxyClass(loader, interfaceClasses));
    } catch (final IllegalArgumentException e) {
      return super.resolveProxyClass(interfaces);
    }
  }

}
