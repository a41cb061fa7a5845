package com.zenvono.a.net;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

/**
 * URL-encodes a string in the given charset, turning spaces into '+'.
 */
public class UrlEncoder {
	/**
	 * Marks chars copied as-is; every other char is percent-encoded through the charset.
	 */
	static BitSet safeChars = new BitSet(256);

	/*
	 * Static initializer - initialize "allowed" chars
	 */
	static {
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			safeChars.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			safeChars.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			safeChars.set(i);
		}
		// Space is marked safe only so the loop can emit '+' for it.
		safeChars.set(' '); /* encoding a space to a + is done in the encode() method */
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
	}

	public static String encode(String s, String enc)
			throws UnsupportedEncodingException {

		boolean needToChange = false;
		// Built before the null check, so a null s throws there before enc is checked.
		StringBuffer out = new StringBuffer(s.length());
		CharArrayWriter charArrayWriter = new CharArrayWriter();

		if (enc == null) {
			throw new NullPointerException("charsetName");
		}

		Charset charset;
		try {
			// Both bad-name and unknown-charset errors are reported as
			// UnsupportedEncodingException.
			charset = Charset.forName(enc);
		} catch (IllegalCharsetNameException e) {
			throw new UnsupportedEncodingException(enc);
		} catch (UnsupportedCharsetException e) {
			throw new UnsupportedEncodingException(enc);
		}

		/*
		 * Save the length locally rather than call it for every character.
		 */
		int length   = s.length();
		for (int i = 0; i < length;) {
			int c = s.charAt(i);
			if (safeChars.get(c)) {
				if (c == ' ') {
					c = '+';
					needToChange = true;
				}
				out.append((char)c);
				i++;
			} else {
				// convert to external encoding before hex conversion
				do {
					charArrayWriter.write(c);
					/*
					 * If this character represents the start of a Unicode
					 * surrogate pair, then pass in two characters. It's not
					 * clear what should be done if a bytes reserved in the
					 * surrogate pairs range occurs outside of a legal surrogate
					 * pair. For now, just treat it as if it were any other
					 * character.
					 */
					if (c >= 0xD800 && c <= 0xDBFF) {
						// A high surrogate takes its low partner only when one follows; a lone one
						// is encoded by itself.
						if ( (i+1) < length) {
							int d = s.charAt(i+1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								charArrayWriter.write(d);
								i++;
							}
						}
					}
					i++;
				} while (i < length && !safeChars.get((c = s.charAt(i))));
				charArrayWriter.flush();
				String str = new String(charArrayWriter.toCharArray());
				// Each byte becomes %XY in upper case, e.g. byte 0xE9 gives "%E9".
				byte[] ba = str.getBytes(charset);
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (Character.isLetter(ch)) {
						// Turns the hex letters a-f into A-F.
						ch -= caseDiff;
					}
					out.append(ch);
					ch = Character.forDigit(ba[j] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
				}
				// Cleared so the next unsafe run starts empty.
				charArrayWriter.reset();
				needToChange = true;
			}
		}

		// Returns the input unchanged when nothing needed encoding.
		return (needToChange? out.toString() : s);

	}

	private static final int caseDiff = ('a' - 'A');
}
