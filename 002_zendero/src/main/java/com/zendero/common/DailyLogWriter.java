package com.zendero.common;

import com.zendero.util.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Appends time-stamped lines to one file a day, dir + filePrefix + "_yyyyMMdd.log". The folder is
 * created on the first write. A failing write is reported on stderr and never thrown, so logging
 * cannot break a payment.
 */
public final class DailyLogWriter
{
	private final String name;
	private final String dir;
	private final String filePrefix;

	DailyLogWriter(String name, String dir, String filePrefix)
	{
		this.name = name;
		this.dir = dir;
		this.filePrefix = filePrefix;
	}

	public synchronized void log(String message)
	{
		Date now = new Date();
		String line = TextUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss.SSS") + " [" + name + "] " + message + System.lineSeparator();
		File file = new File(dir + filePrefix + "_" + TextUtils.formatDate(now, "yyyyMMdd") + ".log");
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, true))
		{
			out.write(line.getBytes());
		}
		catch (IOException e)
		{
			System.err.println("log write failed: " + e + " " + line);
		}
	}

	public void logException(Throwable throwable)
	{
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace, true));
		log(trace.toString());
	}

	public static byte[] copyRange(byte[] src, int offset, int count)
	{
		byte[] range = new byte[count];
		System.arraycopy(src, offset, range, 0, count);
		return range;
	}

	public static byte[] concat(byte[] a, byte[] b)
	{
		byte[] joined = new byte[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}
}
