/*
 * Signs in, opens About from the drawer, and checks the version text and the intent sent by the
 * support row. The section is opened with openSection, and the test waits until the version string
 * appears on the About screen before it looks for the support row.
 */
package com.fenvotor.android.controller.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.ScreenSteps;
import app.AppTestRunner;
import app.Screens;
import app.base.BaseDrawerActivity;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 40, About: the drawer's About shows the version; the support row mails the account's support address. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {
    @Rule
    public Screens.Cloud cloud = new Screens.Cloud();

    @Test
    public void aboutShowsTheVersionAndMailsSupport() throws Exception {
        ScreenSteps app = new ScreenSteps().signIn();
        assertTrue(app.settle(() -> app.activity instanceof CamerasActivity));
        ((BaseDrawerActivity) app.activity).openSection(BaseDrawerActivity.SideMenuCellType.SideMenuCellType_About);
        assertTrue(app.settle(() -> app.activity instanceof AboutActivity && app.texts().contains("3.5.5.3")));
        // The label may have no click listener of its own, so the loop climbs to the nearest
        // ancestor that has one and clicks it.
        View row = app.textView("Support e-mail");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent mail = shadowOf(app.activity).getNextStartedActivity();
        // The started intent carries a mailto URI for the account's support address.
        assertEquals("mailto:support@localhost", mail.getDataString());
    }
}
