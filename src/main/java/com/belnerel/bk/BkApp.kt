/*
 * Keeps process-wide state in the companion as cached singletons: the context, a JSON mapper, the
 * current user and group from SPStaticUtils and BkDb, the Retrofit API client and the OSS client.
 * onCreate must run first, because baseUrl and the OSS client read appContext. On each read, every
 * cached value is checked against its key: the user against SP_KEY_USER_ID, the group against
 * currGroupId, and the API client against the base URL. apiService drops the OSS client whenever
 * it rebuilds, so the OSS client is rebuilt after a base URL change.
 */
package com.belnerel.bk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Group
import com.belnerel.bk.db.table.GroupMemberNew
import com.belnerel.bk.db.table.User
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.db.table.UserVip
import com.belnerel.bk.net.ApiHeader
import com.belnerel.bk.net.ApiService
import com.belnerel.bk.oss.OssImageUploader
import com.belnerel.bk.oss.StsTokenProvider
import com.belnerel.bk.util.OssImageLoader
import com.belnerel.bk.util.RxBus
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.shengyi.bk.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import java.net.URI

class BkApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // This is set before anything else so the getters that need a Context can use it; reading
        // the lateinit before this throws.
        appContext = this
        Utils.init(this)
    }

    /**
     * WorkManager (image upload) is set up on first use with the default configuration.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private const val OSS_BUCKET = "bk-images"

        @JvmStatic
        lateinit var appContext: Context
            private set

        @JvmStatic
        val objectMapper: ObjectMapper = ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        @JvmStatic
        val mainHandler: Handler
            get() = Handler(Looper.getMainLooper())

        @JvmStatic
        val eventBus: RxBus by lazy { RxBus() }

        private var user: User? = null
        private var group: Group? = null
        private var apiBaseUrl: String? = null
        private var api: ApiService? = null
        private var oss: OSS? = null

        /**
         * The signed-in (or visitor) user of SP_KEY_USER_ID, with its extra and VIP rows. The object
         * is kept until the stored user id changes, so its userExtra is shared by all callers.
         */
        @JvmStatic
        val currUser: User
            get() {
                // The stored id is only the cache key: a miss reloads through getCurrUser, which
                // takes no id.
                val userId = SPStaticUtils.getString("SP_KEY_USER_ID")
                val cached = user
                if (cached != null && cached.userId == userId) {
                    return cached
                }
                val db = BkDb.getInstance()
                val loaded = db.userDao().getCurrUser()
                // Missing rows become fresh UserExtra and UserVip objects for that user id, so
                // both are non-null after this.
                loaded.userExtra = db.userExtraDao().getUserExtra(loaded.userId) ?: UserExtra(loaded.userId)
                loaded.userVip = db.userVipDao().getUserVip(loaded.userId) ?: UserVip(loaded.userId)
                user = loaded
                return loaded
            }

        @JvmStatic
        val currUserId: String
            get() = currUser.userId

        @JvmStatic
        val currGroupId: String
            get() = currUser.userExtra.currGroupId

        @JvmStatic
        var currGroup: Group
            get() {
                val groupId = currGroupId
                val cached = group
                if (cached != null && cached.groupId == groupId) {
                    return cached
                }
                val loaded = BkDb.getInstance().groupDao().getGroupById(groupId)
                group = loaded
                return loaded
            }
            set(value) {
                // A group set here is returned only while its groupId equals currGroupId; e.g.
                // setting g2 while currGroupId is g1 makes the next read reload g1 from the
                // database.
                group = value
            }

        @JvmStatic
        var currGroupMember: GroupMemberNew? = null

        /**
         * Drops the kept user, so the next read loads the rows written by a sync.
         */
        internal fun clearCurrUser() {
            // Clearing group too makes currGroup reload even when the new user's currGroupId is
            // unchanged.
            user = null
            group = null
        }

        private fun baseUrl(): String {
            val url = SPStaticUtils.getString("SP_KEY_API_BASE_URL", "")
            return if (url.isNullOrEmpty()) appContext.getString(R.string.api_base_url) else url
        }

        @JvmStatic
        val apiService: ApiService
            get() {
                val url = baseUrl()
                val cached = api
                if (cached != null && url == apiBaseUrl) {
                    return cached
                }
                val client = OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val builder = chain.request().newBuilder()
                            // A new ApiHeader builds the headers for every request, and header()
                            // replaces any header of the same name that the request already had.
                            for ((name, value) in ApiHeader().buildHeaders()) {
                                builder.header(name, value)
                            }
                            chain.proceed(builder.build())
                        }
                        .build()
                // Retrofit rejects a base URL that doesn't end in a slash.
                val service = Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiService::class.java)
                api = service
                apiBaseUrl = url
                // Dropping the OSS client makes ossClient build a new one against the new base
                // URL.
                oss = null
                return service
            }

        /**
         * The object store is reached at SP_KEY_OSS_ENDPOINT (else the server's base URL), and its
         * STS token at the server's sts/getToken.
         */
        private fun ossClient(): OSS {
            // This is read only for its effects: it sets apiBaseUrl and clears oss if the base URL
            // changed, which makes the non-null assertion below hold.
            apiService
            val cached = oss
            if (cached != null) {
                return cached
            }
            val url = apiBaseUrl!!
            val endpoint = SPStaticUtils.getString("SP_KEY_OSS_ENDPOINT", "").ifEmpty { url }
            val conf = ClientConfiguration()
            conf.ipWithHeader = URI.create(endpoint).authority
            // The token URL is the base URL plus sts/getToken, so a base URL ending in /api/ gives
            // /api/sts/getToken; this relies on the trailing slash.
            val client = OSSClient(appContext, endpoint, StsTokenProvider(url + "sts/getToken"), conf)
            oss = client
            return client
        }

        @JvmStatic
        val imageUploader: OssImageUploader
            get() = OssImageUploader(ossClient(), OSS_BUCKET)

        @JvmStatic
        val ossImageLoader: OssImageLoader
            get() = OssImageLoader(ossClient(), OSS_BUCKET)
    }
}
