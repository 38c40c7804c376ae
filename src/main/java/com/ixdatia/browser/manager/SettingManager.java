/*
 * Reader display settings kept in p1, plus read-progress calls passed on to
 * BookReadScheduleManager, reached through one lazily created instance. Font size keys are built
 * per book, and the no-argument overloads use an empty book id as a shared key. Theme reads are
 * checked against ThemeManager, so an unknown stored id comes back as theme 3.
 */
package com.ixdatia.browser.manager;

import com.ixdatia.browser.XsApp;
import com.ixdatia.browser.bean.support.BookReadScheduleBean;
import com.ixdatia.browser.utils.ScreenUtils;

import static com.ixdatia.browser.utils.PrefsProvider.p1;

public class SettingManager {
    private volatile static SettingManager manager;
    /**
     * Creates the instance on the first call and returns the cached one after that. Instances have
     * no fields of their own; every value lives in p1 or BookReadScheduleManager.
     */
    public static SettingManager getInstance(){
        SettingManager s = manager;
        if(s!=null)
            return s;
        manager = s =new SettingManager();
        return s;
    }
    public void saveFontSize(String bookId, int fontSizePx){
        p1.putInt(getFontSizeKey(bookId),fontSizePx);
    }
    public void saveFontSize(int fontSizePx){
        saveFontSize("",fontSizePx);
    }
    public int getReadFontSize(String bookId){
        // When nothing is stored, the default is 19dp converted to pixels by ScreenUtils for the
        // current screen.
        return p1.getInt(getFontSizeKey(bookId), ScreenUtils.dpToPxInt(19.0F));
    }
    public int getReadFontSize(){
        return getReadFontSize("");
    }
    /**
     * Book id 42 gives the key 42-readFontSize. The empty id used by the no-argument overloads
     * gives -readFontSize.
     */
    private String getFontSizeKey(String bookId){
        return bookId +"-"+"readFontSize";
    }
    public int getReadBrightness(){
        // With nothing saved, this reads the current screen brightness on each call instead of
        // using a fixed number.
        return p1.getInt(getLightnessKey(),(int)ScreenUtils.getScreenBrightness(XsApp.getInstance()));
    }
    public void saveReadBrightness(int percent){
        p1.putInt(getLightnessKey(),percent);
    }
    private String getLightnessKey(){
        return "readLightness";
    }
    /**
     * Synchronized on this instance, so concurrent saves reach BookReadScheduleManager one at a
     * time.
     */
    public synchronized void saveReadProgress(int bookId, int currentChapter, int m_mbBufBeginPos, int m_mbBufEndPos){
        BookReadScheduleManager.INSTANCE.saveReadProgress(new BookReadScheduleBean(bookId, currentChapter,
                m_mbBufBeginPos, m_mbBufEndPos));
    }
    /**
     * Returns chapter, begin position and end position in that order, defaulting to 1, 0 and 0
     * when no record exists. An exception from the bean's getters is swallowed, keeping whatever
     * values had already been read.
     */
    public int[] getReadProgress(int bookId){
        int currentChapter=1;
        int m_mbBufBeginPos=0;
        int m_mbBufEndPos=0;
        BookReadScheduleBean byBookId = BookReadScheduleManager.INSTANCE.getByBookId(bookId);
        try {
            if(byBookId!=null){
                currentChapter= byBookId.getCurrentChapter();
                m_mbBufBeginPos = byBookId.getM_mbBufBeginPos();
                m_mbBufEndPos = byBookId.getM_mbBufEndPos();
            }
        }catch (Exception e){
        }
        return new int[]{currentChapter,m_mbBufBeginPos,m_mbBufEndPos};
    }
    public void removeReadProgress(int bookId){
        removeDBReadProgress(bookId);
    }
    public void removeDBReadProgress(int bookId){
        BookReadScheduleManager.INSTANCE.deleteCachedBook(bookId);

    }




    public void saveReadTheme(int theme) {
        p1.putInt("readTheme",theme);
    }

    public int getReadTheme() {
        // Default theme 3 is also the fallback whenever ThemeManager does not recognise the stored
        // id.
        int theme = p1.getInt("readTheme",3);
        if(!ThemeManager.themeExists(theme)){
            theme = 3;
        }
        return theme;
    }

    /**
     * Puts a stored theme id that ThemeManager does not know back to the default.
     */
    public void resetTheme() {
        // getReadTheme already turns an unknown id into 3, so this writes back either the same id
        // or 3.
        saveReadTheme(getReadTheme());
    }

    public void saveReadThemeCostomColor(int color) {
        p1.putInt("ReadThemeCostomColor",color);
    }
    public int getReadThemeCostomColor() {
        // Returns -1 when no custom background colour has been stored.
        int theme = p1.getInt("ReadThemeCostomColor",-1);
        return theme;
    }
    public void saveReadFontCostomColor(int color) {
        p1.putInt("ReadFontCostomColor",color);
    }
    public int getReadFontCostomColor() {
        int theme = p1.getInt("ReadFontCostomColor",0xff3b3220);
        return theme;
    }

    public void saveVolumeFlipEnable(boolean enable) {
        p1.putBoolean("volumeFlip",enable);
    }

    public boolean isVolumeFlipEnable() {
        return p1.getBoolean("volumeFlip", false);
    }
    public void saveFullScreenEnable(boolean enable) {
        p1.putBoolean("fullScreen", enable);
    }

    public boolean isFullScreenEnable() {
        return p1.getBoolean("fullScreen",false);
    }



    public boolean isAutoBrightness() {
        return p1.getBoolean("autoBrightness",false);
    }

}
