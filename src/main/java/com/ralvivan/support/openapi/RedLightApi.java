/*
 * Static wrapper that switches a red light on or off. Each call builds a new RedLightHelperImpl,
 * stores it in mRedLightOpenApiHelper and returns that instance's start or close result.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.RedLightHelper;
import com.ralvivan.RedLightHelperImpl;

public class RedLightApi {

	public static RedLightHelper mRedLightOpenApiHelper;

	public static boolean startRedLight() throws InterruptedException
	{
		boolean result = false;
		mRedLightOpenApiHelper = new RedLightHelperImpl();
		result = mRedLightOpenApiHelper.start();
		return result;
	}
	/*
	 * 关闭红光笔*/
	public static boolean closRedLight() throws InterruptedException {
		boolean result = false;
		mRedLightOpenApiHelper = new RedLightHelperImpl();
		result = mRedLightOpenApiHelper.close();
		return result;
	}
}
