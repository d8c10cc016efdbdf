/*
 * Forwards previous-source and next-source broadcasts to one Listener and drops repeats that
 * arrive too fast. start stores the listener and registers a filter for both actions, and stop
 * clears the listener and unregisters. For these actions the INTENT_DATA extra is parsed as an
 * intent URI, and the listener gets that parsed Intent carrying the broadcast's action.
 */
package kr.ixtevio.lib.zoneplayer.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.net.URISyntaxException;

public class PlayerReceiver extends DogBroadcastReceiver {
    public static final String ACTION_PREVIOUS_SOURCE = "ixtevio.zoneplayer.ACTION_PREVIOUS_SOURCE";
    public static final String ACTION_NEXT_SOURCE = "ixtevio.zoneplayer.ACTION_NEXT_SOURCE";
    public static final String INTENT_DATA = "ixtevio.zoneplayer.INTENT_DATA";

    /**
     * Null before start and after stop; while it is null, onReceive ignores every broadcast.
     */
    private Listener listener;
    public PlayerReceiver(Context context) {
        super(context);
    }

    public interface Listener {
        void onPlayerReceiver(Intent i);
    }
    public synchronized PlayerReceiver start(Listener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREVIOUS_SOURCE);
        filter.addAction(ACTION_NEXT_SOURCE);
        super.start(filter);
        return this;
    }

    @Override
    public synchronized void stop() {
        // Cleared before unregistering. Because onReceive is synchronized on the same object, no
        // delivery can reach the old listener once stop returns.
        listener = null;
        super.stop();
    }

    /**
     * Time in milliseconds of the last previous/next broadcast, whether accepted or dropped;
     * starting at 0 lets the first one through.
     */
    private long lastSourceTime = 0;
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case ACTION_PREVIOUS_SOURCE:
            case ACTION_NEXT_SOURCE: {
                // Ignore repeated previous/next requests within 1.5 seconds
                long now = System.currentTimeMillis();
                // Example: last at 9000 ms and now 10000 ms gives 8500, which is not greater than
                // 9000, so the request is dropped.
                if (now - 1500 > lastSourceTime) {
                    String data = intent.getStringExtra(INTENT_DATA);
                    try {
                        // A malformed URI only prints the stack trace, so the listener hears
                        // nothing for that request.
                        Intent i = Intent.parseUri(data, Intent.URI_INTENT_SCHEME);
                        i.setAction(action);
                        listener.onPlayerReceiver(i);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Updated even for a dropped request, so after the drop at 10000 ms the next
                // request must come after 11500 ms, and steady tapping keeps extending the quiet
                // window.
                lastSourceTime = now;
                break;
            }
            default: {
                // Any other action reaches the listener as the original Intent, unparsed and
                // without throttling.
                listener.onPlayerReceiver(intent);
                break;
            }
        }
    }
}
