package ru.aldevo.posts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import java.io.File;

import ru.aldevo.LollipopFixedWebView;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.purchase.PayContentActivity;
import ru.aldevo.util.AppHelper;

/**
 * Shows one post (extra post_id) or the content page of a tip (extra tip "3", "4" or "5": the
 * posts row of that tip) in a WebView. Images resolve against the posts images folder. A pro post
 * (the post or an ancestor is pro) is shown only to paid users; others see the tip "3" page, which
 * offers the purchase.
 */
public class PostContentActivity extends AppCompatActivity implements View.OnClickListener {

	private BabyDatabase dbHelper;
	private WebView webView;
	private TextView titleView;
	private ImageButton favoriteButton;
	private Button payButton;
	private String postId;
	private String tip;
	private int favorite = 0;

	private Boolean isProPost(String id) {
		Boolean pro = false;
		Cursor cursor = null;
		try {
			cursor = dbHelper.db.rawQuery("WITH RECURSIVE p(id,id_parent,is_pro) AS ( " +
					"SELECT id,id_parent,is_pro FROM posts WHERE id=? " +
					"UNION " +
					"SELECT posts.id, posts.id_parent, posts.is_pro FROM posts JOIN p on posts.id=p.id_parent) " +
					"SELECT id from p where is_pro=1", new String[] {id});
			pro = cursor != null && cursor.moveToFirst();
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pro;
	}

	/**
	 * Shows the row found by sql, or an empty page when there is none.
	 */
	private void showPost(String sql, String arg) {
		String name = "";
		String html = "";
		Cursor cursor = null;
		try {
			cursor = dbHelper.db.rawQuery(sql, new String[] {arg});
			if (cursor != null && cursor.moveToFirst()) {
				name = AppHelper.firstNonNull(cursor.getString(cursor.getColumnIndex("name")), "");
				html = AppHelper.firstNonNull(cursor.getString(cursor.getColumnIndex("html")), "");
				favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		titleView.setText(name);

		// The folder PostSync keeps the posts' images in, as the privacy pages use it.
		String imagePath = "file://" + Environment.getExternalStorageDirectory() + File.separator + "data" + File.separator + "images/";
		webView.loadDataWithBaseURL(imagePath, html, "text/html", "utf-8", null);
	}

	private void showContent() {
		if (postId != null && (AppHelper.isPayed || !isProPost(postId))) {
			showPost("select name, html, favorite from posts where id=?", postId);
			favoriteButton.setVisibility(View.VISIBLE);
			favoriteButton.setImageResource(favorite == 1 ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
			payButton.setVisibility(View.GONE);
			return;
		}
		// An unpaid user asking for a pro post gets the tip "3" page.
		String pageTip = (postId != null || tip == null) ? "3" : tip;
		showPost("select name, html, favorite from posts where tip=? and del=0 order by id", pageTip);
		favoriteButton.setVisibility(View.GONE);
		payButton.setVisibility(pageTip.equals("3") && !AppHelper.isPayed ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPay:
				startActivity(new Intent(this, PayContentActivity.class));
				break;
			case R.id.ibFavorite:
				ContentValues cv = new ContentValues();
				try {
					cv.put("favorite", favorite == 1 ? 0 : 1);
					dbHelper.db.update("posts", cv, "id=?", new String[] {postId});
					favorite = favorite == 1 ? 0 : 1;
					favoriteButton.setImageResource(favorite == 1 ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
				} catch (SQLiteException e) {
					Log.e(getClass().getSimpleName(), "Could not execute the query");
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_content);

		postId = getIntent().getStringExtra("post_id");
		tip = getIntent().getStringExtra("tip");

		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		titleView = (TextView) findViewById(R.id.tvTitle);
		favoriteButton = (ImageButton) findViewById(R.id.ibFavorite);
		favoriteButton.setOnClickListener(this);
		payButton = (Button) findViewById(R.id.btnPay);
		payButton.setOnClickListener(this);

		webView = (LollipopFixedWebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(false);
		// The images are local files under the base URL.
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		dbHelper = new BabyDatabase(this);
		dbHelper.open();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown again on each return, so a purchase made meanwhile opens the post.
		showContent();
	}

	@Override
	protected void onDestroy() {
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
