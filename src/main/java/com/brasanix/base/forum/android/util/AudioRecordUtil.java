/*
 * Static helpers around Android MediaPlayer and MediaRecorder: they read a clip's length in
 * seconds, start playback at a millisecond offset, record microphone audio as AMR narrowband into
 * a file, and stop either one. The caller keeps the returned player or recorder and later passes
 * it to stopPlaying or stopRecording, which release it. stopPlaying returns the playback position,
 * so a later startPlaying call can resume from that point.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.brasanix.ad.android.util.MCLogUtil;

import java.io.IOException;

public class AudioRecordUtil {

	/**
	 * Any failure, including create returning null, lands in the catch and gives 0.
	 */
	public static int getDuration(Context activity,String url) {
		int duration =0;
		try {
			MediaPlayer r = MediaPlayer.create(activity, Uri.parse(url));
			if (r != null) {
				r.stop();
			}
			// getDuration is in milliseconds, and integer division truncates it, so 2500 ms
			// becomes 2.
			duration = r.getDuration()/1000;
			r.release();
			Log.e("",url + "BaseRecordActivity " + duration);
		} catch (Exception e) {
			duration = 0;
		}
		return duration;
	}
	  
	 
	 /**
	  * prepare runs synchronously, so seekTo and start act on a ready player. If the source cannot
	  * be opened, the method returns null.
	  */
	 public static MediaPlayer startPlaying(String path, int postion) {
		 MediaPlayer mPlayer = new MediaPlayer();
		 try {
			 mPlayer.setDataSource(path);
			 mPlayer.prepare();
			 mPlayer.seekTo(postion);
			 mPlayer.start();
		 } catch (IOException e) {
			 e.printStackTrace();
			 mPlayer = null;
		 }
		 return mPlayer;
	 }
	 
	 // 开始录音
     public static MediaRecorder startRecording(String path) {
    	 MediaRecorder mRecorder = new MediaRecorder();
         if (android.os.Build.VERSION.SDK_INT >= 8) {
        	 mRecorder.setAudioSamplingRate(8000);
         }
         // MediaRecorder requires this order: audio source, then output format, then encoder.
         mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
         mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
         mRecorder.setOutputFile(path);
         mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

         // 配置最大秒数
         mRecorder.setMaxDuration(60 * 1000);

         // If prepare or start fails, the recorder is reset and released and null is returned, so
         // callers must check for null.
         try {
        	 mRecorder.prepare();
         } catch (IOException e) {
    	       e.printStackTrace();
        	   mRecorder.reset();
      		   mRecorder.release();
             return null;
         }

         try {
        	 mRecorder.start();
         } catch (Exception e) {
       	   mRecorder.reset();
    		   mRecorder.release();
    		   return null;
         }
         return mRecorder;
    }
    
     /**
      * The position is read before release, because a released player can no longer be queried.
      */
     public static int stopPlaying(MediaPlayer mPlayer) {
        int postion = mPlayer.getCurrentPosition();
        mPlayer.release();
        return postion;
     }

	  // 完成录音
	  public static void stopRecording(MediaRecorder mRecorder) {
		  MCLogUtil.e("AudioRecordUtil","AudioRecordUtil stopRecording 1");
        // A null recorder is skipped. stop can throw, and catching it here lets release still run.
        if (mRecorder != null) {
    	       try {
                 mRecorder.stop();
               } catch (Exception e) {
            	   e.printStackTrace();
               }
               mRecorder.release();
        }
        MCLogUtil.e("AudioRecordUtil","AudioRecordUtil stopRecording 2");
    }

}
