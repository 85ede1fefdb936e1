/*
 * Runs the voice pipeline: a recording thread, Android speech recognition, text-to-speech and a 15
 * second listening timeout all report to one MainHandler. The constructor sets up TTS, creates the
 * handler and publishes it as ApplicationService.handlerVoidCommand. It also installs
 * ApplicationService.speechTextHandler, which lets other code request spoken text or an error
 * beep. speechRecognizer() opens a recognition session and starts the timer. The listener sends
 * partial text to VoiceDialog2 and the notification handler, and sends final results, errors and
 * timeouts to MainHandler while broadcasting a dialog dismiss.
 */
package com.braverex.voicecommandservice.model;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braverex.command.SMCService;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.audio.RecordingThread;
import com.braverex.voicecommandservice.customui.VoiceDialog2;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class MainAction {
    private final Context context;

    private long timeout = 3000;


    private final MainHandler mainHandler;

    private String domainCommand;

    // model
    private final RecordingThread recordingThread;
    //TTS
    private TextToSpeech textToSpeech;
    /**
     * Guards a recognition session. speechRecognizer() starts it, and results, errors,
     * cancelCommand and stop cancel it.
     */
    private CountDownTimer countDownTimer;
    private boolean isFinish;


    /**
     * Created lazily by intiSpeechRecognizer and set back to null whenever it is destroyed, so the
     * next session creates a fresh one.
     */
    private SpeechRecognizer speechRecognizer;

    /**
     * Holds the callback for the latest utterance only. Each speechText call replaces it, and null
     * means no follow-up.
     */
    private TTSListener ttsListener;

    public static final String TAG = MainAction.class.getSimpleName();


    /**
     * Forwards the level straight to the recording thread; the constructor calls this with its
     * second argument.
     */
    public void setLevelSilent(int level) {
        recordingThread.setLevelSilent(level);
    }

    public MainAction(Context context, int mRecordTims) {
        this.context = context;


        initTextToSpeech();

        mainHandler = new MainHandler(this);

        // Publishing the handler lets other components, such as VoiceDialog2 on cancel, post
        // control messages into this pipeline.
        ApplicationService.handlerVoidCommand = mainHandler;

        recordingThread = new RecordingThread(mainHandler, 1);
        setLevelSilent(mRecordTims);


        // A Handler built without a Looper argument binds to the constructing thread's looper, so
        // the constructor must run on a thread that has one.
        ApplicationService.speechTextHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // msg.obj is the text to speak, and arg1 is the message code sent to
                        // mainHandler once speech ends. For example, arg1 = 6 (RESPONSE_VOICE)
                        // makes MainHandler listen for a confirmation after the prompt.
                        String text = (String) msg.obj;
                        int arr = msg.arg1;

                        // Below Lollipop nothing is spoken and no follow-up message is sent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            speechText(text, new TTSListener() {
                                @Override
                                public void speakDone() {
                                    Message message = new Message();
                                    message.what = arr;
                                    Log.e(TAG, "arg1: " + arr);
                                    mainHandler.sendMessage(message);
                                }

                                @Override
                                public void speakError() {

                                }
                            });
                        }
                        break;
                    case 2:
                        Log.e(TAG, "Tiếng beep: ");
                        // Case 2 plays the error sound and then posts STOP_RECORD_TEMP without
                        // waiting for the sound to finish. MainHandler then resets to normal
                        // handling and resumes recording.
                        MediaPlayer mp = MediaPlayer.create(ApplicationService.context, R.raw.error_sound);

                        if (ApplicationService.preferences.getBoolean("enableResponseVolume", false)) {
                            // Treats responseVolume as a percentage: 40 gives 0.4f on both
                            // channels. When the preference is off, the player keeps its default
                            // volume.
                            mp.setVolume(ApplicationService.responseVolume / 100.0f, ApplicationService.responseVolume / 100.0f);
                        }

                        // Releases the player once playback completes.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                        Message stop = new Message();
                        stop.what = MainHandler.STOP_RECORD_TEMP;
                        mainHandler.sendMessage(stop);
                        break;
                    default:

                        break;
                }
            }
        };


        // Runs for 15000 ms and ticks every 1000 ms; the ticks only log.
        countDownTimer = new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Log.e(TAG, "onFinish: ");
                Message message = new Message();
                message.what = MainHandler.SPEECH_TEXT;
                // The arg1 of 10 is sent along, but MainHandler's SPEECH_TEXT case doesn't read
                // it; the message only resumes recording.
                message.arg1 = 10;
                mainHandler.sendMessage(message);

                // Sends the same dismiss event for VoiceDialog2 that results and errors send.
                Intent eventDialog = new Intent(VoiceDialog2.VOICE_CONTENT);
                eventDialog.putExtra(VoiceDialog2.VOICE_CONTENT, VoiceDialog2.EVENT_DIMISS);
                LocalBroadcastManager.getInstance(context).sendBroadcast(eventDialog);

                isFinish = true;
                // Stops and destroys the session and clears the field, so the next
                // speechRecognizer() call builds a new one.
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                    speechRecognizer.destroy();
                    speechRecognizer = null;
                } else {
                    Log.e("MainAction", "speechRecognizer nulllllllll");
                }
            }
        };
    }

    public void release() throws InterruptedException {
        // Stops and releases the thread only when it is running; an idle thread is left as is.
        if (recordingThread.isRunning()) {
            recordingThread.stopRecording();
            recordingThread.release();
        }
    }

    /**
     * Stops any running session before loading the new model. If setModel(..., 3) returns true the
     * thread is released; otherwise recording starts.
     */
    public void setModel(String modelLocation) throws InterruptedException {
        release();
        if (recordingThread.setModel(modelLocation, 3)) {
            recordingThread.release();
        } else {
            recordingThread.startRecording();
        }
    }

    public void updateDomainComman(String domainMode) {
        domainCommand = domainMode;
    }

    public void stopRecording() throws InterruptedException {
        if (recordingThread.isRunning()) {
            recordingThread.stopRecording();
        }
    }

    /**
     * Stops recording and ends recognition but leaves TTS running, so spoken output keeps working.
     * Cancelling the timer keeps its onFinish from sending a timeout message.
     */
    public void cancelCommand() throws InterruptedException {
        stopRecording();
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        countDownTimer.cancel();
    }

    /**
     * Does what cancelCommand does and also stops and shuts down TTS. Only the constructor creates
     * a TTS instance.
     */
    public void stop() throws InterruptedException {
        stopRecording();

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        countDownTimer.cancel();
    }

    public void speechRecognizer() {
        Intent eventDialog = new Intent("com.braverex.customui.START_DIALOG_EVENT");
        eventDialog.putExtra("com.braverex.customui.START_DIALOG_EVENT", "com.braverex.customui.START_DIALOG_EVENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(eventDialog);

        // Must run before startListening, because it creates the recognizer when the field is null
        // and attaches a new listener.
        intiSpeechRecognizer();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results are requested so onPartialResults can stream text into the dialog while
        // the user speaks.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "vi");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra("android.speech.extra.DICTATION_MODE", true);
        speechRecognizer.startListening(intent);

        isFinish = false;
        // The timer starts once listening begins and runs until a result, an error or a cancel
        // stops it.
        countDownTimer.start();
    }

    void speechText(String text, TTSListener listener) {
        ttsListener = listener;
        // QUEUE_FLUSH drops any utterance still queued or playing. The fixed id "id1" is the id
        // the progress listener reports.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, ApplicationService.setVolumeparams, "id1");
    }

    void startRecording() {
        // The guard keeps a second start away from a thread that is already running.
        if (!recordingThread.isRunning()) {
            recordingThread.startRecording();
        }
    }

    void handleCommand(String[] strings) {
        // Hands every recognition candidate, not only the best one, to the home command thread
        // together with its completion handler.
        SMCService.homeCommandThread.addCommands(strings, SMCService.completedHandler);
    }


    private void initTextToSpeech() {
        // The lambda runs once initialization finishes, and sets the language to vi-VN only if the
        // status is not ERROR.
        textToSpeech = new TextToSpeech(context, status -> {

            if (status != TextToSpeech.ERROR) {
                textToSpeech.setLanguage(new Locale("vi", "VN"));
            }
        });

        // onDone and onError both call speakDone, so a failed utterance still sends the follow-up
        // message and the flow continues.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.e(TAG, "textToSpeech onStart: " + utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                Log.e(TAG, "textToSpeech onDone: " + utteranceId);
                if (ttsListener != null) {
                    ttsListener.speakDone();
                }
            }

            @Override
            public void onError(String utteranceId) {
                Log.e(TAG, "textToSpeech onError: " + utteranceId);
                if (ttsListener != null) {
                    ttsListener.speakDone();
                }
            }
        });

    }


    private void intiSpeechRecognizer() {
        // Reuses an existing recognizer, but installs a new listener for every session.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        }

        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                Log.e(TAG, "onReadyForSpeech: ");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.e(TAG, "onBeginningOfSpeech: ");
            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                Log.e(TAG, "onBufferReceived: ");
            }

            @Override
            public void onEndOfSpeech() {
                Log.e(TAG, "onEndOfSpeech: ");
                isFinish = true;
            }

            @Override
            public void onError(int error) {
                // An error ends the session: it cancels the timer, posts SPEECH_TEXT with the
                // error code in arg1 so MainHandler resumes recording, and dismisses the dialog.
                countDownTimer.cancel();
                Message message = new Message();
                message.what = MainHandler.SPEECH_TEXT;
                message.arg1 = error;

                mainHandler.sendMessage(message);

                Intent eventDialog = new Intent(VoiceDialog2.VOICE_CONTENT);
                eventDialog.putExtra(VoiceDialog2.VOICE_CONTENT, VoiceDialog2.EVENT_DIMISS);
                LocalBroadcastManager.getInstance(context).sendBroadcast(eventDialog);
                Log.e(TAG, "onError: " + error);
            }

            @Override
            public void onResults(Bundle bundle) {
                // Results follow the same pattern, but pass the whole bundle to MainHandler as
                // SPEECH_RECOGNIZER_RESULT.
                countDownTimer.cancel();
                Message message = new Message();
                message.what = MainHandler.SPEECH_RECOGNIZER_RESULT;
                message.obj = bundle;

                mainHandler.sendMessage(message);

                Intent eventDialog = new Intent(VoiceDialog2.VOICE_CONTENT);
                eventDialog.putExtra(VoiceDialog2.VOICE_CONTENT, VoiceDialog2.EVENT_DIMISS);
                LocalBroadcastManager.getInstance(context).sendBroadcast(eventDialog);

                Log.e(TAG, "onResults: ");
            }

            @Override
            public void onPartialResults(Bundle bundle) {

                ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                Log.e("MainAction", "Text: " + data);

                // Ignores a missing or empty partial list; otherwise only the top candidate is
                // shown and forwarded.
                if (data == null || data.size() <= 0) {
                    return;
                }

                String text = data.get(0);

                Intent eventDialog = new Intent(VoiceDialog2.VOICE_CONTENT);
                eventDialog.putExtra(VoiceDialog2.VOICE_CONTENT, text);
                LocalBroadcastManager.getInstance(context).sendBroadcast(eventDialog);

                // Sends the partial text with what = 0 to the notification handler, when one is
                // set.
                if (ApplicationService.voiceServiceNotificationHandler != null) {
                    Message secondmessage = new Message();
                    secondmessage.what = 0;
                    secondmessage.obj = text;
                    ApplicationService.voiceServiceNotificationHandler.sendMessage(secondmessage);
                }

            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
    }

    /**
     * Callback used by speechText. The progress listener reports both completion and errors
     * through speakDone and never calls speakError.
     */
    interface TTSListener {
        void speakDone();

        void speakError();
    }
}
