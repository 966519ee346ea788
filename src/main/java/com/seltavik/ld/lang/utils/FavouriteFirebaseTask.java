/*
 * Pushes not-yet-synced favourites to Firestore and then pulls the user's full remote favourite
 * list. doInBackground reads the unsynced ids, looks up each word, and queues one document write
 * per id into a shared WriteBatch. onPostExecute commits the batch on the UI thread. On success it
 * marks those ids as synced in the background and fetches every remote favourite document, turning
 * each entity_id into a WordEntity. That list goes to FavouriteSyncTask.
 */
package com.seltavik.ld.lang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.FavouriteRecord;
import com.seltavik.ld.lang.model.WordEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavouriteFirebaseTask extends
		AsyncTask<Void, Void, ArrayList<Integer>> {

	private ArrayList<WordEntity> fetchedEntities;
	private final Context context;
	private final SharedPreferences prefs;
	private String userId;
	private String appId;
	private String collectionName;
	private String wordName;
	private String wordTranslation;
	FirebaseFirestore firestore = FirebaseFirestore
			.getInstance();
	/**
	 * A single batch per instance: it is filled in doInBackground and committed once in
	 * onPostExecute.
	 */
	WriteBatch firestoreWriter = firestore
			.batch();
	private final SharedPreferences.Editor prefsEditor;
	private HashMap<String, String> labels;

	/**
	 * Needs a signed-in Firebase user, and the context must be an Activity because the completion
	 * listeners cast it.
	 */
	public FavouriteFirebaseTask(final Context context) {
		this.context = context;
		userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		labels = ActionBarHomeActivity.getLabels();
	}

	@Override
	protected ArrayList<Integer> doInBackground(
			final Void... params) {
		return syncFavourites(params);
	}

	protected ArrayList<Integer> syncFavourites(
			final Void... params) {

		ArrayList<Integer> entityIdList = null;
		try {
			entityIdList = UserDataStore.getInstance(context)
					.getUnsyncedPairKeyIds();
			System.out.println("no synced entities : " + entityIdList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no unsynced ids, or if reading them failed, nothing is added to the batch.
		if (entityIdList != null && entityIdList.size() > 0) {

			appId = "YOUR_APP_ID";
			collectionName = "user_contribution";

			String userIdPath = "" + userId;

			ArrayList<WordEntity> wordDetails = LanguageDatabase.getInstance(
					context).getWordDetailsByIds(context, entityIdList);

			// wordDetails is read by the same index as entityIdList, so both lists must have the
			// same order and size.
			for (int index = 0; index < entityIdList.size(); index++) {

				// The document id is "language_" plus the entity id, so 42 gives language_42.
				// Sending the same id again overwrites that one document.
				String documentPath = "language_" + entityIdList.get(index);

				wordName = wordDetails.get(index).getWordName();
				wordTranslation = wordDetails.get(index).getWordTranslation();

				FavouriteRecord favouriteRecord = new FavouriteRecord(
						entityIdList.get(index), wordName, "language",
						wordTranslation, appId, "Speak Mandarin");
				Map<String, Object> favouriteMap = favouriteRecord.toMap();
				DocumentReference docRef = firestore
						.collection(collectionName).document("language")
						.collection("user_collection").document(userIdPath)
						.collection("favourite_collection").document(documentPath);
				firestoreWriter.set(docRef, favouriteMap);

			}

		}

		return entityIdList;
	}

	@Override
	protected void onPostExecute(ArrayList<Integer> result) {
		super.onPostExecute(result);
		// Listeners bound to the activity are removed when it stops, so these callbacks are not
		// delivered after that.
		firestoreWriter.commit().addOnCompleteListener(
				(Activity) this.context,
				new OnCompleteListener<Void>() {
					@SuppressLint("StaticFieldLeak")
					public void onComplete(
							Task<Void> task) {
						if (task.isSuccessful()) {
							System.out.println("Data saved for firebase");
							final ArrayList<Integer> ids = result;

							// Sync flags are written off the main thread. The remote fetch below
							// starts without waiting for them.
							new AsyncTask<Void, Integer, Void>() {
								@Override
								protected Void doInBackground(
										Void... voids) {
									for (int i = 0; i < ids.size(); i++) {

										UserDataStore
												.getInstance(context)
												.updateKeySyncFlag(
														ids.get(i), 1);

									}
									return null;
								}
							}.execute();

							fetchFavouritesFromFirebase();

						} else {
							System.out.println("Data not saved :"
									+ task.getException());
						}
					}
				});
	}

	/**
	 * Reads every document in the user's favourite collection, including those just written by the
	 * batch.
	 */
	private void fetchFavouritesFromFirebase() {

		fetchedEntities = new ArrayList<WordEntity>();

		System.out.println("getEdubankListFromFirebaseDb");

		String userIdPath = "" + userId;

		FirebaseFirestore.getInstance()
				.collection("user_contribution").document("language")
				.collection("user_collection").document(userIdPath)
				.collection("favourite_collection").get().addOnCompleteListener(
				(Activity) context,
				new OnCompleteListener<QuerySnapshot>() {
					public void onComplete(
							Task<QuerySnapshot> task) {
						if (task.isSuccessful()) {
							for (QueryDocumentSnapshot document : task
									.getResult()) {

								Log.d("Firestore", document.getId());

								try {

									// Firestore returns whole numbers as Long. A document without
									// entity_id, or with another type, throws and is skipped by
									// the catch.
									WordEntity entity = new WordEntity(
											((Long) document.getData().get(
													"entity_id"))
													.intValue());
									System.out.println("entity : " + entity);

									System.out.println("entity id :"
											+ ((Long) document.getData().get(
											"entity_id")).intValue());

									fetchedEntities.add(entity);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The remote list is reconciled with the local database in
							// FavouriteSyncTask.
							new FavouriteSyncTask(fetchedEntities, context)
									.execute();

						} else {
							Log.d("Firestore",
									"Error getting documents: ",
									task.getException());
						}
					}
				});
	}

}
