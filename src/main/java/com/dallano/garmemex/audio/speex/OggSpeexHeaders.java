package com.dallano.garmemex.audio.speex;

/**
 * 写抽象类
 * Very basic writer for Ogg streams.
 */
public abstract class OggSpeexHeaders {


  public static  int writeSpeexHeader(byte[] dest, int off, int rate,int mode, int channels, boolean vbr, int nframes) {
    // 0-7      "Speex   " magic number, last byte is 0x20
    writeAscii(dest,off,"Speex   ");
    off+=8;
    // 8-27     version string, zero padding starts at byte 17
    writeAscii(dest,off,"speex-1.2rc");
    off+=9;
    byte[] zeros=new byte[11];
    System.arraycopy(zeros,0,dest,off,zeros.length);
    off+=zeros.length;
    // 28-31    version id
    writeInt32(dest,  off, 0x00000001);
    off+=4;
    // 32-35    header size
    writeInt32(dest,  off, 80);
    off+=4;
    // 36-39    sample rate
    writeInt32(dest,  off, rate);
    off+=4;
    // 40-43    mode
    writeInt32(dest,  off, mode);
    off+=4;
    // 44-47    mode bitstream version
    writeInt32(dest,  off, 4);
    off+=4;
    // 48-51    channels
    writeInt32(dest,  off, channels);
    off+=4;
    // 52-55    bitrate (-1)
    writeInt32(dest,  off, -1);
    off+=4;
    // 56-59    frame size
    writeInt32(dest,  off, 160 <<mode);
    off+=4;
    // 60-63    vbr
    writeInt32(dest,  off, vbr ? 1 : 0);
    off+=4;
    // 64-67    nframes
    writeInt32(dest,  off, nframes);
    off+=4;
    //68-71    reserved
    writeInt32(dest,  off, 0);
    off+=4;
    //72-75    reserved2
    writeInt32(dest,  off, 0);
    off+=4;
   //76-79    reserved3
    writeInt32(dest,  off, 0);
    return 80;
  }
  public static   int writeOggPage(byte[] dest, int off, int type, long op, int serial,
      int page, int pktcount, byte[] laces) {
    // "OggS"   - magic number
    writeAscii(dest,off,"OggS");
    off+=4;
    // stream structure version (zero)
    dest[off++] = 0;
    // header type flags: 0=normal, 1=continued, 2=BOS, 4=EOS
    dest[off++] = (byte) type;

    // 64-bit granule position
    writeInt64(dest, off, op);
    off+=8;
    // stream serial number
    writeInt32(dest, off, serial);
    off+=4;
    // page sequence number
    writeInt32(dest, off, page);
    off+=4;
    // checksum placeholder, filled in after the page is built
    writeInt32(dest, off, 0);
    off+=4;
    // number of lacing values
    dest[off++] = (byte) pktcount;

    // lacing values (packet sizes)
    System.arraycopy(laces, 0, dest, off, pktcount);
    return pktcount + 27;
  }

  public static   int writeVendorComment(byte[] dest, int off, String vendor) {
    // 0-3     Vendor string length
    int vendorLength=vendor.length();
    writeInt32(dest, off, vendorLength);
    off+=4;
    // 4-n      vendor string
    writeAscii(dest,off,vendor);
    off+=vendorLength;
    // user comment list length
    writeInt32(dest, off, 0);
    return vendorLength + 8;
  }

  /**
   * Write 32bit little endian int.
   */
  public static   void writeInt32(byte[] dest, int off, int x) {
    dest[off+0] = (byte)(x & 0xFF);
    dest[off+1] = (byte)((x >>> 8) & 0xFF);
    dest[off+2] = (byte)((x >>> 16) & 0xFF);
    dest[off+3] = (byte)((x >>> 24) & 0xFF);
  }

  /**
   * Write 64bit little endian long.
   */
  public static   void writeInt64(byte[] dest, int off, long x) {
    dest[off+0] = (byte)(x & 0xFF);
    dest[off+1] = (byte)((x >>> 8) & 0xFF);
    dest[off+2] = (byte)((x >>> 16) & 0xFF);
    dest[off+3] = (byte)((x >>> 24) & 0xFF);
    dest[off+4] = (byte)((x >>> 32) & 0xFF);
    dest[off+5] = (byte)((x >>> 40) & 0xFF);
    dest[off+6] = (byte)((x >>> 48) & 0xFF);
    dest[off+7] = (byte)((x >>> 56) & 0xFF);
  }

  public static   byte[] createSpeexHeader(int rate, int mode, int channels, boolean vbr,
      int nframes) {
    byte[] t=new byte[80];
    writeSpeexHeader(t,0,rate,mode,channels,vbr,nframes);
    return t;
  }

  public static   byte[] createOggPage(int type, long op, int serial, int page, int pktcount,
      byte[] laces) {
    byte[] t = new byte[27 + pktcount];
    writeOggPage(t,0,type,op,serial,page,pktcount,laces);
    return t;
  }

  public static   byte[] createVendorComment(String vendor) {
    byte[] t = new byte[8 + vendor.length()];
    writeVendorComment(t, 0, vendor);
    return t;
  }

  public  static   void writeAscii(byte[] dest, int off, String txt) {
    byte[] bs=txt.getBytes();
    System.arraycopy(bs,0,dest,off,bs.length);
  }

}
