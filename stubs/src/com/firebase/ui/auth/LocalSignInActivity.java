// Stand-in for FirebaseUI's sign-in screen (sign-in services are not rebuilt): signs a local email account into the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/** Answers RESULT_OK once an account is signed in; back answers RESULT_CANCELED. */
public class LocalSignInActivity extends Activity {
    static final String EXTRA_TOS_URL = "tosUrl";
    static final String EXTRA_PRIVACY_URL = "privacyPolicyUrl";
    static final String EXTRA_LOGO = "logo";
    static final String EXTRA_THEME = "theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        final EditText name = new EditText(this);
        name.setHint("Name");
        layout.addView(name);
        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        layout.addView(signIn);
        TextView terms = new TextView(this);
        terms.setText("Terms: " + getIntent().getStringExtra(EXTRA_TOS_URL)
                + "\nPrivacy: " + getIntent().getStringExtra(EXTRA_PRIVACY_URL));
        layout.addView(terms);
        setContentView(layout);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                // The only check is that '@' is not the first character, while FirebaseUI
                // validates the address pattern more fully.
                if (address.indexOf('@') < 1) {
                    email.setError("Enter an email address");
                    return;
                }
                String displayName = name.getText().toString().trim();
                // Signs in with no password and no server call, unlike FirebaseUI's email flow; a
                // blank name falls back to the address.
                FirebaseAuth.getInstance().signInLocally(displayName.isEmpty() ? address : displayName, address);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
