/*
 * Has no screen of its own. It dismisses any showing image preview, ignoring errors, records a
 * Baidu statistics event, and sets "pull_member" to false in the "userinformation" preferences. It
 * then posts a LabelValue "1" and an IntValue 1 on the default EventBus, switches to tab 4 and
 * finishes.
 */
package com.dallano.garmemex.myzone;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.bean.value.IntValue;
import com.dallano.garmemex.bean.value.LabelValue;
import com.dallano.garmemex.onlinemember.ImagePreviewManager;
import com.dallano.garmemex.preferences.NamedPrefs;

import de.greenrobot.event.EventBus;

public class PushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (ImagePreviewManager.getInstance().isShowing()) {
                ImagePreviewManager.getInstance().dismiss();
            }
        } catch (Exception e) {
        }

        StatService.onEvent(this, "click_member", "pass", 1);// 百度统计
        NamedPrefs.getInstance("userinformation").putBoolean("pull_member",
                false);
        // UserAgreeMent.closeUpLoadPhotoEvent finishes that screen when it receives a LabelValue
        // whose text is "1".
        EventBus.getDefault().post(new LabelValue("1"));
        EventBus.getDefault().post(new IntValue(1));
        switchTab(4);
        finish();
    }
}
