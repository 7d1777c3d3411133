package com.belnerel.bk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.bean.net.BookAddModifyResult;
import com.belnerel.bk.bean.net.LoginResult;
import com.belnerel.bk.db.table.Book;
import com.belnerel.bk.db.table.BookSet;
import com.belnerel.bk.net.ApiResult;
import com.belnerel.bk.net.ApiService;
import com.belnerel.bk.sync.SyncJsonObject;
import com.blankj.utilcode.util.SPStaticUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class BackendTest extends ServerTestBase {
    private final ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private ApiService api;

    @Before
    public void client() {
        api = new Retrofit.Builder().baseUrl(SPStaticUtils.getString("SP_KEY_API_BASE_URL"))
                .addConverterFactory(JacksonConverterFactory.create(json))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService.class);
    }

    private LoginResult login(String openId) {
        return api.loginByWx(openId, "", "n", "", "1", "").blockingFirst().getData();
    }

    private SyncJsonObject.SyncData sync(LoginResult user, long version) throws Exception {
        String body = api.syncData(user.getUserId(), user.getGroupId(), version).execute().body().string();
        return json.readValue(body, SyncJsonObject.class).getSyncData();
    }

    @Test
    public void bookOfSameNameIsRefused() throws Exception {
        LoginResult user = login("wx-book");
        BookSet set = sync(user, 0).getBookSetList().get(0);
        Book book = new Book();
        book.setBookId("b1");
        book.setName("进货账");
        book.setBookSetId(set.getBookSetId());
        book.setGroupId(set.getGroupId());
        book.setUserId(user.getUserId());
        ApiResult<BookAddModifyResult> added = api.addBook(book).blockingGet();
        assertFalse(added.getData().getHasSameNameBook());
        long version = added.getData().getBook().getVersion();
        book.setBookId("b2");
        assertTrue(api.addBook(book).blockingGet().getData().getHasSameNameBook());
        assertEquals("b1", sync(user, version - 1).getBookList().get(0).getBookId());
        assertEquals(1, sync(user, version - 1).getBookList().size());
    }

    @Test
    public void imageUploadedThenDownloaded() throws Exception {
        LoginResult user = login("wx-image");
        String sts = server.stsUrl() + "?userId=" + user.getUserId() + "&token=" + user.getToken();
        String endpoint = SPStaticUtils.getString("SP_KEY_OSS_ENDPOINT");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(URI.create(endpoint).getAuthority());
        OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), endpoint, new OSSAuthCredentialsProvider(sts), conf);
        PutObjectRequest put = new PutObjectRequest("bk-images", "a.jpg", "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        put.setCRC64(OSSRequest.CRC64Config.YES);
        oss.putObject(put);
        GetObjectRequest get = new GetObjectRequest("bk-images", "a.jpg");
        get.setCRC64(OSSRequest.CRC64Config.YES);
        assertEquals("jpeg bytes", new String(IOUtils.readStreamAsBytesArray(oss.getObject(get).getObjectContent()), StandardCharsets.UTF_8));
    }
}
