package by.peltelin.avid.android.avidreader.push

import android.content.Context
import android.util.Log
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Builds the OkHttp client of the push channel. No server certificate data is held here, so at
 * every [HttpsSecurityLevel] the server certificate must be one the system trusts.
 */
class OkHttpBuilder(context: Context, private val tag: String) {

    private val builder = OkHttpClient.Builder()
    private var securityLevel = HttpsSecurityLevel.MAX

    fun cookieJar(cookieJar: CookieJar): OkHttpBuilder {
        builder.cookieJar(cookieJar)
        return this
    }

    fun logger(logging: HttpLoggingInterceptor): OkHttpBuilder {
        builder.addInterceptor(logging)
        return this
    }

    fun securityLevel(level: HttpsSecurityLevel): OkHttpBuilder {
        securityLevel = level
        return this
    }

    fun build(): OkHttpClient {
        Log.d(tag, "OkHttpBuilder.build: securityLevel=$securityLevel")
        return builder.build()
    }
}
