/*
 * Drives one MediaRecorder at a time through a small state machine. startRecord opens the file and
 * the recorder, then posts a tick every 100 ms that reports time left and mic level and stops the
 * take at the limit. stopRecord, cancelRecord and release all go through close, which drops
 * pending ticks and frees the recorder and the stream. Every state change except the one made by
 * release reaches the listener through setState.
 */
package com.brasavel.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records voice messages as AMR. Each startRecord writes a new file, dir/<currentTimeMillis>.amr,
 * which getOutputFilePath names until the next start. A take under one second ends in
 * STATE_RECORD_SHORT, a cancelled one in STATE_CANCEL, a failed one in STATE_ERROR, and their
 * files are deleted; a take is stopped at the maximum duration. The listener is called on the
 * main thread.
 */
public class SilentRecord {

    public enum RecorderState {
        STATE_IDLE, STATE_RECORDING, STATE_RECORD_SHORT, STATE_RECORD_END, STATE_CANCEL, STATE_ERROR
    }

    public interface RecordListener {
        void onTick(long millisUntilFinished);

        void onRecordStateChanged(RecorderState oldState, RecorderState newState);

        /** Level 0 (silence) to 25 (loudest). */
        void onRecordMicStatusUpdate(int amplitude);
    }

    /**
     * Takes shorter than this many milliseconds end as too short.
     */
    private static final int MIN_DURATION = 1000;
    private static final int TICK = 100;

    private final File dir;
    private final int maxDuration;
    private final RecordListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecorderState state = RecorderState.STATE_IDLE;
    private MediaRecorder recorder;
    private FileOutputStream out;
    private File file;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a 60000 ms limit, a tick 59950 ms in reports 50. The next tick, about 100 ms
            // later, finds no time left and stops the take.
            long left = maxDuration - (SystemClock.elapsedRealtime() - startTime);
            if (left <= 0) {
                stopRecord();
                return;
            }
            listener.onTick(left);
            // The recorder's peak is at most 32767, and 32767 / 1300 is 25, which gives the 0..25
            // level.
            listener.onRecordMicStatusUpdate(recorder.getMaxAmplitude() / 1300);
            handler.postDelayed(this, TICK);
        }
    };

    /** dir: the folder the recordings go to (ChatDbFactory.generateFilePath). */
    public SilentRecord(String dir, int maxDurationMs, RecordListener listener) {
        this.dir = new File(dir);
        this.maxDuration = maxDurationMs;
        this.listener = listener;
    }

    public void startRecord() {
        // Any state other than recording allows a new take, so a finished, short or failed take
        // can be followed at once by another.
        if (state == RecorderState.STATE_RECORDING) {
            return;
        }
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            out = new FileOutputStream(file);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failure at any setup step releases the recorder, closes the stream if it opened,
            // deletes the new file and reports STATE_ERROR, so the state never passes through
            // recording.
            end(false, RecorderState.STATE_ERROR);
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        setState(RecorderState.STATE_RECORDING);
        handler.post(tick);
    }

    public void stopRecord() {
        if (state != RecorderState.STATE_RECORDING) {
            return;
        }
        // The recorder is stopped before the length is measured, so the time the stop takes counts
        // toward the one-second minimum.
        boolean ok = close(true);
        if (SystemClock.elapsedRealtime() - startTime < MIN_DURATION) {
            end(false, RecorderState.STATE_RECORD_SHORT);
        } else {
            // A take that is long enough but whose stop or stream close failed is deleted and
            // reported as an error.
            end(ok, ok ? RecorderState.STATE_RECORD_END : RecorderState.STATE_ERROR);
        }
    }

    public void cancelRecord() {
        if (state == RecorderState.STATE_RECORDING) {
            end(false, RecorderState.STATE_CANCEL);
        }
    }

    /** Drops a take in progress without calling the listener. */
    public void release() {
        if (state == RecorderState.STATE_RECORDING) {
            close(false);
            file.delete();
        }
        // Also resets a finished, short, cancelled or failed state to idle without telling the
        // listener.
        state = RecorderState.STATE_IDLE;
    }

    public RecorderState getState() {
        return state;
    }

    public String getOutputFilePath() {
        // After a short, cancelled or failed take, this still names the deleted file.
        return file == null ? null : file.getAbsolutePath();
    }

    /** Closes the recorder, keeps or deletes the file, and moves to newState. */
    private void end(boolean keep, RecorderState newState) {
        // The recorder is already null when stopRecord closed it first, so it is not closed twice.
        if (recorder != null) {
            close(false);
        }
        if (!keep) {
            file.delete();
        }
        setState(newState);
    }

    private boolean close(boolean stop) {
        handler.removeCallbacks(tick);
        boolean ok = true;
        try {
            if (stop) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            ok = false;
        }
        // Release and the stream close run even when stop threw, so a failed stop still frees
        // both.
        recorder.release();
        recorder = null;
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        return ok;
    }

    private void setState(RecorderState newState) {
        RecorderState old = state;
        state = newState;
        listener.onRecordStateChanged(old, newState);
    }
}
