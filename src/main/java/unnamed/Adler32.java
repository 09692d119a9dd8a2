/*
 * Computes the Adler-32 checksum over a byte range, continuing from a previous value, so that
 * large data can be fed in several calls. A null array returns 1, the starting value.
 */
package unnamed;

public final class Adler32 {

	public static long updateAdler32(long adler, byte[] input, int offset, int len) {
		if (input == null) {
			return 1L;
		}
		long s1 = adler & 65535L;
		long s2 = adler >> 16 & 65535L;
		while (len > 0) {
			// Bytes are taken in chunks of at most 5552, and both sums are reduced modulo 65521
			// once per chunk rather than once per byte; the inner loop adds 16 bytes per pass.
			int amount = len < 5552 ? len : 5552;
			len -= amount;
			while (amount >= 16) {
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				s1 += input[offset++] & 255;
				s2 += s1;
				amount -= 16;
			}
			if (amount != 0) {
				do {
					s1 += input[offset++] & 255;
					s2 += s1;
				} while (--amount != 0);
			}
			s1 %= 65521L;
			s2 %= 65521L;
		}
		// Packs s2 into the high 16 bits and s1 into the low. Starting from 1 (s1=1, s2=0), the
		// single byte 97 gives s1=98 and s2=98, so the result is 98<<16|98.
		return s2 << 16 | s1;
	}
}
