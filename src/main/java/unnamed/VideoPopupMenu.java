package unnamed;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public class VideoPopupMenu extends PopupMenu {
    public VideoPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
