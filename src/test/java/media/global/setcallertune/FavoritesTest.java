/*
 * Drives FavoriteActivity under Robolectric with two saved favourites and checks the list, the
 * preview player, and the options dialog's download, set-as and share actions. Setup runs
 * AsyncTasks inline and makes every stream ready at once. It also mounts fake external storage and
 * empties FileProvider's static cache, so each test resolves paths against its own storage root.
 * The tests click row controls, then inspect DownloadManager, toasts, dialogs, Settings.System and
 * the activities started.
 */
package media.global.setcallertune;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Only the last segment, lehenga.mp3, matters to the assertions; the second favourite swaps in
     * senorita for that name.
     */
    static final String URL = "http://ringtones.example//media//images//callerinfoPopular//lehenga.mp3";
    FavoriteActivity screen;
    ListView list;

    @Before
    public void twoFavourites() throws Exception {
        // Runs AsyncTask work on the calling thread, so any task the screen starts finishes inside
        // the call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every stream reports 185000 ms of length and no preparation delay, so prepareAsync
        // completes at the next main-looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        // The phone's storage: public folders inside external storage, which FileProvider serves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts the public folders at the external storage root, so DIRECTORY_RINGTONES resolves
        // inside this test's storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Saved before the activity starts because the screen reads the table only in onCreate;
        // insertion order puts lehenga in row 0 and senorita in row 1.
        new Fav("lehenga.mp3", URL).save();
        new Fav("senorita.mp3", URL.replace("lehenga", "senorita")).save();
        screen = Robolectric.setupActivity(FavoriteActivity.class);
        list = screen.findViewById(R.id.favList);
        // The screen asked for the storage permission; the tests look at what starts after that.
        shadowOf(screen).clearNextStartedActivities();
    }

    /**
     * Builds the row with no recycled view, so every call reflects the adapter's current data.
     */
    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Opens row 0's options dialog through its download control and returns the newest dialog
     * shown.
     */
    Dialog options() {
        row(0).findViewById(R.id.download).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Where the download request must put lehenga.mp3: a DowRingTune folder inside the public
     * Ringtones directory.
     */
    static File ringtoneFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "DowRingTune/lehenga.mp3");
    }

    /** The download's part: DownloadManager puts the file where the request said. */
    void downloaded() throws Exception {
        File file = ringtoneFile();
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    @Test
    public void listsFavouritesAndRemovesOne() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("lehenga.mp3", ((TextView) row(0).findViewById(R.id.song_name)).getText().toString());
        // On this screen the favourite control removes the favourite: row 1 moves up to row 0.
        row(0).findViewById(R.id.fav).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("senorita.mp3", ((TextView) row(0).findViewById(R.id.song_name)).getText().toString());
        // Checks the stored table as well as the adapter.
        assertEquals(1, Fav.listAll(Fav.class).size());
    }

    int playIcon(int position) {
        // Reads which drawable resource the play control was last given, R.mipmap.play or
        // R.mipmap.pause.
        return shadowOf(((ImageView) row(position).findViewById(R.id.play_puase)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseTogglesTheIconWithoutWaitingForTheStream() {
        // The stream takes two seconds to be ready; the tap returns at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 2000));
        // Elapsed uptime must stay below the 2000 ms preparation delay, so the tap is not allowed
        // to wait for the stream.
        long tapped = SystemClock.uptimeMillis();
        row(0).findViewById(R.id.play_puase).performClick();
        assertTrue(SystemClock.uptimeMillis() - tapped < 2000);
        // Advancing the looper by the delay lets the prepared callback run and switch the icon to
        // pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.mipmap.pause, playIcon(0));
        // A second tap on the same row stops it, and the icon returns to play at once.
        row(0).findViewById(R.id.play_puase).performClick();
        assertEquals(R.mipmap.play, playIcon(0));
    }

    @Test
    public void aFavouriteThatFailsToOpenIsNotPlayed() {
        // setDataSource throws for lehenga's URL, so row 0 must not start, while row 1, tapped
        // afterwards, must still play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("no network"));
        row(0).findViewById(R.id.play_puase).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.mipmap.play, playIcon(0));
        row(1).findViewById(R.id.play_puase).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.mipmap.pause, playIcon(1));
    }

    @Test
    public void downloadGoesToDownloadManagerAndItsCompletionClosesTheDialog() {
        // Inside the options dialog, the download control hands one request to DownloadManager and
        // shows a progress dialog.
        options().findViewById(R.id.download).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri destination = shadowOf(shadowOf(downloads).getRequest(0)).getDestination();
        // The destination must equal ringtoneFile exactly, inside the fake storage root.
        assertEquals(ringtoneFile(), new File(destination.getPath()));
        // Glob.fav records the file name that was requested.
        assertEquals("lehenga.mp3", Glob.fav);
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());

        // A completion carrying id 1 is ignored; only id 0, the id the single enqueued request
        // received, closes the dialog.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();
        // The matching completion closes the dialog and shows the completion toast.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's media store: it takes each sound file and gives it a content URI. */
    static class MediaStoreOfThePhone extends ContentProvider {
        int rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        /**
         * Each insert answers the table URI plus the next id from rows, so the n-th sound inserted
         * ends in /n.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void setsTheDefaultSoundsOnlyOnceDownloaded() throws Exception {
        // Registered under the media authority, so the screen's inserts into the media store reach
        // this provider.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreOfThePhone());
        // Each index pairs a dialog control with the system setting it must write and the toast it
        // must show.
        int[] controls = {R.id.ring_info_phone, R.id.ring_info_notifill, R.id.ring_info_alerm};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] messages = {"Ringtone Set Successfully", "Notification Set Successfully", "Alarm Set Successfully"};
        for (int i = 0; i < controls.length; i++) {
            options().findViewById(controls[i]).performClick();
            // Before the file exists, every control shows the same refusal and leaves its setting
            // unset.
            assertEquals("Please Download Ringtone", ShadowToast.getTextOfLatestToast());
            assertNull(Settings.System.getString(screen.getContentResolver(), settings[i]));
        }
        // Only once the file is in place do the controls insert it and write the returned URI.
        downloaded();
        for (int i = 0; i < controls.length; i++) {
            options().findViewById(controls[i]).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // Ids 1, 2 and 3 follow the ringtone, notification, alarm order because each press
            // inserts one new row; the middle segment of the URI is not checked.
            assertTrue(Settings.System.getString(screen.getContentResolver(), settings[i]).matches("content://media/.*/audio/media/" + (i + 1)));
        }
    }

    @Test
    public void sharesTheDownloadedFileThroughTheProvider() throws Exception {
        // Share also needs the downloaded file; until it exists, no activity starts.
        options().findViewById(R.id.share).performClick();
        assertEquals("Please Download Ringtone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        downloaded();
        options().findViewById(R.id.share).performClick();
        // Expects a chooser wrapping the share intent, whose stream is the app's FileProvider URI:
        // the root named ringtones, then the path inside the Ringtones folder.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://media.global.setcallertune.provider/ringtones/DowRingTune/lehenga.mp3", stream.toString());
    }
}
