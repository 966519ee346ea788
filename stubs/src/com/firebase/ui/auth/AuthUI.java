// Stand-in for FirebaseUI's AuthUI (not served): builds the Intent that opens the local sign-in stand-in.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {
    /** Action of LocalSignInActivity's intent filter in the manifest. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider; the stand-in signs in with an email account only. */
    public static class IdpConfig {
        IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private String tosUrl;
        private String privacyPolicyUrl;
        private int logo;
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            // The provider list is ignored, unlike FirebaseUI, which offers each given provider;
            // this stub always shows email sign-in.
            return this;
        }

        public SignInIntentBuilder setTosUrl(String url) {
            tosUrl = url;
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
            privacyPolicyUrl = url;
            return this;
        }

        public SignInIntentBuilder setLogo(int logoResId) {
            logo = logoResId;
            return this;
        }

        public SignInIntentBuilder setTheme(int themeResId) {
            theme = themeResId;
            return this;
        }

        public Intent build() {
            // Opens the local sign-in screen by its intent action, whereas FirebaseUI starts its
            // own sign-in activity.
            return new Intent(ACTION_SIGN_IN)
                    .putExtra(LocalSignInActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(LocalSignInActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl)
                    .putExtra(LocalSignInActivity.EXTRA_LOGO, logo)
                    .putExtra(LocalSignInActivity.EXTRA_THEME, theme);
        }
    }
}
