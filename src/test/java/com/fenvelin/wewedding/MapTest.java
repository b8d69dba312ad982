package com.fenvelin.wewedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.fenvelin.ecard.AppTest;
import com.fenvelin.ecard.R;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.PermissDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

public class MapTest extends AppTest {

    /** From the start as a new user: library, first template's preview, make the same, the editor. */
    static InvitationMode editor(AppTest test) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        test.openInvitation("20001", null);
        InvitationTablayout library = test.next(InvitationTablayout.class);
        waitFor("template strips", () -> first(library.getWindow().getDecorView(), HorizontalListView.class) != null
                && first(library.getWindow().getDecorView(), HorizontalListView.class).getChildCount() > 0);
        HorizontalListView strip = first(library.getWindow().getDecorView(), HorizontalListView.class);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        InvitationMode preview = test.next(InvitationMode.class);
        waitFor("template", () -> ((ListView) preview.findViewById(R.id.lv_invitation_mode)).getAdapter() != null);
        later(4500);
        preview.findViewById(R.id.btn_invitation_mode_user).performClick();
        waitFor("quota check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        InvitationMode editor = test.next(InvitationMode.class);
        later(4500);
        return editor;
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The editor's venue map picture: the only clickable picture inside a rounded card. */
    static ImageView mapPicture(InvitationMode editor) {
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
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera target and the number of markers the map keeps. */
    private static String mapState(InvitationMap m) {
        AMap aMap = ((MapView) m.findViewById(R.id.mapview_invitation_map)).getMap();
        LatLng at = ((CameraPosition) field(aMap, "camera")).target;
        return at.latitude + "," + at.longitude + " markers " + ((List<?>) field(aMap, "markers")).size();
    }

    @Test
    public void pickAVenueFromTheSearchAndHandItToTheEditor() {
        InvitationMode editor = editor(this);
        ImageView picture = mapPicture(editor);
        View page = (View) picture.getParent().getParent();
        assertTrue(texts(page).contains("添加地址"));
        picture.performClick();
        Intent asked = startedForResult(editor, InvitationMap.class).intent;
        InvitationMap map = next(InvitationMap.class);
        later(600);
        // No earlier pick: the location step asks for the location permission behind its explanation.
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why instanceof PermissDialog && why.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        idle();
        assertTrue(!why.isShowing());

        EditText box = map.findViewById(R.id.et_invitation_map_address);
        box.setText("婚宴");
        idle();
        ListView rows = map.findViewById(R.id.lv_invitation_map_address);
        assertEquals(2, rows.getAdapter().getCount());
        later(10);
        TextView name = rows.getChildAt(1).findViewById(R.id.tv_invitation_map_item_name);
        assertEquals("高新婚宴中心", name.getText().toString());
        Spanned marked = (Spanned) name.getText();
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        assertEquals("婚宴", marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());
        assertEquals("4029米 | 成都市武侯区天府大道中段", texts(rows.getChildAt(1)).get(1));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("30.556,104.0685 markers 1", mapState(map));
        map.findViewById(R.id.btn_invitation_map_finish).performClick();
        idle();
        assertTrue(map.isFinishing());
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(editor).receiveResult(asked, 1, shadowOf(map).getResultIntent());
        idle();
        // The editor shows the map picture in place of the hint and keeps the place in its draft.
        picture = mapPicture(editor);
        assertTrue(!texts((View) picture.getParent().getParent()).contains("添加地址"));
        Object shows = picture.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertSame(GolbalValue.getBitmapAmap(), field(shows, "model"));
        String draft = SharePreFerencesInter.getInvitationContent(context());
        assertTrue(draft, draft.contains("\"amapId\":\"B0A1CD0029\"") && draft.contains("\"zone\":\"武侯区\""));

        // Opening the map again restores the pick.
        mapPicture(editor).performClick();
        InvitationMap again = next(InvitationMap.class);
        later(600);
        assertEquals("高新婚宴中心", ((EditText) again.findViewById(R.id.et_invitation_map_address)).getText().toString());
        assertEquals("30.556,104.0685 markers 1", mapState(again));
        // Clearing the keyword starts no search: nothing new is listed.
        int listed = ((ListView) again.findViewById(R.id.lv_invitation_map_address)).getAdapter().getCount();
        again.findViewById(R.id.btn_invitation_map_del).performClick();
        idle();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_invitation_map_del).getVisibility());
        assertEquals(listed, ((ListView) again.findViewById(R.id.lv_invitation_map_address)).getAdapter().getCount());
    }
}
