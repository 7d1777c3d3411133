/*
 * Checks the session state BkApp keeps, against the in-process backend. A seeded visitor becomes
 * the signed-in user after a server login, and a book added and made current on the server arrives
 * locally after a sync. The login helper stores the user id and token in preferences before
 * syncing, so every later API call and sync in a test runs as that user.
 */
package com.belnerel.bk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.bean.net.LoginResult;
import com.belnerel.bk.db.BkDb;
import com.belnerel.bk.db.GenerateDefUserData;
import com.belnerel.bk.db.table.Book;
import com.belnerel.bk.db.table.UserExtra;
import com.belnerel.bk.sync.SyncHelper;
import com.blankj.utilcode.util.SPStaticUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session rules BkApp and SyncHelper carry: visitor or signed-in user, current book, sync since a version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BkApp.class)
public class CoreRulesTest extends ServerTestBase {

    /**
     * Stores the returned id and token under the preference keys, then syncs that user's group;
     * the sync must succeed before any assertion reads BkApp's current user.
     */
    private LoginResult login(String openId) {
        LoginResult r = BkApp.getApiService().loginByWx(openId, "", "n", "", "1", "").blockingFirst().getData();
        SPStaticUtils.put("SP_KEY_USER_ID", r.getUserId());
        SPStaticUtils.put("SP_KEY_ACCESS_TOKEN", r.getToken());
        assertTrue(SyncHelper.syncData(r.getUserId(), r.getGroupId()));
        return r;
    }

    @Test
    public void visitorUntilSignedIn() {
        // Seeding the visitor first shows that the current group comes from the visitor's extra
        // until sign-in replaces it with the server's group.
        GenerateDefUserData.INSTANCE.generateDefUserData().blockingGet();
        assertTrue(BkApp.getCurrUser().userIsVisitor());
        assertEquals(BkApp.getCurrUser().getUserExtra().getCurrGroupId(), BkApp.getCurrGroupId());
        LoginResult r = login("wx-core-1");
        assertFalse(BkApp.getCurrUser().userIsVisitor());
        assertEquals(r.getUserId(), BkApp.getCurrUserId());
        assertEquals(r.getGroupId(), BkApp.getCurrGroupId());
    }

    @Test
    public void bookSwitchAndSyncSinceVersion() {
        LoginResult r = login("wx-core-2");
        UserExtra extra = BkApp.getCurrUser().getUserExtra();
        // The sync version before the change; the sync after the server writes must raise it,
        // which shows the new data was pulled since this version.
        long version = BkDb.getInstance().syncDao().getLastSyncSucTime(r.getUserId(), r.getGroupId());
        Book book = new Book();
        book.setBookId("core-book");
        book.setName("进货账");
        book.setBookSetId(extra.getCurrBookSetId());
        book.setUserId(r.getUserId());
        book.setGroupId(r.getGroupId());
        assertTrue(BkApp.getApiService().addBook(book).blockingGet().isResultOk());
        // The current book is changed only on the server's copy of the extra, so the final
        // assertion proves the sync brought it back into the local user.
        extra.setCurrBookId("core-book");
        assertTrue(BkApp.getApiService().updateUserExtra(extra).blockingGet().isResultOk());
        assertTrue(SyncHelper.syncData(r.getUserId(), r.getGroupId()));
        assertTrue(BkDb.getInstance().syncDao().getLastSyncSucTime(r.getUserId(), r.getGroupId()) > version);
        assertEquals("core-book", BkDb.getInstance().bookDao().queryForBookId("core-book").blockingGet().getBookId());
        assertEquals("core-book", BkApp.getCurrUser().getUserExtra().getCurrBookId());
    }
}
