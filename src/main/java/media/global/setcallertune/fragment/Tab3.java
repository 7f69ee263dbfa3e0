/*
 * Measures every clip again each time the view is created, with nothing cached between loads.
 * onCreateView joins the base path with each name from the local array, starts LoadRingtonesTask
 * when online, and looks up the grid. onPostExecute then attaches a RingtoneAdapter. onDestroy
 * halts the static player that RingtoneAdapter shares across tabs.
 */
package media.global.setcallertune.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Third tab: a fixed list of clip URLs shown in a grid, with the duration measured for each clip.
 */
public class Tab3 extends Fragment {
    /**
     * Rebuilt in doInBackground and read by the adapter only after onPostExecute.
     */
    ArrayList<RingtoneItem> ringtones = new ArrayList<RingtoneItem>();
    private GridView ringtoneList;
    /**
     * Each clip URL is this base, then a name, then ".mp3".
     */
    String baseUrl = "http://ringtones.example//media//images//callerinfoPopular//";
    ArrayList<String> urls;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the tab1 layout, which supplies the ringtoneList grid.
        View rootView = inflater.inflate(R.layout.tab1, container, false);
        String[] ringtoneNames = {"best_iphone_x","suicide_squad_joker","yaara_mamta_sharma","teri_meri_kahani_","post_malone_rockstar",
                "namo_namo-kedarnath_","love_me_like_you_do","rehna_tu_pal_pal","hume_tumse_pyar_2019","teri_ban_jaungi_tuls","kaun_tujhe_yu",
                "khuda_ki_inayat_hain","shiv_tande","tere_jaisa_yaar_ver2","radhe_radhe_","mera_bhola_bhandari","iphone_6","enni_soni","samsung_galaxy_s10",
                "khairiyat_arijit","let_me_love_you","tom_and_jerry_satbir","pal_pal_dil_ke_pass_"};

        urls = new ArrayList<>();

        for (int i = 0; i < ringtoneNames.length; i++) {
            urls.add(baseUrl + ringtoneNames[i] + ".mp3");
        }
        // When offline only a toast appears, and the grid is left without an adapter.
        if(isNetworkAvailable()) {
            new LoadRingtonesTask().execute();
        }else {
            Toast.makeText(getContext(),"Please Connect Internet..",Toast.LENGTH_LONG).show();
        }
        // Assigned before onPostExecute can use it, because that callback waits on the main thread
        // until onCreateView has returned.
        ringtoneList = rootView.findViewById(R.id.ringtoneList);
        return rootView;
    }

    /**
     * Opens the clip over the network with a blocking prepare(), so each full load costs one fetch
     * per URL. Returns null on an IOException.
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
        String seconds = String.valueOf((lTime % 60000) / 1000);
        String minutes = String.valueOf((lTime / 60000));
        // For example, 9000 ms gives seconds "9" and minutes "0", so the padded result is "00:09".
        // 42000 ms gives "00:42".
        if (seconds.length() == 1) {
            result = "0" + minutes + ":0" + seconds;
        } else {
            result = "0" + minutes + ":" + seconds;
        }
        mediaPlayer.release();
        return result;
    }


    private class LoadRingtonesTask extends AsyncTask<String, String, String> {
        /**
         * Built in onCreateView through getContext(), while the fragment is attached.
         */
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        protected void onPreExecute() {
            progressDialog.setMessage("Wait..");
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled, so the user waits until every URL has been measured.
            progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            int i;

            // Clearing first stops the items being duplicated if the task runs again on the same
            // fragment.
            ringtones.clear();
            // Bounded by urls.size(), so each URL built in onCreateView yields exactly one item.
            for (i = 0; i < urls.size(); i++) {
                // Measured here: the cached Status_i keys belong to Tab2's clips.
                ringtones.add(new RingtoneItem(urls.get(i), getDurationString(urls.get(i)), false));
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            // The cast fails unless the host is a RingtoneActivity. A null duration is passed
            // through unchanged.
            ringtoneList.setAdapter(new RingtoneAdapter((RingtoneActivity) getActivity(), ringtones));
            super.onPostExecute(file_url);

        }
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onDestroy() {
        // Halts playback on the shared static player, if there is one, when this tab is destroyed.
        if (RingtoneAdapter.mediaPlayer != null && RingtoneAdapter.mediaPlayer.isPlaying()) {
            RingtoneAdapter.mediaPlayer.stop();
        }
        super.onDestroy();
    }
}
