/*
 * Each time the screen resumes, loadPosts opens its own database connection, reads the chosen rows
 * into the posts list and calls refreshList, which either binds a new PostAdapter or shows the
 * empty view. The mode set in onCreate decides the WHERE clause, and the posts list is shared with
 * PostClickListener, whose click position indexes into it. The title is read once in onCreate,
 * from the month extra or from the parent post's name.
 */
package ru.aldevo.posts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import java.util.ArrayList;

import ru.aldevo.adapter.PostAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.PostItem;
import ru.aldevo.util.AppHelper;

/**
 * A list of posts: the favourites (extra is_favorites), the children of one post (extra
 * parent_id, e.g. a month from PostsMonthActivity), or the top posts of a tip (extra tip, "1" or
 * "2"). A row with children opens their list here; a leaf opens PostContentActivity.
 */
public class PostsActivity extends AppCompatActivity {

	private ListView listView;
	private TextView emptyView;
	/**
	 * Replaced by a new list on every load, so the click listener always indexes the list the
	 * current adapter shows.
	 */
	private ArrayList<PostItem> posts = new ArrayList<>();
	private String tip;
	private String parentId;
	/**
	 * Set in onCreate with a default of false, and onResume runs after onCreate, so it is never
	 * null in loadPosts.
	 */
	private Boolean isFavorites;

	/**
	 * An empty list detaches the adapter so that only the empty-state text is visible.
	 */
	private void refreshList() {
		if (posts.size() > 0) {
			listView.setAdapter(new PostAdapter(this, posts));
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setAdapter(null);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the rows from the posts table with the same columns as the search: is_pro is 1 when
	 * the post or an ancestor is pro, and is_html is 1 for a post without children.
	 */
	private void loadPosts() {
		// Opened per load and closed in the finally block, independent of any other screen's
		// connection.
		BabyDatabase db = new BabyDatabase(getApplicationContext());
		db.open();
		SQLiteDatabase database = db.db;
		posts = new ArrayList<>();

		String where;
		String[] args;
		// The checks run in priority order: the favourites flag overrides parent_id, and parent_id
		// overrides tip.
		if (isFavorites) {
			where = "favorite = 1";
			// Null arguments, because this clause has no placeholder.
			args = null;
		} else if (parentId != null && !parentId.equals("")) {
			where = "id_parent = ?";
			args = new String[] {parentId};
		} else {
			where = "tip = ? and coalesce(id_parent, 0) = 0";
			// With no tip extra, the top-level posts of tip "1" are listed.
			args = new String[] {tip == null ? "1" : tip};
		}

		// is_html is 1 when no non-deleted row names this post as its parent. is_pro walks up
		// id_parent recursively; for example, post 7 with parent 3 where post 3 has is_pro=1 gives
		// is_pro 1. UNION drops repeated rows, which stops the walk on a cycle.
		String sql = "SELECT id, name, coalesce(id_parent, 0) as id_parent, tip, " +
			"CASE WHEN EXISTS(SELECT id FROM posts WHERE id_parent=posts_main.id AND del=0) THEN 0 ELSE 1 END as is_html, " +
			"CASE WHEN EXISTS(WITH RECURSIVE p(id,id_parent,is_pro) AS ( " +
			"  SELECT id,id_parent,is_pro FROM posts WHERE id=posts_main.id " +
			"   UNION " +
			"   SELECT posts.id, posts.id_parent, posts.is_pro FROM posts " +
			"JOIN p on posts.id=p.id_parent) SELECT * from p where is_pro=1) THEN 1 ELSE 0 END as is_pro " +
			"FROM posts as posts_main WHERE del = 0 and " + where + " ORDER BY num, id";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					posts.add(new PostItem(
							cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("is_html")),
							cursor.getInt(cursor.getColumnIndex("is_pro")),
							cursor.getInt(cursor.getColumnIndex("id_parent")),
							cursor.getInt(cursor.getColumnIndex("tip"))));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			// The rows read before the failure stay in posts and are still shown.
			Log.e(this.getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();

			// Runs in the finally block, so the view reflects the result even after a failed
			// query.
			refreshList();
		}
	}

	/**
	 * The month's name for a month list, the parent's name for a sub-list, nothing otherwise.
	 */
	private String loadTitle() {
		String month = getIntent().getStringExtra("month");
		if (month != null && !month.equals("")) {
			// The month extra is parsed as an integer, so "03" looks up month3, and a non-numeric
			// value throws NumberFormatException. A result of 0 means there is no such resource,
			// and the parent name is used instead.
			int id = getResources().getIdentifier("month" + Integer.parseInt(month), "string", getPackageName());
			if (id != 0) return getString(id);
		}
		String title = "";
		if (parentId != null && !parentId.equals("")) {
			BabyDatabase db = new BabyDatabase(getApplicationContext());
			db.open();
			Cursor cursor = null;
			try {
				cursor = db.db.rawQuery("select name from posts where id = ?", new String[] {parentId});
				if (cursor != null && cursor.moveToFirst()) {
					title = cursor.getString(cursor.getColumnIndex("name"));
				}
			} catch (SQLiteException e) {
				Log.e(this.getClass().getSimpleName(), "Could not execute the query");
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				db.close();
			}
		}
		return title;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts);

		tip = getIntent().getStringExtra("tip");
		parentId = getIntent().getStringExtra("parent_id");
		isFavorites = getIntent().getBooleanExtra("is_favorites", false);

		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		((TextView) findViewById(R.id.tvTitle)).setText(loadTitle());

		emptyView = (TextView) findViewById(R.id.tvPostsEmpty);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new PostClickListener());

		// Only pay variant 2 gets the themed background on the main layout.
		if (AppHelper.getPayVariant() == 2) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMain);
			AppHelper.applyThemeBackground(rl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each return, so a post taken out of the favourites leaves that list.
		loadPosts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class PostClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			PostItem post = posts.get(position);
			// isHtml 0 means the post has non-deleted children, so it opens another list instead
			// of content.
			if (post.isHtml == 0) {
				intent = new Intent(getApplicationContext(), PostsActivity.class);
				intent.putExtra("parent_id", post.id);
				// The tip is passed on so that nested lists and their leaves keep the same tip.
				intent.putExtra("tip", tip);
			} else {
				intent = new Intent(getApplicationContext(), PostContentActivity.class);
				intent.putExtra("post_id", post.id);
				// As in the search: a pro post opens the tip "3" page while unpaid.
				intent.putExtra("tip", (post.isPro == 1 && !AppHelper.isPayed) ? "3" : tip);
			}
			startActivity(intent);
		}
	}
}
