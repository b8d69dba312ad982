/*
 * Tests the venue picker opened from the invitation editor. The editor's map picture opens the map
 * screen, which asks for location permission behind an explanation dialog and searches places by
 * keyword, colouring the keyword in the names. One picked row is checked and handed back to the
 * editor, which saves the place in its draft and shows the map picture in place of the hint.
 * Reopening restores the earlier search, and a draft whose place id the search no longer finds
 * opens with an empty search. Static helpers find the map picture in the editor's pages and read
 * private fields by reflection.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvelin.ecard.R;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.PermissDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends EditorFlow {

    /** The editor's venue map picture: the only clickable picture inside a rounded card. */
    static ImageView mapPicture(InvitationMode editor) {
        // Rows exist as children only while on screen, so each page is selected in turn and given
        // 10 ms to lay out before its row is searched. Returns null when no page holds a map
        // picture.
        ListView pages = editor.findViewById(R.id.lv_invitation_mode);
        for (int p = 0; p < pages.getAdapter().getCount(); p++) {
            pages.setSelection(p);
            later(10);
            for (int i = 0; i < pages.getChildCount(); i++) {
                ImageView im = mapIn(pages.getChildAt(i));
                if (im != null) return im;
            }
        }
        return null;
    }

    private static ImageView mapIn(View v) {
        // A view matches when it is an ImageView, its direct parent is a CardView and it has a
        // click listener. Otherwise the search goes depth first through child groups.
        if (v instanceof ImageView && v.getParent() instanceof CardView && v.hasOnClickListeners()) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView t = mapIn(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. A
            // missing field becomes an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of the search list that shows this place. */
    private static View row(ListView rows, String place) {
        // Searches only the rows on screen and throws, listing the shown texts, when the place is
        // not among them.
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).contains(place)) return rows.getChildAt(i);
        throw new AssertionError(place + " not listed: " + texts(rows));
    }

    private static int checkMark(View row) {
        return row.findViewById(R.id.im_invitation_map_check).getVisibility();
    }

    @Test
    public void pickAVenueFromTheSearchAndHandItToTheEditor() {
        InvitationMode editor = editor(this);
        ImageView picture = mapPicture(editor);
        // The picture's grandparent is the page that holds the add-address hint.
        View page = (View) picture.getParent().getParent();
        assertTrue(texts(page).contains("添加地址"));
        picture.performClick();
        // The editor started the map for a result, and that intent is kept to deliver the map's
        // result back later.
        Intent asked = startedForResult(editor, InvitationMap.class).intent;
        InvitationMap map = next(InvitationMap.class);
        // 600 ms of looper time let the map screen reach its location step.
        later(600);
        // No earlier pick: the location step asks for the location permission behind its explanation.
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why instanceof PermissDialog && why.isShowing());
        // The permission request goes out as an activity for result. The test grants the asked
        // names and answers with the same names and a result of 0, PERMISSION_GRANTED, for each.
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        idle();
        assertTrue(!why.isShowing());

        EditText box = map.findViewById(R.id.et_invitation_map_address);
        // Typing the keyword starts the search, which lists two places.
        box.setText("婚宴");
        idle();
        ListView rows = map.findViewById(R.id.lv_invitation_map_address);
        assertEquals(2, rows.getAdapter().getCount());
        later(10);
        View venue = row(rows, "高新婚宴中心"), other = row(rows, "锦江河畔婚宴酒店");
        TextView name = venue.findViewById(R.id.tv_invitation_map_item_name);
        Spanned marked = (Spanned) name.getText();
        // The name's first foreground colour span covers exactly the typed keyword.
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        assertEquals("婚宴", marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());
        // The row's second text is its address.
        assertTrue(texts(venue).get(1), texts(venue).get(1).endsWith("成都市武侯区天府大道中段"));

        // The picked row, and only that one, shows the check mark; confirming hands the place to the editor.
        rows.performItemClick(other, rows.indexOfChild(other), rows.indexOfChild(other));
        rows.performItemClick(venue, rows.indexOfChild(venue), rows.indexOfChild(venue));
        later(10);
        assertEquals(View.VISIBLE, checkMark(row(rows, "高新婚宴中心")));
        assertEquals(View.INVISIBLE, checkMark(row(rows, "锦江河畔婚宴酒店")));
        map.findViewById(R.id.btn_invitation_map_finish).performClick();
        idle();
        assertTrue(map.isFinishing());
        // Confirming finishes with result code 1, and the test hands that result and intent to the
        // editor itself.
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(editor).receiveResult(asked, 1, shadowOf(map).getResultIntent());
        idle();
        // The editor shows the map picture in place of the hint and keeps the place in its draft.
        picture = mapPicture(editor);
        assertTrue(!texts((View) picture.getParent().getParent()).contains("添加地址"));
        // Glide keeps its request on the view under this tag. Its model field is the bitmap held
        // in GolbalValue, so the picture shows that bitmap.
        Object shows = picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertSame(GolbalValue.getBitmapAmap(), field(shows, "model"));
        String draft = SharePreFerencesInter.getInvitationContent(context());
        // The draft JSON holds the place id, district and both coordinates as strings.
        assertTrue(draft, draft.contains("\"amapId\":\"B0A1CD0029\"") && draft.contains("\"zone\":\"武侯区\"")
                && draft.contains("\"latitude\":\"30.556\"") && draft.contains("\"longitude\":\"104.0685\""));

        // Opening the map again restores the pick: its name is searched and listed; nothing is picked yet, so
        // confirming hands nothing back.
        mapPicture(editor).performClick();
        InvitationMap again = next(InvitationMap.class);
        later(600);
        assertEquals("高新婚宴中心", ((EditText) again.findViewById(R.id.et_invitation_map_address)).getText().toString());
        ListView listed = again.findViewById(R.id.lv_invitation_map_address);
        assertEquals(View.INVISIBLE, checkMark(row(listed, "高新婚宴中心")));
        again.findViewById(R.id.btn_invitation_map_finish).performClick();
        idle();
        // With nothing picked, confirming does not finish the screen.
        assertFalse(again.isFinishing());
        // Clearing the keyword starts no search: nothing new is listed.
        int count = listed.getAdapter().getCount();
        again.findViewById(R.id.btn_invitation_map_del).performClick();
        idle();
        // The clear button hides itself once the keyword is gone.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_invitation_map_del).getVisibility());
        assertEquals(count, listed.getAdapter().getCount());

        // A draft's venue that the map service no longer finds: the map opens with an empty search.
        SharePreFerencesInter.InsertInvitationMode(context(), SharePreFerencesInter.getInvitationMode(context()),
                draft.replace("B0A1CD0029", "B0A1CD0099"), SharePreFerencesInter.getInvitationImage(context()));
        openLibrary("20001");
        popup().findViewById(R.id.btn_invitation_pop_build_nextbuild).performClick();
        InvitationMode resumed = next(InvitationMode.class);
        // 1400 ms give the resumed editor time to load the draft before its map picture is looked
        // for.
        later(1400);
        mapPicture(resumed).performClick();
        InvitationMap lost = next(InvitationMap.class);
        later(600);
        assertEquals("", ((EditText) lost.findViewById(R.id.et_invitation_map_address)).getText().toString());
    }
}
