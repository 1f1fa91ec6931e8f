/*
 * Adapts a plain InputStream and OutputStream to the ByteReader read, write, flush and close
 * calls, turning stream failures into ErrorCodeException. Either stream may be absent: read, write
 * and flush throw code 1 when their stream is null, IOExceptions are wrapped with code 0, and end
 * of input throws code 4. isOpen always reports true and open does nothing, so the object is
 * usable as soon as it is constructed.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OutputWriter extends ByteReader
{
	
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	
	/**
	 * Leaves both streams null, so read, write and flush fail with code 1 until the fields are
	 * set.
	 */
	protected OutputWriter()
	{
		
	}
	
	@Override
	public boolean isOpen()
	{
		return true;
	}
	
	@Override
	public void open() throws ErrorCodeException
	{
		
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws ErrorCodeException
	{
		if (inputStream == null)
			throw new ErrorCodeException(1,
					"Cannot read from null inputStream");
		int r = 0;
		try
		{
			// The stream may return fewer bytes than byteCount; that count is returned unchanged.
			r = inputStream.read(buffer, byteOffset, byteCount);
		} catch (IOException e)
		{
			throw new ErrorCodeException(0,e);
		}
		// a negative count means the end of the stream was reached
		if (r<0)
			throw new ErrorCodeException(4);
		return r;
	}
	
	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount)
			throws ErrorCodeException
	{
		if (outputStream == null)
			throw new ErrorCodeException(1,
					"Cannot write to null outputStream");
		try
		{
			outputStream.write(buffer, byteOffset, byteCount);
		} catch (IOException e)
		{
			throw new ErrorCodeException(0,
					e);
		}
	}
	
	@Override
	public void close()
	{
		// Each stream is closed separately; a close failure is only printed and the field is still
		// nulled, so later read, write or flush calls throw code 1.
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			inputStream = null;
		}
		if (outputStream != null)
		{
			try
			{
				outputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			outputStream = null;
		}
	}
	
	@Override
	public void flush() throws ErrorCodeException
	{
		if (outputStream == null)
			throw new ErrorCodeException(1,
					"Cannot flush null outputStream");
		try
		{
			outputStream.flush();
		} catch (IOException e)
		{
			throw new ErrorCodeException(0,
					e);
		}
	}
	
	public OutputWriter(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}
	
	public OutputWriter(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}
	
	public OutputWriter(InputStream inputStream, OutputStream outputStream)
	{
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}
	
	
}
