/*
 * Holds one grid cell's state: RingtoneAdapter reads url and duration to fill the cell, and flips
 * playing so that at most one item of its list is true.
 */
package media.global.setcallertune;

/**
 * One clip of a tab's grid: its URL, its duration text (null when the clip did not load or none is
 * cached) and whether it is playing.
 */
public class RingtoneItem {
    private String url;
    private String duration;
    private boolean playing;

    public RingtoneItem(String url, String duration, boolean playing) {
        this.url = url;
        this.duration = duration;
        this.playing = playing;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
