/*
 * Runs the app's main screen: it binds twelve image buttons to the posts, diary, search, settings,
 * feedback, share and chat screens, and it drives the consent steps and data synchronisation at
 * startup. onCreate prepares the database and then leads through the privacy screen (request 2),
 * the data-collection dialog and the intro (request 7). After that, startSyncIfPrivacyAccepted
 * builds the UI-thread Handler and either loads posts or, after an account change, starts syncing
 * with push-token registration. The sync methods run the upload and download helpers on background
 * threads in a fixed order and post numbered status messages that the Handler turns into
 * loading-dialog text. They then return to the UI thread to save preference flags, close the
 * database and refresh the PRO badges and the ad banner. The shared fields firstLoading and
 * loading decide whether that dialog is shown, and pendingRequestCode carries a diary or chat
 * request across a reload.
 */
package ru.aldevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.List;

import androidx.appcompat.app.AppCompatDelegate;

import com.franmontiel.localechanger.LocaleChanger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatTopicsActivity;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.dialog.LoadingDialog;
import ru.aldevo.diary.DiaryActivity;
import ru.aldevo.feedback.FeedbackActivity;
import ru.aldevo.feedback.FeedbackUsersActivity;
import ru.aldevo.intro.MyIntroActivity;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.model.TabItem;
import ru.aldevo.model.TabStyle;
import ru.aldevo.posts.PostContentActivity;
import ru.aldevo.posts.PostsActivity;
import ru.aldevo.posts.PostsMonthActivity;
import ru.aldevo.posts.PostsSearchActivity;
import ru.aldevo.privacy.PrivacyContentActivity;
import ru.aldevo.settings.SettingsAppActivity;
import ru.aldevo.signin.FirebaseSignInActivity;
import ru.aldevo.skin.SkinManager;
import ru.aldevo.sync.ChildrenUpload;
import ru.aldevo.sync.ChildrenDownload;
import ru.aldevo.sync.DeviceTokenTask;
import ru.aldevo.sync.EventsUpload;
import ru.aldevo.sync.EventsDownload;
import ru.aldevo.sync.EventGroupsDownload;
import ru.aldevo.sync.FeedbackDownload;
import ru.aldevo.sync.PhotosUpload;
import ru.aldevo.sync.NormsSync;
import ru.aldevo.sync.NotesUpload;
import ru.aldevo.sync.NotesDownload;
import ru.aldevo.sync.PayedStatusFetcher;
import ru.aldevo.sync.PhotosDownload;
import ru.aldevo.sync.PostSync;
import ru.aldevo.sync.RatesDownload;
import ru.aldevo.sync.RatesUpload;
import ru.aldevo.sync.TeethUpload;
import ru.aldevo.sync.TeethDownload;
import ru.aldevo.sync.VaccinationsUpload;
import ru.aldevo.sync.VaccinationsDownload;
import ru.aldevo.util.AppHelper;

/**
 * Acts as the click listener for every main-screen button, so onClick picks the action from the
 * clicked view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mainLayout;
	private ImageView backgroundTop, backgroundBottom, logo;
	private ImageButton postsButton, postsMonthButton, favoritesButton,
		diaryButton, fullVersionButton, searchButton,
		plansButton, usefulButton, settingsButton, feedbackButton, shareButton, chatButton;
	/**
	 * Both are set together by initDatabase, which creates a new helper on each call; the sync
	 * paths close both when they finish.
	 */
	private BabyDatabase databaseHelper;
	private SQLiteDatabase database;
	/**
	 * Created lazily by startFullSync or anew by startUploadSync; the Handler writes status text
	 * into it, so it must exist before status messages arrive while firstLoading or loading is
	 * true.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Holds the is_first_loading preference (default true), read in startSyncIfPrivacyAccepted and
	 * forced to true by resetForNewLocale; startFullSync shows its dialog only when this is set.
	 */
	private boolean firstLoading;
	/**
	 * Request code of the last activity result; after a reload, runInitialSync acts on 3 (diary)
	 * or 4 (chat) and then resets it to 0.
	 */
	private int pendingRequestCode = 0;
	/**
	 * Built by createSyncHandler on the UI thread; the sync threads post to it directly, so
	 * createSyncHandler must have run before startFullSync or startUploadSync.
	 */
	private Handler handler;
	/**
	 * Set by startSyncing and cleared at the end of runInitialSync; while true, the Handler
	 * updates the dialog even when this is not a first load.
	 */
	private boolean loading = false;

	static {
		// Runs once when the class loads and lets AppCompat inflate vector drawables referenced
		// from resources on older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every resource lookup in this activity goes through the context returned by
		// LocaleWrapper.wrap, so strings follow the language it selects.
		super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(newBase));
	}

	public void registerPushToken() {
		// если аккаунт не задан, то считаем что пользователь не вошел в свой аккаунт
		if (AppHelper.getAccount(this).equals("")) {
			return;
		}

		// Token registration is the first step that startSyncing takes.
		fetchPushToken();
	}

	/**
	 * Asks Firebase Instance ID for the token asynchronously; the listeners fire later, so this
	 * method returns before any DeviceTokenTask starts.
	 */
	private void fetchPushToken() {
		Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
		task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String newToken = instanceIdResult.getToken();
				new DeviceTokenTask(MainActivity.this, newToken).execute();
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// On failure the literal not_valid_token is sent in place of a token, so a
				// DeviceTokenTask is executed whichever way the lookup ends.
				new DeviceTokenTask(MainActivity.this, "not_valid_token").execute();
			}
		});
	}

	@Override
	protected void onEvent(String eventName, String reason) {
		super.onEvent(eventName, reason);

		// Every event, whatever its name or reason, ends in this reset, which wipes post,
		// vaccination and event data and reloads posts.
		resetForNewLocale(eventName, reason);
	}

	/**
	 * Clears the listed tables and config.last_post and marks both post and full loading as first
	 * loads, so the next sync treats the account as new. last_locale is set to the current language.
	 */
	private void resetForNewLocale(String eventName, String reason) {
		// Reopens the helper created in onCreate through cleanDatabase; clearing tables on a null
		// helper would throw.
		databaseHelper.open();

		databaseHelper.clearTable("posts");
		databaseHelper.clearTable("vaccinations");
		databaseHelper.clearTable("vaccinations_users");
		databaseHelper.clearTable("events_groups");
		databaseHelper.clearTable("events_templates");
		databaseHelper.clearTable("events");
		databaseHelper.resetLastPost();

		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putBoolean("is_first_post_loading", true);
		ed.putBoolean("is_first_loading", true);
		ed.putBoolean("is_locale_changed", false);
		ed.putString("last_locale", AppHelper.language);
		ed.apply();
		firstLoading = true;

		// With is_first_post_loading and firstLoading both true, PostSync starts as it does on a
		// first install.
		loadPostsFromServer();
	}

	private void reloadDatabase() {
		// When offline, nothing happens and no flag changes.
		if (!AppHelper.isOnline(this)) {
			return;
		}
		
		startSyncing();
	}
	
	/**
	 * initDatabase must run first because checkTables is called on the helper it creates.
	 */
	private void cleanDatabase() {
		initDatabase();

		databaseHelper.checkTables();
	}

	private void startSyncing() {
		// loading goes true before the token request so that Handler status messages are shown
		// during the sync that follows, even when firstLoading is false.
		loading = true;
		
		registerPushToken();
	}

	private void startSyncIfPrivacyAccepted() {
		// Offline, this returns before the Handler is created, so no sync path may run afterwards
		// until this method is called again while online.
		if (!AppHelper.isOnline(this)) {
			return;
		}

		// если приложение запускается впервые
		firstLoading = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_first_loading", true);
		
		updateBackgroundImages();
		
		ensurePlayServices();
		// The Handler is created here, before either branch below can start work that posts to it.
		createSyncHandler();

		// An account change takes the full reload path through token registration; otherwise only
		// posts are fetched.
		if (AppHelper.isAccountChanged(this)) {
			Log.d("MainActivity", "reloadBase");
			reloadDatabase();
		} else {
			Log.d("MainActivity", "getPosts");
			loadPostsFromServer();
		}
	}

	/**
	 * Returns true only when Google Play services report SUCCESS; a user-resolvable error shows
	 * the platform dialog under request code 9000, and any other error finishes the activity, both
	 * returning false.
	 */
	private boolean checkPlayServices() {
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	private void ensurePlayServices() {
		// Only the side effects of the check matter here: the returned boolean is not passed on.
		checkPlayServices();
	}
	
	private void createSyncHandler() {
		// new Handler() binds to the looper of the calling thread, which here is the UI thread, so
		// dialog changes requested from sync threads run on the UI thread.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// -1 is the end message posted by runInitialSync.
            	if (msg.what == -1) {
            		if (loadingDialog != null) {
            			loadingDialog.dismiss();
            		}
            		loadingDialog.setMessage("test");
            	} else {
	            	// Other values index R.array.statuses_main: message 3 shows the fourth entry,
	            	// so the array needs at least ten entries for messages 0 to 9. With neither
	            	// flag set, the message is dropped.
	            	if (firstLoading || loading) {
		            	String[] commentArray = getResources().getStringArray(R.array.statuses_main);    	
		            	
						loadingDialog.setMessage(commentArray[msg.what]);
	            	}
            	}
            }
		};
	}

	/**
	 * Shows a non-cancelable dialog only on a first load; one background thread then runs every
	 * upload and download step in sequence, posting status 0 to 9 before each group.
	 */
	public void startFullSync() {
		if (firstLoading) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}

			loadingDialog.setTitle(getString(R.string.Loading_diary) + "...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		// Account and PRO data load first; the uploads of children, rates and notes run before
		// their matching downloads, while events are downloaded at step 4 and uploaded at step 8.
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				loadAccountData();

				handler.sendEmptyMessage(1);
				uploadChildren();
				loadChildren();
				loadVaccinations();

				handler.sendEmptyMessage(2);
				loadPhotos();

				handler.sendEmptyMessage(3);
				uploadVaccinations();

				handler.sendEmptyMessage(4);
				loadEvents();

				handler.sendEmptyMessage(5);
				uploadRates();
				loadRates();

				handler.sendEmptyMessage(6);
				uploadNotes();
				loadNotes();

				handler.sendEmptyMessage(7);
				loadFeedback();

				handler.sendEmptyMessage(8);
				uploadEvents();
				loadEventGroups();
				uploadTeeth();

				handler.sendEmptyMessage(9);
				loadNorms();
				loadTeeth();

				// The closing steps change views, the dialog and preferences, so they are moved
				// back to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateProBadges();

						if (firstLoading) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}

							SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
							// Clearing the flag means the next start skips the dialog unless
							// resetForNewLocale sets it again.
							ed.putBoolean("is_first_loading", false);
							ed.apply();
						}

						AppHelper.onSyncFinished(MainActivity.this);

						// The helper and its connection are closed here, so later work on them has
						// to reopen first, as resetForNewLocale does with open().
						database.close();
						databaseHelper.close();

						updateAdBanner();
					}
				});
			}
		}).start();
	}

	public void startMainSync() {
		// Hands the current firstLoading and loading values to PhotosUpload; this method itself
		// creates no thread.
		new PhotosUpload(this, firstLoading, loading).startUpload();
	}

	public void startUploadSync() {
		// Replaces any existing dialog with a fresh one, which runInitialSync later retitles and
		// the Handler updates.
		loadingDialog = new LoadingDialog(this);

		loadingDialog.setTitle(getString(R.string.Uploading_diary) + "...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// Status values 1, 3, 5, 6, 8 and 9 match those in startFullSync, so each upload
				// shows the same text as the step it belongs to there.
				handler.sendEmptyMessage(1);
				uploadChildren();

				handler.sendEmptyMessage(3);
				uploadVaccinations();
				
				handler.sendEmptyMessage(5);
				uploadRates();

				handler.sendEmptyMessage(6);
				uploadNotes();

				handler.sendEmptyMessage(8);
				uploadEvents();

				handler.sendEmptyMessage(9);
				uploadTeeth();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// runInitialSync is reached only from here, after every upload has
						// returned, so resetTables never runs before the uploads.
						runInitialSync();
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the UI thread: it resets the tables and closes the connection synchronously before
	 * the download thread starts, and reuses the same dialog with a new title.
	 */
	private void runInitialSync() {
		loadingDialog.setTitle(getString(R.string.Initialize_database) + "...");
		initDatabase();

		databaseHelper.resetTables();

		database.close();
		databaseHelper.close();

		loadingDialog.setTitle(getString(R.string.Loading_diary) + "...");

		new Thread(new Runnable() {
			public void run() {
				// запускаем диалог
				handler.sendEmptyMessage(0);
				loadAccountData();

				handler.sendEmptyMessage(1);
				loadChildren();
                loadVaccinations();

				handler.sendEmptyMessage(2);
				loadPhotos();

				// Status 3 is posted with no work after it, since nothing is uploaded in this
				// pass.
				handler.sendEmptyMessage(3);

				handler.sendEmptyMessage(4);
				loadEvents();

				handler.sendEmptyMessage(5);
				loadRates();
				
				handler.sendEmptyMessage(6);
				loadNotes();

				handler.sendEmptyMessage(7);
				loadFeedback();
				
				handler.sendEmptyMessage(8);
				loadEventGroups();
                loadNorms();

                handler.sendEmptyMessage(9);
                loadTeeth();

                // The -1 message dismisses the dialog before the UI-thread block below runs.
                handler.sendEmptyMessage(-1);				
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading = false;
						
						SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
						// account_changed is cleared only here, after every download has finished.
						ed.putBoolean("account_changed", false);						
						ed.apply();
						
						updateProBadges();						
						
						// сообщение о завершении синхронизации
						AppHelper.showToast(MainActivity.this, getString(R.string.synchronize_finished_succesfully));
						
						// A sign-in from the diary or chat button (request 3 or 4) that led to
						// this reload now opens that screen; any other stored code is only reset
						// to 0.
						if (pendingRequestCode > 0) {
							switch (pendingRequestCode) {
							case 3:
								openDiary();
								break;
							case 4: // обсуждения
								openChatTopics();
								break;
							}
							
							pendingRequestCode = 0;
						}						
					}
				});
			}
		}).start();
	}

	private void loadEvents() {
		// Each helper in this group makes a new sync object per call and calls it directly, so it
		// runs on whatever thread invoked the helper, which in the sync paths is a background
		// thread.
		new EventsDownload().sync(this);
	}

	private void loadRates() {
		new RatesDownload().syncRates(this);
	}

	private void loadChildren() {
		new ChildrenDownload().sync(this);
	}

	private void loadEventGroups() {
		new EventGroupsDownload().sync(this);
	}

	private void loadFeedback() {
		new FeedbackDownload().syncFeedback(this);
	}

    private void loadNorms() {
        new NormsSync().syncNorms(this);
    }

    private void loadNotes() {
        new NotesDownload().syncNotes(this);
    }

	private void loadVaccinations() {
		new VaccinationsDownload().sync(this);
	}
	
	private void loadPhotos() {
		new PhotosDownload().sync(this);
	}

	private void loadAccountData() {
		// сначала проверяем PRO и админа
		new PayedStatusFetcher().fetchPayedStatus(this);

		// These refreshes run after the paid-status fetch has returned.
		MyApp.refreshSettings();

		AppHelper.refreshProStatus(this);
	}

	private void loadTeeth() {
        new TeethDownload().syncTeeth(this);
    }

    private void uploadChildren() {
        new ChildrenUpload().sync(this);
    }

    private void uploadEvents() {
		new EventsUpload().sync(this);
    }
    
    private void uploadNotes() {
		new NotesUpload().sync(this);
    }

	private void uploadRates() {
		new RatesUpload().syncRates(this);
	}

    private void uploadTeeth() {
        new TeethUpload().sync(this);
    }

	private void uploadVaccinations() {
		new VaccinationsUpload().sync(this);
    }

    private void loadPostsFromServer() {
    	// is_first_post_loading defaults to true, so a fresh install asks PostSync for a first
    	// load; the third argument is always true here.
    	Boolean firstPostLoading = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_first_post_loading", true);
		new PostSync(this, firstPostLoading, true, firstLoading).startSync();
    }

    private void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");		
		// The shared text is the url_play_market string with getPackageName() appended, offered
		// through the system chooser.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_play_market) + getPackageName());
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.Share_via)));		
	}

    private void initDatabase() {
		// Built on the application context rather than this activity; it is opened at once and its
		// db is kept in database.
		databaseHelper = new BabyDatabase(getApplicationContext());

		databaseHelper.open();  

		database = databaseHelper.db;
    }

	private void startIntro( ) {
		// start intro		
		new Thread( new Runnable() {
	        public void run() {
	        	Intent intent = new Intent(MainActivity.this, MyIntroActivity.class);
	        	// Request code 7: onActivityResult then calls startSyncIfPrivacyAccepted whatever
	        	// the resultCode.
	        	startActivityForResult(intent, 7);
	        }
		}
		).start();	
	}

	private void showPrivacy() {
		Intent intent = new Intent(this, PrivacyContentActivity.class);
		// Request code 2: RESULT_OK continues to the data dialog or the intro, and any other
		// result finishes this activity.
		startActivityForResult(intent, 2);
	}

	/**
	 * Blocks the startup flow until the user decides: the dialog cannot be cancelled, and its one
	 * button either records consent and starts the intro or closes the activity.
	 */
	public void showUserDataDialog() {
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View dialogView = inflater.inflate(R.layout.user_data_dialog, null);

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setView(dialogView);
		builder.setCancelable(false);

		final Button acceptButton = (Button) dialogView.findViewById(R.id.bAccept);
		final CheckBox acceptCheckBox = (CheckBox) dialogView.findViewById(R.id.cbAccept);

	    final LollipopFixedWebView webView = (LollipopFixedWebView) dialogView.findViewById(R.id.webView);
	    webView.setLongClickable(false);

		// API 19 and above draw the page on a hardware layer, older versions on a software layer.
		if (Build.VERSION.SDK_INT >= 19) {
			// аппаратное ускорение
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT < 19) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");

		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		// сделать фон прозрачным
		webView.setBackgroundColor(0x00000000);
		webView.setBackgroundResource(R.color.main_screen);

		String url = "file:///android_asset/user_data";

		String language = AppHelper.language;
		if (!language.equals("ru")) {
			url += "/en";
		}

		url += "/index.html";
		webView.loadUrl(url);

	    final AlertDialog dialog = builder.create();

	    // The button text and colour follow the checkbox, showing Continue on green when checked
	    // and Exit on red when unchecked; the starting look comes from the layout.
	    acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					acceptButton.setText(getString(R.string.Continue));
					acceptButton.setBackgroundColor(getResources().getColor(R.color.header_green));
				} else {
					acceptButton.setText(getString(R.string.Exit));
					acceptButton.setBackgroundColor(getResources().getColor(R.color.header_red));					
				}
			}
		});

	    acceptButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// The consent flag is stored before the intro starts; if the box is unchecked, the
				// same button closes the activity instead.
				if (acceptCheckBox.isChecked()) {
		        	SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
		            ed.putBoolean("is_user_data_collection_accepted", true);
					ed.apply();

				    setResult(RESULT_OK, getIntent());

		        	dialog.dismiss();
		        	startIntro();
				} else {
					finish();
				}
	        }
	    });
	    
	    // Together with setLongClickable(false), consuming the event keeps long presses from
	    // reaching the page.
	    webView.setOnLongClickListener(new View.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				// долгое нажатие не обрабатывается
				return true;
			}
		});

	    dialog.show();
	}

	/**
	 * Cases that break fall through to one plain startActivity; cases that need a result or do
	 * their own work return early.
	 */
	@Override
	public void onClick(View v) {
		// Handle button click here
		Intent intent = null;
		// The editor is opened on every click, but only the plans and feedback cases write to it.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();

		FirebaseUser user = MyApp.getFirebaseAuth().getCurrentUser();

		switch(v.getId()) {
		case R.id.ib1:
			intent = new Intent(MainActivity.this, PostsActivity.class);
			intent.putExtra("tip", "1");
			break;
		case R.id.ib2:
			// App type 1 opens month posts for this button; other types open the general posts
			// list, both with tip 2.
			if (AppHelper.getAppType() == 1) {
				intent = new Intent(MainActivity.this, PostsMonthActivity.class);
			} else {
				intent = new Intent(MainActivity.this, PostsActivity.class);
			}
			intent.putExtra("tip", "2");
			break;
		case R.id.ib3:
			intent = new Intent(this, PostsActivity.class);
			intent.putExtra("tip", "1");
			intent.putExtra("is_favorites", true);
			break;
		case R.id.ib4:
			// Without a Firebase user, sign-in opens under request 3; onActivityResult then opens
			// the diary, or reloads first if the account changed.
			if (user == null) {
				intent = new Intent(this, FirebaseSignInActivity.class);
				intent.putExtra("tip", 2);
				startActivityForResult(intent, 3);				
			} else {
				openDiary();
			}

			return;
		case R.id.ib5:
			intent = new Intent(this, PostContentActivity.class);
			intent.putExtra("tip", "3");

			// Result 6 makes onActivityResult refresh the PRO badges and the ad banner.
			startActivityForResult(intent, 6);

			return;
		case R.id.ib6:
			intent = new Intent(MainActivity.this, PostsSearchActivity.class);
			intent.putExtra("tip", "1");
			break;
		case R.id.ib7:
			// Clears the edited mark and, for app type 1, puts the button back to its plain image
			// before opening the plans page.
			ed.putBoolean("is_our_plans_edited", false);			
			ed.apply();
			
			if (AppHelper.getAppType() == 1) {
				((ImageButton)v).setImageResource(R.drawable.bb_2_button_7);
			}			
			
			intent = new Intent(MainActivity.this, PostContentActivity.class);
			intent.putExtra("tip", "5");
			break;
		case R.id.ib8:
			intent = new Intent(MainActivity.this, PostContentActivity.class);
			intent.putExtra("tip", "4");
			break;
		case R.id.ib9: // настройки приложения
			intent = new Intent(this, SettingsAppActivity.class);
			startActivityForResult(intent, 1);

			return;
		case R.id.ib10:
			// Admins clear the new-feedback flag with commit, which writes synchronously, and get
			// the user list; others open their own feedback with their account.
			if (AppHelper.isAdmin) {
				ed.putBoolean("is_new_feedback", false);
				ed.commit();

				intent = new Intent(this, FeedbackUsersActivity.class);
			} else {
				intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("account", AppHelper.getAccount(this));
			}

			if (AppHelper.getAppType() == 1) {
				((ImageButton)v).setImageResource(R.drawable.bb_2_button_10);
			}

			intent.putExtra("is_admin", AppHelper.isAdmin);
			break;
			
		case R.id.ib11: // поделиться			
			shareApp();
	        
	        return;
			
		case R.id.ib12: // чат 			
			// Same pattern as the diary button, with request 4 leading to the chat topics.
			if (user == null) {
				intent = new Intent(this, FirebaseSignInActivity.class);
				intent.putExtra("tip", 3);
				startActivityForResult(intent, 4);
			} else {
				openChatTopics();
			}
			
			return;
		default:
			return;
		}

		startActivity(intent);
	}

	private void openDiary() {
		Intent intent = new Intent();
		intent.setClass(this, DiaryActivity.class);
		startActivity(intent);	
	}

	private void openChatTopics() {
		Intent intent = new Intent();
		intent.setClass(this, ChatTopicsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Refreshes PRO status first. Unpaid users get a loaded ad with the button table anchored
	 * above it and a 5 dp gap. Paid users get the ad hidden, a 30 dp bottom margin and, on API 17
	 * and later where removeRule exists, the ABOVE anchor dropped.
	 */
	protected void updateAdBanner() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		TableLayout layout = (TableLayout) findViewById(R.id.tableLayout1);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		
		AppHelper.refreshProStatus(this);
		
		if (!AppHelper.isPayed) {
			adView.setVisibility(View.VISIBLE);

			// размещаем кнопки над рекламой
			p.addRule(RelativeLayout.ABOVE, R.id.adView);
			p.bottomMargin = AppHelper.dpToPx(this, 5);

			AdRequest adRequestAd = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		    adView.loadAd(adRequestAd);
		} else {						
			adView.setVisibility(View.GONE);					
			p.bottomMargin = AppHelper.dpToPx(this, 30);	
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                p.removeRule(RelativeLayout.ABOVE);
            }
		}		

        layout.setLayoutParams(p);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		StopwatchManager.getInstance().setActive(true);
		
	}
	
	@Override
	protected void onStop() {
		// A configuration change such as rotation keeps the stopwatch active; only a real stop
		// marks it inactive.
		if(!isChangingConfigurations()) {
			StopwatchManager.getInstance().setActive(false);
		}

		super.onStop();
	}

	/**
	 * With no current style nothing changes. Any drawable the style lacks leaves the layout's
	 * image in place, and each tab item's image goes on the button that AppHelper.getButtonId maps
	 * its type to.
	 */
	private void updateBackgroundImages() {
		TabStyle tabStyle = SkinManager.getInstance().getCurrentStyle();
		if (tabStyle == null) {
			return;
		}

		AppHelper.prepareLayout(mainLayout);

		// header
		Drawable topImage = tabStyle.getTopImage();
		if (topImage != null) {
			backgroundTop.setImageDrawable(topImage);
		}
		
		// body
		Drawable backgroundImage = tabStyle.getBottomImage();
		if (backgroundImage != null) {
			backgroundBottom.setImageDrawable(backgroundImage);
		}
		
		Drawable logoImage = tabStyle.getLogo();
		if (logoImage != null) {
			logo.setImageDrawable(logoImage);
		}

		List<TabItem> tabItems = tabStyle.getTabItems();
		for (TabItem item : tabItems) {
			int type = item.getType();

			int viewId = AppHelper.getButtonId(this, type);
			ImageButton button = (ImageButton) findViewById(viewId);
			Drawable image = item.getImage();
			if (image != null) {
				button.setImageDrawable(image);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is stored in pendingRequestCode first; cases that break fall through to
		// reloadDatabase at the end, and cases that return never reload.
		super.onActivityResult(requestCode, resultCode, data);		
		
		MyApp.getFirebaseAuth().getCurrentUser();
		
		pendingRequestCode = requestCode;
		
		switch (requestCode) {
		case 1:
			// App type 2 re-reads the chosen skin and repaints; every type then reloads only when
			// the account changed.
			if (AppHelper.getAppType() == 2) {
				String tip = AppHelper.getSkinName(this);
				SkinManager.getInstance().setSkin(tip);

				updateBackgroundImages();
	            updateProBadges();				
			}

			if (AppHelper.isAccountChanged(this)) {
				break;
			}
			return;
		case 2:
			if (resultCode == RESULT_OK) {
				if (AppHelper.isUserDataAccepted(this)) {
					startIntro();
				} else {
					showUserDataDialog();
				}
			} else { // результат не прошел - закрываем контекст
				finish();
			}
			
			return;
		case 3: // дневник
			if (AppHelper.isAccountChanged(this)) {
				break;
			}
			openDiary();
			return;
		case 4: // обсуждения
			if (AppHelper.isAccountChanged(this)) {
				break;
			}
			openChatTopics();
			return;
		case 5:
			// Code 5 registers the push token on an account change and, having no break, continues
			// into code 6.
			if (AppHelper.isAccountChanged(this)) {
				registerPushToken();
			}
			// далее как для 6
		case 6:
            updateProBadges();
			updateAdBanner();
			return;
		case 7:
			// The intro has ended, so syncing may begin.
			startSyncIfPrivacyAccepted();
			
			return;
		default:
			return;
		}

		// аккаунт изменился - перезагружаем базу
		reloadDatabase();
	}	

	/**
	 * App type 1 shows the PRO badge and switches the plans and feedback buttons to their marked
	 * images when the preference flags are set; they are not switched back here. Other types only
	 * swap in the style's PRO logo when paid. The admin badge shows for admins and moderators in
	 * every type.
	 */
	public void updateProBadges() {
		if (AppHelper.getAppType() == 1) {
			// "признак куплено"		
			((ImageView) findViewById(R.id.ivPro)).setVisibility(AppHelper.isPayed ? View.VISIBLE : View.GONE);		
			
		    SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);		        
	        
			boolean isOurPlansEdited = sh.getBoolean("is_our_plans_edited", false);
			
			if (isOurPlansEdited) {
				plansButton.setImageResource(R.drawable.bl_main_button_plans_02);
			}
			
			boolean isNewFeedback = sh.getBoolean("is_new_feedback", false);		
			
			if (isNewFeedback) {
				feedbackButton.setImageResource(R.drawable.bl_main_button_feedback_new);
			}
		} else if (AppHelper.isPayed) {
            TabStyle tabStyle = SkinManager.getInstance().getCurrentStyle();
            Drawable logoImage = tabStyle == null ? null : tabStyle.getProLogo();
            if (logoImage != null) {
                logo.setImageDrawable(logoImage);
            }
		}

        ((ImageView) findViewById(R.id.ivAdmin)).setVisibility(AppHelper.isAdmin || AppHelper.isModerator ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with the helper call in onDestroy; both must stay together.
		com.franmontiel.localechanger.utils.ActivityRecreationHelper.onResume(this);
	}

	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onDestroy() {
        com.franmontiel.localechanger.utils.ActivityRecreationHelper.onDestroy(this);

		super.onDestroy();
	}
	
    private void attachTip(int id, View v) {
		// Tooltip handling is left wholly to SkinManager, keyed by the numeric tip id.
		SkinManager.getInstance().attachTip(id, v);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before listeners and tips are attached, and cleanDatabase runs before
		// any consent branch, so the helper exists for later syncs and locale resets.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// load views
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		backgroundTop = (ImageView) findViewById(R.id.ivBackgroundTop);
		backgroundBottom = (ImageView) findViewById(R.id.ivBackgroundBottom);
		logo = (ImageView) findViewById(R.id.ivLogo);
		
		// buttons
		postsButton = (ImageButton) findViewById(R.id.ib1);
		postsMonthButton = (ImageButton) findViewById(R.id.ib2);
		favoritesButton = (ImageButton) findViewById(R.id.ib3);		
		diaryButton = (ImageButton) findViewById(R.id.ib4);
		fullVersionButton = (ImageButton) findViewById(R.id.ib5);
		searchButton = (ImageButton) findViewById(R.id.ib6);
        plansButton = (ImageButton) findViewById(R.id.ib7);
        usefulButton = (ImageButton) findViewById(R.id.ib8);
        settingsButton = (ImageButton) findViewById(R.id.ib9);
        feedbackButton = (ImageButton) findViewById(R.id.ib10);
        shareButton = (ImageButton) findViewById(R.id.ib11); // поделиться приложением
        chatButton = (ImageButton) findViewById(R.id.ib12); // чат
 
		postsButton.setOnClickListener(this);
		postsMonthButton.setOnClickListener(this);
		favoritesButton.setOnClickListener(this);
		diaryButton.setOnClickListener(this);
		fullVersionButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
        plansButton.setOnClickListener(this);
        usefulButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
 
		// Tips go on seven of the buttons with ids 1 to 7; the other buttons get none.
		attachTip(1, postsButton);
		attachTip(2, postsMonthButton);
		attachTip(3, diaryButton);		
		attachTip(4, fullVersionButton);
		attachTip(5, settingsButton);
		attachTip(6, feedbackButton);		
		attachTip(7, chatButton);
		
		((ImageView) findViewById(R.id.ivPro)).setVisibility(View.GONE);		
		((ImageView) findViewById(R.id.ivAdmin)).setVisibility(View.GONE);		

		// Badges stay hidden from here until updateProBadges runs after a sync or an activity
		// result.
		cleanDatabase();

		// If privacy is not accepted, the privacy screen opens (request 2); if it is accepted
		// without data consent, the dialog appears; with both accepted, syncing starts at once.
		if (AppHelper.isPrivacyAccepted(this)) {
			Log.d("MainActivity", "privacyAccepted");
			// если сбор данных уже разрешен, то можно сразу приступать к синхронизации
			if (AppHelper.isUserDataAccepted(this)) {
				startSyncIfPrivacyAccepted();
			} else {
				showUserDataDialog();
			}
		} else {
			Log.d("MainActivity", "not privacyAccepted");			
            showPrivacy();
		}
	}
}
