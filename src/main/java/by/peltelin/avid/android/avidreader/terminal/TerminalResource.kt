/*
 * Keeps the catalogue of known terminal endpoints and the JSON bookkeeping of API keys per
 * terminal. Lookups go through a fixed map indexed by terminal key, or build an ad hoc Resource
 * from a bare URL. Each Resource works out its endpoint URLs once, at construction, and picks its
 * display name from the device language. The companion's key helpers all work on one JSON string
 * holding a RegisterApiKeys list: callers pass the current string in and store the returned one,
 * since nothing here keeps that state. Adding a key first deletes the terminal's old entries, so
 * after each add the list holds at most one entry per terminal.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.content.Context

import by.peltelin.avid.android.avidreader.db.ApiKey
import by.peltelin.avid.android.avidreader.db.RegisterApiKeys
import by.peltelin.avid.android.avidreader.util.CommonUtils

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TerminalResource(private val context: Context) {

    /**
     * Returns null for any key not in the static list; as a plain map lookup, the match is exact
     * and case-sensitive.
     */
    fun getResource(key: String): Resource? = staticTerminals[key]

    fun getResourceByUrl(url: String): Resource {
        return Resource(
            key = url,
            nameEn = "OAUTH Terminal ${url.hashCode()}",
            nameRu = "OAUTH Terminal ${url.hashCode()}",
            nameBy = "OAUTH Terminal ${url.hashCode()}",
            apiUrl = url,
            webSocketAvailable = false,
            apiVersion = ""
        )
    }

    /**
     * Immutable description of one terminal; apiUrl and apiVersion are used at construction and
     * kept only inside the four derived URLs.
     */
    class Resource (
        val key: String,
        private val nameEn: String,
        private val nameRu: String,
        private val nameBy: String,
        apiUrl: String,
        val webSocketAvailable: Boolean,
        apiVersion: String = "/v1"
    ) {
        val registerUrl: String = apiUrl + apiVersion + "/register"
        val detachUrl: String = apiUrl + apiVersion + "/detach"
        val pushChannelUrl: String = apiUrl + apiVersion + "/pushchannel"
        val deleteSessionUrl: String = apiUrl + apiVersion + "/session"

        /**
         * Maps the current locale's language code to a name: "be" picks nameBy, "ru" picks nameRu,
         * and any other code falls back to nameEn.
         */
        fun extractNameLocalized(context: Context): String {
            return when(CommonUtils.getCurrentLocaleLanguage(context)) {
                "be" -> nameBy
                "ru" -> nameRu
                else -> nameEn
            }
        }
    }

    companion object {
        /**
         * Every entry here uses the default "/v1" apiVersion, and only the "oauth-bio" entry has
         * webSocketAvailable set to true.
         */
        private val staticTerminalList = listOf(
            Resource(key = "dev-oauth-alpha", nameEn = "OAUTH Alpha Terminal #1",
                nameRu = "OAUTH Alpha Терминал #1", nameBy = "OAUTH Alpha Тэрмінал #1",
                apiUrl = "https://oauth.alpha.vendor.example/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "dev-sign-alpha", nameEn = "Sign Alpha Terminal #1",
                nameRu = "Sign Alpha Терминал #1", nameBy = "Sign Alpha Тэрмінал #1",
                apiUrl = "https://oauth.alpha.vendor.example/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "dev-oauth-beta", nameEn = "OAUTH Beta Terminal #2",
                nameRu = "OAUTH Beta Терминал #2", nameBy = "OAUTH Beta Тэрмінал #2",
                apiUrl = "https://oauth.dev.vendor.example/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "dev-sign-beta", nameEn = "Sign Beta Terminal #1",
                nameRu = "Sign Beta Терминал #1", nameBy = "Sign Beta Тэрмінал #1",
                apiUrl = "https://oauth.dev.vendor.example/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "oauth-bio", nameEn = "OAUTH BIO Test Terminal #0",
                nameRu = "OAUTH BIO Test Терминал #0", nameBy = "OAUTH BIO Test Тэрмінал #0",
                apiUrl = "http://oauthbio.vendor.example:8484/api/idcard/mobile",
                webSocketAvailable = true
            ),
            Resource(key = "msi-oauth-prod", nameEn = "OAuth Terminal MSI",
                nameRu = "OAuth Терминал МСИ", nameBy = "OAuth Тэрмінал МСI",
                apiUrl = "https://oauth.raschet.by/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "msi-sign-prod", nameEn = "Sign Terminal MSI",
                nameRu = "Sign Терминал МСИ", nameBy = "Sign Тэрмінал МСI",
                apiUrl = "https://oauth.raschet.by/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "msi-oauth-test", nameEn = "OAuth Terminal test MSI",
                nameRu = "OAuth Терминал тест МСИ", nameBy = "OAuth Тэрмінал тест МСI",
                apiUrl = "https://toauth.raschet.by/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "msi-sign-test", nameEn = "Sign Terminal test MSI",
                nameRu = "Sign Терминал тест МСИ", nameBy = "Sign Тэрмінал тест МСI",
                apiUrl = "https://oauth.raschet.by/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "msi-oauth-avprod", nameEn = "OAuth Terminal VENDOR",
                nameRu = "OAuth Терминал ВЕНДОР", nameBy = "OAuth Тэрмінал ВЕНДОР",
                apiUrl = "https://oauth.test.vendor.example/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "msi-sign-avprod", nameEn = "Sign Terminal VENDOR",
                nameRu = "Sign Терминал ВЕНДОР", nameBy = "Sign Тэрмінал ВЕНДОР",
                apiUrl = "https://oauth.test.vendor.example/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "msi-oauth-avtest", nameEn = "OAuth Terminal test VENDOR",
                nameRu = "OAuth Терминал тест ВЕНДОР", nameBy = "OAuth Тэрмінал тест ВЕНДОР",
                apiUrl = "https://toauth.raschet.by/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "msi-sign-avtest", nameEn = "Sign Terminal тест VENDOR",
                nameRu = "Sign Терминал тест ВЕНДОР", nameBy = "Sign Тэрмінал тест ВЕНДОР",
                apiUrl = "https://toauth.raschet.by/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "belpost-oauth-test", nameEn = "Belpost OAUTH Test Terminal",
                nameRu = "Belpost OAUTH Test Терминал", nameBy = "Belpost OAUTH Test Тэрмінал",
                apiUrl = "https://test-oauth.belpost.by/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "belpost-sign-test", nameEn = "Belpost Sign Test Terminal",
                nameRu = "Belpost Sign Test Терминал", nameBy = "Belpost Sign Test Тэрмінал",
                apiUrl = "https://test-oauth.belpost.by/api/sign/mobile",
                webSocketAvailable = false
            ),
            Resource(key = "belpost-oauth-prod", nameEn = "Belpost OAUTH Terminal",
                nameRu = "Belpost OAUTH Терминал", nameBy = "Belpost OAUTH Тэрмінал",
                apiUrl = "https://oauth.belpost.by/oauth/module/auth/mobileapp",
                webSocketAvailable = false
            ),
            Resource(key = "belpost-sign-prod", nameEn = "Belpost Sign Terminal",
                nameRu = "Belpost Sign Терминал", nameBy = "Belpost Sign Тэрмінал",
                apiUrl = "https://oauth.belpost.by/api/sign/mobile",
                webSocketAvailable = false
            )
        )

        /**
         * associateBy keeps the last element for a repeated key, so a repeated key in the list
         * would hide the earlier entry from getResource.
         */
        private val staticTerminals = staticTerminalList.associateBy(Resource::key)

        /**
         * Equals the key of the only static entry whose webSocketAvailable is true.
         */
        const val EMPTY_SERVER_ID = "oauth-bio"

        /**
         * Returns the empty string for null or empty input and when no entry matches; isGoodApiKey
         * reads that as not registered. If several entries share the terminal, only the first
         * one's key is returned. Malformed JSON makes Json.decodeFromString throw rather than
         * return empty.
         */
        fun getRegisteredApiKey(apiKeys: String?, terminal: String): String {
            if (!apiKeys.isNullOrEmpty()) {
                val r: RegisterApiKeys = Json.decodeFromString(apiKeys)
                val f = r.register.filter { it.terminal == terminal }
                if (f.isNotEmpty()) {
                    return f[0].apiKey
                }
            }
            return ""
        }

        fun addRegisteredApiKey(apiKeys: String?, terminal: String, key: String): String {
            // Removing the terminal's entries first keeps one entry per terminal. For example,
            // adding key "2" for terminal "a" to a list that already holds "a" with "1" leaves a
            // single "a" entry with "2", placed at the end of the list.
            val rr = deleteRegisteredApiKey(apiKeys, terminal)
            val r = if (!rr.isNullOrEmpty()) {
                Json.decodeFromString<RegisterApiKeys>(rr)
            } else {
                RegisterApiKeys(emptyList())
            }
            return Json.encodeToString(
                RegisterApiKeys(
                    register = r.register + listOf(ApiKey(
                        terminal = terminal,
                        apiKey = key
                    ))
                )
            )
        }

        /**
         * Drops every entry for the terminal, not only the first, and keeps the rest in order. It
         * always returns an encoded document, so null or empty input comes back as an encoded
         * empty list rather than an empty string.
         */
        fun deleteRegisteredApiKey(apiKeys: String?, terminal: String): String {
            val r = if (!apiKeys.isNullOrEmpty()) {
                Json.decodeFromString<RegisterApiKeys>(apiKeys)
            } else {
                RegisterApiKeys(emptyList())
            }
            return Json.encodeToString(
                RegisterApiKeys(
                    register = r.register.filter { it.terminal != terminal }
                )
            )
        }

        /**
         * An entry stored with an empty apiKey counts as not registered, since only a non-empty
         * result passes.
         */
        fun isGoodApiKey(apiKeys: String?, terminal: String): Boolean
                = getRegisteredApiKey(apiKeys, terminal).isNotEmpty()
    }
}
