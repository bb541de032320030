/*
 * Base for list adapters whose rows contain voice clips: it inflates a clip view, starts
 * MediaService when the play icon is tapped, and redraws the icon from the clip's status number.
 * Two slots, curr and last, each pair a SoundModel with its holder. A tap moves curr into last and
 * makes the tapped clip curr. Status updates fed to updateReceivePlayImg are matched to a slot by
 * sound path and redrawn. resetPlayStatus sets both slots to status 1 and clears them. Subclasses
 * call getSoundView while building their rows.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.ad.android.util.MCLogUtil;

public abstract class BaseSoundListAdapter extends BaseAdapter {

    /**
     * Clip and holder that were curr before the latest tap; kept so a status update can still
     * redraw the clip that was stopped or replaced.
     */
    protected PostsAudioAdapterHolder lastAudioAdapterHolder;
    
    /**
     * Clip and holder tapped most recently; updateDetailPlayImg may move this slot to a freshly
     * built view of the same clip.
     */
    protected PostsAudioAdapterHolder currAudioAdapterHolder;
    
    protected SoundModel lastSoundModel;
    
    protected SoundModel currSoundModel;
    
    protected Context context;
    
    protected LayoutInflater inflater;
    
    /**
     * Sent to MediaService as "service_tag" with every play request.
     */
    protected String tag;
    
    protected MCResource resource;
    
    public BaseSoundListAdapter(Context context, String tag,LayoutInflater inflater) {
        super();
        this.context = context;
        this.tag=tag;
        this.inflater = inflater;
        this.resource = MCResource.getInstance(context);
    }
    
    /**
     * Each call inflates a new view and holder; the holder is captured by the play listener, so
     * that holder, not a recycled one, is what the slots point to after a tap.
     */
    protected View getSoundView(final SoundModel soundModel) {
        View view = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_audio_item"), null);
        final PostsAudioAdapterHolder audioAdapterHolder = new PostsAudioAdapterHolder();
        audioAdapterHolder.setTimeText((TextView) view.findViewById(resource.getViewId("mc_forum_topic_time_text")));
        audioAdapterHolder.setPlayStautsImg((ImageView) view.findViewById(resource.getViewId("mc_forum_topic_play_stauts_img")));
        audioAdapterHolder.setPlayingImg((ImageView) view.findViewById(resource.getViewId("mc_forum_topic_playing_img")));
        
        // Shows the clip length followed by a double-quote character, e.g. length 12 shows as 12".
        audioAdapterHolder.getTimeText().setText(soundModel.getSoundTime() + "\"");
        audioAdapterHolder.setDownProgressBar((MCProgressBar) view.findViewById(resource.getViewId("mc_forum_down_progress_bar")));
        // If this clip is the one currently tracked, its new view takes over the playing state
        // right away instead of starting idle.
        updateDetailPlayImg(soundModel, audioAdapterHolder);
        
     // play listener
        audioAdapterHolder.getPlayStautsImg().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The slots are shifted before the service is started, so the clip that was curr
                // moves to last and stays reachable for the service's status updates.
                lastSoundModel = currSoundModel;
                lastAudioAdapterHolder = currAudioAdapterHolder;
                currSoundModel = soundModel;
                currAudioAdapterHolder = audioAdapterHolder;
                Intent intent = new Intent(context, MediaService.class);
                intent.putExtra("service_model", soundModel);
                intent.putExtra("service_tag", tag);
                context.startService(intent);
            }
        });
        return view;
    }
    
    
    /**
     * Both tracked clips are set to status 1 and redrawn before the slots are nulled; nulling
     * first would leave their rows showing the last state they had.
     */
    public void resetPlayStatus() {
        if (currSoundModel != null) {
            currSoundModel.setPalyStatus(1);
            updatePlayImg(currSoundModel, currAudioAdapterHolder);
        }
        
        if (lastSoundModel != null) {
            lastSoundModel.setPalyStatus(1);
            updatePlayImg(lastSoundModel, lastAudioAdapterHolder);
        }
        
        currSoundModel = null;
        currAudioAdapterHolder = null;
        
        lastSoundModel = null;
        lastAudioAdapterHolder = null;
    }
    
    protected void updateDetailPlayImg(SoundModel soundModel, PostsAudioAdapterHolder holder) {
        // Matching is by sound path, so a new model object for the same clip, built when a row is
        // recreated, inherits status, progress and position and becomes the new curr with its
        // holder.
        if(currSoundModel!=null && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
            soundModel.setPalyStatus(currSoundModel.getPalyStatus());
            soundModel.setPlayProgress(currSoundModel.getPlayProgress());
            soundModel.setCurrentPosition(currSoundModel.getCurrentPosition());
            this.currSoundModel = soundModel;
            this.currAudioAdapterHolder = holder;
            updatePlayImg(this.currSoundModel, holder);
        }
    }
    
    /**
     * Status 8 shows the download progress bar; status 2 shows the highlighted icon and the
     * animation frame; every other value, including 1, 3, 4 and 5, shows the normal icon with the
     * bar and frame hidden.
     */
    protected void updatePlayImg(SoundModel soundModel, PostsAudioAdapterHolder holder) {
        MCLogUtil.i("BaseSoundListAdapter", "soundModel.getPalyStatus() = " + soundModel.getPalyStatus());
        if (soundModel.getPalyStatus() == 8) {
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_n"));
            holder.getPlayingImg().setVisibility(View.GONE);
            holder.getDownProgressBar().show();
        } else if (soundModel.getPalyStatus() == 1) {
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_n"));
            holder.getPlayingImg().setVisibility(View.GONE);
            holder.getDownProgressBar().hide();
        } else if (soundModel.getPalyStatus() == 3) {
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_n"));
            holder.getPlayingImg().setVisibility(View.GONE);
            holder.getDownProgressBar().hide();
        } else if (soundModel.getPalyStatus() == 2) {
            // playing
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_h"));
            holder.getPlayingImg().setVisibility(View.VISIBLE);
            holder.getDownProgressBar().hide();
            // The play progress picks one of three frames in rotation, e.g. progress 7 gives 7 % 3
            // = 1, the second image. A negative remainder falls to the default, the first frame.
            switch(soundModel.getPlayProgress() % 3){
                case 0: holder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img1"));break;
                case 1: holder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img2"));break;
                case 2: holder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img3"));break;
                default:holder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img1"));break;
            }
        } else if (soundModel.getPalyStatus() == 4 || soundModel.getPalyStatus() == 5) {
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_n"));
            holder.getPlayingImg().setVisibility(View.GONE);
            holder.getDownProgressBar().hide();
        } else {
            holder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_play_n"));
            holder.getPlayingImg().setVisibility(View.GONE);
            holder.getDownProgressBar().hide();
        }
    }
    
    public void updateReceivePlayImg(SoundModel soundModel) {
        if(soundModel != null) {
            // The incoming model is matched by sound path against last first, then curr, but curr
            // wins when both share the path. A model matching neither is ignored, and a null model
            // does nothing.
            if(lastSoundModel != null && soundModel.getSoundPath().equals(lastSoundModel.getSoundPath())
                    && (currSoundModel == null || !soundModel.getSoundPath().equals(currSoundModel.getSoundPath()))) {
                MCLogUtil.i("BaseSoundListAdapter", "update last");
                lastSoundModel.setPalyStatus(soundModel.getPalyStatus());
                lastSoundModel.setPlayProgress(soundModel.getPlayProgress());
                lastSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(lastSoundModel, lastAudioAdapterHolder);
            } else if (currSoundModel!=null && soundModel.getSoundPath().equals(currSoundModel.getSoundPath())) {
                MCLogUtil.i("BaseSoundListAdapter", "update curr");
                currSoundModel.setPalyStatus(soundModel.getPalyStatus());
                currSoundModel.setPlayProgress(soundModel.getPlayProgress());
                currSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
                updatePlayImg(currSoundModel, currAudioAdapterHolder);
            }
        }
    }
}
