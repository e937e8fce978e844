package com.zendero.common;

public final class LoggerFactory
{
	/**
	 * dir is joined to the file name as given, so it should end with a separator. name tags each
	 * line of the log.
	 */
	public static DailyLogWriter getLogger(String name, String dir, String filePrefix)
	{
		return new DailyLogWriter(name, dir, filePrefix);
	}
}
