/*
 * Turns the six integer reader-theme codes into visuals: view backgrounds, image sources, small
 * solid-color bitmaps, a single representative color, and a list of theme entries. The view
 * helpers check codes with themeExists, then night mode, then CUSTOM (whose color comes from
 * SettingManager), and otherwise use a color or drawable resource. A caller's night flag only
 * takes effect when PrefsManager also reports night mode on. Resource colors are read through the
 * XsApp singleton, so it must exist before any of these methods run.
 */
package com.ixdatia.browser.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;

import com.ixdatia.browser.R;
import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.bean.support.ReadTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    public final static int NORMAL = 0;

    public final static int YELLOW = 1;

    public final static int GREEN = 2;

    public final static int LEATHER = 3;

    public final static int GRAY = 4;

    public final static int CUSTOM = 5;

    /**
     * Shared decoding options, which the static block sets to RGB_565: two bytes per pixel and no
     * alpha channel.
     */
    public final static BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Only codes 0 through 5 pass, so an unknown code makes setBackground and setSrc return and
     * leave the view as it was.
     */
    public static boolean themeExists(int theme) {
        return theme == NORMAL || theme == YELLOW || theme == GREEN || theme == LEATHER || theme == GRAY || theme == CUSTOM;
    }

    public static void setBackground(View v, int theme, boolean night) {
        if (v == null) {
            return;
        }
        if (!themeExists(theme)) {
            return;
        }
        // Both conditions are needed, so a caller passing false keeps the day theme even while
        // night mode is on.
        if (night && PrefsManager.isNightModel()) {
            v.setBackgroundResource(R.color.read_theme_night);
            return;
        }
        // CUSTOM is handled here because getThemeResId has no CUSTOM case and would fall through
        // to the leather drawable.
        if (theme == CUSTOM) {
            v.setBackgroundColor(SettingManager.getInstance().getReadThemeCostomColor());
            return;
        }
        // The id may be a color or a drawable resource, and setBackgroundResource accepts either.
        v.setBackgroundResource(getThemeResId(theme));
    }

    public static void setSrc(ImageView imageView, final int theme, boolean night) {
        if (imageView == null) {
            return;
        }
        if (!themeExists(theme)) {
            return;
        }
        if (night && PrefsManager.isNightModel()) {
            // A color resource is used as the image, which fills the view with the night color.
            imageView.setImageResource(R.color.read_theme_night);
            return;
        }
        if (theme == CUSTOM) {
            imageView.setImageDrawable(new ColorDrawable(SettingManager.getInstance().getReadThemeCostomColor()));
            return;
        }
        // The night case has already returned above, so getThemeDrawable only ever builds the day
        // bitmap from here.
        imageView.setImageBitmap(ThemeManager.getThemeDrawable(theme, night));
    }

    /**
     * LEATHER is the only code mapped to an image drawable, and the others map to plain colors.
     * Unknown codes, CUSTOM included, fall to the leather drawable.
     */
    private static int getThemeResId(int theme) {
        int resId;
        switch (theme) {
            case GRAY:
                resId = R.color.read_theme_gray;
                break;
            case NORMAL:
                resId = R.color.read_theme_white;
                break;
            case YELLOW:
                resId = R.color.read_theme_yellow;
                break;
            case LEATHER:
                resId = R.drawable.theme_leather_bg;
                break;
            case GREEN:
                resId = R.color.read_theme_green;
                break;
            default:
                resId = R.drawable.theme_leather_bg;
                break;
        }
        return resId;
    }

    /**
     * Reads the saved theme itself and returns one flat color, even for the textured leather
     * theme. LEATHER and CUSTOM first resolve to the yellow resource and are overwritten below.
     * Any unrecognized code stays yellow.
     */
    public static @ColorInt
    int getSimilarThemeColor() {
        int theme = SettingManager.getInstance().getReadTheme();
        int resId;
        switch (theme) {
            case GRAY:
                resId = R.color.read_theme_gray;
                break;
            case NORMAL:
                resId = R.color.read_theme_white;
                break;
            case YELLOW:
                resId = R.color.read_theme_yellow;
                break;
            case LEATHER:
                resId = R.color.read_theme_yellow;
                break;
            case GREEN:
                resId = R.color.read_theme_green;
                break;
            default:
                resId = R.color.read_theme_yellow;
                break;
        }
        int color = ResourcesCompat.getColor(XsApp.getInstance().getResources(), resId, XsApp.getInstance().getTheme());
        if (theme == LEATHER) {
            // The leather image cannot be one color, so a fixed opaque literal stands in for it.
            color = 0xFFF5E0BC;
        }
        if (theme == CUSTOM) {
            color = SettingManager.getInstance().getReadThemeCostomColor();
        }
        return color;
    }

    /**
     * Builds a new bitmap on every call. Solid themes get a 10×10 RGB_565 tile filled by
     * eraseColor, which is enough for a flat color that gets stretched. LEATHER decodes the full
     * resource with default options. An unknown code returns a 10×10 bitmap that is never filled.
     */
    public static Bitmap getThemeDrawable(int theme, boolean night) {
        if (night && PrefsManager.isNightModel()) {
            Bitmap temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            temp.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_night));
            return temp;
        }
        Bitmap backgroundBitmap;
        Bitmap temp;
        switch (theme) {
            case NORMAL:
                temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                temp.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_white));
                backgroundBitmap = temp;
                break;
            case YELLOW:
                temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                temp.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_yellow));
                backgroundBitmap = temp;
                break;
            case GREEN:
                temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                temp.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_green));
                backgroundBitmap = temp;
                break;
            case LEATHER:
                backgroundBitmap = BitmapFactory.decodeResource(XsApp.getInstance().getResources(), R.drawable.theme_leather_bg);
                break;
            case GRAY:
                temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                temp.eraseColor(ContextCompat.getColor(XsApp.getInstance(), R.color.read_theme_gray));
                backgroundBitmap = temp;
                break;
            case CUSTOM:
                temp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                temp.eraseColor(SettingManager.getInstance().getReadThemeCostomColor());
                backgroundBitmap = temp;
                break;
            default:
                backgroundBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                break;
        }
        return backgroundBitmap;
    }

    /**
     * Builds one ReadTheme per code in the fixed order NORMAL, YELLOW, GREEN, LEATHER, GRAY,
     * CUSTOM, setting only the theme field, so the list always holds six entries.
     */
    public static List<ReadTheme> getReaderThemeData(int curTheme) {
        int[] readTheme = new int[]{NORMAL, YELLOW, GREEN, LEATHER, GRAY, CUSTOM};
        List<ReadTheme> list = new ArrayList<>();
        for (int i = 0; i < readTheme.length; i++) {
            ReadTheme theme = new ReadTheme();
            theme.theme = readTheme[i];
            list.add(theme);
        }
        return list;
    }

}
