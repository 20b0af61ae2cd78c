/*
 * Checks, under Robolectric, that the test application is stored in both AppHolder.application and
 * AppHolder.instance, and that starting it also starts CheckExitService.
 */
package com.syrerix.videobilibiliplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syrerix.videobilibiliplayer.service.CheckExitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startSetsTheApplicationAndStartsTheExitCheck() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppHolder.application);
        assertSame(app, AppHolder.instance.getApplication());
        // getNextStartedService takes the first intent in the shadow application's queue of
        // started services, so CheckExitService must be the first service started.
        assertEquals(CheckExitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
