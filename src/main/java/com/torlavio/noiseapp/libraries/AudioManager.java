package com.torlavio.noiseapp.libraries;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Records one audio file into the app's files directory and plays it back. The file stays there
 * until remove() or the upload deletes it.
 */
public class AudioManager {

    private static final String TAG = "AudioManager";

    private Context context;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String fileName;
    private String filePath;
    private long startTime;
    private long trackLength;

    public AudioManager(Context context) {
        this.context = context;
    }

    /**
     * Each recording gets a new file named by a random UUID.
     */
    public void startRecording() {
        fileName = UUID.randomUUID().toString() + ".m4a";
        filePath = new File(context.getFilesDir(), fileName).getAbsolutePath();

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed", e);
        }

        recorder.start();
        startTime = System.currentTimeMillis();
    }

    public void stopRecording() {
        trackLength = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured; the file is then unusable.
            new File(filePath).delete();
        }
        recorder.release();
        recorder = null;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Loudest level since the last call, in dB relative to an amplitude of 1; silence gives 0.
     */
    public double getAmplitudeDb() {
        int amplitude = recorder.getMaxAmplitude();
        return amplitude > 0 ? 20 * Math.log10(amplitude) : 0;
    }

    /**
     * Length of the last recording in milliseconds.
     */
    public long getTrackLength() {
        return trackLength;
    }

    public void startPlaying(MediaPlayer.OnCompletionListener listener) {
        stopPlaying();
        player = new MediaPlayer();
        player.setOnCompletionListener(listener);
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "playback failed", e);
        }
    }

    /**
     * Does nothing when nothing is playing.
     */
    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Deletes the recorded file, if any.
     */
    public void remove() {
        if (filePath != null) {
            new File(filePath).delete();
        }
        fileName = null;
        filePath = null;
    }
}
