package com.zendero.common.checksum;

/**
 * Base of the checksums: count is the number of bytes passed since the last reset.
 */
public abstract class Checksum
{
	protected long count = 0;

	public abstract void reset();

	public abstract void update(byte[] buf, int off, int len);

	public abstract void update(int b);

	public abstract void updateByte(byte val);

	public abstract long getValue();

	public abstract byte[] toBytes();
}
