package com.ralvivan;

public class SerialNumberDevice extends IdProviderBase
{
  private static final String SERIAL_KEY = "serial";

  public SerialNumberDevice()
  {
    super(SERIAL_KEY);
  }

  @Override
  public String getSerialNumber()
  {
    return DeviceIdUtil.getSerial();
  }
}
