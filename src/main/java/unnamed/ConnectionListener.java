package unnamed;

/**
 * What every chunk connection does when it opens, closes or sends named data.
 */
public interface ConnectionListener {
	void onMessage(String text) throws Exception;
	void onClosed();
	void onData(byte[] data, String name, String[] values);
	void onBytes(String name, int rating, byte[] stats);
	void onLong(String name, long games);
}
