/*
 * Provides a read-only key store of trusted root certificates. engineLoad clears and refills
 * entries. On Windows it loads a native library and calls the native loadMSCertificates. Elsewhere
 * each certificate file in .avpki/Root/certs under the user home becomes a one-certificate chain
 * whose alias is the file name. Lookups scan entries linearly by alias. Key queries always answer
 * false or null, and every mutator throws UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.ByteArrayUtil;
import by.peltelin.crypto.conscrypt.util.NativeLibraryLoader;
import by.peltelin.crypto.conscrypt.x509.X509CertDirEntry;
import by.peltelin.crypto.conscrypt.x509.X509CertEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AvRootKeyStore extends KeyStoreSpi {

	private CertificateFactory cf;

	private List<CertificateChainEntry> entries = new ArrayList<CertificateChainEntry>();

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		if (alias == null) {
			return null;
		}
		return getChain(alias);
	}

	private X509Certificate[] getChain(String alias) {

		for (CertificateChainEntry entry : entries) {
			if (entry.getAlias().equals(alias)) {
				// Returns a shallow copy of the first matching chain so callers cannot change the
				// stored array.
				return entry.getChain().clone();
			}
		}
		return null;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {

		X509Certificate[] chain = getChain(alias);
		return chain == null || chain.length == 0 ? null : chain[0];
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) throws KeyStoreException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
			throws KeyStoreException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
			throws KeyStoreException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {

		throw new UnsupportedOperationException();
	}

	@Override
	public Enumeration<String> engineAliases() {

		final Iterator<CertificateChainEntry> iterator = entries.iterator();
		return new Enumeration<String>() {

			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public String nextElement() {
				return iterator.next().getAlias();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {

		X509Certificate[] chain = getChain(alias);
		if (chain == null) {
			return false;
		}
		return true;
	}

	@Override
	public int engineSize() {

		return entries.size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {

		// The store holds certificates only, so no alias is ever a key entry.
		return false;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {

		X509Certificate[] chain = getChain(alias);
		if (chain == null) {
			return false;
		}
		return true;
	}

	@Override
	public String engineGetCertificateAlias(Certificate certificate) {

		if (certificate == null) {
			return null;
		}
		return getCertificateAlias(certificate);
	}

	private String getCertificateAlias(Certificate certificate) {

		for (CertificateChainEntry entry : entries) {
			X509Certificate[] chain = entry.getChain();
			// Only the leaf is compared; the first entry with an equal leaf wins.
			if (certificate.equals(chain[0])) {
				return entry.getAlias();
			}
		}
		return null;
	}

	/**
	 * With user.home "/home/u" and type "Root/certs" this gives /home/u/.avpki/Root/certs.
	 */
	static File getAvPKIDir(String type) {

		String userHomeDir = System.getProperty("user.home");
		File userDir = new File(userHomeDir, ".avpki");
		return new File(userDir, type);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException,
	NoSuchAlgorithmException, CertificateException {

		try {
			// The list is cleared first, so a failed load leaves only the entries added before the
			// failure.
			entries.clear();
			X509CertEntry certEntry;
			NativeLibraryLoader loader = NativeLibraryLoader.getInstance("conscrypt");
			boolean win = loader.isWin();
			if (win) {
				loader.loadLibrary("AvUniversalJNI");
				loadMSCertificates();
			}
			else {

				X509CertDirEntry certDirEntry = new X509CertDirEntry(getAvPKIDir("Root/certs"), false);
				// Copying into a HashSet drops equal entries, but HashSet order is unspecified, so
				// entry and alias order is not defined.
				Set<X509CertEntry> certEntries = new HashSet<X509CertEntry>(certDirEntry.getEntries());
				for (Iterator<X509CertEntry> iter = certEntries.iterator(); iter.hasNext();) {
					certEntry = iter.next();

					// A file named "ca.pem" gives the alias "ca.pem".
					CertificateChainEntry entry = new CertificateChainEntry(new X509Certificate[] {certEntry.getCertificate() }, certEntry.getFile().getName());
					entries.add(entry);
				}
			}
		} catch (KeyStoreException e) {
			// Native store failures reach the caller as the unchecked ProviderException, keeping
			// the original as the cause.
			throw new ProviderException(e.getMessage(), e);
		}

	}

	/**
	 * Creates cf on first use; any Throwable is swallowed and nothing is added to certs.
	 */
	private void generateCertificate(byte[] encoded, Collection<Certificate> certs) {

		try {
			if (cf == null) {
				cf = CertificateFactory.getInstance("X.509");
			}
			certs.addAll(cf.generateCertificates(new ByteArrayInputStream(encoded)));
		} catch (Throwable t) {
		}
	}

	/**
	 * The alias is the name plus " certhash:" and the hex form of the 20-byte SHA-1 digest of the
	 * first certificate. For example, "Root CA" becomes "Root CA certhash:" followed by the hex.
	 * If hashing fails the alias is just the name. A null or empty collection adds no entry.
	 */
	private void generateCertificateChain(String name, Collection<X509Certificate> certs) {

		try {
			if (certs == null || certs.isEmpty()) {
				return;
			}
			StringBuilder sb = new StringBuilder(name);
			X509Certificate cert = certs.iterator().next();
			try {
				MessageDigest hash = MessageDigest.getInstance("SHA1");
				byte[] certHash = hash.digest(cert.getEncoded());
				sb.append(" certhash:");
				sb.append(ByteArrayUtil.toHexString(certHash));
			}
			catch (Throwable ignored) {
			}
			String alias = sb.toString();
			// The chain order is the collection's iteration order, and its first element is what
			// engineGetCertificate returns.
			X509Certificate[] chain = certs.toArray(new X509Certificate[0]);
			CertificateChainEntry entry = new CertificateChainEntry(chain, alias);
			entries.add(entry);
		} catch (Throwable t) {
		}
	}

	private native void loadMSCertificates() throws KeyStoreException;

	@Override
	public Date engineGetCreationDate(String alias) {

		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {

		// The store holds no keys, so this is null for every alias.
		return null;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException,
	NoSuchAlgorithmException, CertificateException {

	}

	/**
	 * Stores the chain array without copying it; the outer class clones it before handing it out.
	 */
	private static class CertificateChainEntry {

		private X509Certificate[] chain;
		private String alias;

		public CertificateChainEntry(X509Certificate[] chain, String alias) {

			this.chain = chain;
			if (alias == null) {
				// With no alias given, the chain array's identity hash code in decimal becomes the
				// alias.
				this.alias = String.valueOf(chain.hashCode()); 
			}
			else {
				this.alias = alias;
			}
		}

		public final X509Certificate[] getChain() {
			return chain;
		}

		public final String getAlias() {
			return alias;
		}
	}
}
