/*
 * Implements a message-based link in which every outgoing command is a type-4 Message holding a
 * command code, followed by its payload Messages in a fixed order. Send methods build these
 * sequences under the outbox lock and then wake the sender thread. dispatchChunks reads Messages
 * one at a time, uses each type-4 code to decide how many payload Messages to read next, and
 * forwards the decoded values to the Engine callbacks. Command 14 moves state from 1 to 2 and
 * starts a watchdog thread, and run keeps dispatching while state is 2. Subclasses supply connect,
 * close and the named sends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * The owner field holds this instance, so instanceof checks against ClientSession and
 * ServerConnection choose behaviour by concrete subclass.
 */
public abstract class ChunkConnection implements ConnectionListener, Runnable {
	public Engine callbacks;
	public InputStream input = null;
	public OutputStream output = null;
	public Thread sender = null;
	public Thread reader = null;

	public ChunkConnection owner = null;
	public int clientId;

	public long lastActivity;//the most recent moment when activity occured
	/**
	 * 1 means no session yet, 2 means a session is open after command 14 arrives, and 3 means
	 * stopped; run and the watchdog thread loop on these values.
	 */
	public int state = 1;

	public static String userName;
	public StreamConnection connection;
	public boolean disconnecting;
	public boolean handling;
	public long sessionTime = 0;
	public static String pendingMessage = null;

	public abstract void connect(String text) throws Exception;
	public abstract void close();
	public abstract void sendNamedData(byte[] data, String name, String[] values);
	public abstract void sendNamedBytes(String name, int rating, byte[] stats);
	public abstract void sendNamedLong(String name, long games);

	/**
	 * Every send method locks this buffer, so a command header and its payload stay contiguous and
	 * cannot interleave with another thread's send.
	 */
	public GrowableBuffer outbox = new GrowableBuffer();

	/**
	 * The id argument is not stored. pendingMessage is static, so building any connection clears
	 * it for all connections.
	 */
	public ChunkConnection(Engine callbacks, int id) {
		owner = this;
		pendingMessage = null;
		output = null;
		disconnecting = false;
		this.callbacks = callbacks;
	}

	/**
	 * connection must already be set, because both streams are taken from it.
	 */
	public final void openStreams() throws IOException {
		input = connection.openInputStream();
		output = connection.openOutputStream();
	}

	/**
	 * Wakes threads waiting on the sender Thread object's own monitor; a null sender is skipped
	 * and any exception is ignored.
	 */
	public final void wakeWriter() {
		if (sender != null) {
			try {
				synchronized(sender) {
					sender.notifyAll();
				}
			} catch (Exception e) { }
		}
	}

	/**
	 * A ClientSession sends the static userName as a 301 message, and any other owner sends
	 * recipient as a 302 message, so recipient matters only off the client side.
	 */
	public final void sendSessionInfo (String recipient, long time, String info) {
		synchronized (outbox) {
			Message m = new Message(4, 300);
			outbox.appendMessage(m);
			m = (owner instanceof ClientSession) ?
			    new Message(301, userName) :
			    new Message(302, recipient);

			outbox.appendMessage(m);
			m = new Message(303, time);
			outbox.appendMessage(m);

			m = new Message(304, info);
			outbox.appendMessage(m);

			wakeWriter();
		}
	}

	public final void sendConnect() {
		synchronized (outbox) {
			if (userName != null) {
				Message m = new Message(4, 818);
				outbox.appendMessage(m);

				m = new Message(8, userName);
				outbox.appendMessage(m);
				wakeWriter();
			}
		}
	}

	/**
	 * Sets disconnecting only when userName is set, but it always waits for the sender thread to
	 * end afterwards, so it blocks the caller until that thread exits.
	 */
	public final void sendDisconnect() {
		synchronized (outbox) {
			if (userName != null) {
				disconnecting = true;

				Message m = new Message(4, 15);
				outbox.appendMessage(m);

				m = new Message(8, userName);
				outbox.appendMessage(m);
				wakeWriter();
			}
		}
		try { //wait for sending all data
			// If sender is null, the resulting exception is swallowed and the method goes straight
			// on.
			sender.join();
		} catch (Exception exc) { }
		if (owner instanceof ServerConnection) {
			close(); // the server session ends here, not as a lost connection
		}
	}

	public final void sendText(String message) {
		synchronized (outbox) {
			Message m = new Message(4, 369);
			outbox.appendMessage(m);
			m = new Message(8, message);
			outbox.appendMessage(m);
			wakeWriter();
		}
	}

	public final void sendBytes(byte[] m) {
	  synchronized (outbox) {
	  Message s = new Message(4, 18);
	  outbox.appendMessage(s);
	  s = new Message(802, m);
	  outbox.appendMessage(s);
	  wakeWriter();
	  }
	}

	public final void sendByte(byte m) {
	  synchronized (outbox) {
	    Message s = new Message(4, 811);
		outbox.appendMessage(s);
		s = new Message(802, new byte[] {m});
		outbox.appendMessage(s);
	    wakeWriter();
	  }
	}

	public void sendAck() {
		synchronized (outbox) {
			Message m = new Message(4, 370);
			outbox.appendMessage(m);
			wakeWriter();
		}
	}

	/**
	 * Sends the reply to an incoming command 40; getUserInfo is called before the lock is taken.
	 */
	private void sendUserInfo() {
	  String info = callbacks.getUserInfo();
	  synchronized (outbox) {
		Message m = new Message(4, 40);
		outbox.appendMessage(m);

		m = new Message(41, info);
		outbox.appendMessage(m);
		wakeWriter();
	  }
	}

	/**
	 * info needs at least five entries, and info[3] must parse as an int or parseInt throws before
	 * anything after the 45 message is queued.
	 */
	public final void sendGameInfo() {
      String[] info = callbacks.getGameInfo();
	  synchronized (outbox) {
		Message m = new Message(4, 44);
		outbox.appendMessage(m);

		m = new Message(21, info[0]);
		outbox.appendMessage(m);

		m = new Message(22, info[1]);
		outbox.appendMessage(m);

		m = new Message(45, info[2]);
		outbox.appendMessage(m);

		m = new Message(800, Integer.parseInt(info[3]));
		outbox.appendMessage(m);

		m = new Message(801, info[4]);
		outbox.appendMessage(m);

		wakeWriter();
      }
    }

	/**
	 * The count goes first, so the reader can size its array, matching how command 42 is decoded
	 * on receipt.
	 */
	public final void sendStringArray(String[] info) {
	  synchronized (outbox) {
		Message m = new Message(4, 42);
		outbox.appendMessage(m);

		m = new Message(43, info.length);
		outbox.appendMessage(m);

		for (int i = 0; i < info.length; i++) {
		  m = new Message(8, info[i]);
		  outbox.appendMessage(m);
		}
		wakeWriter();
	  }
	}

	public final void sendStatus() {
	  synchronized (outbox) {
		Message m = new Message(4, 821);
		outbox.appendMessage(m);

		m = new Message(800, callbacks.getClientStatus());
		outbox.appendMessage(m);

		m = new Message(34, new byte[] { 0 } );
		outbox.appendMessage(m);
		wakeWriter();
	  }
	}

	public final void sendPing() {
		synchronized (outbox) {
			Message m = new Message(4, 825);
			outbox.appendMessage(m);
			wakeWriter();
		}
	}

	public final void sendInt(int number) {
		synchronized (outbox) {
			Message m = new Message(4, 900);
			outbox.appendMessage(m);

			m = new Message(819, number);
			outbox.appendMessage(m);
			wakeWriter();
		}
	}

	public final void sendSelect(int opponentId) {
	  synchronized (outbox) {
		Message m = new Message(4, 8);
		outbox.appendMessage(m);

		m = new Message(10, opponentId);
		outbox.appendMessage(m);
		wakeWriter();
	  }
	}

	/**
	 * Wakes the writer through sendTimestamp, which appends the session time and a 13 command
	 * inside the same outbox lock; the lock is reentrant.
	 */
	public final void sendTargetedBytes(byte[] stats) {
	  synchronized (outbox) {
		Message m = new Message(4, 836);
		outbox.appendMessage(m);

		m = new Message(817, clientId);
		outbox.appendMessage(m);

		m = new Message(802, stats);
		outbox.appendMessage(m);
		sendTimestamp();
	  }
	}

	public final void sendNamedInt(String opponent, int status) {
	  synchronized (outbox) {
		Message m = new Message(4, 837);
		outbox.appendMessage(m);

		m = new Message(8, opponent);
		outbox.appendMessage(m);

		m = new Message(818, status);
		outbox.appendMessage(m);
		sendTimestamp();
	  }
	}

	public final void sendHeartbeat() {
	  synchronized (outbox) {
		Message m = new Message(4, 815);
		outbox.appendMessage(m);
		wakeWriter();
	  }
	}

	public final void sendData(byte[] packet) {
	  synchronized (outbox) {
		Message m = new Message(4, 811);
		outbox.appendMessage(m);

		m = new Message(802, packet);
		outbox.appendMessage(m);
		wakeWriter();
	  }
	}

	/**
	 * Returns null when reading fails, after logging the error, and a null ends the dispatch loop.
	 * Only a ServerConnection owner counts received bytes and refreshes lastActivity.
	 */
	private Message readChunk2(InputStream input) {
		Message chunk = null;
		try {
			if (owner instanceof ServerConnection) {
				chunk = ChunkReader.readMessage(input);
				if (chunk != null) {
					// For example, a Message with len 20 adds 27 to the received-byte total.
					int chunkSize = 7 + chunk.len;
					callbacks.addReceivedBytes(chunkSize);
					lastActivity = System.currentTimeMillis();
				}
			} else {
				chunk = ChunkReader.readMessage(input);
			}
		} catch (IOException exc) {
			LogDialog.addMessage("readChunk(): " + exc.toString());
		}
		return chunk;
	}

	/**
	 * Each type-4 code reads its payload Messages immediately and in a fixed order, so it relies
	 * on the peer sending them that way. Messages of any other type are read and dropped.
	 */
	public final void dispatchChunks() {
		if (input != null) {
		  Message m;
		  ChunkConnection conn = this;
		  while ((m = conn.readChunk2(input)) != null) {
			switch (m.type) {
			  case 4: {
				//read stream data
				switch ( ((Integer)m.value).intValue() )  {
				  case 9: {
					m = conn.readChunk2(input);
					// Unboxing assumes the payload arrives as an Integer; the other cases likewise
					// cast to Long, String, byte[] or Boolean as shown.
					int number = ( (Integer)m.value).intValue();
					conn.callbacks.onGameIdReceived(number);
					break;
                  }
				  case 14: {
					// Setting state to 2 here is what keeps run looping and the watchdog waiting.
					state = 2;
					m = conn.readChunk2(input);
					sessionTime = ( (Long)m.value).longValue();

					m = conn.readChunk2(input);
					int type = ((Integer)m.value).intValue();
					String str = null;
					// Types 38 and 39 read a string and fall through to 37, which reports with a
					// null string; any other type gets no callback.
					switch (type) {
					  case 38:
					  case 39: str = (String)conn.readChunk2(input).value;
					  case 37: conn.callbacks.onSessionOpened(type, str);
					}
					// Waits in 20-second slices until state leaves 2 or 120 s pass without a
					// lastActivity update. It then sets state 3 and calls onConnectionTimeout
					// whenever handling is false, setting handling first, so another timeout call
					// follows only after handling is cleared elsewhere.
					conn.reader = new Thread() {
					  private final ChunkConnection conn = ChunkConnection.this;
					  public final void run() {
						conn.lastActivity = System.currentTimeMillis();
						  while ((conn.state == 2) &&
						(System.currentTimeMillis() - conn.lastActivity < 120000L)) {
						  synchronized(this) {
							try {
							  wait(20000);
							} catch (Exception e) { }
						  }
						}
						if (conn.state == 2) conn.state = 3;
						// The loop ends only when some other code moves state away from 3.
						while (conn.state == 3) {
						  if (conn.handling) {
							synchronized(this) {
							  try {
								wait(200);
							  } catch (Exception e) { }
							}
						  }
						  else {
							conn.handling = true;
							conn.callbacks.onConnectionTimeout();
						  }
						}
					  }
					};
					conn.reader.start();
					// The acknowledgement goes out only after the watchdog has started.
					conn.sendAck();
					break;
				  }
				  case 15: {
				    m = conn.readChunk2(input);
                    String name = ((String)m.value).toUpperCase();
                    conn.callbacks.onOpponentLeft(name);
				    break;
				  }
				  case 16: {
				    m = conn.readChunk2(input);
				    String opponent = ((String)m.value).toUpperCase();
				    conn.callbacks.onGameRequest(opponent);
				    break;
				  }
				  case 17: {
				    m = conn.readChunk2(input);
				    byte[] data = (byte[])m.value;
				    conn.callbacks.onDataReceived(data);
				    break;
				  }
				  case 18: {
				    m = conn.readChunk2(input);
				    byte[] b = (byte[])m.value;
				    conn.callbacks.onByteArrayReceived(b);
				    break;
				  }
				  case 20: {
				    m = conn.readChunk2(input);
				    byte[] b = (byte[])m.value;
					conn.callbacks.onBinaryMessage(b);
				    break;
				  }
				  case 40: {
				    conn.sendUserInfo();
				    break;
				  }
				  case 42: {
				    m = conn.readChunk2(input);
				    // The first payload gives the name count; for example, 3 is followed by
				    // exactly three string Messages.
				    String playerNames[] = new String[((Integer)m.value).intValue()];
				    for (int i = 0; i < playerNames.length; i++) {
				      m = conn.readChunk2(input);
				      playerNames[i] = (String)m.value;
				    }
				    conn.callbacks.onUsersInfo(playerNames);
				    break;
				  }
				  case 46: {
				    m = conn.readChunk2(input);
				    boolean flag = ((Boolean)m.value).booleanValue();
				    conn.callbacks.onFlagReceived(flag);
				    break;
				  }
				  case 300: {
					m = conn.readChunk2(input);
					String userName = (String)m.value;

					m = conn.readChunk2(input);
					String date = Utils.formatDateTime(((Long)m.value).longValue());

					m = conn.readChunk2(input);
					String text = (String)m.value;

					conn.callbacks.onConnectInfo(userName, text, date);
					break;
				  }
				  case 305: {
					m = conn.readChunk2(input);
					String name = (String)m.value;

					m = conn.readChunk2(input);
					String text = (String)m.value;
					conn.callbacks.onNamedMessage(name, text);
					break;
				  }
				  case 370: {
					m = conn.readChunk2(input);
					String name = (String)m.value;
					conn.callbacks.onAck(name);
					break;
				  }
				  case 401: {
					m = conn.readChunk2(input);
					int code = ((Integer)m.value).intValue();

					m = conn.readChunk2(input);
					String text = (String)m.value;
					conn.callbacks.onCodedMessage(code, text);
					break;
				  }
				  case 811: {
				    m = conn.readChunk2(input);
				    byte[] b = (byte[])m.value;
				    conn.callbacks.onByteData(b);
				    break;
				  }
				  case 815: {
					m = conn.readChunk2(input);
					// Names and texts in commands 15, 16, 815 and 818 are upper-cased before
					// delivery.
					String text = ((String)m.value).toUpperCase();
					conn.callbacks.onServerMessage(text);
					break;
				  }
				  case 818: {
					m = conn.readChunk2(input);
					String text = ((String)m.value).toUpperCase();
					conn.callbacks.onGamerConnected(text);
					break;
				  }
				  case 821: {
					m = conn.readChunk2(input);
					byte[] contacts = (byte[])m.value;
					conn.callbacks.onStatusData(contacts);
					break;
                  }
				  case 826: {
					m = conn.readChunk2(input);
					long timestamp = ((Long)m.value).longValue();
					conn.callbacks.onTimestamp(timestamp);
					break;
				  }
				  case 829: {
					m = conn.readChunk2(input);
					byte[] location = (byte[])m.value;
					conn.callbacks.onGameResumed(location);
					break;
				  }
				  case 830: {
				  	m = conn.readChunk2(input);
					// Each entry is a name followed by a Long rating, so a count of 2 reads four
					// more Messages.
					int smallLeadersCount = ((Integer)m.value).intValue();
					for (int i = 0; i < smallLeadersCount; i++) {
					  m = conn.readChunk2(input);
					  String userName = (String)m.value;

					  m = conn.readChunk2(input);
					  Long rating = (Long)m.value;
					  conn.callbacks.onPlayerRating(userName, rating);
					}
					break;
				  }
				  case 831: {
					m = conn.readChunk2(input);
					byte[] bytes = (byte[])m.value;
					conn.callbacks.onBannedUsers(bytes);
					break;
                  }
				  case 832: {
					m = conn.readChunk2(input);
					int status = ( (Integer)m.value).intValue();

					m = conn.readChunk2(input);
					byte[] data = (byte[])m.value;
					conn.callbacks.onIndexedData(status, data);
					break;
				  }
				  case 836: {
					m = conn.readChunk2(input);
					String userName = (String)m.value;

					m = conn.readChunk2(input);
					byte[] b = m.getBytes();

					conn.callbacks.onSenderBytes(userName, b);
					break;
                  }
				  case 837: {
					m = conn.readChunk2(input);
					String str = m.getString();
					String info = "Opponent name: " + str;

					m = conn.readChunk2(input);
					int type = ((Integer)m.value).intValue();

					// Status 823 reports the opponent as playing and 824 as waiting; other values
					// are read and ignored.
					switch (type) {
					  case 823:
					    conn.callbacks.onOpponentPlaying(str);
					    break;
					  case 824:
					    conn.callbacks.onOpponentWaiting(str);
					    break;
					}
					break;
				  }
				  case 839: {
				    m = conn.readChunk2(input);
					byte[] b = (byte[])m.value;
					conn.callbacks.onStatistics(b);
					break;
				  }
				  case 901: {
					m = conn.readChunk2(input);
					int number = ((Integer)m.value).intValue();

					m = conn.readChunk2(input);
					String name = (String)m.value;
					conn.callbacks.onJmTotal(name, number);
					break;
				  }
				}
				break;
			  }
			  default: {
				break;
			  }
			}
		  }
		  // The stream has ended: a client reports the disconnect, and any other owner still in
		  // state 2 is stopped.
		  if (owner instanceof ClientSession) {
			callbacks.onDisconnected(true);
		  } else if (state == 2) {
			markStopped();
		  }
		}
	}

	/**
	 * Notifying the reader lets the watchdog stop waiting its 20-second slice and see the new
	 * state at once; a null reader is caught and ignored.
	 */
	public final void markStopped() {
		state = 3;
		try {
		  synchronized(reader) {
			reader.notifyAll();
		  }
		} catch (Exception e) { }
	}

	public final void sendTimestamp() {
	  synchronized (outbox) {
	    //send timestamp
		Message m = new Message(3, sessionTime);
		outbox.appendMessage(m);

		m = new Message(4, 13);
		outbox.appendMessage(m);
		wakeWriter();
	}
  }

	/**
	 * Exits when state leaves 2 or when dispatching throws, which is logged; a server owner still
	 * in state 2 is then stopped.
	 */
	public void run() {
		try {
			while (state == 2) {
				dispatchChunks();
			}
		} catch (Exception exc) {
			LogDialog.addMessage("StreamConnection.run():\n reading chunk: " + exc.toString());
		}
		LogDialog.addMessage("run() completed...");

		if ( (owner instanceof ServerConnection) && (state == 2) ) {
			markStopped();
		}
	}
}
