/*
 * Feeds a fixed-header table widget from a two-dimensional array whose first row and first column
 * hold the headers, so the widget's header coordinate -1 maps to array index 0 and each body cell
 * to the array index plus one. Every cell is built fresh as a view over a WordEntity. Body cells
 * show a translation and its phonetic form, plus an audio icon that plays a voice file from the
 * extraction path saved in shared preferences. The shared flags audioPlaying and audioLocked, with
 * the single MediaPlayer field, let only one clip play at a time across all cells.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.model.WordEntity;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.io.File;
import java.util.HashMap;

/**
 * T is only the array's element type: getView casts every cell, including data[0][0] read for the
 * corner, to WordEntity, so each slot must hold a WordEntity or null.
 */
public class PotpourriTableAdapter<T> extends BaseTableAdapter {

	private final Context context;
	private int cellWidth;
	private int cellHeight;
	private LayoutInflater inflater;
	private HashMap<String, String> labels;
	private T[][] data;
	private MediaPlayer mediaPlayer;
	/**
	 * audioPlaying is set while a clip plays and cleared on completion or failure; audioLocked is
	 * never set here, so only outside code can use it to block playback.
	 */
	public Boolean audioPlaying = false,audioLocked=false;

	public PotpourriTableAdapter(Context context, T[][] data, HashMap<String, String> labelsNative) {
		this.context = context;
		this.labels = labelsNative;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources r = context.getResources();
		// Both sizes are converted from dp to pixels once; at a display density of 2.0, 110dp
		// becomes 220px and 32dp becomes 64px.
		cellWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, r.getDisplayMetrics()));
		cellHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics()));
		setData(data);
	}

	public void setData(T[][] data) {
		this.data = data;
	}

	@Override
	public int getRowCount() {
		// The header row is not counted: a 5x4 array gives 4 body rows and 3 body columns.
		return data.length - 1;
	}

	@Override
	public int getColumnCount() {
		return data[0].length - 1;
	}

	@Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent) {
		// The +1 offset turns the widget's header coordinate -1 into array index 0, so table cell
		// (0, -1) reads data[1][0].
		final WordEntity word = (WordEntity) data[row + 1][column + 1];
		View view;
		// The top-left corner shows only the localized words label, not any data from the array.
		if (row == -1 && column == -1) {
			view = new TextView(context);
			((TextView) view).setBackgroundResource(R.drawable.bg_potpurri_single_app_target_lang_words);
			((TextView) view).setText(labels.get("lblWords"));
			((TextView) view).setGravity(Gravity.CENTER);
			((TextView) view).setTextSize(18);
			((TextView) view).setTextColor(context.getResources().getColor(R.color.white));
			((TextView) view).setTypeface(null, Typeface.BOLD);
		} else if (row == -1) {
			// Header-row cells show the capitalized word name of the WordEntity in the array's
			// first row.
			view = inflater.inflate(R.layout.list_item_selection_row_single_app, null);
			((TextView) view.findViewById(R.id.tv_name)).setText(AppConfig.capitalizeWords(word.getWordName()));
		} else {
			view = inflater.inflate(R.layout.list_item_potpurri, null);
			TextView tvQuestion = (TextView) view.findViewById(R.id.tv_question);
			TextView tvAns = (TextView) view.findViewById(R.id.tv_answer);
			ImageView imgAudio = (ImageView) view.findViewById(R.id.iv_image);
			// The first column gets a white-on-dark style and icon, body cells a black style; the
			// completion and error paths below repeat this choice to restore the same icon.
			if (column == -1) {
				view.setBackgroundResource(R.drawable.bg_potpurri_target_words);
				tvQuestion.setTextColor(context.getResources().getColor(R.color.white));
				imgAudio.setBackgroundResource(R.drawable.white_audio);
			} else {
				view.setBackgroundResource(R.drawable.bg_potpurri_single_app_base_lang_words);
				tvQuestion.setTextColor(context.getResources().getColor(R.color.black));
				imgAudio.setBackgroundResource(R.drawable.black_audio);
			}
			tvQuestion.setText(word.getWordTranslation());
			tvAns.setText(word.getPhonetic());

			imgAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// A tap while a clip is playing or playback is locked shows a stop-audio alert
					// instead of starting a second clip.
					if (!audioPlaying && !audioLocked) {
						String audioName = word.getAudioFile();

						try {
							audioPlaying = true;
							v.setBackgroundResource(R.drawable.green_audio);
							SharedPreferences preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
							// The voice file lives under the saved extraction path in a "voice/"
							// folder; an unset path yields a relative "voice/..." file.
							File targetLoc = new File(preferences.getString("extractionPath", "") + "voice/" + audioName);
							if (targetLoc.exists()) {
								Uri uri = Uri.fromFile(targetLoc);
								// Any earlier player is released before a new one is created, so
								// at most one MediaPlayer is held.
								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}
								mediaPlayer = MediaPlayer.create(context, uri);
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// On completion the player is released, the busy flag
										// cleared and the column's normal icon restored,
										// re-enabling taps on any cell.
										mediaPlayer.release();
										audioPlaying = false;
										if (column == -1) {
											v.setBackgroundResource(R.drawable.white_audio);
										} else {
											v.setBackgroundResource(R.drawable.black_audio);
										}
									}
								});
								mediaPlayer.start();
							} else {
								// A missing file shows an audio-unavailable message naming the
								// word's language, looked up from the database by its language id.
								LanguageDatabase db = LanguageDatabase.getInstance(context);
								String languageName = db.getLanguageName(word.getLanguageId());
								AppConfig.showAudioUnavailable(context, languageName);
								audioPlaying = false;
								if (column == -1) {
									v.setBackgroundResource(R.drawable.white_audio);
								} else {
									v.setBackgroundResource(R.drawable.black_audio);
								}
								System.out.println("Missing Audio:" + targetLoc.toString() + " Lang:" + word.getWordName());
							}

						} catch (IllegalArgumentException e) {
							audioPlaying = false;
							if (column == -1) {
								v.setBackgroundResource(R.drawable.white_audio);
							} else {
								v.setBackgroundResource(R.drawable.black_audio);
							}
							ThrowableExtension.printStackTrace(e);
						} catch (SecurityException e) {
							audioPlaying = false;
							if (column == -1) {
								v.setBackgroundResource(R.drawable.white_audio);
							} else {
								v.setBackgroundResource(R.drawable.black_audio);
							}
							ThrowableExtension.printStackTrace(e);
						} catch (IllegalStateException e) {
							audioPlaying = false;
							if (column == -1) {
								v.setBackgroundResource(R.drawable.white_audio);
							} else {
								v.setBackgroundResource(R.drawable.black_audio);
							}
							ThrowableExtension.printStackTrace(e);
						} catch (Exception e) {
							// The catch-all handler also alerts the user; the three specific
							// handlers above only reset the flag and the icon.
							ThrowableExtension.printStackTrace(e);
							AppConfig.showAlert(labels.get("msgAudioNotFound"), context);
							audioPlaying = false;
							if (column == -1) {
								v.setBackgroundResource(R.drawable.white_audio);
							} else {
								v.setBackgroundResource(R.drawable.black_audio);
							}
						}
					} else {
						AppConfig.showAlert(labels.get("msgStopAudioOfTurboPlay"), context);
					}
				}
			});
		}

		// Tapping a cell repeats its text in an alert: the word name for header-row cells,
		// translation and phonetics for body cells, nothing for the corner.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (row == -1 && column == -1) {
					// Do nothing
				} else if (row == -1) {
					AppConfig.showAlert(context.getString(R.string.language_bold) + ": " + word.getWordName(), context);
				} else {
					AppConfig.showAlert(context.getString(R.string.rendrings_bold) + ": " + word.getWordTranslation() + "\n" + context.getString(R.string.phonetics_bold) + ": " + word.getPhonetic(),
							context);
				}
			}
		});

		return view;
	}

	@Override
	public int getHeight(int row) {
		// Sizes are uniform and the extra 75 and 30 are raw pixels, not dp: at density 2.0 each
		// row is 64 + 75 = 139px and each column 220 + 30 = 250px.
		return cellHeight + 75;
	}

	@Override
	public int getWidth(int column) {
		return cellWidth+30;
	}

	@Override
	public int getItemViewType(int row, int column) {
		// One view type suffices because getView never reuses convertView.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
