package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

/**
 * Read-only key store over the PKCS#11 engine. Every alias is sent to the engine with
 * ",nocache=true" appended. Aliases are recorded as lookups succeed.
 */
public class AvKeyStoreNoCache extends KeyStoreSpi {

	private List<String> certEntries = new ArrayList<String> ();
	private List<String> keyEntries = new ArrayList<String> ();
	private Set<String> allEntries = new HashSet<String> ();

	private static final String OPERATION_NOT_SUPPORTED = "Operation not supported";
	private static final String READ_ONLY_MSG = "Read only token";

	private static final String UNABLE_TO_READ_PRIVATE_KEY_MSG = "Unable to read private key from smart card";

	/**
	 * Returns an enumeration of the alias names of the keys in the store.
	 */
	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(allEntries);
	}

	/**
	 * Returns the number of entries in the KeyStore.
	 */
	@Override
	public int engineSize() {
		return allEntries.size();
	}

	/**
	 * Returns true if the entry specified by the given alias exists
	 */
	@Override
	public boolean engineContainsAlias(String alias) {
		return allEntries.contains(alias);
	}

	/**
	 * Returns a Certificate for the given alias and null
	 * if there is no certificate associated with the given alias.
	 */
	@Override
	public Certificate engineGetCertificate(String alias) {

		String engineAlias = addNoCacheSuffix(alias);
		OpenSSLEngine engine  = AvProvider.getPKCS11Engine();
		// The engine returns a native certificate handle, and 0 means no certificate for this
		// alias. The handle is freed right after encoding, so it is not used past this point.
		long x509 = NativeCrypto.ENGINE_stb_load_cert_ctrl(engine.getContext(), engineAlias);
		if (x509 == 0) {
			return null;
		}
		Certificate cert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			byte[] encoded = NativeCrypto.i2d_X509(x509);
			NativeCrypto.X509_free(x509);
			if (encoded == null || encoded.length == 0) {
				return null;
			}
			cert = cf.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		// The alias is recorded as given, without the ",nocache=true" suffix.
		if (!certEntries.contains(alias)) {
			certEntries.add(alias);
		}
		if (!allEntries.contains(alias)) {
			allEntries.add(alias);
		}
		return cert;
	}
	
	private String addNoCacheSuffix(String alias) {

		if (alias == null) {
			return alias;
		}
		return alias + ",nocache=true";
	}

	/**
	 * Not supported 
	 */
	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Returns the certificate chain associated with the given alias. 
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// Always a one-element array. If no certificate is found, that single element is null.
		return new X509Certificate[] { (X509Certificate)engineGetCertificate(alias) };
	}

	/**
	 * Not supported 
	 */
	@Override
	public Date engineGetCreationDate(String alias) {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Returns the private key, or the secret key for aliases starting with "secret,"
	 * @param alias - the keystore URL to create private key.  
	 * @param password -  the password
	 */
	@Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {

		String engineAlias = addNoCacheSuffix(alias);
		// Key loading is serialized per store instance; certificate lookups are not.
		synchronized (this) {
			// Secret keys do not go through the private-key path and are not recorded as entries.
			// For example, "secret,k1" becomes "secret,k1,nocache=true", and "k1,nocache=true" is
			// passed on after the 7-character prefix is cut.
			if (engineAlias.startsWith("secret,")) {
				return loadSecretKey(engineAlias.substring(7), password);
			}
			OpenSSLKey k = loadPrivateKey(engineAlias, password);
			if (k != null) {
				if (!keyEntries.contains(alias)) {
					keyEntries.add(alias);
				}
				if (!allEntries.contains(alias)) {
					allEntries.add(alias);
				}
				return k.getPrivateKey();
			}
			return null;
		}
	}

	/**
	 * Returns true if the alias is known.
	 */
	@Override
	public boolean engineIsCertificateEntry(String alias) {
		// Every known alias counts as both a certificate entry and a key entry.
		return engineContainsAlias(alias);
	}

	/**
	 * Returns true if the alias is known.
	 */
	@Override
	public boolean engineIsKeyEntry(String alias) {
		return engineContainsAlias(alias);
	}

	/**
	 * Loads the aliases from the personal store index; the stream is ignored.
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {

		OpenSSLEngine engine  = AvProvider.getPKCS11Engine();
		engine.getContext();
		PersonalStoreIndex psi = new PersonalStoreIndex();
		psi.load(PersonalStoreIndex.getIndexFile());
		// The input stream and password are ignored. Entries are only ever added, so loading again
		// merges into the existing set.
		for (String si : psi.getEntries()) {
			allEntries.add(si);
		}
	}

	/**
	 * Not supported 
	 */
	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new UnsupportedOperationException(READ_ONLY_MSG);
	}

	/**
	 * Not supported 
	 */
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {
		throw new UnsupportedOperationException(READ_ONLY_MSG);
	}

	/**
	 * Not supported 
	 */
	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {
		throw new UnsupportedOperationException(READ_ONLY_MSG);
	}

	/**
	 * Not supported 
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {
		throw new UnsupportedOperationException(READ_ONLY_MSG);
	}

	/**
	 * Not supported 
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Attempts to load a private key from the underlying key storage device.
	 * 
	 * @param alias - the keystore URL to create private key.  
	 * @param password -  the password
	 * @return private key
	 */
	private OpenSSLKey loadPrivateKey(String alias, char[] password) throws UnrecoverableKeyException {
		OpenSSLEngine engine  = AvProvider.getPKCS11Engine();
		long ref = 0;
		try {
			ref = NativeCrypto.ENGINE_stb_load_private_key(engine.getContext(), alias, password);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		if (ref == 0) {
			throw new UnrecoverableKeyException(UNABLE_TO_READ_PRIVATE_KEY_MSG);
		}
		return new OpenSSLKey(ref, engine, alias);
	}

	/**
	 * Attempts to load a secret key from the underlying key storage device.
	 * 
	 * @param alias - the keystore URL to load the secret key.  
	 * @param password -  the password
	 * @return secret key
	 */
	private Key loadSecretKey(String alias, char[] password) throws UnrecoverableKeyException {
		OpenSSLEngine engine  = AvProvider.getPKCS11Engine();
		byte[] res = null;
		try{
			res = NativeCrypto.ENGINE_stb_load_secret_key(engine.getContext(), alias, password);
		}catch (Exception e) {
			UnrecoverableKeyException ex = new UnrecoverableKeyException("unable to load secret key, alias: " + alias);
			ex.initCause(e);
			throw ex;
		}
		if (res == null) {
			return null;
		}
		// The returned bytes are labelled "DES" whatever their length.
		return new SecretKeySpec(res, 0, res.length, "DES");
	}

}
