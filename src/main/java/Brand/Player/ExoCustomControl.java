package Brand.Player;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;

import fg.com.como.activityeng.R;

/**
 * The movie controls (layout exo_player_control_view). Previous and next move through the play
 * list of the ExoVideControl, not through the player's own timeline, which holds one movie.
 */
public class ExoCustomControl extends PlayerControlView {
    private ExoVideControl exoVideControl;
    private long playingbufferSize = 0;

    public ExoCustomControl(Context context) {
        super(context);
        final View previous = findViewById(R.id.exo_prev);
        final View next = findViewById(R.id.exo_next);
        final DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoVideControl != null) exoVideControl.Previous();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoVideControl != null) exoVideControl.Next();
            }
        });
        // Runs after each update of the controls, which enables the buttons by the player's
        // timeline and shows the player's buffer: the play list and the download decide instead.
        setProgressUpdateListener(new ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {
                previous.setEnabled(true);
                previous.setAlpha(1f);
                next.setEnabled(true);
                next.setAlpha(1f);
                timeBar.setBufferedPosition(playingbufferSize);
            }
        });
    }

    public void setExoVideControl(ExoVideControl exoVideControl) {
        this.exoVideControl = exoVideControl;
    }

    public void setPlayingbufferSize(long playingbufferSize) {
        this.playingbufferSize = playingbufferSize;
    }
}
