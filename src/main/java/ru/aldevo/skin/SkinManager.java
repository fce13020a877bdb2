package ru.aldevo.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.aldevo.intro.slide.SlideGroup;
import ru.aldevo.intro.slide.SlideItem;
import ru.aldevo.listener.StringPairConsumer;
import ru.aldevo.model.TabItem;
import ru.aldevo.model.TabStyle;
import ru.aldevo.util.AppHelper;

/**
 * Holds the app's skin (pay variant 2; variant 1 loads none, so the current skin stays null), the
 * main-screen views registered as intro tips, and the listeners of app events.
 *
 * A skin named N is made of the app's resources N_top and N_bottom (screen header and body),
 * N_logo, N_pro_logo and N_button_1..N_button_12 (drawables; a missing one keeps the default
 * image) and the colour N_background. The colour saved with AppHelper.saveSkinColor comes first.
 */
public class SkinManager {

    public static final String EVENT_LOCALE_CHANGED = "locale_changed";

    private static SkinManager instance;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    private Context context;
    private TabStyle currentStyle;
    private final SparseArray<SlideGroup> tips = new SparseArray<>();
    private final List<StringPairConsumer> listeners = new CopyOnWriteArrayList<>();

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void loadSkin(String skinName) {
        TabStyle style = new TabStyle();
        style.setTitle(skinName);
        style.setTopImage(findDrawable(skinName + "_top"));
        style.setBottomImage(findDrawable(skinName + "_bottom"));
        style.setLogo(findDrawable(skinName + "_logo"));
        style.setProLogo(findDrawable(skinName + "_pro_logo"));

        ArrayList<TabItem> items = new ArrayList<>();
        for (int type = 1; type <= 12; type++) {
            Drawable image = findDrawable(skinName + "_button_" + type);
            if (image != null) {
                TabItem item = new TabItem();
                item.setType(type);
                item.setLabel(skinName + "_button_" + type);
                item.setIcon(image);
                items.add(item);
            }
        }
        style.setItems(items);

        style.setColor(AppHelper.getSkinColor(context));
        Resources res = context.getResources();
        int colorId = res.getIdentifier(skinName + "_background", "color", context.getPackageName());
        style.setBackgroundColor(colorId != 0 ? ContextCompat.getColor(context, colorId) : -1);

        currentStyle = style;
    }

    // Makes the named skin the current one and keeps the choice for the next start
    public void setSkin(String skinName) {
        AppHelper.saveSkinName(context, skinName);
        loadSkin(skinName);
    }

    public TabStyle getCurrentStyle() {
        return currentStyle;
    }

    public TabStyle getCurrentSkin() {
        return currentStyle;
    }

    /**
     * Registers a view shown by intro slide "id". Views left from an earlier instance of the
     * screen (another context) are dropped.
     */
    public void attachTip(int id, View v) {
        SlideGroup group = tips.get(id);
        if (group == null) {
            group = new SlideGroup();
            group.setIndex(id);
            tips.put(id, group);
        }
        Iterator<SlideItem> it = group.getItems().iterator();
        while (it.hasNext()) {
            View old = it.next().getView();
            if (old == v) {
                return;
            }
            if (old == null || old.getContext() != v.getContext()) {
                it.remove();
            }
        }
        SlideItem item = new SlideItem();
        item.setView(v);
        group.addItem(item);
    }

    // The views registered for intro slide introId, or null when there are none
    public SlideGroup findIntroItem(int introId) {
        SlideGroup group = tips.get(introId);
        if (group == null || group.getItems().isEmpty()) {
            return null;
        }
        return group;
    }

    public void addListener(StringPairConsumer listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StringPairConsumer listener) {
        listeners.remove(listener);
    }

    // Tells the listeners that the app language changed; the reason is the new language
    public void notifyLocaleChanged() {
        for (StringPairConsumer listener : listeners) {
            listener.accept(EVENT_LOCALE_CHANGED, AppHelper.language);
        }
    }

    private Drawable findDrawable(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }
}
