/*
 * Lays out the byte structures of an Ogg Speex stream: the 80-byte Speex header, the Ogg page
 * header with its segment table, and the comment header. Each write method fills a caller's array
 * from an offset and returns the count of bytes written. The create methods allocate an array of
 * exactly that size and fill it from 0. All integers go out little-endian through writeIntLE and
 * writeLongLE.
 */
package com.dallano.garmemex.audio.speex;

public abstract class OggSpeexPackets { 

	public static int writeSpeexHeader(byte[] a, int offset, int sampleRate, int mode, int numChannels, boolean vbr, int frameSize) {
		final int originOffset = offset;
		// From Ogg Speex Spec
		writeAscii(a, offset, "Speex   ");
		offset += 8;
		writeAscii(a, offset, "speex-1.2rc"); // version string (20 bytes, the zero padding overwrites its tail)
		// Nine kept characters plus the 11 zero bytes make the 20-byte version field. The thirteen
		// 4-byte fields after it bring the total to 8 + 20 + 52 = 80 bytes, the header_size
		// written below.
		offset += 9;
		System.arraycopy(new byte[11], 0, a, offset, 11);
		offset += 11;
		writeIntLE(a, offset, 1); // speex_version_id
		offset += 4;
		writeIntLE(a, offset, 80); // header_size
		offset += 4;
		writeIntLE(a, offset, sampleRate); // rate
		offset += 4;
		writeIntLE(a, offset, mode); // mode=0 (NB), 1 (WB), 2 (UWB)
		offset += 4;
		writeIntLE(a, offset, 4); // mode_bitstream_version
		offset += 4;
		writeIntLE(a, offset, numChannels); // nb_channels 
		offset += 4;
		writeIntLE(a, offset, -1); // bitrate
		offset += 4;
		writeIntLE(a, offset, 160 << mode); // frame_size, 160, 320, 640 for each mode
		offset += 4;
		writeIntLE(a, offset, vbr ? 1 : 0); // vbr
		offset += 4;
		writeIntLE(a, offset, frameSize); // frames_per_packet
		offset += 4;
		writeIntLE(a, offset, 0); // extra_headers
		offset += 4;
		writeIntLE(a, offset, 0); // reserved1
		offset += 4;
		writeIntLE(a, offset, 0); // reserved2
		offset += 4;
		// End Ogg Speex Spec
		return offset - originOffset;
	}

	public static int writeOggPage(byte[] a, int offset, int headerType, long granulePosition, int serial, int pageNumber, int packetCount, byte[] segmentTable) {
		final int originOffset = offset;
		// From Ogg Speex Spec:
		writeAscii(a, offset, "OggS");
		offset += 4;
		a[offset] = 0x00; // streamStructVersion
		offset++;
		a[offset] = (byte)headerType;
		offset++;
		writeLongLE(a, offset, granulePosition);
		offset += 8;
		writeIntLE(a, offset, serial);
		offset += 4;
		writeIntLE(a, offset, pageNumber);
		offset += 4;
		// This is the checksum slot at offset 22 (4+1+1+8+4+4). It is left zero so the caller can
		// take the CRC over the whole page and patch it in.
		writeIntLE(a, offset, 0);
		offset += 4;
		// packetCount also serves as the segment count: each packet is one segment, so packetCount
		// bytes of segmentTable are copied.
		a[offset] = (byte)packetCount;
		offset++;
		System.arraycopy(segmentTable, 0, a, offset, packetCount);
		offset += packetCount;
		// End Ogg Speex Spec
		return offset - originOffset;
	}

	public static int writeCommentHeader(byte[] a, int offset, String vendor) {
		final int originOffset = offset;
		// From Ogg Speex Spec:
		int vendorLength = vendor.length();
		// The vendor length, the vendor text, then a user-comment count of 0 give 8 + length
		// bytes, the size createCommentHeader allocates.
		writeIntLE(a, offset, vendorLength);
		offset += 4;
		writeAscii(a, offset, vendor);
		offset += vendorLength;
		writeIntLE(a, offset, 0);
		offset += 4;
		// End Ogg Speex Spec
		return offset - originOffset;
	}

	public static void writeAscii(byte[] a, int offset, String string) {
		// getBytes uses the platform default charset.
		byte[] values = string.getBytes();
		System.arraycopy(values, 0, a, offset, values.length);
	}

	public static void writeIntLE(byte[] a, int offset, int i) {
		// Lowest byte first: 80 becomes 50 00 00 00 in hex, and -1 becomes FF FF FF FF.
		a[offset] = (byte)(i & 0xFF);
		a[offset + 1] = (byte)((i >>> 8) & 0xFF);
		a[offset + 2] = (byte)((i >>> 16) & 0xFF);
		a[offset + 3] = (byte)((i >>> 24) & 0xFF);
	}

	public static void writeLongLE(byte[] a, int offset, long l) {
		a[offset] = (byte)(l & 0xFF);
		a[offset + 1] = (byte)((l >>> 8) & 0xFF);
		a[offset + 2] = (byte)((l >>> 16) & 0xFF);
		a[offset + 3] = (byte)((l >>> 24) & 0xFF);
		a[offset + 4] = (byte)((l >>> 32) & 0xFF);
		a[offset + 5] = (byte)((l >>> 40) & 0xFF);
		a[offset + 6] = (byte)((l >>> 48) & 0xFF);
		a[offset + 7] = (byte)((l >>> 56) & 0xFF);
	}

	public static byte[] createSpeexHeader(int sampleRate, int mode, int numChannels, boolean vbr, int frameSize) {
		byte[] a = new byte[80];
		writeSpeexHeader(a, 0, sampleRate, mode, numChannels, vbr, frameSize);
		return a;
	}

	public static byte[] createOggPage(int headerType, long granulePosition, int serial, int pageNumber, int packetCount, byte[] segmentTable) {
		// 27 fixed header bytes plus one segment-table byte per packet, so a single packet gives
		// 28.
		byte[] a = new byte[27 + packetCount];
		writeOggPage(a, 0, headerType, granulePosition, serial, pageNumber, packetCount, segmentTable);
		return a;
	}

	public static byte[] createCommentHeader(String vendor) {
		byte[] a = new byte[8 + vendor.length()];
		writeCommentHeader(a, 0, vendor);
		return a;
	}

}
