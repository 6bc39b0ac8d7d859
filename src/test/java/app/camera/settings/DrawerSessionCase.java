package app.camera.settings;

import app.base.DrawerSession;

import org.junit.After;
import org.junit.Before;

/** The setup the add-camera and camera-settings tests from the launcher share: a drawer session (cloud stand-in) per test. */
public abstract class DrawerSessionCase {
    protected DrawerSession app;

    @Before
    public void start() throws Exception {
        app = new DrawerSession();
    }

    @After
    public void stop() {
        app.stop();
    }
}
