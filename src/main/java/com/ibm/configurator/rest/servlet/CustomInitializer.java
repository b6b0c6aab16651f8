/*
 * Empty startup hook; the initialization servlet obtains it from OMWrapper and calls init during
 * startup.
 */
package com.ibm.configurator.rest.servlet;

public class CustomInitializer
{
	public CustomInitializer()
	{
		
	}
	
	public void init()
	{
		
	}
}
