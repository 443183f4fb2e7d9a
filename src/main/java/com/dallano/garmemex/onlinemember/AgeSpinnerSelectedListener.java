/*
 * Selection listener attached only to the lower age spinner. Picking an item does nothing, and
 * losing the selection just prints a line to standard output.
 */
package com.dallano.garmemex.onlinemember;

import android.view.View;
import android.widget.AdapterView;

class AgeSpinnerSelectedListener
        implements android.widget.AdapterView.OnItemSelectedListener {

    final AgeDialogClickListener parent;

    AgeSpinnerSelectedListener(AgeDialogClickListener agedialogclicklistener) {
        this.parent = agedialogclicklistener;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    }

    public void onNothingSelected(AdapterView adapterview) {
        System.out.println("onNothingSelected");
    }
}
