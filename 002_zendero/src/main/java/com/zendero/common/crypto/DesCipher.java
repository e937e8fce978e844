/*
 * Encrypts a string into uppercase hex ciphertext and decrypts such hex back, using a DES-style
 * Feistel cipher over 8-byte blocks keyed by the key string's first 8 chars. Each block is spread
 * into an array holding one bit per char, reordered through the static tables, run through sixteen
 * rounds by cryptBlock, then packed back into 8 chars. encrypt and decrypt stage data in the
 * shared packedBuffer and hexBuffer and read each block's result from outBlock, while cryptBlock
 * rebuilds subKeys for every block.
 */
package com.zendero.common.crypto;

public final class DesCipher
{
    private static final int ENCRYPT_MODE = 1;
    private static final int DECRYPT_MODE = 2;

    private char[] tempBuffer;
    private char[] packedBuffer;
    private char[] hexBuffer;
    private char[] outBlock;
    /**
     * Indexed [round 1..16][bit 1..48]; row 0 and column 0 stay unused.
     */
    private char[][] subKeys;
    /**
     * Permutation tables hold 1-based bit positions, since permute subtracts 1 from each entry;
     * keyShiftTable is read at 1..16 and each S-box at row*16+column, 0..63.
     */
    private static char[] initialPermutation = {};

    private static char[] finalPermutation = {};
    private static char[] expansionTable = {};
    private static char[] sBox1 = {};
    private static char[] sBox2 = {};
    private static char[] sBox3 = {};
    private static char[] sBox4 = {};
    private static char[] sBox5 = {};
    private static char[] sBox6 = {};
    private static char[] sBox7 = {};
    private static char[] sBox8 = {};
    private static char[] pPermutation = {};
    private static char[] pc1Table = {};
    private static char[] pc2Table = {};
    private static char[] keyShiftTable = {};


    public DesCipher()
    {
        // 3072 chars bound decrypt to 3072 hex digits and encrypt to 1536 padded plaintext bytes.
        packedBuffer = new char[3072];
        hexBuffer = new char[3072];
        outBlock = new char[8];
        subKeys = new char[17][49];
    }

    private void packBits(char ac[], char ac1[])
    {
        for(int j1 = 0; j1 < 8; j1++)
            ac[j1] = '\0';

        for(int l = 0; l < 8; l++)
        {
            char c = '\007';
            for(int l1 = 0; l1 < 8; l1++)
            {
                ac[l] += powerOfTwo(c) * ac1[(l * 8 + l1)];
                c--;
            }

        }

    }

    /**
     * Packs 64 bits starting at ac1[1] into 8 chars, most significant first; bits 1,0,0,0,0,0,0,1
     * give 129.
     */
    private void packBitsAt(char ac[], char ac1[], int i)
    {
        for(int j1 = 0; j1 < 8; j1++)
            ac[j1] = '\0';

        for(int l = 0; l < 8; l++)
        {
            char c = '\7';
            for(int l1 = 0; l1 < 8; l1++)
            {
                ac[l] += powerOfTwo(c) * ac1[(l * 8 + l1) + 1];
                c--;
            }

        }

    }

    /**
     * Builds 16 round keys: 64 key bits go through PC-1 to 56, then each round rotates both 28-bit
     * halves by its shift count and PC-2 picks 48 bits.
     */
    private void generateSubKeys(char ac[])
    {
        char keyBits[] = new char[65];
        char roundKey[] = new char[57];
        expandBytesToBits(keyBits, ac, 8, 1);
        permute(keyBits, 64, pc1Table, 56, 1);
        for(int i1 = 1; i1 <= 16; i1++)
        {
            int j = keyShiftTable[i1];
            rotateKeyHalves(keyBits, (char)j, 1);
            // PC-2 shrinks a copy, so keyBits keeps all 56 bits and its rotations accumulate into
            // the next round.
            for(int i = 1; i < 57; i++)
                roundKey[i] = keyBits[i];

            permute(roundKey, 56, pc2Table, 48, 1);
            for(int k1 = 1; k1 < 49; k1++)
                subKeys[i1][k1] = roundKey[k1];

        }

    }

    // Bit arrays are 1-based: index 0 is not used.
    private void cryptBlock(int mode, char ac[], char ac1[], char ac2[])
    {
        // ac4 holds the left half at 1..32 and the right at 33..64, with room to 80 for the 48-bit
        // expansion; ac3 saves the right half.
        char ac3[] = new char[32];
        char ac4[] = new char[81];
        expandBytesToBits(ac4, ac, 8, 1);
        permute(ac4, 64, initialPermutation, 64, 1);
        generateSubKeys(ac1);
        // Only 15 rounds swap halves here; round 16 below skips the swap so decryption mirrors
        // encryption.
        for(int j2 = 1; j2 <= 15; j2++)
        {
            for(int k1 = 0; k1 < 32; k1++)
                ac3[k1] = ac4[k1 + 33];

            // Expansion overwrites the right half in place, which is why ac3 saved it first.
            permute(ac4, 32, expansionTable, 48, 33);
            switch(mode)
            {
            case ENCRYPT_MODE:
                xorSubKey(ac4, subKeys, 48, 33, j2, 1);
                break;

            case DECRYPT_MODE:
                // Decryption reverses key order: round 1 uses key 16, and the final round uses key
                // 1.
                xorSubKey(ac4, subKeys, 48, 33, 17 - j2, 1);
                break;
            }
            applySBoxes(ac4, 33);
            permute(ac4, 32, pPermutation, 32, 33);
            // New right half is f's output XORed with the left half; the old right half then
            // becomes the left.
            xorBlock(ac4, ac4, 32, 33, 1);
            for(int l1 = 0; l1 < 32; l1++)
                ac4[l1 + 1] = ac3[l1];

        }

        for(int l = 0; l < 32; l++)
            ac3[l] = ac4[l + 33];

        permute(ac4, 32, expansionTable, 48, 33);
        if(mode == ENCRYPT_MODE)
            xorSubKey(ac4, subKeys, 48, 33, 16, 1);
        else
            xorSubKey(ac4, subKeys, 48, 33, 1, 1);
        applySBoxes(ac4, 33);
        permute(ac4, 32, pPermutation, 32, 33);
        // Last round XORs f's output into the left half and restores the old right half, leaving
        // them unswapped.
        xorBlock(ac4, ac4, 32, 1, 33);
        for(int i2 = 0; i2 < 32; i2++)
            ac4[i2 + 33] = ac3[i2];

        permute(ac4, 64, finalPermutation, 64, 1);
        packBitsAt(ac2, ac4, 1);
    }

    private String decrypt(String key, String text)
    {
        String result = "";
        char ac[] = new char[8];
        char keyChars[] = key.toCharArray();
        char fullBlocks[] = text.toCharArray(), lastBlock[];
        int blocks = fullBlocks.length;
        int groupIndex;
        // Each 8-byte block needs 16 hex digits; other lengths give an empty result.
        if(blocks % 16 != 0)
            return "";
        for(groupIndex = 0; groupIndex < blocks; groupIndex++) {

			hexBuffer[groupIndex] = fullBlocks[groupIndex];
        }

        // Yields blocks/2 bytes, e.g. 32 digits give 16 bytes and two blocks.
        hexToBytes(hexBuffer, packedBuffer, blocks);
        groupIndex = 0;
        for(int n = 0; n < blocks / 2; n += 8)
        {
            for(int i2 = 0; i2 < 8; i2++)
                ac[i2] = packedBuffer[n + i2];

            cryptBlock(DECRYPT_MODE, ac, keyChars, outBlock);
            for(int l2 = 0; l2 < 8; l2++)
                hexBuffer[groupIndex + l2] = outBlock[l2];

            groupIndex += 8;
        }

        for(int l1 = 0; l1 < blocks / 2; l1++)
            result +=  hexBuffer[l1];

        // Each char is narrowed to its low 8 bits, then decoded with the platform default charset.
        byte abyte0[] = new byte[(lastBlock = result.toCharArray()).length];
        for(int i1 = 0; i1 < lastBlock.length; i1++)
            abyte0[i1] = (byte)lastBlock[i1];

        result = new String(abyte0);
        return result;
    }

    private String encrypt(String key, String text)
    {
        String result = "";
        char ac[] = new char[8];
        char keyChars[] = key.toCharArray();
        // Negative bytes become large chars, but only their low 8 bits are later split into bits.
        byte abyte0[] = text.getBytes();
        int byteLength = abyte0.length;
        // Rounds up to a multiple of 8, e.g. 13 gives 16; the extra entries stay zero, padding the
        // last block.
        int totalLength = byteLength % 8 != 0 ? byteLength + 8 - byteLength % 8 : byteLength;
        char fullBlocks[] = new char[totalLength];
        for(int i = 0; i < byteLength; i++)
            fullBlocks[i] = (char)abyte0[i];

        int remainingChars = 0;
        int groupIndex = 0;
        for(remainingChars = 0; remainingChars < byteLength; remainingChars += 8)
        {
            for(int i1 = 0; i1 < 8; i1++)
                ac[i1] = '0';

            for(int l1 = 0; l1 < 8; l1++)
                ac[l1] = fullBlocks[remainingChars + l1];

            cryptBlock(ENCRYPT_MODE, ac, keyChars, outBlock);
            for(int i2 = 0; i2 < 8; i2++)
                packedBuffer[groupIndex + i2] = outBlock[i2];

            groupIndex += 8;
        }

        if(remainingChars != byteLength)
        {
            int j = byteLength % 8;
            for(int j1 = 0; j1 < 8; j1++)
                ac[j1] = '0';

            for(int k1 = 0; k1 < j; k1++)
                ac[k1] = fullBlocks[remainingChars - 8 + k1];

            cryptBlock(ENCRYPT_MODE, ac, keyChars, outBlock);
            for(int j2 = 0; j2 < 8; j2++)
                packedBuffer[groupIndex + j2] = outBlock[j2];

        }
        // Two hex digits per padded byte, so 13 input bytes give 32 hex characters.
        bytesToHex(packedBuffer, hexBuffer, remainingChars);
        for(int k = 0; k < remainingChars << 1; k++)
            result +=  hexBuffer[k];

        return result;
    }

    private static void expandNibble(char ac[], char c, int i)
    {
        char c1 = '\b';
        for(int k = 0; k < 4; k++)
        {
            // Writes c's low 4 bits to ac[i..i+3], most significant first; 6 gives 0,1,1,0.
            ac[k + i] = (char)((c & c1) >> 3 - k);
            c1 >>= 1;
        }

    }

    /**
     * Spreads the low 8 bits of ac1[0..7] into ac[1..64], most significant first; 0xA0 becomes
     * 1,0,1,0,0,0,0,0.
     */
    private static void expandBytesToBits(char ac[], char ac1[], int length, int i)
    {
        for(int k = 0; k < 8; k++)
        {
            char c = '\200';
            for(int i1 = 0; i1 < 8; i1++)
            {
                ac[k * 8 + i1 + 1] = (char)((ac1[k] & c) >> 7 - i1);
                c >>= 1;
            }

        }

    }

    /**
     * Rotates bits 1..28 and 29..56 each left by one, c times, wrapping each half's front bit to
     * its end.
     */
    private static void rotateKeyHalves(char ac[], char c, int length)
    {
        for(char c1 = '\0'; c1 < c; c1++)
        {
            char c2 = ac[1];
            for(int i1 = 0; i1 < 27; i1++)
                ac[i1 + 1] = ac[i1 + 1 + 1];

            ac[28] = c2;
            c2 = ac[29];
            for(int i = 0; i < 27; i++)
                ac[i + 28 + 1] = ac[i + 29 + 1];

            ac[56] = c2;
        }

    }

    private void applySBoxes(char ac[], int i)
    {
        char as[][] = new char[8][];
        as[0] = sBox1;
        as[1] = sBox2;
        as[2] = sBox3;
        as[3] = sBox4;
        as[4] = sBox5;
        as[5] = sBox6;
        as[6] = sBox7;
        as[7] = sBox8;
        for(int j = 0; j < 8; j++)
        {
            // Box j reads bits 33+6j..38+6j; row is 2*first+last, column the middle four, so
            // 1,0,1,1,0,1 gives 3*16+6 = 54.
            int c = (8 * ac[(1 + j * 6 + 32) + 1] + 4 * ac[(2 + j * 6 + 32) + 1] + 2 * ac[(3 + j * 6 + 32) + 1] + ac[(4 + j * 6 + 32) + 1]) + ((2 * ac[(j * 6 + 32) + 1] + ac[(5 + j * 6 + 32) + 1]) << 4);
            // Output at 33+4j..36+4j ends before the next group's input at 39+6j, so unread bits
            // survive.
            expandNibble(ac, as[j][c], j * 4 + 33);
        }

    }

    private static void hexToBytes(char ac[], char ac1[], int length)
    {
        int i = 0;
        for(int k = 0; k < length; k += 2)
        {
            // Below ':' are digits; letters have low nibble 1..6, and adding 9 (or 144, nine
            // shifted up 4) gives 10..15, so "C3" becomes 0xC3.
            if(ac[k] < ':')
                ac1[i] = (char)((ac[k] & 0xf) << 4);
            else
                ac1[i] = (char)(((ac[k] & 0xf) << 4) + 144);
            if(ac[k + 1] < ':')
                ac1[i] += (ac[k + 1] & 0xf);
            else
                ac1[i] += (ac[k + 1] & 0xf) + 9;
            i++;
        }

    }

    private static void bytesToHex(char ac[], char ac1[], int length)
    {
        int i = 0;
        for(int k = 0; k < length; k++)
        {
            int j;
            // 48 is '0' and 10+55 is 'A', so 195 becomes "C3".
            if(((j = ac[k] >> 4 & 0xf) < 10)) {
            	ac1[i] = (char)(j + 48);
            	i++;
            } else {
                ac1[i] = (char)(j + 55);
                i++;
            }
        	if(((j = ac[k] & 0xf) < 10)) {
                ac1[i] = (char)(j + 48);
                i++;
        	} else {
                ac1[i] = (char)(j + 55);
                i++;
        	}
        }

    }

    /**
     * Copies i bits from ac[k] to scratch, then output bit n takes input position table[n]; j may
     * exceed i, as in 32-to-48 expansion.
     */
    private static void permute(char ac[], int i, char ac1[], int j, int k)
    {
        char ac2[] = new char[65];
        for(int l = 0; l < 65; l++)
            ac2[l] = '\0';

        for(int i1 = 0; i1 < i; i1++)
            ac2[i1] = ac[i1 + k];

        for(int j1 = 0; j1 < j; j1++)
            ac[j1 + k] = ac2[ac1[j1] - 1];

    }

    private static void xorBlock(char ac[], char ac1[], int length, int k, int l)
    {
        for(int i1 = 0; i1 < 32; i1++)
            ac[i1 + k] ^= ac1[l + i1];

    }

    private static void xorSubKey(char ac[], char ac1[][], int i, int j, int k, int l)
    {
        for(int i1 = 0; i1 < 48; i1++)
            ac[i1 + 33] ^= ac1[k][i1 + 1];

    }

    /**
     * Shifts c times, so 7 gives 128.
     */
    private static char powerOfTwo(char c)
    {
        char c1 = '\001';
        for(int k = 1; k <= c; k++)
            c1 <<= 1;

        return c1;
    }
}
