/* Stand-in for the IAppPay SDK (a billing service, not available here): orders are answered unpaid unless a test sets the answer. */
package com.iapppay.mpay.tools;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PayRequest {
	private static final String SIGN = "&sign=";

	private StringBuilder mParams = new StringBuilder();

	public void addParam(String name, Object value) {
		if (mParams.length() > 0)
			mParams.append('&');
		mParams.append(name).append('=').append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
	}

	/** The parameters, then their MD5 signature with the key. */
	public String genSignedUrlParamString(String key) {
		return mParams + SIGN + sign(mParams.toString(), key);
	}

	public static boolean isLegalSign(String signValue, String key) {
		if (signValue == null)
			return false;
		int i = signValue.lastIndexOf(SIGN);
		return i >= 0 && signValue.substring(i + SIGN.length()).equals(sign(signValue.substring(0, i), key));
	}

	private static String sign(String params, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((params + key).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
