/*
 * Draws a thin outline of the whole view plus a second rectangle showing where zoomRect lies
 * inside imageRect, scaled to the view size. Nothing is drawn until imageRect is set. The
 * accent-coloured stroke paint is created on the first draw and reused.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ZoomPositionView extends View {

  public Rect zoomRect;
  public Rect imageRect;
  public Paint paint;

  public ZoomPositionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Without an image size there is nothing to scale against, so the view stays blank.
    if (imageRect == null) {
      return;
    }

    int w = getWidth();
    int h = getHeight();

    // Built lazily once; the 2-pixel stroke is centred on each edge, hence the 1-pixel inset of
    // the outer frame below.
    if (paint == null) {
      paint = new Paint();

      paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2);
    }

    // Outer frame, then the zoomed area scaled from image to view coordinates
    canvas.drawRect(1, 1, w - 1, h - 1, paint);
    // Integer math multiplies before dividing: a zoomRect left of 480 in a 1920-wide image on a
    // 320-wide view lands at 480*320/1920 = 80.
    canvas.drawRect(zoomRect.left * w / imageRect.width(), zoomRect.top * h / imageRect.height(),
        zoomRect.right * w / imageRect.width(), zoomRect.bottom * h / imageRect.height(), paint);
  }

}
