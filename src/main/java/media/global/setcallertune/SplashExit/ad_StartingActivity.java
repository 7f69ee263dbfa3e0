/*
 * Start screen that fills a three-column grid from the shared Apis.apps_list and, when that list
 * is empty, fetches it in the background. The fetch appends to that same list and tells the
 * adapter to redraw, so the close screen later shows the same rows. A cell tap opens the app's
 * url, the start button opens the ringtone tabs, and back goes to the close screen instead of
 * leaving.
 */
package media.global.setcallertune.SplashExit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import media.global.setcallertune.R;
import media.global.setcallertune.RingtoneActivity;
import media.global.setcallertune.SplashExit.moreapps.Apis;
import media.global.setcallertune.SplashExit.moreapps.MoreHolder;
import media.global.setcallertune.SplashExit.moreapps.SCAdapter;
import media.global.setcallertune.SplashExit.moreapps.SCItemClickListener;

/**
 * The start screen: the more apps loaded from the service, and a button to the ringtone screen.
 */
public class ad_StartingActivity extends Activity implements SCItemClickListener {
    SCAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_start);
        RecyclerView rvApps = findViewById(R.id.rvApps);
        rvApps.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SCAdapter(this, Apis.apps_list);
        rvApps.setAdapter(adapter);
        // Only an empty list starts a fetch, so coming back after a successful load reuses the
        // rows; after a failed load the list is still empty, and the next creation tries again.
        if (Apis.apps_list.isEmpty()) {
            new LoadAppsTask().execute();
        }
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ad_StartingActivity.this, RingtoneActivity.class));
            }
        });
    }

    @Override
    public void onSCItemClick(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so this screen stays in the task below the close screen, whose
        // exit button ends the whole app.
        startActivity(new Intent(this, ad_CloseActivity.class));
    }

    /**
     * Asks the service for this app's list, a JSON array of {title, logo_img, url}; on failure the
     * list stays empty.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<MoreHolder>> {

        @Override
        protected ArrayList<MoreHolder> doInBackground(Void... voids) {
            ArrayList<MoreHolder> apps = new ArrayList<>();
            // The request goes to Apis.Host followed directly by Apis.GLOB_ID; try-with-resources
            // closes the stream whether the read succeeds or fails.
            try (InputStream in = new URL(Apis.Host + Apis.GLOB_ID).openStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream, copying only the n bytes
                // filled on each pass.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(body.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject app = array.getJSONObject(i);
                    // getString throws when a key is missing, which sends the whole load to the
                    // catch below.
                    apps.add(new MoreHolder(app.getString("title"), app.getString("logo_img"), app.getString("url")));
                }
            } catch (Exception e) {
                Log.e("MoreApps", "more apps not loaded", e);
                // Clearing drops any apps parsed before the failure, so a single bad element gives
                // an empty list rather than a partial one.
                apps.clear();
            }
            return apps;
        }

        @Override
        protected void onPostExecute(ArrayList<MoreHolder> apps) {
            // Runs on the main thread, so the grid's list changes on the thread that draws it;
            // appending an empty result leaves the grid empty.
            Apis.apps_list.addAll(apps);
            adapter.notifyDataSetChanged();
        }
    }
}
