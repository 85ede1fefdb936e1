/*
 * Acts as the single message switch for the voice pipeline, turning recording, recognition and
 * speech events into calls on MainAction. SPEECH_RECOGNIZER and RESPONSE_VOICE start a recognition
 * session, and currentState keeps a session from being started twice in a row. SPEECH_TEXT,
 * STOP_RECORD_TEMP and AGAIN_VOICE go back to recording. handleState routes final results either
 * to normal command handling or to a confirmation for a pending job; after a confirmation the
 * handler speaks a reply and returns to normal mode. Each return to recording also sends message 2
 * to the notification handler when one exists.
 */
package com.braverex.voicecommandservice.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.braverex.command.PendingService;
import com.braverex.command.SMCService;
import com.braverex.command.data.misc.ConfirmCommandType;
import com.braverex.command.model.misc.ConfirmCommandTypeModel;
import com.braverex.command.struct.result.ResultsProcess;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

public class MainHandler extends Handler {

    public static final int SPEECH_RECOGNIZER = 1; // Khọt lệnh chạy thread voice

    public static final int SPEECH_RECOGNIZER_RESULT = 4;

    public static final int SPEECH_TEXT = 3;

    public static final int STOP_RECORD_TEMP = 7;

    public static final int AGAIN_VOICE = 8;

    public static final int RESPONSE_VOICE = 6;

    private final MainAction mainAction;

    /**
     * Used only on the confirmation path, to pick a ConfirmCommandType out of a recognized phrase.
     */
    private ConfirmCommandTypeModel confirmCommandTypeModel;


    /**
     * Holds the last handled message code. recordingSpeechRecognizer compares it with
     * SPEECH_RECOGNIZER to skip a duplicate start.
     */
    private int currentState;
    // 21: normal command handling, 22: waiting for a confirmation reply
    private int handleState;

    public static final String TAG = MainHandler.class.getSimpleName();

    public MainHandler(MainAction mainAction) {
        confirmCommandTypeModel = new ConfirmCommandTypeModel();
        this.mainAction = mainAction;
        handleState = 21;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SPEECH_RECOGNIZER: {
                recordingSpeechRecognizer();

                // Sends notification code 1 even when recordingSpeechRecognizer returned early.
                if (ApplicationService.voiceServiceNotificationHandler!=null) ApplicationService.voiceServiceNotificationHandler.sendEmptyMessage(1);

                break;
            }
            case STOP_RECORD_TEMP:
                currentState = STOP_RECORD_TEMP;
                // Also forces normal mode before resuming recording, which drops any pending
                // confirmation state.
                handleState = 21;
                if (ApplicationService.voiceServiceNotificationHandler!=null) ApplicationService.voiceServiceNotificationHandler.sendEmptyMessage(2);
                mainAction.startRecording();
                break;
            case SPEECH_RECOGNIZER_RESULT:
                currentState = SPEECH_RECOGNIZER_RESULT;

                Bundle bundle = (Bundle) msg.obj;
                ArrayList<String> ArrData = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                float[] confiencescore = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                // Confidence scores are optional. When present, they are read by the same index
                // as results, so the scores array must be at least as long.
                if (ArrData == null) {
                    // A missing result list leaves currentState at SPEECH_RECOGNIZER_RESULT and
                    // doesn't restart recording here.
                    return;
                }
                String stringbuilder;
                {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Results");
                    stringBuilder.append("\n");
                    for (int j = 0; j < ArrData.size(); j++) {
                        // Builds a log text with one line per candidate. For example, candidates
                        // "a" and "b" with scores 0.9 and 0.4 give "Results\nSTT a 0.9\nSTT b
                        // 0.4\n"; without scores each line ends in "-".
                        stringBuilder.append("STT ").append(ArrData.get(j)).append(" ").append(confiencescore != null ? String.valueOf(confiencescore[j]) : "-").append("\n");
                    }

                    stringbuilder = stringBuilder.toString();
                }

                // Copies the list into an array because MainAction.handleCommand takes String[].
                String[] data = new String[ArrData.size()];
                for (int i = 0; i < ArrData.size(); i++) {
                    data[i] = ArrData.get(i);
                }

                // Any handleState other than 21 or 22 drops the results.
                if (handleState == 21) {
                    handleSpeechRecognizerResultNormalState(data, stringbuilder);
                } else if (handleState == 22) {
                    handleSpeechRecognizerResultConversationState(data);
                }
                break;
            case SPEECH_TEXT: {
                currentState = SPEECH_TEXT;
                if (ApplicationService.voiceServiceNotificationHandler != null) {
                    ApplicationService.voiceServiceNotificationHandler.sendEmptyMessage(2);
                }
                mainAction.startRecording();

                break;
            }
            case RESPONSE_VOICE: {
                currentState = RESPONSE_VOICE;
                // Switching to 22 before listening makes the next result count as a confirmation
                // reply. currentState was just changed, so the duplicate-start guard lets the
                // session begin.
                handleState = 22;
                recordingSpeechRecognizer();

                break;
            }
            case AGAIN_VOICE: {
                currentState = AGAIN_VOICE;
                try {
                    mainAction.cancelCommand();
                    // Blocks this handler's thread for 500 ms between cancelling recognition and
                    // restarting recording; other messages wait meanwhile.
                    Thread.sleep(500);
                    if (ApplicationService.voiceServiceNotificationHandler != null)
                        ApplicationService.voiceServiceNotificationHandler.sendEmptyMessage(2);
                    mainAction.startRecording();
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException: " + e.getMessage());
                }
                break;
            }
        }
    }

    private void handleSpeechRecognizerResultNormalState(String[] data, String loggingResult) {

        mainAction.handleCommand(data);
    }

    private void handleSpeechRecognizerResultConversationState(String[] results) {
        ConfirmCommandType confirmCommandType = null;
        // Tries the candidates in order, and the first one whose processed result starts with a
        // ConfirmCommandType wins; later candidates are ignored.
        for (String res : results) {
            // Normalizes each candidate and splits it into words before the confirmation model
            // sees it.
            String normResult = SMCService.normalTextProcesser.apply(res);
            String[] textResult = SMCService.normalTextProcesser.textToWords(normResult);

            ResultsProcess resultsProcess = new ResultsProcess(textResult);
            resultsProcess = confirmCommandTypeModel.process(resultsProcess);

            if (!resultsProcess.isEmpty()) {
                Object object = resultsProcess.iterator().next();
                if (object instanceof ConfirmCommandType) {
                    confirmCommandType = (ConfirmCommandType) object;
                    break;
                }
            }
        }

        boolean createResult = false;
        PendingService pendingService = PendingService.getInstance();

        // AGREE runs the pending job and then clears it. NOT_AGREE and an unmatched reply only
        // clear it. A confirm type other than these two leaves the job untouched, and a null
        // PendingService skips all of them.
        if (confirmCommandType != null) {
            ConfirmCommandType.ConfirmType confirmType = confirmCommandType.getConfirmType();
            if (confirmType == ConfirmCommandType.ConfirmType.AGREE) {
                if (pendingService != null) {
                    createResult = pendingService.activePendingJob();
                    pendingService.clearPendingJob();
                }
            } else if (confirmType == ConfirmCommandType.ConfirmType.NOT_AGREE) {
                if (pendingService != null) {
                    pendingService.clearPendingJob();
                }

            }
        } else if (pendingService != null) {
            pendingService.clearPendingJob();
        }

        String responseVoice;
        // Picks the success reply only when activePendingJob returned true; every other outcome,
        // including disagreement, gets the other reply.
        if (createResult) {
            responseVoice = "Đã đặt lịch thành công";
        } else {

            responseVoice = "Đã hủy đặt lịch";
        }


        // A null listener means no follow-up message after speaking, and recording restarts right
        // away below while the reply plays.
        mainAction.speechText(responseVoice, null);
        // Returns to normal mode whatever the reply was.
        handleState = 21;
        if (ApplicationService.voiceServiceNotificationHandler != null) {
            ApplicationService.voiceServiceNotificationHandler.sendEmptyMessage(2);
        }
        mainAction.startRecording();

    }

    private void recordingSpeechRecognizer() {
        // Skips a second start while a session is marked as running. Any other handled message
        // code resets currentState and allows a start again.
        if (currentState == SPEECH_RECOGNIZER) {
            return;
        }
        currentState = SPEECH_RECOGNIZER;
        try {
            mainAction.stopRecording();

            mainAction.speechRecognizer();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
