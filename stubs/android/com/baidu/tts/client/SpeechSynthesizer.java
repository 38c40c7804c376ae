// Stand-in for the Baidu TTS SDK (com.baidu.tts): the synthesizer. It makes no sound. Each queued
// sentence is "spoken" for a time that grows with its length, and the listener hears start,
// progress and finish for it on the main thread, in queue order.
package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class SpeechSynthesizer {
    private static final long MILLIS_PER_CHAR = 150;
    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<SpeechSynthesizeBag> queue = new LinkedList<>();
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag current;
    private boolean paused;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            SpeechSynthesizeBag done = current;
            current = null;
            if (listener != null && done != null) {
                listener.onSpeechProgressChanged(done.getUtteranceId(), done.getText() == null ? 0 : done.getText().length());
                listener.onSpeechFinish(done.getUtteranceId());
            }
            // The listener may have stopped, paused or queued more in the meantime.
            if (current == null && !paused) next();
        }
    };

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        queue.addAll(bags);
        if (current == null && !paused) next();
        return 0;
    }

    public int pause() {
        paused = true;
        handler.removeCallbacks(finish);
        return 0;
    }

    /** Speaks the sentence that was paused again from its start. */
    public int resume() {
        if (paused) {
            paused = false;
            if (current != null) {
                handler.postDelayed(finish, duration(current));
            } else {
                next();
            }
        }
        return 0;
    }

    public int stop() {
        queue.clear();
        current = null;
        paused = false;
        handler.removeCallbacks(finish);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
    }

    private void next() {
        current = queue.poll();
        if (current == null) return;
        String id = current.getUtteranceId();
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
        }
        handler.postDelayed(finish, duration(current));
    }

    private static long duration(SpeechSynthesizeBag bag) {
        return MILLIS_PER_CHAR * (bag.getText() == null ? 1 : bag.getText().length() + 1);
    }
}
