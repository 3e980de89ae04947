/*
 * An ImageView that fills the width offered by its parent and sets its height to keep the
 * drawable's aspect ratio; without a drawable it measures as usual.
 */
package net.peldebex.toyzone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class WidthImageView extends ImageView {

  public WidthImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable drawable = getDrawable();

    if (drawable != null) {
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      // Example: width 300 with a 200×100 drawable gives 300·100/200 = 150; ceil rounds any
      // fraction up.
      int height = (int) Math.ceil((float) width * (float) drawable
          .getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
