package playback;

/**
 * Stand-in (stubs/) for the video engine, a renderer that is not rebuilt: it holds the media URL,
 * the play state, the item index and the position, and draws nothing.
 */
public class PlaybackEngine {
    private String mediaUrl;
    private boolean playing;
    private int itemIndex;
    private long position;

    public void setMediaUrl(String url) {
        mediaUrl = url;
        itemIndex = 0;
        position = 0;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void play() {
        playing = mediaUrl != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int index, long ms) {
        itemIndex = index;
        position = ms;
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getCurrentItemIndex() {
        return itemIndex;
    }

    public void release() {
        stop();
        mediaUrl = null;
    }
}
