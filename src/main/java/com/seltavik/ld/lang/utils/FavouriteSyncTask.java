/*
 * Brings local favourites in line with a remote list of entity ids. In the background it reads the
 * local favourites for one package and diffs the two lists both ways. It deletes local-only
 * entries and adds remote-only ones under the category found for each id. Afterwards it sets a
 * preference flag recording that the sync at login has run.
 */
package com.seltavik.ld.lang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.model.WordEntity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public class FavouriteSyncTask extends
		AsyncTask<Void, Void, Void> {

	private ArrayList<WordEntity> remoteEntities;

	private Context context;
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor prefsEditor;
	private final HashMap<String, String> labels;

	public FavouriteSyncTask(
			final ArrayList<WordEntity> remoteEntities,
			final Context context) {
		this.remoteEntities = remoteEntities;
		this.context = context;
		this.prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		this.labels = ActionBarHomeActivity.getLabels();
	}

	@Override
	protected Void doInBackground(
			final Void... params) {
		return syncFavourites(params);
	}

	protected Void syncFavourites(
			final Void... params) {

		ArrayList<WordEntity> favEntityListFromUserDb = UserDataStore
				.getInstance(context)
				.getFavouriteWordsByDb(
						"pkg_iLP_ldprodlangpkg");

		for (int i = 0; i < remoteEntities.size(); i++) {
			System.out.println("edu favEntityListFromFirebseDb:"
					+ remoteEntities.size() + " wordid :"
					+ remoteEntities.get(i).getId()
					+ " favEntityListFromUserDb:"
					+ favEntityListFromUserDb.size());
		}
		// For example, local ids {3,5} and remote ids {5,8} give {8} to add and {3} to delete.
		ArrayList<WordEntity> favEntityListToAdd = diffEntities(
				favEntityListFromUserDb, remoteEntities);
		ArrayList<WordEntity> favEntityListToDelete = diffEntities(
				remoteEntities, favEntityListFromUserDb);

		System.out.println("edu favEntityListToAdd:"
				+ favEntityListToAdd.size()
				+ " favEntityListToDelete:"
				+ favEntityListToDelete.size());

		if (favEntityListToDelete != null
				&& favEntityListToDelete.size() > 0) {

			for (int index = 0; index < favEntityListToDelete
					.size(); index++) {

				UserDataStore.getInstance(context)
						.deleteKeyTag(
								favEntityListToDelete.get(
										index).getId());
			}

		}

		if (favEntityListToAdd != null
				&& favEntityListToAdd.size() > 0) {

			for (int i = 0; i < favEntityListToAdd.size(); i++) {

				int entityId = favEntityListToAdd.get(i)
						.getId();

				// The category is looked up per id, because the local tag needs both a category
				// and an entity.
				int categoryId = LanguageDatabase
						.getInstance(context)
						.getCategoryIdForSet(entityId,
								context);

				System.out.println("word_id :" + entityId
						+ "cat_id :" + categoryId);

				// An id is skipped when either the entity id or its category id is 0.
				if (entityId != 0 && categoryId != 0) {
					UserDataStore.getInstance(context)
							.toggleKeyTag(categoryId,
									entityId,
									"pkg_iLP_ldprodlangpkg",
									1);
				}

			}

		}

		return null;

	}

	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		// Set only after the background work has finished; apply writes the value asynchronously.
		prefsEditor.putBoolean(
				"EDUBANK_SYNC_AT_TIME_OF_LOGIN", true)
				.apply();
	}

	// Returns the entities of candidates whose id is not present in reference
	private ArrayList<WordEntity> diffEntities(
			ArrayList<WordEntity> reference,
			ArrayList<WordEntity> candidates) {

		// Returned entities carry only the id, and a duplicate id in candidates appears twice.
		ArrayList<WordEntity> result = new ArrayList<WordEntity>();
		// Each candidate is compared with every reference entry, so the cost grows with the
		// product of the two list sizes.
		for (WordEntity entity : candidates) {
			boolean present = false;
			for (WordEntity referenceEntity : reference) {
				if (entity.getId() == referenceEntity
						.getId()) {
					present = true;
				}
			}
			if (!present) {
				result.add(new WordEntity(
						entity.getId()));
			}
		}
		return result;

	}
}
