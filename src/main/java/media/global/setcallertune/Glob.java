package media.global.setcallertune;

/**
 * Process-wide values shared between screens.
 */
public class Glob {
    // File name (NAME.mp3) of the most recently requested download.
    public static String fav;
}
