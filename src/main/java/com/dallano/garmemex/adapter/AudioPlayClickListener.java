/*
 * Toggles voice playback for one chat message row. Tapping a playing message posts handler message
 * 7326 with that message, stops the app-wide VoiceRecorder and waits 200 ms. Tapping another
 * message first does the same for the one that is playing. It then either starts a download or
 * marks the message playing, animates the icon and plays the file through a new VoiceRecorder.
 */
package com.dallano.garmemex.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garmemex.R;
import com.dallano.garmemex.voice.VoiceRecorder;

import java.io.File;

class AudioPlayClickListener implements OnClickListener {
	final ChatMessageAdapter adapter;
	private final int position;
	private final ImageView icon;
	
	AudioPlayClickListener(ChatMessageAdapter adapter,int position,ImageView icon) {
		this.adapter=adapter;
		this.position = position;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		try {
			if (adapter.messages.get(position).isPlaying()) {
				Message msg = new Message();
				msg.what = 7326;
				msg.obj = adapter.messages.get(position);
				// Removing a pending 7326 before sending keeps only the newest one queued.
				adapter.handler.removeMessages(7326);
				adapter.handler.sendMessage(msg);
				adapter.app.getVoiceRecorder().stop();
				// onClick runs on the UI thread, so this sleep holds the UI for 200 ms.
				Thread.sleep(200);	
			} else {
				// Stop whichever message is currently playing
				for (int i = 0; i < adapter.messages.size(); i++) {
					if (adapter.messages.get(i).isPlaying()) {
						Message msg = new Message();
						msg.what = 7326;
						msg.obj = adapter.messages.get(i);
						adapter.handler.removeMessages(7326);
						adapter.handler.sendMessage(msg);
						adapter.app.getVoiceRecorder().stop();
						Thread.sleep(200);
						break;
					}
				}
				String url ="";
				// A path containing "http:" means the file is not yet local; once
				// AudioDownloadTask sets the local path, a later tap reaches playback. Example:
				// ".../voice/b.amr" gives fileName "b.amr".
				if (adapter.messages.get(position).getMediaPath().contains("http:")) {
					url=adapter.messages.get(position).getMediaPath();
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
					adapter.downloadAudio(adapter.messages.get(position).getMediaPath(), fileName, adapter.messages.get(position));	
					return;
		        }else if(new File(adapter.messages.get(position).getMediaPath()).exists()&&new File(adapter.messages.get(position).getMediaPath()).length()==0){// An empty local file is downloaded again
			        url =adapter.messages.get(position).getMediaPath();
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
					// A re-download uses getContent(), while the file name comes from the local path.
					adapter.downloadAudio(adapter.messages.get(position).getContent(), fileName, adapter.messages.get(position));	
					return;
		        }
				adapter.messages.get(position).setPlaying(true);
				adapter.messages.get(position).setAudioView(icon);
				icon.setBackgroundResource(R.drawable.my_person_audion);
				((AnimationDrawable) icon.getBackground()).start();
				VoiceRecorder playbak = new VoiceRecorder(adapter.messages.get(position)
						.getMediaPath(), adapter.handler, adapter.messages.get(position));
				// Stored on the app so the stop calls above, made on a later tap, reach this
				// playback.
				adapter.app.setVoiceRecorder(playbak);
				playbak.start2();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
