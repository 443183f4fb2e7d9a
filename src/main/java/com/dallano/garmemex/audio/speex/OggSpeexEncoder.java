/*
 * Writes an Ogg Speex file: open the output, call writeHeaders once, feed encoded packets to
 * writePacket, then close. Packets collect in pageBuffer with one segment-table byte each until
 * more than 250 are held. flushPage then emits an Ogg page whose checksum covers header and body,
 * and close emits the last page flagged as end of stream. Write failures in flushPage are stored,
 * not thrown, and surface from close.
 */
package com.dallano.garmemex.audio.speex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class OggSpeexEncoder extends OggSpeexPackets { 

	private OutputStream out;
	private int mode;
	private int sampleRate;
	private int channels;
	private int framesPerPacket;
	private boolean vbr;
	private int serialNumber;
	private byte[] pageBuffer;
	private int pageBufferLength;
	private byte[] segmentTable;
	private int segmentCount;
	private int pageNumber;
	private int packetCount;
	private long granulePosition;
	private IOException writeError;
	
	public OggSpeexEncoder() {
		// serialNumber still holds its default 0 here, so every instance draws a random stream
		// serial.
		if (serialNumber == 0) {
			serialNumber = new Random().nextInt();
		}
		pageBuffer = new byte[65565];
		pageBufferLength = 0;
		segmentTable = new byte[255];
		segmentCount = 0;
		pageNumber = 0;
		packetCount = 0;
		granulePosition = 0;
	}

	public OggSpeexEncoder(int mode, int sampleRate, int channels, int framesPerPacket, boolean vbr) {
		this();
		configure(mode, sampleRate, channels, framesPerPacket, vbr);
	}

	private void configure(int mode, int sampleRate, int channels, int framesPerPacket, boolean vbr) {
		this.mode = mode;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.framesPerPacket = framesPerPacket;
		this.vbr = vbr;
	}

	private void flushPage(boolean eos) {
		try {
			// Header type 0x04 marks end of stream, and pageNumber is used then advanced, so pages
			// number in write order. The new header's checksum field is zero, as the CRC needs,
			// before the CRC over header plus body is patched into bytes 22 to 25.
			byte[] header = createOggPage(eos ? 0x04 : 0x00, granulePosition, serialNumber, pageNumber++, packetCount, segmentTable);
			int checkSum = OggCrc.update(0, header, 0, header.length);
			checkSum = OggCrc.update(checkSum, pageBuffer, 0, pageBufferLength);
			writeIntLE(header, 22, checkSum);
			out.write(header);
			out.write(pageBuffer, 0, pageBufferLength);
			pageBufferLength = 0;
			segmentCount = 0;
			packetCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the first failure is kept, so close reports the earliest one.
			if (writeError == null) {
				writeError = (e instanceof IOException) ? (IOException) e : new IOException(e);
			}

		}
	}

	public void close() throws IOException {
		flushPage(true);
		out.close();
		if (writeError != null) {
			throw writeError;
		}
	}

	public void open(File file) throws FileNotFoundException {
		file.delete();
		out = new FileOutputStream(file);
	}

	public void open(String file) throws FileNotFoundException {
		open(new File(file));
	}

	public void writePacket(byte[] a, int offset, int length) {
		if (length > 0) {
			// A page holds at most 251 packets: the 252nd flushes the page first.
			if (packetCount > 250) {
				flushPage(false);
			}
			System.arraycopy(a, offset, pageBuffer, pageBufferLength, length);
			pageBufferLength += length;
			// Each packet takes one segment-table entry holding its length as one byte.
			segmentTable[segmentCount] = (byte)length;
			segmentCount++;
			packetCount++;
			// The granule position counts samples: 160 times frames per packet, times 1, 2 or 4
			// for mode 0, 1 or 2. For example, mode 0 with one frame adds 160 per packet.
			granulePosition += 160 * framesPerPacket * (mode == 2 ? 4 : mode == 1 ? 2 : 1);
		}
	}

	public void writeHeaders(String vendor) throws IOException {
		// Header type 2 marks the start of stream, and the page has one 80-byte segment for the
		// Speex header. The second page below carries the comment header, which is 8 bytes plus
		// the vendor.
		byte[] header = createOggPage(2, 0, serialNumber, pageNumber++, 1, new byte[]{80});
		byte[] speexHeader = createSpeexHeader(sampleRate, mode, channels, vbr, framesPerPacket);
		int checkSum1 = OggCrc.update(0, header, 0, header.length);
		checkSum1 = OggCrc.update(checkSum1, speexHeader, 0, speexHeader.length);
		writeIntLE(header, 22, checkSum1);
		out.write(header);
		out.write(speexHeader);

		header = createOggPage(0, 0, serialNumber, pageNumber++, 1, new byte[]{(byte)(8 + vendor.length())});
		byte[] commentHeader = createCommentHeader(vendor);
		int checkSum2 = OggCrc.update(0, header, 0, header.length);
		checkSum2 = OggCrc.update(checkSum2, commentHeader, 0, commentHeader.length);
		writeIntLE(header, 22, checkSum2);
		out.write(header);
		out.write(commentHeader);

	}
	
}
