/*
 * Receives notice when a connection starts, finishes with a success flag, fails or is cancelled.
 */
package com.ralvivan;

public interface ConnectionCallback
{
  void onStart();
  
  void onFinish(boolean success);
  
  void onError();
  
  void onCancel();
}
