/*
 * Wraps an image button so that enabling or disabling it also swaps its icon between the plain
 * drawable and a gray-tinted copy.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

public class TintedImageButton {
	public ImageButton button;
	public int iconRes;
	public Context context;

	public TintedImageButton(Context context, ImageButton button, int iconRes) {
		this.context = context;
		this.button = button;
		this.iconRes = iconRes;
	}

	public void applyEnabledState(boolean enabled) {
		this.button.setEnabled(enabled);

		Resources resources = this.context.getResources();
		Drawable drawable = resources.getDrawable(this.iconRes);

		if (enabled) {
		}
		else if (drawable != null) {
			// N.B. mutate the drawable, and pass it to ImageView:
			drawable = drawable.mutate();
			// SRC_IN paints every visible pixel gray and keeps the icon's alpha. Because mutate()
			// ran first, the filter stays on this copy instead of tinting other users of the same
			// resource.
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}

		this.button.setImageDrawable(drawable);
	}
}
