/*
 * Starts a SpeexEncoder for a given file on a new thread and stops it by setting the encoder's
 * stopped field; if the constructor fails, encoder stays null and both calls do nothing.
 */
package com.dallano.garmemex.audio;

import android.os.Handler;

import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.speex.encode.SpeexEncoder;

import java.io.File;

public class AudioEncoder
{

    private String filePath = null;
    private SpeexEncoder encoder = null;
    
    boolean isActive = true;
    
    private Handler handler;
    private ChatMessage listener;

    public AudioEncoder(String filePath, Handler handler, ChatMessage listener)
    {
        this.filePath = filePath;
        this.handler = handler;
        this.listener = listener;

        try
        {
        	// Set before the encoder is built, so the lock is raised even if construction throws.
        	ChatMessageAdapter.sLockPlayback = true;
            encoder = new SpeexEncoder(new File(this.filePath), handler, listener);
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void startEncoding()
    {
    	EncodeThread encodeThread = new EncodeThread();
        // Each call starts another thread running encode() on the same encoder.
        new Thread(encodeThread).start();
    }
    
    public void stopEncoding()
    {
    	// Returns at once without waiting for the encoding thread.
    	if(encoder != null)
    		encoder.stopped = true;
    }
    
    class EncodeThread extends Thread
    {
    	@Override
    	public void run()
		{
		    try
		    {
		    	if(encoder != null)
		        	encoder.encode();
		    }
		    catch (Exception ex)
		    {
		        ex.printStackTrace();
		    }
		}
    }
    
}
