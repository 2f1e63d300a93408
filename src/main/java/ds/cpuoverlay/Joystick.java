/*
 * Renders an on-screen joystick and reports its position. A touch moves the knob, clamped to a
 * circle of radius 60dp around the centre, and stores its offset in deltaX and deltaY. A press
 * also starts a single-thread executor that runs JoystickRepeatTask every 50 ms until release. On
 * release the knob snaps back to the centre and the listener gets the last offset with false. The
 * ring's color fades from white toward red as the knob moves out.
 */
package ds.cpuoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Joystick extends View {
    private final Paint paint = new Paint();
    private int fade;
    private int radius;
    private int knobX;
    private int knobY;
    private int knobRadius;
    private int baseColor;
    private int color;
    private int strokeWidth;
    private int padding;
    private float density;
    /**
     * Replaced on each press; the previous one is shut down first, ending its periodic run.
     */
    private ScheduledThreadPoolExecutor executor;
    JoystickListener listener;
    private float scale;
    private double distance;
    int deltaX;
    int deltaY;

    public Joystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        density = metrics.density;
        // The knob starts at (80dp, 80dp) until the first touch; after release it sits at the
        // view's centre instead.
        knobX = (int) (80 * density);
        knobY = (int) (80 * density);
        radius = (int) (60 * density);
        knobRadius = (int) (17 * density);
        strokeWidth = (int) (5 * density);
        padding = (int) (5 * density);
        baseColor = getResources().getColor(R.color.joystick);
        color = baseColor;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
    }

    public Joystick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setListener(JoystickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        // The ring is inset by stroke width and padding so its stroke stays inside the view. The
        // four chevrons drawn next sit at the edge midpoints, each pointing outward.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth - padding, paint);

        Path path = new Path();
        path.moveTo(getWidth() / 2 - padding, padding * 2);
        path.lineTo(getWidth() / 2, padding);
        path.lineTo(getWidth() / 2 + padding, padding * 2);
        canvas.drawPath(path, paint);
        path.moveTo(getWidth() / 2 - padding, getHeight() - padding * 2);
        path.lineTo(getWidth() / 2, getHeight() - padding);
        path.lineTo(getWidth() / 2 + padding, getHeight() - padding * 2);
        canvas.drawPath(path, paint);
        path.moveTo(padding * 2, getHeight() / 2 - padding);
        path.lineTo(padding, getHeight() / 2);
        path.lineTo(padding * 2, getHeight() / 2 + padding);
        canvas.drawPath(path, paint);
        path.moveTo(getWidth() - padding * 2, getHeight() / 2 - padding);
        path.lineTo(getWidth() - padding, getHeight() / 2);
        path.lineTo(getWidth() - padding * 2, getHeight() / 2 + padding);
        canvas.drawPath(path, paint);

        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(knobX, knobY, knobRadius, paint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        knobX = (int) event.getX();
        knobY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (executor != null) {
                    executor.shutdown();
                }
                knobX = getWidth() / 2;
                knobY = getHeight() / 2;
                color = baseColor;
                // listener must be set before the first touch. The offset sent is the one from the
                // last down or move, since this case does not recompute it.
                listener.onMove(deltaX, deltaY, false);
                break;
            case MotionEvent.ACTION_DOWN:
                if (executor != null) {
                    executor.shutdown();
                }
                executor = new ScheduledThreadPoolExecutor(1);
                executor.scheduleWithFixedDelay(new JoystickRepeatTask(this), 0L, 50, TimeUnit.MILLISECONDS);
                // Keeps a scrolling parent from taking over the gesture while the knob is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                //no break here!
            case MotionEvent.ACTION_MOVE:
                deltaX = knobX - getWidth() / 2;
                deltaY = knobY - getHeight() / 2;
                distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                // When the touch lies farther out than radius, scale is below 1 and the point is
                // pulled onto the circle. With radius 60 and a touch 120 right of centre, scale is
                // 0.5 and deltaX becomes 60. A touch exactly at the centre gives distance 0 and an
                // infinite scale, so no clamping happens.
                scale = (float) (radius / distance);
                if (scale < 1.0f) {
                    knobX = (int) (deltaX * scale + getWidth() / 2);
                    knobY = (int) (deltaY * scale + getHeight() / 2);
                    deltaX = knobX - getWidth() / 2;
                    deltaY = knobY - getHeight() / 2;
                }
                // fade falls from 255 at the centre to 0 at the radius or beyond; at half the
                // radius it is 127, giving the pink (255, 127, 127).
                fade = (int) (255.0 - Math.min(1.0, distance / radius) * 255.0);
                color = Color.argb(255, 255, fade, fade);
                break;
        }
        invalidate();
        return true;
    }
}
