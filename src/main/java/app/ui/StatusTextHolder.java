package app.ui;

import android.widget.TextView;

/**
 * Holds the status text view. The holder can be safely called without checking.
 */
public class StatusTextHolder {
	/**
	 * A static view reference. Callers need not check it, because setStatusText ignores null.
	 */
	static public TextView textView;

	static public boolean isTextViewAttached() {
		return StatusTextHolder.textView != null;
	}

	/**
	 * Set the status text. Does nothing if the text view isn't attached.
	 * @param text The status message.
	 */
	static public void setStatusText(String text) {
		// Read once into a local so the value can't change between the null check and its use.
		TextView textView = StatusTextHolder.textView;
		if (textView != null) {
			textView.setText(text);
		}
	}
}
