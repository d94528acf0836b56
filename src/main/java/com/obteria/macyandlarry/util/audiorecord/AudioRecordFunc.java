/*
 * Records 16-bit mono microphone audio into a WAV file through a singleton. Start opens the
 * microphone, writes 44 zero bytes to the file and runs a worker thread that copies samples until
 * the volatile flag drops. Stop clears the flag, stops the microphone, waits up to two seconds for
 * the thread, then reopens the file and fills in the header from its final length and the sample
 * rate. Start and stop are synchronized, and a start stops any recording still running.
 */
package com.obteria.macyandlarry.util.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obteria.macyandlarry.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 16-bit mono PCM into a WAV file. A worker thread writes the samples after a 44-byte
 * header, whose sizes are filled in when the recording stops.
 */
public class AudioRecordFunc {
    private static final int HEADER_SIZE = 44;
    /**
     * Created lazily in the synchronized getInstance.
     */
    private static AudioRecordFunc instance;

    private AudioRecord audioRecord;
    private Thread writer;
    /**
     * Volatile because the worker thread polls it while start and stop change it on other threads.
     */
    private volatile boolean recording = false;
    /**
     * Read when recording starts and again when stop writes the header.
     */
    private int sampleRate = 16000;
    /**
     * Kept so that stop can reopen the same file to write the header.
     */
    private String filePath;

    private AudioRecordFunc() {
    }

    public static synchronized AudioRecordFunc getInstance() {
        if (instance == null) {
            instance = new AudioRecordFunc();
        }
        return instance;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Starts recording into path, after stopping a recording still running.
     *
     * @throws IOException when the microphone or the file cannot be opened
     */
    public synchronized void startRecordAndFile(String path) throws IOException {
        // A new start first finishes the old file, header included.
        if (recording) {
            stopRecordAndFile();
        }
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // Used when the platform reports an error instead of a size. At 16000 Hz this is 3200
            // bytes, which is 100 ms of 16-bit mono audio.
            bufferSize = sampleRate * 2 / 10;
        }
        final AudioRecord record;
        try {
            // The AudioRecord constructor and startRecording signal bad settings or a busy
            // microphone with runtime exceptions, which are rethrown as IOException so callers
            // handle one type.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        FileOutputStream opened = null;
        try {
            opened = new FileOutputStream(path);
            // Reserves the 44 header bytes, so the samples start where the header will end.
            opened.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            // When the file cannot be opened, the microphone already started is stopped and
            // released before the error is passed on.
            try {
                record.stop();
            } catch (RuntimeException ignored) {
            }
            record.release();
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
        final FileOutputStream out = opened;
        audioRecord = record;
        filePath = path;
        // Set before the thread starts, so its loop runs from its first check.
        recording = true;
        final byte[] buffer = new byte[bufferSize];
        writer = new Thread() {
            @Override
            public void run() {
                try {
                    // read blocks until samples arrive and returns a negative code on error. Those
                    // codes are skipped and the loop keeps polling the flag.
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    LogUtil.e("AudioRecordFunc write: " + e.getMessage());
                } finally {
                    try {
                        // The worker closes the file itself, so the header is only written after
                        // this point when the join below returns in time.
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        writer.start();
    }

    /** Stops the microphone, waits for the last samples and writes the WAV header. */
    public synchronized void stopRecordAndFile() {
        // Does nothing when no recording was started.
        if (audioRecord == null) {
            return;
        }
        // The flag drops before stop so that the worker leaves its loop once its current read
        // returns.
        recording = false;
        try {
            audioRecord.stop();
        } catch (RuntimeException e) {
            LogUtil.e("AudioRecordFunc stop: " + e.getMessage());
        }
        try {
            // Waits at most two seconds. The header is written whether or not the worker finished.
            writer.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        writer = null;
        // The rate used here is the current field value.
        writeWavHeader(filePath, sampleRate);
    }

    public boolean isRecording() {
        return recording;
    }

    private static void writeWavHeader(String path, int sampleRate) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "rw");
            // The sample bytes are whatever follows the header. For example, 10 s at 16000 Hz
            // gives a file of 320044 bytes, so dataSize is 320000.
            long dataSize = Math.max(0, file.length() - HEADER_SIZE);
            int channels = 1;
            int bitsPerSample = 16;
            // 16000 Hz × 1 channel × 16 bits / 8 gives 32000 bytes per second.
            int byteRate = sampleRate * channels * bitsPerSample / 8;
            file.seek(0);
            file.writeBytes("RIFF");
            // RandomAccessFile writes big-endian, while WAV fields are little-endian, so each
            // number is byte-reversed. The RIFF size counts 36 header bytes plus the data, which
            // is 320036 in the example above.
            file.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            file.writeBytes("WAVE");
            file.writeBytes("fmt ");
            file.writeInt(Integer.reverseBytes(16));
            // The fmt chunk is 16 bytes long, and format code 1 means uncompressed PCM.
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) channels));
            file.writeInt(Integer.reverseBytes(sampleRate));
            file.writeInt(Integer.reverseBytes(byteRate));
            // Block align is bytes per sample frame, 1 × 16 / 8 = 2.
            file.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
            file.writeShort(Short.reverseBytes((short) bitsPerSample));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes((int) dataSize));
        } catch (IOException e) {
            LogUtil.e("AudioRecordFunc header: " + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
