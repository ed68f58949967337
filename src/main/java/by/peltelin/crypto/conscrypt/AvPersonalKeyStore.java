/*
 * Provides a read-only key store that lists certificates held on smart cards. engineLoad rebuilds
 * the entries list each time it is called. On Windows it loads a native library and calls the
 * native loadMSCertificates. Elsewhere it reads the personal store index, resolves each line to a
 * known provider type and to a PKCS#11 slot matched by device serial, and builds a URL alias from
 * them. It then fetches that certificate through the token key store for the provider type.
 * Lookups scan entries linearly by alias, keys cannot be read and every mutator throws
 * UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.NativeLibraryLoader;
import by.peltelin.crypto.conscrypt.util.PKCS11SlotHelper;
import by.peltelin.crypto.conscrypt.util.PKCS11SlotInfo;
import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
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
import java.util.Iterator;
import java.util.List;

public class AvPersonalKeyStore extends KeyStoreSpi {

	/**
	 * Created on the first engineLoad and reused by later loads; generateCertificate parses with
	 * it, so it must be set before that method runs.
	 */
	private CertificateFactory cf;

	/**
	 * Kept in load order; every lookup takes the first entry whose alias is equal.
	 */
	private List<KeyEntry> entries = new ArrayList<KeyEntry>();

	/**
	 * Set on each load from the loader's platform check.
	 */
	private boolean win;

	@Override
	public Key engineGetKey(String alias, char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// A null alias gets null directly; getChain would also give null, since equals(null) is
		// false.
		if (alias == null) {
			return null;
		}
		return getChain(alias);
	}

	/**
	 * Gives UNKNOWN when no entry matches, which engineIsKeyEntry reads as not a key entry.
	 */
	private AbstractTokenKeyStore.ProvType getProvType(String alias) {

		for (KeyEntry entry : entries) {
			if (entry.getAlias().equals(alias)) {
				return entry.getProvType();
			}
		}
		return AbstractTokenKeyStore.ProvType.UNKNOWN;
	}

	private KeyEntry getEntry(String alias) {

		for (KeyEntry entry : entries) {
			if (entry.getAlias().equals(alias)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns a shallow copy of the array, so callers cannot reorder the stored chain. A matching
	 * entry with a null chain is skipped and the scan goes on.
	 */
	private X509Certificate[] getChain(String alias) {

		for (KeyEntry entry : entries) {
			if (entry.getAlias().equals(alias)) {
				X509Certificate[] chain = entry.getChain(); 
				if (chain != null) {
					return chain.clone();
				}
			}
		}
		return null;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {

		X509Certificate[] chain = getChain(alias);
		// The leaf is chain[0]; a missing or empty chain yields null.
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

		// The enumeration walks the live list, so an engineLoad that clears it during iteration
		// makes the ArrayList iterator fail.
		final Iterator<KeyEntry> iterator = entries.iterator();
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

		// An entry whose chain is null counts in engineSize but not here.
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

		if (alias == null) {
			return false;
		}
		// The non-Windows load path only adds entries with known provider types, so each of those
		// is reported as a key entry.
		if (!getProvType(alias).isKnown()) {
			return false;
		}
		return true;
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

		for (KeyEntry entry : entries) {
			X509Certificate[] chain = entry.getChain();
			// Only the leaf of each chain is compared, and the first entry whose leaf is equal
			// wins.
			if (chain != null && certificate != null && certificate.equals(chain[0])) {
				return entry.getAlias();
			}
		}
		return null;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException,
	NoSuchAlgorithmException, CertificateException {

		// The list is cleared first, so a load that fails partway leaves only the entries added
		// before the failure.
		entries.clear();

		if (cf == null) {
			cf = CertificateFactory.getInstance("X.509");
		}

		try {
			NativeLibraryLoader loader = NativeLibraryLoader.getInstance("conscrypt");
			win = loader.isWin();
			if (win) {
				loader.loadLibrary("AvUniversalJNI");
				loadMSCertificates();
			}
			else {
				
				PersonalStoreIndex psi = new PersonalStoreIndex();
				psi.load(PersonalStoreIndex.getIndexFile());

				for (String si : psi.getEntries()) {

					try {
						PersonalStoreIndex.StoreEntry pse = 
								PersonalStoreIndex.StoreEntry.parse(si, 0);

						// Index lines naming a provider type that ProvType does not know are
						// skipped.
						AbstractTokenKeyStore.ProvType pt = AbstractTokenKeyStore.ProvType.valueOfName(pse.getProviderType());
						if (!pt.isKnown()) {
							continue;
						}

						SmartCardKeyStore sckey = AbstractTokenKeyStore.getInstance(pt);
						PKCS11SlotInfo[] slots = PKCS11SlotHelper.getSlotList(pse.getProviderType());
						if (slots == null) {
							continue;
						}
						// the last slot whose serial number matches the device wins
						int id = -1;
						for (int i = 0; i < slots.length; i++) {
							// The slot serial is trimmed and compared ignoring case, so a slot
							// serial "abc123  " matches an index serial "ABC123".
							if (slots[i].getSerialNumber().trim().equalsIgnoreCase(pse.getDeviceSerial())) {
								id = slots[i].getSlotID();
							}
						}
						if (id == -1) {
							continue;
						}
						// With provider type P, label L, serial S and slot 3 this gives
						// "prov=P,label=L,dev_serial=S,slot_id=3"; that string is both the alias
						// and the address handed to the token key store.
						String url = "prov=" + pse.getProviderType() + ",label=" + pse.getLabel() + 
								",dev_serial=" + pse.getDeviceSerial() + ",slot_id=" + id;
						X509Certificate cert = (X509Certificate)sckey.engineGetCertificate(url);
						// Lines whose certificate cannot be read from the token add no entry.
						if (cert == null) {
							continue;
						}

						KeyEntry entry = new KeyEntry(cert, url, pt);
						entries.add(entry);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (KeyStoreException e) {
			// Token store failures reach engineLoad's caller as the unchecked ProviderException,
			// keeping the original as the cause.
			throw new ProviderException(e.getMessage(), e);
		}
	}

	/**
	 * Parses every certificate found in the encoded bytes into certs. Any Throwable, including one
	 * from a null cf, is swallowed and nothing is added.
	 */
	private void generateCertificate(byte[] encoded, Collection<Certificate> certs) {

		try {
			certs.addAll(cf.generateCertificates(new ByteArrayInputStream(encoded)));
		} catch (Throwable t) {
		}
	}

	/**
	 * Builds one entry from certs in iteration order and maps the integer type through
	 * ProvType.valueOf; any Throwable drops the entry silently.
	 */
	@SuppressWarnings("unused")
	private void generateCertificateChainAndKey(String alias, 
			Collection<X509Certificate> certs, int type) {

		try {
			X509Certificate[] chain = certs.toArray(new X509Certificate[0]);		
			KeyEntry entry = new KeyEntry(chain, alias, AbstractTokenKeyStore.ProvType.valueOf(type));
			entries.add(entry);
		} catch (Throwable t) {
		}
	}

	private native void loadMSCertificates() throws KeyStoreException;

	@Override
	public Date engineGetCreationDate(String alias) {

		// Creation dates are not tracked, so this is null for every alias.
		return null;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException,
	NoSuchAlgorithmException, CertificateException {

	}

}
