/*
 * Builds the form parameters that authenticate requests to the server. Each builder creates a
 * fresh 32-character guid and asks getEncodedDeviceToken to RSA-encrypt the current device token
 * together with that guid. The result goes under "auth_token" and the guid goes in clear under
 * "auth_guid". Builders that carry a password also encrypt "password;guid" with a second,
 * independent guid and send that guid next to the ciphertext. Every call creates its own RSACodec
 * from the given context, so a failure in the codec surfaces as the declared Exception.
 */
package com.melvivik.mpzhy.unit;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.net.MainServer;

import java.net.URLEncoder;
import java.util.UUID;

public class AuthUtils {
	/**
	 * Fixed middle field of the plaintext device token, placed between the device token and the
	 * per-request guid.
	 */
	private static String device_type_android = "2";
	
	/**
	 * Returns the minimal auth pair, a fresh guid and the token encrypted with it; the two values
	 * belong together and are sent together.
	 */
	public static RequestParams authParams(Context context) throws Exception {
		UUID uuid = UUID.randomUUID();
		// UUID text is 36 characters with four hyphens, so uppercasing and stripping them leaves
		// 32 hex characters, e.g. 1b4e28ba-2fa1-... becomes 1B4E28BA2FA1....
		String guid = uuid.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = getEncodedDeviceToken(context, guid);
		
		RequestParams params = new RequestParams();
		params.put("auth_token", encodedDeviceTokenString);
		params.put("auth_guid", guid);
		
		return params;
	}
	
	public static RequestParams loginParams(String phone, String password, Context context) throws Exception {
		UUID uuid = UUID.randomUUID();
		String guid = uuid.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = getEncodedDeviceToken(context, guid);
		
		// A second guid, independent of the auth guid, is appended to the password as
		// "password;guid" before encryption and also sent in clear under "guid".
		UUID uuid_pwd = UUID.randomUUID();
		String guid_pwd = uuid_pwd.toString().toUpperCase().replace("-", "");
		RSACodec rsaCodec = new RSACodec(context);
		String pwd_encoded = rsaCodec.encrypt(password + ";" + guid_pwd);
		
		RequestParams params = new RequestParams();
		params.put("auth_token", encodedDeviceTokenString);
		params.put("auth_guid", guid);	
		params.put("phone", phone);
		params.put("pwd", pwd_encoded);
		params.put("guid", guid_pwd);
		
		return params;
	}
	
	/**
	 * Uses the same two-guid scheme as loginParams, but the encrypted password and its guid go
	 * under "password" and "pwd_guid"; key names differ from builder to builder.
	 */
	public static RequestParams modifyPasswordParams(String phone, String acode, String password, Context context) throws Exception {
		UUID uuid = UUID.randomUUID();
		String guid_auth = uuid.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = getEncodedDeviceToken(context, guid_auth);
		
		UUID uuid_pwd = UUID.randomUUID();
		String pwd_guid = uuid_pwd.toString().toUpperCase().replace("-", "");
		RSACodec rsaCodec = new RSACodec(context);
		String pwd_encoded = rsaCodec.encrypt(password + ";" + pwd_guid);
		
		RequestParams params = new RequestParams();
		params.put("auth_token", encodedDeviceTokenString);
		params.put("auth_guid", guid_auth);
		params.put("phone", phone);
		params.put("acode", acode);
		params.put("password", pwd_encoded);
		params.put("pwd_guid", pwd_guid);
		
		return params;
	}
	
	/**
	 * Fills params in two stages: first the auth pair, then the registration fields and the
	 * encrypted pwd with its guid under "pwd" and "guid", the same keys loginParams uses.
	 */
	public static RequestParams registerParams(String phone, String acode, String nickname, String regionid, String regionname, String pwd, Context context) throws Exception {
		UUID uuid_auth = UUID.randomUUID();
		String guid_auth = uuid_auth.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = getEncodedDeviceToken(context, guid_auth);
		
		RequestParams params = new RequestParams();
		params.put("auth_token", encodedDeviceTokenString);
		params.put("auth_guid", guid_auth);
		
		UUID uuid_pwd = UUID.randomUUID();
		String guid_pwd = uuid_pwd.toString().toUpperCase().replace("-", "");
		RSACodec rsaCodec = new RSACodec(context);
		String pwd_encoded = rsaCodec.encrypt(pwd + ";" + guid_pwd);
		
		params.put("phone", phone);
		params.put("acode", acode);
		params.put("nickname", nickname);
		params.put("regionid", regionid);
		params.put("regionname", regionname);
		params.put("pwd", pwd_encoded);
		params.put("guid", guid_pwd);
		
		return params;
	}
	
	/**
	 * Carries the stored session values userid and accesstoken plus acode. The password is
	 * encrypted under "en_pwd" with its guid under "pwd_guid", and account, aname and amount pass
	 * through as plain strings.
	 */
	public static RequestParams withdrawParams(String userid, String phone, String accesstoken, String acode, String password, String account, String aname, String amount, Context context) throws Exception {
		UUID uuid = UUID.randomUUID();
		String guid_auth = uuid.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = getEncodedDeviceToken(context, guid_auth);
		
		UUID uuid_pwd = UUID.randomUUID();
		String pwd_guid = uuid_pwd.toString().toUpperCase().replace("-", "");
		RSACodec rsaCodec = new RSACodec(context);
		String pwd_encoded = rsaCodec.encrypt(password + ";" + pwd_guid);
		
		RequestParams params = new RequestParams();
		params.put("auth_token", encodedDeviceTokenString);
		params.put("auth_guid", guid_auth);
		params.put("userid", userid);
		params.put("phone", phone);
		params.put("accesstoken", accesstoken);
		params.put("acode", acode);
		params.put("en_pwd", pwd_encoded);
		params.put("pwd_guid", pwd_guid);
		params.put("account", account);
		params.put("aname", aname);
		params.put("amount", amount);
		
		return params;
	}
	
	/**
	 * Returns the auth pair as a query fragment "auth_token=...&auth_guid=..." with no leading
	 * separator. Both values are URL-encoded; the hex guid comes out unchanged.
	 */
	public static String authParamsStringWithUrlEncode(Context context) throws Exception {
		UUID uuid = UUID.randomUUID(); //GUID
		String guid = uuid.toString().toUpperCase().replace("-", "");
		String encodedDeviceTokenString = toURLEncoded(getEncodedDeviceToken(context, guid));
		guid = toURLEncoded(guid);
		return "auth_token=" + encodedDeviceTokenString + "&auth_guid=" + guid;
	}
	
	
	/**
	 * Exposes the encrypted device token for a guid chosen by the caller, so the caller can send
	 * that same guid as auth_guid.
	 */
	public static String encodedDeviceString(String guid, Context context) throws Exception {
		return getEncodedDeviceToken(context, guid);
	}
	
	/**
	 * Encrypts "plain;guid", the same format the builders use for passwords, so any secret can be
	 * paired with a guid the caller manages.
	 */
	public static String encodedStringWithGuid(String plain, String guid, Context context) throws Exception {
		RSACodec rsaCodec = new RSACodec(context);
		return rsaCodec.encrypt(plain + ";" + guid);
	}
	
	/**
	 * The plaintext is "devicetoken;2;guid", e.g. "abc;2;1B4E...". The token is read from
	 * MainServer at call time, so a change to it affects only later calls.
	 */
	private static String getEncodedDeviceToken(Context context, String guid) throws Exception {
		
		MainServer server = MainServer.getInstance();
		String devicetoken = server.getDeviceToken();
		String embedDeviceTokenString = devicetoken + ";" + device_type_android + ";" + guid;
		RSACodec rsaCodec = new RSACodec(context);
		
		return rsaCodec.encrypt(embedDeviceTokenString);
	}
	
	/**
	 * Returns "" for null or empty input and also when encoding throws, so an empty result covers
	 * both cases. URLEncoder turns spaces into '+'.
	 */
	private static String toURLEncoded(String input) {
		String encoded = "";
		if (input == null || input.equals("")) {
			return encoded;
		}
		try {
			encoded = URLEncoder.encode(new String(input.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {
		}

		return encoded;
	}
}
