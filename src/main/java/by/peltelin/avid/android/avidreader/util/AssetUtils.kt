/*
 * Computes a Belt digest of each native library in a fixed list and returns a map from file name
 * to hex string. Each name is first opened in the app's native library directory; if that fails,
 * the same name is opened as a non-asset file descriptor inside the package. Files are read in
 * 4096-byte chunks into one MessageDigest. A library that neither route can open is left out of
 * the map.
 */
package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.content.res.AssetFileDescriptor

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest

object AssetUtils {

    fun calcLibHashes(ctx: Context): Map<String, String> {
        // getInstance throws NoSuchAlgorithmException when no installed provider offers this
        // algorithm.
        val md = MessageDigest.getInstance("Belt")
        val buffer = ByteArray(4096)
        val res = mutableMapOf<String, String>()
        var descriptor: AssetFileDescriptor? = null

        // One digest object serves every library and is reset at the start of each iteration.
        assetsLibs.forEach { lib ->
            md.reset()
            var fis: FileInputStream? = null
            try {
                // FileNotFoundException is swallowed, leaving fis null so that the package
                // fallback runs.
                fis = FileInputStream(ctx.applicationInfo.nativeLibraryDir + "/" + lib)
            } catch (e: FileNotFoundException) {
            }
            // Fall back to the copy packed inside the APK
            if (fis == null) {
                try {
                    descriptor = ctx.assets.openNonAssetFd(lib)
                    descriptor?.run {
                        fis = createInputStream()
                    }
                } catch (e: IOException) {
                    descriptor = null
                }
            }
            fis?.run {
                do {
                    val read = read(buffer)
                    if (read > 0) {
                        // A short read hashes only the bytes read; for example, a 5000-byte file
                        // gives one full 4096-byte update, then a 904-byte slice.
                        if (read != 4096)
                            md.update(buffer.slice(0..read - 1).toByteArray())
                        else
                            md.update(buffer)
                    }
                } while (read > 0)

                // digest() also resets md, so nothing carries over to the next library.
                val curHash = md.digest()
                res[lib] = CommonUtils.toHex(curHash)

                close()
                descriptor?.close()
            }
        }

        return res
    }

    private var assetsLibs = listOf(
        "libavc.so",
        "libavcext.so",
        "libavconscrypt_jni.so",
        "libavcryptokibignmt.so",
        "libc++_shared.so",
        "libcrypto.so.1.0.0.so",
        "libiconv.so",
        "libpkcs11.so",
        "libssl.so.1.0.0.so",
        "libstbake.so"
    )
}
