/*
 * Row saved by the ringtone grid's favourite control and listed by FavoriteActivity; title holds
 * the clip's file name and url the address it streams from.
 */
package media.global.setcallertune;

import com.orm.SugarRecord;

/**
 * A favourite clip, stored by Sugar ORM: its file name (NAME.mp3) and its URL.
 */
public class Fav extends SugarRecord {
    String title;
    String url;
    boolean isplay;

    public Fav() {
    }

    public Fav(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public boolean isplay() {
        return isplay;
    }

    public void setIsplay(boolean isplay) {
        this.isplay = isplay;
    }
}
