/*
 * Provides a client and a server over Android local sockets, each paired with a FunctionMutex
 * whose name is derived from the socket address. On start, the server takes that lock, opens a
 * LocalServerSocket and runs two threads. One accepts connections and registers each under an
 * integer id in ClientRegistry. The other selects over all registered descriptors and passes data
 * or disconnects to the listener. The client connects only while its guard reports locked, then a
 * daemon thread selects on its one descriptor and hands received bytes to its listener. Both sides
 * treat a readable descriptor with zero bytes available as a closed peer.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.CommandTransceiver.ByteUtils;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class LocalSocketSupport
{
  /**
   * A client and a server built with the same address get the same guard name, which is how the
   * client's isAvailable sees the server's lock.
   */
  private static final String guardFileName(String paramString)
  {
    return paramString + "___.guard";
  }
  
  /**
   * Waits on the given descriptors with the timeout (1000 at both call sites). The callers treat
   * null as a select failure and an empty array as nothing ready in time.
   */
  protected static final FileDescriptor[] selectReadable(int paramInt, FileDescriptor... paramVarArgs)
  {
    return SerialPort.selectForReading(paramInt, paramVarArgs);
  }
  
  /**
   * Connects once to a named local socket and reads it on its own thread. Sending, closing and the
   * state checks synchronize on this object.
   */
  public static final class LocalClient
    extends AbstractEndpoint
  {
    private static final String TAG = "LcClientBase";
    private final String address;
    private final FunctionMutex guard;
    private LocalSocket socket;
    private Thread readThread;
    private ClientListener listener;
    private final int pollInterval = 10;
    
    /**
     * Both the address and the listener are required, or IllegalArgumentException is thrown. The
     * guard is only built here, not locked.
     */
    LocalClient(String paramString, ClientListener paramClientListener)
    {
      if (paramString != null)
      {
        if (paramClientListener != null)
        {
          this.address = paramString;
          this.listener = paramClientListener;
          this.guard = new FunctionMutex(LocalSocketSupport.guardFileName(paramString));
          return;
        }
        throw new IllegalArgumentException();
      }
      throw new IllegalArgumentException();
    }
    
    /**
     * True only while a reading thread exists, is running and has not been asked to stop through
     * interrupt.
     */
    public final synchronized boolean isReadingAlive()
    {
      Thread localThread = this.readThread;
      if (localThread != null)
      {
        if (localThread.isAlive())
        {
          if (!localThread.isInterrupted()) {
            return true;
          }
          return false;
        }
        return false;
      }
      return false;
    }
    
    /**
     * close2 leaves readThread set, so once connect2 has run this stays false.
     */
    public synchronized boolean isStopped()
    {
      if (this.readThread == null) {
        return true;
      }
      return false;
    }
    
    /**
     * The socket is closed before the thread is interrupted, which makes a pending select or read
     * return. The thread's finally block then closes the same socket again. If closing throws
     * IOException, the rest of the method is skipped, and the thread is neither interrupted nor
     * joined.
     */
    public final synchronized void close2()
    {
      if (DebugLog.isEnabled()) {
        DebugLog.verbose("LcClientBase", "uninit()");
      }
      try
      {
        LocalSocket localSocket = this.socket;
        if (localSocket != null) {
          localSocket.close();
        }
        // Records that this caller was interrupted while waiting, so the flag can be restored once
        // the join has finished.
        boolean bool = false;
        for (;;)
        {
          try
          {
            if (this.readThread != null)
            {
              this.readThread.interrupt();
              this.readThread.join();
            }
          }
          catch (InterruptedException localInterruptedException)
          {
            if (DebugLog.isEnabled()) {
              localInterruptedException.printStackTrace();
            }
            bool = true;
            // Retries the interrupt and the join until the reading thread has really ended.
            continue;
          }
          if (bool) {
            // Puts back the interrupt that the join swallowed, so the caller's own code can still
            // see it.
            Thread.currentThread().interrupt();
          }
          return;
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    
    public final synchronized void connect2()
      throws IOException
    {
      if (DebugLog.isEnabled()) {
        DebugLog.debug("LcClientBase", "local client to" + this.address + " init invoking");
      }
      // A client is connected at most once. A second call throws IllegalStateException even after
      // close2, because readThread is never reset. A guard that is not locked gives an IOException
      // without a message.
      if (this.readThread == null)
      {
        if (isAvailable())
        {
          this.socket = new LocalSocket();
          this.socket.connect(new LocalSocketAddress(this.address));
          if (DebugLog.isEnabled()) {
            DebugLog.debug("LcClientBase", "local client to" + this.address + " connected");
          }
          // The thread keeps its own reference, so it always reads and finally closes the socket
          // it was started with.
          final  LocalSocket connected = this.socket;
          this.readThread = new Thread()
          {
            @Override
            public void run()
            {
              if (DebugLog.isEnabled()) {
                DebugLog.verbose("LcClientBase", LocalClient.this.address + "readingThread: launched");
              }
              Thread localThread = Thread.currentThread();
              try
              {
                InputStream localInputStream = connected.getInputStream();
                FileDescriptor localFileDescriptor = connected.getFileDescriptor();
                for (;;)
                {
                  // Each pass waits at most one select timeout, which bounds how long an interrupt
                  // from close2 goes unnoticed.
                  FileDescriptor[] readable = LocalSocketSupport.selectReadable(1000, new FileDescriptor[] { localFileDescriptor });
                  if (readable == null)
                  {
                    // A failed select ends the thread quietly: no listener callback, and the
                    // finally block closes the socket.
                    int i = SerialPort.NativeFunctions.errno();
                    if (DebugLog.isEnabled()) {
                      DebugLog.verbose("LcClientBase", "select errno:" + i);
                    }
                    if (DebugLog.isEnabled()) {
                      DebugLog.error("LcClientBase", LocalClient.this.address + "readingThread:select 错误 " + i);
                    }
                    return;
                  }
                  // The interrupt is checked only after select returns, so a stop request ends the
                  // loop on the next pass even if data is waiting.
                  if (localThread.isInterrupted()) {
                    break;
                  }
                  // An empty result is a timeout with nothing to read, so the loop waits again.
                  if (readable.length == 0) {
                    continue;
                  }
                  // Nothing to read on a readable socket means the peer has gone, so reading
                  // ends.
                  int j = localInputStream.available();
                  if (j <= 0)
                  {
                    if (DebugLog.isEnabled()) {
                      DebugLog.debug("LcClientBase", LocalClient.this.address + "readingThread: over");
                    }
                    return;
                  }
                  // The buffer is sized to the bytes already available, so each onData call
                  // carries one chunk as it arrived, not a framed message.
                  byte[] arrayOfByte = new byte[j];
                  localInputStream.read(arrayOfByte);
                  if (DebugLog.isEnabled()) {
                    DebugLog.verbose("LcClientBase", "收到消息" + ByteUtils.toHex(arrayOfByte));
                  }
                  // The listener field is read again for each chunk rather than cached once.
                  ClientListener localClientListener = LocalClient.this.listener;
                  if (localClientListener != null) {
                    localClientListener.onData(arrayOfByte);
                  }
                }
                if (DebugLog.isEnabled()) {
                  DebugLog.debug("LcClientBase", LocalClient.this.address + "readingThread:isInterrupted");
                }
                return;
              }
              catch (IOException localIOException)
              {
                localIOException.printStackTrace();
                // Here isInterrupted is the reading thread's own flag. IOExceptions that follow a
                // close2 interrupt are therefore not reported as errors.
                if (!isInterrupted())
                {
                  ClientListener localClientListener = LocalClient.this.listener;
                  if (localClientListener != null) {
                    localClientListener.onError(localIOException);
                  }
                }
                return;
              }
              finally
              {
                // Runs on every exit path, including select failure, end of stream and interrupt,
                // so the socket is never left open by this thread.
                try
                {
                  connected.close();
                }
                catch (Exception localException)
                {
                  localException.printStackTrace();
                }
              }
            }
          };
          // A daemon thread does not keep the process alive if close2 is never called.
          this.readThread.setDaemon(true);
          this.readThread.start();
          return;
        }
        throw new IOException();
      }
      throw new IllegalStateException();
    }
    
    /**
     * Reflects only the guard's lock state, not whether a server socket really listens at the
     * address.
     */
    public boolean isAvailable()
    {
      return this.guard.isLocked();
    }
    
    /**
     * Writes straight to the socket's output stream on the caller's thread. Before connect2 it
     * throws IOException("not inited").
     */
    public final synchronized void send2(byte[] paramArrayOfByte)
      throws IOException
    {
      if (this.socket != null)
      {
        if (DebugLog.isEnabled()) {
          DebugLog.verbose("LcClientBase", "send()" + ByteUtils.toHex(paramArrayOfByte));
        }
        this.socket.getOutputStream().write(paramArrayOfByte);
        return;
      }
      throw new IOException("not inited");
    }
    
    public static final LocalClient create(String paramString, ClientListener paramClientListener)
    {
      return new LocalClient(paramString, paramClientListener);
    }
    
    /**
     * onData and onError are called on the reading thread, not on the thread that called connect2.
     */
    public interface ClientListener
    {
      void onError(Exception paramException);
      
      void onData(byte[] paramArrayOfByte);
    }
  }
  
  /**
   * Listens on a named local socket with one accepting thread and one reading thread, both created
   * with the object. A Thread can be started only once, so each instance can be started only once.
   */
  public static final class LocalServer
  {
    private LocalServerSocket serverSocket;
    private final FunctionMutex guard;
    private LocalServerListener listener;
    private final String name;
    /**
     * Milliseconds the reading thread sleeps when there are no clients or nothing is ready. The
     * constructor requires it to be zero or more.
     */
    private final int length;
    private final Thread acceptThread = new Thread()
    {
      @Override
      public void run()
      {
        if (DebugLog.isEnabled()) {
          DebugLog.debug("LcServerBase", "acceptingThread in");
        }
        // start assigns serverSocket before starting this thread, so the captured value is the
        // open socket.
        LocalServerSocket localLocalServerSocket = LocalSocketSupport.LocalServer.this.serverSocket;
        // Next candidate id. It only grows, so a freed id is not reused: with 0, 1 and 2 connected
        // and 1 gone, the next client gets 3.
        int i = 0;
        try
        {
          for (;;)
          {
            LocalSocket localLocalSocket = localLocalServerSocket.accept();
            // pick the first id not yet in use before registering the client
            while (LocalSocketSupport.LocalServer.this.clients.idToConnection.containsKey(Integer.valueOf(i))) {
              i += 1;
            }
            LocalSocketSupport.LocalServer.this.clients.register(localLocalSocket, i);
            if (DebugLog.isEnabled()) {
              DebugLog.debug("LcServerBase", "new client connected:" + i);
            }
            // onClientConnected runs on the accepting thread, after the client is registered and
            // visible to the reading thread.
            LocalSocketSupport.LocalServer.this.listener.onClientConnected(i);
            i += 1;
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // stop interrupts this thread before it closes the server socket, so the IOException
          // caused by a normal stop is not reported through onError.
          if (!isInterrupted()) {
            LocalSocketSupport.LocalServer.this.listener.onError(e);
          }
          try
          {
            localLocalServerSocket.close();
            return;
          }
          catch (IOException e2)
          {
            e2.printStackTrace();
          }
        }
      }
    };
    /**
     * Polls every registered client in a loop. It also owns closing all client sockets when it
     * ends, whether through an interrupt check or an interrupted sleep.
     */
    private final Thread readThread = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          if (DebugLog.isEnabled()) {
            DebugLog.debug("LcServerBase", "readingThread in");
          }
          for (;;)
          {
            if (isInterrupted())
            {
              LocalSocketSupport.LocalServer.this.clients.closeAll();
              return;
            }
            // A fresh copy each pass picks up clients the accepting thread registered since the
            // last select.
            FileDescriptor[] arrayOfFileDescriptor = LocalSocketSupport.LocalServer.this.clients.getDescriptors();
            if ((arrayOfFileDescriptor == null) || (arrayOfFileDescriptor.length == 0))
            {
              // With no clients there is nothing to select on. Sleeping avoids a busy loop, and an
              // interrupt here lands in the catch below.
              Thread.sleep(LocalSocketSupport.LocalServer.this.length);
              continue;
            }
            FileDescriptor[] readable = LocalSocketSupport.selectReadable(1000, arrayOfFileDescriptor);
            if ((readable == null) || (readable.length == 0))
            {
              Thread.sleep(LocalSocketSupport.LocalServer.this.length);
              continue;
            }
            int i = 0;
            while (i < readable.length)
            {
              try
              {
                // Null when the descriptor was unregistered after the copy was taken, and that
                // entry is then skipped.
                InputStream localInputStream = LocalSocketSupport.LocalServer.this.clients.getInputStream(readable[i]);
                if (localInputStream != null)
                {
                  // nothing to read on a readable descriptor means the peer has gone
                  if (localInputStream.available() <= 0)
                  {
                    // The id is looked up before unregister, because unregister removes the
                    // stream's mapping.
                    LocalSocketSupport.LocalServer.this.listener.onClientDisconnected(LocalSocketSupport.LocalServer.this.clients.getId(localInputStream));
                    LocalSocketSupport.LocalServer.this.clients.unregister(localInputStream);
                  }
                  else
                  {
                    // Sized from a second available() call, so the chunk passed on is whatever has
                    // arrived by now.
                    byte[] arrayOfByte = new byte[localInputStream.available()];
                    localInputStream.read(arrayOfByte);
                    if (DebugLog.isEnabled()) {
                      DebugLog.verbose("LcServerBase", "读到一些数：" + ByteUtils.toHex(arrayOfByte));
                    }
                    LocalSocketSupport.LocalServer.this.listener.onDataReceived(LocalSocketSupport.LocalServer.this.clients.getId(localInputStream).intValue(), arrayOfByte);
                  }
                }
              }
              catch (Exception localException)
              {
                // A failure on one client is only printed, and the other ready descriptors in this
                // pass are still handled.
                localException.printStackTrace();
              }
              i += 1;
            }
          }
        }
        catch (InterruptedException localInterruptedException)
        {
          if (DebugLog.isEnabled()) {
            localInterruptedException.printStackTrace();
          }
          // Ending through an interrupted sleep or select path closes all client sockets, just
          // like the explicit interrupt check does.
          LocalSocketSupport.LocalServer.this.clients.closeAll();
        }
      }
    };
    /**
     * Shared by the accepting thread, the reading thread and send3. Its methods synchronize on the
     * registry itself, not on the server.
     */
    protected final ClientRegistry clients = new ClientRegistry();
    private static final String TAG = "LcServerBase";
    
    public final synchronized boolean isReadingAlive()
    {
      if (this.readThread.isAlive())
      {
        if (!this.readThread.isInterrupted()) {
          return true;
        }
        return false;
      }
      return false;
    }
    
    /**
     * If exactly one of the two threads is still alive, the server is stopped and false is
     * returned. For example, when accept failed but the reader still runs, this calls stop and
     * returns false. When both are dead, it just returns false.
     */
    public final synchronized boolean isHealthy()
    {
      if (this.serverSocket == null) {
        return false;
      }
      if (isAcceptingAlive() != isReadingAlive()) {
        stop();
      }
      if (isAcceptingAlive())
      {
        boolean bool = isReadingAlive();
        if (bool) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * stop does not clear serverSocket, so after a successful start this stays false.
     */
    public synchronized boolean isStopped()
    {
      if (this.serverSocket == null) {
        return true;
      }
      return false;
    }
    
    /**
     * The steps run in this order for a reason. The accepting thread is interrupted first so its
     * catch skips onError. The server socket is closed to unblock accept. The reader is
     * interrupted so it closes all clients. Last, the guard is released for clients and later
     * servers.
     */
    public final synchronized void stop()
    {
      this.acceptThread.interrupt();
      if (this.serverSocket != null)
      {
        try
        {
          this.serverSocket.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
      this.readThread.interrupt();
      this.guard.unlock();
    }
    
    public int[] getClientIds()
    {
      Set localSet = this.clients.idToConnection.keySet();
      localSet.remove(null);
      // HashMap iteration order decides the order of the returned ids. It is not connection order.
      Integer[] arrayOfInteger = (Integer[])localSet.toArray(new Integer[0]);
      int[] is = new int[arrayOfInteger.length];
      int i = 0;
      while (i < is.length)
      {
        is[i] = arrayOfInteger[i].intValue();
        i += 1;
      }
      return is;
    }
    
    public final synchronized boolean isAcceptingAlive()
    {
      if (this.acceptThread.isAlive())
      {
        if (!this.acceptThread.isInterrupted()) {
          return true;
        }
        return false;
      }
      return false;
    }
    
    /**
     * Writes on the caller's thread. An id with no registered client throws IllegalStateException,
     * and write failures propagate as IOException.
     */
    public final synchronized void send3(int paramInt, byte[] paramArrayOfByte) throws IOException
    {
      OutputStream localOutputStream = this.clients.getOutputStream(paramInt);
      if (localOutputStream != null)
      {
        localOutputStream.write(paramArrayOfByte);
        return;
      }
      throw new IllegalStateException();
    }
    
    /**
     * The server must not already have a socket and its guard must not be locked; a held guard
     * gives an IOException. The lock is taken before the socket is opened, and the threads start
     * only after the socket exists.
     */
    public final synchronized void start()
      throws IOException
    {
      if (this.serverSocket == null)
      {
        if (this.listener != null)
        {
          if (!this.guard.isLocked())
          {
            this.guard.tryLock();
            this.serverSocket = new LocalServerSocket(this.name);
            this.acceptThread.start();
            this.readThread.start();
            return;
          }
          throw new IOException();
        }
        throw new IllegalStateException();
      }
      throw new IllegalStateException();
    }
    
    /**
     * The name must be non-null and the sleep length zero or more, or IllegalArgumentException is
     * thrown. A null listener ends in a NullPointerException from throw null.
     */
    LocalServer(String paramString, int paramInt, LocalServerListener paramLocalServerListener)
    {
      if (paramString != null)
      {
        if (paramInt >= 0)
        {
          if (paramLocalServerListener != null)
          {
            this.name = paramString;
            this.length = paramInt;
            this.listener = paramLocalServerListener;
            this.guard = new FunctionMutex(LocalSocketSupport.guardFileName(paramString));
            return;
          }
          throw null;
        }
        throw new IllegalArgumentException();
      }
      throw new IllegalArgumentException();
    }
    
    /**
     * onClientConnected and onError come from the accepting thread. onDataReceived and
     * onClientDisconnected come from the reading thread.
     */
    public abstract interface LocalServerListener
    {
      public abstract void onClientConnected(int paramInt);
      
      public abstract void onDataReceived(int paramInt, byte[] paramArrayOfByte);
      
      public abstract void onError(Exception paramException);
      
      public abstract void onClientDisconnected(int paramInt);
    }
    
    /**
     * Indexes each ClientConnection four ways: by socket, id, descriptor and input stream.
     * register and unregister add or remove it from all four maps together, so every lookup method
     * can answer from its own key.
     */
    static final class ClientRegistry
    {
      HashMap<LocalSocket, ClientConnection> socketToConnection = new HashMap<>();
      HashMap<Integer, ClientConnection> idToConnection = new HashMap<>();
      HashMap<FileDescriptor, ClientConnection> descriptorToConnection = new HashMap<>();
      HashMap<InputStream, ClientConnection> streamToConnection = new HashMap<>();
      
      public synchronized void register(LocalSocket paramLocalSocket, int paramInt)
        throws IOException
      {
        // The descriptor and streams are fetched once here, and lookups by them later match by
        // these exact objects.
        ClientConnection connection = new ClientConnection(paramLocalSocket, paramInt, paramLocalSocket.getFileDescriptor(), paramLocalSocket.getInputStream(), paramLocalSocket.getOutputStream());
        this.socketToConnection.put(paramLocalSocket, connection);
        this.idToConnection.put(connection.id, connection);
        this.descriptorToConnection.put(connection.descriptor, connection);
        this.streamToConnection.put(connection.inputStream, connection);
      }
      
      /**
       * Returns a copy, so the reading thread can run select without holding the registry lock.
       */
      public synchronized FileDescriptor[] getDescriptors()
      {
        Set<FileDescriptor> localSet = this.descriptorToConnection.keySet();
        FileDescriptor[] arrayOfFileDescriptor = new FileDescriptor[localSet.size()];
        Iterator<FileDescriptor> localIterator = localSet.iterator();
        int i = 0;
        while (localIterator.hasNext())
        {
          arrayOfFileDescriptor[i] = localIterator.next();
          i += 1;
        }
        return arrayOfFileDescriptor;
      }
      
      /**
       * Null for a stream that is not registered, for example one already unregistered.
       */
      public synchronized Integer getId(InputStream paramInputStream)
      {
        if (this.streamToConnection.containsKey(paramInputStream)) {
          return this.streamToConnection.get(paramInputStream).id;
        }
        return null;
      }
      
      /**
       * Closes the client's socket and drops it from all four maps. An unknown stream does
       * nothing.
       */
      public synchronized void unregister(InputStream paramInputStream)
      {
        ClientConnection connection = this.streamToConnection.get(paramInputStream);
        if (connection != null)
        {
          if (connection != null)
          {
            if (connection.socket != null) {
              try
              {
                connection.socket.close();
              }
              catch (IOException localIOException)
              {
                localIOException.printStackTrace();
              }
            }
          }
          else {
            return;
          }
          this.socketToConnection.remove(connection.socket);
          this.idToConnection.remove(connection.id);
          this.descriptorToConnection.remove(connection.descriptor);
          this.streamToConnection.remove(connection.inputStream);
          return;
        }
      }
      
      public synchronized InputStream getInputStream(FileDescriptor paramFileDescriptor)
      {
        if (this.descriptorToConnection.containsKey(paramFileDescriptor)) {
          return this.descriptorToConnection.get(paramFileDescriptor).inputStream;
        }
        return null;
      }
      
      public synchronized OutputStream getOutputStream(int paramInt)
      {
        if (this.idToConnection.containsKey(paramInt)) {
          return this.idToConnection.get(paramInt).outputStream;
        }
        return null;
      }
      
      public synchronized void closeAll()
      {
        // The keys are copied to an array first, so the maps are not walked while the sockets
        // close. All four maps are cleared afterwards even if some closes failed.
        LocalSocket[] sockets = this.socketToConnection.keySet().toArray(new LocalSocket[0]);
        int j = sockets.length;
        int i = 0;
        while (i < j)
        {
          try
          {
            sockets[i].close();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
          i += 1;
        }
        this.socketToConnection.clear();
        this.idToConnection.clear();
        this.descriptorToConnection.clear();
        this.streamToConnection.clear();
      }
      
      /**
       * Holds one accepted client's socket, id, descriptor and streams. All fields are fixed at
       * construction, which keeps the cached hash valid.
       */
      private static final class ClientConnection
      {
        private final int id;
        private final LocalSocket socket;
        private final FileDescriptor descriptor;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private Integer cachedHash = null;
        
        public ClientConnection(LocalSocket paramLocalSocket, int paramInt, FileDescriptor paramFileDescriptor, InputStream paramInputStream, OutputStream paramOutputStream)
        {
          this.socket = paramLocalSocket;
          this.id = paramInt;
          this.descriptor = paramFileDescriptor;
          this.inputStream = paramInputStream;
          this.outputStream = paramOutputStream;
        }
        
        @Override
        public boolean equals(Object paramObject)
        {
          boolean bool2 = false;
          boolean bool1 = bool2;
          if (paramObject != null)
          {
            // Objects with different hashes are rejected early. Otherwise all five fields must be
            // the very same objects or values.
            if (hashCode() != paramObject.hashCode()) {
              return false;
            }
            if ((paramObject instanceof ClientConnection))
            {
              ClientConnection other = ClientConnection.class.cast(paramObject);
              bool1 = bool2;
              if (this.descriptor == other.descriptor)
              {
                bool1 = bool2;
                if (this.id == other.id)
                {
                  bool1 = bool2;
                  if (this.inputStream == other.inputStream)
                  {
                    bool1 = bool2;
                    if (this.socket == other.socket)
                    {
                      bool1 = bool2;
                      if (this.outputStream == other.outputStream) {
                        bool1 = true;
                      }
                    }
                  }
                }
              }
            }
            else
            {
              return false;
            }
          }
          return bool1;
        }
        
        @Override
        public int hashCode()
        {
          // The hash is the sum of the descriptor, input stream, socket and output stream hashes,
          // wrapping on int overflow. It is computed on first use and reused afterwards. The id
          // takes no part in it.
          if (this.cachedHash == null)
          {
            this.cachedHash = Integer.valueOf(this.descriptor.hashCode());
            this.cachedHash = Integer.valueOf(this.cachedHash.intValue() + this.inputStream.hashCode());
            this.cachedHash = Integer.valueOf(this.cachedHash.intValue() + this.socket.hashCode());
            this.cachedHash = Integer.valueOf(this.cachedHash.intValue() + this.outputStream.hashCode());
          }
          return this.cachedHash.intValue();
        }
      }
    }
  }
}
