/*
 * Abstract support Fragment; each subclass must implement notityDataChanged.
 */
package com.alvavex.readerlib.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void notityDataChanged();


}
