/*
 * Attaches item click handling to a RecyclerView. The constructor stores this object as the view's
 * item_click_support tag and registers attachStateListener. Each child attached while
 * itemClickListener is non-null then gets the shared clickListener, and detaching changes nothing.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.ipcamerarecorder.R;

public class RecyclerItemClickSupport {
  public final RecyclerView recyclerView;
  public OnItemClickListener itemClickListener;

  public DoubleTapClickListener clickListener = new ItemClickHandler();

  public class ItemClickHandler extends DoubleTapClickListener {
    public final RecyclerItemClickSupport outer = RecyclerItemClickSupport.this;
  }

  public RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
    @Override
    public void onChildViewAttachedToWindow(View view) {
      // Checked only when a child attaches, so setting itemClickListener later does not reach
      // children that are already attached.
      if (itemClickListener != null) {
        view.setOnClickListener(clickListener);
      }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
  };

  public RecyclerItemClickSupport(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    this.recyclerView.setTag(R.id.item_click_support, this);
    this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
  }

  public interface OnItemClickListener {

  }
}
