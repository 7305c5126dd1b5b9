/*
 * Keeps isVisibleToUser in step with whether the fragment is hidden, and calls lazyLoad on every
 * change to shown. onAttach stores the context and host activity, and builds a non-cancelable
 * ProgressBar dialog for subclasses to show while they load.
 */
package com.app.bfb.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** A fragment that loads its data once it is shown: lazyLoad() runs each time it becomes visible. */
public abstract class LazyFragment extends Fragment {
    public Activity activity;
    public Context context;
    public boolean isVisibleToUser;
    public Dialog loadingDialog;

    public abstract void lazyLoad();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = requireActivity();
        loadingDialog = new Dialog(context);
        loadingDialog.setContentView(new ProgressBar(context));
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a resume through the same path as a show, so lazyLoad also runs when the fragment
        // resumes while it is not hidden.
        onHiddenChanged(isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }
}
