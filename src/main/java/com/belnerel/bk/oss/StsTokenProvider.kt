/*
 * Supplies OSS federation credentials by fetching them from an STS server for the current user.
 * getFederationToken is the hook the SDK calls for credentials. It sends userId and the stored
 * access token as query parameters, passes the reply through decoder when one is set, and builds
 * an OSSFederationToken from the JSON when StatusCode is 200.
 */
package com.belnerel.bk.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.BkApp
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class StsTokenProvider(
    private var stsServerUrl: String
) : OSSAuthCredentialsProvider(stsServerUrl) {

    private var decoder: OSSAuthCredentialsProvider.AuthDecoder? = null

    override fun getFederationToken(): OSSFederationToken {
        try {
            var stsJson = ""
            val stsUrl = URL(stsServerUrl + "?userId=${BkApp.currUserId}&token=${SPStaticUtils.getString("SP_KEY_ACCESS_TOKEN")}")
            val conn = stsUrl.openConnection() as HttpURLConnection
            // Connect timeout of 10 s, given as 10000 ms.
            conn.connectTimeout = 10000
            stsJson = IOUtils.readStreamAsString(conn.inputStream, "utf-8")

            if (decoder != null) {
                stsJson = decoder!!.decode(stsJson)
            }

            val jsonObject = JSONObject(stsJson)
            val statusCode = jsonObject.getInt("StatusCode")
            if (statusCode == 200) {
                val ak = jsonObject.getString("AccessKeyId")
                val sk = jsonObject.getString("AccessKeySecret")
                val token = jsonObject.getString("SecurityToken")
                val expiration = jsonObject.getString("Expiration")
                return OSSFederationToken(ak, sk, token, expiration)
            } else {
                val errorCode = jsonObject.getString("ErrorCode")
                val errorMessage = jsonObject.getString("ErrorMessage")
                // A non-200 status becomes a ClientException carrying ErrorCode and ErrorMessage,
                // which the catch below wraps again as the cause of a new ClientException.
                throw ClientException("ErrorCode: $errorCode| ErrorMessage: $errorMessage")
            }

        } catch (e: Exception) {
            // Every failure, including network errors, JSON parsing errors and the non-200 case,
            // leaves this method as a ClientException.
            throw ClientException(e)
        }

    }

}
