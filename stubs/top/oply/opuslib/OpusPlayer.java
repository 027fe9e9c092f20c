/*
 * Stand-in for OpusLib's player. It decodes no audio and makes no sound: it runs a play clock over
 * the note's length, read from the Ogg Opus stream's last granule position (48 kHz samples), and
 * reports start, pause, progress and end through the OpusEvent sender.
 */
package top.oply.opuslib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OpusPlayer {

    private static final long PROGRESS_INTERVAL_MS = 200;

    private static OpusPlayer instance;

    private OpusEvent eventSender;
    private Handler handler;
    private String path;
    private boolean working;
    private boolean playing;
    private long duration;
    private long position;
    private long resumedAt;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position = Math.min(duration, position + now - resumedAt);
            resumedAt = now;
            eventSender.sendProgressEvent(position, duration);
            if (position >= duration) {
                stopPlaying();
                eventSender.sendEvent(OpusEvent.PLAY_FINISHED);
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public static synchronized OpusPlayer getInstance() {
        if (instance == null) {
            instance = new OpusPlayer();
        }
        return instance;
    }

    public void setEventSender(OpusEvent eventSender) {
        this.eventSender = eventSender;
    }

    /** Plays the file, or pauses or resumes it when it is the one already playing. */
    public void toggle(String path) {
        if (working && path.equals(this.path)) {
            if (playing) {
                pause();
            } else {
                resume();
            }
        } else {
            stop();
            this.path = path;
            duration = readDuration(new File(path));
            position = 0;
            working = true;
            resume();
        }
    }

    public void stop() {
        if (working) {
            stopPlaying();
            eventSender.sendEvent(OpusEvent.PLAYING_PAUSED);
        }
    }

    public boolean isWorking() {
        return working;
    }

    private void resume() {
        playing = true;
        resumedAt = SystemClock.uptimeMillis();
        handler = new Handler(Looper.getMainLooper());
        eventSender.sendEvent(OpusEvent.PLAYING_STARTED);
        handler.post(progress);
    }

    private void pause() {
        progress.run();
        playing = false;
        handler.removeCallbacks(progress);
        eventSender.sendEvent(OpusEvent.PLAYING_PAUSED);
    }

    private void stopPlaying() {
        playing = false;
        working = false;
        position = 0;
        if (handler != null) {
            handler.removeCallbacks(progress);
        }
    }

    /** Milliseconds: the granule position of the stream's last Ogg page, at 48 kHz. */
    static long readDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 65536)];
            in.seek(in.length() - data.length);
            in.readFully(data);
            for (int i = data.length - 14; i >= 0; i--) {
                if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
                    long granule = 0;
                    for (int b = 7; b >= 0; b--) {
                        granule = (granule << 8) | (data[i + 6 + b] & 0xFF);
                    }
                    return Math.max(granule, 0) / 48;
                }
            }
        } catch (IOException e) {
            // An unreadable file has no length to play.
        }
        return 0;
    }
}
