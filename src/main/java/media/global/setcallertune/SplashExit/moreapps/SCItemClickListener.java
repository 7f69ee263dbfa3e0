/*
 * Callback through which a list adapter passes on the URL of a tapped app entry.
 */
package media.global.setcallertune.SplashExit.moreapps;

public interface SCItemClickListener {
    void onSCItemClick(String url);
}
