package unnamed;

import java.io.IOException;

/* ------------------------------------------------------------ */

/**
 * Typed message field that can be encoded for transmission.
 */
public final class Message {

	/* ------------------------------------------------------------ */

	/**
	  * Message code
	  */
	public final int code;
	/**
	  * Message type
	  */
	public final int type;
	/**
	  * Data string, Byte array, or boxed primitive
	  */
	public final Object value;
	/**
	  * Value length
	  */
	public final int len;

	/* ------------------------------------------------------------ */

	/**
	  * Ultimate constructor.
	  * @param code code
	  * @param type type
	  * @param len length
	  * @param value data
	  */
	private Message(final int code, final int type, final int len, final Object value) {
		this.code = code;
		this.type = type;
		this.len = len;
		this.value = value;
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final boolean value) {
		// Each constructor pairs a fixed type with the length isValidLength expects: 1 and 2 take
		// 1 byte, 3 takes 2, 4 takes 4, 5 takes 8.
		this(code, 1, 1, new Boolean(value));
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final byte value) {
		this(code, 2, 1, new Byte(value));
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final short value) {
		this(code, 3, 2, new Short(value));
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final int value) {
		this(code, 4, 4, new Integer(value));
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final long value) {
		this(code, 5, 8, new Long(value));
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param value data
	  */
	public Message(final int code, final byte[] value) {
		// A null array throws here when its length is read.
		this(code, 7, value.length, value);
	}

	/* ------------------------------------------------------------ */

	/**
	  * Constructor.
	  * @param code code
	  * @param inVal data
	  */
	public Message(final int code, final String inVal) {
		this.code = code;
		type = 6;
		byte[] ba = null;
		try {
			// len counts the encoded bytes, not the characters. If encoding fails, len is 0 while
			// the string is still kept; encode converts it again.
			ba = Utils.toUtf8Bytes(inVal);
		} catch (IOException ex) {}
		len = ba != null ? ba.length : 0;
		value = inVal;
	}

	/* ------------------------------------------------------------ */

	/**
	  * Check length of a value.
	  *
	  * @param datatype data type
	  * @param len length of payload
	  * @return true if length is valid for the data type
	  */
	public static boolean isValidLength(final int datatype, final int len) {
		switch (datatype) {

			case 1: // boolean
				if (len != 1)
					return false;
				break;

			case 2: // byte
				if (len != 1)
					return false;
				break;

			case 4: // integer
				if (len != 4)
					return false;
				break;

			case 3: // short
				if (len != 2)
					return false;
				break;

			case 5: // long
				if (len != 8)
					return false;
				break;

			case 6: // string
			case 7: // byte array
				// Strings and byte arrays are limited to 0 through 524288 bytes.
				if (len < 0 || len > 524288)
					return false;
				break;

			default:
				return false;
		}
		return true;
	}

	/* ------------------------------------------------------------ */

	/**
	  * Get string value.
	  * @exception ClassCastException if not a String
	  * @return String value, if correct type
	  */
	public final String getString() throws ClassCastException {
		return (String) value;
	}

	/* ------------------------------------------------------------ */

	/**
	  * Get byte array value.
	  * @exception ClassCastException if not a byte array
	  * @return byte array, if correct type
	  */
	public final byte[] getBytes() throws ClassCastException {
		return (byte[]) value;
	}

	/* ------------------------------------------------------------ */

	/**
	  * Return a string naming the type code passed in.
	  * @param datatype data type
	  * @return String object with word naming the passed type.
	  */
	public static String typeName(final int datatype) {
		switch (datatype) {
			case 1:
				return "Boolean";

			case 2:
				return "Byte";

			case 7:
				return "Byte Array";

			case 4:
				return "Integer";

			case 5:
				return "Long";

			case 6:
				return "String";

			case 3:
				return "Short";
		}
		return "Unknown: " + datatype;
	}

	/* ------------------------------------------------------------ */

	/**
	 * Returns a byte array corresponding to this message.
	 *
	 * @return bytes or null if couldn't encode due to nonsensical type
	 */
	public final byte[] encode() {
		byte[] dataBytes = null;

		switch (type) {
			case 1: // ASSUME, value is Boolean, len=1
				dataBytes = new byte[1];
				dataBytes[0] = (byte) (((Boolean) value).booleanValue() ? 1 : 0);
				break;

			case 2: // ASSUME, value is Byte, len=1
				dataBytes = new byte[1];
				dataBytes[0] = ((Byte) value).byteValue();
				break;

			case 3: // ASSUME, value is Short, len=2
				dataBytes = new byte[2];
				// A negative short is sign-extended into l; the masks keep only its low 16 bits,
				// e.g. -2 gives FE FF.
				long l = ((Short) value).shortValue();
				dataBytes[0] = (byte) (l & 0x00FF);
				dataBytes[1] = (byte) ((l & 0xFF00) >>> 8);
				break;

			case 4: // ASSUME value is Integer, len=4
				dataBytes = new byte[4];
				// Little-endian, e.g. 0x12345678 gives 78 56 34 12. The sign extension of l and of
				// the mask only touches bits above 31, which the byte casts drop.
				l = ((Integer) value).intValue();
				dataBytes[0] = (byte) (l & 0x00FF);
				dataBytes[1] = (byte) ((l & 0x0000FF00) >>> 8);
				dataBytes[2] = (byte) ((l & 0x00FF0000) >>> 16);
				dataBytes[3] = (byte) ((l & 0xFF000000) >>> 24);
				break;

			case 5: // ASSUME value is Long, len=8
				dataBytes = new byte[8];
				l = ((Long) value).longValue();
				dataBytes[0] = (byte) l;
				dataBytes[1] = (byte) (l >>> 8);
				dataBytes[2] = (byte) (l >>> 16);
				dataBytes[3] = (byte) (l >>> 24);
				dataBytes[4] = (byte) (l >>> 32);
				dataBytes[5] = (byte) (l >>> 40);
				dataBytes[6] = (byte) (l >>> 48);
				dataBytes[7] = (byte) (l >>> 56);
				break;

			case 6: // ASSUME value is a String
				try {
					dataBytes = Utils.toUtf8Bytes((String) value);
				} catch (Exception ex) {
					// On failure dataBytes stays null, so encode returns null.
				}
				break;

			case 7: // ASSUME value is a byte array
				// The array is used as is, so a change to it before encode changes what is sent.
				dataBytes = (byte[]) value; // no endian-ness issues here.
				break;
		}

		// prepend the code, type and length in little-endian format
		byte[] msgData = null;

		// An unknown type or a failed string conversion returns null instead of a message, so
		// callers must check.
		if (dataBytes != null) {
			int len = dataBytes.length;
			// Layout: 2-byte code, 1-byte type, 4-byte length, then the data, all little-endian.
			// For example, code 804 with int 3 gives 24 03 04 04 00 00 00 03 00 00 00. Codes above
			// 0xFFFF lose their high bits.
			msgData = new byte[len + 7]; // 7 is the length in bytes of the field code, type, and length of fields

			msgData[0] = (byte) code;
			msgData[1] = (byte) (code >>> 8);

			msgData[2] = (byte) type;

			msgData[3] = (byte) (len & 0xff);
			msgData[4] = (byte) ((len & 0xff00) >>> 8);
			msgData[5] = (byte) ((len & 0xff0000) >>> 16);
			msgData[6] = (byte) ((len & 0xff000000) >>> 24);

			// append any data
			for (int ii = 0; ii < len; ++ii)
				msgData[7 + ii] = dataBytes[ii];
		}
		return msgData;
	}

}
