/*
 * Shows one episode and lets a signed-in user like, dislike or report it. onCreate reads the
 * episode id from the launch intent, builds the views and dialogs, then calls loadEpisode. Its
 * callback fills the like and dislike badges and icons, the thumbnail, the next and previous
 * buttons and the servers list. The next and previous buttons change episodeId and call
 * loadEpisode again, so the same screen reloads in place. The login flag in the default
 * SharedPreferences decides which requests go out, and a signed-out user who tries an account
 * action is sent to Login. A lost connection or a failed load replaces this screen with an error
 * screen.
 */
package com.dravinor.animem2o.activity;

import androidx.core.content.res.ResourcesCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dravinor.animem2o.CustomTypefaceSpan;
import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.adapter.AdapterServers;
import com.dravinor.animem2o.api.ApiClient;
import com.dravinor.animem2o.helpers.CheckVersion2;
import com.dravinor.animem2o.helpers.ConnectivityReceiver;
import com.dravinor.animem2o.helpers.FontCache;
import com.dravinor.animem2o.model.ModelEpisode;
import generated.outline.support.extras.IntentExtras;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Listens for connectivity changes and bottom navigation taps. onCreate registers it for both;
 * onNetworkConnectionChanged and onNavigationItemSelected handle them.
 */
public class Episode extends AppCompatActivity
		implements ConnectivityReceiver.ConnectivityReceiverListener, BottomNavigationView.OnNavigationItemSelectedListener {

	public TextView animeNameView, titleView;
	public ImageView postBackground, previousButton, nextButton;
	public RecyclerView serversList;
	public AdapterServers serversAdapter;
	public RelativeLayout progressLayout, animInfoLayout;
	public CoordinatorLayout scrollInfoLayout;
	/**
	 * Holds a builder, not a dialog, so each show() call on it creates and displays a new help
	 * dialog.
	 */
	public MaterialAlertDialogBuilder helpDialog;
	public BottomNavigationView bottomNavigation;
	/**
	 * Built once in onCreate and reused. Its views and the listeners attached to them stay in
	 * place between openings.
	 */
	public AlertDialog rapportDialog;
	/**
	 * Stays false until every view in the report dialog has been found and given a listener, so
	 * the wiring happens only once.
	 */
	public boolean rapportListenersSet = false;
	public SharedPreferences preferences;
	/**
	 * Taken from the server on each load and set to true after a report succeeds. While true, the
	 * report menu item shows a toast instead of the dialog.
	 */
	public boolean reported;
	/**
	 * Only seed the badges on each load. Later like or dislike changes adjust the badge numbers
	 * directly and leave these fields as they were.
	 */
	public int likeCount, dislikeCount;
	/**
	 * Starts as the intent's "ID" extra and is replaced when next or previous is tapped. It is
	 * sent as args[2] in like, dislike and report requests and used as the id in getEpisode.
	 */
	public String episodeId;

	@Override
	public void onBackPressed () {
		// Hands the back press to the dispatcher, then finishes explicitly so the screen closes.
		getOnBackPressedDispatcher().onBackPressed() ;
		finish();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		Intent receivedIntent = getIntent() ;
		// Without extras there is no episode id, so the screen closes before any layout is set.
		if (receivedIntent.getExtras() == null) {
			onBackPressed() ;
		} else {
			// getStringExtra returns null when the extras lack "ID", and episodeId then stays
			// null.
			setEpisodeId(receivedIntent.getStringExtra("ID"));
			// Attaches the episode id to Crashlytics reports so a crash on this screen can be
			// traced to the episode.
			Crashlytics.setString("EpisodeId", getEpisodeId());
			setContentView(R.layout.activity_episode);
			// Opened without Launcher (from a notification), the screen runs the version check itself.
			CheckVersion2.startOnce(this);
			// Registers this screen for connectivity callbacks, which go to
			// onNetworkConnectionChanged.
			MyApplication.instance.setConnectivityListener(this);
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			// The title is hidden, and the up arrow arrives in onOptionsItemSelected as
			// android.R.id.home.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			postBackground = findViewById(R.id.episode_post_bg);
			titleView = findViewById(R.id.title_episode);
			serversList = findViewById(R.id.servers_watching);
			progressLayout = findViewById(R.id.progressBar);
			scrollInfoLayout = findViewById(R.id.scroll_info);
			animInfoLayout = findViewById(R.id.anim_info_watch);
			animeNameView = findViewById(R.id.wa);

			bottomNavigation = findViewById(R.id.bottomNavigationView);
			// A null tint keeps each icon's own colours, so the activated and plain thumb
			// drawables swapped in later look different.
			bottomNavigation.setItemIconTintList(null);
			// One span, holding the typeface only weakly, is shared by every bottom menu title.
			// Each title is wrapped in a SpannableString that the span covers from the first to
			// the last character.
			Typeface typeface = FontCache.get("fonts/jf_flat_1.ttf", getApplicationContext());
			CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("Menu Font");
			customTypefaceSpan.typefaceRef = new WeakReference<>(typeface);
			for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
				MenuItem menuItem = bottomNavigation.getMenu().getItem(i);
				SpannableString spannableString = new SpannableString (menuItem.getTitle());
				spannableString.setSpan(customTypefaceSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				menuItem.setTitle(spannableString);
			}
			bottomNavigation.setOnNavigationItemSelectedListener(this);

			MaterialAlertDialogBuilder rapportDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogEpisodeHelp);
			rapportDialogBuilder.setView(R.layout.rapport_episode);
			// Not cancelable, so only its send and refuse buttons or code close it. A back press
			// or a touch outside does not.
			rapportDialogBuilder.setCancelable(false);
			rapportDialog = rapportDialogBuilder.create();

			LinearLayoutManager serversLayoutManager = new LinearLayoutManager(getApplicationContext());

			// Nested scrolling is off so the list moves with the surrounding scroll layout instead
			// of scrolling on its own.
			serversList.setNestedScrollingEnabled(false);
			serversList.setHasFixedSize(true);
			serversList.setLayoutManager(serversLayoutManager);

			MaterialAlertDialogBuilder helpDialogBuilder = new MaterialAlertDialogBuilder(this, R.style.DialogEpisodeHelpMaterial);
			helpDialogBuilder.setView(R.layout.episode_help);
			helpDialogBuilder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					// User clicked OK button
					dialog.dismiss();
				}
			});
			helpDialogBuilder.setCancelable(false);
			helpDialog = helpDialogBuilder;

			previousButton = findViewById(R.id.previous_episode);
			nextButton = findViewById(R.id.next_episode);

			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The progress layout stays up and the content stays hidden until loadEpisode's
			// callback swaps them.
			progressLayout.setVisibility(View.VISIBLE);
			scrollInfoLayout.setVisibility(View.GONE);
			((MyApplication) getApplication()).loadAd();
			// Runs last because the request and its callback use preferences and the views
			// assigned above.
			loadEpisode();
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Adds the options items that onOptionsItemSelected handles: help and report.
		inflater.inflate(R.menu.bottom_episode_menu, menu);
		return true;
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Detaches the adapter and drops the references to the list, the help builder and the
		// adapter when the screen is destroyed.
		if (serversList != null) {
			serversList.setAdapter(null);
			serversList = null;
		}
		if (helpDialog != null) {
			helpDialog = null;
		}
		serversAdapter = null;
	}

	@Override
	public void onNetworkConnectionChanged (boolean isConnected) {
		// Only a lost connection is handled. The Connectivity_Error screen gets this class name
		// under "activity" and, when present, the launch extras through IntentExtras.copyExtras.
		// This screen then finishes.
		if (!isConnected) {
			Intent intent = new Intent(this.getApplicationContext(), Connectivity_Error.class);
            intent.putExtra("activity", Episode.class.getName());
			if (getIntent().getExtras() != null) {
				IntentExtras.copyExtras(this, intent);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.help) {
			// android.R.id.button1 is the dialog's positive button. Its font can only be set after
			// show(), once the window exists.
			Window window = helpDialog.show().getWindow();
			if (window != null) {
				TextView acceptButton = window.findViewById(android.R.id.button1); // Finding Button ...
				Typeface buttonFont = FontCache.get("fonts/cairo_1.ttf", this);
				acceptButton.setTypeface(buttonFont);
			}
			return true;
		} else if (id == R.id.episode_rapport) {
			// A user who is not signed in is sent to Login instead of seeing the dialog.
			if (preferences.getBoolean(Login.loginStateKey, false)) {
				if (reported) {
					Toast.makeText(this, ".لقد قمت بالإبلاغ عن هذه الحلقة بالفعل", Toast.LENGTH_LONG).show();
				} else {
					rapportDialog.show();
					// A dialog's findViewById finds its views only after its content is installed,
					// which show() does, so the wiring waits until the dialog is open. If any view
					// is missing, the flag stays false and the next opening tries again.
					if (!rapportListenersSet) {
						final MaterialButton rapportButton = rapportDialog.findViewById(R.id.send_rapport);
						Button refuseButton = rapportDialog.findViewById(R.id.refuse_rapport);
						final CheckBox cb1 = rapportDialog.findViewById(R.id.cb1);
						final CheckBox cb2 = rapportDialog.findViewById(R.id.cb2);
						final CheckBox cb3 = rapportDialog.findViewById(R.id.cb3);
						final EditText rapportOther = rapportDialog.findViewById(R.id.input_rapport_others);

						if (rapportButton !=null && refuseButton != null && cb1 != null && cb2 != null && cb3 != null && rapportOther != null) {
							rapportButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The button is disabled so a second tap cannot send a
									// duplicate report while one is in flight. Every later path
									// turns it back on.
									rapportButton.setEnabled(false);
									Map<String, String> params = new HashMap<>();
									// The user id is sent as "-1" when none is stored and the
									// token as "" when none is stored.
									params.put("args[0]", String.valueOf(getPreferences().getInt(Login.useridLoginKey, -1)));
									params.put("args[1]", getPreferences().getString(Login.tokenLoginKey, ""));
									params.put("args[2]", getEpisodeId());

									// The reasons list holds the label of each checked box plus
									// the free text when it is not empty. For example, cb1 and cb3
									// checked with no text gives two entries.
									ArrayList<String> stringArray = new ArrayList<>();

									if (cb1.isChecked()) {
										stringArray.add(String.valueOf (cb1.getText()));
									}
									if (cb2.isChecked()) {
										stringArray.add(String.valueOf (cb2.getText()));
									}
									if (cb3.isChecked()) {
										stringArray.add(String.valueOf (cb3.getText()));
									}
									if (rapportOther.getText().length() > 0) {
										stringArray.add(rapportOther.getText().toString());
									}

									// With no reason chosen, nothing is sent and the dialog stays
									// open for another try.
									if (stringArray.size() == 0) {
										Toast.makeText(Episode.this, "رجاء تحديد نوعية المشكل الذي يواجهك.", Toast.LENGTH_SHORT).show();
										rapportButton.setEnabled(true);
									} else {
										Toast.makeText(Episode.this, "جاري تنفيذ طلبك ...", Toast.LENGTH_SHORT).show();
										// The parameters and the list of reasons are sent together
										// as one "Rapport_Post" request.
										ApiClient.getSystemService().send_rapport("member", "Rapport_Post", params, stringArray).enqueue(new Callback<ResponseBody>() {

											@Override
											public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
												if (response.isSuccessful() && response.body() != null) {
													try {
														JsonElement jsonTree = new JsonParser().parse(response.body().string());
														// The reply must hold an "Error" string and a
														// response.content string. It counts as success only
														// when Error is empty and content is "success".
														final String privilegeError = jsonTree.getAsJsonObject().get("Error").getAsString();
														final String content = jsonTree.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
														if (privilegeError.isEmpty() && content.equals("success")) {
															// Marking the episode as reported makes the next tap
															// on the report item show the "already reported"
															// toast.
															setReported(true);
															Toast.makeText(Episode.this, "تم استلام بلاغك بنجاح و سيتم مراجعته في أقرب وقت.", Toast.LENGTH_SHORT).show();
														} else {
															// A non-empty Error text from the server is shown as
															// it is. Otherwise a generic retry message is shown.
															String error = (privilegeError.isEmpty()) ? "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : privilegeError;
															Toast.makeText(Episode.this, error, Toast.LENGTH_LONG).show();
														}
													} catch (IOException e) {
														Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
													}
												} else {
													Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
												}

												// After any reply, the button is re-enabled and the
												// dialog closed. The same dialog object is shown
												// again next time.
												rapportButton.setEnabled(true);
												getRapportDialog().cancel();
											}

											@Override
											public void onFailure(Call<ResponseBody> call, Throwable t) {
												Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
												rapportButton.setEnabled(true);
												getRapportDialog().cancel();
											}
										});
									}
								}
							});
							refuseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getRapportDialog().cancel();
								}
							});
							// Set only after both listeners are attached, so a partly wired dialog
							// is never taken as done.
							rapportListenersSet = true;
						}
					}
				}
			} else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				finish();
			}

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setReported (boolean reported) {
		this.reported = reported;
	}

	public String getEpisodeId () {
		return episodeId;
	}

	public void setEpisodeId (String episodeId) {
		this.episodeId = episodeId;
	}

	private AdapterServers getServersAdapter () {
		return serversAdapter;
	}

	private AdapterServers setServersAdapter (AdapterServers serversAdapter) {
		this.serversAdapter = serversAdapter;
		return serversAdapter;
	}

	private TextView getAnimeNameView () {
		return animeNameView;
	}

	private RelativeLayout getAnimInfoLayout () {
		return animInfoLayout;
	}

	private TextView getTitleView () {
		return titleView;
	}

	private RecyclerView getServersList () {
		return serversList;
	}

	private SharedPreferences getPreferences () {
		return preferences;
	}

	public final void loadEpisode () {
		Call<ModelEpisode> call;

		// A signed-in user's id is added to the request. The callback then reads liked, disliked
		// and reported flags from the reply.
		if (getPreferences().getBoolean(Login.loginStateKey, false)) {
			call = ApiClient.getService().getEpisode("video", "getEpisode", episodeId, String.valueOf(getPreferences().getInt(Login.useridLoginKey, -1)));
		} else {
			call = ApiClient.getService().getEpisode("video", "getEpisode", episodeId);
		}

		call.enqueue(new Callback<ModelEpisode>() {
			@Override
			public void onResponse (Call<ModelEpisode> call, final Response<ModelEpisode> response) {
				if (response.isSuccessful() && response.body() != null) {
					List<ModelEpisode.Response> episodeResponse = response.body().getResponse();
					// Only the first element of the response list is used.
					final ModelEpisode.Response episodeInfo = episodeResponse.get(0);
					String post_thumb = episodeInfo.getMetaFields().getThumb();
					// The activity can be destroyed while the request runs. From here on the
					// callback touches views, so it stops if that happened.
					if (isDestroyed()) {
						return;
					}
					setLikeCount(episodeInfo.getMetaFields().getLike_size().intValue());
					setDislikeCount(episodeInfo.getMetaFields().getDislike_size().intValue());
					setReported(episodeInfo.getMetaFields().getReported().booleanValue());

					// getOrCreateBadge adds a badge the first time and reuses it on later loads,
					// so the numbers are overwritten rather than stacked.
					getBottomNavigation().getOrCreateBadge(R.id.like_episode).setNumber(getLikeCount());
					getBottomNavigation().getOrCreateBadge(R.id.dislike_episode).setNumber(getDislikeCount());

					if (episodeInfo.getMetaFields().getLiked()) {
						getBottomNavigation().getMenu().findItem(R.id.like_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_up_activated, null));
					} else {
						getBottomNavigation().getMenu().findItem(R.id.like_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_up, null) );
					}

					if (episodeInfo.getMetaFields().getDisliked()) {
						getBottomNavigation().getMenu().findItem(R.id.dislike_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_down_activated, null));
					} else {
						getBottomNavigation().getMenu().findItem(R.id.dislike_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_down, null));
					}

					// The thumbnail is decoded as a bitmap scaled to 600 by 400, with the load
					// drawable shown meanwhile. Only the fetched source data is cached on disk,
					// and the memory cache is skipped.
					Glide.with(Episode.this)
							.asBitmap().load(post_thumb)
							.encodeFormat(Bitmap.CompressFormat.PNG).encodeQuality (100)
							.diskCacheStrategy (DiskCacheStrategy.DATA)
							.skipMemoryCache (true)
							.override(600, 400)
							.placeholder(R.drawable.load)
							.into(getPostBackground());

					// With no next episode the button is hidden. Otherwise a new listener replaces
					// the previous load's and captures this episodeInfo, so a tap moves one step
					// from the episode shown.
					if (episodeInfo.getPost ().getNextEpisode() == null) {
						getNextButton().setVisibility(View.GONE);
					} else {
						getNextButton().setVisibility(View.VISIBLE);
						getNextButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setEpisodeId (String.valueOf(episodeInfo.getPost().getNextEpisode())) ;
								// Shows the progress layout again so the old content is hidden
								// until the new load's callback finishes.
								getProgressLayout().setVisibility(View.VISIBLE);
								getScrollInfoLayout().setVisibility(View.GONE);

								// For a signed-in user, MyApplication.updateAccountActivity is
								// called with the stored id and token before the next episode
								// loads.
								if (getPreferences().getBoolean(Login.loginStateKey, false)) {
									MyApplication.updateAccountActivity(Episode.this, String.valueOf(getPreferences().getInt(Login.useridLoginKey, -1)), getPreferences().getString(Login.tokenLoginKey, ""));
								}

								((MyApplication) getApplication()).loadAd();
								loadEpisode();
							}
						});
					}

					// Mirrors the next button, but steps to getPrevEpisode.
					if (episodeInfo.getPost().getPrevEpisode() == null) {
						getPreviousButton().setVisibility(View.GONE);
					} else {
						getPreviousButton().setVisibility(View.VISIBLE);
						getPreviousButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setEpisodeId (String.valueOf(episodeInfo.getPost().getPrevEpisode()));
								getProgressLayout().setVisibility(View.VISIBLE);
								getScrollInfoLayout().setVisibility(View.GONE);

								if (getPreferences().getBoolean(Login.loginStateKey, false)) {
									MyApplication.updateAccountActivity(Episode.this, String.valueOf(getPreferences().getInt(Login.useridLoginKey, -1)), getPreferences().getString(Login.tokenLoginKey, ""));
								}

								((MyApplication) getApplication()).loadAd();
								loadEpisode();
							}
						});
					}

					getAnimeNameView().setText(episodeInfo.getMetaFields().getAnimeName());
					// A tap opens Information with the episode's source id under "ID" and closes
					// this screen.
					getAnimInfoLayout().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent informationIntent = new Intent(getApplicationContext(), Information.class);
							informationIntent.putExtra("ID", String.valueOf(episodeInfo.getMetaFields().getSourceId()));
							startActivity(informationIntent);
							finish();
						}
					});

					String episode_number = episodeInfo.getMetaFields().getEpisodeNumber();
					getTitleView().setText(episode_number);
					// The adapter receives the server list, this activity, the post title and a
					// slug made from the post name by toSlug.
					setServersAdapter(new AdapterServers(episodeInfo.getMetaFields().getServersWatching(), Episode.this,
							episodeInfo.getPost().getPostTitle(), Episode.toSlug(episodeInfo.getPost().getPostName())) {});
					getServersList().setAdapter(getServersAdapter());
					getScrollInfoLayout().setVisibility(View.VISIBLE);
					getProgressLayout().setVisibility(View.GONE);
					// Called only after the content is visible, so the first-run help appears over
					// a loaded episode.
					showHelpIfFirstTime();
				} else {
					// An unsuccessful status or an empty body leads to Data_Error, carrying this
					// activity's name and the launch extras, unless the activity is already
					// destroyed.
					if (!isDestroyed()) {
						getScrollInfoLayout().setVisibility(View.VISIBLE);
						getProgressLayout().setVisibility(View.GONE);
						Intent intent = new Intent(getApplicationContext(), Data_Error.class);
						IntentExtras.putActivityName(Episode.this, intent, "activity");
						if (getIntent().getExtras() != null) {
							IntentExtras.copyExtras(Episode.this, intent);
						}
						startActivity(intent);
						finish();
					}
				}

			}

			@Override
			public void onFailure (Call<ModelEpisode> call, Throwable t) {
				getScrollInfoLayout().setVisibility(View.VISIBLE);
				getProgressLayout().setVisibility(View.GONE);
				// An IOException means the request never got a reply, so Connectivity_Error is
				// shown. Other failures lead to Data_Error unless the call was canceled or the
				// activity destroyed.
				if (t instanceof IOException) {
					Intent intent = new Intent(getApplicationContext(), Connectivity_Error.class);
					IntentExtras.putActivityName(Episode.this, intent, "activity");
					if (getIntent().getExtras() != null) {
						IntentExtras.copyExtras(Episode.this, intent);
					}
					startActivity(intent);
					finish();
				} else if (!call.isCanceled() && !isDestroyed()) {
					Intent intent = new Intent(getApplicationContext(), Data_Error.class);
					IntentExtras.putActivityName(Episode.this, intent, "activity");
					if (getIntent().getExtras() != null) {
						IntentExtras.copyExtras(Episode.this, intent);
					}
					startActivity(intent);
					finish();
				}
			}
		});
	}

	public void showHelpIfFirstTime () {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The "HelpEpisode" flag is written as soon as the dialog first shows, so later loads and
		// later visits skip it. apply() writes the flag in the background.
		if (!preferences.getBoolean("HelpEpisode", false)) {
			final Window alert = helpDialog.show().getWindow();
			if (alert != null) {
				TextView acceptButton = alert.findViewById(android.R.id.button1); // Finding Button ...
				Typeface buttonFont = FontCache.get("fonts/cairo_1.ttf", this);
				acceptButton.setTypeface(buttonFont);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("HelpEpisode", true);
			editor.apply();
		}
	}

	private int getLikeCount () {
		return likeCount;
	}

	private int setLikeCount (int likeCount) {
		this.likeCount = likeCount;
		return likeCount;
	}

	private int getDislikeCount () {
		return dislikeCount;
	}

	private int setDislikeCount (int dislikeCount) {
		this.dislikeCount = dislikeCount;
		return dislikeCount;
	}

	/**
	 * Builds a lowercase slug. It URL-decodes the text as UTF-8, so '+' also becomes a space. Next
	 * it turns each whitespace character and each character in U+0600 to U+06FF into a dash,
	 * collapses runs of dashes and trims one dash from each end. Example: " Ep  01 " becomes
	 * "-Ep--01-", then "-Ep-01-", then "Ep-01", and finally "ep-01".
	 */
	public static String toSlug(String post_title) {
		Pattern WHITESPACE = Pattern.compile("[\\s]");
		Pattern DUPLICATE = Pattern.compile("-{2,}"); // To Replace multiple - by one
		// Runs of dashes are already collapsed when this runs, so removing at most one dash at
		// each end leaves none there.
		Pattern EDGESDHASHES = Pattern.compile("^-|-$"); // To Remove - at the edge of string
		Pattern ARABIC = Pattern.compile("[\\x{0600}-\\x{06FF}]"); // Arabic letters

		try {

			String nowhitespace = WHITESPACE.matcher(URLDecoder.decode (post_title, StandardCharsets.UTF_8.displayName()) ).replaceAll("-"); // Replace all whitespace characters with -
			String noArabic = ARABIC.matcher(nowhitespace).replaceAll("-"); // Replace all Arabic letters with -
			String singleDash = DUPLICATE.matcher(noArabic).replaceAll("-"); // Replace all multiple - characters with single -
			String noDashes = EDGESDHASHES.matcher(singleDash).replaceAll(""); // Replace all - characters at the edge of string

			return noDashes.toLowerCase(Locale.ENGLISH);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// A signed-in user is required. Returning false leaves the tapped item unselected while
		// Login opens and this screen closes.
		if (!getPreferences().getBoolean(Login.loginStateKey, false)) {
			Intent loginIntent = new Intent(this, Login.class);
			startActivity(loginIntent);
			finish();
			return false;
		}

		// Every bottom item is disabled while the request runs so like and dislike cannot overlap.
		// Each callback path re-enables them.
		setMenuEnabled(false);

		Map<String, String> params = new HashMap<>();
		params.put("args[0]", String.valueOf(getPreferences().getInt(Login.useridLoginKey, -1)));
		params.put("args[1]", getPreferences().getString(Login.tokenLoginKey, ""));
		params.put("args[2]", getEpisodeId());

		Toast.makeText(this, "جاري تنفيذ طلبك ...", Toast.LENGTH_SHORT).show();

		Call<ResponseBody> call = null;

		if (item.getItemId() == R.id.like_episode) {
			call = ApiClient.getSystemService().like_dislike_post("member", "Like_Episode", params);
		} else if (item.getItemId() == R.id.dislike_episode) {
			call = ApiClient.getSystemService().like_dislike_post("member", "Dislike_Episode", params);
		}

		// Only the like and dislike items send a request. Any other item returns false here.
		if (call == null) {return false;}

		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful() && response.body() != null) {
					try {
						JsonElement jsonTree = new JsonParser().parse(response.body().string());
						final String privilegeError = jsonTree.getAsJsonObject().get("Error").getAsString();
						final String content = jsonTree.getAsJsonObject().get("response").getAsJsonObject().get("content").getAsString();
						if (privilegeError.isEmpty() && content.equals("success")) {
							// "code" tells whether the tapped vote was added or removed.
							// "secondery" reports that the opposite vote was also cleared, so that
							// item's icon is reset and its badge lowered by one.
							final String actionType = jsonTree.getAsJsonObject().get("response").getAsJsonObject().get("code").getAsString();
							final boolean have_another_action = jsonTree.getAsJsonObject().get("response").getAsJsonObject().get("secondery").getAsBoolean();
							if (item.getItemId() == R.id.like_episode) {
								if (actionType.equals("remove")) {
									item.setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_up, null));
								} else if (actionType.equals("add")) {
									item.setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_up_activated, null));
								}

								if (have_another_action) {
									getBottomNavigation().getMenu().findItem(R.id.dislike_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_down, null) );
									getBottomNavigation().getOrCreateBadge(R.id.dislike_episode).setNumber(getBottomNavigation().getOrCreateBadge(R.id.dislike_episode).getNumber() - 1);
								}
							} else if (item.getItemId() == R.id.dislike_episode) {
								if (actionType.equals("remove")) {
									item.setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_down, null));
								} else if (actionType.equals("add")) {
									item.setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_down_activated, null) );
								}

								if (have_another_action) {
									getBottomNavigation().getMenu().findItem(R.id.like_episode).setIcon(ResourcesCompat.getDrawable(Episode.this.getResources(), R.drawable.ic_thumbs_up, null) );
									getBottomNavigation().getOrCreateBadge(R.id.like_episode).setNumber(getBottomNavigation().getOrCreateBadge(R.id.like_episode).getNumber() - 1);
								}
							}

							// The tapped item's badge moves by one in the direction of "code".
							// Example: with like at 5 and dislike at 2, a dislike that replies
							// "add" with secondery true turns like to 4 with a plain icon and
							// dislike to 3 with the activated icon.
							if (actionType.equals("remove")) {
								getBottomNavigation().getOrCreateBadge(item.getItemId()).setNumber(getBottomNavigation().getOrCreateBadge(item.getItemId()).getNumber() - 1);
							} else if (actionType.equals("add")) {
								getBottomNavigation().getOrCreateBadge(item.getItemId()).setNumber(getBottomNavigation().getOrCreateBadge(item.getItemId()).getNumber() + 1);
							}

							Toast.makeText(Episode.this, "تم الانتهاء من تنفيذ الطلب.", Toast.LENGTH_LONG).show();
						} else {
							String error = (privilegeError.isEmpty()) ? "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا." : privilegeError;
							Toast.makeText(Episode.this, error, Toast.LENGTH_LONG).show();
						}
					} catch (IOException e) {
						Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
				}
				setMenuEnabled(true);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Toast.makeText(Episode.this, "حصل خطأ أثناء محاولة تنفيذ العملية يرجى المحاولة مجددا.", Toast.LENGTH_LONG).show();
				setMenuEnabled(true);
			}
		});

		// Returning true lets the navigation view show the tapped item as selected.
		return true;
	}

	/**
	 * Walks every item in the bottom menu and sets the same enabled state on each. The vote
	 * callbacks use it so the user cannot send a vote until the previous reply has arrived.
	 */
	public final void setMenuEnabled (boolean enabled) {
		for (int i = 0; i < getBottomNavigation().getMenu().size(); i++) {
			MenuItem menuItem = getBottomNavigation().getMenu().getItem(i);
			menuItem.setEnabled(enabled);
		}
	}

	/**
	 * The private getters below return views assigned in onCreate. The request callbacks reach
	 * those views through them.
	 */
	private BottomNavigationView getBottomNavigation () {
		return bottomNavigation;
	}

	private AlertDialog getRapportDialog() {
		return rapportDialog;
	}

	private ImageView getPostBackground () {
		return postBackground;
	}

	private ImageView getNextButton() {
		return nextButton;
	}

	private RelativeLayout getProgressLayout () {
		return progressLayout;
	}

	private CoordinatorLayout getScrollInfoLayout () {
		return scrollInfoLayout;
	}

	private ImageView getPreviousButton () {
		return previousButton;
	}
}
