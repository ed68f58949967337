/*
 * Checks whether the device can authenticate with a strong biometric or the device credential, and
 * manages AES keys in the Android Keystore. Each key's alias is KEY_NAME plus a caller tag.
 * generateKey(tag) creates a key that needs user authentication, getSecretKey(tag) loads it back,
 * the two cipher helpers wrap it for AES/CBC/PKCS7, and clearSecretKey(tag) deletes it. The same
 * tag must reach each call so they all address one entry. The IV from an encrypt cipher must be
 * kept for the matching decrypt.
 */
package by.peltelin.avid.android.avidreader.util

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

object BiometricUtil {
    const val TAG: String = "BiometricUtil"
    /**
     * This is the prefix of every keystore alias; the appended tag keeps keys for different
     * callers in separate entries.
     */
    private const val KEY_NAME: String = "PIN_KEY"

    /**
     * These are the results of getBiometricAvailability. BaUnavailable also stands for any status
     * code that function does not match.
     */
    enum class BiometricAvailability {
        BaSuccess,
        BaNoHardware,
        BaUnavailable,
        BaNoneEnrolled
    }

    /**
     * What a prompt that reads a stored PIN allows: a strong biometric or the device credential.
     * API 28-29 take no strong biometric with the device credential, a weak one instead.
     */
    val promptAuthenticators: Int
        get() = (if (Build.VERSION.SDK_INT in Build.VERSION_CODES.P..Build.VERSION_CODES.Q) BiometricManager.Authenticators.BIOMETRIC_WEAK
            else BiometricManager.Authenticators.BIOMETRIC_STRONG) or BiometricManager.Authenticators.DEVICE_CREDENTIAL

    /**
     * Always queries the strong biometric plus device credential combination, whatever
     * promptAuthenticators yields on this API level, and logs each outcome before mapping it.
     */
    fun getBiometricAvailability(context: Context): BiometricAvailability {
        val biometricManager = BiometricManager.from(context)
        return when (biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Log.d("BiometricUtil", "App can authenticate using biometrics.")
                BiometricAvailability.BaSuccess
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Log.e("BiometricUtil", "No biometric features available on this device.")
                BiometricAvailability.BaNoHardware
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Log.e("BiometricUtil", "Biometric features are currently unavailable.")
                BiometricAvailability.BaUnavailable
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Log.e("BiometricUtil", "Biometric features not enrolled yet.")
                BiometricAvailability.BaNoneEnrolled
            }
            else -> {
                // Any status not matched above is reported the same way as a temporarily
                // unavailable sensor.
                Log.e("BiometricUtil", "Biometric features status unknown.")
                BiometricAvailability.BaUnavailable
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
        // The AndroidKeyStore provider keeps the generated key under the spec's alias. The key
        // returned by generateKey below is discarded, and callers fetch it again by alias through
        // getSecretKey.
        val keyGenerator = KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }

    fun generateKey(tag: String) {
        // The alias is KEY_NAME plus the tag, so tag "A" gives "PIN_KEYA". The key is limited to
        // encrypt and decrypt with CBC and PKCS7 padding, which must match the transformation the
        // cipher helpers build.
        val builder = KeyGenParameterSpec.Builder(
                KEY_NAME + tag,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(true)
            
        // The key is usable for 10 seconds after the user authenticates. From API 30 that window
        // can be opened by a strong biometric or the device credential; older levels set only the
        // window, through the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(
                10, KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL)
        } else {
            @Suppress("DEPRECATION")
            builder.setUserAuthenticationValidityDurationSeconds(10)
        }

        generateSecretKey(builder.build())
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getEncryptCipher(key: Key): Cipher {
        val algorithm = KeyProperties.KEY_ALGORITHM_AES
        val blockMode = KeyProperties.BLOCK_MODE_CBC
        val padding = KeyProperties.ENCRYPTION_PADDING_PKCS7
        // This yields "AES/CBC/PKCS7Padding", which must agree with the block mode and padding the
        // key was generated with.
        val transformation = "$algorithm/$blockMode/$padding"

        val cipher = Cipher.getInstance(transformation)
        // No IV is passed, so the cipher creates a random one. Read cipher.iv after init and store
        // it, because getDecryptCipher needs the same bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key)

        return cipher
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    fun getDecryptCipher(key: Key, iv: ByteArray): Cipher {
        val algorithm = KeyProperties.KEY_ALGORITHM_AES
        val blockMode = KeyProperties.BLOCK_MODE_CBC
        val padding = KeyProperties.ENCRYPTION_PADDING_PKCS7
        val transformation = "$algorithm/$blockMode/$padding"

        val cipher = Cipher.getInstance(transformation)
        // iv must be the 16 bytes taken from the encrypting cipher. A different IV of that length
        // does not fail here; it corrupts the first 16 bytes of the decrypted text.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))

        return cipher
    }

    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Returns the key that generateKey made for the same tag. If the alias has no entry, getKey
     * yields null and the cast throws rather than returning null.
     */
    fun getSecretKey(tag: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        // Before the keystore can be accessed, it must be loaded.
        return keyStore.getKey(KEY_NAME + tag, null) as SecretKey
    }

    fun clearSecretKey(tag: String) {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Removes the key for this tag. A later getSecretKey with the same tag fails until
        // generateKey runs again.
        keyStore.deleteEntry(KEY_NAME + tag)
    }
}
