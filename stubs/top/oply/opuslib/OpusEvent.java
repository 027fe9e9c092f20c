/*
 * Stand-in for OpusLib: broadcasts the player's events to the screen.
 */
package top.oply.opuslib;

import android.content.Context;
import android.content.Intent;

public class OpusEvent {

    static final String ACTION_OPUSPLAYER_BROADCAST = "top.oply.oplayer.action.ui_receiver";
    static final String EVENT_TYPE = "EVENT_TYPE";
    static final String EVENT_PLAY_PROGRESS_POSITION = "PLAY_PROGRESS_POSITION";
    static final String EVENT_PLAY_DURATION = "PLAY_DURATION";

    static final int PLAY_FINISHED = 1001;
    static final int PLAYING_STARTED = 1002;
    static final int PLAYING_PAUSED = 1004;
    static final int PLAY_PROGRESS_UPDATE = 1011;

    private final Context context;

    public OpusEvent(Context context) {
        this.context = context;
    }

    void sendEvent(int eventType) {
        context.sendBroadcast(new Intent(ACTION_OPUSPLAYER_BROADCAST).putExtra(EVENT_TYPE, eventType));
    }

    void sendProgressEvent(long position, long duration) {
        context.sendBroadcast(new Intent(ACTION_OPUSPLAYER_BROADCAST)
                .putExtra(EVENT_TYPE, PLAY_PROGRESS_UPDATE)
                .putExtra(EVENT_PLAY_PROGRESS_POSITION, position)
                .putExtra(EVENT_PLAY_DURATION, duration));
    }
}
