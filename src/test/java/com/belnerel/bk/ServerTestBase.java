package com.belnerel.bk;

import com.belnerel.bk.server.BkServer;
import com.blankj.utilcode.util.SPStaticUtils;
import java.io.IOException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Runs the replacement backend in-process and points the app's base-URL and OSS endpoint settings at it (Robolectric tests). */
public abstract class ServerTestBase {
    protected static BkServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        SPStaticUtils.clear(); // utilcode keeps the preferences of the test before: a fresh install has none
        SPStaticUtils.put("SP_KEY_API_BASE_URL", server.baseUrl());
        SPStaticUtils.put("SP_KEY_OSS_ENDPOINT", server.ossEndpoint());
    }
}
