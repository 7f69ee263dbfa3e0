/*
 * Immutable value built by ad_StartingActivity's loader from each JSON object's title, logo_img
 * and url, and read by the more-apps adapters through its getters.
 */
package media.global.setcallertune.SplashExit.moreapps;

/**
 * One app of the more-apps list, as the service sends it.
 */
public class MoreHolder {

    private String title;
    private String logo_img;
    private String url;

    public MoreHolder(String title, String logo_img, String url) {
        this.title = title;
        this.logo_img = logo_img;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public String getUrl() {
        return url;
    }
}
