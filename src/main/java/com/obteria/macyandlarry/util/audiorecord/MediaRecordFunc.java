package com.obteria.macyandlarry.util.audiorecord;

import android.media.MediaRecorder;

import com.obteria.macyandlarry.util.LogUtil;

import java.io.IOException;

/**
 * The one MediaRecorder of the app, recording the microphone into a file. Record type 0 writes AMR-NB (8000 Hz,
 * the only rate the format has); type 2 writes a compressed stream (AAC in ADTS frames, which players read whatever
 * the file's extension) at the sample rate set, if any.
 */
public class MediaRecordFunc {
    private static MediaRecordFunc instance;

    private MediaRecorder recorder;
    private boolean recording = false;
    private int recordType = 0;
    private int sampleRate = 0;

    private MediaRecordFunc() {
    }

    public static synchronized MediaRecordFunc getInstance() {
        if (instance == null) {
            instance = new MediaRecordFunc();
        }
        return instance;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Starts recording into path, after stopping a recording still running.
     *
     * @throws IOException when the recorder cannot be prepared for the file
     */
    public synchronized void startRecordAndFile(String path) throws IOException {
        if (recording) {
            stopRecordAndFile();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recordType == 2) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                if (sampleRate > 0) {
                    recorder.setAudioSamplingRate(sampleRate);
                }
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            recording = false;
            throw (e instanceof IOException) ? (IOException) e : new IOException(e);
        }
    }

    /** Stops and releases the recorder; the file keeps what was recorded. */
    public synchronized void stopRecordAndFile() {
        if (recorder != null) {
            try {
                if (recording) {
                    recorder.stop();
                }
            } catch (RuntimeException e) {
                // stop() right after start() has no data to write and throws.
                LogUtil.e("stopRecordAndFile: " + e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
