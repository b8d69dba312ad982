package com.fenvelin.invi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.wewedding.InvitationTablayout;
import com.fenvelin.wewedding.MyInvitationTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.junit.Test;

import java.time.Duration;

public class VisitorsTest extends AppTest {

    @After
    public void signOut() {
        SharePreFerencesInter.cleanAll(context());
    }

    /** Rows the list holds, without the load-more footer. */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** Scrolls to the end as a fling would, letting the looper clock run until the scroll settles. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 50 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i == 0; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void receiptsAndVisitorsPageCountAndMarkRead() {
        MyInvitationTest.signIn();
        openInvitation("20001", null);
        InvitationTablayout tab = next(InvitationTablayout.class);
        MyInvitationTest.mine(tab, 1).getChildAt(0).findViewById(R.id.linear_myinvitation_item_lius).performClick();
        idle();
        ActivityController<Visitors> screen = Robolectric.buildActivity(Visitors.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Visitors visitors = screen.get();
        assertEquals(1, visitors.viewPager.getCurrentItem());

        // Receipts: counts from the server, 20 a page, the rest on scrolling; the unread ones are marked read.
        RecyclerView guests = visitors.findViewById(R.id.recy_invitation_gests);
        waitFor("receipts", () -> rows(guests) == 20 && text(visitors.getWindow().getDecorView(), R.id.tv_invitation_guester_allsee).equals("21"));
        assertEquals("33", text(visitors.getWindow().getDecorView(), R.id.tv_invitation_guester_allvisitor));
        assertEquals("赵磊 | 2024-05-02 09:30 | 2人出席", String.join(" | ", texts(guests.getChildAt(0))));
        scrollToEnd(guests);
        waitFor("second page of receipts", () -> rows(guests) == 21);
        assertTrue(((LinearLayoutManager) guests.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        waitFor("receipts read", () -> MyInvitationTest.http(server.url() + "/icard/card/v1/get_card_list?userId=20001", null).contains("\"notReadNum\":0"));

        // Visitors: the card's counts, 20 a page, the rest on scrolling.
        ((ViewGroup) ((ViewGroup) visitors.findViewById(R.id.tablayout_invitation_visitors_tab)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertEquals(0, visitors.viewPager.getCurrentItem());
        RecyclerView list = visitors.findViewById(R.id.recy_invitation_visitors);
        waitFor("visitors", () -> rows(list) == 20);
        assertEquals("张伟&李娜的婚礼邀请", text(visitors.getWindow().getDecorView(), R.id.tv_invitation_visitors_title));
        assertEquals("42", text(visitors.getWindow().getDecorView(), R.id.tv_invitation_visitors_allsee));
        assertEquals("21", text(visitors.getWindow().getDecorView(), R.id.tv_invitation_visitors_allvisitor));
        idle();
        assertEquals("王芳 | 2024-05-02 09:12 | 查看了 3 次", String.join(" | ", texts(list.getChildAt(0))));
        // A second page that fails to load is asked for again at the next scroll to the end.
        OkHttpManager.BASE_URL = "http://127.0.0.1:1";
        scrollToEnd(list);
        OkHttpManager.BASE_URL = server.url();
        waitFor("second page of visitors", () -> {
            list.scrollBy(0, -50);
            scrollToEnd(list);
            return rows(list) == 21;
        });
        assertTrue(texts(list).contains("魏来"));
        // At the end, with no page left, a fling asks for none.
        ShadowLog.clear();
        scrollToEnd(list);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("getVisitorList")));

        // Leaving the screen and coming back shows each row once, from the first page.
        screen.pause().stop().restart().start().resume();
        waitFor("visitors again", () -> rows(list) == 20 && rows(guests) == 20);
    }
}
