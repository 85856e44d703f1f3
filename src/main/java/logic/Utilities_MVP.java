/*
 * Builds a random string of the requested length, drawing each character uniformly from 36
 * upper-case letters and digits; zero or negative length gives empty.
 */
package logic;

import java.util.Random;

public class Utilities_MVP {

	private static final String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	/*
	 * RANDOM ID OF UPPER-CASE LETTERS AND DIGITS
	 */
	public static String getSaltString(int length) {
		StringBuilder salt = new StringBuilder();
		Random rnd = new Random();
		while (salt.length() < length) {
			salt.append(SALTCHARS.charAt(rnd.nextInt(SALTCHARS.length())));
		}
		return salt.toString();
	}
}
