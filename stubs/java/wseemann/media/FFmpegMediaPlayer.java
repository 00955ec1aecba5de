// Stand-in for FFmpegMediaPlayer (its native decoder cannot load on the JVM): hands every call on
// to android.media.MediaPlayer, behaving as it does.
package wseemann.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class FFmpegMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(FFmpegMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(FFmpegMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(FFmpegMediaPlayer mp);
    }

    private final MediaPlayer player = new MediaPlayer();
    private boolean hasSource;

    public void reset() { player.reset(); hasSource = false; }

    public void stop() { player.stop(); }

    public void pause() { player.pause(); }

    public void start() { player.start(); }

    public boolean isPlaying() { return player.isPlaying(); }

    // With no source the native player answers 0 (Robolectric's MediaPlayer has no media to ask then).
    public int getDuration() { return hasSource ? player.getDuration() : 0; }

    public int getCurrentPosition() { return player.getCurrentPosition(); }

    public void seekTo(int msec) { player.seekTo(msec); }

    public void setAudioStreamType(int streamType) { player.setAudioStreamType(streamType); }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
        hasSource = true;
    }

    public void prepareAsync() { player.prepareAsync(); }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(FFmpegMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(FFmpegMediaPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(FFmpegMediaPlayer.this);
            }
        });
    }
}
