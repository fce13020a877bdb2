/*
 * Searches the posts table as the user types and lists the matches. Each change of text stores the
 * query and calls loadPosts, which opens the database, builds a LIKE pattern and runs a query that
 * also works out whether each post, or any of its ancestors, is marked pro. The rows fill the
 * posts list, and refreshList then shows them or an empty message. PostClickListener reads the
 * same list by position to pick the next screen, sending pro posts to a separate screen while the
 * user has not paid.
 */
package ru.aldevo.posts;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import java.util.ArrayList;

import ru.aldevo.adapter.PostAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.PostItem;
import ru.aldevo.util.AppHelper;

public class PostsSearchActivity extends AppCompatActivity {

	private ListView listView;	
	private TextView emptyView;
	Context context;
	private SQLiteDatabase database;
	/**
	 * loadPosts replaces this list rather than clearing it; the click listener indexes it by list
	 * position, so it must match the adapter built from it in refreshList.
	 */
	private ArrayList<PostItem> posts = new ArrayList<>();
	/**
	 * An empty query means nothing has been searched yet; it starts empty, so the first load shows
	 * the search prompt instead of results.
	 */
	private String query = "";
	/**
	 * Taken from the launching intent and null if that extra is absent; it is forwarded on clicks
	 * that do not hit the pro branch.
	 */
	private String tip;
	
	
	private void refreshList() {
		// The text is cleared first so that a message only shows when there are no rows; which
		// message depends on whether the query is empty.
		emptyView.setText("");
		if (posts.size() > 0) {
			PostAdapter adapter = new PostAdapter(context, posts);
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(null);
			emptyView.setText((query.equals("") ? getString(R.string.posts_search_empty) : getString(R.string.search_not_found)));
		}
	}
	 
	/**
	 * Update search result
	 */
	private void loadPosts() {
		// A fresh BabyDatabase is opened and closed on each call; its db field gives the raw
		// SQLiteDatabase used for rawQuery.
		BabyDatabase db = new BabyDatabase(getApplicationContext());
		db.open();
		this.database = db.db;
		this.posts = new ArrayList<>();
		
		String where = "";
		String[] args = null;
		// With an empty query the condition "1<>1" is never true, so no rows come back and the
		// prompt text is shown.
		if (query.equals("")) {
			where = "and 1<>1";
		} else {
			// Spaces become wildcards: "baby sleep" gives the argument "%baby%sleep%", which
			// matches both words in that order with anything between them.
			String q = query.replace(' ', '%');
			// the search text is bound as a parameter, not spliced into the SQL
			where = "and html like ?";
			args = new String[] {"%" + q + "%"};
		}
		
		// is_html is fixed at 1 for every row. is_pro walks up id_parent from each row with a
		// recursive CTE and is 1 if the row or any ancestor has is_pro=1; for example, post 5
		// whose parent 2 has is_pro=1 gets 1. UNION drops repeated rows, so a parent loop ends.
		String sql = "SELECT id, name, id_parent, tip, 1 as is_html, " +
			"CASE WHEN EXISTS(WITH RECURSIVE p(id,id_parent,is_pro) AS ( "+
			"  SELECT id,id_parent,is_pro FROM posts WHERE id=posts_main.id "+
			"   UNION "+
			"   SELECT posts.id, posts.id_parent, posts.is_pro FROM posts "+
			"JOIN p on posts.id=p.id_parent) SELECT * from p where is_pro=1) THEN 1 ELSE 0 END as is_pro " +
				"FROM posts as posts_main WHERE ";
		// Only rows with tip 1 are searched, sorted by name.
		sql += "tip = 1 "+where+" ";
		sql += "ORDER BY name";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, args);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					PostItem post = new PostItem(
							cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("is_html")),
							cursor.getInt(cursor.getColumnIndex("is_pro")),
							cursor.getInt(cursor.getColumnIndex("id_parent")),
							cursor.getInt(cursor.getColumnIndex("tip")));
					posts.add(post);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			// The error is only logged; posts keeps any rows added before the failure.
			Log.e(this.getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The cursor, the raw database and the wrapper are all closed here, and refreshList
			// runs in finally, so the list updates after both success and failure.
			database.close();
			db.close();
			
			refreshList();
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts_search);
		this.context = this;
		
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		emptyView = (TextView)findViewById(R.id.tvPostsSearchEmpty);
		
		tip = getIntent().getStringExtra("tip");
		
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new PostClickListener());	
		
		// Pay variant 2 gets the themed background on the root layout.
		if (AppHelper.getPayVariant() == 2) {
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlMain);
			AppHelper.applyThemeBackground(rl);
		}
		
		// The first load runs with the empty query, so the prompt text is shown.
		loadPosts();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) item.getActionView();
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		if (null != searchManager) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		// Keeps the search field expanded instead of collapsed to an icon.
		searchView.setIconifiedByDefault(false);
		
		// Search posts
		SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change of text runs loadPosts again, reopening the database and rebuilding
				// the list.
				query = newText;
				loadPosts();
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the submit action to the SearchView's default handling.
				return false;
			}
		};
		searchView.setOnQueryTextListener(textListener);
		return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class PostClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			// Pro
			PostItem post = posts.get(position);
    		// Pro posts open PostContentActivity with tip "3" while the user has not paid,
    		// whatever their is_html value, and the method returns early.
    		if (post.isPro == 1 && !AppHelper.isPayed) {
    			intent = new Intent(getApplicationContext(), PostContentActivity.class);
    			intent.putExtra("post_id", post.id);
    			intent.putExtra("tip", "3");
    			startActivity(intent);
    			return;
    		}

    		String tip = PostsSearchActivity.this.tip;
			// HTML posts open their content; other posts open another search screen with
			// parent_id. Both forward this activity's tip.
			if (post.isHtml == 1) {
				intent = new Intent(getApplicationContext(), PostContentActivity.class);
	            intent.putExtra("post_id", post.id);
			} else {
				intent = new Intent(getApplicationContext(), PostsSearchActivity.class);
	            intent.putExtra("parent_id", post.id);
			}
			intent.putExtra("tip", tip);
			startActivity(intent);
		}
	}
}
