/*
 * Turns the result codes that UploadTask posts into UI feedback for RegistFour. Each message first
 * hides the hint view and the loading dialog, then shows a toast chosen by the code; an unknown
 * code only does the hiding. Code 888888 marks success: it sets firstStart, clears the
 * third-registered flag and switches to tab 0.
 */
package com.garmemex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dallano.garmemex.userdefind.view.LoadingDialog;

class UploadResultHandler extends Handler {

    final RegistFour registFour;

    UploadResultHandler(RegistFour registFour) {
        this.registFour = registFour;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs before the switch, so the loading state ends on every outcome, including unknown
        // codes.
        registFour.hintView.setVisibility(View.GONE);
        LoadingDialog.dismiss();
        switch (msg.what) {
            case 111111:
                Toast.makeText(registFour.getApplicationContext(),
                        R.string.timeout, Toast.LENGTH_SHORT).show();
                break;
            case 222222:
                Toast.makeText(registFour.getApplicationContext(),
                        R.string.error, Toast.LENGTH_SHORT).show();
                break;
            case 555555:
                Toast.makeText(registFour.getApplicationContext(),
                        R.string.upload_pic_errot, Toast.LENGTH_SHORT).show();
                break;
            case 666666:
                Toast.makeText(registFour.getApplicationContext(),
                        R.string.shield_num, Toast.LENGTH_SHORT).show();
                break;
            case 888888:


                registFour.application.firstStart=true;
                Toast.makeText(registFour.getApplicationContext(),
                        registFour.getString(R.string.upload_done),
                        Toast.LENGTH_SHORT).show();
                // Both branches end with the flag set to false and tab 0 shown; the else branch
                // first reloads application from getApplication().
                if(registFour.application != null && registFour.application.isThirdRegistered()) {
                    registFour.application.setThirdRegistered(false);
                    registFour.switchTab(0);
                }
                else{
                    registFour.application = (MyApplication)registFour.getApplication();
                    registFour.application.setThirdRegistered(false);
                    registFour.switchTab(0);
                }

                break;
            case 999999:
                Toast.makeText(registFour.getApplicationContext(),
                        R.string.upload_pic_timeout, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
