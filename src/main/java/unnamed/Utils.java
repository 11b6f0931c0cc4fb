/*
 * Provides static helpers used around the connection code. These include random numbers from one
 * lazily created shared Random, byte encodings built on Data streams, length-prefixed string
 * framing, date and duration text, and character-class checks. It also covers password strength
 * and a 16-bit CRC.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class Utils {
  private static Random random = null;

  /**
   * For example, 3 and 10 give 7 shifted right once, which is 3; the order of the arguments does
   * not matter.
   */
  public static int halfDistance(int value1, int value2) {
	int amount = (Math.abs(value1 - value2) >> 1);
	return amount;
  }

  /**
   * Masks with 2^bits - 1, so bits = 4 yields a value from 0 to 15.
   */
  public static int nextBits(int bits) {
	  if (random == null) {
		  random = new Random();
	  }
	  synchronized (random) {
		  return random.nextInt() & (pow(2, bits) - 1);
	  }
  }

  private static int pow(int base, int power) {
	int result = 1;
	for (int i = power; i > 0; i--) {
		result *= base;
	}
	return result;
  }

  /**
   * Assumes random is already created, which nextIntInclusive ensures. For a power of two, the top
   * bits of a 31-bit value scaled by n are taken. Otherwise, draws are retried when bits - val +
   * (n-1) overflows to negative, which rejects the final partial range that would bias the modulo.
   */
  private static int nextBoundedInt(int n) {
	if (n <= 0)
		throw new IllegalArgumentException("n must be positive");

	if ((n & -n) == n)  // i.e., n is a power of 2
	    return (int)((n * (long)(random.nextInt() & 0x7fffffff)) >> 31);

	int bits, val;
	do {
	    bits = random.nextInt() & 0x7fffffff;
	    val = bits % n;
	} while(bits - val + (n-1) < 0);

	return val;
  }

  public static int nextIntInclusive(int bound) {
	  if (random == null) {
		  random = new Random();
	  }
	  synchronized (random) {
		  // The bound is passed as bound + 1 to include bound, so 61 yields 0 to 61.
		  return Math.abs(nextBoundedInt(bound + 1)); //0 .. bound inclusive
	  }
  }

  /**
   * writeUTF puts a two-byte length before the encoded characters, and fromUtf8Bytes expects that
   * same prefix.
   */
  public static byte[] toUtf8Bytes(String str) throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	dos.writeUTF(str);
	byte[] bytes = baos.toByteArray();
	return bytes;
  }

  public static String fromUtf8Bytes(byte[] bytes) throws IOException {
	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	DataInputStream dis = new DataInputStream(bais);
	String str = dis.readUTF();
	return str;
  }

  public static String toUpperCaseAll(String str) {
	StringBuffer buffer = new StringBuffer(str.length());
	for (int i = 0; i < str.length(); i++) {
	  char c = str.charAt(i);
	  // Lowercase Cyrillic а to я sits 32 code points above uppercase А to Я; every other
	  // character goes through String.toUpperCase one at a time.
	  if ( (c >= 'а') && (c <= 'я') ) {
		c -= 32; //change russian letters
		buffer.append(c);
	  }
	  else {
		char[] charArray = new char[1];
		charArray[0] = c;
		buffer.append(new String(charArray).toUpperCase());
	  }
	}
	return buffer.toString();
  }

  public static byte[] intToBytes(int number) throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	dos.writeInt(number);
	byte[] bytes = baos.toByteArray();
	return bytes;
  }

  public static int bytesToInt(byte[] bytes) throws IOException {
	ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	DataInputStream dis = new DataInputStream(bais);
	int number = dis.readInt();
	return number;
  }

  /**
   * Adds a four-byte length ahead of the writeUTF bytes; for example, "ab" becomes int 4, then 00
   * 02 'a' 'b'. readString reverses this exactly.
   */
  public static final void writeString(OutputStream outputStream, String str)
									  throws IOException {
	  byte[] data = Utils.toUtf8Bytes(str);
	  DataOutputStream dos = new DataOutputStream(outputStream);
	  dos.writeInt(data.length);
	  outputStream.write(data);
  }

  public static final String readString(DataInputStream input) throws IOException {
	  int len = input.readInt();
	  byte[] b = new byte[len];
	  input.readFully(b, 0, len);
	  String str = fromUtf8Bytes(b);
	  return str;
  }

  /**
   * Produces day.MM H:mm in the default time zone, padding only month and minutes; for example,
   * March 5 at 9:07 gives "5.03 9:07".
   */
  public static String formatDateTime(long timestamp) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(new Date(timestamp));
	int month = calendar.get(Calendar.MONTH) - Calendar.JANUARY + 1;
	String monthStr = (month < 10) ? "0" + month : "" + month;
	int minutes = calendar.get(Calendar.MINUTE);
	String minutesStr = (minutes < 10) ? "0" + minutes : "" + minutes;

	return calendar.get(Calendar.DAY_OF_MONTH) + "."
		  + monthStr
		  + " "
		  + calendar.get(Calendar.HOUR_OF_DAY)
		  + ":"
		  + minutesStr;
  }

  /**
   * For example, 3725000 ms is 3725 s, 62 min and 1 h, which leaves 5 s and 2 min and gives
   * "1:02:05"; hours are neither padded nor capped.
   */
  public static String formatDuration(long milliseconds) {
 	  long seconds = milliseconds / (1000);
	  long minutes = seconds / (60);
	  int hours = (int) (minutes / (60));

	  seconds = seconds - minutes * 60;
	  minutes = minutes - hours * 60;
	  String secondsStr = (seconds < 10) ? "0" + seconds : "" + seconds;
	  String minutesStr = (minutes < 10) ? "0" + minutes : "" + minutes;

	  String dateStr = hours + ":" + minutesStr + ":" + secondsStr;
	  return dateStr;

  }

  /**
   * Accepts only ASCII digits, ASCII letters and '-', stopping at the first other character.
   */
  public static boolean isAlphanumeric(String value) {
	if (value == null) {
	  return false; //String must not be null
	}
	if (value.length() == 0) {
	  return false; //String must be of length of at least one character
	}
	int curs = 0;
	boolean isAllowed = true;
	do {
	  if (((value.charAt(curs) < '0') || (value.charAt(curs) > '9')) && ((value.charAt(curs) < 'A') || (value.charAt(curs) > 'Z')) && ((value.charAt(curs) < 'a') || (value.charAt(curs) > 'z')) && (value.charAt(curs) != '-')) {
		isAllowed = false;
	  }
	} while ( (++curs < value.length()) && isAllowed);
	return isAllowed;
  }

  public static String randomToken() {
	  StringBuffer sb;
	  do {
		  sb = new StringBuffer(10);
		  for (int i = 0; i < 10; i++) {
			  // Draws 0 to 61 over 62 symbols: 0 to 9 map to digits, 10 to 35 to 'A' to 'Z', and
			  // 36 to 61 to 'a' to 'z'; for example, 10 gives 'A' and 36 gives 'a'.
			  int token = Utils.nextIntInclusive(('Z' - 'A' + 1) + ('z' - 'a' + 1) + ('9' - '0' + 1) - 1);
			  if (token <= '9' - '0') {
				  sb.append((char)(token + '0'));
			  } else if (token <= ('9' - '0') + ('Z' - 'A' + 1)) {
				  sb.append((char)(token + 'A' - ('9' - '0' + 1)));
			  } else {
				  sb.append((char)(token + 'a' - (('9' - '0' + 1) + ('Z' - 'A' + 1))));
			  }
		  }
	  } while (isPasswordWeak(sb.toString(), ""));
	  return sb.toString();
  }

  /**
   * Weak means shorter than six, equal to userName ignoring case, or missing either an ASCII digit
   * or an ASCII letter. The scan stops once both have been seen.
   */
  public static boolean isPasswordWeak(String password, String userName) {
	  int len = password.length();
	  if (len < 6) return true;
	  if (password.toUpperCase().equals(userName.toUpperCase())) return true;
	  boolean weakPassword = true;
	  boolean containsDigit = false;
	  boolean containsLetter = false;
	  for (int i = 0; (i < len) && ((containsDigit == false) || (containsLetter == false)); i++) {
		  if ((password.charAt(i) >= '0') && (password.charAt(i) <= '9')) {
			  containsDigit = true;
		  } else if (((password.charAt(i) >= 'A') && (password.charAt(i) <= 'Z') ||
				  (password.charAt(i) >= 'a') && (password.charAt(i) <= 'z'))) {
			  containsLetter = true;
		  }
	  }
	  weakPassword = (containsDigit == false) || (containsLetter == false);
	  return weakPassword;
  }

  /**
   * Starts at 0xFFFF and processes each byte low bit first, shifting right and XOR-ing 0xA001
   * whenever a 1 bit drops out; no final XOR is applied.
   */
  public final static int crc16(byte[] data) {
    int genpoly = 0xA001;
    int crc = 0xFFFF;
    for (int curs = 0; curs < data.length; curs++) {
      // the byte is mixed in as 0 to 255, without its sign
      crc ^= data[curs] & 0xff;
      for(int i = 0; i < 8; i++) {
        int shift = ((crc & 1) == 1) ? 1 : 0;
        crc >>>= 1;
        crc = (shift == 1) ?
                               crc ^ genpoly :
                               crc;
      }
    }
    crc &= 0xffff;
    return crc;
  }
}
