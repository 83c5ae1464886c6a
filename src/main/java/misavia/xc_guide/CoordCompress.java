/*
 * Packs integers into printable text and back. Each value is doubled, and bit-inverted when
 * negative so that bit 0 holds the sign. It is then written five bits per character, low bits
 * first, plus 63, with 0x20 set on every character except the last. encodeTP packs scaled
 * coordinates and two integers this way.
 */
package misavia.xc_guide;

import java.util.ArrayList;

public class CoordCompress {

	public static void encodeNum(StringBuilder str, int num) {
		long snum = num;
		snum <<= 1;
		if (num < 0) {
			snum = ~(snum);
		}
		// For example, 17 doubles to 34 and becomes 'a' then '@'; -1 becomes '@' alone.
		while (snum > 0x1f) {
			char ch = (char) ((0x20 | (snum & 0x1f)) + 63);
			str.append(ch);
			snum >>>= 5;
		}
		char ch = (char) ((snum) + 63);
		str.append(ch);
	}

	public static ArrayList<Integer> decodeNums(String code) {
		ArrayList<Integer> out = new ArrayList<>();
		char[] chars = code.toCharArray();
		long acc = 0;
		int shift = 0;
		for(char c : chars) {
			long num = c-63l;
			acc |= (num & 0x1fl) << shift;
			shift += 5;
			if(num <= 0x1f) {
				long val = acc >>> 1l;
				// lowest bit carries the sign
				if((acc & 1l) == 1l) {
					val = ~val;
				}
				out.add((int)val);
				acc = 0;
				shift = 0;
			}
		}
		return out;
	}

	public static String encodeTP(double lat, double lon, int hc, int vc) {
		StringBuilder str = new StringBuilder();
		encodeNum(str, (int)Math.round(lat * 100000));
		encodeNum(str, (int)Math.round(lon * 100000));
		encodeNum(str, hc);
		encodeNum(str, vc);
		return str.toString();
	}

}
