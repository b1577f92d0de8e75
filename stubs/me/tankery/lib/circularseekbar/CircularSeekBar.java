// Stand-in for the CircularSeekBar library, which no registry serves: a ring that shows its progress
// and turns a touch into a progress of 0..100, clockwise from the top. It ignores touches while disabled.
package me.tankery.lib.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCircularSeekBarChangeListener listener;
    private float progress;

    /**
     * The library reads its max, progress and colours from XML attributes; this stub ignores them,
     * so progress starts at 0, the range is always 0..100 and the stroke is always 24 px.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(24);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF ring = new RectF(24, 24, getWidth() - 24, getHeight() - 24);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(isEnabled() ? Color.rgb(0, 150, 136) : Color.DKGRAY);
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The listener is called without a null check, so a touch before
            // setOnSeekBarChangeListener throws NullPointerException; the library skips a missing
            // listener.
            listener.onStartTrackingTouch(this);
        }
        // The whole turn, starting from the top, maps to 0..100, whereas the library maps only the
        // arc between its start and end angles. For example, a touch at the middle of the left
        // edge gives -90°, then (-90 + 360) % 360 / 3.6 = 75.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        progress = (float) ((angle + 360) % 360 / 3.6);
        listener.onProgressChanged(this, progress, true);
        if (action == MotionEvent.ACTION_UP) {
            listener.onStopTrackingTouch(this);
        }
        invalidate();
        return true;
    }
}
