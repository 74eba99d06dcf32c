package jp.belsalin.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * オブジェクトをJavaシリアライズしてBase64文字列に変換する、またその逆を行う。
 */
public class StringSerializer {

	/**
	 * オブジェクトを文字列に変換する。
	 * 
	 * @param object シリアライズ可能なオブジェクト
	 * @return Base64文字列
	 * @throws IOException シリアライズに失敗した場合
	 */
	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Close flushes the object stream; taking the bytes before this could miss buffered data.
		out.close();
		// NO_WRAP keeps the result on one line with no trailing newline.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 文字列をオブジェクトに戻す。
	 * 
	 * @param string serializeで作成した文字列
	 * @return オブジェクト
	 * @throws IOException 文字列が読めない場合
	 * @throws ClassNotFoundException 該当クラスがない場合
	 */
	public static Object deserialize(String string) throws IOException, ClassNotFoundException {
		// A string not made by serialize fails here with IllegalArgumentException from Base64 or
		// with IOException.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
