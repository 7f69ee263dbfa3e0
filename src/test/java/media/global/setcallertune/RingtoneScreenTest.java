/*
 * Runs RingtoneActivity under Robolectric with every stream ready at once and checks each tab's
 * grid. It covers clip counts, names, durations, Tab2's preference cache, the offline toast,
 * one-clip-at-a-time preview and the favourite control. Each test resets the shared
 * RingtoneAdapter.mediaPlayer so that a player left by an earlier test cannot leak in. The helpers
 * find a tab's GridView among the fragment manager's fragments and rebuild cells straight from its
 * adapter.
 */
package media.global.setcallertune;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import media.global.setcallertune.fragment.Tab1;
import media.global.setcallertune.fragment.Tab2;
import media.global.setcallertune.fragment.Tab3;

@RunWith(RobolectricTestRunner.class)
public class RingtoneScreenTest {

    @Before
    public void phone() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The device's media player: every clip lasts 3 minutes 5 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        RingtoneAdapter.mediaPlayer = null;
    }

    static ActivityController<RingtoneActivity> open() {
        ActivityController<RingtoneActivity> screen = Robolectric.buildActivity(RingtoneActivity.class).setup();
        // Idling runs whatever the tabs posted to the main looper before any grid is inspected.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    static GridView grid(RingtoneActivity screen, Class<? extends Fragment> tab) {
        // Only fragments already added are found; the pager builds a page only when it is the
        // current page or next to it.
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        for (Fragment fragment : tabs) {
            if (tab.isInstance(fragment)) {
                return (GridView) fragment.getView();
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    static View cell(GridView grid, int position) {
        // Builds the cell with no recycled view, so it shows the item's current state.
        return grid.getAdapter().getView(position, null, grid);
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    static void tapPlay(GridView grid, int position) {
        cell(grid, position).findViewById(R.id.play_puase).performClick();
        // Idling after the tap lets prepareAsync's callback run, so the playing state is visible
        // straight away.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Shared base of the tabs' clip URLs; the DataSource keys below are built from it so the media
     * info provider can tell clips apart.
     */
    static final String CLIPS = "http://ringtones.example//media//images//callerinfoPopular//";

    @Test
    public void eachTabShowsItsClipsDurationsAndTab2CachesItsOwn() {
        // The first clips of Tab1 and Tab3 last 1 minute 5 seconds, every other clip 3:05.
        Set<DataSource> shortClips = Set.of(DataSource.toDataSource(CLIPS + "lehenga.mp3"), DataSource.toDataSource(CLIPS + "best_iphone_x.mp3"));
        // lehenga.mp3 and best_iphone_x.mp3 last 65000 ms, shown as 01:05; all other clips last
        // 185000 ms, which is 185 s, 3 min 5 s, shown as 03:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(shortClips.contains(source) ? 65000 : 185000, 0));
        RingtoneActivity screen = open().get();
        GridView tab2 = grid(screen, Tab2.class);
        // Tab2 has 28 clips; the last one, at index 27, shows as maa_ka_phone with its extension
        // dropped.
        assertEquals(28, tab2.getAdapter().getCount());
        assertEquals("03:05", text(cell(tab2, 27), R.id.song_duration));
        assertEquals("maa_ka_phone", text(cell(tab2, 27), R.id.song_name));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        // The cache holds the list size under Status_size and each duration under Status_ plus its
        // index, for example Status_27 holding 03:05.
        assertEquals(28, preferences.getInt("Status_size", 0));
        assertEquals("03:05", preferences.getString("Status_27", null));

        // A second screen in the same test reads the same preferences; Tab1 and Tab3 still have 23
        // clips each, each starting with a 01:05 clip.
        RingtoneActivity later = open().get();
        GridView tab1 = grid(later, Tab1.class);
        assertEquals(23, tab1.getAdapter().getCount());
        assertEquals("01:05", text(cell(tab1, 0), R.id.song_duration));
        ((ViewPager) later.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        GridView tab3 = grid(later, Tab3.class);
        assertEquals(23, tab3.getAdapter().getCount());
        assertEquals("01:05", text(cell(tab3, 0), R.id.song_duration));
    }

    @Test
    public void aClipThatFailsToLoadHasNoDurationAndNothingIsCached() {
        // yaari.mp3 fails to load: its cell, Tab2's first, shows no duration, the next cell still
        // shows 03:05, and Tab2 saves no cache at all rather than a partial one.
        ShadowMediaPlayer.addException(DataSource.toDataSource(CLIPS + "yaari.mp3"), new IOException("no network"));
        RingtoneActivity screen = open().get();
        GridView tab2 = grid(screen, Tab2.class);
        assertEquals("", text(cell(tab2, 0), R.id.song_duration));
        assertEquals("03:05", text(cell(tab2, 1), R.id.song_duration));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(screen).getInt("Status_size", 0));
    }

    @Test
    public void withoutNetworkEachTabToastsAndHasNoGrid() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each tab is expected to toast and leave its grid without an
        // adapter.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RingtoneActivity screen = open().get();
        assertEquals("Please Connect Internet..", ShadowToast.getTextOfLatestToast());
        assertNull(grid(screen, Tab1.class).getAdapter());
        assertNull(grid(screen, Tab2.class).getAdapter());
    }

    @Test
    public void previewPlaysOneClipAtATimeAndStopsWhenTheTabGoes() {
        ActivityController<RingtoneActivity> screen = open();
        GridView tab1 = grid(screen.get(), Tab1.class);
        // The first tap starts clip 0 on the shared player; the second tap on the same clip
        // releases it, leaving mediaPlayer null.
        tapPlay(tab1, 0);
        assertTrue(RingtoneAdapter.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, shadowOf(((ImageView) cell(tab1, 0).findViewById(R.id.play_puase)).getDrawable()).getCreatedFromResId());
        tapPlay(tab1, 0);
        assertNull(RingtoneAdapter.mediaPlayer);
        assertEquals(R.mipmap.play, shadowOf(((ImageView) cell(tab1, 0).findViewById(R.id.play_puase)).getDrawable()).getCreatedFromResId());

        // Tapping clip 1 while clip 0 plays switches clips: only item 1 is flagged, and the shared
        // player's data source is item 1's URL.
        tapPlay(tab1, 0);
        tapPlay(tab1, 1);
        assertFalse(((RingtoneItem) tab1.getAdapter().getItem(0)).isPlaying());
        assertTrue(((RingtoneItem) tab1.getAdapter().getItem(1)).isPlaying());
        assertEquals(DataSource.toDataSource(((RingtoneItem) tab1.getAdapter().getItem(1)).getUrl()),
                shadowOf(RingtoneAdapter.mediaPlayer).getDataSource());

        // Pausing, stopping and destroying the screen must leave the shared player present but not
        // playing.
        screen.pause().stop().destroy();
        assertFalse(RingtoneAdapter.mediaPlayer.isPlaying());
    }

    @Test
    public void favouriteControlSavesTheClip() {
        GridView tab1 = grid(open().get(), Tab1.class);
        // The stored title is the full file name, extension included, and url is the clip URL
        // unchanged.
        cell(tab1, 0).findViewById(R.id.fav).performClick();
        List<Fav> favs = Fav.listAll(Fav.class);
        assertEquals(1, favs.size());
        assertEquals("lehenga.mp3", favs.get(0).title);
        assertEquals(CLIPS + "lehenga.mp3", favs.get(0).url);
    }
}
