package top.talvenia.guide.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单按钮: three bars at parameter 0, an arrow pointing left at 1, spinning half a turn in
 * between. Flip turns the spin the other way, so opening and closing the drawer both spin
 * clockwise; at 0 and 1 both ways look the same.
 */
public class DrawerArrowDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private float parameter = 0;
	private boolean flip = false;

	public DrawerArrowDrawable(Resources resources) {
		size = Math.round(24 * resources.getDisplayMetrics().density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setColor(Color.WHITE);
	}

	public void setStrokeColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		invalidateSelf();
	}

	/**
	 * @param parameter 0 为菜单, 1 为箭头
	 */
	public void setParameter(float parameter) {
		this.parameter = parameter;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float side = Math.min(bounds.width(), bounds.height());
		float bar = side * 0.75f;          // bar length
		float gap = side * 0.25f;          // distance between bars
		float head = bar * 0.6f;           // arrow head wing length
		float wing = head * 0.7071f;       // the wing's x and y at 45 degrees
		float p = parameter;
		paint.setStrokeWidth(side / 12f);

		canvas.save();
		canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
		canvas.rotate(flip ? 180 * (1 - p) : 180 * (p - 1));

		float left = -bar / 2;
		float right = bar / 2;
		// Middle bar becomes the shaft.
		canvas.drawLine(left, 0, right, 0, paint);
		// Top and bottom bars become the wings: their left ends meet at the tip.
		float startY = lerp(gap, 0, p);
		float endX = lerp(right, left + wing, p);
		float endY = lerp(gap, wing, p);
		canvas.drawLine(left, -startY, endX, -endY, paint);
		canvas.drawLine(left, startY, endX, endY, paint);
		canvas.restore();
	}

	private static float lerp(float from, float to, float p) {
		return from + (to - from) * p;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
