/*
 * Shows the more-apps list in a three-column grid, reading Apis.apps_list as it already stands
 * without fetching it. Its exit button ends the app.
 */
package media.global.setcallertune.SplashExit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.global.setcallertune.R;
import media.global.setcallertune.SplashExit.moreapps.Apis;
import media.global.setcallertune.SplashExit.moreapps.CloseListAdapter;
import media.global.setcallertune.SplashExit.moreapps.SCItemClickListener;

/**
 * The close screen: the same more apps, and a button that closes the app.
 */
public class ad_CloseActivity extends Activity implements SCItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_close);
        RecyclerView rvApps = findViewById(R.id.rvApps);
        rvApps.setLayoutManager(new GridLayoutManager(this, 3));
        // Passing this activity as the listener routes a cell tap to onSCItemClick with that app's
        // url.
        rvApps.setAdapter(new CloseListAdapter(this, Apis.apps_list));
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this screen and every activity below it in the task,
                // including the start screen, so the app closes instead of returning there.
                finishAffinity();
            }
        });
    }

    @Override
    public void onSCItemClick(String url) {
        // Hands the url to whichever app handles ACTION_VIEW for it; if no app handles it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
