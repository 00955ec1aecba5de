/*
 * Shows a one-line message with an action button over an activity's content, with one MessageBar
 * object per activity. getInstance returns the object tied to an activity, and init must be called
 * before show, which otherwise does nothing. show reuses a bar view already in the content or
 * inflates one, fills it, and unless keepOpen is set hides it after a delay. The shown counter
 * lets an older timer skip hiding a newer message.
 */
package com.app.app1095835.Other;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.app1095835.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class MessageBar {
    // Values hold the activity weakly only, so the map does not keep finished activities alive.
    private static final Map<Activity, MessageBar> instances = new WeakHashMap<Activity, MessageBar>();
    /**
     * Milliseconds an auto-hidden bar stays visible.
     */
    private static final int HIDE_DELAY = 3000;
    private WeakReference<Activity> activityRef;
    private boolean keepOpen;
    /**
     * Raised by each show and by each button tap; a pending timer hides the bar only if the
     * counter still equals the value it captured.
     */
    private int shown;

    public interface OnMessageClickListener {
        void onMessageClick();
    }

    /**
     * Synchronized because the shared map is not thread-safe by itself.
     */
    public static synchronized MessageBar getInstance(Activity activity) {
        MessageBar messageBar = instances.get(activity);
        if (messageBar == null) {
            messageBar = new MessageBar();
            instances.put(activity, messageBar);
        }
        return messageBar;
    }

    public void init(Activity activity, boolean keepOpen) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.keepOpen = keepOpen;
    }

    public void show(final String message, final String action, final int icon, final OnMessageClickListener listener) {
        // The activity may have been collected, in which case the message is dropped.
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        final boolean autoHide = !keepOpen;
        // View work has to run on the UI thread, so show can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
                if (root == null) {
                    return;
                }
                View found = root.findViewById(R.id.message_bar);
                if (found == null) {
                    found = LayoutInflater.from(activity).inflate(R.layout.message_bar, root, false);
                    root.addView(found);
                }
                final View bar = found;
                // Example: message A at 0 s takes token 1 and B at 2 s takes token 2; A's timer at
                // 3 s sees 2 and leaves B up, and B's timer at 5 s hides it.
                final int token = ++shown;
                TextView text = (TextView) bar.findViewById(R.id.message_bar_text);
                text.setText(message);
                // -1 means no icon; 0 also clears a drawable left by an earlier message.
                text.setCompoundDrawablesWithIntrinsicBounds(icon == -1 ? 0 : icon, 0, 0, 0);
                TextView button = (TextView) bar.findViewById(R.id.message_bar_button);
                button.setText(action);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the counter past the pending timer's token, so that timer does
                        // nothing afterwards.
                        shown++;
                        bar.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onMessageClick();
                        }
                    }
                });
                bar.setVisibility(View.VISIBLE);
                bar.bringToFront();
                if (autoHide) {
                    bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (token == shown) {
                                bar.setVisibility(View.GONE);
                            }
                        }
                    }, HIDE_DELAY);
                }
            }
        });
    }
}
