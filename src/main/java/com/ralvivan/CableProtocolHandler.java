/*
 * Protocol implementation that only keeps the listener passed to its constructor; setListener and
 * onNotify do nothing, and parseFrame always returns null.
 */
package com.ralvivan;

public class CableProtocolHandler implements Protocol {

  public static String TAG = "ProtocolMatchCable";

  ProtocolListener listener = null;

  public CableProtocolHandler(ProtocolListener innerNotifyHandler) {
    listener = innerNotifyHandler;
  }

   
  @Override
  public void setListener(ProtocolListener notifyListener) {

  }

   
  @Override
  public void onNotify(int commandType, int status, int what, Object obj) {

  }

   
  @Override
  public Object parseFrame(byte[] data) {
    return null;
  }

}
