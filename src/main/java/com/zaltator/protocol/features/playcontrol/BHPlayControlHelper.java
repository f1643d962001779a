/*
 * Turns control codes from BHPlayControlStatus into phone actions: media key presses and music
 * volume steps through AudioManager, plus a find-phone ring. onMusicControl is the entry point and
 * dispatches on the code. Find-phone saves the ring volume, sets it to maximum, plays the default
 * ringtone and vibrates for 10 s. A timer thread or stopRingtone then puts the saved volume back;
 * both coordinate through mVolumeRaised, current and the ringtone field under the object's lock.
 * execByRuntime is a separate static helper that runs a command and returns its standard output.
 */
package com.zaltator.protocol.features.playcontrol;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BHPlayControlHelper {
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Set once from uptime in the constructor and read only by the guard in onMusicControl.
     */
    private long mEventTime;
    /**
     * Volatile because the timer thread compares it with the ringtone it started.
     */
    private volatile Ringtone ringtone;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    /**
     * Wall-clock time of the last ring started by FIND_PHONE; it starts at 0, so the first request
     * always rings.
     */
    private long mCurMillisecond;
    /**
     * Ten seconds, used for the find-phone debounce, the vibration length and the timer thread's
     * sleep.
     */
    private static final long RING_DURATION = 1000 * 10;


    public BHPlayControlHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mEventTime = SystemClock.uptimeMillis();
    }

    public void onMusicControl(@BHPlayControlStatus int code) {
        if (mEventTime <= 0) {
            Logger.w(" ##### mEventTime <= 0");
            return;
        }
        Log.d("PlayControl", "#### onMusicControl: " + code);

        switch (code) {
            case BHPlayControlStatus.PAUSE_PLAY: {
                play_pause();
            }
            break;

            case BHPlayControlStatus.PREV: {
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
            break;
            case BHPlayControlStatus.NEXT: {
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
            break;

            case BHPlayControlStatus.VOLUME_UP: {
                volumeUp();
            }
            break;

            case BHPlayControlStatus.VOLUME_DOWN: {
                volumeDown();
            }
            break;

            // Both camera codes are accepted but do nothing; UNKNOWN and unlisted codes match no
            // case and are also ignored.
            case BHPlayControlStatus.CLOSE_SHOT: {
                // no action
            }
            break;
            case BHPlayControlStatus.OPEN_SHOT: {
                // no action
            }
            break;
            case BHPlayControlStatus.FIND_PHONE: {
                // Strictly more than 10 s must pass: a request at 0 s rings, one at 4 s is
                // ignored, and one at 11 s rings again.
                if (System.currentTimeMillis() - mCurMillisecond > RING_DURATION) {
                    mCurMillisecond = System.currentTimeMillis();
                    findPhone();
                }
            }
            break;

            case BHPlayControlStatus.FIND_STOP_PHONE: {
                // Stopping is not debounced, so it acts on every request.
                stopRingtone();
            }
            break;
        }
    }
    private static void postBroadcast(String action,Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    private void play_pause() {
        if (mAudioManager.isMusicActive()) {
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    /**
     * Sends a full press, a down event then an up event; onMusicControl ignores the false result.
     */
    private boolean sendMusicKeyEvent(int keyCode) {
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKeyToAudioService(downEvent);
        // The up event copies the down event's times and key code, so the pair reads as one press.
        KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
        dispatchMediaKeyToAudioService(upEvent);
        return false;
    }

    /**
     * Dispatches the media key to the Audio Service.
     */
    private void dispatchMediaKeyToAudioService(KeyEvent event) {
        // Exceptions are printed and swallowed, so a failed dispatch never reaches onMusicControl.
        try {
            mAudioManager.dispatchMediaKeyEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void volumeUp() {
        // Moves the music stream one step per call; FLAG_SHOW_UI shows the system volume panel.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Ring volume saved before the first ring raised it; read by both restore paths under the
     * object's lock.
     */
    private int current;
    /**
     * True from the first ring raising the volume until a restore clears it.
     */
    private boolean mVolumeRaised;

    /**
     * Saves the current ring volume in current, unless a ring has already raised it, before forcing
     * it to maximum; both the timer thread and stopRingtone restore from it.
     */
    public void defaultCallMediaPlayer() {
        final int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);  //获取系统最大音量
        synchronized (this) {
            // With volume 5 of 7, the first ring saves 5 and sets 7; a second ring before any
            // restore sees the flag and keeps 5 instead of saving 7.
            if (!mVolumeRaised) {
                current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);//获取当前音量
                mVolumeRaised = true;
            }
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, AudioManager.FLAG_SHOW_UI);//把音量设为最大

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(mContext, notification);
        if (ringtone.isPlaying()) ringtone.stop();
        ringtone.play();
        // Captured so this timer stops its own ringtone even after a newer ring replaces the
        // field.
        final Ringtone started = ringtone;
        if (mVibrator == null) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
	if(mVibrator != null){
            mVibrator.vibrate(RING_DURATION);
	}
        // After 10 s this stops its ringtone and, unless a newer ring has started, restores the
        // saved volume, matching the 10 s vibration.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interruption is only printed; the stop and restore still run at once.
                    Thread.sleep(RING_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                started.stop();
                synchronized (BHPlayControlHelper.this) {
                    // If a newer ring replaced the field, its own timer restores later; if the
                    // flag is clear, stopRingtone has already restored.
                    if (ringtone == started && mVolumeRaised) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, current, AudioManager.FLAG_SHOW_UI);//设回系统音量
                        mVolumeRaised = false;
                    }
                }
            }
        }).start();
    }

    private void stopRingtone() {
        // nothing has rung yet, so there is no saved volume to restore
        if (ringtone == null) {
            return;
        }
        // Only the latest ringtone is stopped; pending timers still wake later, find the flag
        // clear and leave the volume alone.
        ringtone.stop();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        synchronized (this) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, current, AudioManager.FLAG_SHOW_UI);//设回系统为原来的音量
            mVolumeRaised = false;
        }
    }

    private void findPhone() {
        try {
            // Exceptions from raising the volume or starting the ring are printed and swallowed,
            // so onMusicControl never sees them.
            defaultCallMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the process's standard output in 4096-char chunks until the stream ends and returns
     * it; any exception gives null.
     */
    public static String execByRuntime(String command) {
        java.lang.Process process = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(command);
            ir = new InputStreamReader(process.getInputStream());
            br = new BufferedReader(ir);
            int bufSize = 4096;
            char[] buffer = new char[bufSize];
            StringBuilder capture = new StringBuilder();
            int n;
            while ((n = br.read(buffer)) > 0) {
                capture.append(buffer, 0, n);
            }
            return capture.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close sits in its own try so one failure does not skip the rest, and the
            // process is destroyed last.
            try {
                if (ir != null) {
                    ir.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }
}
