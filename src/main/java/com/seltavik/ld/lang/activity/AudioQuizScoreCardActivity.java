/*
 * Shows the result of an audio quiz round. It reads the score, times, wrong attempts, category,
 * game and per-question details from the launching intent, stores a nonzero score among the
 * per-game top scores, and plays a sound when the score gets into that list. Two panels, the score
 * card and the high scores, are switched by the high-score and back buttons; the high-score panel
 * is filled from the list read again after the insert. Share saves a screenshot JPEG under the
 * app's external podcasts directory and sends it through a chooser, and retry relaunches the
 * matching game with the same category, game, level and question count. retryPending blocks a
 * second launch and is cleared in onResume, which also deletes any earlier screenshot.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.ScoreDetailAdapter;
import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.mandarin.R;
import com.seltavik.ld.lang.utils.AnalyticsHelper;
import com.seltavik.ld.lang.utils.ScreenshotUtils;
import com.seltavik.ld.lang.utils.UserDataStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioQuizScoreCardActivity extends ActionBarHomeActivity {
	private TextView scoreText;
	private TextView totalTimeText;
	private TextView averageTimeText;
	private TextView wrongAttemptsText;
	private ImageView retryButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	

	private TextView answersTitle;
	private TextView scoreDetailTitle;

	private RelativeLayout rootLayout;
	private RelativeLayout highScoreLayout;
	private RelativeLayout scoreLayout;
	private RelativeLayout highScoreContainer;
	private TextView firstScoreText;
	private TextView secondScoreText;
	private TextView thirdScoreText;
	private ImageView highScoreButton;
	private ImageView shareButton;
	private Button backButton;
	private RelativeLayout goldTrophyLayout, silverTrophyLayout, bronzeTrophyLayout;

	private HashMap<String, String> labels;
	/**
	 * Set on the first retry tap so that more taps before finish() takes effect start only one
	 * game activity; onResume clears it so retry works again when the screen comes back.
	 */
	private boolean retryPending;


	private TextView goldTrophyText, bronzeTrophyText, silverTrophyText;

	private LayoutInflater inflater;

	private ListView answersList;

	private TextView scoreLabel;

	private TextView averageTimeLabel;

	private TextView wrongAttemptsLabel;

	private TextView totalTimeLabel;

	private TextView highScoreLabel;

	/**
	 * Held as a float although it is read from an int extra, because it is compared with the
	 * stored float high scores using != and <.
	 */
	private float score = 0;
	private float averageTime = 0;
	private int totalTime = 0;
	private int totalQuestions = 0;
	private int wrongAttempts = 0;
	private int category = 0;
	private int game = 0;
	private MediaPlayer mediaPlayer;
	private ArrayList<Float> highScores;
	private ArrayList<String> details;
	private Toolbar toolbar;
	private String gameTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the license status is 0 the error is shown and the activity finishes without
		// inflating a layout, so none of the view fields below are assigned on that path.
		AppConfig.verifyLicense();
		if (AppConfig.licenseStatus == 0) {
			AppConfig.showLicenseError(this);
			finish();
		} else {
			setContentView(R.layout.activity_audio_score_card);
			rootLayout = (RelativeLayout) findViewById(R.id.rl_audio_score_card);
			labels = getLabels();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			answersList = (ListView) findViewById(R.id.lv_answers);
			answersTitle = (TextView) findViewById(R.id.tv_Answers);
			scoreDetailTitle = (TextView) findViewById(R.id.tvScoredetail);
			scoreText = (TextView) findViewById(R.id.tv_score);
			totalTimeText = (TextView) findViewById(R.id.tv_total_time);
			totalTimeLabel = (TextView) findViewById(R.id.tv_totaltime_text);
			totalTimeLabel.setMovementMethod(new ScrollingMovementMethod());
			wrongAttemptsLabel = (TextView) findViewById(R.id.tv_wrongatempt_text);
			wrongAttemptsLabel.setMovementMethod(new ScrollingMovementMethod());
			averageTimeLabel = (TextView) findViewById(R.id.tv_avgtime_text);
			averageTimeLabel.setMovementMethod(new ScrollingMovementMethod());
			scoreLabel = (TextView) findViewById(R.id.tv_score_text);
			scoreLabel.setMovementMethod(new ScrollingMovementMethod());
			averageTimeText = (TextView) findViewById(R.id.tv_average_time);
			averageTimeText.setMovementMethod(new ScrollingMovementMethod());
			wrongAttemptsText = (TextView) findViewById(R.id.tv_wrong_attempts);
			scoreLabel.setMovementMethod(new ScrollingMovementMethod());
			retryButton = (ImageView) findViewById(R.id.btn_retry);
			retryButton.setVerticalScrollBarEnabled(true);
			highScoreLayout = (RelativeLayout) findViewById(R.id.rl3);
			scoreLayout = (RelativeLayout) findViewById(R.id.rl2);
			highScoreContainer = (RelativeLayout) findViewById(R.id.rlhigh_Score);
			goldTrophyLayout = (RelativeLayout) findViewById(R.id.rl_goldTrophy);
			silverTrophyLayout = (RelativeLayout) findViewById(R.id.rl_silverTrophy);
			bronzeTrophyLayout = (RelativeLayout) findViewById(R.id.rl_BronzeTrophy);
			firstScoreText = (TextView) findViewById(R.id.tv_firstscore);
			secondScoreText = (TextView) findViewById(R.id.tv_secondscore);
			thirdScoreText = (TextView) findViewById(R.id.tv_thirdscore);
			highScoreButton = (ImageView) findViewById(R.id.btn_highscore);
			highScoreButton.setVerticalScrollBarEnabled(true);
			highScoreLabel = (TextView) findViewById(R.id.tvHighscore);
			backButton = (Button) findViewById(R.id.btn_back);
			backButton.setScroller(new Scroller(this));
			backButton.setVerticalScrollBarEnabled(true);
			backButton.setMovementMethod(new ScrollingMovementMethod());
			shareButton = (ImageView) findViewById(R.id.btn_share);
			shareButton.setVerticalScrollBarEnabled(true);
			goldTrophyText = (TextView) findViewById(R.id.tv_goldTrophy);
			bronzeTrophyText = (TextView) findViewById(R.id.tv_bronzeTrophy);
			silverTrophyText = (TextView) findViewById(R.id.tv_silverTrophy);
			backButton.setTransformationMethod(null);
			setBaseText(this, answersTitle, labels.get("lblGameScoreCardTitle"));
			setBaseText(this, scoreDetailTitle, labels.get("lblScoreCard"));
			setBaseText(this, scoreLabel, labels.get("lblGameScore"));
			setBaseText(this, totalTimeLabel, labels.get("lblGameScoreCardTotalTime"));
			setBaseText(this, wrongAttemptsLabel, labels.get("lblGameWrongAtempt"));
			setBaseText(this, averageTimeLabel, labels.get("lblGameScoreCardAvgTime"));
			setBaseText(this, highScoreLabel, labels.get("lblGameScoreCardHighScore"));
			setBaseText(this, backButton, labels.get("lblGameScoreCardBack"));
			// The same preferences file name is opened by BaseLanguageSelectionDialog. Here it
			// holds the score card counter.
			prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
					Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();


			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// MediaPlayer.create returns a player that is already prepared for the raw resource,
			// so start() can be called directly below; setLooping(false) makes it play once.
			mediaPlayer = MediaPlayer.create(this, R.raw.highscore);
			mediaPlayer.setLooping(false);

			mediaPlayer.setVolume(100, 200);

			// Each extra defaults to 0 when absent, and the int score is widened to float.
			score = getIntent().getIntExtra("score", 0);
			totalTime = getIntent().getIntExtra("totalTime", 0);
			totalQuestions = getIntent().getIntExtra("totalQuestions", 0);
			wrongAttempts = getIntent().getIntExtra("wrongAttempts", 0);
			category = getIntent().getIntExtra("selCategory", 0);
			game = getIntent().getIntExtra("selGame", 0);
			details = getIntent().getStringArrayListExtra("details");
			// The list is read before the insert below, so the sound check compares the new score
			// with the earlier scores. For example, with three stored scores whose third entry is
			// 70, a score of 75 passes get(2) < score and the sound plays.
			highScores = UserDataStore.getInstance(this).getTopHighScores(category,
					game);

			// Play the high score sound only when the new score enters the stored top scores
			if (highScores.size() == 0 && score != 0) {

			} else if (highScores.size() == 1
					&& highScores.get(0) != score && score != 0) {
				mediaPlayer.start();

			} else if (highScores.size() == 2
					&& highScores.get(0) != score
					&& highScores.get(1) != score && score != 0) {

				mediaPlayer.start();

			} else if (highScores.size() > 2 && highScores.get(2) < score) {

				mediaPlayer.start();
			}

			// Only nonzero scores are stored. The list is then read again so that the visibility
			// check and the high-score panel include the new score.
			if (score != 0f)
				UserDataStore.getInstance(AudioQuizScoreCardActivity.this).insertHighScore(
						score, category, game);
			highScores = UserDataStore.getInstance(AudioQuizScoreCardActivity.this)
					.getTopHighScores(category, game);

			// The list can still be empty only when this score was 0 and nothing was stored
			// before; the button and container are then hidden.
			if (highScores.size() == 0) {
				highScoreButton.setVisibility(View.GONE);
				highScoreContainer.setVisibility(View.GONE);

			}
			// Concatenating the float prints a decimal, for example 8.0 for a score of 8.
			scoreText.setText("" + score);
			totalTimeText.setText("" + totalTime + " s");
			// Float division, for example totalTime 45 and totalQuestions 10 give 4.5, shown as
			// "4.50 s". With totalQuestions 0 it yields Infinity, or NaN when totalTime is also 0,
			// instead of throwing.
			averageTime = (totalTime / (float) totalQuestions);
			averageTimeText
					.setText(String.format("%.02f", averageTime) + " s");

			wrongAttemptsText.setText(wrongAttempts + "");
			answersList.setAdapter(new ScoreDetailAdapter(this, details, labels));
			toolbar = (Toolbar) findViewById(R.id.custom_toolbar);


			// Only game 5 or 6 in category 2 sets a title and bumps the counter. Any other
			// combination leaves gameTitle null when it is passed to setupToolbar.
			switch (category) {
				case 2:
					switch (game) {
						case 5:
							gameTitle = labels.get("lblAudioGameSoundChamp");
							// Read, add one and apply, so the stored counter grows by one each
							// time this card is shown for these two games.
							prefsEditor.putInt("counter_for_score_card",
									(prefs.getInt("counter_for_score_card", 0) + 1));

							prefsEditor.apply();

							break;
						case 6:
							gameTitle = labels.get("lblAudioGameSoundDIce");
							prefsEditor.putInt("counter_for_score_card",
									(prefs.getInt("counter_for_score_card", 0) + 1));

							prefsEditor.apply();

							break;
					}

					break;
			}
			setupToolbar(gameTitle, true, toolbar);

			highScoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AnalyticsHelper.getInstance(AudioQuizScoreCardActivity.this)
							.logEvent("High Score clicked.");
					scoreLayout.setVisibility(View.INVISIBLE);
					highScoreLayout.setVisibility(View.VISIBLE);
					// Fills one trophy slot per stored score and hides the silver and bronze
					// layouts that have no score. Math.round on a float returns an int, so 87.6
					// shows as 88.
					switch (highScores.size()) {
						case 0:
							firstScoreText.setText("");
							secondScoreText.setText("");
							thirdScoreText.setText("");
							break;
						case 1:
							firstScoreText.setText(""
									+ Math.round(highScores.get(0)));
							silverTrophyLayout.setVisibility(View.GONE);
							bronzeTrophyLayout.setVisibility(View.GONE);
							break;
						case 2:
							firstScoreText.setText(""
									+ Math.round(highScores.get(0)));
							secondScoreText.setText(""
									+ Math.round(highScores.get(1)));
							bronzeTrophyLayout.setVisibility(View.GONE);
							break;
						// Covers three or more scores; only the first three entries are shown.
						default:
							firstScoreText.setText(""
									+ Math.round(highScores.get(0)));
							secondScoreText.setText(""
									+ Math.round(highScores.get(1)));
							thirdScoreText.setText(""
									+ Math.round(highScores.get(2)));
							break;
					}
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					highScoreLayout.setVisibility(View.INVISIBLE);
					scoreLayout.setVisibility(View.VISIBLE);
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing needs a network. Without one, a localized alert is shown and nothing
					// is captured.
					if (AppConfig.isNetworkAvailable(AudioQuizScoreCardActivity.this))
						shareScreenshot();
					else
						AppConfig.showAlert(labels.get("msgInternetErrorAlert"),
								AudioQuizScoreCardActivity.this);
				}
			});

			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!retryPending) {
						retryPending = true;
						AnalyticsHelper.getInstance(AudioQuizScoreCardActivity.this)
								.logEvent("Game Retry button clicked. ");

						Intent newIntent = null;
						switch (category) {
							case 2:

								switch (game) {
									case 5:
										newIntent = new Intent(
												AudioQuizScoreCardActivity.this,
												AudioGameSample1.class);
										break;
									case 6:
										newIntent = new Intent(
												AudioQuizScoreCardActivity.this,
												AudioGameSample2.class);
										break;

									default:
										newIntent = new Intent(
												AudioQuizScoreCardActivity.this,
												AudioGameSample1.class);
										break;
								}

								break;
							default:
								break;
						}
						newIntent.putExtra("selCategory", category);
						newIntent.putExtra("selGame", game);
						// The level is passed on from this activity's own intent, with 1 as the
						// default.
						newIntent.putExtra("level", getIntent()
								.getIntExtra("level", 1));

						newIntent.putExtra("totalQuestions", totalQuestions);

						startActivity(newIntent);
						// Finishing removes the score card from the back stack, so leaving the new
						// game does not return here.
						finish();
					}
				}
			});
		}
	}

	/**
	 * Deletes any old screenshot, makes sure the directory exists, then captures the screen and
	 * saves it. A NullPointerException during capture or save is only printed, and sharing still
	 * goes ahead with the fixed path.
	 */
	private void shareScreenshot() {
		clearScreenshotCache();

		try {
			File file = new File(getApplicationContext().getExternalFilesDir(
					Environment.DIRECTORY_PODCASTS), "Speak Mandarin");

			if (!file.exists())
				file.mkdirs();

			// This path must match the file built just below and the one in clearScreenshotCache,
			// since all three refer to the same screenshot file.
			String outputPath = new File(getApplicationContext().getExternalFilesDir(
					Environment.DIRECTORY_PODCASTS), "Speak Mandarin")
					+ "/screenshot.jpg";
			ScreenshotUtils.saveImage(ScreenshotUtils.captureScreen(AudioQuizScoreCardActivity.this), outputPath);
		} catch (NullPointerException ne) {

			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
		}
		final File outputFile = new File(getApplicationContext()
				.getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
				"Speak Mandarin/screenshot.jpg");

		shareImage(outputFile);
	}

	/**
	 * Removes the previous screenshot so that each share sends a fresh capture. It runs before
	 * every capture and in onResume.
	 */
	private void clearScreenshotCache() {
		File outputFile = new File(getApplicationContext().getExternalFilesDir(
				Environment.DIRECTORY_PODCASTS), "Speak Mandarin/screenshot.jpg");
		Uri tmpUri;
		// From API 26 a FileProvider URI is built, older versions a plain file URI. The file is
		// deleted by its own path, as a content URI's path is no file path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 tmpUri = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.mandarin.provider", outputFile);
		} else {
			 tmpUri = Uri.fromFile(outputFile);
		}

		// If the plain delete leaves the file in place, it tries the canonical path next, then
		// Context.deleteFile by bare name, which works on the app's internal files directory.
		outputFile.delete();
		if (outputFile.exists()) {
			try {
				outputFile.getCanonicalFile().delete();
			} catch (IOException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			if (outputFile.exists()) {
				getApplicationContext().deleteFile(outputFile.getName());
			}
		}
	}

	/**
	 * From API 24 a file URI exposed to another app throws FileUriExposedException, so a
	 * FileProvider content URI is used there. FLAG_GRANT_READ_URI_PERMISSION lets the receiving
	 * app read it.
	 */
	private void shareImage(File file) {
		Uri shareURI;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			shareURI = FileProvider.getUriForFile(this, "com.seltavik.ld.lang.mandarin.provider", file);
		} else {
			shareURI = Uri.fromFile(file);
		}
		System.out.println("uri :- " + shareURI);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Speak Mandarin");

		// Every "@" in the localized message becomes a space, then the score and a store page
		// address are appended.
		intent.putExtra(
				Intent.EXTRA_TEXT,
				labels.get("msgFBPostScore").replaceAll("@", " ")
						+ " " + score + " https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.mandarin");
		intent.putExtra(Intent.EXTRA_STREAM, shareURI);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent,
				labels.get("lblSharingTitle")));
	}

	@Override
	protected void onStart() {
		// Analytics failures are caught and printed so they cannot stop the screen from starting.
		try {
			AnalyticsHelper.getInstance(this).initialize(this);
			AnalyticsHelper.getInstance(this).logEvent("Score Card");
		} catch (Exception e) {

			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AnalyticsHelper.getInstance(this).trackScreen("Score Card");
			AnalyticsHelper.getInstance(this).setupAnalytics(this);
		} catch (Exception e) {

			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		// onResume also runs right after onCreate, so the guard starts cleared and any leftover
		// screenshot is removed before the first share.
		retryPending = false;
		clearScreenshotCache();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the high-score sound's player created in onCreate.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
