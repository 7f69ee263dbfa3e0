/*
 * Turns a fixed name list into clip URLs and shows the clips in a grid with their lengths.
 * onCreateView fills urls and, when online, starts LoadRingtonesTask. The task's doInBackground
 * measures every clip into ringtones, and onPostExecute hands them to a RingtoneAdapter on the
 * main thread. ringtoneNames is public and static, so any code reading it sees the latest
 * assignment. onDestroy stops the adapter's shared static player.
 */
package media.global.setcallertune.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import media.global.setcallertune.R;
import media.global.setcallertune.RingtoneActivity;
import media.global.setcallertune.RingtoneAdapter;
import media.global.setcallertune.RingtoneItem;

/**
 * Popular tab: builds a fixed list of clip URLs and shows them in a grid, with the duration
 * measured for each clip.
 */
public class Tab1 extends Fragment {
    /**
     * Filled off the main thread in doInBackground and passed to the adapter only in
     * onPostExecute.
     */
    ArrayList<RingtoneItem> ringtones = new ArrayList<RingtoneItem>();
    private GridView ringtoneList;
    /**
     * Each URL is this base, then a name from ringtoneNames, then ".mp3".
     */
    String baseUrl = "http://ringtones.example//media//images//callerinfoPopular//";
    ArrayList<String> urls;
    public static String ringtoneNames[];

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab1, container, false);
        // Reassigned on every onCreateView. Index i here matches urls index i.
        ringtoneNames = new String[]{"lehenga", "o_saki_saki", "pachtaoge_ringtone", "bad_boy_-_saaho",
                "saaho_psycho_saiyaan", "duniyaa_-luka_chhupi", "pubg_best_ringtone", "tera_ban_jaunga", "sahoo_bangbang_short",
                "mere_mehboob_tiktok", "yaari_tony_kakkar", "pubg_alanwalker_song", "meri_good_morning", "teri_mitti_kesari", "jo_bheji_thi_duaa_", "kgf_maa_theme",
                "hawa_banke", "i_love_you_mummy", "yaara_teri_yaari_ko", "senorita", "pikachu_latest", "sugar__brownies", "kabir_singh_bekhyali"};
        urls = new ArrayList<>();
        for (int i = 0; i < ringtoneNames.length; i++) {
            Log.d("sdsdh", "dsf" + baseUrl + ringtoneNames[i] + ".mp3");
            urls.add(baseUrl + ringtoneNames[i] + ".mp3");
        }
        // Without a network the task never runs, so the grid gets no adapter and stays empty.
        if (isNetworkAvailable()) {
            new LoadRingtonesTask().execute();
        } else {
            Toast.makeText(getContext(), "Please Connect Internet..", Toast.LENGTH_LONG).show();
        }
        // Assigned after execute() and still in time, because onPostExecute is queued on the main
        // thread and runs only after onCreateView returns.
        ringtoneList = rootView.findViewById(R.id.ringtoneList);
        return rootView;
    }

    /**
     * Loads the clip with a blocking MediaPlayer.prepare() over the network, so it is called only
     * from doInBackground. Returns null when loading throws an IOException.
     */
    private String getDurationString(String url) {
        String result = null;

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // The clip did not load, so it has no duration to read.
            mediaPlayer.release();
            return null;
        }
        long lTime = mediaPlayer.getDuration();
        // Duration is in milliseconds. For 65000 this gives seconds "5" and minutes "1", which the
        // code below formats as "01:05".
        String seconds = String.valueOf(lTime % 60000 / 1000);
        String minutes = String.valueOf(lTime / 60000);
        // Pads single-digit seconds with a zero. Minutes always get exactly one leading zero.
        if (seconds.length() == 1) {
            result = "0" + minutes + ":0" + seconds;
        } else {
            result = "0" + minutes + ":" + seconds;
        }
        mediaPlayer.release();
        return result;
    }


    private class LoadRingtonesTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        protected void onPreExecute() {
            progressDialog.setMessage("Wait..");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it
            // after every clip has been measured.
            progressDialog.setCancelable(false);
            progressDialog.show();
            Log.e("DD2", "onPostExecute1: ");
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            int i;
            // Cleared first so that running the task again does not append a second copy of the
            // items.
            ringtones.clear();
            for (i = 0; i < ringtoneNames.length; i++) {
                // Measured here: the cached Status_i keys belong to Tab2's clips.
                ringtones.add(new RingtoneItem(urls.get(i), getDurationString(urls.get(i)), false));
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            Log.e("DD2", "onPostExecute3: ");
            // The cast requires the host activity to be a RingtoneActivity. Items whose clip
            // failed to load carry a null duration.
            ringtoneList.setAdapter(new RingtoneAdapter((RingtoneActivity) getActivity(), ringtones));
            Log.e("DD2", "onPostExecute2: ");

            super.onPostExecute(file_url);
        }
    }

    public boolean isNetworkAvailable() {
        // True while the active network is connected or connecting, and false when there is no
        // active network.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        // The player is static on RingtoneAdapter and shared by the tabs, so destroying this tab
        // stops any clip still playing.
        if (RingtoneAdapter.mediaPlayer != null && RingtoneAdapter.mediaPlayer.isPlaying()) {
            RingtoneAdapter.mediaPlayer.stop();
        }
        super.onDestroy();
    }
}
