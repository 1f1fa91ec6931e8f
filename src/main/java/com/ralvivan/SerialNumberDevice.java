/*
 * Supplies the device serial number as an id, registered with its base under the key "serial".
 */
package com.ralvivan;

import com.ralvivan.AnalyticsSdk.DeviceIdUtil;
import com.ralvivan.AnalyticsSdk.IdProviderBase;

public class SerialNumberDevice extends IdProviderBase
{
  private static final String SERIAL_KEY = "serial";

  public SerialNumberDevice()
  {
    super(SERIAL_KEY);
  }

  @Override
  public String getId()
  {
    return DeviceIdUtil.getSerial();
  }
}
