/*
 * Static front end for a bandwidth test. The setters store thread count, buffer size and timeouts
 * in static fields. START copies those fields into a new BandwidthManagement before starting it,
 * so new settings only affect runs started afterwards. The static flag BandwidthManagement.running
 * decides whether START and STOP go ahead. Outcomes are reported through
 * IHandlerLikeNotify.onNotify with what code 170.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.BandwidthManagement;

/**
 * 带宽测试
 * */
public class StBandwidthMeter 
{
	/**
	 * The most recent run; each accepted START replaces it with a new instance.
	 */
	private static BandwidthManagement management;
	
	
	public static final int DEFAULT_THREAD_COUNT = 20;
	public static final int DEFAULT_THREAD_BUFFER =5555;
	public static final int DEFAULT_MAXIMUM_TIMEOUT = 10;
	public static final int DEFAULT_HTTP_TIMEOUT =10000;
	public static final int DEFAULT_SOCKET_TIMEOUT =10000;
	public static final int DEFAULT_CONNECT_TIMEOUT_COUNT =10;
	
	private static int TIMEOUT = DEFAULT_MAXIMUM_TIMEOUT;
	private static int THREAD_COUNT = DEFAULT_THREAD_COUNT;
	private static int THREAD_BUFFER = DEFAULT_THREAD_BUFFER;
	private static int CONNECT_TIMEOUT = DEFAULT_CONNECT_TIMEOUT_COUNT;
	private static int HTTP_TIMEOUT =DEFAULT_HTTP_TIMEOUT;
	private static int SOCKET_TIMEOUT =DEFAULT_SOCKET_TIMEOUT;
	/**
	 * Defaults to 5 and is changed by SET_EVALUATION_LEAP; unlike the other settings it is public.
	 */
	public static int EVA_LEAP=5;
	
	/**
	 * 设置测试最大时长
	 * */
	public static void SET_TIMEOUT(int t)
	{
		TIMEOUT = t;
	}
	/**
	 * 设置连接超时记录次数
	 * */
	public static void SET_CONNECT_TIMEOUT(int ct,int ht,int st)
	{
		CONNECT_TIMEOUT = ct;
		HTTP_TIMEOUT = ht;
		SOCKET_TIMEOUT = st;
	}
	/**
	 * 设置估值步长
	 * */
	public static void SET_EVALUATION_LEAP(int leap)
	{
		EVA_LEAP = leap;
	}
	/**
	 * 配置线程并发数与单次下载量
	 * @param:count: 并发数
	 * @param:size 每次下载量 byte
	 * */
	public static void CONFIG(int count,int size)
	{
		THREAD_COUNT = count;
		THREAD_BUFFER= size;
	}
	/**
	 * 开始测试
	 * @param:notify 接受带宽速率回调
	 * @param:hosts	服务器字符列表
	 * */
	public static void START(IHandlerLikeNotify notify,String hosts)
	{
		// A new run starts only when no test is running; otherwise the caller gets the "already
		// working" notice.
		if(management==null || !BandwidthManagement.running)
		{
			// A null notify means nothing starts and nothing is reported.
			if (notify != null) {
				management = new BandwidthManagement(notify, hosts);
				// Settings are applied before start() so the run uses the current values.
				management.configure(THREAD_COUNT, THREAD_BUFFER);
				management.setTimeouts(TIMEOUT, CONNECT_TIMEOUT, HTTP_TIMEOUT, SOCKET_TIMEOUT);
				management.setPriority(10);
				management.start();
				notify.onNotify(170, 1, 1, null);
			}
		}else
		{
			if(notify != null)
				notify.onNotify(170, 4, 1, null);
			return ;
		}
	
		
	}
	/**
	 * 停止测试
	 * */
	public static void STOP(IHandlerLikeNotify notify)
	{
		// Refuses with "not started" when no test is running.
		if(management==null || !BandwidthManagement.running)
		{
			if(notify != null)
				notify.onNotify(170, 4, 2, null);
			return ;
			
		}
		// Stops the running instance; a successful stop sends no notice from here.
		management.stopTest();
	}
	

	
}
