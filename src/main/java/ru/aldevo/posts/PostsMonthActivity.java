/*
 * Shows a grid of twelve month buttons and opens PostsActivity for the month that was tapped. Each
 * button is wired to this activity as its click listener in onCreate, and onClick turns the button
 * id into a month number that picks the extras sent on. The database is opened at the end of
 * onCreate and closed in onDestroy, and onClick reads the parent post id from it in between. On
 * creation an interstitial ad is also shown, and the toolbar gets a colour picked at random from a
 * resource array.
 */
package ru.aldevo.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lib.locale.helper.LocaleWrapper;

import java.util.Random;

import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;

public class PostsMonthActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * One field per month button; each is bound to the layout id btnMonthN and sends its clicks to
	 * onClick through this activity.
	 */
	Button month1Button, month2Button, month3Button; 
	Button month4Button, month5Button, month6Button;
	Button month7Button, month8Button, month9Button;
	Button month10Button, month11Button, month12Button;
	private Toolbar toolbar;
	/**
	 * Opened in onCreate and closed in onDestroy; onClick calls getPostId on it, so it must stay
	 * open while the buttons can be tapped.
	 */
	private BabyDatabase database;	

	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources are resolved through the context LocaleWrapper returns, so strings and layouts
		// follow the locale it applies.
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// The cases differ only in the month number N: the month extra is N as two digits,
		// parent_id is getPostId(N) and tip is always "2". For example, btnMonth7 sends "07",
		// getPostId(7) and "2". A view id not listed here does nothing.
		switch (v.getId()) {
		case R.id.btnMonth1:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "01");
			intent.putExtra("parent_id", database.getPostId(1));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth2:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "02");
			intent.putExtra("parent_id", database.getPostId(2));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth3:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "03");
			intent.putExtra("parent_id", database.getPostId(3));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth4:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "04");
			intent.putExtra("parent_id", database.getPostId(4));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth5:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "05");
			intent.putExtra("parent_id", database.getPostId(5));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth6:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "06");
			intent.putExtra("parent_id", database.getPostId(6));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth7:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "07");
			intent.putExtra("parent_id", database.getPostId(7));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth8:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "08");
			intent.putExtra("parent_id", database.getPostId(8));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth9:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "09");
			intent.putExtra("parent_id", database.getPostId(9));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth10:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "10");
			intent.putExtra("parent_id", database.getPostId(10));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth11:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "11");
			intent.putExtra("parent_id", database.getPostId(11));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		case R.id.btnMonth12:
			intent = new Intent(getApplicationContext(), PostsActivity.class);
			intent.putExtra("month", "12");
			intent.putExtra("parent_id", database.getPostId(12));	
			intent.putExtra("tip", "2");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.posts_month);
		// The ad call comes right after the layout is set and before the buttons are wired.
		MyApp.showInterstitialAd();
		
		// Each id looked up here must match a case in onClick; a missing view would make
		// findViewById return null and the setOnClickListener call would throw.
		month1Button = (Button)findViewById(R.id.btnMonth1);  // назначаем кнопку
		month1Button.setOnClickListener(this);
			
		month2Button = (Button)findViewById(R.id.btnMonth2);  
		month2Button.setOnClickListener(this);
				
		month3Button = (Button)findViewById(R.id.btnMonth3);  
		month3Button.setOnClickListener(this);
		
		month4Button = (Button)findViewById(R.id.btnMonth4);  // назначаем кнопку
		month4Button.setOnClickListener(this);
			
		month5Button = (Button)findViewById(R.id.btnMonth5);  
		month5Button.setOnClickListener(this);
				
		month6Button = (Button)findViewById(R.id.btnMonth6);  
		month6Button.setOnClickListener(this);
		
		month7Button = (Button)findViewById(R.id.btnMonth7);  // назначаем кнопку
		month7Button.setOnClickListener(this);
			
		month8Button = (Button)findViewById(R.id.btnMonth8);  
		month8Button.setOnClickListener(this);
				
		month9Button = (Button)findViewById(R.id.btnMonth9);  
		month9Button.setOnClickListener(this);
		
		month10Button = (Button)findViewById(R.id.btnMonth10);  // назначаем кнопку
		month10Button.setOnClickListener(this);
			
		month11Button = (Button)findViewById(R.id.btnMonth11);  
		month11Button.setOnClickListener(this);
				
		month12Button = (Button)findViewById(R.id.btnMonth12);  
		month12Button.setOnClickListener(this);
		
		// The toolbar becomes the action bar, with the up arrow shown and the title hidden;
		// getSupportActionBar may return null, hence the check.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		
		// random color
		int[] colors = getResources().getIntArray(R.array.toolbar_colors);
		// nextInt(length) gives an index from 0 to length-1, so toolbar_colors must not be empty,
		// because nextInt(0) throws IllegalArgumentException.
		int color = colors[new Random().nextInt(colors.length)];
		toolbar.setBackgroundColor(color);
		
		// The database is opened last in onCreate; clicks are only delivered after onCreate
		// returns, so it is ready before onClick can run.
		database = new BabyDatabase(this);
		database.open();
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate before the activity is torn down.
		database.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate; finish removes this screen and
		// returns to the one below it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
