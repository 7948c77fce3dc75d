package com.talroria.sdp.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the SDP SDK's reply dispatcher (not the maker's code). Replies are posted to the
 * main looper and handed to whichever listener is set when they arrive, never inside the request.
 */
public class MessageData {
    private static HandlerListener appListener;

    public interface HandlerListener {
        void handleMessage(Message message);
    }

    public static void setAppListener(HandlerListener listener) {
        appListener = listener;
    }

    public static void post(final int what, final Object obj) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appListener != null) {
                Message message = Message.obtain();
                message.what = what;
                message.obj = obj;
                appListener.handleMessage(message);
            }
        });
    }
}
