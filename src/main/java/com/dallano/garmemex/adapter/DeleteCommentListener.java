/*
 * Builds a fresh PublicAlertDialog on each tap, stores it in the adapter, fills in title, message
 * and button texts, and wires the OK button to DeleteConfirmListener and the cancel button to
 * DialogCancelListener. Both helpers reach the dialog through this listener's adapter, so that
 * field must still hold this dialog when they run.
 */
package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garmemex.R;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.util.PublicAlertDialog;

    /**
     * Asks for confirmation before deleting a comment, using the adapter's single dialog
     * field.
     */
    class DeleteCommentListener implements OnClickListener{
        private final CommentItem item;
        final CommentListAdapter adapter;
        DeleteCommentListener(CommentListAdapter adapter,CommentItem item){
        	this.adapter=adapter;
            this.item=item;
        }
        @Override
        public void onClick(View v) {
             adapter.dialog = new PublicAlertDialog(adapter.context,R.style.flowerdialog);
             adapter.dialog.show();
             adapter.dialog.setTitleText("提示");
             adapter.dialog.setMessageText("你确定要删除该条评论吗？");
             adapter.dialog.setPositiveText("确定");
             adapter.dialog.setNegativeText("取消");
             
             Button buttonOne = (Button) adapter.dialog
                     .findViewById(R.id.public_dialog_button_ok);
             Button buttonTwo = (Button) adapter.dialog
                     .findViewById(R.id.public_dialog_button_cancel);
             
             // The bound item is handed on, so the confirm handler deletes the comment of this
             // row.
             buttonOne.setOnClickListener(new DeleteConfirmListener(this, item));

             buttonTwo.setOnClickListener(new DialogCancelListener(this));         	            
        }   		
    }
