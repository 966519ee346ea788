package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.ld.lang.mandarin.R;

import java.util.HashMap;

/**
 * The "get in touch" sheet that the drawer shows: a mail to support, as the drawer's send_feedback
 * item writes it, and the store page, as its rate item opens it.
 */
public class FeedbackBottomSheet extends BottomSheetDialogFragment {

    public FeedbackBottomSheet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sheet = inflater.inflate(R.layout.sheet_feedback, container, false);
        HashMap<String, String> labels = ActionBarHomeActivity.getLabels();
        TextView mail = (TextView) sheet.findViewById(R.id.tv_send_feedback);
        TextView rate = (TextView) sheet.findViewById(R.id.tv_rate);
        if (labels.size() > 0) {
            mail.setText(labels.get("lblSendFeedback"));
            rate.setText(labels.get("lblSettingRateApp"));
        }
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Send Email"));
                dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin")));
                dismiss();
            }
        });
        return sheet;
    }
}
