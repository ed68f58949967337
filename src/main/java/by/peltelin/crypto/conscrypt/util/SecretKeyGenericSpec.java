/*
 * Holds raw secret bytes, an optional parameter spec and a token-persistence flag as input for
 * SecretKeyFactoryGeneric. The secret is cloned when set and again when read. A null secret stays
 * null, so getValue can return null.
 */
package by.peltelin.crypto.conscrypt.util;

public class SecretKeyGenericSpec implements KeyValueSpec {
	private byte[] value;
	private KeyGenParameterSpec parameterSpec;
	private boolean tokenPersistent;

	public void setParameterSpec(KeyGenParameterSpec spec) {
		this.parameterSpec = spec;
	}

	public SecretKeyGenericSpec(byte[] secret, KeyGenParameterSpec parameterSpec) {
		setValue(secret);
		this.parameterSpec = parameterSpec;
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

	public KeyGenParameterSpec getParameterSpec() {
		return parameterSpec;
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
