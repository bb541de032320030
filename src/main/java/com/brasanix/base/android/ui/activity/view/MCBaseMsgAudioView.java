/*
 * Abstract voice-message bubble that inflates a layout named by the subclass and redraws itself
 * from a SoundModel's play status, as broadcast by MediaService. Subclasses fill in layoutName and
 * voiceImgName in initData, which each constructor calls before inflating, so both names are set
 * when initView looks them up. updateView shows the clip length, a loading spinner while
 * downloading and a three-frame animation while playing.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.SoundModel;

public abstract class MCBaseMsgAudioView extends LinearLayout {

    /**
     * Set by initData and resolved by name through MCResource.
     */
    protected String layoutName;
    /**
     * Drawable name prefix; the suffixes _img0 to _img3 are appended to it.
     */
    protected String voiceImgName;

    private SoundModel soundModel;
    private LayoutInflater layoutInflater;
    private View view;
    private ImageView voiceImg;
    private TextView timeText;
    private MCResource resource;
    private MCProgressBar loadingProgressBar;

    public MCBaseMsgAudioView(Context context) {
        super(context);
        initData();

        initView(context);
    }

    public MCBaseMsgAudioView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initData();

        initView(context);
    }

    private void initView(Context context) {
        // The context must be an Activity, since it is cast to get the inflater.
        layoutInflater = ((Activity) context).getLayoutInflater();
        resource = MCResource.getInstance(context);
        int resId = resource.getLayoutId(layoutName);
        view = layoutInflater.inflate(resId, null);
        voiceImg = (ImageView) view.findViewById(resource.getViewId("mc_forum_msg_audio_img"));
        timeText = (TextView) view.findViewById(resource.getViewId("mc_forum_msg_time_text"));
        loadingProgressBar = (MCProgressBar) view.findViewById(resource.getViewId("mc_forum_audio_loading"));
        addView(view);
    }

    public void updateView(SoundModel sModel) {
        this.soundModel = sModel;
        // Length followed by a double quote, so 12 shows as 12".
        timeText.setText(soundModel.getSoundTime() + "\"");
        // Status 8 means downloading: resting image plus the spinner.
        if (sModel.getPalyStatus() == 8) {
            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
            loadingProgressBar.show();

        } else if (sModel.getPalyStatus() == 1) {
            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
            loadingProgressBar.hide();

        } else if (sModel.getPalyStatus() == 3) {

            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
            loadingProgressBar.hide();

        } else if (sModel.getPalyStatus() == 2) {

            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img1"));
            loadingProgressBar.hide();
            // MonitorThread adds one to progress about every half second, so the frames cycle
            // img1, img2, img3; for example, progress 4 gives 4 % 3 = 1 and img2.
            switch (sModel.getPlayProgress() % 3) {
                case 0:
                    voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img1"));
                    break;
                case 1:
                    voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img2"));
                    break;
                case 2:
                    voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img3"));
                    break;
                default:
                    voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
                    break;
            }
        } else if (sModel.getPalyStatus() == 4
                || sModel.getPalyStatus() == 5) {
            // Completed and error both fall back to the resting image.
            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
            loadingProgressBar.hide();

        } else {
            voiceImg.setImageResource(resource.getDrawableId(voiceImgName + "_img0"));
            loadingProgressBar.hide();
        }
    }

    /**
     * Runs from the constructors before initView assigns any view, so it must not touch voiceImg,
     * timeText or the progress bar.
     */
    public abstract void initData();
}
