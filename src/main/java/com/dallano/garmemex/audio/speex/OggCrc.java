/*
 * Computes the Ogg page checksum. A 256-entry table built once at class load drives an MSB-first
 * CRC, which update extends byte by byte from the caller's running value, so calls chain over a
 * header and then a body.
 */
package com.dallano.garmemex.audio.speex;

public class OggCrc {
	
	private static int[] TABLE = new int[0x100];
	
	static {
		for (int i = 0; i < TABLE.length; i++) {
			int crc = i << 24;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x80000000) != 0) {
					crc = (crc << 1) ^ 0x04c11db7;
				} else {
					crc <<= 1;
				}
			}
			crc &= 0xffffffff;
			TABLE[i] = crc;
		}
	}

	public static int update(int crc, byte[] a, int start, int length) {
		int endIndex = start + length;
		for (int i = start; i < endIndex; i++) {
			crc = (crc << 8) ^ TABLE[((crc >>> 24) & 0xFF) ^ (a[i] & 0xFF)];
		}
		crc &= 0xffffffff;
		return crc;
	}

}
