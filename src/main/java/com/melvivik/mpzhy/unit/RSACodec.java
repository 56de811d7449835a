package com.melvivik.mpzhy.unit;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key shipped in assets/rsa_public_key.pem (2048 bits, so one
 * block holds up to 245 bytes of plain text: "devicetoken;2;guid" and "password;guid" fit).
 */
public class RSACodec {
	private PublicKey publicKey;

	public RSACodec(Context context) throws Exception {
		InputStream in = context.getAssets().open("rsa_public_key.pem");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		String pem = out.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "");
		byte[] der = Base64.decode(pem, Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	/**
	 * Returns the cipher text as Base64 without line breaks.
	 */
	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
