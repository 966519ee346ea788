package com.seltavik.ld.lang.activity;

import android.support.design.widget.BottomSheetDialogFragment;

/**
 * The "get in touch" sheet that the drawer shows.
 */
public class FeedbackBottomSheet extends BottomSheetDialogFragment {

    public FeedbackBottomSheet() {
    }

    // TODO(issue 4): offer the ways to get in touch (mail to support@mail.example, the store page)
    // as the drawer's send_feedback and rate items do.
}
