package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class MyInvitationTest extends AppTest {

    @After
    public void signOut() {
        SharePreFerencesInter.cleanAll(context());
    }

    /** Stores the seed user's login as Login does after a successful login (privacy terms agreed to at that start,
     * so the library's own prompt, shown 500 ms after it opens, does not come up over the popups tests tap). */
    public static void signIn() {
        GolbalValue.setUserId("20001");
        GolbalValue.setLoginPhone("13800000000");
        SharePreFerencesInter.InsertLoginBean(context());
        SharePreFerencesInter.InsertArrgePrivacy(context());
    }

    /** Clicks the tab 我的请柬 and waits for the list to hold the given number of cards. */
    public static ListView mine(InvitationTablayout tab, int cards) {
        ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tablayout_invitation_tab)).getChildAt(0)).getChildAt(1).performClick();
        ListView list = tab.findViewById(R.id.gv_my_invitation_invitation);
        waitFor("card list", () -> list.getAdapter() != null && list.getAdapter().getCount() == cards);
        idle();
        return list;
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A plain GET, or a form POST when a body is given, on the backend stand-in. */
    public static String http(String url, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void loginPromptListPreviewDeleteAndMakeOne() {
        SharePreFerencesInter.cleanAll(context());
        SharePreFerencesInter.InsertArrgePrivacy(context()); // signed out, privacy terms agreed to before
        openInvitation("", null);
        InvitationTablayout tab = next(InvitationTablayout.class);
        ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tablayout_invitation_tab)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(1, tab.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linear_my_invitation_nologin).getVisibility());

        // The prompt leads to Login; the list loads on return.
        tab.findViewById(R.id.btn_my_invitation_makes).performClick();
        logIn(tab, "13800000000");

        // The card with its visit, visitor and receipt counts and the unread badge.
        ListView list = tab.findViewById(R.id.gv_my_invitation_invitation);
        waitFor("card list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, tab.findViewById(R.id.linear_my_invitation_nologin).getVisibility());
        idle();
        View row = list.getChildAt(0);
        String rowText = String.join(" | ", texts(row));
        assertTrue(rowText, rowText.contains("红韵良缘") && rowText.contains("主人公:张伟和李娜") && rowText.contains("浏览 42")
                && rowText.contains("访客 21") && rowText.contains("回执 21"));
        assertEquals("2", texts(row.findViewById(R.id.rela_myinvitation_item_ret_numview)).get(0));

        // Preview the card.
        list.performItemClick(row, 0, 0);
        Intent preview = startedForResult(tab, InvitationMode.class).intent;
        assertEquals(3, preview.getIntExtra("isPre", 0));
        assertEquals("30001", GolbalValue.getMyInviModel().getId());
        InvitationMode shown = Robolectric.buildActivity(InvitationMode.class, preview).setup().get();
        waitFor("the card's pages", () -> shown(shown).contains("李娜"));

        // Delete with confirmation: the empty state shows and the server holds no card.
        row.findViewById(R.id.im_myinvitation_item_del).performClick();
        popup().findViewById(R.id.id_invitation_pop_del_ok).performClick();
        waitFor("empty state", () -> tab.findViewById(R.id.linear_my_invitation_null).getVisibility() == View.VISIBLE);
        assertTrue(http(server.url() + "/icard/card/v1/get_card_list?userId=20001", null).contains("\"data\":[]"));

        // "Make one" goes to the library tab.
        tab.findViewById(R.id.btn_my_invitation_make).performClick();
        idle();
        assertEquals(0, tab.viewPager.getCurrentItem());
    }
}
