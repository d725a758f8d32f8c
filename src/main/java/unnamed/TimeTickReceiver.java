package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.audio.video.videoplayer.music.service.LockService;

import java.util.Date;

public class TimeTickReceiver extends BroadcastReceiver {
    private final int type;
    private final LockService service;

    public TimeTickReceiver(int type, LockService service) {
        this.type = type;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (type == 5 && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Date now = new Date();
            service.timeText.setText(service.timeFormat.format(now));
            service.dateText.setText(service.dateFormat.format(now));
        }
    }
}
