/*
 * Lists the stored favourite ringtones and lets each row play its clip, remove it from favourites,
 * or open a full-screen dialog to download, share or set it as ringtone, notification or alarm
 * sound. getView binds a row and wires its listeners. Playback goes through one MediaPlayer field
 * per adapter, so starting a row stops whatever played before, and each row's play flag decides
 * which icon it shows. Downloads are queued with the system DownloadManager from a DownloadTask,
 * which shares the progress dialog and the last download id with a completion receiver registered
 * in the constructor. The set and share actions work on the file a download placed in a fixed
 * subfolder of the public Ringtones directory, and they go ahead only if that file exists.
 */
package media.global.setcallertune;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shared adapter state: favList is replaced on deletion, mediaPlayer holds at most one clip, and
 * progressDialog and downloadId are shared between DownloadTask and downloadReceiver.
 */
public class favadapter extends BaseAdapter {
    Activity activity;
    List<Fav> favList;
    /**
     * Static, so every adapter instance shares it; it is set to 1 on the first play tap and is not
     * reset anywhere in this class.
     */
    public static int play;
    /**
     * Rebuilt on every share tap; it is a field so the chooser call after the version branch can
     * reach whichever intent was built.
     */
    Intent shareIntent;
    /**
     * Null when nothing is loaded; the play handler releases and nulls it before creating another,
     * so at most one clip is held at a time.
     */
    MediaPlayer mediaPlayer;
    /**
     * Replaced by each new DownloadTask; downloadReceiver dismisses whichever one is current.
     */
    ProgressDialog progressDialog;

    public favadapter(FavoriteActivity activity, List<Fav> favList) {
        this.activity = activity;
        this.favList = favList;
        // Registered on the activity at construction, so completion broadcasts reach
        // downloadReceiver even while no download dialog is open; the receiver itself filters them
        // by id.
        activity.registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Cached in each row view's tag; its fields are looked up again on every bind below, so the
     * holder saves only its own allocation.
     */
    class ViewHolder {
        TextView songName, songDuration;
        ImageView playPauseButton, downloadButton, fav;
        LinearLayout llmain;
    }

    @Override
    public int getCount() {
        return favList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Fav, so callers of getItem get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when the list has no recycled row to hand back; a recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(activity);
            convertView = vi.inflate(R.layout.ring_row, parent,
                    false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.downloadButton = convertView
                .findViewById(R.id.download);
        holder.llmain = convertView
                .findViewById(R.id.llmain);
        holder.fav = convertView
                .findViewById(R.id.fav);
        holder.playPauseButton = convertView
                .findViewById(R.id.play_puase);
        holder.songName = convertView.findViewById(R.id.song_name);
        holder.songDuration = convertView
                .findViewById(R.id.song_duration);
        holder.songName.setText(favList.get(position).title);
        holder.fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the stored record by this row's id, then reloads every stored record, so
                // the list and its positions come from the store rather than from removing one
                // entry.
                Fav.findById(Fav.class, favList.get(position).getId()).delete();
                favList = Fav.listAll(Fav.class);
                notifyDataSetChanged();
            }
        });


        // The play flag alone decides the icon, so a recycled view has to be reset to the play
        // icon in the else branch.
        if (favList.get(position).isplay()) {
            holder.playPauseButton.setImageResource(R.mipmap.pause);
            Animation anim = AnimationUtils.loadAnimation(activity,
                    R.anim.clock);
            anim.setRepeatMode(Animation.INFINITE);
        } else {
            holder.playPauseButton.setImageResource(R.mipmap.play);
        }

        holder.downloadButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Full-screen translucent dialog sized from the display metrics; each of
                        // its buttons reads favList at this position when it is tapped.
                        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        dialog.getWindow().setBackgroundDrawableResource(
                                R.color.black_trans);
                        dialog.getWindow().setLayout(width, height);
                        dialog.setCanceledOnTouchOutside(true);

                        dialog.setContentView(R.layout.set_ringtone_layout);

                        ImageView ring_info_phone = dialog.findViewById(R.id.ring_info_phone);
                        ring_info_phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Looks the file up by the row's title in the Ringtones subfolder;
                                // DownloadTask names its file from the URL's last segment plus
                                // .mp3, so the lookup succeeds only when the title equals that
                                // name.
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) +
                                        "/" + "DowRingTune" + "/" + favList.get(position).title;

                                File file = new File(path);
                                if (file.exists()) {
                                    // setDeviceSound reads only the path and the type; the three
                                    // trailing arguments do not affect the result.
                                    setDeviceSound(path, RingtoneManager.TYPE_RINGTONE, null, null, "abc");
                                } else
                                    Toast.makeText(activity, "Please Download Ringtone", Toast.LENGTH_SHORT).show();
                                // The dialog closes whether or not the file was found.
                                dialog.dismiss();
                            }
                        });
                        ImageView ring_info_notifill = dialog.findViewById(R.id.ring_info_notifill);
                        ring_info_notifill.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) +
                                        "/" + "DowRingTune" + "/" + favList.get(position).title;
                                File file = new File(path);
                                if (file.exists()) {
                                    setDeviceSound(path, RingtoneManager.TYPE_NOTIFICATION, null, null, "abc");
                                } else
                                    Toast.makeText(activity, "Please Download Ringtone", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        ImageView ring_info_alerm = dialog.findViewById(R.id.ring_info_alerm);
                        ring_info_alerm.setOnClickListener(new View.OnClickListener() {
                            // Unlike the two handlers above, this path is computed once when the
                            // dialog is built, as a field initializer of the listener, not at tap
                            // time.
                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) +
                                    "/" + "DowRingTune" + "/" + favList.get(position).title;

                            @Override
                            public void onClick(View view) {
                                File file = new File(path);
                                if (file.exists()) {
                                    setDeviceSound(path, RingtoneManager.TYPE_ALARM, null, null, "abc");
                                } else
                                    Toast.makeText(activity, "Please Download Ringtone", Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            }
                        });
                        final ImageView download = dialog.findViewById(R.id.download);
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = favList.get(position).url;
                                // Each tap starts another task; the dialog stays open behind the
                                // progress dialog until the receiver sees the completion.
                                new DownloadTask(activity, url).execute();
                            }
                        });


                        ImageView share = dialog.findViewById(R.id.share);
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) +
                                        "/" + "DowRingTune" + "/" + favList.get(position).title;


                                File file = new File(path);
                                if (file.exists()) {
                                    // On Android 8 and above the file goes out as a content URI
                                    // from FileProvider with the authority package name plus
                                    // .provider, which must match a provider declared for the app;
                                    // older versions attach a plain file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("audio/mp3");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Create By :" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());

                                        Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);

                                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    } else {
                                        shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("audio/mp3");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Create By :" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    }
                                    // The chooser lets the user pick the target app on every
                                    // share.
                                    activity.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                                } else
                                    Toast.makeText(activity, "Please Download Ringtone", Toast.LENGTH_SHORT).show();
                            }
                        });
                        dialog.show();
                    }
                });
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (favList.get(position) != null) {
                    // A flagged row means mediaPlayer holds this row's clip, so it is stopped and
                    // released without a null check.
                    if (favList.get(position).isplay()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        favList.get(position)
                                .setIsplay(false);

                        System.out.println("1"
                                + favList.get(position).isplay());
                    } else {
                        // Stops the clip of any other row before loading this one.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Captured so the prepared callback flags the row it was started for, even
                        // if favList is replaced meanwhile.
                        final Fav fav = favList.get(position);
                        try {
                            mediaPlayer = new MediaPlayer();
                            Log.e("SSS", "onClick: "+favList.get(position).url );
                            // The URL is streamed directly, so playback does not need the
                            // downloaded file.
                            mediaPlayer.setDataSource(favList.get(position).url);
                            // Prepared off the main thread: the clip starts once its stream is ready.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.start();
                                    fav.setIsplay(true);
                                    notifyDataSetChanged();
                                }
                            });
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The stream did not open, so there is nothing to play.
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        // This flag does not survive: the loop below clears it right away.
                        favList.get(position)
                                .setIsplay(true);
                    }
                }
                // After the toggle every flag is cleared, and the tapped row is flagged again only
                // if the player is really playing, or once a clip still preparing starts. At most
                // one row shows the pause icon.
                for (int i = 0; i < favList.size(); i++) {
                    favList.get(i).setIsplay(
                            false);
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        favList.get(position).setIsplay(
                                true);
                    }
                }
                notifyDataSetChanged();
                // Records in the static field that playback has been started at least once.
                if (play == 0) {
                    play = 1;


                }
            }
        });
        return convertView;
    }

    /**
     * Registers the file at url in MediaStore with the flag matching type and makes the new entry
     * the default sound for that type. Any row with the same DATA path is deleted first, so
     * setting the same file twice leaves one entry. Example: TYPE_NOTIFICATION puts
     * IS_NOTIFICATION true and shows Notification Set Successfully before the insert.
     */
    private void setDeviceSound(String url, int type, String title, String type1, String value) {
        File sourceFile = new File(url);
        ContentValues values = new ContentValues();
        // DATA ties the row to the file path; the delete below matches on the same column.
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*"); //paly anything
        String msg;
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            msg = "Ringtone Set Successfully";
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            msg = "Notification Set Successfully";
        } else if (type == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            msg = "Alarm Set Successfully";
        } else {
            // any other type is registered here and once more below
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri otherUri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
            activity.getContentResolver().delete(otherUri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{sourceFile.getAbsolutePath()});
            RingtoneManager.setActualDefaultRingtoneUri(activity, type,
                    activity.getContentResolver().insert(otherUri, values));
            msg = null;
        }
        // Shown before the delete and insert, so the message appears before the MediaStore work is
        // done.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        // getContentUriForPath chooses the audio table that holds this path.
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());

        // Removing the old row first keeps one MediaStore entry per file path.
        activity.getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=?",
                new String[]{sourceFile.getAbsolutePath()});

        // insert returns the new row's URI, which becomes the default for the type below.
        newUri = activity.getContentResolver().insert(newUri, values);

        // Writing the default sound changes system settings, which Android allows only after the
        // user grants the app permission to modify them.
        RingtoneManager.setActualDefaultRingtoneUri(activity, type, newUri);
    }

    /**
     * Asks for one permission under the given request code; the answer arrives in the activity's
     * onRequestPermissionsResult with that code.
     */
    void checkPermission(String permission, int request) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    request);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission},
                    request);
        }
    }

    /**
     * Id of the latest enqueued download. It starts at 0 while the receiver defaults a missing
     * extra to -1, so a broadcast without an id never matches, and a second download overwrites
     * it, so only the latest completion dismisses the progress dialog.
     */
    private long downloadId;


    /**
     * Enqueues one download off the main thread; the task ends as soon as the request is queued,
     * while the system service does the transfer.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        String url;

        public DownloadTask(Activity activiti, String url) {
            this.url = url;
            // Replaces the shared dialog, so downloadReceiver always dismisses the one made last.
            progressDialog = new ProgressDialog(activiti);
            Toast.makeText(activity, "Downloading...", Toast.LENGTH_LONG).show();

            progressDialog.setMessage("Ringtone Is Downloading...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DownloadManager mManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(url));
            // Either Wi-Fi or mobile data may carry the transfer, but not while roaming.
            mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            mRequest.setAllowedOverRoaming(false);
            mRequest.setTitle("Ringtune Downloading Ringtune.mp3");
            mRequest.setDescription("Downloading Ringtune.mp3");
            mRequest.setVisibleInDownloadsUi(true);
            // Takes the text between the last slash and the last dot as the file name: for a URL
            // ending in tones/bell.ogg the name is bell and the file is saved as bell.mp3. The
            // last dot must come after the last slash, or substring throws.
            String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
            // The saved file name is also stored in Glob.fav.
            Glob.fav = name + ".mp3";
            // Saves into the same Ringtones subfolder that the set and share handlers look in.
            mRequest.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_RINGTONES, "/" + "DowRingTune" + "/" + name + ".mp3");
            // enqueue returns the id at once; the completion broadcast carries it back to
            // downloadReceiver.
            downloadId = mManager.enqueue(mRequest);
            Log.d("sdlkjhfgsg", "" + downloadId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing happens when the task ends; the progress dialog stays up until the
            // completion broadcast.
            super.onPostExecute(aVoid);


        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so the dialog is showing while the
            // request is queued.
            progressDialog.show();
            super.onPreExecute();
        }
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no id.
            long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == ref) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Download Completed", Toast.LENGTH_LONG).show();
            }
        }
    };
}
