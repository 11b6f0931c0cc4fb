package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/* ------------------------------------------------------------ */

/**
 * Client side of a chunk connection to the server.
 */
public final class ServerConnection extends Connection implements ConnectionListener {

	/* ------------------------------------------------------------ */

	/**
	 * Client connection constructor.
	 * @param engine the Engine
	 */
	public ServerConnection(final Engine engine) {
		super(engine, 0);
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue messages containing a block of data and an optional
	  * list of entries.
	  *
	  * @param bytes block of data
	  * @param fileName name sent with the data
	  * @param fileList list of entries, may be null
	  */
	public final void sendNamedData(final byte[] bytes, final String fileName, final String[] fileList) {
		(new Thread() {
			private final String name;
			private final byte[] data;
			private final String[] inList;
			private final ServerConnection conn;

			{
				conn = ServerConnection.this;
				name = fileName;
				data = bytes;
				inList = fileList;
			}

			/* ------------------------------------------------------------ */
			// @override
			public final void run() {
				// The whole group is queued under the outbox lock so messages from concurrent
				// calls never interleave. Each call queues from its own thread, so the caller
				// never blocks on the lock, but two calls made back to back may be queued in
				// either order.
				synchronized (conn.outbox) {
					conn.outbox.appendMessage(new Message(4, 804));
					conn.outbox.appendMessage(new Message(800, conn.callbacks.getBackendName()));
					conn.outbox.appendMessage(new Message(801, name));
					conn.outbox.appendMessage(new Message(802, data));
					// A null list is sent as a count of zero, so an 805 count is always followed
					// by exactly that many 803 entries.
					if (inList == null) {
						conn.outbox.appendMessage(new Message(805, 0));
					} else {
						conn.outbox.appendMessage(new Message(805, inList.length));
						for (int i = 0; i < inList.length; ++i)
							conn.outbox.appendMessage(new Message(803, inList[i]));
					}
					conn.wakeWriter();
				}
			}

		}).start();
	};

	/* ------------------------------------------------------------ */

	/**
	  * Queue messages containing a named long value.
	  *
	  * @param varName variable name
	  * @param intVal value
	  */
	public final void sendNamedLong(final String varName, final long intVal) {
		(new Thread() {
			private final String name;
			private final long value;
			private final ServerConnection conn;

			{
				conn = ServerConnection.this;
				name = varName;
				value = intVal;
			}

			/* ------------------------------------------------------------ */

			public final void run() {
				synchronized (conn.outbox) {
					conn.outbox.appendMessage(new Message(4, 806));
					conn.outbox.appendMessage(new Message(800, conn.callbacks.getBackendName()));
					conn.outbox.appendMessage(new Message(801, name));
					// Same 806 header as sendNamedBytes; the 807 value is what tells the two requests
					// apart (840 here, 827 there).
					conn.outbox.appendMessage(new Message(807, 840));
					conn.outbox.appendMessage(new Message(817, value));
					conn.wakeWriter();
				}
			}

		}).start();
	};

	/* ------------------------------------------------------------ */

	public final void sendNamedBytes(final String varName, final int byteLength, final byte[] bytes) {
		(new Thread() {
			private final String name;
			private final int length;
			private final byte[] value;
			private final ServerConnection conn;

			{
				conn = ServerConnection.this;
				name = varName;
				length = byteLength;
				value = bytes;
			}

			/* ------------------------------------------------------------ */

			public final void run() {
				synchronized (conn.outbox) {
					conn.outbox.appendMessage(new Message(4, 806));
					conn.outbox.appendMessage(new Message(800, conn.callbacks.getBackendName()));
					conn.outbox.appendMessage(new Message(801, name));
					conn.outbox.appendMessage(new Message(807, 827));
					// The length is sent as passed in, separately from the array's own length.
					conn.outbox.appendMessage(new Message(817, length));
					conn.outbox.appendMessage(new Message(802, value));
					conn.wakeWriter();
				}
			}

		}).start();
	}

	/* ------------------------------------------------------------ */

	/**
	 * Open the connection, start the streams, the reader and the sender thread.
	 * @param cxnParm uri from which to open a connection.
	 * @exception Exception if the connection cannot be opened
	 */
	public final void connect(final String cxnParm) throws Exception {
		LogDialog.addMessage("connect()...");
		// If opening or starting the streams throws, state stays unchanged, no threads start and
		// the exception reaches the caller.
		connection = (StreamConnection) Connector.open(cxnParm, Connector.READ_WRITE);
		openStreams();

		LogDialog.addMessage("Connection completed.");

		// We are fully connected at the protocol level.
		state = 2;
		disconnecting = false;

		// Runs this connection's own run() on a new thread, alongside the sender thread started
		// below.
		new Thread(this).start();

		sender = new Thread() {
			private final ChunkConnection chunk;
			{
				chunk = ServerConnection.this;
			};

			public final void run() {
				// Time of the last actual write; it is reset only after bytes go out.
				long lastWrite = System.currentTimeMillis();

				try {
					do {
						if (chunk.state != 2) {
							return;
						}
						// Sleeps at most 200 ms. A notify on this thread object ends the wait
						// early.
						synchronized (this) {
							wait(200L); // wait 1/5 sec for outgoing data to accumulate
						}

						// After 20 s without a write, a timestamp is sent if a session time is
						// set. Because lastWrite resets only on a write, the check repeats on every
						// pass until something is written.
						if (System.currentTimeMillis() - lastWrite > 20000L) {
							if (chunk.sessionTime != 0L)
								chunk.sendTimestamp();
						}

						if (chunk.outbox.length > 0 && chunk.output != null) {
							if (chunk.owner instanceof ServerConnection) {
								// Counted before flushTo runs, while length still holds the
								// queued amount.
								chunk.callbacks.addSentBytes(chunk.outbox.length);
							}
							chunk.outbox.flushTo(chunk.output);
							chunk.output.flush();
							lastWrite = System.currentTimeMillis();
						}
					} while (!chunk.disconnecting);
				} catch (Exception exc) {
					// Any exception ends the sender. A stop is reported only if the state is still
					// 2, so a disconnect that already changed the state is not reported again.
					if (chunk.owner instanceof ServerConnection)
						if (chunk.state == 2)
							chunk.markStopped();
				}
			}

		};
		sender.start();

	}

	/* ------------------------------------------------------------ */

	/*
	 * Close all the streams and the connection (if open), wait for the
	 * sender thread and clear the outgoing queue.
	 */
	public final void close() {
		LogDialog.addMessage("disconnect()...");
		try {
			// State 3 is kept; every other state becomes 1.
			if (state != 3)
				state = 1;
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Exception exc) {
			// ignored
		}
		try {
			// Closing the streams first makes the sender fail or leave its loop, so the join can
			// finish. If no sender was started, the exception from the null reference is swallowed
			// here.
			sender.join();
		} catch (Exception exc) {
			// ignored
		}
		sender = null;
		// Anything still queued is dropped, not sent on the next connection.
		outbox.reset();
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue the login messages and connect if not yet connected.
	  *
	  * @param profileName profile name
	  * @param flags login flags
	  * @param cxnParm connection parameter string
	  * @param uName user name
	  * @param pw password
	  * @exception Exception if connecting fails
	  */
	public final void login(final String profileName, final int flags, final String cxnParm, final String uName, final String pw)
		throws Exception {
		// Only the stored name is upper-cased; the 8 message below carries the name as given.
		userName = uName.toUpperCase();
		loginPw = pw;
		// No session until the server grants one with command 14.
		sessionTime = 0;
		outbox.appendMessage(new Message(2, "0.3"));
		outbox.appendMessage(new Message(4, flags));
		outbox.appendMessage(new Message(8, uName));
		outbox.appendMessage(new Message(9, pw));
		outbox.appendMessage(new Message(800, callbacks.getBackendName()));
		outbox.appendMessage(new Message(35, profileName));
		String cmd = callbacks.getDeviceInfo();
		outbox.appendMessage(new Message(44, cmd));
		// The messages are queued before connecting, so they are the first thing the new sender
		// writes.
		if (state == 2) {
			wakeWriter();
		} else {
			callbacks.prepareConnect();
			handling = false;
			connect(cxnParm);
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue the authentication messages and connect if not yet connected.
	  *
	  * @param uName user name
	  * @param cxnParm connection parameter string
	  * @exception Exception if connecting fails
	  */
	public final void sendAuth(final String uName, final String cxnParm) throws Exception {
		outbox.appendMessage(new Message(4, 45));
		outbox.appendMessage(new Message(8, uName));
		if (state == 2) {
			wakeWriter();
		} else {
			callbacks.prepareConnect();
			connect(cxnParm);
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue a named block of data for storing.
	  *
	  * @param name variable name
	  * @param object stuff to store.
	  */
	public final void sendStore(final String name, final byte[] object) {
		synchronized (outbox) {
			outbox.appendMessage(new Message(4, 20));
			outbox.appendMessage(new Message(800, callbacks.getBackendName()));
			outbox.appendMessage(new Message(801, name));
			outbox.appendMessage(new Message(802, object));
			wakeWriter();
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue a named block of data.
	  *
	  * @param name variable name
	  * @param object stuff to send.
	  */
	public final void sendBlob(final String name, final byte[] object) {
		synchronized (outbox) {
			outbox.appendMessage(new Message(4, 828));
			outbox.appendMessage(new Message(800, callbacks.getBackendName()));
			outbox.appendMessage(new Message(801, name));
			outbox.appendMessage(new Message(802, object));
			wakeWriter();
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue a query for a named variable.
	  * @param name variable name
	  */
	public final void sendQuery(final String name) {
		synchronized (outbox) {
			outbox.appendMessage(new Message(4, 838));
			outbox.appendMessage(new Message(800, callbacks.getBackendName()));
			outbox.appendMessage(new Message(801, name));
			wakeWriter();
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Queue an acknowledge message.
	  */
	public final void sendAck() {
		synchronized (outbox) {
			outbox.appendMessage(new Message(4, 370));
			wakeWriter();
		}
	}

	/* ------------------------------------------------------------ */

	/**
	  * Send a bug report.
	  *
	  * @param report text of bug report
	  * @return false if connection is not in CONNECTED state
	  */
	public final boolean sendBugReport(final String report) {
		StringBuffer sb = new StringBuffer();
		sb.append("backend: " + callbacks.getBackendName() + "\n");
		sb.append(callbacks.getDeviceInfo());
		sb.append(report);
		// Queued whatever the state; the result only reports whether the connection is in state 2
		// right now.
		sendSessionInfo("BUGREPORT", System.currentTimeMillis(), sb.toString());
		if (state == 2) {
			return true;
		} else {
			return false;
		}
	}

}
