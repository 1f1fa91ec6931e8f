/*
 * Opens a serial port and runs a reader thread that copies raw chunks into a shared queue of 50
 * slots. A single static parser thread splits that byte stream on a 0xDD header and a 0xEE 0xFF
 * footer, checks each frame and hands it to the static notifier. send(device) reopens the port and
 * starts both threads, and close() stops them by clearing FrameUtil.active and interrupting them.
 * The running flag gates the parser: while it is false, queued data is thrown away.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

// 通过串口发送和接收数据
public class SerialPortServer implements DataSink {

  public static final String TAG = "SerialPortServer";
  /**
   * Bounded to 50 chunks; the reader drops a chunk when it is full.
   */
  static public ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<byte[]>(50);

  public static SerialPortServer instance;
  /**
   * Gates the parser loop: reset and startParser set it, stop and stopParser clear it.
   */
  public static boolean running = false;

  /**
   * The reader counts as alive only if it exists, has started and not ended, and has no pending
   * interrupt.
   */
  public synchronized boolean isReadThreadAlive() {
    if (this.readThread == null) {
      return false;
    }
    if (this.readThread.isAlive() && !this.readThread.isInterrupted()) {
      return true;
    }
    return false;

  }


  public void reset() {
    running = true;
  }

  public void stop() {
    running = false;
  }

  private FileOutputStream outputStream;
  private Thread readThread;
  private FileDescriptor fileDescriptor;

  public SerialPortServer(NotifyListener listner) throws IOException {
    // notifier is static, so every construction replaces the listener that the shared parser
    // thread calls.
    SerialPortServer.notifier = listner;
  }

  public static synchronized SerialPortServer getInstance(NotifyListener listner)
      throws IOException {
    // Lazy singleton: once an instance exists, the listener passed to later calls is ignored.
    if (instance == null) {
      instance = new SerialPortServer(listner);
    }
    return instance;
  }



  private static NotifyListener notifier = null;
  private static FrameParserThread parserThread = null;

  public static class FrameParserThread extends Thread {

    public FrameParserThread() {

    }

     
    @Override
    public void interrupt() {
      super.interrupt();
    }


    @Override
    public void run() {

      // Carries unparsed bytes, starting at a header, into the next chunk so that frames split
      // across reads are joined back together.
      byte[] logicalBytes = new byte[] {};
      final byte[] headerCmd = new byte[] {(byte) 0xDD};
      final byte[] footCmd = new byte[] {(byte) 0xEE, (byte) 0xFF};

      while (FrameUtil.active && !this.isInterrupted()) {

        // While stopped, incoming data is discarded every 100 ms so stale bytes are not parsed
        // later.
        if (!SerialPortServer.running) {
          try {
            Thread.sleep(100);
            SerialPortServer.receiveQueue.clear();
          } catch (InterruptedException e) {
            e.printStackTrace();
            break;
          }
          continue;
        }

        // poll returns null instead of blocking when the queue is empty, so the loop sleeps 100 ms
        // and tries again.
        byte[] rev = SerialPortServer.receiveQueue.poll();

        if (rev == null) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
            break;
          }
          continue;
        }

        // 新包到来,把收到的数据粘到未处理的数据后面
        if (logicalBytes.length != 0) {
          rev = FrameUtil.concat(logicalBytes, rev);
        }

        int currentHeaderStartIndex;
        int currentFooterEndIndex;

        // Takes out as many complete frames as rev holds; each branch either shortens rev and
        // loops, or saves the remainder in logicalBytes and breaks to wait for more data.
        while (FrameUtil.active && !this.isInterrupted()) {

          // 查找第一个表头的位置
          currentHeaderStartIndex = ByteUtils.indexOfBytes(rev, headerCmd);
          // 如果表头不存在
          if (currentHeaderStartIndex == -1) {
            // With no header anywhere, nothing in rev can begin a frame, so all of it is dropped.
            logicalBytes = new byte[0];
            break;
          }

          // 查找第一个表尾的下标
          currentFooterEndIndex = ByteUtils.indexOfBytes(rev, footCmd);

          // 仅仅找到了表头
          if (currentFooterEndIndex == -1) {
            // Keeps the data from the header onward for the next chunk. Example: rev = 01 DD 05
            // keeps DD 05.
            logicalBytes = ByteUtils.copyRange(rev, currentHeaderStartIndex, rev.length);
            break;
          }
          // 找到了表尾
          // 表尾下标在表头后面
          else if (currentFooterEndIndex > currentHeaderStartIndex) {

            // indexOfBytes returns the footer's start, and adding its 2 bytes makes the end
            // exclusive. Example: header at 0 and footer at 8 give a frame of 10 bytes.
            currentFooterEndIndex += footCmd.length;
            byte[] frame =
                ByteUtils.copyRange(rev, currentHeaderStartIndex, currentFooterEndIndex);

            // 调用函数处理第一帧,第一帧包含异常帧,在第一帧处理中判定并抛弃
            if (FrameUtil.isValidFrame(frame)) {
              // frame[7] is passed as the command type and the length as the status, so any frame
              // accepted by isValidFrame needs at least 8 bytes.
              notifier.onNotify(frame[7], frame.length, 0, frame);
              Logger.info(TAG, "得到一个有效数据-->" + ByteUtils.toHexString(frame));
            } else {
              Logger.warn(TAG, "得到一个无效数据帧-->" + ByteUtils.toHexString(frame));
            }
            // 解析完成后,把此帧剥除
            rev = ByteUtils.copyRange(rev, currentFooterEndIndex, rev.length);
            Logger.debug(TAG, "解析完第一帧后的数据-->" + ByteUtils.toHexString(rev));
          }
          // 表尾下标在表头前面
          else if (currentFooterEndIndex < currentHeaderStartIndex) {

            // A footer ahead of the first header ends a frame whose header was lost; cutting rev
            // at the header drops it, so the next pass pairs this header with a later footer.
            rev = ByteUtils.copyRange(rev, currentHeaderStartIndex, rev.length);
            Logger.debug(TAG, "扔掉上一帧结尾后的数据-->" + ByteUtils.toHexString(rev));
          }
          // 表头和表尾坐标相同
          else if (currentFooterEndIndex == currentHeaderStartIndex) {
            // Equal positions would need both markers to start with the same byte, and 0xDD
            // differs from 0xEE.
            throw new RuntimeException("帧头尾的标识不能相同");
          }
        }
      }
    }

  }


  @Override
  public void send(final Object o) {
    Log.v(TAG, "serialPortInit");
    // Any argument that is not a DeviceControl throws ClassCastException before the port is
    // touched, and that exception is not caught below.
    DeviceControl deviceInfo = (DeviceControl) o;

    // The previous reader is interrupted and the old descriptor closed before reopening, so
    // repeated send calls switch ports.
    if (readThread != null) {
      readThread.interrupt();
    }
    try {
      if (fileDescriptor != null) {
        SerialPort.close(fileDescriptor);
        fileDescriptor = null;
      }
      fileDescriptor =
          SerialPort.open(deviceInfo.getSerialPortPath(), 115200, 258);
      outputStream = new FileOutputStream(fileDescriptor);

      // Chunks still queued from the previous port are discarded.
      receiveQueue.clear();
      readThread = new Thread() {
        @Override
        public void run() {
          {
            Log.v(TAG, "begain Thread run  id:" + readThread.getId());

            FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
            byte[] buffer;

            while (FrameUtil.active) {
              try {

                if (Thread.currentThread().isInterrupted()) {
                  Log.e(TAG, "reading interrupted,over  id:" + readThread.getId());
                  return;

                }
                // available() sizes the buffer to the bytes already waiting; zero means idle, so
                // the thread waits 50 ms and checks again.
                int avaliable = fileInputStream.available();

                if (avaliable < 0) {
                  Log.e(TAG, "available <0,over id:" + readThread.getId());
                  return;
                }
                else if (avaliable == 0) {
                  try {
                    Thread.sleep(50);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                  }
                  continue;
                }

                buffer = new byte[avaliable];

                fileInputStream.read(buffer, 0, avaliable);

                // The chunk is dropped if the parser has fallen 50 chunks behind.
                receiveQueue.offer(buffer);
              } catch (IOException e) {
                Log.e(TAG, "IOException ,over id:" + readThread.getId());
                return;
              }
              try {
                // Pausing after each chunk lets more bytes collect before the next read.
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
                return;
              }

            }

          }
        }

      };

      // active must be true before either thread starts, since both loops end as soon as it is
      // false.
      FrameUtil.active = true;
      readThread.start();
      // startParser does nothing while a parser thread exists, so reopening keeps the same parser.
      startParser();

      Log.v(TAG, "initModule thread  id:" + readThread.getId());

    } catch (IllegalStateException e) {
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }


  }

  @Override
  public void close() {
    Log.v(TAG, "SerialPortClose");
    // Clearing active ends both loops at their next check, and the interrupts wake threads that
    // are sleeping.
    FrameUtil.active = false;
    SerialPort.close(fileDescriptor);
    fileDescriptor = null;

    if (readThread != null) {
      readThread.interrupt();
    }

    stopParser();
    if (instance != null) {
      // Dropping the singleton lets getInstance build a new server with a new listener.
      instance = null;
    }
  }

  public void startParser() {
    if (parserThread == null) {
      parserThread = new FrameParserThread();
      parserThread.start();
      SerialPortServer.running = true;
    }

  }

  public void stopParser() {
    if (parserThread != null) {
      parserThread.interrupt();
      // Clearing the field lets startParser create a fresh thread; the interrupted one exits at
      // its next check or sleep.
      parserThread = null;
      SerialPortServer.running = false;
    }
  }


  @Override
  public boolean write(byte[] data) {

    try {
      // outputStream is created in send, so write needs a prior successful send.
      outputStream.write(data);
      Logger.debug(TAG, "发送-->" + ByteUtils.toHexString(data));
      outputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

}
