/*
 * Measures itself so that width and height keep a fixed ratio, stored as x divided by y, by
 * deriving one side from the other according to aspectMode.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.AspectRatio;

public class AspectRelativeLayout extends RelativeLayout {

  public AspectRatio aspectRatio = new AspectRatio();

  // 1: width from height, 2: height from width, 3: chosen from the measured size
  public int aspectMode = 2;
  public AspectRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setAspectRatio(int x, int y) {
    this.aspectRatio.defaultRatio = ((double) x) / ((double) y);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = aspectMode;
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // In case we want to fit the ratio by calculating width vs height.
    if (mode == 3) {
      // Mode 3 compares the offered space with the target: a larger value keeps the height, e.g.
      // 2.0 against 16:9 (about 1.78) selects mode 1, and a height of 500 gives width 888.
      double aspectRatio = AspectRatio.aspectRatioOf(width, height);
      if (aspectRatio > this.aspectRatio.defaultRatio){
        mode = 1;
      } else {
        mode = 2;
      }
    }

    if (mode == 2) {
      // The derived side is forced with EXACTLY while the other keeps the parent's spec.
      height = MeasureSpec.makeMeasureSpec((int) (width / this.aspectRatio.defaultRatio), MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, height);
    } else if ( mode == 1 ){
      width = MeasureSpec.makeMeasureSpec((int) (height * this.aspectRatio.defaultRatio), MeasureSpec.EXACTLY);
      super.onMeasure(width, heightMeasureSpec);
    }
  }
}
