/*
 * Shows short messages in a custom toast with a translucent background, reusing one toast and its
 * text view across calls. showMessage builds both on first use, or again after either static is
 * null, and otherwise only swaps the text. CancelHandler cancels whichever MessageToast a posted
 * message carries.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;

public class MessageToast extends Toast {
	
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the toast.
     */
    public final CancelHandler handler;
  
    
    static MessageToast  instance;
    
    static TextView messageView = null;
    
    public MessageToast(Context context) {
        super(context);
        handler = new CancelHandler();
    }

    public static Toast showMessage(Context context, CharSequence msg) {
        try {
        	
    		// Both statics are rebuilt together so the stored text view always belongs to the
    		// stored toast's view.
    		if(instance==null||messageView==null ){
            instance = new MessageToast(context.getApplicationContext());
            View view =  ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mytoast_layout, null); 
            LinearLayout ll=(LinearLayout) view.findViewById(R.id.ll_message);
            
            Drawable bg=ll.getBackground();			
            // Alpha runs from 0 to 255, so 120 leaves the background a little under half opaque.
            bg.setAlpha(120);
            messageView=(TextView) view.findViewById(R.id.message);
						
            instance.setDuration(Toast.LENGTH_SHORT);
            instance.setView(view);
            
        	}
			
            // Any failure is printed, and the current instance, possibly still null, is returned.
            // The caller must show it.
            messageView.setText(msg);
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return instance;
    }

    static class CancelHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	try {

                // A message whose obj is not a MessageToast throws here and is only printed.
                MessageToast tok = (MessageToast) msg.obj;
                tok.cancel();
                
        	} catch (Exception e) {
            	e.printStackTrace();
            }
           
        }
    }
		
}
