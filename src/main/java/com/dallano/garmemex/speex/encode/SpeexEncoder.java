package com.dallano.garmemex.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.dallano.garmemex.bean.ChatMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

/**
 * Plays one Ogg Speex voice file (8000 Hz mono, as the recorder writes it): encode() reads the
 * file's packets, decodes them with Speex and writes the samples to an AudioTrack. It stops at the
 * end of the file, when stopped is set, or when stopRequested is set; then message 7326 carrying
 * the chat message tells the chat screen to stop the voice animation.
 */
public class SpeexEncoder {

	/**
	 * Stops whichever player is running; cleared again when a new player is built.
	 */
	public static volatile boolean stopRequested = false;
	public volatile boolean stopped = false;

	private File file;
	private Handler handler;
	private ChatMessage message;
	private Speex speex = new Speex();

	public SpeexEncoder(File file, Handler handler, ChatMessage message) throws Exception {
		this.file = file;
		this.handler = handler;
		this.message = message;
		stopRequested = false;
		speex.init();
	}

	public void encode() throws Exception {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		int minBuffer = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 3200), AudioTrack.MODE_STREAM);
		try {
			track.play();
			byte[] header = new byte[27];
			short[] samples = new short[8000];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packetCount = 0;
			while (!stopped && !stopRequested) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				// Every Ogg page starts with "OggS"; anything else ends playback.
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					break;
				}
				byte[] segments = new byte[header[26] & 0xff];
				in.readFully(segments);
				for (int i = 0; i < segments.length && !stopped && !stopRequested; i++) {
					int length = segments[i] & 0xff;
					byte[] data = new byte[length];
					in.readFully(data);
					packet.write(data, 0, length);
					// A segment shorter than 255 bytes ends a packet.
					if (length < 255) {
						byte[] bytes = packet.toByteArray();
						packet.reset();
						// Packet 0 is the Speex header and packet 1 the comment; the rest is audio.
						if (packetCount++ >= 2 && bytes.length > 0) {
							int decoded = speex.decode(bytes, samples, bytes.length);
							if (decoded > 0) {
								track.write(samples, 0, decoded);
							}
						}
					}
				}
			}
		} finally {
			in.close();
			track.stop();
			track.release();
			ChatMessageAdapter.sLockPlayback = false;
			if (handler != null) {
				Message msg = new Message();
				msg.what = 7326;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}
	}
}
