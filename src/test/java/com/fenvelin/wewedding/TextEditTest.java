/*
 * Robolectric tests of the invitation editor's text and date editing. Helpers tap a page's text,
 * type into the popup that opens, or turn the date dialog's wheels, then read the page views and
 * the draft JSON kept in shared preferences. The first test checks that names, address and wedding
 * time reach every page and the draft, and that the countdown stops ticking once the editor is
 * closed. The second checks the calendar's weekday columns when the week starts on Monday.
 */
package com.fenvelin.wewedding;

import static com.fenvelin.wewedding.PhotoEditTest.page;
import static com.fenvelin.wewedding.PhotoEditTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvelin.datepicker.DateFormatUtils;
import com.fenvelin.ecard.R;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.DownTimerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "w480dp-h800dp")
public class TextEditTest extends EditorFlow {

    /** The texts of page p, in view order. */
    static List<String> texts(InvitationMode editor, int p) {
        // Empty views are skipped, so list positions such as get(3) for the date on page 0 count
        // only views that show text.
        List<String> out = new ArrayList<>();
        for (TextView v : views(page(editor, p), TextView.class)) if (v.getText().length() > 0) out.add(v.getText().toString());
        return out;
    }

    static TextView find(InvitationMode editor, int p, String text) {
        // Matches whole text exactly and returns the first match; the failure message lists the
        // page's texts.
        for (TextView v : views(page(editor, p), TextView.class)) if (text.equals(v.getText().toString())) return v;
        throw new AssertionError(text + " not on page " + p + ": " + texts(editor, p));
    }

    /** Taps a text on page p and types a new value into the popup. */
    static void edit(InvitationMode editor, int p, String old, String value) {
        find(editor, p, old).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = popup.getContentView().findViewById(R.id.et_invitation_pop_build);
        // The popup must open prefilled with the tapped text, which proves the right element was
        // opened.
        assertEquals(old, input.getText().toString());
        input.setText(value);
        popup.getContentView().findViewById(R.id.btn_invitation_pop_finish).performClick();
        later(50);
    }

    /** Turns the picker's wheels to the given year, month, day, hour and minute (each reporting the change as a
     * scrolled wheel does) and confirms. */
    static void pickTime(int... values) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> wheels = views(dialog.getWindow().getDecorView(), NumberPicker.class);
        // Public setValue calls this with false and so never notifies the value-change listener;
        // passing true makes the picker react as it does to a scroll.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // Values go to the wheels in view order, so the dialog must lay out its wheels as year,
        // month, day, hour, minute.
        for (int i = 0; i < values.length; i++) turn.invoke(wheels.get(i), values[i], true);
        // Every view labelled 确定 is clicked to confirm.
        for (TextView v : views(dialog.getWindow().getDecorView(), TextView.class)) if ("确定".equals(v.getText().toString())) v.performClick();
        later(50);
    }

    /** The number a countdown cell shows. */
    static String cell(DownTimerView v) {
        StringBuilder s = new StringBuilder();
        List<TextView> t = views(v, TextView.class);
        // The cell's last TextView is left out, so only the texts before it are joined.
        for (TextView d : t.subList(0, t.size() - 1)) s.append(d.getText());
        return s.toString();
    }

    /** The card as the editor keeps it (its draft). */
    static JSONObject draft() throws Exception {
        return new JSONObject(SharePreFerencesInter.getInvitationContent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void namesAddressTextAndWeddingTimeGoToEveryElementAndTheCard() throws Exception {
        InvitationMode editor = makeSame(openTemplate("20001", "龙凤呈祥"));
        edit(editor, 0, "新郎", "张伟");
        edit(editor, 0, "新娘", "李娜");
        edit(editor, 4, "成都市锦江区 喜悦酒店三楼宴会厅", "成都市武侯区 锦里宾馆");
        edit(editor, 0, "诚邀您参加我们的婚礼", "欢迎光临");
        // Exactly these five texts remain on page 0, in order; the template's date is untouched.
        assertEquals(Arrays.asList("张伟", "&", "李娜", "2026年10月01日 11:00", "欢迎光临"), texts(editor, 0));
        assertTrue(texts(editor, 4).contains("成都市武侯区 锦里宾馆"));
        JSONObject card = draft();
        assertEquals("张伟", card.getString("groomName"));
        assertEquals("李娜", card.getString("brideName"));
        assertEquals("成都市武侯区 锦里宾馆", card.getString("address"));

        find(editor, 0, "2026年10月01日 11:00").performClick();
        pickTime(2030, 5, 20, 13, 14);
        assertEquals("2030年05月20日 13:14", texts(editor, 0).get(3));
        List<String> date = texts(editor, 3);
        assertEquals(Arrays.asList("-2030-", "05", " / ", "20"), date.subList(0, 4));
        // 31 is May 2030's last day cell.
        assertTrue(date.toString(), date.containsAll(Arrays.asList("31", "庚戌年 四月十九日 (星期一)", "2030-05-20 13:14")));
        // Whole days from now to the wedding; the integer division truncates, so 10.7 days away
        // gives 10.
        long days = (DateFormatUtils.str2Long("2030-05-20 13:14", true) / 1000 - System.currentTimeMillis() / 1000) / 86400;
        assertEquals(String.valueOf(days), cell(views(page(editor, 3), DownTimerView.class).get(0)));
        // The draft keeps seconds, which the picker always sets to 00.
        assertEquals("2030-05-20 13:14:00", draft().getString("weddingDate"));

        // The countdown opens the same picker, and the card's date follows it too.
        ((View) views(page(editor, 3), DownTimerView.class).get(0).getParent()).performClick();
        pickTime(2031, 1, 2, 8, 5);
        assertEquals("2031年01月02日 08:05", texts(editor, 0).get(3));
        // The lunar year stays 庚戌年 because 2 January 2031 falls before the next lunar new year.
        assertTrue(texts(editor, 3).containsAll(Arrays.asList("-2031-", "01", "02", "庚戌年 腊月初九日 (星期四)", "2031-01-02 08:05")));
        assertEquals("2031-01-02 08:05:00", draft().getString("weddingDate"));

        // The countdown ticks while the editor is shown and stops once it is closed.
        DownTimerView seconds = views(page(editor, 3), DownTimerView.class).get(3);
        String shown = cell(seconds);
        // More than a second passes, so at least one tick is due before polling.
        Thread.sleep(1100);
        waitFor("a tick", () -> !shown.equals(cell(seconds)));
        // Drives the shown screen through pause, stop and destroy.
        nextShown.pause().stop().destroy();
        // Ticks posted before the close (or by a tick running as it closed) are shown first.
        Thread.sleep(200);
        idle();
        String closed = cell(seconds);
        // Two seconds cover at least two ticks, so a timer still running would change the cell.
        Thread.sleep(2100);
        idle();
        assertEquals(closed, cell(seconds));
    }

    @Test
    @Config(qualifiers = "de-rDE-w480dp-h800dp")
    public void onAPhoneWhoseWeekStartsOnMondayTheCalendarsFirstSitsUnderItsWeekday() {
        InvitationMode preview = openTemplate("", "红韵良缘");
        waitFor("the pages", () -> ((ListView) preview.findViewById(R.id.lv_invitation_mode)).getAdapter() != null);
        // 1 October 2026 is a Thursday (四).
        List<TextView> date = views(page(preview, 2), TextView.class);
        List<String> shown = new ArrayList<>();
        for (TextView v : date) shown.add(v.getText().toString());
        int[] thursday = new int[2], first = new int[2];
        // indexOf takes the first view with each text, so the header 四 and day 1 are compared only
        // by their x positions.
        date.get(shown.indexOf("四")).getLocationInWindow(thursday);
        date.get(shown.indexOf("1")).getLocationInWindow(first);
        assertEquals(thursday[0], first[0]);
    }
}
