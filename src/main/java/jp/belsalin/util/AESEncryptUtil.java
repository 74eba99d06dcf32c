/*
 * Encrypts a string into Base64 text and decrypts it back, and also decrypts a file into another
 * file. getCipher is shared by all three: it makes the AES key from the key string and sets up the
 * cipher with the given IV. The data layout is always the 16 IV bytes followed by the ciphertext,
 * so encrypt writes the IV first and both decrypt methods read it back from the front.
 */
package jp.belsalin.util;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化ユーティリティ.
 * <p>鍵は鍵文字列のSHA-256ダイジェスト。暗号データは16バイトのIVの後に AES/CBC/PKCS5Padding の暗号文が続く。
 */
public class AESEncryptUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * 16 bytes is the AES block size, which a CBC IV must match.
	 */
	private static final int IV_LENGTH = 16;

	/**
	 * 文字列を暗号化する。
	 * 
	 * @param plain 平文
	 * @param key 鍵文字列
	 * @return Base64文字列
	 * @throws GeneralSecurityException 暗号化に失敗した場合
	 */
	public static String encrypt(String plain, String key) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on every call means the same text and key give different output each
		// time. decrypt does not need to know it in advance because it reads the IV from the data.
		new SecureRandom().nextBytes(iv);
		// PKCS5 padding rounds the length up to the next multiple of 16. For example, 5 UTF-8
		// bytes become 16 bytes of ciphertext, 32 bytes together with the IV, and 44 Base64
		// characters.
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] data = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 文字列を復号する。
	 * 
	 * @param encrypted encryptで作成したBase64文字列
	 * @param key 鍵文字列
	 * @return 平文。この鍵で復号できない場合はnull
	 */
	public static String decrypt(String encrypted, String key) {
		try {
			// NO_WRAP matches the encoding used in encrypt.
			byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * ファイルを復号する。
	 * 
	 * @param srcPath 暗号化ファイルのパス
	 * @param dstPath 復号ファイルのパス
	 * @param key 鍵文字列
	 * @throws GeneralSecurityException 復号に失敗した場合
	 * @throws IOException ファイルの読み書きに失敗した場合
	 */
	public static void decryptFile(String srcPath, String dstPath, String key) throws GeneralSecurityException, IOException {
		// DataInputStream provides readFully, which either fills all 16 IV bytes or throws
		// EOFException for a file shorter than that.
		DataInputStream src = new DataInputStream(new FileInputStream(srcPath));
		try {
			byte[] iv = new byte[IV_LENGTH];
			src.readFully(iv);
			InputStream in = new CipherInputStream(src, getCipher(Cipher.DECRYPT_MODE, key, iv));
			OutputStream out = new FileOutputStream(dstPath);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks, so the whole file is never held in memory. read
				// returns -1 once the cipher stream ends.
				for (int length = in.read(buffer); length != -1; length = in.read(buffer)) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			src.close();
		}
	}

	private static Cipher getCipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		// SHA-256 always yields 32 bytes, so any key string of any length becomes a 256-bit AES
		// key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
