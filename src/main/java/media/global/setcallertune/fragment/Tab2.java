/*
 * Shows a fixed list of clips in a grid with their durations, caching those durations in default
 * SharedPreferences. onCreateView builds urls and starts CacheRingtonesTask. In doInBackground the
 * task either measures each clip and stores it as Status_i, with the count in Status_size, or
 * rebuilds the items from those keys. onPostExecute then sets the adapter on the grid. The cache
 * is keyed by index alone, so it matches only while the name list keeps its order and length.
 */
package media.global.setcallertune.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import media.global.setcallertune.R;
import media.global.setcallertune.RingtoneActivity;
import media.global.setcallertune.RingtoneAdapter;
import media.global.setcallertune.RingtoneItem;

public class Tab2 extends Fragment {

    ArrayList<RingtoneItem> ringtones = new ArrayList<RingtoneItem>();
    private GridView ringtoneList;
    String baseUrl = "http://ringtones.example//media//images//callerinfoPopular//";
    ArrayList<String> urls;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab1, container, false);
        // The order matters, because cached durations are matched to URLs by position, not by
        // name.
        String[] ringtoneNames = {"yaari","willy_william-voodoo","ummon_hiyonat","hawa_banke-_darshan","turkish_tone_2018","tu_mera_hai_sanam","krishna_flute",
                "maa_o_meri_maa","cradles","chale_aana_2019","tere_bina_jeena_saza","o_mehandi_pyar_wali","photo_theme_music","in_the_end","mile_ho_tum_humko_","ahadevark",
                "dil_mein_ho_tum","papa_love_you_papa","kabir_singh_new_song","sacchiyan_mohabbatan","ek_hazaro_mein-flute","kul_dj_kantik","vaaste","mera_dil_bhi_kitna",
                "joker_bgm_2019","arabian_night_2019","mera_bhai_tu","maa_ka_phone"};

        urls = new ArrayList<>();

        for (int i = 0; i < ringtoneNames.length; i++) {
            urls.add(baseUrl + ringtoneNames[i] + ".mp3");
        }
        // With no network there is no task and the grid stays empty, even when durations are
        // already cached.
        if(isNetworkAvailable()) {
            new CacheRingtonesTask().execute();
        }else {
            Toast.makeText(getContext(),"Please Connect Internet..",Toast.LENGTH_SHORT).show();
        }
        // Assigned before onPostExecute can use it, since that callback is queued on the main
        // thread behind onCreateView.
        ringtoneList = rootView.findViewById(R.id.ringtoneList);
        return rootView;
    }

    /**
     * Fetches the clip with a blocking prepare(), so it is called only from doInBackground. A null
     * result means the clip could not be loaded.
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
        // Whole seconds within the minute: 185000 % 60000 / 1000 = 5.
        String seconds = String.valueOf((lTime % 60000) / 1000);
        // Full result for 185000 ms: minutes "3", seconds "5", giving "03:05".
        String minutes = String.valueOf((lTime / 60000));
        if (seconds.length() == 1) {
            result = "0" + minutes + ":0" + seconds;
        } else {
            result = "0" + minutes + ":" + seconds;
        }
        mediaPlayer.release();
        return result;
    }


    private class CacheRingtonesTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            int i;
            // Uses the app's default preferences file, so the Status_ keys share it with any other
            // default-preference values.
            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // A missing key reads as 0, which selects the measuring branch.
            int size = mSharedPref.getInt("Status_size", 0);
            RingtoneItem rt;
            // First load: measure each duration and cache it; later loads read the cached values
            if (size == 0) {
                SharedPreferences.Editor editor = mSharedPref.edit();
                boolean measured = true;
                for (i = 0; i < urls.size(); i++) {
                    String duration = getDurationString(urls.get(i));
                    // Stays true only if every duration in the loop came back non-null.
                    measured &= duration != null;

                    rt = new RingtoneItem(urls.get(i), duration, false);
                    // Key Status_i pairs with urls index i.
                    editor.putString("Status_" + i, duration);
                    ringtones.add(rt);
                }
                // The stored count equals the number of URLs measured in this run.
                editor.putInt("Status_size", ringtones.size());
                // commit() writes synchronously, which is acceptable because doInBackground runs
                // off the main thread. A clip that did not load leaves all uncached, so the next
                // load measures again.
                if (measured) {
                    editor.commit();
                }
            } else {
                // Only this branch clears the list. The measuring branch appends to whatever the
                // list already holds.
                ringtones.clear();
                // The cached count bounds this loop while urls.get(i) supplies each URL, so
                // Status_size must not exceed the current number of URLs. Each item takes the
                // cached string for its index, or null if that key is absent.
                for (i = 0; i < size; i++) {
                    rt = new RingtoneItem(urls.get(i), mSharedPref.getString("Status_" + i, null), false);
                    ringtones.add(rt);

                }
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            // The cast requires the host activity to be a RingtoneActivity.
            ringtoneList.setAdapter(new RingtoneAdapter((RingtoneActivity) getActivity(), ringtones));
            super.onPostExecute(file_url);

        }
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is connected or still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onDestroy() {
        // Stops the static player shared through RingtoneAdapter, if one exists and is playing.
        if (RingtoneAdapter.mediaPlayer != null && RingtoneAdapter.mediaPlayer.isPlaying()) {
            RingtoneAdapter.mediaPlayer.stop();
        }
        super.onDestroy();
    }
}
