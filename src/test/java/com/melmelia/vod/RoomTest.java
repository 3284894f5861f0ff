/*
 * Base for tests that need the room server: before each test it resets Config's binding state and
 * starts the server on a new temporary folder, so files a test writes there are the only ones
 * served; after the test it stops the server.
 */
package com.melmelia.vod;

import android.content.Context;

import com.melmelia.vod.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import room.RoomServer;

/** A test against the room's stand-in, which serves the files of its own folder. */
public abstract class RoomTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Context context;
    protected RoomServer server;

    @Before
    public void startRoom() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Config's fields are static and outlive a single test, so they are cleared here.
        Config.LIST_ACTIVITY.clear();
        Config.IS_BIND = false;
        server = Room.start(folder.getRoot());
    }

    @After
    public void stopRoom() {
        Room.stop();
    }
}
