package com.obletec.bplusc.reader.voicesearch;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.norvovik.client.R;
import com.obletec.bplusc.bookshelf.ContentChangeListener;
import com.obletec.bplusc.web.CommonWebPage;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Voice search: start() listens through the platform speech recognizer; the words heard are
 * handed to the listener and, when a search page URL was given, that page opens with them as its
 * keyword.
 */
public class VoiceSearchHelper {

    final Context context;
    final String source;
    final String url;
    ContentChangeListener listener;
    private SpeechRecognizer recognizer;

    public VoiceSearchHelper(Context context, String source, String url) {
        this.context = context;
        this.source = source;
        this.url = url;
    }

    public void setListener(ContentChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a recognition service only the hint is shown and no recognizer is created.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // One recognizer is created on first start and reused; its listener is set only then.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new VoiceRecognitionListener(this));
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Identifies this app to the recognition service.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    /** The recognizer's answer: the best match is the search keyword. */
    void onResults(ArrayList<String> matches) {
        if (matches == null || matches.isEmpty()) {
            return;
        }
        // The recognizer lists matches best first.
        String keyword = matches.get(0);
        if (listener != null) {
            listener.onTitleSet(keyword);
        }
        if (url != null && url.length() > 0) {
            String target;
            try {
                // Adds "&" when the URL already has a query: "page?a=1" becomes
                // "page?a=1&keyword=..."; the keyword is URL-encoded as UTF-8.
                target = url + (url.indexOf('?') < 0 ? "?" : "&") + "keyword="
                        + URLEncoder.encode(keyword, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this bare-URL fallback is not reached in
                // practice.
                target = url;
            }
            Intent intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", target);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    void onError() {
        // Every recognizer error, whatever its code, shows the same hint.
        Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
    }
}
