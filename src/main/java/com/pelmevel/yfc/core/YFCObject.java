/*
 * Static helpers for null-tolerant equality and debug-gated logging, plus logging methods that
 * subclasses can call on their instances. Void checks are passed to Utils. The string overload of
 * equals treats null and blank as equal and compares trimmed text. The static systemDebugLevel is
 * shared by every caller; it gates debugStmt and debug, and setSystemDebugLevel changes it for the
 * whole process.
 */
package com.pelmevel.yfc.core;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.Method;

public class YFCObject {

	 /**
	  * Starts at 0, so debug and debugStmt log nothing until setSystemDebugLevel raises it.
	  */
	 static int systemDebugLevel = 0;
	  
	/**
	 * Thresholds for debugStmt, which logs only when the level is strictly greater than the
	 * priority. At level 80, for example, HIGH_PRIO (37) logs but MEDIUM_PRIO (80) does not.
	 */
	public static final int VERY_HIGH_PRIO = 1;

	public static final int HIGH_PRIO = 37;

	public static final int MEDIUM_PRIO = 80;

	public static final int LOW_PRIO = 117;

	public static final int VERY_LOW_PRIO = 153;

	public static final long NULL_LONG = 0L;

	public static final double NULL_DOUBLE = 0.0D;

	public static final boolean isVoid(Object o)
	{
		return Utils.isVoid(o);
	}

	public static final boolean isLongVoid(Object o)
	{
		return Utils.isLongVoid(o);
	}

	  public static final boolean isDoubleVoid(Object o)
	  {
	    return Utils.isDoubleVoid(o);
	  }

	public static final boolean isNull(Object o)
	{
		return isVoid(o);
	}

	public static final boolean equals(Object o1, Object o2)
	{
		// Two values that Utils.isVoid calls void count as equal; otherwise o1's own equals
		// decides.
		return isNull(o1) ? isNull(o2) : o1.equals(o2);
	}

	public static final void debugStmt(int nPriority, String sMessage)
	{
		if (systemDebugLevel > nPriority)
			ConfiguratorLogger.debug(YFCObject.class, sMessage);
	}

	public static void setSystemDebugLevel(int l)
	{
		systemDebugLevel = l;
	}

	

	private static boolean isNullString(String s)
	{
		return (s == null) || (s.trim().length() == 0);
	}

	public static boolean equals(String str1, String str2)
	{
		// Null and whitespace-only strings match each other and nothing else; otherwise the
		// trimmed texts are compared, so " a" equals "a ".
		return isNullString(str1) ? isNullString(str2) : isNullString(str2) ? false : str1.trim().equals(str2.trim());
	}

	 public static boolean equals(YFCDate date1, YFCDate date2)
	  {
	    return date1 == null ? date2 == null : date1.equals(date2);
	  }

	  public static boolean equals(YTimestamp st1, YTimestamp st2)
	  {
	    return st1 == null ? st2 == null : st1.equals(st2);
	  }

	  public static boolean equals(YDate dt1, YDate dt2)
	  {
	    return dt1 == null ? dt2 == null : dt1.equals(dt2);
	  }

	  public static boolean equals(YTime t1, YTime t2)
	  {
	    return t1 == null ? t2 == null : t1.equals(t2);
	  }

	public static boolean equals(long l1, long l2)
	{
		return l1 == l2;
	}

	public static boolean equals(double d1, double d2)
	{
		return Utils.equals(d1, d2);
	}

	final protected void debug(String sMessage)
	{
		// Any positive level enables this, and the runtime class name is prefixed to the message.
		if (systemDebugLevel > 0)
			ConfiguratorLogger.debug(YFCObject.class, getClass().getName()+"-->Debug[" + sMessage + "]");
	}

	final protected void verboseDebug(String s)
	{
	}

	final protected void info(String sMessage)
	{
		// Written at debug level with no check of systemDebugLevel.
		ConfiguratorLogger.debug(YFCObject.class, getClass().getName()+"-->Info[" + sMessage + "]");
	}

	public static void print(Object oObject)
	{
		if (oObject != null)
		{
			ConfiguratorLogger.debug(YFCObject.class, "#################### " + oObject.getClass().getName());
			Method[] f = oObject.getClass().getDeclaredMethods();
			for (int i = 0; i < f.length; i++)
				try
				{
					// Only no-argument methods declared on the object's own class are invoked. An
					// exception from any of them is swallowed, and that getter is skipped.
					if ((f[i].getName().startsWith("get")) && (f[i].getParameterTypes().length == 0))
						ConfiguratorLogger.debug(YFCObject.class, f[i].getName() + "=[" + f[i].invoke(oObject) + "]");
				}
				catch (Exception ex)
				{
				}
		}
		else
		{
			ConfiguratorLogger.debug(YFCObject.class, "#################### Null class");
		}
	}

	  public static void assertThat(boolean bValid, String sMessage)
	  {
	    if (!bValid)
	      throw new YFCException(sMessage);
	  }
}
