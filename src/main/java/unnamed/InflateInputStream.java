/*
 * Decompresses a raw DEFLATE stream from the wrapped InputStream, one byte per read call. read
 * runs a state machine: state 0 parses a block header and sets up either a stored copy (state 2)
 * or Huffman tables (state 3). State 3 decodes literals and length/distance pairs, state 4 copies
 * a match out of a 32 KiB history window, and state 1 means the final block has ended. readBits
 * feeds every step from a shared bit buffer. buildCodes must fill the shared count and symbol
 * tables before decodeSymbol reads from them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class InflateInputStream extends InputStream {
    
    /**
     * Returns to header parsing with an empty bit buffer and window position 0; the window bytes
     * and bytesRead keep their values.
     */
    public final void reset() {
        this.state = 0;
        this.finalBlock = false;
        this.bitCount = 0;
        this.bitBuffer = 0;
        this.windowPos = 0;
    }

    /**
     * Bits come least significant first: each new byte is shifted above the bits already held, the
     * low count bits are returned and the rest stay in bitBuffer. With 3 bits held and count 5,
     * one byte is read, 5 bits are returned and 6 remain. Fewer than 8 bits stay held between
     * calls and at most 16 are requested, so the value fits the 28-bit mask. Running out of input
     * throws EOFException.
     */
    private int readBits(final int count) throws IOException {
        int value = this.bitBuffer;
        while( this.bitCount < count ) {
            final int i = this.input.read();
            if( i != -1 ) {
                value |= ( (i & 0xFF) << this.bitCount );
				this.bitCount += 8;
            }
            else {
                throw new EOFException("unexpected end of file");
            }
        }
        value &= ( (1 << 28) - 1 );
        this.bitBuffer = value >> count;
        this.bitCount -= count;
        value &= ( (1 << count) - 1 );
        return value;
    }
    
    /**
     * Decodes one canonical Huffman code, most significant bit first, adding one bit per length.
     * first is the smallest code of the current length and index counts the symbols with shorter
     * codes, so a code below first + count picks from the length-sorted symbols. In the fixed
     * table, lengths 1-6 are empty and length 7 holds 24 codes, so the 7-bit code 5 returns
     * symbols[5], which is 261. No match within 15 bits throws IOException.
     */
    private int decodeSymbol(final short[] counts, final short[] symbols) throws IOException {
        int first = 0;
        int index = 0;
        int code = 0;
		for( int len=1;len<=15;len++ ) {
			code |= readBits(1);
			final short count = counts[len];
			if( code < first + count ) {
				return symbols[index + (code - first)];
			}
			index += count;
			first = (first + count) << 1;
			code = code << 1;
		}
        throw new IOException("internal error");
    }

    /**
     * Counts how many of the max lengths at codes[offset..] have each bit length. It then fills
     * symbols with the numbers 0 to max-1, sorted by length and then by number, which is the order
     * decodeSymbol needs. Returns 0 for a complete code or all-zero lengths, a negative value when
     * the code is over-subscribed, and a positive value when codes are left unused.
     */
    private int buildCodes(final short[] counts, final short[] symbols, final short[] codes, final int offset, final int max) {
        for( int i = 0; i <= 15; i++ ) {
            counts[i] = 0;
        }
        for( int i = 0; i < max; i++ ) {
            counts[codes[i + offset]]++;
        }
        // With every length zero, symbols is left untouched.
        if( counts[0] == max ) {
            return 0;
        }
        // left is the number of codes still free at each length. Lengths {1,1} leave 2-2=0, which
        // is complete. Lengths {1,1,1} give 2-3=-1 and stop early. A single length 1 leaves 1, and
        // that doubles at each later length.
        int left = 1;
		for( int len=1;len<=15;len++ ) {
			left = left << 1;
			if( (left = left - counts[len]) < 0 ) {
				return left;
			}
		}
        // blCount serves as running offsets: the first symbol of length len goes to blCount[len],
        // which starts at the count of shorter codes. Index 0 is never read, because zero lengths
        // are skipped.
        this.blCount[1] = 0;
		for( int len=1;len<15;len++ ) {
			this.blCount[len + 1] = (short)(this.blCount[len] + counts[len]);
		}
		for( int i=0;i<max;i++ ) {
			if( codes[offset + i] != 0 ) {
				symbols[this.blCount[codes[offset + i]]++] = (short)i;
			}
		}
        return left;
    }

    /**
     * Loops until a byte is produced, since header and end-of-block steps produce none. Returns -1
     * once the final block has ended.
     */
    public final int read() throws IOException {
        int ret = -1;
        while( ret == -1 ) {
            if( this.state == 1 ) {
                return -1;
            }
            switch( this.state ) {
                case 0: {
                    // finalBlock came from the header of the block that just ended, so no further
                    // header is read.
                    if( this.finalBlock ) {
                        this.state = 1;
                        continue;
                    }
                    this.finalBlock = ( 1 == readBits(1) );
					final int type = readBits(2);
                    switch( type ) {
                        case 0: {
                            // A stored block starts on a byte boundary, so leftover bits are
                            // dropped. LEN is little-endian; the following 16 bits are read and
                            // not checked. An empty block (LEN 0) has nothing to copy.
                            this.bitCount = 0;
                            this.bitBuffer = 0;
                            this.remaining = readBits(8);
                            this.remaining |= readBits(8) << 8;
                            readBits(16);
                            this.state = 0 == this.remaining ? 0 : 2;
                            continue;
                        }
                        case 1: {
							// Fixed Huffman block: the standard fixed lengths for 288
							// literal/length symbols.
							int i = 0;
                            for( ; i < 144; i++ ) {
                                this.codeLengths[i] = 8;
                            }
                            for( ; i < 256; i++ ) {
                                this.codeLengths[i] = 9;
                            }
                            for( ; i < 280; i++ ) {
                                this.codeLengths[i] = 7;
                            }
                            for( ; i < 288; i++ ) {
                                this.codeLengths[i] = 8;
                            }
                            buildCodes(this.litLenCount, this.litLenSymbols, this.codeLengths, 0, 288);
                            // These lengths overwrite codeLengths[0..29] only after the
                            // literal/length table has been built from them; all 30 distance
                            // symbols get 5 bits.
                            for( int j = 0; j < 30; j++ ) {
                                this.codeLengths[j] = 5;
                            }
                            buildCodes(this.distCount, this.distSymbols, this.codeLengths, 0, 30);
                            this.state = 3;
                            continue;
                        }
                        case 2: {
                            // Header counts: 257-288 literal/length codes, 1-32 distance codes and
                            // 4-19 code-length codes; more than 286 or 30 is rejected.
                            final int numLitLenCodes = readBits(5) + 257;
                            final int numDistCodes = readBits(5) + 1;
                            final int numBlCodes = readBits(4) + 4;
                            if( numLitLenCodes > 286 || numDistCodes > 30 ) {
                                throw new IOException("internal error");
                            }
                            // Code-length code lengths arrive in codeLengthOrder, and the ones not
                            // sent are zero.
                            for( int k = 0; k < numBlCodes; k++ ) {
                                this.codeLengths[codeLengthOrder[k]] = (short)readBits(3);
                            }
                            for( int k = numBlCodes; k < 19; k++ ) {
                                this.codeLengths[codeLengthOrder[k]] = 0;
                            }
                            // The 19-symbol code-length code goes into the literal/length tables
                            // for now and must be complete; those tables are rebuilt below.
                            if( 0 != buildCodes(this.litLenCount, this.litLenSymbols, this.codeLengths, 0, 19) ) {
                                throw new IOException("internal error");
                            }
							int i = 0;
                            // Both alphabets are read as one run of lengths, so a repeat can cross
                            // from literal/length lengths into distance lengths.
                            while( i < numLitLenCodes + numDistCodes ) {
                                final int symbol = decodeSymbol(this.litLenCount, this.litLenSymbols);
                                if( symbol < 16 ) {
                                    this.codeLengths[i++] = (short)symbol;
                                }
                                else {
									int len = 0;
									int n = 0;
                                    // 16 repeats the previous length 3-6 times, so it cannot come
                                    // first. 17 writes 3-10 zeros and 18 writes 11-138; for
                                    // example, 18 with extra bits 127 gives 138 zeros.
                                    if( symbol == 16 ) {
                                        if( i == 0 ) {
                                            throw new IOException("internal error");
                                        }
                                        len = this.codeLengths[i - 1];
                                        n = 3 + readBits(2);
                                    }
                                    else if( symbol == 17 ) {
                                        n = 3 + readBits(3);
                                    }
                                    else {
                                        n = 11 + readBits(7);
                                    }
                                    if( i + n > numLitLenCodes + numDistCodes ) {
                                        throw new IOException("internal error");
                                    }
                                    while( n-- != 0 ) {
                                        this.codeLengths[i++] = (short)len;
                                    }
                                }
                            }
                            // An incomplete code is accepted only when exactly one symbol has a
                            // nonzero length; an over-subscribed code is always rejected.
                            int res = buildCodes(this.litLenCount, this.litLenSymbols, this.codeLengths, 0, numLitLenCodes);
                            if( res < 0 || ( res > 0 && numLitLenCodes - this.litLenCount[0] != 1 ) ) {
                                throw new IOException("internal error");
                            }
                            // The distance lengths start at numLitLenCodes in the same array.
                            res = buildCodes(this.distCount, this.distSymbols, this.codeLengths, numLitLenCodes, numDistCodes);
                            if( res < 0 || ( res > 0 && numDistCodes - this.distCount[0] != 1 ) ) {
                                throw new IOException("internal error");
                            }
                            this.state = 3;
                            continue;
                        }
                        default: {
                            throw new IOException("internal error");
                        }
                    }
                }
                case 2: {
					final int value = readBits(8);
                    this.window[this.windowPos] = (byte)value;
                    this.windowPos = ( this.windowPos + 1 ) & 32767;
                    if( --this.remaining == 0 ) {
                        this.state = 0;
                    }
                    ret = value & 255;
                    break;
                }
                case 3: {
					final int symbol = decodeSymbol(this.litLenCount, this.litLenSymbols);
                    // Symbols below 256 are literal bytes, also stored in the window for later
                    // matches.
                    if( symbol < 256 ) {
                        this.window[this.windowPos] = (byte)symbol;
                        this.windowPos = ( this.windowPos + 1 ) & 32767;
                        ret = symbol & 255;
                        break;
                    }
                    if( symbol > 256 ) {
						// Length symbols 257-285 index lengthBase and lengthExtra, and 286 and 287
						// are rejected. For example, 265 is index 8: base 11 plus one extra bit,
						// so length 11 or 12.
						int index = symbol - 257;
                        if( index >= 29 ) {
                            throw new IOException("internal error");
                        }
                        this.remaining = lengthBase[index] + readBits(lengthExtra[index]);
                        index = decodeSymbol(this.distCount, this.distSymbols);
                        // Distance symbol 4, for example, has base 5 and one extra bit, giving 5
                        // or 6.
                        this.distance = distBase[index] + readBits(distExtra[index]);
                        // A match cannot reach back past the first byte produced since
                        // construction.
                        if( this.distance > this.bytesRead ) {
                            throw new IOException("internal error");
                        }
                        this.state = 4;
                        continue;
                    }
                    else if( symbol == 256 ) {
                        this.state = 0;
                        continue;
                    }
                    else {
                        throw new IOException("internal error");
                    }
                }
                case 4: {
					// Reads the byte distance positions behind windowPos, wrapping at 32768. Each
					// copied byte is written back before the next one is read, so a match longer
					// than its distance repeats itself: distance 1 with length 5 emits the last
					// byte five times.
					final byte b = this.window[this.windowPos + 32768 - this.distance & 32767];
                    this.window[this.windowPos] = b;
                    this.windowPos = ( this.windowPos + 1 ) & 32767;
                    if( --this.remaining == 0 ) {
                        this.state = 3;
                    }
                    ret = b & 255;
                    break;
                }
                default: {
                    throw new IOException("internal error");
                }
            }
        }
        // Counts every returned byte; the distance check above depends on it.
        this.bytesRead++;
        return ret & 255;
    }
    
    public InflateInputStream(final InputStream in) {
        this.input = in;
        reset();
    }
    
    /**
     * Closes the wrapped stream as well.
     */
    public final void close() throws IOException {
        super.close();
        this.input.close();
	}
	
	/**
	 * 0 header, 1 finished, 2 stored copy, 3 Huffman decoding, 4 match copy.
	 */
	private int state;
	private boolean finalBlock;
	private InputStream input;
	private int windowPos;
	private byte[] window = new byte[32768];
	/**
	 * Bytes left in the stored block (state 2) or in the current match (state 4).
	 */
	private int remaining;
	private int distance;
	private int bitCount;
	private int bitBuffer;
	private static final short[] lengthBase = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final short[] lengthExtra = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    private static final short[] distBase = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025,
            1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final short[] distExtra = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11,
            12, 12, 13, 13 };
    private static final short[] codeLengthOrder = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
    /**
     * Per-length offsets, used only inside buildCodes.
     */
    private short[] blCount = new short[16];
    /**
     * Room for 288 literal/length plus 30 distance lengths; it also holds the 19 code-length
     * lengths and the fixed lengths.
     */
    private short[] codeLengths = new short[288 + 30];
    private short[] litLenCount = new short[16];
    private short[] litLenSymbols = new short[288];
    private short[] distCount = new short[16];
    private short[] distSymbols = new short[30];
    private int bytesRead = 0;

}
