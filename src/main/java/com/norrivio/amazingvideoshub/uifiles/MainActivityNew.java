/*
 * Builds a home screen of horizontal video rows from the category list held in the static
 * lc_AllVideos. There is one "home" tab plus one action bar tab per category, and four rows: top
 * rated, newest, all, and most played. Selecting or reselecting a tab calls fillhorizontallist. It
 * picks that tab's videos, sorts copies, round-trips them through TinyDB and keeps ten per row,
 * then hands them to the fill* methods. Those methods attach SeeAllAdapter instances and reveal
 * each row. onResume uses stored preferences to route to sign-in, run the background Login task,
 * restart or finish.
 */
package com.norrivio.amazingvideoshub.uifiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.adapters.SeeAllAdapter;
import com.norrivio.amazingvideoshub.interfaces.AdaptersListner;
import com.norrivio.amazingvideoshub.interfaces.RefreshTheAppListner;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;
import com.norrivio.amazingvideoshub.utils.VideosDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Acts as its own tab listener so every tab event lands in fillhorizontallist or the scroll reset,
 * and as the refresh/adapter callback target for other components.
 */
public class MainActivityNew extends AppCompatActivity implements ActionBar.TabListener, RefreshTheAppListner,
		AdaptersListner {

	private static final String tag = "MainActivityNew";

	/**
	 * Assigned the application context in onCreate; Glide loads and the See all intents are built
	 * from it rather than from the activity.
	 */
	private static Context context = null;

	private HorizontalScrollView ScrollTR;
	private HorizontalScrollView ScrollNew;
	private HorizontalScrollView ScrollAll;
	private HorizontalScrollView ScrollTP;

	private LinearLayout linearTR;
	private LinearLayout linearNew;
	private LinearLayout linearAll;
	private LinearLayout linearTP;

	private GridView gridTR;
	private GridView gridNew;
	private GridView gridAll;
	private GridView gridTP;

	private TextView txtSeeAllTR, txtSeeAllNew, txtSeeAllAll, txtSeeAllTP, txtAllVideos, txttr, txtNew, txtTP;

	private View viewAll, viewTR, viewNew, viewTop;

	private SeeAllAdapter adapterTR, adapterNew, adapterAll, adapterTP;

	private final int B_CODE = 11;

	private ScrollView mMainScrollView;

	/**
	 * The four row lists are replaced on every tab selection with at most ten items each, read
	 * back from TinyDB, and are what the adapters display.
	 */
	private ArrayList<Video> videosTR = null;
	private ArrayList<Video> videosNew = null;
	private ArrayList<Video> videosAll = null;
	private ArrayList<Video> videosTP = null;
	/**
	 * Union of every category's videos with repeated ids dropped; it is the content of tab 0.
	 */
	private ArrayList<Video> lc_videoshome = null;
	/**
	 * Filled outside this class and must be ready before onCreate; tab position p (p ≥ 1) shows
	 * the category at index p − 1.
	 */
	public static ArrayList<VideoCategoryNew> lc_AllVideos;
	private Menu mMenu;
	private ActionBar mActionBar;
	/**
	 * Back-press counter: 0 means the next press only warns, 1 means the next press leaves.
	 */
	private int count = 0;
	AlertDialog alertDialog;
	boolean isLoginOpen = false;

	/**
	 * All setup happens in initViews; an exception here is only printed, leaving whatever part of
	 * the screen was built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_main_new);
			context = getApplicationContext();

			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The first press shows a toast and sets count to 1, and the next press moves the task back
	 * and finishes. Nothing else resets count, so a second press at any later time exits.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (count == 1) {
				count = 0;
				moveTaskToBack(true);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Press Back again to quit.", Toast.LENGTH_SHORT).show();
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the menu refresh, adapter refresh, login routing and restart checks in that order, then
	 * calls super.onResume outside the try so it runs even when a step throws.
	 */
	@Override
	protected void onResume() {
		try {

			invalidateOptionsMenu();

			// Adapters exist only once their row has been filled with a non-empty list, so if any
			// row was never filled, none of the four is notified.
			if ((adapterTR != null && adapterNew != null && adapterAll != null && adapterTP != null)) {
				adapterTR.notifyDataSetChanged();
				adapterNew.notifyDataSetChanged();
				adapterAll.notifyDataSetChanged();
				adapterTP.notifyDataSetChanged();
			}

			// With a subscription reported and the user not marked signed out, the sign-in screen
			// opens in its free mode on tab "1". Otherwise, an unlocked user who is signed out and
			// has a stored phone number and password is logged in again in the background.
			if (Utility.isGoogleWalletSubscribed(this) && !Utility.isUserSignedOut(this)) {
				Intent intent = new Intent(this, SignInUpActivity.class);
				intent.putExtra("isFree", true);
				intent.putExtra("isAlreadyUser", false);
				intent.putExtra("tab_type", "1");
				intent.putExtra("disableSignUp", false);
				startActivity(intent);
			} else if (Utility.getPremiumSDK(this) && Utility.getPhoneNumber(this) != null
					&& !Utility.getPhoneNumber(this).isEmpty() && Utility.getPassword(this) != null
					&& !Utility.getPassword(this).isEmpty() && Utility.isUserSignedOut(this)) {

				callLoginApi();

			}

			// Both flags are one-shot: each is cleared before acting, so the restart (same intent
			// relaunched) or the finish happens only once per setting.
			if (PreferenceData.getBooleanPref("upgradefromcategory", this)) {
				PreferenceData.setBooleanPref("upgradefromcategory", this, false);
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			} else if (PreferenceData.getBooleanPref("isresultnull", this)) {
				PreferenceData.setBooleanPref("isresultnull", this, false);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Hides every row, title and divider until a fill* method reveals it. fill_homearray runs
	 * before the tabs are added because adding the first tab selects it, which immediately calls
	 * fillhorizontallist with tab 0 and needs lc_videoshome.
	 */
	public void initViews() {
		try {
			mMainScrollView = findViewById(R.id.scrollview);
			linearTR = findViewById(R.id.linear_grid_tr);
			linearNew = findViewById(R.id.linear_grid_new);
			linearAll = findViewById(R.id.linear_grid_all);
			linearTP = findViewById(R.id.linear_grid_tp);
			viewTR = findViewById(R.id.divider_tr);
			viewNew = findViewById(R.id.divider_new);
			viewTop = findViewById(R.id.divider_top);
			viewAll = findViewById(R.id.divider_all);
			ScrollTR = findViewById(R.id.scrollview_tr);
			ScrollNew = findViewById(R.id.scrollview_new);
			ScrollAll = findViewById(R.id.scrollview_all);
			ScrollTP = findViewById(R.id.scrollview_tp);
			txtSeeAllTR = findViewById(R.id.text_see_all_tr);
			txtSeeAllAll = findViewById(R.id.text_see_all_all);
			txtSeeAllNew = findViewById(R.id.text_see_all_new);
			txtSeeAllTP = findViewById(R.id.text_see_all_tp);
			txtAllVideos = findViewById(R.id.text_all);
			txttr = findViewById(R.id.text_tr);
			txtNew = findViewById(R.id.text_new);
			txtTP = findViewById(R.id.text_tp);
			txtAllVideos.setVisibility(View.GONE);
			txttr.setVisibility(View.GONE);
			txtNew.setVisibility(View.GONE);
			txtTP.setVisibility(View.GONE);
			linearAll.setVisibility(View.GONE);
			linearTR.setVisibility(View.GONE);
			linearNew.setVisibility(View.GONE);
			linearTP.setVisibility(View.GONE);
			viewTR.setVisibility(View.GONE);
			viewNew.setVisibility(View.GONE);
			viewTop.setVisibility(View.GONE);
			viewAll.setVisibility(View.GONE);

			fill_homearray();

			mActionBar = getSupportActionBar();
			mActionBar.setElevation(0);
			mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" +
					getString(R.string.app_name) + "</font>"));
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab = mActionBar.newTab();
			tab.setTabListener(this);
			View allTabView = LayoutInflater.from(this).inflate(R.layout.tabs_layout, null);
			TextView tabText = allTabView.findViewById(R.id.text_tab);
			ImageView tabImage = allTabView.findViewById(R.id.image_tab);

			// The home tab gets its title and active icon only when categories exist; otherwise
			// the tabs_layout defaults stay.
			if (lc_AllVideos != null && lc_AllVideos.size() > 0) {
				tabText.setText(getString(R.string.textTabTitle1));
				tabImage.setImageResource(R.drawable.ic_home_active);
			}
			tab.setCustomView(allTabView);
			mActionBar.addTab(tab);

			// Tabs are added in list order, which is what lets fillhorizontallist map a tab
			// position back to a category index. A null lc_AllVideos throws here and lands in the
			// catch below.
			for (int i = 0; i < lc_AllVideos.size(); i++) {
				ActionBar.Tab tab1 = mActionBar.newTab();
				tab1.setTabListener(this);
				LayoutInflater mInflater = LayoutInflater.from(this);
				String tabTitle = lc_AllVideos.get(i).getName();
				// Keeps the text before the first '&', e.g. "Music&Dance" becomes "Music" and is
				// shown as "MUSIC".
				if (tabTitle.contains("&")) {
					tabTitle = tabTitle.split("&")[0];
				}

				View mCustomView = mInflater.inflate(R.layout.tabs_layout, null);
				TextView mTitleTextView = mCustomView.findViewById(R.id.text_tab);
				mTitleTextView.setText(tabTitle.toUpperCase());
				final ImageView mImageView = mCustomView.findViewById(R.id.image_tab);

				String tabImageUrl = lc_AllVideos.get(i).getThumbnail();
				// An empty thumbnail skips loading, leaving the layout's image; otherwise Glide
				// loads it resized to 24 × 24.
				if (!tabImageUrl.isEmpty()) {
					Glide.with(context).load(tabImageUrl)
							.apply(new RequestOptions().override(24, 24))
							.into(mImageView);
				}
				tab1.setCustomView(mCustomView);
				mActionBar.addTab(tab1);
			}

			// Each See all link opens SeeAllActivity with the row's title and a Global page
			// constant telling it which row was chosen.
			txtSeeAllTR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logcat.e(tag, "onClick: txtSeeAllTR");
					String mtitle = getString(R.string.topRatedTitle);
					Intent sa = new Intent(context, SeeAllActivity.class);
					sa.putExtra("Title", mtitle);
					sa.putExtra("page", Global.SEEALL_TR);
					startActivity(sa);
				}
			});
			txtSeeAllNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logcat.e(tag, "onClick: txtSeeAllNew");
					String mtitle = getString(R.string.newTitle);
					Intent sa = new Intent(context, SeeAllActivity.class);
					sa.putExtra("Title", mtitle);
					sa.putExtra("page", Global.SEEALL_TN);
					startActivity(sa);
				}
			});
			txtSeeAllAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mtitle = getString(R.string.AllVideos);
					Intent sa = new Intent(context, SeeAllActivity.class);
					sa.putExtra("Title", mtitle);
					sa.putExtra("page", Global.SEEALL_TA);
					startActivity(sa);
				}
			});
			txtSeeAllTP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mtitle = getString(R.string.topWatchedTitle);
					Intent sa = new Intent(context, SeeAllActivity.class);
					sa.putExtra("Title", mtitle);
					sa.putExtra("page", Global.SEEALL_TP);
					startActivity(sa);
				}
			});
		} catch (Throwable e) {
			// Any Throwable during setup is logged. When the category list was never loaded,
			// VideosDB is asked to fetch it from the content URL.
			Logcat.e(tag, "initGlobals " + e);
			if (lc_AllVideos == null) {
				VideosDB.getVideos(Global.getContentUrl(this), this, 4);
			}
		}
	}

	/**
	 * Needs a connection; offline it only shows a toast. It passes phone, password, language and
	 * "signup" in the order Login.doInBackground reads them by index. It starts the task only when
	 * both phone and password are non-empty.
	 */
	private void callLoginApi() {
		if (Utility.isOnline(this)) {
			String phonenum = Utility.getPhoneNumber(this);
			if (phonenum == null || phonenum.isEmpty()) {
				phonenum = Utility.getPhoneNumber(this);
			}
			if (phonenum == null || phonenum.isEmpty()) {
				phonenum = "";
			}
			String lang = PreferenceData.getStringPref("language", this);
			if (!(phonenum == null || phonenum.isEmpty())) {
				if (Utility.getPassword(this) != null && !Utility.getPassword(this).isEmpty()) {
					new Login().execute(phonenum, Utility.getPassword(this), lang, "signup");
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.api_didnot_respond_due_to_nointernet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Walks categories in order and keeps the first occurrence of each id. For example, A = [1, 2]
	 * and B = [2, 3] give [1, 2, 3]. ArrayList.contains makes this quadratic in the total number
	 * of videos.
	 */
	public void fill_homearray() {
		Logcat.e(tag, "fill home array");
		try {
			ArrayList<String> addedVideoIds = new ArrayList<>();
			lc_videoshome = new ArrayList<>();
			for (int i = 0; i < lc_AllVideos.size(); i++) {
				ArrayList<Video> videos = lc_AllVideos.get(i).getVideos_content();
				for (int j = 0; j < videos.size(); j++) {
					String videoid = videos.get(j).getId();
					if (!addedVideoIds.contains(videoid)) {
						addedVideoIds.add(videoid);
						lc_videoshome.add(videos.get(j));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copies items 0..min(limit, size) − 1 in order; with 14 videos and limit 10 it returns items
	 * 0–9, and with 3 videos all 3. The loop always runs limit times and skips indexes past the
	 * end.
	 */
	public ArrayList<Video> getfirstTen(ArrayList<Video> largeListVideos, int limit) {

		ArrayList<Video> list = new ArrayList<>();
		try {
			for (int i = 0; i < limit; i++) {
				if (i < largeListVideos.size()) {
					list.add(largeListVideos.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Builds a new adapter over the current videosTR and makes the top-rated title, grid and
	 * divider visible. It is only called when the list is non-empty.
	 */
	private void fillVideosList() {
		try {
			adapterTR = new SeeAllAdapter(videosTR, MainActivityNew.this, 0, this, this);
			gridTR.setAdapter(adapterTR);
			txtSeeAllTR.setText(R.string.seeAllTxt);
			txttr.setText(R.string.topRatedTitle);
			txttr.setVisibility(View.VISIBLE);
			linearTR.setVisibility(View.VISIBLE);
			viewTR.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as fillVideosList for the newest row, using videosNew and its own title and divider.
	 */
	private void fillVideosListNew() {
		try {
			adapterNew = new SeeAllAdapter(videosNew, MainActivityNew.this, 0, this, this);
			gridNew.setAdapter(adapterNew);
			txtSeeAllNew.setText(R.string.seeAllTxt);
			txtNew.setText(R.string.newTitle);
			txtNew.setVisibility(View.VISIBLE);
			linearNew.setVisibility(View.VISIBLE);
			viewNew.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the all-videos row; its list keeps the tab's original order, unsorted.
	 */
	private void fillVideosListAll() {
		try {
			adapterAll = new SeeAllAdapter(videosAll, MainActivityNew.this, 0, this, this);
			gridAll.setAdapter(adapterAll);
			txtSeeAllAll.setText(R.string.seeAllTxt);
			txtAllVideos.setText(R.string.AllVideos);
			txtAllVideos.setVisibility(View.VISIBLE);
			linearAll.setVisibility(View.VISIBLE);
			viewAll.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for the most-played row, which uses the divider named viewTop.
	 */
	private void fillVideosListTP() {
		try {
			adapterTP = new SeeAllAdapter(videosTP, MainActivityNew.this, 0, this, this);
			gridTP.setAdapter(adapterTP);
			txtSeeAllTP.setText(R.string.seeAllTxt);
			txtTP.setText(R.string.topWatchedTitle);
			txtTP.setVisibility(View.VISIBLE);
			linearTP.setVisibility(View.VISIBLE);
			viewTop.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Item positions follow the premium menu resource: item 0 is hidden for premium users, and
	 * item 1 is shown for everyone.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.premium, menu);
			mMenu = menu;
			if (!Utility.isUserPremium(this)) {
				mMenu.getItem(0).setVisible(true);
				mMenu.getItem(1).setVisible(true);
			} else {
				mMenu.getItem(0).setVisible(false);
				mMenu.getItem(1).setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.action_settings) {
				startActivity(new Intent(this, SettingsActivity.class));
			} else if (item.getItemId() == R.id.action_favourite) {
				// Premium users reach favourites only when active and not signed out. Signed-out
				// users are sent to sign-in as an existing user, and inactive users get the
				// recharge alert. Non-premium users are sent to the deep-link data screen or to
				// PremiumActivity.
				if (Utility.isUserPremium(this)) {
					if (Utility.isActiveUser) {
						if (!Utility.isUserSignedOut(this)) {
							startActivity(new Intent(this, FavoritesActivityNew.class));
						} else if (Utility.isUserSignedOut(this)) {
							Intent intent = new Intent(this, SignInUpActivity.class);
							intent.putExtra("tab_type", 0);
							intent.putExtra("disableSignup", true);
							intent.putExtra("isAlreadyUser", true);
							startActivity(intent);
						} else {
							Intent intent = new Intent(this, SignInUpActivity.class);
							intent.putExtra("isAlreadyUser", true);
							startActivity(intent);
						}
					} else {
						Utility.alertRecharge(this);
					}
				} else {
					if (Utility.isDeeplinkUser(this)) {
						// A failure to start the deep-link screen is caught here so the user sees
						// a toast instead of only a printed trace.
						try {
							startActivity(new Intent(this, FVideoDataActivity.class));
						} catch (Exception e) {
							Toast.makeText(this, getResources().getString(R.string
									.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
						}
					} else {
						startActivity(new Intent(this, PremiumActivity.class));
					}
				}
			} else if (item.getItemId() == R.id.action_premium) {
				// The premium item uses the same deep-link split as a non-premium tap on
				// favourites.
				if (Utility.isDeeplinkUser(this)) {
					try {
						startActivity(new Intent(this, FVideoDataActivity.class));
					} catch (Exception e) {
						Toast.makeText(this, getResources().getString(R.string
								.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivity(new Intent(this, PremiumActivity.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Selection and reselection both rebuild all four rows, so tapping the current tab also
	 * scrolls back to the top and reloads.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		try {
			fillhorizontallist(tab);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		try {
			fillhorizontallist(tab);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns each row's horizontal scroll to x = 0 so the next tab's rows start from their first
	 * card.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		try {
			ScrollAll.scrollTo(0, ScrollAll.getBottom());
			ScrollTP.scrollTo(0, ScrollTP.getBottom());
			ScrollTR.scrollTo(0, ScrollTR.getBottom());
			ScrollNew.scrollTo(0, ScrollNew.getBottom());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scrolls the page to the top and each row to its start, then chooses the list: the
	 * deduplicated union for tab 0, otherwise category p − 1. Grids are looked up again on each
	 * call because nothing else assigns them.
	 */
	public void fillhorizontallist(ActionBar.Tab tab) {
		try {
			mMainScrollView.scrollTo(0, 0);
			ScrollAll.scrollTo(0, ScrollAll.getBottom());
			ScrollTP.scrollTo(0, ScrollTP.getBottom());
			ScrollTR.scrollTo(0, ScrollTR.getBottom());
			ScrollNew.scrollTo(0, ScrollNew.getBottom());

			int activePosition = tab.getPosition();
			ArrayList<Video> largeListVideos;
			if (activePosition == 0) {
				largeListVideos = lc_videoshome;
			} else {
				largeListVideos = lc_AllVideos.get(activePosition - 1).getVideos_content();
			}

			gridTR = findViewById(R.id.grid);
			gridNew = findViewById(R.id.grid_new);
			gridAll = findViewById(R.id.grid_all);
			gridTP = findViewById(R.id.grid_tp);

			// Each card is half the screen width, e.g. 1080 px gives 540 px, so two cards fit on
			// screen at once.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int itemWidth = screenWidth / 2;

			TinyDB tinydb = new TinyDB(MainActivityNew.this);
			// The sort helpers return sorted copies, so largeListVideos keeps its order for the
			// all-videos row. Each result is stored in TinyDB under its own key.
			ArrayList<Video> sortTRDesc = sortbyTRdesc(largeListVideos);
			tinydb.putListObject("toprate", sortTRDesc);
			videosTR = sortTRDesc;
			ArrayList<Video> sortNDesc = sortbyNdesc(largeListVideos);
			tinydb.putListObject("topnew", sortNDesc);
			videosNew = sortNDesc;
			videosAll = largeListVideos;
			tinydb.putListObject("allgame", videosAll);
			ArrayList<Video> sortTPDesc = sortbyTPdesc(largeListVideos);
			tinydb.putListObject("topplayed", sortTPDesc);
			videosTP = sortTPDesc;
			// The lists actually shown are the ones read back from TinyDB, not the sorted lists
			// above. Anything longer than ten is cut to its first ten.
			if (tinydb.getListObject("toprate", Video.class).size() > 10) {
				videosTR = getfirstTen(tinydb.getListObject("toprate", Video.class), 10);
			} else {
				videosTR = tinydb.getListObject("toprate", Video.class);
			}
			if (tinydb.getListObject("topnew", Video.class).size() > 10) {
				videosNew = getfirstTen(tinydb.getListObject("topnew", Video.class), 10);
			} else {
				videosNew = tinydb.getListObject("topnew", Video.class);
			}
			if (tinydb.getListObject("allgame", Video.class).size() > 10) {
				videosAll = getfirstTen(tinydb.getListObject("allgame", Video.class), 10);
			} else {
				videosAll = tinydb.getListObject("allgame", Video.class);
			}
			if (tinydb.getListObject("topplayed", Video.class).size() > 10) {
				videosTP = getfirstTen(tinydb.getListObject("topplayed", Video.class), 10);
			} else {
				videosTP = tinydb.getListObject("topplayed", Video.class);
			}
			// One column per item keeps each GridView on a single line. The container width is
			// item count × itemWidth, e.g. 10 × 540 = 5400 px, which the horizontal scroll view
			// pans across.
			gridTR.setNumColumns(videosTR.size());
			gridNew.setNumColumns(videosNew.size());
			gridAll.setNumColumns(videosAll.size());
			gridTP.setNumColumns(videosTP.size());

			linearTR.getLayoutParams().width = itemWidth * videosTR.size();
			linearNew.getLayoutParams().width = itemWidth * videosNew.size();
			linearAll.getLayoutParams().width = itemWidth * videosAll.size();
			linearTP.getLayoutParams().width = itemWidth * videosTP.size();
			gridTR.setColumnWidth(itemWidth);
			gridNew.setColumnWidth(itemWidth);
			gridAll.setColumnWidth(itemWidth);
			gridTP.setColumnWidth(itemWidth);

			// A row is only filled and revealed when its list is non-empty; an empty row keeps
			// whatever visibility and adapter it already had.
			if (videosTR != null && videosTR.size() > 0) {
				fillVideosList();
			}
			if (videosNew != null && videosNew.size() > 0) {
				fillVideosListNew();
			}
			if (videosAll != null && videosAll.size() > 0) {
				fillVideosListAll();
			}
			if (videosTP != null && videosTP.size() > 0) {
				fillVideosListTP();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns an empty list for null or empty input, and otherwise a sorted copy. Ratings are
	 * compared as text, descending and ignoring case, so "4.5" comes before "4.0" and "9" before
	 * "10".
	 */
	public ArrayList<Video> sortbyTRdesc(ArrayList<Video> largeListVideos) {
		ArrayList<Video> list = new ArrayList<>();
		try {
			if (largeListVideos != null && largeListVideos.size() > 0) {
				list = new ArrayList<>(largeListVideos);
				Collections.sort(list, new sortbyTRdescclass());
			}
			Logcat.e(tag, "sortbyTRdesc " + list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Orders a copy by play count parsed as an int, highest first. A count that fails to parse
	 * throws inside the sort; the exception is caught and the copy is returned without a
	 * guaranteed order.
	 */
	public ArrayList<Video> sortbyTPdesc(ArrayList<Video> largeListVideos) {
		ArrayList<Video> list = new ArrayList<>();
		try {
			if (largeListVideos != null && largeListVideos.size() > 0) {
				list = new ArrayList<>(largeListVideos);
				Collections.sort(list, new sortbyTPdescclass());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Orders a copy by numeric id, highest first. A parse failure is logged by tag and the copy is
	 * still returned.
	 */
	public ArrayList<Video> sortbyNdesc(ArrayList<Video> largeListVideos) {

		ArrayList<Video> list = new ArrayList<>();

		try {
			if (largeListVideos != null && largeListVideos.size() > 0) {
				list = new ArrayList<>(largeListVideos);
				Collections.sort(list, new SortByNCaseclass());
			}
		} catch (Exception e) {
			Logcat.e(tag, "sortbyNdesc " + e);
		}
		return list;
	}


	/**
	 * Restarts the screen by finishing it and launching the intent it was started with.
	 */
	@Override
	public void ReopenTheApp(Context context) {

		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Shows the helper's finishing alert with an empty title and the generic error text.
	 */
	@Override
	public void CloseTheApp(Context context) {

		Utility.alertFinishActivity(this, "", getString(R.string.something_went_wrong_please_try_later));
	}

	/**
	 * Same all-or-none refresh as onResume: nothing is notified unless all four adapters exist.
	 */
	@Override
	public void notifythefouradapter(Context context) {
		try {
			if ((adapterTR != null && adapterNew != null && adapterAll != null && adapterTP != null)) {
				adapterTR.notifyDataSetChanged();
				adapterNew.notifyDataSetChanged();
				adapterAll.notifyDataSetChanged();
				adapterTP.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Inner comparators used only by the sort helpers above.
	 */
	public class sortbyTRdescclass implements Comparator<Video> {
		@Override
		public int compare(Video mDetails, Video bDetails) {
			String mOne = mDetails.getavRate();
			String mTwo = bDetails.getavRate();
			return mTwo.compareToIgnoreCase(mOne);
		}
	}

	public class sortbyTPdescclass implements Comparator<Video> {
		@Override
		public int compare(Video mDetails, Video bDetails) {
			String mOne = mDetails.getPlayCount();
			String mTwo = bDetails.getPlayCount();
			// Arguments are swapped so the larger count sorts first, e.g. counts 5 and 12 put 12
			// ahead.
			return Integer.compare(Integer.parseInt(mTwo), Integer.parseInt(mOne));
		}
	}

	public class SortByNCaseclass implements Comparator<Video> {
		@Override
		public int compare(Video mDetails, Video bDetails) {
			int mOne = Integer.parseInt(mDetails.getId());
			int mTwo = Integer.parseInt(bDetails.getId());
			// Subtraction gives descending order: ids 7 and 3 yield 3 − 7 = −4, so 7 sorts first.
			return mTwo - mOne;
		}
	}

	/**
	 * The non-cancelable dialog shows the stored phone number and password in an HTML message.
	 * "Change password" opens ChangePasswordActivity, and "Done" only closes the dialog.
	 */
	private void alertForChangePassword() {
		String build = getString(R.string.account_created_successfuly) + "<br>" + getString(R.string.username) + Utility.getPhoneNumber(this) + "<br>" + getString(R.string.u_password) + Utility.getPassword(this) + "<br>" + getString(R.string.reset_password_from_setting);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.app_name));
		builder.setMessage(Html.fromHtml(build));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent changePasswordIntent = new Intent(MainActivityNew.this, ChangePasswordActivity.class);
				startActivity(changePasswordIntent);
			}
		});
		builder.setNegativeButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.create().show();
	}

	/**
	 * Runs the login request off the UI thread. Its parameters are [phone, password, language,
	 * type], and it keeps them in fields so onPostExecute can save the credentials.
	 */
	public class Login extends AsyncTask<String, Integer, JSONObject> {
		ProgressDialog pd;
		String type = "";
		String phoneNumb = "";
		String passcode = "";
		String lang = "";

		@Override
		protected void onPreExecute() {
			// A blocking progress dialog is shown on the UI thread and stays up until
			// onPostExecute dismisses it.
			pd = new ProgressDialog(MainActivityNew.this);
			pd.setMessage(MainActivityNew.this.getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
			Logcat.e(tag, "Login onPreExecute");
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			Logcat.e(tag, "Login doInBackground");
			type = strings[3];
			passcode = strings[1];
			phoneNumb = strings[0];
			lang = strings[2];
			// An empty or null language falls back to the stored "language" preference.
			if (lang == null || lang.equals("")) {
				lang = PreferenceData.getStringPref("language", MainActivityNew.this);
			}

			// Phone, password, language and device values pass through Utility.encode before being
			// appended, while type and the boolean flags are appended as plain text.
			String url = "https://cdn.example/amazingvideos/Apis/Login?apisource=0&packageid=com.norrivio.amazingvideoshub&platformId=1";
			url = url + "&type=" + type;
			url = url + "&phonenumber=" + Utility.encode(strings[0]);
			String urlHead = url;
			url = url + "&password=" + Utility.encode(strings[1]);
			String urlTail = "&language=" + Utility.encode(lang);
			urlTail = urlTail + "&isPremium=" + Utility.isUserPremium(MainActivityNew.this);
			urlTail = urlTail + "&isOrganic=" + Utility.isOrganic(MainActivityNew.this);
			urlTail = urlTail + "&version=2";
			urlTail = urlTail + "&isUnlocked=" + Utility.getPremiumSDK(MainActivityNew.this);
			urlTail = urlTail + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(MainActivityNew.this));
			urlTail = urlTail + "&model=" + Utility.encode(Utility.getModel());
			urlTail = urlTail + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(MainActivityNew.this));
			urlTail = urlTail + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(MainActivityNew.this));
			urlTail = urlTail + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(MainActivityNew.this));
			url = url + urlTail;
			// the password is masked in the logged url
			Logcat.e(tag, "Login url: " + urlHead + "&password=***" + urlTail);
			JSONParser jsonParser = new JSONParser(MainActivityNew.this);
			return jsonParser.getJSONFromUrl(url, 1, null);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			try {
				Logcat.e(tag, "Login result: " + jsonObject);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (jsonObject != null) {
					try {
						if (jsonObject != null && jsonObject.has("Error")) {
							if (jsonObject.getInt("Error") == 0) {
								Utility.savePassword(MainActivityNew.this, passcode);
								Utility.savePhoneNumber(MainActivityNew.this, phoneNumb);
								Utility.setUserSignedOut(MainActivityNew.this, false);
								PreferenceData.setBooleanPref("isBack", MainActivityNew.this, true);
								PreferenceData.setBooleanPref("isLogin", MainActivityNew.this, false);
								if (jsonObject.has("userId")) {
									Utility.setUserSignedOut(MainActivityNew.this, false);
									alertForChangePassword();
								}
							} else {
								// On a non-zero Error the user is marked signed out, but the
								// credentials are still saved. The server's "Result" text is
								// shown, and IsApiCall is set.
								Utility.setUserSignedOut(MainActivityNew.this, true);
								Utility.savePassword(MainActivityNew.this, passcode);
								Utility.savePhoneNumber(MainActivityNew.this, phoneNumb);
								PreferenceData.setBooleanPref("isBack", MainActivityNew.this, false);
								PreferenceData.setBooleanPref("IsApiCall", MainActivityNew.this, true);
								Utility.alert(MainActivityNew.this, MainActivityNew.this.getString(R.string.error), jsonObject.getString("Result"));
							}
						} else {
							// A reply without "Error", or one whose fields fail to read, gets the
							// generic error alert; a null reply gets the user-retrieval error
							// instead.
							Utility.alert(MainActivityNew.this, MainActivityNew.this.getString(R.string.error), MainActivityNew.this.getString(R.string.something_went_wrong_please_try_later));
						}
					} catch (Exception e) {
						Utility.alert(MainActivityNew.this, MainActivityNew.this.getString(R.string.error), MainActivityNew.this.getString(R.string.something_went_wrong_please_try_later));
					}
				} else {
					Utility.alert(MainActivityNew.this, MainActivityNew.this.getString(R.string.error), MainActivityNew.this.getString(R.string.error_retrieving_user));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(jsonObject);
		}

	}

}
