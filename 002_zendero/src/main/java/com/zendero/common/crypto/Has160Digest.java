/*
 * Computes a 160-bit digest through the standard MessageDigest API, taking input one byte or one
 * array range at a time. Incoming bytes are staged in a 64-byte buffer. Each time a block fills,
 * it is unpacked into sixteen little-endian words and folded into a five-word chaining state by
 * compressBlock; whole blocks inside a large array skip the buffer and are read straight from the
 * input. engineDigest pads the final block with a 0x80 byte, zeros and the bit length, compresses
 * it, serialises the state little-endian and resets, so the same instance can hash the next
 * message. The buffer, scratch words, state and byte counter belong to the instance and are shared
 * by every method.
 */
package com.zendero.common.crypto;

import java.security.MessageDigest;

/**
 HAS-160 160비트 해시 함수의 MessageDigest 구현.
*/
public final class Has160Digest extends MessageDigest {
	
	/**
	 * MessageDigest 규격 구조자 Has160Digest()<br>
	 * 각 인스턴스 변수와 computing array를 초기화 한다.
	 */	
    public Has160Digest() {
        super("HAS160");
        this.buffer = new byte[64];
        // Twenty slots: sixteen message words per block plus four that compressBlock fills with
        // XOR combinations of them.
        this.words = new int[20];
        this.state = new int[5];
        // The arrays must exist before this call, because reset writes the initial values into
        // state.
        engineReset();
    }
    
    /**
     * One step of the first round: it rotates a by shift, then adds the mixing term of b, c and d,
     * then e and the message word. No constant is added, matching the zero the first round passes.
     * The caller stores the sum in the variable it passed as e.
     */
    private static int roundOneStep(int a, int b, int c, int d, int e, int constant, int word, int shift) {
        return rotateLeft(a, shift) + (b & c ^ b & d ^ d) + e + word;
    }
        
    /**
     * Step used by both the second and the fourth round: the mixing term is the plain XOR of b, c
     * and d, and the round constant is added. The two rounds differ only in that constant, the
     * message order and the rotation compressBlock applies afterwards.
     */
    private static int roundTwoStep(int a, int b, int c, int d, int e, int constant, int word, int shift) {
        return rotateLeft(a, shift) + (b ^ c ^ d) + e + word + constant;
    }

    /**
     * d ^ 0xFFFFFFFF is the bitwise complement of d, so the mixing term is (b OR NOT d) XOR c. The
     * added constant is ROUND_CONSTANT_2, the value every third-round call passes.
     */
    private static int roundThreeStep(int a, int b, int c, int d, int e, int constant, int word, int shift) {
        return rotateLeft(a, shift) + ((b | d ^ 0xFFFFFFFF) ^ c) + e + word + ROUND_CONSTANT_2;
    }
   
    private static int readLittleEndianInt(byte[] bytes, int offset) {
        // Builds an int from four bytes at offset, least significant first. Each byte is masked
        // because Java bytes are signed: 0xFF would otherwise sign-extend to -1 and fill the
        // higher bytes with ones. Example: bytes 01 02 03 04 give 0x04030201.
        return bytes[offset] & 0xFF | bytes[(offset + 1)] << 8 & 0xFF00 | bytes[(offset + 2)] << 16 & 0xFF0000 | bytes[(offset + 3)] << 24 & 0xFFFFFFFF;
    }
   
    @Override
    protected final synchronized byte[] engineDigest() {
        // The bit length is taken before padding, so the appended bytes are not counted. For a
        // 3-byte message it is 24, giving words[14] = 24 and words[15] = 0 below.
        long bitLength = (long) this.byteCount << 3;
        // Padding starts with a single 0x80 byte, which is the bit pattern of (byte) -128.
        engineUpdate((byte) -128);
        // Zero-fill until 56 bytes of the current block are used, leaving eight for the length. If
        // 0x80 lands at or past position 56, the zeros run through position 63, which compresses
        // that block via engineUpdate, and continue into a fresh block. For a 60-byte message,
        // 0x80 sits at 60 and byteCount ends at 120.
        while ((this.byteCount & 0x3F) != 56) {
            engineUpdate((byte) 0);
        }
        // Only fourteen words come from the buffer. Every position 0..55 was written during this
        // block, so bytes from earlier messages never reach them.
        for (int i = 0; i < 14; i++) {
            this.words[i] = readLittleEndianInt(this.buffer, i << 2);
        }
        // The length is split into low and high 32-bit halves, low half first, matching the
        // little-endian order of the data words.
        this.words[14] = ((int) bitLength);
        this.words[15] = ((int) (bitLength >>> 32));
        compressBlock(this.state, this.words);
        byte[] digest = new byte[20];
        // Each state word is written low byte first, giving 20 bytes in state order.
        writeLittleEndianInt(digest, 0, this.state[0]);
        writeLittleEndianInt(digest, 4, this.state[1]);
        writeLittleEndianInt(digest, 8, this.state[2]);
        writeLittleEndianInt(digest, 12, this.state[3]);
        writeLittleEndianInt(digest, 16, this.state[4]);
        // Resetting after serialising lets the instance start the next message from the initial
        // values.
        engineReset();
        return digest;
    }
    
    @Override
    protected final int engineGetDigestLength() {
        // Five 32-bit state words make 20 bytes.
        return 20;
    }
   
    @Override
    protected final void engineReset() {
        // Only state and the counter are reset. Leftover buffer bytes do no harm, because every
        // buffer position is rewritten before it is read, and compressBlock zeroes words after
        // each use.
        this.state[0] = INIT_A;
        this.state[1] = INIT_B;
        this.state[2] = INIT_C;
        this.state[3] = INIT_D;
        this.state[4] = INIT_E;
        this.byteCount = 0;
    }

    @Override
    protected final synchronized void engineUpdate(byte input) {
        // The low six bits of byteCount give the position within the current 64-byte block; for
        // example, byteCount 130 writes to position 2.
        this.buffer[(this.byteCount & 0x3F)] = input;
        // Filling position 63 completes the block, which is unpacked as sixteen little-endian
        // words and compressed before the counter moves on.
        if ((this.byteCount & 0x3F) == 63) {
            for (int i = 0; i < 16; i++) {
                this.words[i] = readLittleEndianInt(this.buffer, i << 2);
            }
            compressBlock(this.state, this.words);
        }
        // The counter is incremented after the check so that the test above sees the position just
        // written. The running total also gives the bit length in engineDigest.
        this.byteCount += 1;
    }
   
    @Override
    protected final synchronized void engineUpdate(byte[] input, int offset, int length) {
        int i = offset;
        // Bytes go in one at a time until the buffer reaches position 63 or the input runs out.
        // The next byte then completes a block and leaves the buffer aligned at position 0.
        while (((this.byteCount & 0x3F) != 63) && (length > 0)) {
            engineUpdate(input[(i++)]);
            length--;
        }
        if (length == 0) {
            return;
        }
        // This byte fills position 63 and triggers compression; afterwards byteCount is a multiple
        // of 64.
        engineUpdate(input[(i++)]);
        length--;
        // Whole blocks are read straight from input without copying into buffer, so byteCount is
        // advanced by 64 by hand. The test is strictly greater, so a final run of exactly 64 bytes
        // goes through the byte path, which compresses it the same way. Example: byteCount 10 and
        // length 200 give 53 single bytes, one completing byte, two direct blocks and 18 trailing
        // bytes, ending at byteCount 210.
        while (length > 64) {
            for (int j = 0; j < 16; j++) {
                this.words[j] = readLittleEndianInt(input, i);
                i += 4;
            }
            this.byteCount += 64;
            length -= 64;
            compressBlock(this.state, this.words);
        }
        // The tail, at most 64 bytes, is buffered for a later call or for engineDigest.
        for (int j = 0; j != length; j++) {
            engineUpdate(input[(j + i)]);
        }
    }
    
    /**
     * Inverse of readLittleEndianInt: stores value low byte first, so 0x04030201 becomes 01 02 03
     * 04.
     */
    private static void writeLittleEndianInt(byte[] bytes, int offset, int value) {
        bytes[offset] = ((byte) value);
        bytes[(offset + 1)] = ((byte) (value >>> 8));
        bytes[(offset + 2)] = ((byte) (value >>> 16));
        bytes[(offset + 3)] = ((byte) (value >>> 24));
    }
   
    // 압축 함수: 4라운드 x 20스텝. 다섯 변수의 역할은 스텝마다 한 칸씩 순환한다.
    private static void compressBlock(int[] state, int[] words) {
        // Working copies of the five state words; state itself changes only at the end, when these
        // are added back.
        int i = state[0];
        int j = state[1];
        int k = state[2];
        int m = state[3];
        int n = state[4];
        // Slots 16..19 each hold the XOR of four message words. Every round recomputes them from a
        // different grouping and uses them as the extra inputs at steps 1, 6, 11 and 16.
        words[16] = (words[0] ^ words[1] ^ words[2] ^ words[3]);
        words[17] = (words[4] ^ words[5] ^ words[6] ^ words[7]);
        words[18] = (words[8] ^ words[9] ^ words[10] ^ words[11]);
        words[19] = (words[12] ^ words[13] ^ words[14] ^ words[15]);
        // Round one takes message words 0..15 in order. Each step overwrites the variable passed
        // as e, then rotates the one passed as b by 10 bits, and the value just written becomes
        // the first argument of the next step. The shift list 5, 11, 7, 15, ... is the same in
        // every round.
        n = roundOneStep(i, j, k, m, n, 0, words[18], ROUND_SHIFT_1);
        j = rotateLeft(j, 10);
        m = roundOneStep(n, i, j, k, m, 0, words[0], ROUND_SHIFT_2);
        i = rotateLeft(i, 10);
        k = roundOneStep(m, n, i, j, k, 0, words[1], ROUND_SHIFT_3);
        n = rotateLeft(n, 10);
        j = roundOneStep(k, m, n, i, j, 0, words[2], ROUND_SHIFT_4);
        m = rotateLeft(m, 10);
        i = roundOneStep(j, k, m, n, i, 0, words[3], ROUND_SHIFT_5);
        k = rotateLeft(k, 10);
        n = roundOneStep(i, j, k, m, n, 0, words[19], ROUND_SHIFT_6);
        j = rotateLeft(j, 10);
        m = roundOneStep(n, i, j, k, m, 0, words[4], ROUND_SHIFT_7);
        i = rotateLeft(i, 10);
        k = roundOneStep(m, n, i, j, k, 0, words[5], ROUND_SHIFT_8);
        n = rotateLeft(n, 10);
        j = roundOneStep(k, m, n, i, j, 0, words[6], ROUND_SHIFT_9);
        m = rotateLeft(m, 10);
        i = roundOneStep(j, k, m, n, i, 0, words[7], ROUND_SHIFT_10);
        k = rotateLeft(k, 10);
        n = roundOneStep(i, j, k, m, n, 0, words[16], ROUND_SHIFT_11);
        j = rotateLeft(j, 10);
        m = roundOneStep(n, i, j, k, m, 0, words[8], ROUND_SHIFT_12);
        i = rotateLeft(i, 10);
        k = roundOneStep(m, n, i, j, k, 0, words[9], ROUND_SHIFT_13);
        n = rotateLeft(n, 10);
        j = roundOneStep(k, m, n, i, j, 0, words[10], ROUND_SHIFT_14);
        m = rotateLeft(m, 10);
        i = roundOneStep(j, k, m, n, i, 0, words[11], ROUND_SHIFT_15);
        k = rotateLeft(k, 10);
        n = roundOneStep(i, j, k, m, n, 0, words[17], ROUND_SHIFT_16);
        j = rotateLeft(j, 10);
        m = roundOneStep(n, i, j, k, m, 0, words[12], ROUND_SHIFT_17);
        i = rotateLeft(i, 10);
        k = roundOneStep(m, n, i, j, k, 0, words[13], ROUND_SHIFT_18);
        n = rotateLeft(n, 10);
        j = roundOneStep(k, m, n, i, j, 0, words[14], ROUND_SHIFT_19);
        m = rotateLeft(m, 10);
        i = roundOneStep(j, k, m, n, i, 0, words[15], ROUND_SHIFT_20);
        k = rotateLeft(k, 10);
        words[16] = (words[3] ^ words[6] ^ words[9] ^ words[12]);
        words[17] = (words[15] ^ words[2] ^ words[5] ^ words[8]);
        words[18] = (words[11] ^ words[14] ^ words[1] ^ words[4]);
        words[19] = (words[7] ^ words[10] ^ words[13] ^ words[0]);
        // Round two uses XOR mixing and ROUND_CONSTANT_1. Its message order starts at 3 and steps
        // by three modulo 16 (3, 6, 9, 12, 15, 2, ...), and the rotation after each step is 17.
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_1, words[18], ROUND_SHIFT_1);
        j = rotateLeft(j, 17);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_1, words[3], ROUND_SHIFT_2);
        i = rotateLeft(i, 17);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_1, words[6], ROUND_SHIFT_3);
        n = rotateLeft(n, 17);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_1, words[9], ROUND_SHIFT_4);
        m = rotateLeft(m, 17);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_1, words[12], ROUND_SHIFT_5);
        k = rotateLeft(k, 17);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_1, words[19], ROUND_SHIFT_6);
        j = rotateLeft(j, 17);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_1, words[15], ROUND_SHIFT_7);
        i = rotateLeft(i, 17);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_1, words[2], ROUND_SHIFT_8);
        n = rotateLeft(n, 17);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_1, words[5], ROUND_SHIFT_9);
        m = rotateLeft(m, 17);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_1, words[8], ROUND_SHIFT_10);
        k = rotateLeft(k, 17);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_1, words[16], ROUND_SHIFT_11);
        j = rotateLeft(j, 17);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_1, words[11], ROUND_SHIFT_12);
        i = rotateLeft(i, 17);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_1, words[14], ROUND_SHIFT_13);
        n = rotateLeft(n, 17);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_1, words[1], ROUND_SHIFT_14);
        m = rotateLeft(m, 17);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_1, words[4], ROUND_SHIFT_15);
        k = rotateLeft(k, 17);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_1, words[17], ROUND_SHIFT_16);
        j = rotateLeft(j, 17);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_1, words[7], ROUND_SHIFT_17);
        i = rotateLeft(i, 17);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_1, words[10], ROUND_SHIFT_18);
        n = rotateLeft(n, 17);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_1, words[13], ROUND_SHIFT_19);
        m = rotateLeft(m, 17);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_1, words[0], ROUND_SHIFT_20);
        k = rotateLeft(k, 17);
        words[16] = (words[12] ^ words[5] ^ words[14] ^ words[7]);
        words[17] = (words[0] ^ words[9] ^ words[2] ^ words[11]);
        words[18] = (words[4] ^ words[13] ^ words[6] ^ words[15]);
        words[19] = (words[8] ^ words[1] ^ words[10] ^ words[3]);
        // Round three uses the complement-based mixing. Its message order starts at 12 and steps
        // by nine modulo 16 (12, 5, 14, 7, ...), and the rotation after each step is 25.
        n = roundThreeStep(i, j, k, m, n, ROUND_CONSTANT_2, words[18], ROUND_SHIFT_1);
        j = rotateLeft(j, 25);
        m = roundThreeStep(n, i, j, k, m, ROUND_CONSTANT_2, words[12], ROUND_SHIFT_2);
        i = rotateLeft(i, 25);
        k = roundThreeStep(m, n, i, j, k, ROUND_CONSTANT_2, words[5], ROUND_SHIFT_3);
        n = rotateLeft(n, 25);
        j = roundThreeStep(k, m, n, i, j, ROUND_CONSTANT_2, words[14], ROUND_SHIFT_4);
        m = rotateLeft(m, 25);
        i = roundThreeStep(j, k, m, n, i, ROUND_CONSTANT_2, words[7], ROUND_SHIFT_5);
        k = rotateLeft(k, 25);
        n = roundThreeStep(i, j, k, m, n, ROUND_CONSTANT_2, words[19], ROUND_SHIFT_6);
        j = rotateLeft(j, 25);
        m = roundThreeStep(n, i, j, k, m, ROUND_CONSTANT_2, words[0], ROUND_SHIFT_7);
        i = rotateLeft(i, 25);
        k = roundThreeStep(m, n, i, j, k, ROUND_CONSTANT_2, words[9], ROUND_SHIFT_8);
        n = rotateLeft(n, 25);
        j = roundThreeStep(k, m, n, i, j, ROUND_CONSTANT_2, words[2], ROUND_SHIFT_9);
        m = rotateLeft(m, 25);
        i = roundThreeStep(j, k, m, n, i, ROUND_CONSTANT_2, words[11], ROUND_SHIFT_10);
        k = rotateLeft(k, 25);
        n = roundThreeStep(i, j, k, m, n, ROUND_CONSTANT_2, words[16], ROUND_SHIFT_11);
        j = rotateLeft(j, 25);
        m = roundThreeStep(n, i, j, k, m, ROUND_CONSTANT_2, words[4], ROUND_SHIFT_12);
        i = rotateLeft(i, 25);
        k = roundThreeStep(m, n, i, j, k, ROUND_CONSTANT_2, words[13], ROUND_SHIFT_13);
        n = rotateLeft(n, 25);
        j = roundThreeStep(k, m, n, i, j, ROUND_CONSTANT_2, words[6], ROUND_SHIFT_14);
        m = rotateLeft(m, 25);
        i = roundThreeStep(j, k, m, n, i, ROUND_CONSTANT_2, words[15], ROUND_SHIFT_15);
        k = rotateLeft(k, 25);
        n = roundThreeStep(i, j, k, m, n, ROUND_CONSTANT_2, words[17], ROUND_SHIFT_16);
        j = rotateLeft(j, 25);
        m = roundThreeStep(n, i, j, k, m, ROUND_CONSTANT_2, words[8], ROUND_SHIFT_17);
        i = rotateLeft(i, 25);
        k = roundThreeStep(m, n, i, j, k, ROUND_CONSTANT_2, words[1], ROUND_SHIFT_18);
        n = rotateLeft(n, 25);
        j = roundThreeStep(k, m, n, i, j, ROUND_CONSTANT_2, words[10], ROUND_SHIFT_19);
        m = rotateLeft(m, 25);
        i = roundThreeStep(j, k, m, n, i, ROUND_CONSTANT_2, words[3], ROUND_SHIFT_20);
        k = rotateLeft(k, 25);
        words[16] = (words[7] ^ words[2] ^ words[13] ^ words[8]);
        words[17] = (words[3] ^ words[14] ^ words[9] ^ words[4]);
        words[18] = (words[15] ^ words[10] ^ words[5] ^ words[0]);
        words[19] = (words[11] ^ words[6] ^ words[1] ^ words[12]);
        // Round four reuses the XOR step with ROUND_CONSTANT_3. Its message order starts at 7 and
        // steps by eleven modulo 16 (7, 2, 13, 8, ...), and the rotation after each step is 30.
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_3, words[18], ROUND_SHIFT_1);
        j = rotateLeft(j, 30);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_3, words[7], ROUND_SHIFT_2);
        i = rotateLeft(i, 30);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_3, words[2], ROUND_SHIFT_3);
        n = rotateLeft(n, 30);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_3, words[13], ROUND_SHIFT_4);
        m = rotateLeft(m, 30);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_3, words[8], ROUND_SHIFT_5);
        k = rotateLeft(k, 30);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_3, words[19], ROUND_SHIFT_6);
        j = rotateLeft(j, 30);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_3, words[3], ROUND_SHIFT_7);
        i = rotateLeft(i, 30);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_3, words[14], ROUND_SHIFT_8);
        n = rotateLeft(n, 30);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_3, words[9], ROUND_SHIFT_9);
        m = rotateLeft(m, 30);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_3, words[4], ROUND_SHIFT_10);
        k = rotateLeft(k, 30);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_3, words[16], ROUND_SHIFT_11);
        j = rotateLeft(j, 30);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_3, words[15], ROUND_SHIFT_12);
        i = rotateLeft(i, 30);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_3, words[10], ROUND_SHIFT_13);
        n = rotateLeft(n, 30);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_3, words[5], ROUND_SHIFT_14);
        m = rotateLeft(m, 30);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_3, words[0], ROUND_SHIFT_15);
        k = rotateLeft(k, 30);
        n = roundTwoStep(i, j, k, m, n, ROUND_CONSTANT_3, words[17], ROUND_SHIFT_16);
        j = rotateLeft(j, 30);
        m = roundTwoStep(n, i, j, k, m, ROUND_CONSTANT_3, words[11], ROUND_SHIFT_17);
        i = rotateLeft(i, 30);
        k = roundTwoStep(m, n, i, j, k, ROUND_CONSTANT_3, words[6], ROUND_SHIFT_18);
        n = rotateLeft(n, 30);
        j = roundTwoStep(k, m, n, i, j, ROUND_CONSTANT_3, words[1], ROUND_SHIFT_19);
        m = rotateLeft(m, 30);
        i = roundTwoStep(j, k, m, n, i, ROUND_CONSTANT_3, words[12], ROUND_SHIFT_20);
        k = rotateLeft(k, 30);
        // Adding the working values into state, with int wraparound modulo 2^32, chains this block
        // to the next one.
        state[0] += i;
        state[1] += j;
        state[2] += k;
        state[3] += m;
        state[4] += n;
        // All twenty scratch words are zeroed, so no message words stay in the instance after the
        // block.
        for (int i1 = 0; i1 < words.length; i1++) {
            words[i1] = 0;
        }
    }
    
    private static int rotateLeft(int value, int bits) {
        // Java masks shift counts to five bits, so any bits from 0 to 31 gives a true rotation.
        // Example: rotateLeft(0x80000001, 1) is 0x00000003.
        return value << bits | value >>> 32 - bits;
    }

    /**
     * Per-step shift amounts, indexed by step number within a round.
     */
    private static int ROUND_SHIFT_1 = 5;
    private static int ROUND_SHIFT_2 = 11;
    private static int ROUND_SHIFT_3 = 7;
    private static int ROUND_SHIFT_4 = 15;
    private static int ROUND_SHIFT_5 = 6;
    private static int ROUND_SHIFT_6 = 13;
    private static int ROUND_SHIFT_7 = 8;
    private static int ROUND_SHIFT_8 = 14;
    private static int ROUND_SHIFT_9 = 7;
    private static int ROUND_SHIFT_10 = 12;
    private static int ROUND_SHIFT_11 = 9;
    private static int ROUND_SHIFT_12 = 11;
    private static int ROUND_SHIFT_13 = 8;
    private static int ROUND_SHIFT_14 = 15;
    private static int ROUND_SHIFT_15 = 6;
    private static int ROUND_SHIFT_16 = 12;
    private static int ROUND_SHIFT_17 = 9;
    private static int ROUND_SHIFT_18 = 14;
    private static int ROUND_SHIFT_19 = 5;
    private static int ROUND_SHIFT_20 = 13;
    private static int ROUND_SHIFT_21 = 10;
    private static int ROUND_SHIFT_22 = 17;
    private static int ROUND_SHIFT_23 = 25;
    private static int ROUND_SHIFT_24 = 30;
    /**
     * Initial chaining values, written into state by engineReset.
     */
    private static int INIT_A = 1732584193;
    private static int INIT_B = -271733879;
    private static int INIT_C = -1732584194;
    private static int INIT_D = 271733878;
    private static int INIT_E = -1009589776;
    private static int INIT_ZERO = 0;
    /**
     * Additive constants for rounds two, three and four; round one adds none.
     */
    private static int ROUND_CONSTANT_1 = 1518500249;
    private static int ROUND_CONSTANT_2 = 1859775393;
    private static int ROUND_CONSTANT_3 = -1894007588;
    /**
     * Holds the current partial block, with each byte at position byteCount & 63.
     */
    private byte[] buffer;
    private int[] state;
    private int[] words;
    /**
     * Bytes processed since the last reset, including padding added by engineDigest.
     */
    private int byteCount;
}
