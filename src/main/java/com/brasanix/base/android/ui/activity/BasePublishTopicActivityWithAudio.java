/*
 * Records a voice clip for a publish screen and gets it onto the server before publishing goes on.
 * The voice button swaps the keyboard for the audio panel. A press on the record button starts
 * startRecording and the release runs stopRecording, which decides through hasAudio and
 * audioDuration whether the clip is kept. updatePlay redraws the play box from hasAudio,
 * audioDuration and player after each of these changes. Publishing must run
 * UploadAudioFileAsyncTask before uploadAudioSucc, because only a finished upload sets audioPath.
 */
package com.brasanix.base.android.ui.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.forum.android.util.AudioRecordUtil;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;

/**
 * Publishing with a voice clip. The voice button opens the audio panel, where holding the record
 * button records a clip (up to a minute, with AudioRecordUtil) into the screen's temp file; the
 * clip can then be played, or deleted. Publishing uploads it first (UploadAudioFileAsyncTask),
 * and uploadAudioSucc goes on with audioPath, the name the server stored it under, and
 * audioDuration, its length in seconds.
 */
public abstract class BasePublishTopicActivityWithAudio extends BasePublishTopicActivity
        implements MCConstant {

    /**
     * The temp file's name; a subclass replaces "{0}" with its own number.
     */
    protected String audioTempFileName = "mc_forum_publish_audio_{0}.amr";

    /**
     * Set on each recording start; stopRecording deletes this file when the press was too short.
     */
    protected String recordAbsolutePath;

    /**
     * The name the server returned for the clip; only a successful upload sets it, and
     * uploadAudioSucc clears it when there is no clip.
     */
    protected String audioPath;

    /**
     * Whole seconds, 1 to 60 after a kept recording, and 0 after a delete or a too-short press.
     */
    protected int audioDuration;

    /**
     * True only while a kept recording exists; updatePlay shows the play box on it and
     * uploadAudioSucc keeps audioPath on it.
     */
    protected boolean hasAudio = false;

    private Button recordBtn;
    private RelativeLayout audioPlayBox;
    private ImageView audioPlayImg;
    private TextView audioTimeText;
    private Button audioDeleteBtn;

    /**
     * Non-null only between a successful start and the stop, so a release without a running
     * recording does nothing.
     */
    private MediaRecorder recorder;
    /**
     * Non-null while a clip plays; the play icon's click toggles on it and updatePlay picks the
     * icon from it.
     */
    private MediaPlayer player;
    /**
     * Start time in milliseconds, from which stopRecording works out the clip's length.
     */
    private long recordStartTime;

    /**
     * The file name is appended directly to the cache path, so changing audioTempFileName moves
     * the file used by recording, playing, deleting and uploading alike.
     */
    protected String getRecordAbsolutePath() {
        return MCLibIOUtil.getAudioCachePath(this) + audioTempFileName;
    }

    @Override
    protected void initViews() {
        super.initViews();
        takeVoice = (ImageView) findViewById(resource.getViewId("mc_forum_take_voice"));
        MCTouchUtil.createTouchDelegate(takeVoice, 10);
        recordBtn = (Button) findViewById(resource.getViewId("mc_forum_record_btn"));
        audioPlayBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_audio_play_box"));
        audioPlayImg = (ImageView) findViewById(resource.getViewId("mc_forum_audio_play_img"));
        audioTimeText = (TextView) findViewById(resource.getViewId("mc_forum_audio_time_text"));
        audioDeleteBtn = (Button) findViewById(resource.getViewId("mc_forum_audio_delete_btn"));
        // Hides the play box at first, because hasAudio stays false until a recording is kept.
        updatePlay();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        takeVoice.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A second tap on the voice icon goes back to the keyboard.
                if (keyboardState != AUDIO_STATE_SHOW) {
                    changeKeyboardState(AUDIO_STATE_SHOW);
                } else {
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }
            }
        });
        recordBtn.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Recording lasts only while the finger is down; ACTION_CANCEL also stops it, so a
                // gesture taken over by a parent view does not leave the recorder running.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording();
                }
                // Consuming every event, including ACTION_DOWN, is what lets this view receive the
                // UP or CANCEL of the same gesture.
                return true;
            }
        });
        audioPlayImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (player == null) {
                    startPlaying();
                } else {
                    stopPlaying();
                }
            }
        });
        audioDeleteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stops playback before its file is deleted.
                stopPlaying();
                new File(getRecordAbsolutePath()).delete();
                hasAudio = false;
                audioDuration = 0;
                updatePlay();
            }
        });
    }

    private void startRecording() {
        // Any playback stops first, because the new recording overwrites the file being played.
        stopPlaying();
        recordAbsolutePath = getRecordAbsolutePath();
        // Creates the audio cache folder if needed, before the recorder opens the file.
        new File(recordAbsolutePath).getParentFile().mkdirs();
        recorder = AudioRecordUtil.startRecording(recordAbsolutePath);
        // On a failed start the button keeps its normal look, and stopRecording ignores the
        // release.
        if (recorder == null) {
            warnMessageById("mc_forum_audio_record_fail");
            return;
        }
        recordStartTime = System.currentTimeMillis();
        recordBtn.setBackgroundResource(resource.getDrawableId("mc_forum_recording_button_h"));
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        AudioRecordUtil.stopRecording(recorder);
        recorder = null;
        recordBtn.setBackgroundResource(resource.getDrawableId("mc_forum_recording_button_n"));
        // the recorder stops by itself after a minute
        int seconds = (int) Math.min((System.currentTimeMillis() - recordStartTime) / 1000, 60);
        // Under a full second the clip is dropped; for example, a 700 ms press gives 700 / 1000 =
        // 0 and the file is deleted, while a 75 s hold gives 60.
        if (seconds < 1) {
            new File(recordAbsolutePath).delete();
            hasAudio = false;
            audioDuration = 0;
            updatePlay();
            warnMessageById("mc_forum_audio_too_short");
            return;
        }
        audioDuration = seconds;
        hasAudio = true;
        updatePlay();
    }

    private void startPlaying() {
        player = AudioRecordUtil.startPlaying(getRecordAbsolutePath(), 0);
        // If playback could not start, player stays null and the icon keeps showing play.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    // At the end of the clip, resetting player restores the play icon and lets the
                    // next tap start it again.
                    stopPlaying();
                }
            });
        }
        updatePlay();
    }

    private void stopPlaying() {
        // Does nothing when nothing plays, so delete, startRecording and onDestroy can call it
        // without checking first.
        if (player != null) {
            AudioRecordUtil.stopPlaying(player);
            player = null;
            updatePlay();
        }
    }

    /**
     * Shows the clip, its length and whether it plays; hides them when there is none.
     */
    protected void updatePlay() {
        if (!hasAudio) {
            audioPlayBox.setVisibility(View.GONE);
            return;
        }
        audioPlayBox.setVisibility(View.VISIBLE);
        // The length shows as seconds followed by a double quote, for example 12 with the quote
        // mark after it.
        audioTimeText.setText(audioDuration + "\"");
        audioPlayImg.setImageResource(resource.getDrawableId(player == null ? "mc_forum_voice_play_n"
                : "mc_forum_voice_play_h"));
    }

    /**
     * Called once the clip is uploaded, or at once when there is none; a subclass goes on to
     * publish.
     */
    protected void uploadAudioSucc() {
        // Without a clip, a name left from an earlier upload is cleared, so the publish that
        // follows sends no audio.
        if (!hasAudio) {
            audioPath = null;
            audioDuration = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Ends a recording still held when the screen is destroyed, and then any playback.
        if (recorder != null) {
            AudioRecordUtil.stopRecording(recorder);
            recorder = null;
        }
        stopPlaying();
        super.onDestroy();
    }

    /**
     * Uploads the recorded clip; on success uploadAudioSucc publishes.
     */
    class UploadAudioFileAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Marks publishing as under way while the upload runs; onPostExecute clears the mark
            // on success and on failure.
            publishIng = true;
            showProgressDialog("mc_forum_warn_upload_audio", this);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and uploads the same file that was recorded and played.
            return new PostsServiceImpl(BasePublishTopicActivityWithAudio.this).uploadAudio(getRecordAbsolutePath());
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            publishIng = false;
            // A null result, or one starting with "#", is a failure; "#12" gives the error code
            // "12" and null gives an empty code.
            if (result == null || result.startsWith("#")) {
                String code = result == null ? "" : result.substring(1);
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePublishTopicActivityWithAudio.this, code));
            } else {
                // Only here does audioPath get a value before publishing goes on.
                audioPath = result;
                uploadAudioSucc();
            }
        }
    }
}
