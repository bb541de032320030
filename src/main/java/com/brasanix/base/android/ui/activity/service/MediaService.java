/*
 * Runs a start-only player for voice clips. Each start intent either pauses the current clip
 * (status 6) or hands over a new SoundModel, which pauses whatever played before and then plays
 * the new one, either from a download cache or straight from its path. Every status change is
 * written into the SoundModel and broadcast with the model and its tag, so views can redraw from
 * it. A monitor thread ticks the model's play progress twice a second while it plays, and a
 * phone-call listener pauses and resumes the player without changing the status. The single
 * MediaPlayer is created lazily and released on pause, stop and error.
 */
package com.brasanix.base.android.ui.activity.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brasanix.base.forum.android.util.AudioCache;
import com.brasanix.base.forum.android.util.AudioCache.AudioDownCallback;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.ad.android.util.MCLogUtil;

/**
 * Plays one SoundModel at a time through a single MediaPlayer and broadcasts every state change.
 * Status values set here: 1 for a model arriving with 0 or left while downloading, 8 while
 * downloading, 2 once prepared, 3 paused, 4 completed, 5 error. An incoming status of 6 is a
 * pause command.
 */
public class MediaService extends Service implements OnCompletionListener, OnErrorListener,
        OnPreparedListener {

    /**
     * Keys of the extras read in onStart and written in sendBoardCast; INTENT_TAG plus the package
     * name forms the broadcast action.
     */
    public static final String                SERVICE_TAG       = "service_tag";
    public static final String                CURRENT_MODEL_POSTION       = "current_postion";
    public static final String                INTENT_TAG        = "com_brasanix_media_service";
    public static final String                SERVICE_MODEL     = "service_model";
    public static final String                SERVICE_STATUS    = "service_status";
    public static final String                SERVICE_TYPE      = "service_type";
    public static final String                NEED_NET_DOWN     = "need_net_down";

    /**
     * Null whenever nothing is loaded: pause, stop and error release it and set it to null, and
     * initMediaPlayer then makes a new one.
     */
    private MediaPlayer                       mPlayer           = null;
    private SoundModel                        currSoundModel;
    /**
     * Model and tag of the previous request, kept so startMediaPlayer can pause it or take it out
     * of the download state before the new clip plays.
     */
    private SoundModel                        lastSoundModel;
    /**
     * Read by MonitorThread to decide whether to tick progress; set true in initMediaPlayer and
     * osReplayMediaPlayer, and false on pause, stop, error and incoming calls.
     */
    private boolean                           isPlaying         = false;
    private MonitorThread                     monitorThread;
    private String                            currTAG;
    private String                            lastTAG;
    private AudioBroadCastReceiver            audioBroadCastReceiver;
    /**
     * True when the sound path must first be fetched into AudioCache; false plays the path
     * directly.
     */
    private boolean                           needNetDown       = false;
    private MobliePhoneStateListener          phoneStateListener;
    private int                               audioMode;
    /**
     * Guards writes of status, position, progress and isPlaying, fields that the monitor thread
     * also reads.
     */
    private final Object                      _lock             = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: clients drive the service only through start intents.
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        
        synchronized (_lock) {
            // Position goes back to 0 so a later play of the same model starts from the beginning
            // instead of seeking to the end.
            currSoundModel.setCurrentPosition(0);
            currSoundModel.setPalyStatus(4);
            isPlaying = false;
        }
        // stopMediaPalyer sends the status 4 broadcast and releases the player.
        stopMediaPalyer();
        MCLogUtil.i("MediaService", "onCompletion");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(audioMode);
        monitorThread.interrupt();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        
        errorMediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion and the status stays 5.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MCLogUtil.i("MediaService", "onPrepared");
        // Once released, the player is null and status 2 is not set.
        if (mPlayer != null) {
            synchronized (_lock) {
                // Status 2 is what MonitorThread waits for before it ticks progress, and what
                // onStart treats as playing.
                currSoundModel.setPalyStatus(2);
            }
            sendBoardCast(currSoundModel, currTAG);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // With no status extra, 7 is used, which is handled like any other non-pause request.
            int status = intent.getIntExtra(MediaService.SERVICE_STATUS, 7);
            // status 6 pauses the current audio
            if (status == 6) {
                if (currSoundModel != null) {
                    pauseMediaPlayer(currSoundModel, currTAG);
                }
            } else {
                lastSoundModel = currSoundModel;
                lastTAG = currTAG;
                // Any non-pause intent must carry a SoundModel; its status is read below without a
                // null check.
                currSoundModel = (SoundModel) intent.getSerializableExtra(MediaService.SERVICE_MODEL);
                currTAG = intent.getStringExtra(MediaService.SERVICE_TAG);
                // A missing extra defaults to true, so the clip goes through AudioCache unless the
                // sender says otherwise.
                needNetDown = intent.getBooleanExtra(MediaService.NEED_NET_DOWN, true);
                // A fresh model (status 0) is marked idle (1) so startMediaPlayer announces it
                // once before loading.
                if (currSoundModel.getPalyStatus() == 0) {
                    currSoundModel.setPalyStatus(1);
                }

                MCLogUtil.i("MediaService", "onStart status=" + currSoundModel.getPalyStatus() + ", position=" + currSoundModel.getCurrentPosition());
                // Sending a model that is already marked playing acts as a toggle: it pauses the
                // clip instead of restarting it.
                if (currSoundModel.getPalyStatus() == 2) {
                    pauseMediaPlayer(currSoundModel, currTAG);
                } else {
                    startMediaPlayer();
                }
            }
        }
    }

    private void startMediaPlayer() {
        // With a live player, the previous clip is stopped, marked paused (3) at its current
        // position and broadcast; the player is released, so initMediaPlayer builds a new one.
        if (mPlayer != null && lastSoundModel != null) {
            pauseMediaPlayer(lastSoundModel, lastTAG);
        } else if (lastSoundModel != null && lastSoundModel.getPalyStatus() == 8) {
            // A sound still downloading goes back to idle; its download no longer plays it.
            lastSoundModel.setPalyStatus(1);
            sendBoardCast(lastSoundModel, lastTAG);
        }
        // Status 1 here means the model came in as 0 or 1; it is announced before the download
        // status 8 or playback replaces it.
        if (currSoundModel.getPalyStatus() == 1) {
            sendBoardCast(currSoundModel, currTAG);
        }
        if (needNetDown) {
            currSoundModel.setPalyStatus(8);
            sendBoardCast(currSoundModel, currTAG);
            // Playback starts from the callback once the file is cached, if the sound is still the
            // current one; until then the status stays 8.
            final SoundModel soundModel = currSoundModel;
            AudioCache.getInstance(this).loadAsync(currSoundModel.getSoundPath(), new AudioDownCallback() {

                @Override
                public void onAudioLoaded(String url, String audioPath) {
                    // Identity check: if another onStart replaced currSoundModel during the
                    // download, this result is dropped.
                    if (soundModel == currSoundModel) {
                        initMediaPlayer();
                    }
                }
            });

        } else {
            initMediaPlayer();
        }
    }

    private void initMediaPlayer() {
        try {
            // Listeners are attached once per new player; this service itself handles completion,
            // errors and preparation.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnPreparedListener(this);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // reset returns a reused player to the idle state so setDataSource is allowed again.
            mPlayer.reset();
            if (needNetDown) {

                // Plays the local copy that loadAsync cached for this path.
                mPlayer.setDataSource(AudioCache.getPath(currSoundModel.getSoundPath()));
            } else {
                mPlayer.setDataSource(currSoundModel.getSoundPath());
            }

            synchronized (_lock) {
                currSoundModel.setPlayProgress(0);
                isPlaying = true;
            }
            // prepare is synchronous, so seekTo and start run on a ready player; for a paused clip
            // seekTo resumes at the saved position, and 0 starts from the top.
            mPlayer.prepare();
            mPlayer.seekTo(currSoundModel.getCurrentPosition());
            mPlayer.start();
        } catch (Exception e) {
            // Any failure in setup, prepare or start ends in status 5 and a released player.
            errorMediaPlayer();
            e.printStackTrace();
        }
    }

    private void stopMediaPalyer() {
        if (mPlayer != null) {
            try {
                synchronized (_lock) {
                    isPlaying = false;
                }
                // The broadcast goes out before release and carries whatever status the caller
                // set, 4 on completion or 5 on error.
                sendBoardCast(currSoundModel, currTAG);
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    private void errorMediaPlayer() {
        synchronized (_lock) {
            isPlaying = false;
            // Position 0 so a retry starts from the beginning.
            currSoundModel.setCurrentPosition(0);
            currSoundModel.setPalyStatus(5);
        }
        stopMediaPalyer();
        
        MCLogUtil.i("MediaService", "onError");
    }

    /**
     * Pauses by stopping and releasing the player rather than calling MediaPlayer.pause; the saved
     * position lets initMediaPlayer seek back on the next play. Any model can be passed, so
     * startMediaPlayer can pass the previous one.
     */
    private void pauseMediaPlayer(SoundModel soundModel, String tag) {
        MCLogUtil.i("MediaService", "pauseMediaPlayer");
        if (mPlayer != null) {
            try {
                synchronized (_lock) {
                    soundModel.setPalyStatus(3);
                    // Position is read before stop, while the player still reports it.
                    soundModel.setCurrentPosition(mPlayer.getCurrentPosition());
                    isPlaying = false;
                }
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                sendBoardCast(soundModel, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Used during phone calls: pauses the live player without releasing it or changing the model's
     * status, so the status stays 2 and only the false isPlaying stops MonitorThread from ticking.
     */
    private void osPauseMediaPlayer() {
        if (mPlayer != null) {
            try {
                synchronized (_lock) {
                    isPlaying = false;
                }
                mPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
                errorMediaPlayer();
            }
        }
    }

    /**
     * Resumes the kept player after a call; when nothing was loaded mPlayer is null and nothing
     * happens.
     */
    private void osReplayMediaPlayer() {
        if (mPlayer != null) {
            try {
                synchronized (_lock) {
                    isPlaying = true;
                }
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                errorMediaPlayer();
            }
        }
    }

    private void initData() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        phoneStateListener = new MobliePhoneStateListener();
        // Call-state changes now reach MobliePhoneStateListener, which pauses on ringing or
        // off-hook and resumes on idle.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioBroadCastReceiver = new AudioBroadCastReceiver();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // onDestroy gives the device back the mode it had.
        audioMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        monitorThread = new MonitorThread();
        monitorThread.start();
    }

    /**
     * Wakes every 500 ms, so one progress step is about half a second of play; each step is
     * broadcast and views use the count to animate.
     */
    private class MonitorThread extends Thread {

        @Override
        public void run() {
            while (true) {
                // Progress grows only while isPlaying is set, a player exists and the status is 2;
                // initMediaPlayer reset it to 0.
                if (isPlaying && mPlayer != null) {
                    if (currSoundModel != null && currSoundModel.getPalyStatus() == 2) {
                        currSoundModel.setPlayProgress(currSoundModel.getPlayProgress() + 1);
                        MCLogUtil.i("MediaService", "getPlayProgress = " + currSoundModel.getPlayProgress());
                        sendBoardCast(currSoundModel, currTAG);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // onDestroy ends the thread.
                    return;
                }
            }
        }

    }

    private class MobliePhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    osPauseMediaPlayer();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    osPauseMediaPlayer();
                    break;
                // Idle is also reported when listening starts; with no player, osReplayMediaPlayer
                // then does nothing.
                case TelephonyManager.CALL_STATE_IDLE:
                    osReplayMediaPlayer();
                    break;
            }
        }
    }

    private void sendBoardCast(SoundModel soundModel, String tag) {
        // Action is INTENT_TAG followed by the package name; receivers must register for that
        // exact string.
        Intent intent = new Intent(INTENT_TAG + getPackageName());
        // The SoundModel goes as a Serializable, carrying its status, position and progress at the
        // time of sending.
        intent.putExtra(SERVICE_MODEL, soundModel);
        intent.putExtra(SERVICE_TAG, tag);
        sendBroadcast(intent);
    }

    public class AudioBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }
}
