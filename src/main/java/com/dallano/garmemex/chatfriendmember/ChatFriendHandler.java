/*
 * Reacts to messages posted to this handler by revealing the comment badge that ChatFriendList
 * holds statically.
 */
package com.dallano.garmemex.chatfriendmember;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChatFriendHandler extends Handler
{
    final ChatFriendList chatList;

    ChatFriendHandler(ChatFriendList p_chatList)
    {
        super();
        chatList = p_chatList;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only code 2 shows the badge; code 1 and every other code are ignored, as is a null
        // badge.
        if (1 != msg.what && 2 == msg.what
                && ChatFriendList.commentBadge != null){
            ChatFriendList.commentBadge.setVisibility(View.VISIBLE);
        }
    }
}
