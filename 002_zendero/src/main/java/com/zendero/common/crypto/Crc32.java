package com.zendero.common.crypto;

import com.zendero.common.checksum.Checksum;

/**
 * Passes all updates to the JDK's CRC32 in delegate and keeps its own byte count in count.
 */
public final class Crc32 extends Checksum
{
	private java.util.zip.CRC32 delegate = null;

	public Crc32()
	{
		super();
		delegate = new java.util.zip.CRC32();
	};

	@Override
	public final void reset() { this.delegate.reset(); this.count = 0; };

	@Override
	public final void update( byte[]buf, int off, int len )
	{
		this.delegate.update( buf, off, len );
		// count advances by the number of bytes passed, independent of the delegate.
		this.count += len;
	};

	@Override
	public final void update( int b )
	{
		this.delegate.update( b );
		++this.count;
	};
	
	@Override
	public final void updateByte( byte val )
	{
		// Masking turns a negative byte into 0..255 before it reaches update(int).
		this.update( val & 0xff );
	}

	@Override
	public final long getValue()
	{
		return this.delegate.getValue();
	};

	// value of the delegate as four big-endian bytes
	@Override
	public final byte[] toBytes()
	{
		long value = this.delegate.getValue();
		return new byte[] { (byte)(value >> 24 & 0xff), (byte)(value >> 16 & 0xff),
				(byte)(value >> 8 & 0xff), (byte)(value & 0xff) };
	};
}
