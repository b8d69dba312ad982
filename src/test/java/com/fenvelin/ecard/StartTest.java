/*
 * Opens the template library with an empty user id and waits for a category name to appear. It
 * then expects exactly two tabs in the library's tab layout and the library title among the shown
 * texts.
 */
package com.fenvelin.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvelin.wewedding.InvitationTablayout;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void openInvitationOpensTheTemplateLibraryFromTheServer() {
        openInvitation("", null);
        InvitationTablayout library = next(InvitationTablayout.class);
        waitFor("template categories", () -> shown(library).contains("中式喜庆"));
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) library.findViewById(R.id.tablayout_invitation_tab)).getTabCount());
        assertTrue(shown(library), shown(library).contains("请柬库"));
    }
}
