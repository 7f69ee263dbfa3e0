/*
 * Hosts three clip tabs in a ViewPager and a button that opens FavoriteActivity. The pager adapter
 * creates Tab1, Tab2 or Tab3 by position. FragmentPagerAdapter keeps each created fragment in the
 * fragment manager and calls getItem only for a position it has not made yet.
 */
package media.global.setcallertune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import media.global.setcallertune.fragment.Tab1;
import media.global.setcallertune.fragment.Tab2;
import media.global.setcallertune.fragment.Tab3;

/**
 * The ringtone screen: three tabs of clips and a button to the favourites.
 */
public class RingtoneActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 gives Tab3; getCount keeps positions within 0 to
                // 2.
                return position == 0 ? new Tab1() : position == 1 ? new Tab2() : new Tab3();
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles count from 1, so position 0 is titled Tab 1.
                return "Tab " + (position + 1);
            }
        });
        findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RingtoneActivity.this, FavoriteActivity.class));
            }
        });
    }
}
