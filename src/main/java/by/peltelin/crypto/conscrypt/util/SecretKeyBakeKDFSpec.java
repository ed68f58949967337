/*
 * Carries the inputs for one key derivation: a seed, an extra byte string and a small integer
 * type, plus an optional parameter spec and a token-persistence flag. SecretKeyFactoryBakeKDF
 * reads the seed, the string and the type and hashes them into a key. The byte arrays are cloned
 * when stored and again when read, so callers never hold the stored copies.
 */
package by.peltelin.crypto.conscrypt.util;

public class SecretKeyBakeKDFSpec implements KeyValueSpec {
	private byte[] value;
	private byte[] str;
	private int type;
	private KeyGenParameterSpec parameterSpec;
	private boolean tokenPersistent;

	public void setParameterSpec(KeyGenParameterSpec spec) {
		this.parameterSpec = spec;
	}

	/**
	 * The seed, the str argument and the type are stored.
	 */
	public SecretKeyBakeKDFSpec(byte[] seed, byte[] str, int type) {
		setValue(seed);
		// A null str becomes an empty array, so getStr can clone it without a null check.
		this.str = (str != null) ? str.clone() : new byte[0];
		this.type = type;
	}

	public void setValue(byte[] value) {
		if (value == null) {
			this.value = null;
		} else {
			this.value = value.clone();
		}
	}

	@Override
	public byte[] getValue() {
		return (value != null) ? value.clone() : null;
	}

	public byte[] getStr() {
		return str.clone();
	}

	public KeyGenParameterSpec getParameterSpec() {
		return parameterSpec;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Is token persistent
	 */
	public boolean isTokenPersistent() {
		return tokenPersistent;
	}

	/**
	 * Set token persistency
	 *
	 * @param isTokenPersistent flag of token persistency
	 */
	public void setTokenPersistent(boolean isTokenPersistent) {
		this.tokenPersistent = isTokenPersistent;
	}
}
