/*
 * A subclass of MCBaseMsgAudioView whose only behaviour is initData, which sets the layout name
 * mc_forum_msg_chat_audio_view and the voice image name mc_forum_voice_chat. The constructors pass
 * straight to the base class.
 */
package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;

public class MCMsgChatAudioView extends MCBaseMsgAudioView {

    public MCMsgChatAudioView(Context context) {
        super(context);
    }
    
    public MCMsgChatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void initData() {
        this.layoutName = "mc_forum_msg_chat_audio_view";
        this.voiceImgName = "mc_forum_voice_chat";
    }
}
