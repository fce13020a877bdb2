/*
 * Base screen for the diary sections, which ties each screen to one chosen child. onCreate opens
 * BabyDatabase and reads the stored main child's id and birthday. A subclass must then call
 * setupToolbar after setContentView, so the toolbar, avatar and child spinner can find their
 * views. Picking another child in the spinner makes it the main child in the database, reloads the
 * avatar and calls the onChildChanged hook. Subclasses read this shared state through getDatabase,
 * getChildId and getChildBirthday. With no main child, the spinner load opens ChildrenActivity;
 * its OK result (request 111) reloads everything, while an OK from the photos screen (request 112)
 * reloads only the avatar.
 */
package ru.aldevo.diary;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.franmontiel.localechanger.LocaleChanger;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.children.ChildrenActivity;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.ChildItem;

public abstract class BaseDiaryActivity extends AppCompatActivity implements  View.OnClickListener, AdapterView.OnItemSelectedListener {
    private BabyDatabase dbHelper;
    private SQLiteDatabase database;
    private String childId;
    private Spinner childSpinner;
    /**
     * Set from getMainChildBirthday, and returned as is by getChildBirthday.
     */
    private String childBirthday;
    private CircleImageView avatarView;

    /**
     * childId and childBirthday are written only here, so the birthday always belongs to the
     * current childId.
     */
    private void setChild(String childId, String childBirthday){
        this.childId=childId;
        this.childBirthday=childBirthday;
    }

    /**
     * Fills the spinner with every child from getChildren and selects the entry whose id matches
     * childId. With no match, the adapter keeps its default selection. An empty childId means no
     * main child is stored, so the children screen opens with request 111 instead, and
     * onActivityResult then repeats this load.
     */
    private void loadChildSpinner(){

        List actList = dbHelper.getChildren();

        ArrayAdapter<ChildItem> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, actList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        childSpinner.setAdapter(adapter);

        if(!childId.equals("")){
            for (int i = 0; i < adapter.getCount(); i++) {
                ChildItem item = adapter.getItem(i);

                if (item != null && childId.equals(item.getId())) {
                    childSpinner.setSelection(i);
                    break;
                }
            }
        }
        else startActivityForResult(new Intent(this, ChildrenActivity.class),111);
    }

    protected  String getChildBirthday(){
        return childBirthday;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(newBase));
    }
    protected SQLiteDatabase getDatabase(){
        return database;
    }

    protected  String getChildId(){
        return childId;
    }

    /**
     * Must run after setContentView and after this class's onCreate. It looks up the toolbar,
     * circle_image and spinner views, and the spinner and avatar loads read dbHelper and childId.
     */
    protected  void setupToolbar(){
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        avatarView = (CircleImageView) findViewById(R.id.circle_image);
        avatarView.setOnClickListener(this);

        childSpinner = (Spinner) findViewById(R.id.spinner);
        childSpinner.setOnItemSelectedListener(this);
        loadChildSpinner();

        loadAvatar();
    }

    /**
     * With an empty childId the avatar is left unchanged. Otherwise the main photo path from the
     * database is loaded through Picasso, or the default baby icon is shown when that path is
     * empty.
     */
    protected void loadAvatar(){
        if(!this.childId.equals("")){
            String filePath = this.dbHelper.getMainPhotoPath(this.childId);
            if (!filePath.equals("")) {
                Picasso.get().load(filePath).into(avatarView);

            } else {
                avatarView.setImageResource(R.drawable.bl_icon_baby);
            }
        }
    }

    /**
     * Hook with an empty body, called after the child changes either by a spinner pick or by an OK
     * result for request 111; subclasses override it to reload their child-specific data.
     */
    protected void onChildChanged(){};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only OK results act: 111 from ChildrenActivity takes the new main child (with childId
        // still empty the spinner would open ChildrenActivity again) and reloads the spinner and
        // the section, and 112 from DiaryPhotosActivity reloads the avatar.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    setChild(dbHelper.getMainChildId(), dbHelper.getMainChildBirthday());
                    loadChildSpinner();
                    onChildChanged();
                    break;
                case 112:
                    loadAvatar();
                    break;
            }

        }

    }

    @Override
    public void onClick(View view) {
        // A subclass that implements its own onClick passes views on here, so an avatar tap still
        // opens the photos screen; request 112 brings the avatar reload on return.
        switch (view.getId()) {
            case R.id.circle_image:
                Intent intent = new Intent(this, DiaryPhotosActivity.class);
                startActivityForResult(intent, 112);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.showInterstitialAd();
        dbHelper = new BabyDatabase(this);
        dbHelper.open();
        database = dbHelper.db;
        // The helper stays open for the activity's life, and database is its connection that
        // subclasses reach through getDatabase.
        setChild(dbHelper.getMainChildId(),dbHelper.getMainChildBirthday());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Reads the spinner's current selection rather than pos.
        ChildItem aItem = (ChildItem) childSpinner.getSelectedItem();
        if(aItem!=null){
            String newChildId = aItem.getId();
            // Skips an empty id and the child already current, so when loadChildSpinner selects
            // the stored child, the database is not rewritten and onChildChanged does not fire
            // again. For a new child, setMainChild runs first so the birthday read next belongs to
            // that child.
            if(!newChildId.equals("") && !newChildId.equals(childId)){
                dbHelper.setMainChild(newChildId);

                setChild(newChildId, dbHelper.getMainChildBirthday());

                loadAvatar();
                onChildChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
