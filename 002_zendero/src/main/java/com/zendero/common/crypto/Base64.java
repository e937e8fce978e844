/*
 * Encodes byte arrays into the standard Base64 alphabet with '=' padding and decodes them back,
 * using two lookup tables filled once in the static block. The encoders split input into 3-byte
 * groups and turn each group into four table characters, padding a trailing 1- or 2-byte
 * remainder. The decoder first drops every byte that is neither in the alphabet nor '=', then
 * rebuilds bytes from each 4-character quadruple. encode and encodeFlagged produce the same output
 * for the same input, and stripInvalid applies the same filter that decode applies internally.
 */
package com.zendero.common.crypto;

public final class Base64
{
	private static int LINE_LENGTH = 76;
	private static byte[] LINE_SEPARATOR = "\r\n".getBytes();

	private static int BYTE_MASK = 255;
	private static int ALPHABET_SIZE = 64;
	private static int BITS_PER_BYTE = 8;
	private static int BITS_16 = 16;
	private static int BITS_PER_GROUP = 24;
	private static int CHARS_PER_GROUP = 4;
	private static int HIGH_BIT_FLAG = -128;

	private static byte PAD_BYTE = (byte)'=';
	/**
	 * Maps a character code to its 6-bit value, or to -1 for codes outside the alphabet;
	 * isBase64Char only looks it up with non-negative bytes, so only codes 0 to 127 are read.
	 */
	private static byte[] DECODE_TABLE = new byte[255];
	/**
	 * Maps a 6-bit value from 0 to 63 to its character: A-Z, then a-z, then 0-9, then '+' and '/'.
	 */
	private static byte[] ENCODE_TABLE = new byte[ALPHABET_SIZE];

	static
	{
		int i;
		int j;

		// Every slot starts at -1, so any code not set below, including '=', reads as invalid.
		for (i = 0; i < 255; ++i) DECODE_TABLE[i] = (byte)-1;

		// For example, 'C' maps to 2, 'c' to 28 and '3' to 55.
		for( i = 'Z'; i >= 'A'; --i ) DECODE_TABLE[i] = (byte)(i - 'A');
		for( i = 'z'; i >= 'a'; --i ) DECODE_TABLE[i] = (byte)(i - 'a' + 26);
		for( i = '9'; i >= '0'; --i ) DECODE_TABLE[i] = (byte)(i - '0' + 52);
        
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

		for( i = 0; i <= 25; ++i ) ENCODE_TABLE[i] = (byte)( 'A' + i );
		for( i = 26, j = 0; i <= 51; ++i, ++j ) ENCODE_TABLE[i] = (byte)('a' + j);
		for( i = 52, j = 0; i <= 61; ++i, ++j ) ENCODE_TABLE[i] = (byte)('0' + j);

		ENCODE_TABLE[62] = (byte)'+';
		ENCODE_TABLE[63] = (byte)'/';
	}

	/**
	 * Output holds four characters per started 3-byte group: 4 input bytes give 32 bits, which is
	 * one full group plus 8 extra bits, so the result is 8 bytes ending in two '='. An empty array
	 * yields an empty result.
	 */
	private static byte[] encode( byte[] binaryData )
	{
		int placeInByte = 0;

		int totalBits = ( binaryData.length << 3 );

		int   group = totalBits / BITS_PER_GROUP;
		int   extraBits = totalBits % BITS_PER_GROUP;
		int   resultSize = ( extraBits != 0 ) ? ( ( group + 1 ) << 2 ) : ( group << 2 );

		byte[]  buf = new byte[resultSize];
        
        byte    b0, b1, b2;
        byte    lowBits, lowNibble;
        byte    c0, c1, c2;
        
        int     encodedIndex = 0;
        int     dataIndex;
        int     n;
        
	    // Each pass packs b0, b1 and b2 into four 6-bit indexes; for "Man" (77, 97, 110) the
	    // indexes are 19, 22, 5 and 46, giving "TWFu".
	    for( n = 0; n < group; ++n )
	    {
	    	dataIndex = 3*n;
	    	b0 = binaryData[dataIndex+0];
	    	b1 = binaryData[dataIndex+1];
	    	b2 = binaryData[dataIndex+2];

	    	lowNibble = (byte)( b1 & 0x0f );
	    	lowBits = (byte)( b0 & 0x03 );

	    	// right shifts that treat the sign-extended bytes as unsigned
	    	c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );
	    	c1 = ( ( b1 & ~0x7f ) == 0 ) ? (byte)( b1 >> 4 ) : (byte)( ( b1 >> 4 ) ^ 0xf0 );
	    	c2 = ( ( b2 & ~0x7f ) == 0 ) ? (byte)( b2 >> 6 ) : (byte)( ( b2 >> 6 ) ^ 0xfc );

	    	// A byte with its high bit set shifts in sign bits, and the XOR masks clear them
	    	// again, so 0xFF gives c0 = 63 and every index stays within 0..63.
	    	buf[encodedIndex + 0] = ENCODE_TABLE[c0];
	    	// lowBits supplies the top two bits of the second index and lowNibble the top four
	    	// bits of the third, carrying bits across byte boundaries.
	    	buf[encodedIndex + 1] = ENCODE_TABLE[c1 | ( lowBits << 4 )];
	    	buf[encodedIndex + 2] = ENCODE_TABLE[( lowNibble << 2 ) | c2];
	    	buf[encodedIndex + 3] = ENCODE_TABLE[b2 & 0x3f];
	    	encodedIndex += 4;
	    }
	    
	    // After the loop n equals group, so dataIndex points at the first leftover byte.
	    dataIndex = 3*n;
	    
	    // extraBits can only be 0, 8 or 16 because the bit count is a multiple of 8; with 0 there
	    // is no tail and no padding.
	    switch( extraBits )
	    {
	        case 8 :
	        	b0 = binaryData[dataIndex+0];
	        	lowBits = (byte)( b0 & 0x03 );
	        	c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );

                buf[encodedIndex + 0] = ENCODE_TABLE[c0];
                // The lone byte's two low bits become the high end of a 6-bit index, and the rest
                // of the group is filled with zero bits and two pad characters.
                buf[encodedIndex + 1] = ENCODE_TABLE[lowBits << 4];
                buf[encodedIndex + 2] = PAD_BYTE;
                buf[encodedIndex + 3] = PAD_BYTE;
                break;
            case 16:
                b0 = binaryData[dataIndex+0];
                b1 = binaryData[dataIndex+1];
                lowNibble = (byte)( b1 & 0x0f );
                lowBits = (byte)( b0 & 0x03 );
                c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );
                c1 = ( ( b1 & ~0x7f ) == 0 ) ? (byte)( b1 >> 4 ) : (byte)( ( b1 >> 4 ) ^ 0xf0 );

                buf[encodedIndex + 0] = ENCODE_TABLE[c0];
                buf[encodedIndex + 1] = ENCODE_TABLE[c1 | ( lowBits << 4 )];
                buf[encodedIndex + 2] = ENCODE_TABLE[lowNibble << 2];
                buf[encodedIndex + 3] = PAD_BYTE;
				break;
	    }

		return buf;
	}

	/**
	 * Runs the same steps as encode and returns the same bytes; isChunked does not change the
	 * result.
	 */
	private static byte[] encodeFlagged( byte[] binaryData, boolean isChunked )
	{
		int totalBits = ( binaryData.length << 3 );

		int   group = totalBits / BITS_PER_GROUP;
		int   extraBits = totalBits % BITS_PER_GROUP;
		int   resultSize = ( extraBits != 0 ) ? ( ( group + 1 ) << 2 ) : ( group << 2 );
		byte  buf[] = new byte[resultSize];

        byte    b0, b1, b2;
        byte    lowBits, lowNibble;
        byte    c0, c1, c2;
        
        int     encodedIndex = 0;
        int     dataIndex;
        int     n;
        
	    for( n = 0; n < group; ++n )
	    {
	    	dataIndex = 3*n;
	    	b0 = binaryData[dataIndex+0];
	    	b1 = binaryData[dataIndex+1];
	    	b2 = binaryData[dataIndex+2];

	    	lowNibble = (byte)( b1 & 0x0f );
	    	lowBits = (byte)( b0 & 0x03 );

	    	// right shifts that treat the sign-extended bytes as unsigned
	    	c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );
	    	c1 = ( ( b1 & ~0x7f ) == 0 ) ? (byte)( b1 >> 4 ) : (byte)( ( b1 >> 4 ) ^ 0xf0 );
	    	c2 = ( ( b2 & ~0x7f ) == 0 ) ? (byte)( b2 >> 6 ) : (byte)( ( b2 >> 6 ) ^ 0xfc );

	    	buf[encodedIndex + 0] = ENCODE_TABLE[c0];
	    	buf[encodedIndex + 1] = ENCODE_TABLE[c1 | ( lowBits << 4 )];
	    	buf[encodedIndex + 2] = ENCODE_TABLE[( lowNibble << 2 ) | c2];
	    	buf[encodedIndex + 3] = ENCODE_TABLE[b2 & 0x3f];
	    	encodedIndex += 4;
	    }
	    
	    dataIndex = 3*n;
	    
	    switch( extraBits )
	    {
	        case 8 :
	        	b0 = binaryData[dataIndex+0];
	        	lowBits = (byte)( b0 & 0x03 );
	        	c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );

                buf[encodedIndex + 0] = ENCODE_TABLE[c0];
                buf[encodedIndex + 1] = ENCODE_TABLE[lowBits << 4];
                buf[encodedIndex + 2] = PAD_BYTE;
                buf[encodedIndex + 3] = PAD_BYTE;
                break;
            case 16:
                b0 = binaryData[dataIndex+0];
                b1 = binaryData[dataIndex+1];
                lowNibble = (byte)( b1 & 0x0f );
                lowBits = (byte)( b0 & 0x03 );
                c0 = ( ( b0 & ~0x7f ) == 0 ) ? (byte)( b0 >> 2 ) : (byte)( ( b0 >> 2 ) ^ 0xc0 );
                c1 = ( ( b1 & ~0x7f ) == 0 ) ? (byte)( b1 >> 4 ) : (byte)( ( b1 >> 4 ) ^ 0xf0 );

                buf[encodedIndex + 0] = ENCODE_TABLE[c0];
                buf[encodedIndex + 1] = ENCODE_TABLE[c1 | ( lowBits << 4 )];
                buf[encodedIndex + 2] = ENCODE_TABLE[lowNibble << 2];
                buf[encodedIndex + 3] = PAD_BYTE;
				break;
	    }

		return buf;
	}

	/**
	 * Line breaks and any other non-alphabet bytes are skipped before decoding, and only complete
	 * 4-character quadruples are decoded, so characters beyond a multiple of four are ignored.
	 */
	private static byte[] decode( byte[] base64Data )
	{
		byte[] base64DataCopy = new byte[base64Data.length];

		int i;
		int j = 0;

		for( i = 0; i < base64Data.length; ++i )
		{
			boolean isBase64Data = isBase64Char( base64Data[i] );

			if( isBase64Data )
			{
				base64DataCopy[j++] = base64Data[i];
			};
		};
		
		byte[]  c = new byte[j];
        System.arraycopy( base64DataCopy, 0, c, 0, j );
		base64DataCopy = c;
		
		if( base64DataCopy.length == 0)
		{
			return new byte[0];
		};
		
		int quadrupleCount = base64DataCopy.length / 4;
		
		byte[]  decodedData = null;
		
        // rightmost counts the characters up to the last non-'=' one, and the output size is
        // rightmost minus one per quadruple: "QUI=" gives 3 - 1 = 2 bytes ("AB"), and "QUJD" gives
        // 4 - 1 = 3.
        int rightmost = quadrupleCount << 2;
        
        while (rightmost > 0 && base64DataCopy[rightmost - 1] == PAD_BYTE)
        {
            // An input made only of '=' decodes to an empty array.
            if (--rightmost == 0) 
            {
            	return new byte[0];
            }
        }
        decodedData = new byte[rightmost - quadrupleCount];

        byte    b1, b2, b3, b4;
        byte    marker0, marker1;
        int     decodedIndex = 0;
        int     dataIndex;

        for( i = 0; i < quadrupleCount; ++i )
        {
        	dataIndex = i << 2;
        	marker0 = base64DataCopy[dataIndex + 2];
        	marker1 = base64DataCopy[dataIndex + 3];

        	b1 = DECODE_TABLE[base64DataCopy[dataIndex]];
        	b2 = DECODE_TABLE[base64DataCopy[dataIndex + 1]];

        	// The pad checks come before the last two characters are looked up, because
        	// DECODE_TABLE maps '=' to -1.
        	if( marker0 != PAD_BYTE && marker1 != PAD_BYTE )
        	{
        		// no padding in this quadruple
        		b3 = DECODE_TABLE[marker0];
        		b4 = DECODE_TABLE[marker1];

        		// The first output byte takes all 6 bits of b1 and the top 2 bits of b2; the cast
        		// keeps only the low 8 bits of the shifted value.
        		decodedData[decodedIndex]     = (byte)( b1 << 2 | b2 >> 4 );
        		decodedData[decodedIndex + 1] = (byte)( ( ( b2 & 0xf ) << 4 ) | ( ( b3 >> 2 ) & 0xf ) );
        		decodedData[decodedIndex + 2] = (byte)( b3 << 6 | b4 );
        	}
        	else if( marker0 == PAD_BYTE )
        	{
        		// two padding characters
        		decodedData[decodedIndex] = (byte)( b1 << 2 | b2 >> 4 );
        	}
        	else if( marker1 == PAD_BYTE )
        	{
        		// one padding character
        		b3 = DECODE_TABLE[marker0];

        		decodedData[decodedIndex]     = (byte)( b1 << 2 | b2 >> 4 );
        		decodedData[decodedIndex + 1] = (byte)( ( ( b2 & 0xf ) << 4 ) | ( ( b3 >> 2 ) & 0xf ) );
        	}
        	// Advances by the 3 bytes that a full quadruple yields.
        	decodedIndex += 3;
        }

        return decodedData;
	}

	/**
	 * Returns a new array holding, in their original order, only the bytes isBase64Char accepts.
	 */
	private static byte[] stripInvalid( byte[] base64Data )
	{
		byte[] result = new byte[base64Data.length];
		byte byteCopy;
		boolean isBase64Data;
		int index = 0;
		
		for( int i = 0; i < base64Data.length; ++i )
		{
			isBase64Data = isBase64Char( base64Data[i] );

			if( isBase64Data )
			{
				byteCopy = base64Data[i];
				result[index++] = byteCopy;
			};
		};

		base64Data = new byte[index];
        System.arraycopy( result, 0, base64Data, 0, index );
		
		return base64Data;
	}

	/**
	 * '=' is tested first because its table entry is -1, and negative bytes are rejected before
	 * they could be used as an array index.
	 */
	private static boolean isBase64Char( byte base64Char )
	{
		if (base64Char == PAD_BYTE) {
			return true;
		}
		
		if (base64Char < 0 || DECODE_TABLE[base64Char] == -1) {
			return false;
		}
		
		return true;
	}

}
