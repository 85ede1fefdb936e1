/*
 * Captures 16-bit PCM on a worker thread and feeds it to a SnowboyDetect wake-word detector.
 * setModel must run first, since it builds the detector from workspace files and sizes the buffer,
 * RingCache and AudioRecord. Each read is scored by SilentDetec and queued; queued frames reach
 * the detector only while the averaged level is at least levelSilent, and a hit posts
 * LEVEL_DETECTED.
 */
package com.braverex.voicecommandservice.audio;

import ai.kitt.snowboy.SnowboyDetect;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.braverex.voicecommandservice.Constants;

public class RecordingThread {
    public static final String TAG = RecordingThread.class.getSimpleName();

    static {
        // Loaded when the class is initialised, for the native SnowboyDetect; without the library
        // (the stand-in detector needs none) the error is only logged.
        try { System.loadLibrary("snowboy-detect-android"); } catch (UnsatisfiedLinkError e) { Log.e(TAG, "loadLibrary: " + e.getMessage()); }
    }

    private AudioRecord record;
    private Handler handler;
    private Thread thread;
    /**
     * Reused for every read; RingCache copies it on push, so the next read can overwrite it.
     */
    private short[] audioData;
    private SilentDetec silentDetec;
    private RingCache ringCache;
    private int keyDetected;
    /**
     * Written on the caller's thread and read once per loop on the recording thread, both under
     * the lock on this.
     */
    private int levelSilent;
    private SnowboyDetect detector;

    public RecordingThread(Handler handler, int keyDetected) {
        this.handler = handler;
        this.keyDetected = keyDetected;
    }

    /**
     * Returns true on failure, meaning no usable minimum buffer size or an AudioRecord that did
     * not initialise. Any unknown name gets the alexa.umdl settings.
     */
    public boolean setModel(String model, int countSample) {
        Log.e(TAG, "setModel: " + model);
        switch (model) {
            case Constants.ACTIVE_UMDL_JAVIS:
                detector = new SnowboyDetect(Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_RES,
                        Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_UMDL_JAVIS);
                detector.SetSensitivity("0.8,0.80");
                detector.ApplyFrontend(true);
                detector.SetAudioGain((float) 0.8);
                break;
            case Constants.ACTIVE_UMDL_SMART_MIRROR:
                detector = new SnowboyDetect(Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_RES,
                        Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_UMDL_SMART_MIRROR);
                detector.SetSensitivity("0.5");
                detector.ApplyFrontend(false);
                detector.SetAudioGain((float) 0.8);
                break;
            case Constants.ACTIVE_UMDL_SNOWBOY:
                detector = new SnowboyDetect(Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_RES,
                         Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_UMDL_SNOWBOY);
                detector.SetSensitivity("0.5");
                detector.ApplyFrontend(false);
                detector.SetAudioGain((float) 0.8);
                break;
            default:
                detector = new SnowboyDetect(Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_RES,
                         Constants.DEFAULT_WORK_SPACE + Constants.ACTIVE_UMDL_ALEXA);
                detector.SetSensitivity("0.6");
                detector.ApplyFrontend(true);
                detector.SetAudioGain((float) 0.8);
                break;
        }

        int minSize = AudioRecord.getMinBufferSize(detector.SampleRate(), detector.NumChannels(), AudioFormat.ENCODING_PCM_16BIT);
        if (minSize == AudioRecord.ERROR || minSize == AudioRecord.ERROR_BAD_VALUE) return true;

        // minSize is in bytes at two per sample, so a 1280-byte minimum gives 640 shorts, 40 ms at
        // 16000 Hz mono.
        audioData = new short[minSize >> 1];
        silentDetec = new SilentDetec(countSample);
        ringCache = new RingCache(countSample, audioData.length);
        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, detector.SampleRate(), detector.NumChannels(), AudioFormat.ENCODING_PCM_16BIT, minSize);
        return record.getState() != AudioRecord.STATE_INITIALIZED;
    }

    public boolean isRunning() {
        return thread != null;
    }

    /**
     * Needs setModel first. After stopRecording has released the recorder, a new one is made with
     * audioData.length * 2 bytes.
     */
    public void startRecording() {
        if (record == null) record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, detector.SampleRate(), detector.NumChannels(), AudioFormat.ENCODING_PCM_16BIT, audioData.length * 2);
        thread = new Thread(this::record);
        thread.start();
    }

    /**
     * The join lets the thread finish with the recorder before it is released. thread must be
     * non-null, so this follows startRecording.
     */
    public void stopRecording() throws InterruptedException {
        thread.interrupt();
        if (thread.isAlive()) thread.join();
        thread = null;
        if (record != null) { record.release(); record = null; }
    }

    public void release() {
        detector.delete();
        Log.e(TAG, "this.detector = null");
    }

    public void setLevelSilent(int levelSilent) {
        synchronized (this) {
            this.levelSilent = levelSilent;
        }
    }

    private void updateSoudLevel(int soudLevel) {
        Message msgSoudLevel = new Message();
        msgSoudLevel.what = Constants.VOICE_VOLUM;
        msgSoudLevel.arg1 = soudLevel;
        handler.sendMessage(msgSoudLevel);
    }

    private void sendHanderDetected(){
        Message msgch = new Message();
        msgch.what = Constants.LEVEL_DETECTED;
        handler.sendMessage(msgch);
    }

    /**
     * Reset is retried every 100 ms; an interrupt during the wait returns before recording starts.
     * An IllegalStateException from stop is only printed.
     */
    private void record() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        while (!detector.Reset())
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        runDetector();
        try { record.stop();} catch (IllegalStateException exception) { exception.printStackTrace();}
    }

    private void runDetector() {
        record.startRecording();
        while (!Thread.currentThread().isInterrupted()) {
            int nbSample = record.read(audioData, 0, audioData.length);
            // A read of zero samples or an error code is treated as a dead recorder: it is released,
            // and after 1 s a new one is created and started.
            if (nbSample <= 0) {
                record.release();
                // An interrupt here re-sets the flag, but a new recorder still starts; the loop
                // then exits and record stops it.
                try { Thread.sleep(1000);  } catch (InterruptedException e) { Thread.currentThread().interrupt();  }
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, detector.SampleRate(), detector.NumChannels(), AudioFormat.ENCODING_PCM_16BIT, audioData.length * 2);
                record.startRecording();
                continue;
            }
            // Takes 10*(log10(sum of every second sample squared / nbSample) - log10(2^29)),
            // averaged over countSample slots that start at 0. A steady 1000 gives about -30 dB,
            // and with three slots the first read averages -10. Silence gives negative infinity,
            // cast to Integer.MIN_VALUE.
            int soudLevel = (int) silentDetec.sample(audioData, nbSample);
            // While the level is low, frames still queue and only the newest countSample are kept,
            // so a rise also runs the frames just before it.
            ringCache.push(audioData);
            updateSoudLevel(soudLevel);
            int levelSilent;
            synchronized (this) { levelSilent = this.levelSilent; }
            if (soudLevel >= levelSilent) {
                short[] frame;
                while ((frame = ringCache.pull()) != null) {
                    int result = detector.RunDetection(frame, frame.length);
                    // clear moves tail past head, so pull returns null and the remaining queued
                    // frames are skipped.
                    if (result >= keyDetected) {
                        ringCache.clear();
                        Log.e(TAG, "Listen: sendHanderDetected" );
                        sendHanderDetected();
                    }
                }
            }
        }
    }
}
