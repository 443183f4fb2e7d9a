/*
 * One queued block of audio bytes with its valid length, owned by an EncodingThread.
 */
package com.dallano.garmemex.audio.speex;

class AudioChunk {

  final EncodingThread owner;

  byte[] data;
  int length;

  AudioChunk(EncodingThread owner) {
    this.owner = owner;
    this.data = new byte[EncodingThread.bufferSize];
  }
}
