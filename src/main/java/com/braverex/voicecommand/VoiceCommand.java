/*
 * Turns a spoken phrase into a home-function activation written to the sync session. Phrases map
 * to function names through an XML file loaded at construction. updateFunctionID maps function
 * names to their index in the current area's list. A recognized phrase whose function appears in
 * that list is sent as an ActivateFunction request carrying the area id and index. Each
 * recognition run uses a SpeechRecognizer that is destroyed once results or an error arrive, and
 * observers receive state codes and the matched command along the way.
 */
package com.braverex.voicecommand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VoiceCommand implements RecognitionListener {
	private Context context;

	/**
	 * Lower-cased spoken command to function name, filled once from the XML file.
	 */
	private Map<String, String> functionDefault = new HashMap<String, String>();
	/**
	 * Function name to its index in the list last passed to updateFunctionID; that index is sent
	 * as the function number.
	 */
	private Map<String, Integer> functionToId = new HashMap<String, Integer>();
	private String areaId = "";
	private ArrayList<VoiceCommandObserver> observers = new ArrayList<VoiceCommandObserver>();
	private Intent onlineIntent;
	private SpeechRecognizer speechRecognizer;

	public VoiceCommand(Context ctx) throws IOException {
		this.context = ctx;
		create();
	}

	/**
	 * If the file is missing, the map stays empty and no result finds a function. Commands are
	 * lower-cased with a fixed locale to match the lookup in onResults, and a repeated command
	 * keeps the function of the last item.
	 */
	private void create() {
		Xml xml = FileManager.loadXmlFromHome("voiceCommand/voicecommand.xml");
		if (xml == null)
			return;
		Xml xmlChild = xml.getChild("item");
		for (; xmlChild != null; xmlChild = xmlChild.getNext("item")) {
			String command = xmlChild.getAttrib("command");
			String function = xmlChild.getAttrib("function");
			if (command != null && function != null)
				functionDefault.put(command.toLowerCase(Locale.US), function);
		}
	}

	/**
	 * Adding the same observer twice has no effect.
	 */
	public void addObserver(VoiceCommandObserver o) {
		if (observers.contains(o))
			return;

		observers.add(o);
	}

	private void notify(int state) {
		for (VoiceCommandObserver o : observers) {
			o.update(state);
		}
	}

	/**
	 * Builds the recognizer and intent only when none exist. Results and errors destroy the
	 * recognizer, so each run normally builds a new one. The intent asks for free-form recognition
	 * in a fixed language.
	 */
	public void startRecognizer() {
		Log.e("VoiceCommand", "----------------> startRecognizer");
		if (!SpeechRecognizer.isRecognitionAvailable(context
				.getApplicationContext())) {
			cancelRecognizer();
		}
		if (speechRecognizer == null) {
			speechRecognizer = SpeechRecognizer
					.createSpeechRecognizer(context.getApplicationContext());
			speechRecognizer.setRecognitionListener(this);
			onlineIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			onlineIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			onlineIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi_VN");
			onlineIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
					"voice.recognition.test");
		}

		speechRecognizer.startListening(onlineIntent);
	}

	public void cancelRecognizer() {
		Log.e("VoiceCommand", "----------------> cancelRecognizer");
		releaseOnline();
	}
	@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			String result = (texts == null || texts.size() == 0) ? null
					: texts.get(0);
			releaseOnline();
			Log.e("VoiceCommand", "Result: " + result);
			if (result != null) {
				notify(VoiceCommandObserver.RECOGNIZE);
				String function = functionDefault.get(result.toLowerCase(Locale.US));
				boolean recognizeCommand = false;
				if (function != null)
					recognizeCommand = true;
				for (VoiceCommandObserver o : observers) {
					o.commandUpdate(result, function, recognizeCommand);
				}

				if (function != null)
					callFunction(function);
			} else {
				notify(VoiceCommandObserver.UNRECOGNIZE);
			}
		}
	
		@Override
		public void onError(int error) {
			String str = "Kh\u00f4ng ro\u0303 l\u00f4\u0303i.";
			switch (error) {
			case SpeechRecognizer.ERROR_NETWORK:
				str = "L\u00f4\u0303i k\u00ea\u0301t n\u00f4\u0301i ma\u0323ng.";
				break;
	
			case SpeechRecognizer.ERROR_AUDIO:
				str = "L\u00f4\u0303i mic.";
				break;
	
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				str = "Kh\u00f4ng co\u0301 ti\u00ea\u0301ng no\u0301i.";
				break;
	
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				str = "Server \u0111ang b\u00e2\u0323n.";
				break;
	
			case SpeechRecognizer.ERROR_NO_MATCH:
				str = "Kh\u00f4ng nh\u00e2\u0323n da\u0323ng \u0111\u01b0\u01a1\u0323c.";
				break;
			}
			Log.e("VoiceCommand", str);
			notify(VoiceCommandObserver.UNRECOGNIZE);
			releaseOnline();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onBufferReceived(byte[] buffer) {
		}
	
		@Override
		public void onReadyForSpeech(Bundle bundle) {
		}
	
		@Override
		public void onRmsChanged(float rmsdB) {
		}
	
		@Override
		public void onBeginningOfSpeech() {
			Log.e("VoiceCommand", "Beginning of speech");
			notify(VoiceCommandObserver.BEGINNING_OF_SPEECH);
		}
	
		@Override
		public void onEndOfSpeech() {
			Log.e("VoiceCommand", "End of speech");
		}
	
		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.e("VoiceCommand", "Event of speech" + eventType);
		}
	
		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.e("VoiceCommand", "onPartialResults");
		}
	public void clearRoomFunction() {
		functionToId.clear();
	}

	/**
	 * Replaces the previous area's mapping; indexes follow list order, and for duplicate names the
	 * later index wins.
	 */
	public void updateFunctionID(String areaID, ArrayList<Function> lstFunction) {
		areaId = areaID;
		functionToId.clear();
		for (int i = 0; i < lstFunction.size(); i++) {
			Function f = lstFunction.get(i);
			functionToId.put(f.getName(), i);
		}
	}

	/**
	 * Returns false without sending when the function is not in the current area. A function at
	 * index 3 in area A1 sends areaID="A1" function="3", with fixed duration and source.
	 */
	private boolean callFunction(String function) {
		Log.e("VoiceCommand", "function: " + function);
		Integer funid = functionToId.get(function);
		if (funid == null)
			return false;
		String command = String
				.format(Locale.US,
						"<method service=\"home\" method=\"ActivateFunction\" areaID=\"%s\" function=\"%d\" duration=\"-2\" password=\"\" source=\"voicecommand\"/>",
						areaId, funid);
		ApplicationService.syncSession.writeText(command);
		Log.e("VoiceCommand", "Call function: " + command);
		return true;
	}

	/**
	 * Cancels, then destroys. Setting the field to null makes the next startRecognizer build a new
	 * recognizer, and a second call does nothing.
	 */
	private void releaseOnline() {
		if (speechRecognizer != null) {
			speechRecognizer.cancel();
			speechRecognizer.destroy();
			speechRecognizer = null;
		}
	}
}
