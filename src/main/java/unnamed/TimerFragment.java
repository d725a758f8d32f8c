/*
 * Reads the saved video timer from default SharedPreferences. A running timer shows its time left
 * on a locked slider; otherwise the slider starts unlocked at 5 minutes. Moving the slider updates
 * the label and allows the switch only above 0 minutes. Each switch click rewrites the three
 * preferences and locks or unlocks the slider. It then sets the activity's timerEndTime and
 * reposts or removes its timerRunnable on mainHandler.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.videomusic.videoplayer.video.music.player.R;

/**
 * Video sleep timer: a length in minutes and a switch that starts or cancels it. The activity's
 * timer runnable pauses the video when the time is up.
 */
public class TimerFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public CompoundButton enableSwitch;
    public SeekBar durationSeekBar;
    public TextView durationText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.fragment_timer, null);
        enableSwitch = view.findViewById(R.id.switch_timer);
        durationSeekBar = view.findViewById(R.id.seek_bar_timer);
        durationText = view.findViewById(R.id.text_timer);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Minutes left are the saved length minus the whole minutes elapsed since the saved start.
        // For example, a 30 minute timer started 12.5 minutes ago leaves 30 - 12 = 18, because the
        // division truncates.
        int remainingTime = prefs.getInt("pref_video_time_countdown", 0)
                - (int) ((System.currentTimeMillis() - prefs.getLong("pref_video_start_timer", 0)) / 60000);
        // A timer whose time has passed counts as not running, even if the flag is still set.
        boolean running = prefs.getBoolean("pref_enable_video_timer", false) && remainingTime > 0;
        durationSeekBar.setProgress(running ? remainingTime : 5);
        durationSeekBar.setEnabled(!running);
        enableSwitch.setChecked(running);
        showDuration(durationSeekBar.getProgress());

        durationSeekBar.setOnSeekBarChangeListener(this);
        enableSwitch.setOnClickListener(this);
        return builder.setTitle(R.string.player_timer).setView(view).create();
    }

    private void showDuration(int minutes) {
        durationText.setText(getString(R.string.text_time_minute) + " " + minutes + " " + getString(R.string.minutes));
        // A length of 0 minutes cannot be switched on.
        enableSwitch.setEnabled(minutes > 0);
    }

    @Override
    public void onClick(View view) {
        ExoPlayerActivity activity = (ExoPlayerActivity) requireActivity();
        boolean enabled = enableSwitch.isChecked();
        // Switching off stores 0 minutes and a start of 0, which onCreateDialog reads as not
        // running.
        int minutes = enabled ? durationSeekBar.getProgress() : 0;
        long startTime = enabled ? System.currentTimeMillis() : 0;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_enable_video_timer", enabled)
                .putInt("pref_video_time_countdown", minutes)
                .putLong("pref_video_start_timer", startTime)
                .apply();
        durationSeekBar.setEnabled(!enabled);
        // End time is in milliseconds, e.g. 10 minutes adds 600000 to the start. It is 0 when the
        // timer is disabled.
        activity.timerEndTime = enabled ? startTime + minutes * 60000L : 0;
        // Removing first leaves at most one pending timerRunnable on mainHandler, so repeated
        // clicks do not stack posts.
        activity.mainHandler.removeCallbacks(activity.timerRunnable);
        if (enabled) activity.mainHandler.post(activity.timerRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showDuration(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
