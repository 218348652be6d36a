/*
 * Fragment base class whose subclasses must implement refreshView.
 */
package app.ui;

import androidx.fragment.app.Fragment;

abstract public class BaseCameraFragment extends Fragment {

    abstract public void refreshView();
}
