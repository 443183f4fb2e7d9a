package com.dallano.garmemex.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garmemex.R;
import com.dallano.garmemex.bean.UserInfo;
import com.dallano.garmemex.util.ConfirmDialog;

    /**
     * Asks for confirmation before deleting a comment, using the adapter's single blacklistDialog
     * field.
     */
    class DeleteCommentListener implements OnClickListener{
        private final UserInfo item;
        final CommentListAdapter adapter;
        DeleteCommentListener(CommentListAdapter adapter,UserInfo item){
        	this.adapter=adapter;
            this.item=item;
        }
        @Override
        public void onClick(View v) {
             // Each click replaces the dialog in the adapter field, and both button listeners
             // dismiss whatever that field holds when they run.
             adapter.blacklistDialog = new ConfirmDialog(adapter.context,R.style.flowerdialog);
             adapter.blacklistDialog.show();
             adapter.blacklistDialog.setTitle("提示");
             adapter.blacklistDialog.setMessage("你确定要删除该条评论吗？");
             adapter.blacklistDialog.setConfirmText("确定");
             adapter.blacklistDialog.setCancelText("取消");
             
             Button buttonOne = (Button) adapter.blacklistDialog
                     .findViewById(R.id.public_dialog_button_ok);
             Button buttonTwo = (Button) adapter.blacklistDialog
                     .findViewById(R.id.public_dialog_button_cancel);
             
             // Confirm deletes this row's comment, while cancel only closes the dialog.
             buttonOne.setOnClickListener(new DeleteConfirmListener(this, item));

             buttonTwo.setOnClickListener(new DialogCancelListener(this));         	            
        }   		
    }
