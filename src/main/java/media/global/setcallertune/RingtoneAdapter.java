/*
 * Backs one tab's grid: each cell shows a clip named by its URL's last segment, its duration, a
 * play control and a favourite control. Playback goes through the static mediaPlayer that all
 * adapters share. A tap releases whatever player exists and clears this list's playing flags;
 * unless the tapped clip was the one playing, it then streams the new clip. The item is marked
 * playing only once its stream is prepared, and the favourite control saves a Fav row.
 */
package media.global.setcallertune;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A tab's grid of clips: each cell plays or pauses its clip and adds it to the favourites.
 */
public class RingtoneAdapter extends BaseAdapter {
    // Shared by every tab, so only one clip plays at a time.
    public static MediaPlayer mediaPlayer;
    RingtoneActivity activity;
    ArrayList<RingtoneItem> ringtones;

    public RingtoneAdapter(RingtoneActivity activity, ArrayList<RingtoneItem> ringtones) {
        this.activity = activity;
        this.ringtones = ringtones;
    }

    @Override
    public int getCount() {
        return ringtones.size();
    }

    @Override
    public Object getItem(int position) {
        return ringtones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when the grid offers one; every view in it is rebound below,
        // so nothing from its old position survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ringtone_item, parent, false);
        }
        final RingtoneItem item = ringtones.get(position);
        // The last URL segment, for example lehenga.mp3, names the clip and its downloaded file.
        final String title = item.getUrl().substring(item.getUrl().lastIndexOf('/') + 1);
        ((TextView) convertView.findViewById(R.id.song_name)).setText(title.substring(0, title.lastIndexOf('.')));
        ((TextView) convertView.findViewById(R.id.song_duration)).setText(item.getDuration());
        ImageView playPauseButton = convertView.findViewById(R.id.play_puase);
        // The icon follows the item's flag, not the player, so a clip whose stream is still
        // preparing still shows play.
        playPauseButton.setImageResource(item.isPlaying() ? R.mipmap.pause : R.mipmap.play);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the flags are cleared below, because this value decides whether the
                // tap stops a clip or starts one.
                boolean wasPlaying = item.isPlaying();
                // Any existing player is released first, including one started by another tab, so
                // starting a clip also stops the previous one.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Every item of this list is reset, so after onPrepared at most one of them is
                // true.
                for (RingtoneItem ringtone : ringtones) {
                    ringtone.setPlaying(false);
                }
                // Example: cell 0 plays and cell 0 is tapped, so the player is released and
                // nothing new starts; if cell 1 is tapped instead, cell 1's clip is streamed.
                if (!wasPlaying) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(item.getUrl());
                        // Prepared off the main thread: the clip starts once its stream is ready,
                        // unless the screen has gone by then.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                // The callback can arrive after the screen is destroyed; then the
                                // clip neither starts nor marks its item.
                                if (!activity.isDestroyed()) {
                                    player.setLooping(true);
                                    player.start();
                                    item.setPlaying(true);
                                    // Second refresh: the one at the end of onClick already ran,
                                    // with every icon on play.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // When the data source fails, nothing plays and the icons stay on play;
                        // the unprepared player stays in mediaPlayer until the next tap releases
                        // it.
                        e.printStackTrace();
                    }
                }
                notifyDataSetChanged();
            }
        });
        convertView.findViewById(R.id.fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inserts a new row, so tapping twice saves the clip twice.
                new Fav(title, item.getUrl()).save();
                Toast.makeText(activity, "Added to Favourite", Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}
