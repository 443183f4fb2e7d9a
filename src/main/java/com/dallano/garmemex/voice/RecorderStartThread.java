/*
 * Calls the recorder's encoder.encode() on a thread, skipping it when the encoder is null and
 * printing any exception it throws.
 */
package com.dallano.garmemex.voice;

        class RecorderStartThread extends Thread {

            VoiceRecorder recorder;

            RecorderStartThread(VoiceRecorder rd){recorder = rd;}

            public void run() {
                try {
                    if (recorder.encoder != null) {
                        recorder.encoder.encode();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
