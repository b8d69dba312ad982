/*
 * Drives the invitation editor through photo work with synthesized touches: picked photos fill the
 * template's photo slots in order, a pinch and a drag move the first photo inside its slot, and
 * the photo manager strip adds, reorders and selects photos. Each test photo is one solid color,
 * so slotColors can read the whole slot order by sampling one pixel per ZoomImageView, page by
 * page. The touch, swipe, pinch and drag helpers build MotionEvents by hand and pause with later()
 * between them, so the views' gesture handling sees time pass. The single test runs its steps in
 * order, each checking state the earlier ones left.
 */
package com.fenvelin.wewedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.ecard.R;
import com.fenvelin.view.ZoomImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics keep real pixels in decoded bitmaps, which color() samples; the fixed 480x800 dp
 * screen keeps layouts, and so the touch coordinates below, the same on every run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class PhotoEditTest extends EditorFlow {
    /**
     * Opaque ARGB colors: none equals 0, the value color() returns for a slot with no bitmap.
     */
    static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;

    /** Scrolls the editor to page p and returns that page's view. */
    static View page(InvitationMode editor, int p) {
        // ListView keeps only laid-out rows as children, so row p is child p minus the first
        // visible position; the selection is retried up to five more times, 50 ms apart, and the
        // result is null if the row still is not laid out.
        ListView pages = editor.findViewById(R.id.lv_invitation_mode);
        pages.setSelection(p);
        later(50);
        for (int i = 0; i < 5 && pages.getChildAt(p - pages.getFirstVisiblePosition()) == null; i++) {
            pages.setSelection(p);
            later(50);
        }
        return pages.getChildAt(p - pages.getFirstVisiblePosition());
    }

    /** The color each photo slot shows, page by page, as the user scrolls the editor. */
    static List<Integer> slotColors(InvitationMode editor) {
        List<Integer> out = new ArrayList<>();
        // The last adapter row is left out, so only the rows before it are scanned as pages.
        int pages = ((ListView) editor.findViewById(R.id.lv_invitation_mode)).getCount() - 1;
        // Colors come out page by page and, within a page, in depth-first view order, giving one
        // entry per slot.
        for (int p = 0; p < pages; p++) for (ZoomImageView v : views(page(editor, p), ZoomImageView.class)) out.add(color(v));
        // Scrolling back to the top lets callers read page 0 as child 0 of the list afterwards.
        page(editor, 0);
        return out;
    }

    /**
     * Samples the bitmap's top-left pixel; a slot with no bitmap gives 0.
     */
    static int color(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /**
     * Depth-first, pre-order: a matching root comes before its matching descendants.
     */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /**
     * xy holds one x,y pair per pointer, pointer i getting id i; an odd trailing value is dropped.
     * Event and down time are both now, so any time between gesture steps comes from the callers'
     * later() pauses.
     */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger from (x0,y0) to (x1,y1). */
    static void swipe(View v, float x0, float y0, float x1, float y1) {
        // Ten evenly spaced moves 20 ms apart; from (100,100) to (60,80) the fifth move lands at
        // (80,90).
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            later(20);
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        later(20);
    }

    /** Two fingers on a horizontal line around (x,y) spreading from span0 to span1. */
    static void pinch(View v, float x, float y, float span0, float span1) {
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits, with both pointers listed.
        touch(v, MotionEvent.ACTION_DOWN, x - span0 / 2, y);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - span0 / 2, y, x + span0 / 2, y);
        for (int i = 1; i <= 10; i++) {
            later(20);
            // The span grows linearly: from 200 to 300 the fifth step puts the fingers 125 px
            // either side of x.
            float s = span0 + (span1 - span0) * i / 10;
            touch(v, MotionEvent.ACTION_MOVE, x - s / 2, y, x + s / 2, y);
        }
        // Pointer 1 lifts first while both are still listed, then the last finger lifts alone.
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - span1 / 2, y, x + span1 / 2, y);
        touch(v, MotionEvent.ACTION_UP, x - span1 / 2, y);
        later(20);
    }

    /**
     * Row-major 3x3 image matrix: index 0 is the x scale, 2 the x translation and 5 the y
     * translation.
     */
    static float[] values(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    /** Long-presses a row of the photo manager, drags it over another row and a little past it, and lets go. */
    static void drag(RecyclerView list, int from, int to) {
        // The press sits on row a's vertical center and moves only in x, toward row b's center.
        View a = list.findViewHolderForAdapterPosition(from).itemView, b = list.findViewHolderForAdapterPosition(to).itemView;
        float y = a.getTop() + a.getHeight() / 2f, x0 = a.getLeft() + a.getWidth() / 2f, x1 = b.getLeft() + b.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x0, y);
        // Holding 700 ms, past the platform's default long-press timeout, turns the press into a
        // long press before any move.
        later(700);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
            later(30);
        }
        // Overshoots by a quarter of the target row's width in the drag direction: x0 50, x1 250
        // and width 100 give 275.
        float past = x1 + Math.signum(x1 - x0) * b.getWidth() / 4f;
        touch(list, MotionEvent.ACTION_MOVE, past, y);
        touch(list, MotionEvent.ACTION_UP, past, y);
        // Leaves time for the list to settle before callers read the new order.
        later(1000);
    }

    /**
     * The position must be laid out, or findViewHolderForAdapterPosition returns null.
     */
    static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void picksFillTheSlotsAndThePhotoManagerAddsSelectsAndSorts() throws Exception {
        InvitationMode editor = editor(this);
        // A wide red and a tall green photo fill the first two slots.
        pick(photo("red", RED, 200, 100), photo("green", GREEN, 100, 200));
        waitFor("the photos in their slots", () -> slotColors(editor).subList(0, 2).equals(Arrays.asList(RED, GREEN)));
        // A third slot must already exist here, not yet blue.
        assertNotEquals(BLUE, (int) slotColors(editor).get(2));

        ListView pages = editor.findViewById(R.id.lv_invitation_mode);
        ZoomImageView first = views(pages.getChildAt(0), ZoomImageView.class).get(0);
        // The fitted matrix before any gesture, the baseline for the moves below.
        float[] fitted = values(first);
        // Spreads two fingers around the slot's center from 200 to 300 px, then drags up and left
        // by (-40,-20).
        pinch(first, first.getWidth() / 2f, first.getHeight() / 2f, 200, 300);
        swipe(first, 100, 100, 60, 80);
        float[] moved = values(first);
        // The x scale must rise 1.25 times, and both translations fall as the photo moves left and
        // up.
        assertEquals(fitted[0] * 1.25f, moved[0], 0.01f);
        assertTrue(moved[2] < fitted[2] && moved[5] < fitted[5]);

        editor.findViewById(R.id.linear_invitation_mode_imgnum_view).performClick();
        later(100);
        TextView count = editor.findViewById(R.id.tv_invitation_mode_imgnum_title);
        // Two photos set out of three slots.
        assertEquals("已添加（2/3)", count.getText().toString());
        RecyclerView manager = editor.findViewById(R.id.recyclerView_invitation_mode_imgnum);
        // Row 3 holds no picture yet, so the drag is refused with a toast and the slot order
        // stays.
        drag(manager, 1, 3);
        assertEquals("仅支持图片切换位置", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(RED, GREEN), slotColors(editor).subList(0, 2));

        // Row 0 adds a photo; once all three slots are set it is hidden.
        row(manager, 0, R.id.im_invitation_mode_imagenum_item).performClick();
        pick(photo("blue", BLUE, 300, 300));
        waitFor("the added photo", () -> slotColors(editor).equals(Arrays.asList(RED, GREEN, BLUE)));
        assertEquals("已添加（3/3)", count.getText().toString());
        assertEquals(View.GONE, manager.findViewHolderForAdapterPosition(0).itemView.getVisibility());
        // The first photo's pinched and moved matrix survives adding another photo.
        assertArrayEquals(moved, values(views(pages.getChildAt(0), ZoomImageView.class).get(0)), 0.001f);

        // Dragging green's row over red's swaps their slots.
        drag(manager, 2, 1);
        assertEquals(Arrays.asList(GREEN, RED, BLUE), slotColors(editor));
        // Tapping the blue row marks it with color_DEA and scrolls the editor so page 1 is at the
        // top.
        row(manager, 3, R.id.im_invitation_mode_imagenum_item).performClick();
        later(100);
        assertEquals(editor.getColor(R.color.color_DEA), ((CardView) row(manager, 3, R.id.cardview_invitaiton_mode_imagebg_item)).getCardBackgroundColor().getDefaultColor());
        assertEquals(1, pages.getFirstVisiblePosition());

        // Child 0 is now page 1, whose first slot is the second slot overall, as the yellow result
        // below shows.
        View page = pages.getChildAt(0);
        ZoomImageView second = views(page, ZoomImageView.class).get(0);
        Button replace = views(page, Button.class).get(0);
        assertEquals(View.GONE, replace.getVisibility());
        // A tap without movement reveals the slot's hidden replace button.
        touch(second, MotionEvent.ACTION_DOWN, 50, 50);
        touch(second, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, replace.getVisibility());
        replace.performClick();
        pick(photo("yellow", YELLOW, 120, 90));
        waitFor("the replaced photo", () -> slotColors(editor).equals(Arrays.asList(GREEN, YELLOW, BLUE)));
    }
}
