/*
 * Serves two screens from one fragment. Shown as a dialog, it becomes a pitch slider for its
 * ExoPlayerActivity host; embedded, it builds a settings page with rows for language, song history
 * size and sleep timer. Each row goes through setupChoice, which labels it with the current value
 * and opens a single-choice dialog. A pick is saved to default SharedPreferences and the row is
 * then relabelled. Picking a sleep timer also stores its start time and may send
 * action_time_countdown to PlaybackService.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.base.audio.video.videoplayer.music.exoplayer.ExoPlayerActivity;
import com.base.audio.video.videoplayer.music.service.PlaybackService;
import com.videomusic.videoplayer.video.music.player.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.IntConsumer;

public class SettingsFragment extends DialogFragment {

    /**
     * History sizes on offer. The stored pref_num_of_song_history is matched against these
     * exactly, so the default 50 selects index 2.
     */
    private static final int[] HISTORY_SIZES = {10, 20, 50, 100, 200};
    /**
     * Sleep timer lengths in minutes. Index 0 means off and is labelled with label_timer_off
     * instead of a minute count.
     */
    private static final int[] TIMER_MINUTES = {0, 5, 10, 15, 30, 60};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getShowsDialog picks the layout: the pitch view when shown as a dialog, the full
        // settings page when embedded as a screen.
        if (getShowsDialog()) {
            return createPitchView(inflater, container);
        }
        Context context = requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        String[] codes = getResources().getStringArray(R.array.language_codes);
        // The saved code, or the device language when none is saved, may not be in language_codes.
        // Then indexOf gives -1, so the row shows a dash and the dialog opens with nothing
        // checked.
        setupChoice(view.findViewById(R.id.tv_language), R.string.label_language, getResources().getStringArray(R.array.language_names),
                Arrays.asList(codes).indexOf(prefs.getString("pref_language", Locale.getDefault().getLanguage())),
                which -> prefs.edit().putString("pref_language", codes[which]).apply());
        String[] sizes = new String[HISTORY_SIZES.length];
        // Stays -1 when the saved size is not one of HISTORY_SIZES, which setupChoice shows as a
        // dash.
        int sizeIndex = -1;
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = String.valueOf(HISTORY_SIZES[i]);
            if (HISTORY_SIZES[i] == prefs.getInt("pref_num_of_song_history", 50)) sizeIndex = i;
        }
        setupChoice(view.findViewById(R.id.tv_song_history), R.string.label_song_history, sizes, sizeIndex,
                which -> prefs.edit().putInt("pref_num_of_song_history", HISTORY_SIZES[which]).apply());
        String[] timers = new String[TIMER_MINUTES.length];
        int timerIndex = 0;
        for (int i = 0; i < timers.length; i++) {
            timers[i] = i == 0 ? getString(R.string.label_timer_off) : getString(R.string.label_minutes, TIMER_MINUTES[i]);
            // A length is checked only while pref_enable_timer is true; otherwise index 0, the off
            // entry, stays checked. For example, a saved countdown of 15 with the timer on checks
            // index 3.
            if (prefs.getBoolean("pref_enable_timer", false) && TIMER_MINUTES[i] == prefs.getInt("pref_time_countdown", 0)) timerIndex = i;
        }
        setupChoice(view.findViewById(R.id.tv_sleep_timer), R.string.label_sleep_timer, timers, timerIndex, which -> {
            int minutes = TIMER_MINUTES[which];
            boolean running = prefs.getBoolean("pref_enable_timer", false);
            // Choosing off (0 minutes) clears the flag and stores a start time of 0. Any other
            // length records the current time as the countdown start.
            prefs.edit().putBoolean("pref_enable_timer", minutes > 0).putLong("pref_start_time", minutes > 0 ? System.currentTimeMillis() : 0)
                    .putInt("pref_time_countdown", minutes).apply();
            // The service is sent the countdown action when a timer starts, and also when a
            // running timer is set to off. Choosing off while no timer was running sends nothing.
            if (minutes > 0 || running) {
                PermissionUtils.startPlaybackService(context, new Intent(context, PlaybackService.class).setAction("action_time_countdown"));
            }
        });
        return view;
    }

    /**
     * Sets the row text to the title plus the current label, and on click shows a single-choice
     * dialog with checked preselected. A pick runs onChoice, closes the dialog and calls this
     * method again with the new index, so the label and the next dialog's preselection follow the
     * latest choice.
     */
    private void setupChoice(TextView row, int title, String[] labels, int checked, IntConsumer onChoice) {
        row.setText(getString(title) + ": " + (checked < 0 ? "-" : labels[checked]));
        row.setOnClickListener(v -> new AlertDialog.Builder(requireContext()).setTitle(title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    onChoice.accept(which);
                    dialog.dismiss();
                    setupChoice(row, title, labels, which, onChoice);
                }).show());
    }

    private View createPitchView(LayoutInflater inflater, ViewGroup container) {
        ExoPlayerActivity activity = (ExoPlayerActivity) requireActivity();
        View view = inflater.inflate(R.layout.dialog_pitch, container, false);
        TextView pitchText = view.findViewById(R.id.tv_pitch);
        SeekBar pitchBar = view.findViewById(R.id.seek_bar_pitch);
        pitchText.setText(getString(R.string.label_pitch, activity.playbackPitch));
        pitchBar.setMax(15);
        // The bar covers pitch 0.5 to 2.0 in steps of 0.1, using progress = pitch x 10 - 5. A
        // pitch of 1.0 sits at progress 5, and the max of 15 maps to 2.0.
        pitchBar.setProgress(Math.round(activity.playbackPitch * 10) - 5);
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above, e.g. progress 7 gives (7 + 5) / 10 = 1.2.
                float pitch = (progress + 5) / 10f;
                pitchText.setText(getString(R.string.label_pitch, pitch));
                activity.playbackPitch = pitch;
                // The activity's current playbackSpeed is passed along, so only the pitch changes.
                ErrorCallback.getInstance().setPlaybackParameters(activity.playerId, activity.playbackSpeed, pitch);
                PermissionUtils.setPitch(activity, pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
