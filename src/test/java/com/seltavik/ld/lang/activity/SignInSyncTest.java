/*
 * Robolectric test of signing in from the navigation drawer and out again, checking how favourites
 * merge between this device and the Firestore copy. It creates an account, signs out, seeds one
 * cloud favourite and two local ones. Then it taps the drawer header, fills the sign-in form its
 * intent opens and feeds the result back to the home screen. After settling it reads back the
 * profile, the app entry and both favourite lists; logout must then clear only the local list and
 * hide the logout item.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.auth.LocalSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.seltavik.ld.lang.AppFixture;
import com.seltavik.ld.lang.ShippedContent;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.UserDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static com.seltavik.ld.lang.activity.FavouriteActivityTest.cloudFavourite;
import static com.seltavik.ld.lang.activity.FavouriteActivityTest.cloudFavourites;
import static com.seltavik.ld.lang.activity.FavouriteActivityTest.localFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    private static final String EMAIL = "ann@mail.example";

    @After
    public void tearDown() throws Exception {
        AppFixture.forget();
    }

    /**
     * Reads the task's result straight after get, with no wait, scans the user's sub-collection
     * under user_detail for the document with the given id and returns its fields, or null when
     * none matches.
     */
    private static Map<String, Object> document(String uid, String collection, String id) {
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("user_detail").document(uid)
                .collection(collection).get().getResult()) {
            if (document.getId().equals(id)) {
                return document.getData();
            }
        }
        return null;
    }

    @Test
    public void signingInFromTheDrawerSyncsFavouritesAndSigningOutClearsThem() {
        AppFixture.licensed();
        Activity home = AppFixture.startApp();
        // The account's cloud list, kept by another device: 201.
        String uid = FirebaseAuth.getInstance().signInLocally("Ann", EMAIL).getUid();
        FirebaseAuth.getInstance().signOut();
        cloudFavourite(uid, 201);
        // On this device: 101 newly added (unsynced), 103 synced earlier and since removed from the cloud.
        UserDataStore store = UserDataStore.getInstance(home);
        store.toggleKeyTag(11, 101, ShippedContent.PACKAGE, 0);
        store.toggleKeyTag(11, 103, ShippedContent.PACKAGE, 1);

        ((ActionBarWithNavigationActivity) home).navHeaderName.performClick();
        // The drawer starts sign-in for a result; that intent is reused both to open the local
        // sign-in screen and to deliver its result back.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        LocalSignInActivity screen = AppFixture.open(new Intent(signIn).setClass(home, LocalSignInActivity.class));
        // The form is the first child of the content view, with the name field at index 1, the
        // email at 2 and the submit control at 3.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Ann");
        ((EditText) form.getChildAt(2)).setText(EMAIL);
        form.getChildAt(3).performClick();
        // The sign-in screen's result code is handed to home by hand, with no data intent, so home
        // runs its sign-in handling.
        shadowOf(home).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
        AppFixture.settle();

        assertEquals("Ann", ((ActionBarWithNavigationActivity) home).navHeaderName.getText().toString());
        assertEquals(EMAIL, document(uid, "profile", "login_info").get("email"));
        assertEquals("Speak Mandarin", document(uid, "app_collection", "116").get("app_name"));
        // Merge result: 101 is uploaded, 201 is pulled down, and 103, synced before and gone from
        // the cloud, is dropped from both sides.
        assertEquals("[101, 201]", cloudFavourites(uid).toString());
        assertEquals("[101, 201]", localFavourites(home).toString());
        // Nothing is left waiting to upload after the merge.
        assertTrue(store.getUnsyncedPairKeyIds().isEmpty());

        ((ActionBarWithNavigationActivity) home).navMenu.performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settles after the confirmed logout; the cloud list must stay [101, 201] while the local
        // one empties.
        AppFixture.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("[]", localFavourites(home).toString());
        assertFalse(((ActionBarWithNavigationActivity) home).navMenu.findItem(R.id.logout).isVisible());
        assertEquals("[101, 201]", cloudFavourites(uid).toString());
    }
}
