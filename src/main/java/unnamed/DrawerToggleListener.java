/*
 * A drawer listener that refreshes MainActivity's count labels every time the drawer finishes
 * opening, so the shown counts are current.
 */
package unnamed;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.base.audio.video.videoplayer.music.activity.MainActivity;

public class DrawerToggleListener extends DrawerLayout.SimpleDrawerListener {
    public final MainActivity activity;

    public DrawerToggleListener(MainActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.refreshCountLabels();
    }
}
