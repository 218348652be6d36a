/*
 * Draws a motion grid over the view's area. Faint green lines split it into roi.resX by roi.resY
 * cells, cells listed in roi.activeSet are filled green and cells listed in maskRoi.activeSet are
 * filled red. Cell indices count row by row, so index = row * resX + column. roi and maskRoi are
 * public fields read only in onDraw, so nothing is drawn until roi is set with positive resX and
 * resY.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MotionGridView extends View {

    public Paint gridPaint;
    public Paint activePaint;
    public Paint maskPaint;

    public MotionRoi roi;
    public MotionRoi maskRoi;

    public MotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint = new Paint();
        gridPaint.setARGB(64, 0, 255, 0);
        gridPaint.setStrokeWidth(3.0f);

        activePaint = new Paint();
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setARGB(32, 0, 255, 0);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setARGB(32, 255, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning early also avoids an integer division by zero in the block sizes below.
        if (roi == null || roi.resX <= 0 || roi.resY <= 0) {
            return;
        }

        // The integer division happens before the float conversion: a 1000-pixel width with resX 3
        // gives 333.0, so the cells span 999 pixels.
        float blockWidth = getWidth() / roi.resX;
        float blockHeight = getHeight() / roi.resY;

        //  Draw vertical lines
        for (int i = 0; i < roi.resX; i++) {
            float x = (float) i * blockWidth;
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }

        //  Draw horizontal lines
        for (int i = 0; i < roi.resY; i++) {
            float y = (float) i * blockHeight;
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }

        //  Draw the rectangles for motion grid blocks
        for (int i = 0; i < roi.activeSet.length; i++) {
            // Cells that are also in maskRoi are skipped here, so they show only the red fill
            // rather than green under red.
            if (maskRoi == null || !maskRoi.exists(roi.activeSet[i])) {
                // Index 6 with resX 4 gives column 2, row 1.
                int blockX = roi.activeSet[i] % roi.resX;
                int blockY = roi.activeSet[i] / roi.resX;
                canvas.drawRect((float) blockX * blockWidth, (float) blockY * blockHeight,
                        (float) (blockX + 1) * blockWidth, (float) (blockY + 1) * blockHeight,
                        activePaint);
            }
        }

        //  Draw the rectangles for masked motion grid blocks
        if (maskRoi != null) {
            for (int i = 0; i < maskRoi.activeSet.length; i++) {
                // The index is split with maskRoi.resX but sized with roi's blocks, so the two
                // grids line up only when both have the same resolution.
                int blockX = maskRoi.activeSet[i] % maskRoi.resX;
                int blockY = maskRoi.activeSet[i] / maskRoi.resX;
                canvas.drawRect((float) blockX * blockWidth, (float) blockY * blockHeight,
                        (float) (blockX + 1) * blockWidth, (float) (blockY + 1) * blockHeight,
                        maskPaint);
            }
        }
    }
}
