/*
 * Holds the certificate material used to build TLS clients: root certificates and CRLs bundled as
 * assets, plus CRLs downloaded from distribution points and cached on disk. setup and refresh
 * start a background coroutine that loads the assets once and then retries the download until it
 * succeeds, storing the result as freshData. launchWithClient builds a TlsParams config that
 * prefers freshData, then assetData, then a fresh read of the assets, and hands a new Tls client
 * to the caller. Every certificate and CRL is turned into PEM text before use.
 */
package by.peltelin.avid.android.avidreader.terminal

import android.util.Base64
import android.util.Log
import by.peltelin.avid.android.avidreader.app.AppAssistant
import java.io.File
import java.io.StringWriter
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tls.Client
import tls.Tls

class CAStorage(private val appAssistant: AppAssistant) {

    companion object {
        private const val TAG = "CAStorage"

        private const val cacheDirName = "crlCache"

        private val rootCertFilenames = listOf(
            "kuc.cer",
            "root.cer",
            "kuc_62BNcDsS.cer"
        )
        private val crlFilenames = listOf(
            "kuc.crl",
            "ruc.crl",
            "crl1.crl",
            "crl2.crl",
            "crl3.crl",
            "crl4.crl",
            "crl5.crl",
            "crl6.crl"
        )

        /**
         * Downloaded in list order by updateCrls; if any single URL fails to download or convert,
         * that whole attempt fails and is retried.
         */
        private val cdpUrls = listOf(
            "https://nces.by/wp-content/uploads/certificates/pki/kuc.crl",
            "https://nces.by/wp-content/uploads/certificates/pki/ruc.crl",
            "http://crl-dev.example/ca/crl/stend-gossuok-root-2019.crl",
            "http://crl-dev.example/ca/crl/stend-gossuok-fl-2019.crl",
            "http://crl-dev.example/ca/crl/stend-gossuok-sub-2019.crl",
            "http://crl-dev.example/ca/crl/stend-gossuok-tech-2019.crl",
            "https://cdn.belpost.by/storage/file-manager/sertifikaty/otcert-kuc_LLkHK3ma.crl",
            "https://cdn.belpost.by/storage/file-manager/sertifikaty/otcert_CqBFm0co.crl"
        )
    }

    /**
     * Set once by loadAssets; it is skipped on later refreshes once non-null.
     */
    private var assetData: CaData? = null
    /**
     * Replaced as a whole on each successful updateCrls and takes precedence in the prepare*
     * methods.
     */
    private var freshData: CaData? = null

    fun setup() {
        refreshAssets()
    }

    fun refresh() {
        refreshAssets()
    }

    private fun refreshAssets() {
        // Each call launches its own coroutine, so calling refresh while an earlier retry loop is
        // still running starts a second, independent loop.
        CoroutineScope(Dispatchers.IO).launch {

            if (assetData == null) {
                loadAssets()
            }

            // Retry the download with a linearly growing delay until it succeeds
            var tries = 0
            val delaySeconds = 10L
            // The wait grows by 10 seconds per failure (10 s, 20 s, 30 s, …) with no cap, and the
            // loop ends only when updateCrls returns true.
            while (!updateCrls()) {
                ++tries
                val delay = delaySeconds * tries
                Log.i(TAG, "updateCrls - wait $delay seconds to the next attempt")
                delay(delay * 1000)
            }
        }
    }

    private fun updateCrls(): Boolean {
        Log.i(TAG, "updateCrls start")

        try {
            // An exception from any download or conversion skips the rest of the try block, so
            // freshData keeps its previous value and the method returns false.
            val crls = cdpUrls
                .map { appAssistant.downloadBinaryFile(it) }
                .map { generatePemCrl(it) }

            // A failed cache write is only logged; the downloaded CRLs are still kept in memory as
            // freshData.
            try {
                val crlCacheDir = File(appAssistant.context.cacheDir, cacheDirName)
                crlCacheDir.mkdir()
                // The old files are deleted first so the cache holds only the latest set; the
                // random names do not matter because loadCrlAsset reads every file in the
                // directory.
                crlCacheDir.listFiles()?.forEach { file -> file.delete() }
                for (crl in crls) {
                    val file = File(crlCacheDir, UUID.randomUUID().toString())
                    file.writeText(crl)
                }
            } catch (t: Throwable) {
                Log.e(TAG, "Save error", t)
            }

            val rootCAs = loadRootAsset()
            val subCAs = loadSubAsset()

            freshData = CaData(
                rootCAs,
                subCAs,
                crls
            )
            Log.i(TAG, "updateCrls: rootCAs=${rootCAs}")
            Log.i(TAG, "updateCrls: subCAs=${subCAs}")
            Log.i(TAG, "updateCrls: crls=${crls.size}")
        } catch (e: Exception) {
            Log.e(TAG, "Download error", e)
            appAssistant.toolApp.reportError(e)
            return false
        }

        return true
    }

    private fun loadAssets() {
        Log.i(TAG, "loadAssets start")
        val rootCAs = loadRootAsset()
        val subCAs = loadSubAsset()
        // These CRLs include any that a previous updateCrls left in the cache directory.
        val crls = loadCrlAsset()

        assetData = CaData(
            rootCAs,
            subCAs,
            crls
        )
        Log.i(TAG, "loadAssets: rootCAs=${rootCAs}")
        Log.i(TAG, "loadAssets: subCAs=${subCAs}")
        Log.i(TAG, "loadAssets: crls=${crls.size}")
    }

    /**
     * Reads only assetData and passes null for the sub-CA list; it returns an empty string until
     * loadAssets has finished.
     */
    fun getTLSParams(): String {
        return if (assetData != null) {
            val tlsParams = TlsParams(
                Pki(
                    assetData!!.rootCaAsset,
                    null,
                    assetData!!.crlAsset
                )
            )
            Json.encodeToString(tlsParams)
        } else {
            ""
        }
    }

    private fun loadRootAsset(): List<String> {
        return rootCertFilenames
            .map { appAssistant.readBinaryFromAsset(it) }
            .map { generatePemCertificate(it) }
    }

    private fun loadSubAsset(): List<String> {
        return emptyList()
    }

    private fun loadCrlAsset(): List<String> {
        val crlsFromAssets = crlFilenames
            .map { appAssistant.readBinaryFromAsset(it) }
            .map { generatePemCrl(it) }

        // listFiles returns null when the directory does not exist, which gives an empty list.
        val crlsFromCache =
            File(appAssistant.context.cacheDir, cacheDirName).listFiles()?.map { file ->
                file.readText()
            } ?: emptyList()

        return crlsFromAssets + crlsFromCache
    }

    /**
     * Runs on the caller's thread; if neither snapshot is set yet, the prepare* steps read the
     * assets from storage synchronously.
     */
    fun launchWithClient(operation: (Client) -> Unit) {
        launchWithConfig { cfg ->
            val cfgs = Json.encodeToString(cfg)
            Log.i(TAG, "launchWithClient: cfg=${cfgs}")
            val cfgb = cfgs.toByteArray(Charsets.US_ASCII)
            val client = Tls.newTLSClient(cfgb)
            operation(client)
        }
    }

    private fun launchWithConfig(operation: (TlsParams) -> Unit) {
        prepareRootCertificates { rootCAs ->
            prepareSubCertificates { subCAs ->
                prepareCrls { crls ->
                    Log.i(TAG, "launchWithConfig: rootCAs=${rootCAs}")
                    Log.i(TAG, "launchWithConfig: subCAs=${subCAs}")

                    // Each list comes from the same precedence chain, but freshData or assetData
                    // may have been swapped between the three prepare calls.
                    val cfg = TlsParams(Pki(rootCAs, subCAs, crls), null, null)
                    operation(cfg)
                }
            }
        }
    }

    private fun prepareRootCertificates(operation: (List<String>) -> Unit) {
        Log.i(TAG, "prepareRootCertificates")
        // Uses the downloaded set first, then the bundled one, and reads the assets again only
        // when neither has been loaded.
        operation(
            freshData?.rootCaAsset
                ?: assetData?.rootCaAsset
                ?: loadRootAsset()
        )

    }

    private fun prepareSubCertificates(operation: (List<String>) -> Unit) {
        Log.i(TAG, "prepareSubCertificates")
        operation(
            freshData?.subCaAsset
                ?: assetData?.subCaAsset
                ?: loadSubAsset()
        )

    }

    private fun prepareCrls(operation: (List<String>) -> Unit) {
        Log.i(TAG, "prepareCrls")
        operation(
            freshData?.crlAsset
                ?: assetData?.crlAsset
                ?: loadCrlAsset()
        )

    }

    // DER data starts with a SEQUENCE tag (0x30); anything else is taken as PEM text
    private fun generatePemCertificate(data: ByteArray): String {
        // An empty array throws IndexOutOfBoundsException here; inside updateCrls this is caught
        // and counts as a failed attempt.
        if (data[0] == 0x30.toByte()) {
            val header = "-----BEGIN CERTIFICATE-----"
            val footer = "-----END CERTIFICATE-----"
            return convertToPem(data, header, footer)
        } else {
            return String(data, Charsets.US_ASCII)
        }
    }

    private fun generatePemCrl(data: ByteArray): String {
        if (data[0] == 0x30.toByte()) {
            val header = "-----BEGIN X509 CRL-----"
            val footer = "-----END X509 CRL-----"
            return convertToPem(data, header, footer)
        } else {
            return String(data, Charsets.US_ASCII)
        }
    }

    /**
     * Base64.DEFAULT wraps its output every 76 characters and ends with a newline, so the footer
     * can be written straight after the encoded body.
     */
    fun convertToPem(data: ByteArray, header: String, footer: String): String {
        val pem = StringWriter()
        pem.write(header)
        pem.write("\n")
        pem.write(Base64.encode(data, Base64.DEFAULT).toString(Charsets.US_ASCII))
        pem.write(footer)
        pem.write("\n")
        return pem.toString()
    }
    /**
     * An immutable snapshot; updates replace the whole object instead of changing one of its
     * lists.
     */
    class CaData(
        val rootCaAsset: List<String>,
        val subCaAsset: List<String>,
        val crlAsset: List<String>
    )
}
