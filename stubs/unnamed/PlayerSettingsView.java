package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.List;

/**
 * Stand-in for the private settings parts of ExoPlayer UI's StyledPlayerControlView (2.15) that
 * DispatchingClickListener kinds 0-2 reach: the track selector, the settings window and its adapters.
 */
public class PlayerSettingsView extends FrameLayout {
    /** trackSelector */
    public DefaultTrackSelector y0;
    /** settingsAdapter */
    public h t0;
    /** settingsWindow */
    public PopupWindow v0;
    /** playbackSpeedAdapter */
    public RecyclerView.Adapter<?> u0;
    /** audioTrackSelectionAdapter */
    public RecyclerView.Adapter<?> A0;

    public PlayerSettingsView(Context context) {
        super(context);
    }

    /** displaySettingsWindow: shows the adapter's rows in the settings window. */
    public void f(RecyclerView.Adapter<?> adapter) {
        ((RecyclerView) v0.getContentView()).setAdapter(adapter);
        v0.showAsDropDown(this);
    }

    /** AudioTrackSelectionAdapter: the renderer indices its "Auto" row clears. */
    public static class b {
        public PlayerSettingsView this$0$;
        public List<Integer> a;
    }

    /** SettingViewHolder: one row of the settings menu. */
    public static class g extends RecyclerView.ViewHolder {
        public PlayerSettingsView this$0;

        public g(View itemView) {
            super(itemView);
        }
    }

    /** SettingsAdapter: the sub-texts shown under the settings rows. */
    public static class h {
        public String[] b;
    }

    /** TextTrackSelectionAdapter: the renderer indices its "None" row clears and disables. */
    public static class j {
        public PlayerSettingsView this$0$;
        public List<Integer> a;
    }
}
