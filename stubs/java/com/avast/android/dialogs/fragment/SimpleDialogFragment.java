// Stand-in for com.avast.android.dialogs (SimpleDialogFragment): a BaseDialogFragment that subclasses fill through build(Builder).
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleDialogFragment extends BaseDialogFragment {

    @Override
    protected Builder build(Builder builder) {
        return builder;
    }

    /** The target fragment and the host activity, where they listen for the positive button. */
    protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() {
        List<IPositiveButtonDialogListener> listeners = new ArrayList<>();
        if (getTargetFragment() instanceof IPositiveButtonDialogListener) {
            listeners.add((IPositiveButtonDialogListener) getTargetFragment());
        }
        if (getActivity() instanceof IPositiveButtonDialogListener) {
            listeners.add((IPositiveButtonDialogListener) getActivity());
        }
        return listeners;
    }
}
