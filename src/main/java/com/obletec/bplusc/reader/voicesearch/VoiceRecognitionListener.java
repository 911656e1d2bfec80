package com.obletec.bplusc.reader.voicesearch;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

/**
 * Passes the recognizer's final results and errors to the helper; partial results, levels and
 * speech events are ignored.
 */
final class VoiceRecognitionListener implements RecognitionListener {
    final VoiceSearchHelper owner;

    VoiceRecognitionListener(VoiceSearchHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onResults(Bundle results) {
        // A null bundle is passed on as null, which the helper treats as no result.
        owner.onResults(results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
    }

    @Override
    public void onError(int error) {
        owner.onError();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
