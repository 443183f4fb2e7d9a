/*
 * Builds an Ogg file of Speex packets. Calls go open or openPath, then writeComments for the two
 * header pages, then writeFrame once per packet, then close. writeFrame appends each packet to
 * pageBuffer and its size to packetSizes. flushPage turns those into one page with a checksum and
 * resets them, and close writes the last page flagged as end of stream.
 */
package com.dallano.garmemex.audio.speex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class OggSpeexWriter extends OggSpeexHeaders {

  private int  bitrate;

  private int  mode;

  private int  sampleRate;

  private int  channels;

  private boolean  vbr;

  private byte[] packetSizes;

  private int  packetCount;

  private byte[] pageBuffer;

  private int  pageBufferLength;

  private int  pageSequence;

  private int  serialNumber;

  private OutputStream output;

  private int  packetsInPage;

  private long  granulePosition;

  public OggSpeexWriter() {
	  // The field is still 0 here, so every writer gets a random serial number.
	  if(serialNumber == 0){
	      serialNumber = new Random().nextInt();
	  }
	  pageBuffer = new byte[65565];
	  pageBufferLength = 0;

	  packetSizes = new byte[255];
	  packetCount = 0;

	  pageSequence = 0;
	  packetsInPage = 0;

	  granulePosition = 0;
  }

  public OggSpeexWriter(int mode, int sampleRate, int bitrate, int channels, boolean vbr) {
    this();
    configure(mode, sampleRate, bitrate, channels, vbr);
  }


  private void configure(int mode, int sampleRate, int bitrate, int channels, boolean vbr) {
    this.mode = mode;
    this.sampleRate = sampleRate;
    this.bitrate = bitrate;
    this.channels = channels;
    this.vbr = vbr;
  }

  private void flushPage(boolean eos) throws IOException {
    int type = 0;
    if (eos) {
      type = 4; // eos
    }
    byte[] header = createOggPage(type, granulePosition, serialNumber, pageSequence++, packetsInPage,
        packetSizes);
    // update crc in header
    int crc = 0;

    // The checksum runs over the header while its checksum field is still zero, then over the
    // payload. Offset 22 is that field: it follows 4 magic bytes, 1 version byte, 1 flag byte, 8
    // granule bytes, 4 serial bytes and 4 sequence bytes.
    crc = OggCrc.update(crc, header, 0, header.length);
    crc = OggCrc.update(crc, pageBuffer, 0, pageBufferLength);

    writeInt32(header, 22, crc);

    output.write(header);
    output.write(pageBuffer, 0, pageBufferLength);

    pageBufferLength = 0;
    packetCount = 0;
    packetsInPage = 0;
  }

  public void close() throws IOException {
    // flush pending output
    flushPage(true);
    output.close();
  }

  public void open(File file) throws FileNotFoundException {
    file.delete();
    output = new FileOutputStream(file);
  }
  public void openPath(String file) throws FileNotFoundException {
	    open(new File(file));
	  }


  public void writeFrame(byte[] data, int offset, int nbBytes) throws IOException {
    if (nbBytes <= 0) {
      return;
    }

    // Flushing once more than 250 packets are held caps a page at 251 packets, within the
    // 255-entry size table.
    if (packetsInPage > 250) {
      // Flush the page as is
      flushPage(false);
    }

    // copy frame to buffer
    System.arraycopy(data, offset, pageBuffer, pageBufferLength, nbBytes);
    pageBufferLength += nbBytes;

    // append sizes table
    packetSizes[packetCount++] = (byte) nbBytes;
    packetsInPage++;

    // update granule position
    granulePosition += 160 * (mode == 2 ? 4 : mode == 1 ? 2 : 1) * channels;
  }

  public void writeComments(String vendor) throws IOException {
    // Speex header page, a single 80 byte packet
    byte[] header = createOggPage(2, 0, serialNumber, pageSequence++, 1,new byte[]{80});
    byte[] headerPayload = createSpeexHeader(sampleRate, mode, channels, vbr, 1);
    // update crc in header
    int crc = 0;

    crc = OggCrc.update(crc, header, 0, header.length);
    crc = OggCrc.update(crc, headerPayload, 0, headerPayload.length);

    writeInt32(header, 22, crc);

    output.write(header);
    output.write(headerPayload);
    // Vendor comments page
    header = createOggPage(0, 0, serialNumber, pageSequence++, 1,new byte[]{(byte) (vendor.length() + 8)});
    headerPayload = createVendorComment(vendor);
    crc = 0;
    crc = OggCrc.update(crc, header, 0, header.length);
    crc = OggCrc.update(crc, headerPayload, 0, headerPayload.length);
    writeInt32(header, 22, crc);
    output.write(header);
    output.write(headerPayload);
  }
}
