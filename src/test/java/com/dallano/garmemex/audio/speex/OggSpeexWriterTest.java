package com.dallano.garmemex.audio.speex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The Speex header a voice file starts with, after its 28-byte Ogg page header, and the encoder thread that writes it. */
public class OggSpeexWriterTest {

	@Test
	public void headerHoldsChannelsAndOneFramePerPacketWhateverTheBitrate() throws Exception {
		File file = File.createTempFile("voice", ".spx");
		OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 16000, 1, true);
		writer.openPath(file.getPath());
		writer.writeComments("test");
		writer.close();
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		file.delete();
		assertEquals("channels", 1, bytes.getInt(28 + 48));
		assertEquals("frames per packet", 1, bytes.getInt(28 + 64));
	}

	@Test
	public void aVoiceFileThatCannotBeOpenedEndsTheRecordingQuietly() {
		EncodingThread encoding = new EncodingThread(new File("no-such-folder", "voice.spx").getPath());
		encoding.enqueue(new byte[20], 20);
		encoding.run();
	}
}
