/*
 * Runs the app's main screen: a side drawer with video, music, converter, settings, feedback and
 * about entries, a content area that swaps between video, music and converter fragments, and a
 * sliding panel that holds a playback fragment. onCreate applies the saved language, copies the
 * shuffle and repeat preferences into PlayerState, picks the starting fragment, builds the
 * exit-dialog banner and a banner sized to the screen, then runs a load task on an io thread and
 * hands its result to a main-thread handler. onStart binds and starts PlaybackService, and onStop
 * unbinds only while isServiceBound is true. The three media counts fill the drawer labels and are
 * lowered one at a time as deletions come back through onActivityResult.
 */
package com.base.audio.video.videoplayer.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.videomusic.videoplayer.video.music.player.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import unnamed.ActivityHelper;
import unnamed.ActivityTracker;
import unnamed.AdHolder;
import unnamed.AdListenerFactory;
import unnamed.AdRequest;
import unnamed.AdRequestWrapper;
import unnamed.AdSize;
import unnamed.AdView;
import unnamed.AdViewBase;
import unnamed.ConvertFragment;
import unnamed.DrawerToggleListener;
import unnamed.ErrorCallback;
import unnamed.ExitDialogListener;
import unnamed.LoadTask;
import unnamed.MediaServiceConnection;
import unnamed.MusicFragment;
import unnamed.PanelSlideListener;
import unnamed.PermissionUtils;
import unnamed.PlaybackFragment;
import unnamed.PlaylistAdapterHolder;
import unnamed.PlayerState;
import unnamed.RateDialogListener;
import unnamed.ResultCallback;
import unnamed.ResultHandler;
import unnamed.SearchableFragment;
import unnamed.SettingsFragment;
import unnamed.SongItem;
import unnamed.SongListFragment;
import unnamed.VideoFragment;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static boolean isRunning = false;
    /**
     * Static, so other code can reach the live activity's helper; onCreate sets it and onDestroy
     * clears it to null.
     */
    public static ActivityHelper activityHelper = null;
    /**
     * Static flag that is true from the end of onCreate until onDestroy.
     */
    public static boolean isActivityAlive = false;
    public static boolean historyChanged;

    /**
     * Checked and reset in onStop so that unbindService runs only while bound, because unbinding a
     * connection that is not bound throws IllegalArgumentException.
     */
    public boolean isServiceBound = false;
    /**
     * The same instance must go to both bindService in onStart and unbindService in onStop,
     * because Android matches the unbind by the connection object.
     */
    public final MediaServiceConnection serviceConnection = new MediaServiceConnection(1, this);
    public DrawerLayout drawerLayout;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Created in onCreate and placed in R.id.dragView; refreshPlayback and removeSongFromQueue
     * dereference it without a null check, so they must only run after onCreate.
     */
    public PlaybackFragment playbackFragment;
    public PlaybackService playbackService;
    public AlertDialog exitDialog;
    public AlertDialog rateDialog;
    /**
     * Built once in onCreate and moved into each new exit dialog; a view can have only one parent,
     * which is why showExitDialog detaches it first.
     */
    public AdView exitBannerAd;
    /**
     * prefs is the default preference file (language, shuffle, repeat, playing type); myPrefs is
     * the "MY_PRE" file that holds the RATE_PRE flag read in onBackPressed.
     */
    public SharedPreferences prefs, myPrefs;
    public SharedPreferences.Editor myPrefsEditor;
    public FrameLayout bannerContainer;
    /**
     * The three drawer labels show their count as "(0)" or as a two-digit zero-padded number in
     * brackets.
     */
    public TextView videoCountView;
    public TextView musicCountView;
    public TextView convertCountView;
    /**
     * Set by countMediaFiles and lowered by the decrement methods after a deletion.
     */
    public int videoCount = 0;
    // Registered with the activity's result registry under the next local request key
    public final ActivityResultLauncher<Intent> resultRegistry = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ResultCallback(16, this));
    public int musicCount = 0;
    public int convertCount = 0;

    /**
     * Removes the activity from the ActivityTracker singleton while holding that object's lock, so
     * this does not interleave with other synchronized access to the tracker; if INSTANCE is null,
     * nothing happens.
     */
    public static void releaseActivity(Activity activity) {
        ActivityTracker activityTracker = ActivityTracker.INSTANCE;
        if (activityTracker != null) {
            synchronized (activityTracker) {
                activityTracker.untrack(activity);
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and moves the single banner view into the newly inflated
     * container. Any exception thrown while moving the banner is ignored, so the dialog is still
     * shown, possibly without the ad.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lib_crs_exit_app);
        View dialogLayout = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        RelativeLayout adContainer = dialogLayout.findViewById(R.id.ll_ads_container_exit);
        AdView adView = this.exitBannerAd;
        try {
            if (adView != null) {
                if (adView.getParent() != null) {
                    // The container comes from a fresh inflate, so a banner that already has a
                    // parent is normally still attached to an earlier dialog's container.
                    if (adView.getParent() != adContainer) {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            } else {
                // With no banner, the empty container is hidden so it takes no space in the
                // dialog.
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.lib_crs_yes, new ExitDialogListener(this, 0));
        builder.setNegativeButton(android.R.string.no, new ExitDialogListener(this, 1));
        this.exitDialog = builder.create();
        this.exitDialog.show();
    }

    /**
     * Used after a deletion from the converter list; a converted file can match both the audio
     * query and the converter-folder query in countMediaFiles, so both counts drop.
     */
    public final void decrementMusicAndConvertCounts() {
        musicCount--;
        convertCount--;
        // Example: a count of 7 shows "(07)" and 123 shows "(123)"; the check is <= 0, so a count
        // pushed below zero by extra decrements still shows "(0)" while the field itself goes
        // negative.
        musicCountView.setText(musicCount <= 0 ? "(0)" : String.format(Locale.getDefault(), "(%02d)", musicCount));
        convertCountView.setText(convertCount > 0 ? String.format(Locale.getDefault(), "(%02d)", convertCount) : "(0)");
    }

    public final void decrementMusicCount() {
        musicCount--;
        musicCountView.setText(musicCount <= 0 ? "(0)" : String.format(Locale.getDefault(), "(%02d)", musicCount));
    }

    /**
     * Same label rule as decrementMusicCount, applied to the video count.
     */
    public final void decrementVideoCount() {
        videoCount--;
        videoCountView.setText(videoCount <= 0 ? "(0)" : String.format(Locale.getDefault(), "(%02d)", videoCount));
    }

    /**
     * Handles request code 32 with RESULT_OK only. The song in the visible list fragment's
     * deleting field is dropped from the play queue, and the drawer counts are lowered.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 32 && resultCode == RESULT_OK) {
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
            // In the converter screen the list sits in a child fragment; in the music screen it is
            // the page of the selected tab. Any other content fragment is ignored.
            if (!(contentFragment instanceof ConvertFragment)) {
                if (contentFragment instanceof MusicFragment) {
                    MusicFragment musicFragment = (MusicFragment) contentFragment;
                    // Only the tab at tabState.currentPosition is checked, so if that page is not
                    // a SongListFragment, nothing is refreshed or counted.
                    Fragment pageFragment = musicFragment.getPageFragment(musicFragment.tabState.currentPosition);
                    if (pageFragment instanceof SongListFragment) {
                        ((SongListFragment) pageFragment).refreshSongs();
                        removeSongFromQueue(((SongListFragment) pageFragment).deleting);
                        decrementMusicCount();
                    }
                }
            } else {
                // ConvertFragment hosts its song list in its own child fragment manager, under
                // R.id.layout_list_song.
                Fragment songListFragment = ((ConvertFragment) contentFragment).getChildFragmentManager().findFragmentById(R.id.layout_list_song);
                if (songListFragment instanceof SongListFragment) {
                    ((SongListFragment) songListFragment).decrementSongCount();
                    removeSongFromQueue(((SongListFragment) songListFragment).deleting);
                    decrementMusicAndConvertCounts();
                }
            }
        }
    }

    /**
     * Back presses are handled in this order: close the drawer, collapse an expanded panel,
     * collapse an open search view, pop the back stack, and only then show an exit or rating
     * prompt.
     */
    @Override
    public final void onBackPressed() {
        // An open start drawer is closed first, before the panel, search
        // or back stack get the back press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
            // A search view that is not iconified is open; collapsing it uses up the back press.
            if (contentFragment instanceof SearchableFragment) {
                SearchView searchView = ((SearchableFragment) contentFragment).searchView;
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                    return;
                }
            }
            // Collapsing the video search also makes contentView visible again before returning.
            if (contentFragment instanceof VideoFragment) {
                VideoFragment videoFragment = (VideoFragment) contentFragment;
                if (!videoFragment.searchView.isIconified()) {
                    videoFragment.searchView.onActionViewCollapsed();
                    videoFragment.contentView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // The settings screen is the only one added to the back stack in this class; popping
            // it immediately restores the previous content fragment in the same back press.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
                return;
            }
            // RATE_PRE is read from the MY_PRE file with a default of false, so a user who has
            // never set it counts as not rated.
            boolean rated = myPrefs.getBoolean("RATE_PRE", false);
            // nextInt(2) returns 0 or 1, and % 2 leaves it unchanged. About half of final back
            // presses go straight to the exit dialog; the rest show the rating dialog until
            // RATE_PRE is true, and after that they also show the exit dialog.
            if (new Random().nextInt(2) % 2 == 0) {
                showExitDialog();
            } else if (!rated) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogLayout = getLayoutInflater().inflate(R.layout.rate_dialog, null);
                builder.setView(dialogLayout);
                TextView rateButton = dialogLayout.findViewById(R.id.btn_rate);
                TextView remindLaterButton = dialogLayout.findViewById(R.id.btn_remind_later);
                TextView noButton = dialogLayout.findViewById(R.id.btn_no);
                // show() creates and displays the dialog; the button views were already inflated,
                // so attaching listeners afterwards still works.
                rateDialog = builder.show();
                // All three buttons share one listener class, told apart by the int argument.
                rateButton.setOnClickListener(new RateDialogListener(this, 0));
                remindLaterButton.setOnClickListener(new RateDialogListener(this, 1));
                noButton.setOnClickListener(new RateDialogListener(this, 2));
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Handles the drawer entries. The video, music and converter entries swap the content fragment
     * only when a different type is showing, then untrack the activity. All taps, including
     * unknown ids, end by closing the drawers.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.nav_feedback:
                String appName = getString(com.karumi.dexter.R.string.app_name);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "feedback@mail.example", null));
                intent.putExtra("android.intent.extra.SUBJECT", appName + ": Feedback");
                startActivity(Intent.createChooser(intent, "Feedback"));
                break;
            case R.id.nav_info:
                try {
                    // The message ends with the installed versionName. If the package lookup
                    // fails, the exception is only printed and no dialog appears.
                    PermissionUtils.showAboutDialog(this, getString(R.string.menu_about),
                        getString(R.string.msg_about) + ": " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.nav_mp3_convert:
                if (!(getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ConvertFragment)) {
                    showConvertFragment();
                    releaseActivity(this);
                }
                break;
            case R.id.nav_music:
                if (!(getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof MusicFragment)) {
                    showMusicFragment();
                    releaseActivity(this);
                }
                break;
            // Settings replaces the content without a type check and is pushed onto the back
            // stack, which onBackPressed pops before any exit prompt.
            case R.id.nav_setting:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_layout, new SettingsFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                releaseActivity(this);
                break;
            case R.id.nav_video:
                if (!(getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof VideoFragment)) {
                    showVideoFragment();
                    releaseActivity(this);
                }
                break;
            default:
                break;
        }
        // Runs after every branch, so any tap on a drawer entry closes the drawer.
        drawerLayout.closeDrawers();
    }

    /**
     * Startup order matters: the locale is applied before setContentView, views and listeners are
     * wired, the playback fragment and the starting content fragment are committed, the banners
     * are set up, and finally the background load is started.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs = defaultSharedPreferences;
        // Defaults to the current locale's language, so with no saved preference the locale is set
        // to the language it already has.
        String language = defaultSharedPreferences.getString("pref_language", Locale.getDefault().getLanguage());
        if (language != null) {
            Locale locale = new Locale(language.toLowerCase());
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            // Updating the resources before setContentView makes the inflated layout and later
            // getString calls use the chosen language.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        setContentView(R.layout.activity_main);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerLayout = drawerLayout;
        DrawerToggleListener drawerToggleListener = new DrawerToggleListener(this, drawerLayout);
        drawerLayout.addDrawerListener(drawerToggleListener);
        this.videoCountView = (TextView) findViewById(R.id.tv_total_videos);
        this.musicCountView = (TextView) findViewById(R.id.tv_total_musics);
        this.convertCountView = (TextView) findViewById(R.id.tv_total_mp3_convert);
        findViewById(R.id.nav_setting).setOnClickListener(this);
        findViewById(R.id.nav_feedback).setOnClickListener(this);
        findViewById(R.id.nav_info).setOnClickListener(this);
        findViewById(R.id.nav_video).setOnClickListener(this);
        findViewById(R.id.nav_music).setOnClickListener(this);
        findViewById(R.id.nav_mp3_convert).setOnClickListener(this);
        // The saved play modes are copied into the static PlayerState before the playback fragment
        // is created.
        PlayerState.shuffleEnabled = this.prefs.getBoolean("pref_shuffle", false);
        PlayerState.repeatOne = this.prefs.getBoolean("pref_repeat_one", false);
        PlayerState.repeatAll = this.prefs.getBoolean("pref_repeat_all", false);
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel opens expanded only when the launch intent's action is action_expanded_panel
        // and there is a current song, meaning the queue is not empty and position is not -1.
        // Otherwise the fragment gets no arguments.
        if (getIntent() == null || !"action_expanded_panel".equals(getIntent().getAction())) {
            this.playbackFragment = new PlaybackFragment();
        } else if (PlayerState.queue.isEmpty() || PlayerState.position == -1) {
            this.playbackFragment = new PlaybackFragment();
        } else {
            SlidingUpPanelLayout slidingUpPanelLayout = this.slidingPanel;
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            Bundle args = new Bundle();
            // The panelExpanded argument goes to the playback fragment to match the panel state
            // set just above.
            args.putBoolean("panelExpanded", true);
            PlaybackFragment playbackFragment = new PlaybackFragment();
            playbackFragment.setArguments(args);
            this.playbackFragment = playbackFragment;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.dragView, this.playbackFragment);
        transaction.commit();
        SlidingUpPanelLayout slidingUpPanelLayout2 = this.slidingPanel;
        PanelSlideListener panelSlideListener = new PanelSlideListener(this);
        slidingUpPanelLayout2.addPanelSlideListener(panelSlideListener);
        // The music screen is chosen when pref_playing_type is 1 or when the launch asked for the
        // expanded panel; otherwise the video screen is shown.
        if (this.prefs.getInt("pref_playing_type", 0) == 1 || (getIntent() != null && "action_expanded_panel".equals(getIntent().getAction()))) {
            showMusicFragment();
        } else {
            showVideoFragment();
        }
        activityHelper = new ActivityHelper(this);
        isActivityAlive = true;
        // exitBannerAd is an instance field that starts as null, so this block runs on each
        // creation of the activity.
        if (exitBannerAd == null) {
            String exitAdUnitId = getString(R.string.banner_med_exit);
            AdListenerFactory adListenerFactory = new AdListenerFactory(0, this);
            AdView adView = new AdView(this);
            adView.setAdUnitId(exitAdUnitId);
            adView.setAdSize(AdSize.BANNER_DEFAULT);
            AdRequest adRequest = new AdRequest();
            adView.loadAd(new AdRequestWrapper(adRequest));
            adView.setAdListener(adListenerFactory);
            this.exitBannerAd = adView;
        }
        this.myPrefs = getSharedPreferences("MY_PRE", 0);
        this.bannerContainer = (FrameLayout) findViewById(R.id.fl_banner_ad);
        // adDisabled is set to false just above, so both guarded blocks below run. The banner is
        // added to the container hidden.
        AdHolder adHolder = new AdHolder();
        adHolder.adDisabled = false;
        adHolder.context = this;
        adHolder.adView = new AdView(this);
        if (!adHolder.adDisabled) {
            this.bannerContainer.addView((AdView) adHolder.adView);
            ((AdView) adHolder.adView).setVisibility(View.GONE);
        }
        String admobUnitId = getString(R.string.banner_ad_id);
        ((AdView) adHolder.adView).setAdUnitId(admobUnitId);
        if (!adHolder.adDisabled) {
            AdRequest bannerRequest = new AdRequest();
            AdRequestWrapper adRequestWrapper = new AdRequestWrapper(bannerRequest);
            AdViewBase adViewBase = (AdView) adHolder.adView;
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // Screen width in dp; for example, 1080 px at a density of 2.75 gives 392.
            int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
            AdSize adSize;
            Resources appResources = (getApplicationContext() != null ? getApplicationContext() : this).getResources();
            // -1 marks that the height could not be read from resources, which selects
            // AdSize.FALLBACK below.
            int heightDp = -1;
            if (appResources != null) {
                DisplayMetrics screenMetrics = appResources.getDisplayMetrics();
                if (screenMetrics != null && appResources.getConfiguration() != null) {
                    heightDp = Math.round(screenMetrics.heightPixels / screenMetrics.density);
                }
            }
            if (heightDp == -1) {
                adSize = AdSize.FALLBACK;
            } else {
                // Banner height scales with width, limited to 15% of the screen height (max 90dp, min 50dp)
                int bannerHeight = Math.round(heightDp * 0.15f);
                int maxBannerHeight = Math.min(90, bannerHeight);
                // Width tiers: above 655 scales 728x90, 633 to 655 is fixed at 81, 527 to 632
                // scales 468x60, 433 to 526 is fixed at 68, and anything smaller scales 320x50.
                // Example: width 392 and height 800 give round(61.25) = 61, cap min(90, 120) = 90,
                // so the size is 392x61. Width 700 and height 500 give 87, capped at 75.
                bannerHeight = Math.max(Math.min(widthDp > 655 ? Math.round((widthDp / 728.0f) * 90.0f) : widthDp > 632 ? 81 : widthDp > 526 ? Math.round((widthDp / 468.0f) * 60.0f) : widthDp > 432 ? 68 : Math.round((widthDp / 320.0f) * 50.0f), maxBannerHeight), 50);
                adSize = new AdSize(widthDp, bannerHeight);
            }
            // Set whichever branch chose the size, including the fallback.
            adSize.autoHeight = true;
            adViewBase.setAdSize(adSize);
            ((AdView) adHolder.adView).setAdListener(new AdListenerFactory(1, adHolder));
            ((AdView) adHolder.adView).loadAd(adRequestWrapper);
        }
        // fromCallable runs the task on the io scheduler; its Boolean goes to ResultHandler on the
        // main thread, and any thrown error goes to ErrorCallback instead.
        LoadTask loadTask = new LoadTask(2, this);
        Observable<Boolean> observeOn = Observable.fromCallable(loadTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ResultHandler resultHandler = new ResultHandler(14, this);
        ErrorCallback errorCallback = new ErrorCallback(18, this);
        observeOn.subscribe(resultHandler, errorCallback);
    }

    @Override
    public final void onDestroy() {
        // The static fields are cleared so nothing reached through them outlives this instance.
        isActivityAlive = false;
        activityHelper = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The message is sent only when a song id is set, the player state says it is playing, and
        // the service reports that it is running; otherwise the resume does nothing extra.
        if (PlayerState.songId == -1 || !PlayerState.isPlayingState || !PlaybackService.running) {
            return;
        }
        PlaybackService.controller.sendEmptyMessage(9);
    }

    /**
     * Binds on every start, then also starts the service so it keeps running after onStop unbinds.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PlaybackService.class);
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        startService(intent);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.isServiceBound) {
            unbindService(this.serviceConnection);
            this.isServiceBound = false;
        }
    }

    /**
     * Fills videoCount, musicCount and convertCount with three MediaStore queries and a
     * File.exists check on each row. This is blocking disk work, so it belongs off the main
     * thread, and it does not touch the labels. It always returns true.
     */
    public final Boolean countMediaFiles() {
        Cursor videoCursor = null;
        int videoTotal = 0;
        // The video query runs only with storage permission; without permission, or when the query
        // returns null or no rows, videoTotal stays 0.
        if (PermissionUtils.hasStoragePermission(this) && (videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) != null && videoCursor.moveToFirst()) {
            int videoColumnIndex = videoCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int found = 0;
            do {
                String path = videoCursor.getString(videoColumnIndex);
                // Empty paths, missing files, and paths ending in ".ts" or ".mov" are skipped. The
                // suffix test is case-sensitive, so "clip.MOV" is counted.
                if (!TextUtils.isEmpty(path) && !path.endsWith(".ts") && !path.endsWith(".mov") && new File(path).exists()) {
                    found++;
                }
            } while (videoCursor.moveToNext());
            videoTotal = found;
        }
        // Closed here whether or not any rows were read; a cursor that was never assigned is still
        // null and is skipped.
        if (videoCursor != null) videoCursor.close();
        this.videoCount = videoTotal;
        int musicTotal = 0;
        // Unlike the video query, the audio query runs without a permission check.
        Cursor audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (audioCursor != null && audioCursor.moveToFirst()) {
            int audioColumnIndex = audioCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                String path = audioCursor.getString(audioColumnIndex);
                // The suffixes are lowercased first, so ".MP4", ".WMA" and ".MPG" files are
                // excluded too.
                if (!TextUtils.isEmpty(path) && new File(path).exists() && !path.toLowerCase().endsWith(".mp4")
                        && !path.toLowerCase().endsWith(".wma") && !path.toLowerCase().endsWith(".mpg")) {
                    musicTotal++;
                }
            } while (audioCursor.moveToNext());
        }
        if (audioCursor != null) audioCursor.close();
        this.musicCount = musicTotal;
        // The converter output folder is Music/VideoConverter on shared external storage.
        File converterFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VideoConverter");
        String converterPath = converterFolder.getAbsolutePath();
        int convertTotal = 0;
        // LIKE with % on both sides matches the folder path anywhere in DATA; the startsWith test
        // below keeps only paths that begin with it. The sort order does not change the count.
        Cursor convertCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%" + converterPath + "%"}, "date_modified DESC");
        if (convertCursor != null && convertCursor.moveToFirst()) {
            int convertColumnIndex = convertCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                String path = convertCursor.getString(convertColumnIndex);
                if (!TextUtils.isEmpty(path) && path.startsWith(converterPath)) {
                    convertTotal++;
                }
            } while (convertCursor.moveToNext());
        }
        if (convertCursor != null) convertCursor.close();
        this.convertCount = convertTotal;
        return true;
    }

    /**
     * Writes the counts that countMediaFiles stored to the drawer labels; it touches views, so it
     * must run on the main thread.
     */
    public final void refreshCountLabels() {
        // The zero test here is == 0, not the <= 0 used by the decrement methods.
        videoCountView.setText(videoCount == 0 ? "(0)" : String.format(Locale.getDefault(), "(%02d)", videoCount));
        musicCountView.setText(musicCount == 0 ? "(0)" : String.format(Locale.getDefault(), "(%02d)", musicCount));
        convertCountView.setText(convertCount != 0 ? String.format(Locale.getDefault(), "(%02d)", convertCount) : "(0)");
    }

    /**
     * None of the three show methods adds to the back stack, so back from these screens falls
     * through to the exit or rating prompt.
     */
    public final void showConvertFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, new ConvertFragment());
        transaction.commit();
        // Music and converter screens reserve the playback-control height for the panel and show
        // the placeholder control strip and the settings entry.
        slidingPanel.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.playback_control_height));
        findViewById(R.id.fake_playback_control).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_setting).setVisibility(View.VISIBLE);
    }

    public final void showMusicFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, new MusicFragment());
        transaction.commit();
        slidingPanel.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.playback_control_height));
        findViewById(R.id.fake_playback_control).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_setting).setVisibility(View.VISIBLE);
    }

    public final void showVideoFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_layout, new VideoFragment());
        transaction.commit();
        // The video screen sets the panel height to 0 and hides the placeholder strip and the
        // settings entry, so no playback panel shows.
        slidingPanel.setPanelHeight(0);
        findViewById(R.id.fake_playback_control).setVisibility(View.GONE);
        findViewById(R.id.nav_setting).setVisibility(View.GONE);
    }

    /**
     * Reloads whichever content fragment is showing; in the converter screen only its child song
     * list is refreshed, and other fragment types are left alone.
     */
    public final void refreshCurrentFragment() {
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (contentFragment instanceof MusicFragment) {
            ((MusicFragment) contentFragment).refresh();
        } else if (contentFragment instanceof ConvertFragment) {
            Fragment songListFragment = ((ConvertFragment) contentFragment).getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (songListFragment instanceof SongListFragment) {
                ((SongListFragment) songListFragment).refreshSongs();
            }
        } else if (contentFragment instanceof VideoFragment) {
            ((VideoFragment) contentFragment).loadVideos();
            decrementVideoCount();
        }
    }

    /**
     * lockMode is a DrawerLayout lock-mode constant such as LOCK_MODE_LOCKED_CLOSED.
     */
    public final void setDrawerLockState(int lockMode) {
        DrawerLayout drawerLayout = this.drawerLayout;
        // The lock applies to the drawers on both sides.
        drawerLayout.setDrawerLockMode(lockMode, Gravity.LEFT);
        drawerLayout.setDrawerLockMode(lockMode, Gravity.RIGHT);
    }

    /**
     * Only forwards to the playback fragment, which must already exist.
     */
    public final void refreshPlayback() {
        this.playbackFragment.refreshUi();
    }

    /**
     * Does nothing when PlayerState.queue is empty or when the playlist holder or its adapter is
     * missing. Otherwise it removes the first song in the holder's list with the same id and then
     * always notifies the adapter, even if no song matched.
     */
    public final void removeSongFromQueue(SongItem songItem) {
        PlaybackFragment playbackFragment = this.playbackFragment;
        if (!PlayerState.queue.isEmpty()) {
            PlaylistAdapterHolder playlistAdapterHolder = playbackFragment.getPlaylistHolder();
            if (playlistAdapterHolder == null || playlistAdapterHolder.adapter == null) {
                return;
            }
            Iterator iterator = playlistAdapterHolder.songs.iterator();
            while (iterator.hasNext()) {
                SongItem queuedSong = (SongItem) iterator.next();
                // songItem is dereferenced here, so it must be non-null whenever the queue is not
                // empty.
                if (queuedSong.id == songItem.id) {
                    // Removing through the list and then breaking at once keeps the iterator from
                    // advancing again, which would throw ConcurrentModificationException. Example:
                    // for ids [4, 7, 7], removing id 7 leaves [4, 7].
                    playlistAdapterHolder.songs.remove(queuedSong);
                    break;
                }
            }
            playlistAdapterHolder.adapter.notifyDataSetChanged();
        }
    }
}
