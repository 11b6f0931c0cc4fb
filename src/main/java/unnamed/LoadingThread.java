/*
 * Runs startup on its own thread as a loop over the static state field. It shows a progress
 * screen, loads fonts, contacts and menus, and asks about sound if needed. It then plays the
 * loading animation for about two seconds, opens the main menu and stops at state 6. state is
 * public so the sound dialog can move it from 2 to 3, and the loop polls every 100 ms while it
 * waits.
 */
package unnamed;

public final class LoadingThread implements Callback, Runnable {
	public static int state		= 0;
	private Engine owner	= null;
	public static LoadingScreen progress = null;

	public LoadingThread(Engine m) {
		owner = m;
		new Thread(this).start();
	}

	public final void run() {
		long stamp = 0;

		while (state != 6) {
			switch (state) {
				// Instantiate loading screen
				case 0:
					progress = new LoadingScreen(owner.resources);
					HostCanvas.setCurrent(progress);
					progress.start();
					state = 1;
					break;

				// Load resources
				case 1:
					progress.setMessage("load fonts...");
					owner.resources.loadFonts();
					owner.resources.loadMenuFont();
					owner.resources.loadTitleFont();
					owner.resources.loadTextFont();
					owner.resources.loadSmallFont();
					owner.resources.loadDigitFont();
					progress.setMessage("load contact list...");
					// Load contacts
					ContactList.load(owner);
					progress.setMessage("load menu...");
					owner.menu = owner.createHandler();
					owner.onlineMenu = Engine.createOnlineMenu();
					progress.setMessage("load volume level...");
					try {
						int soundLevel = owner.settings.getInt("soundlevel", 3);
						// A stored level of 0 skips the sound question and goes straight to the
						// animation. Any other level asks first, including the default 3 used when
						// the setting is unset.
						if (soundLevel != 0) {
							HostCanvas.setCurrent(owner.createDialog(0, null));
							HostCanvas.canvas.repaint();
							HostCanvas.canvas.serviceRepaints();
							state = 2;
						} else {
							SoundManager.setVolumeAll(0);
							state = 3;
						}
					} catch (Exception e) {
					}
					break;

				// Wait for the sound dialog
				case 2:
					synchronized (this) {
						try {
							wait(100);
						} catch (Exception e) {
						}
					}
					break;

				// Start loading animation 2 sec.
				case 3:
					HostCanvas.setCurrent(progress);
					if (progress != null)
						progress.advance();
					stamp = System.currentTimeMillis();
					state = 4;
					break;

				// Wait for loading animation
				case 4:
					// Once more than 2000 ms have passed since state 3 set stamp, the thread moves
					// on without waiting again.
					if (System.currentTimeMillis() - stamp > 2000) {
						state = 5;
						break;
					}
					synchronized (this) {
						try {
							wait(100);
						} catch (Exception e) {
						}
					}
					break;

				// Invoke Main Menu
				case 5:
					owner.showMainMenu();
					if (progress != null) {
						progress.stop();
						// The logo image is released only after the progress screen has stopped.
						owner.resources.releaseImage("logo");
					}
					progress = null;
					state = 6;
					break;
			}
		}
	}
}
