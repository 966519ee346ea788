package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.Contribution;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contribution form that the drawer opens for result 815: a word, its translation and
 * pronunciation in the target language, and a picture if the user attaches one. Submit sends it
 * with ContributionUploadTask (queued in UserDataStore when offline, and sent from here the next
 * time the form opens online); the task closes the form, which returns RESULT_OK with
 * contribute_counter true.
 */
public class ContributeDialog extends ActionBarHomeActivity {

    private static final int PICK_IMAGE = 1;
    private String imagePath = "";
    private Button attachButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        HashMap<String, String> labels = getLabels();
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        final String email = FirebaseAuth.getInstance().getCurrentUser() != null
                ? FirebaseAuth.getInstance().getCurrentUser().getEmail() : prefs.getString("user_id_for_contribute", "abcd");
        final EditText word = (EditText) findViewById(R.id.et_word);
        final EditText translation = (EditText) findViewById(R.id.et_translation);
        final EditText phonetic = (EditText) findViewById(R.id.et_phonetic);
        final Button submit = (Button) findViewById(R.id.btn_submit);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        attachButton = (Button) findViewById(R.id.btn_attach_image);
        if (labels.size() > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(labels.get("lblContribute"));
            word.setHint(labels.get("lblWords"));
            translation.setHint(labels.get("lblRendering"));
            phonetic.setHint(labels.get("lblPhonetic"));
            submit.setText(labels.get("lblEditWordSubmit"));
            cancel.setText(labels.get("lblCancelAlert"));
        }

        if (AppConfig.isNetworkAvailable(this)) {
            for (Contribution queued : UserDataStore.getInstance(this).getSubmittedContributions()) {
                new ContributionUploadTask(this, queued, email).execute();
            }
        }

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = word.getText().toString().trim();
                if (title.length() == 0) {
                    word.requestFocus();
                    return;
                }
                submit.setEnabled(false);
                ArrayList<String> attributes = new ArrayList<String>();
                attributes.add(title);
                attributes.add(translation.getText().toString().trim());
                attributes.add(phonetic.getText().toString().trim());
                setResult(RESULT_OK, new Intent().putExtra("contribute_counter", true));
                String languageCode = LanguageDatabase.getInstance(ContributeDialog.this).getLanguageCode(AppConfig.targetLanguageId);
                new ContributionUploadTask(ContributeDialog.this, title, attributes, imagePath, "", "ld",
                        languageCode, email, getString(R.string.app_name)).execute();
            }
        });
    }

    /**
     * The picked picture is copied into the cache, where the upload reads it (and deletes it once
     * the server has it).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File copy = new File(getCacheDir(), "contribution_" + System.currentTimeMillis() + ".jpg");
        try {
            AppConfig.copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(copy));
            imagePath = copy.getPath();
            attachButton.setText(data.getData().getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
