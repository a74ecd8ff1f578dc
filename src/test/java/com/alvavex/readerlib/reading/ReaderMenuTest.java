/*
 * Checks the store reader's menu panels under Robolectric. After openBook and a tap on the page,
 * radio buttons switch panels, and their controls must change FBReader options. The font test
 * follows the server's font list from the download button to FontService. It builds and starts
 * that service by hand from the recorded intent, then polls the database until the font's saved
 * file is complete. The theme test checks the wallpaper option and how the follow-system checkbox
 * switches custom brightness.
 */
package com.alvavex.readerlib.reading;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.font.FontService;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.reading.ReadingKit.idle;
import static com.alvavex.readerlib.reading.ReadingKit.menu;
import static com.alvavex.readerlib.reading.ReadingKit.openBook;
import static com.alvavex.readerlib.reading.ReadingKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

    @Test
    public void theMenuSetsTheFontSizeAndDownloadsAFontOfTheServersList() throws Exception {
        TestServer.signIn("13800001030");
        FBReader reader = openBook(1001, R.id.free_read).get();
        menu(reader);
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_size)).setChecked(true);
        reader.findViewById(R.id.reader_menu_panel_size_font4).performClick();
        assertEquals(ZLTextBaseStyle.FONT_SIZES[4], (int) reader.myFBReaderApp.ViewOptions.getTextStyleCollection()
                .getBaseStyle().FontSizeOption.getValue());

        // the list comes from font/sync (the built-in font first); one not on the device downloads in FontService
        final RecyclerView fonts = (RecyclerView) reader.findViewById(R.id.reader_menu_font_rv);
        // Four rows are expected. The fourth (index 3) is a font not yet on the device, so its row
        // has a download button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fonts.getChildCount() == 4;
            }
        });
        fonts.getChildAt(3).findViewById(R.id.item_ib_download_font).performClick();
        // The click only records a start of FontService, so the service is built and its command
        // is run here with start id 1.
        Intent download = shadowOf(reader).getNextStartedService();
        assertEquals(FontService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(FontService.class, download).create().startCommand(0, 1);
        // The download is done when the row with fontId 3 has a save path and its file is as long
        // as the reference font file it is compared against, meaning the whole file was written.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<FontBean> rows = RApplication.getLiteOrm().query(new QueryBuilder<FontBean>(FontBean.class).whereEquals("fontId", 3));
                return rows.get(0).savePath != null && new File(rows.get(0).savePath).length()
                        == new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf").length();
            }
        });
    }

    @Test
    public void theMenuSetsTheThemeAndTheBrightness() throws Exception {
        TestServer.signIn("13800001031");
        FBReader reader = openBook(1001, R.id.free_read).get();
        menu(reader);
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_theme)).setChecked(true);
        // Idling lets the theme list lay out. Its second entry must then select the cotton
        // wallpaper.
        idle(300);
        ((RecyclerView) reader.findViewById(R.id.reader_menu_panel_theme_rv)).getChildAt(1).performClick();
        assertEquals("wallpapers/reader_bg_cotton.jpg", reader.myFBReaderApp.ViewOptions.getColorProfile().WallpaperOption.getValue());

        // Unchecking the follow-system box enables custom brightness. Checking it again disables
        // custom brightness and resets the window to BRIGHTNESS_OVERRIDE_NONE.
        CheckBox system = (CheckBox) reader.findViewById(R.id.reader_menu_panel_theme_default);
        system.setChecked(false);
        assertTrue(reader.myFBReaderApp.MiscOptions.AllowScreenBrightnessAdjustment.getValue());
        system.setChecked(true);
        assertFalse(reader.myFBReaderApp.MiscOptions.AllowScreenBrightnessAdjustment.getValue());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0f);
    }
}
