/*
 * An empty support-library Fragment subclass that adds nothing to Fragment.
 */
package com.dalvetra.teacher.ui.fragment;

import android.support.v4.app.Fragment;

public class AbstractPhotosFragment extends Fragment {
}
