/*
 * Shows the user-data collection terms from bundled HTML assets in a WebView and asks the user to
 * accept them with a checkbox and one button. onCreate inflates privacy_content, wires the
 * checkbox listener, wires the button, then calls setupWebView. The checkbox listener keeps the
 * accepted field and the button's text and colour in step. Pressing the button always finishes the
 * activity. Only when the box is ticked does it first store is_privacy_accepted as true and set
 * RESULT_OK; otherwise the caller gets the default cancelled result.
 */
package ru.aldevo.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.franmontiel.localechanger.LocaleChanger;

import java.io.File;

import ru.aldevo.LollipopFixedWebView;
import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

public class PrivacyContentActivity extends AppCompatActivity implements View.OnClickListener 
{
    //переменные
    private Context appContext;

    private CheckBox acceptCheckBox;
    private Button acceptButton;

    /**
     * Mirrors the checkbox. Because it starts false, a press before any tick exits without saving
     * anything.
     */
    private Boolean accepted = false;

    /**
     * Configures the WebView and loads privacy/index.html from assets when AppHelper.language is
     * "ru", otherwise privacy/en/index.html.
     */
    private void setupWebView()
    {
        //путь к каталогу изображений
        String imagePath = "file://";

        //получаем путь к внешнему каталогу с изображениями
        imagePath += Environment.getExternalStorageDirectory();
        imagePath += File.separator + "data" + File.separator + "images/";

        //ссылка на объект веб-страницы
        final WebView mWeb = (LollipopFixedWebView) findViewById(R.id.webView);

        //запрещаем выделение данных
        mWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView never starts text
                // selection from it.
                return true;
            }
        });

        //отключаем долгое нажатие
        mWeb.setLongClickable(false);

        //уточняем тип отрисовки страницы
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            mWeb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else mWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //параметры расширений веб-страницы
        WebSettings webSettings = mWeb.getSettings();
        //кодировка страницы
        webSettings.setDefaultTextEncodingName("utf-8");
        //возможности JavaScript
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDomStorageEnabled(true);
        //возможности изменения масштаба
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        //прозрачность
        mWeb.setBackgroundColor(0x00000000);
        // This replaces the transparent colour set just above, so the main_screen colour shows
        // behind the page.
        mWeb.setBackgroundResource(R.color.main_screen);

        //загружаем начальную страницу
        mWeb.loadUrl("file:///android_asset/privacy" + (AppHelper.language.equals("ru") ? "" : "/en") + "/index.html");
    }

    //оборачиваем базовый контекст
    @Override
    protected void attachBaseContext(Context base) {
        // Resources such as the Continue and Exit labels are read through the context that
        // LocaleWrapper.wrap returns, so it must reach super here, before onCreate.
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
    }

    //нажатие кнопки
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        }
    }

    //создание
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_content);

        appContext = getApplicationContext();

        acceptCheckBox = findViewById(R.id.cbAccept);
        acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only when the checked state changes, and by then acceptButton
                // has been looked up below, so it is non-null here.
                accepted = isChecked;
                // Ticking shows Continue on header_green; unticking returns to Exit on header_red.
                acceptButton.setText(isChecked ? getString(R.string.Continue) : getString(R.string.Exit));
                acceptButton.setBackgroundColor(isChecked ? getResources().getColor(R.color.header_green) : getResources().getColor(R.color.header_red));
            }
        });

        acceptButton = findViewById(R.id.bAccept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accepted)
                {
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                    prefsEditor.putBoolean("is_privacy_accepted", true);
                    // apply writes in the background. Nothing here ever writes false, so once
                    // stored the flag stays true.
                    prefsEditor.apply();

                    setResult(Activity.RESULT_OK, getIntent());
                }

                finish();
            }
        });

        //настройка веб-страницы
        setupWebView();
    }
}
