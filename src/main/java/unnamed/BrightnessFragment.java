/*
 * Builds an AlertDialog around a seek bar and a percentage label. onCreate captures the activity
 * window's layout params once. Each progress change, from the user or from code, writes progress /
 * 100 into screenBrightness and pushes the params back to the window.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.videomusic.videoplayer.video.music.player.R;

/**
 * Brightness slider for this window only. It starts at the "key_brightness" percentage.
 */
public class BrightnessFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    public WindowManager.LayoutParams layoutParams;
    private TextView valueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same params object is changed and reapplied on every change, so other attributes of
        // the window keep their values.
        layoutParams = requireActivity().getWindow().getAttributes();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.fragment_brightness, null);
        valueText = view.findViewById(R.id.text_brightness);
        SeekBar seekBar = view.findViewById(R.id.seek_bar_brightness);
        // requireArguments throws when the fragment has no arguments; a bundle without the key
        // gives 0.
        int brightness = requireArguments().getInt("key_brightness");
        seekBar.setProgress(brightness);
        valueText.setText(brightness + "%");
        // The listener is attached after setProgress, so setting the start value does not yet push
        // a brightness to the window.
        seekBar.setOnSeekBarChangeListener(this);
        return builder.setTitle(R.string.player_brightness).setView(view).create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(progress + "%");
        // A progress of 50 becomes 0.5f and a progress of 0 becomes 0f.
        layoutParams.screenBrightness = progress / 100f;
        // Changing the field alone has no effect; setAttributes is what applies it to the window.
        requireActivity().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
