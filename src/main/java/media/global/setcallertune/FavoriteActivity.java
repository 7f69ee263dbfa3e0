/*
 * Shows every saved Fav in a list driven by favadapter and asks for storage write permission on
 * creation. On destruction it unregisters the download receiver that the adapter registered for
 * this screen.
 */
package media.global.setcallertune;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * Lists the saved favourites.
 */
public class FavoriteActivity extends Activity {
    favadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ListView favList = findViewById(R.id.favList);
        // The table is read once, at creation, so the list shows the favourites as they were when
        // the screen opened.
        adapter = new favadapter(this, Fav.listAll(Fav.class));
        favList.setAdapter(adapter);
        // DownloadManager needs it to save into the public Ringtones folder on Android 6 to 9.
        adapter.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    @Override
    protected void onDestroy() {
        // The adapter registered its download receiver on this screen.
        unregisterReceiver(adapter.downloadReceiver);
        super.onDestroy();
    }
}
