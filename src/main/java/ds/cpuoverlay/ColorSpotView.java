/*
 * Draws a soft colored dot. A blurred circle's alpha mask is built once and cached, then painted
 * in whatever color setColor last gave, so a color change only triggers a redraw and does not
 * rebuild the mask.
 */
package ds.cpuoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ColorSpotView extends View {
    private final Paint paint;
    private Bitmap shadow;
    private int color;
    private final int[] offset;
    private final float density;

    public ColorSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.color = 0;
        this.offset = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);
        density = metrics.density;
    }

    public final void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The blurred spot is rendered once and then tinted with the current color
        if (shadow == null) {
            Paint paint = new Paint();
            paint.setMaskFilter(new BlurMaskFilter(density * 5, BlurMaskFilter.Blur.SOLID));
            this.paint.setColor(Color.BLACK);
            // The mask bitmap is sized from the view at its first draw and kept afterwards. The
            // circle's radius is a quarter of the height, e.g. 10px for a view 40px tall.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawCircle(getWidth() / 2, getHeight() / 2, (getHeight() / 2) * 0.5f, this.paint);
            // extractAlpha applies the 5dp blur, which spreads past the circle, and writes into
            // offset where the mask's origin sits relative to the bitmap; drawing the mask at that
            // offset keeps the glow centred.
            shadow = bitmap.extractAlpha(paint, offset);
            this.paint.setColor(Color.RED);
        }
        this.paint.setColor(color);
        canvas.drawBitmap(shadow, offset[0], offset[1], paint);
        super.onDraw(canvas);
    }
}
