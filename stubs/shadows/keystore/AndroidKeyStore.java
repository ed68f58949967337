// Stand-in for Android's "AndroidKeyStore" security provider, a part of the phone (keys held in its
// secure hardware) that the JVM lacks and Robolectric does not supply: AES keys made from a
// KeyGenParameterSpec and kept under its alias for the run, and the AES/CBC/PKCS7Padding cipher
// that Android uses with them. It does not ask for the user's authentication that a key may require.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Registers a keystore, an AES key generator and an AES/CBC cipher, all sharing the static KEYS
 * map. A key the generator makes is what the store returns under its alias, and what the cipher is
 * then given. The cipher wraps the JVM's AES/CBC/PKCS5Padding, which is the same scheme for
 * 16-byte blocks.
 */
public class AndroidKeyStore extends Provider {
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "stand-in for Android's key store");
        // Each new provider empties the map, so keys last only until the provider is made again,
        // unlike Android, where they outlive the app's process.
        KEYS.clear();
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", AesCbcCipher.class.getName());
    }

    public static class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // The key is always 256 bits, whatever key size, purposes or modes the spec sets,
                // which Android would honour and enforce.
                generator.init(256);
                SecretKey key = generator.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Gives the plain JVM key, whose bytes can be read, unlike Android's key, whose
            // getEncoded gives null.
            return KEYS.get(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }

    /** PKCS#7 padding of 16-byte blocks is what the JVM calls PKCS5Padding. */
    public static class AesCbcCipher extends CipherSpi {
        private final Cipher cipher;

        public AesCbcCipher() throws Exception {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(input, offset, len, output, outOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, len, output, outOffset);
        }
    }
}
