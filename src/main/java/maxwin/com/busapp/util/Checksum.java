/*
 * Computes an MD5 digest as a 32-character lowercase hex string. The File and String overloads
 * wrap their input in a stream and pass it to the InputStream version. A failure to open, read or
 * get MD5 is reported by throwing NullPointerException, not by a return value.
 */
package maxwin.com.busapp.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {
	public static String checksum(File file) throws NullPointerException {
		try {
			return checksum(new FileInputStream(file));
		} catch (FileNotFoundException e) {

		}
		throw new NullPointerException();
	}

	public static String checksum(InputStream is) throws NullPointerException {
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");

			byte[] buffer = new byte[8192];
			int byteCount;
			// Reads 8 KB blocks until read returns 0 or -1, and feeds only the bytes actually read
			// into the digest.
			while ((byteCount = is.read(buffer)) > 0) {
				md.update(buffer, 0, byteCount);
			}

			byte[] digest = md.digest();
			BigInteger bi = new BigInteger(1, digest);
			String s = bi.toString(16);
			// BigInteger drops leading zeros, so a digest whose first byte is 0x0A prints as 31
			// hex digits and gets one "0" prepended here.
			while (s.length() < 32) {
				s = "0" + s;
			}
			is.close();
			return s;
		} catch (NoSuchAlgorithmException e) {

		} catch (IOException e) {

		}
		throw new NullPointerException();
	}

	public static String checksum(String str) throws NullPointerException {
		// getBytes uses the platform default charset, so the hash depends on that encoding.
		return checksum(new ByteArrayInputStream(str.getBytes()));
	}
}
