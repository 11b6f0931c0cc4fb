/*
 * Handles the game actions for Bluetooth play. Creating, joining and loading each first check
 * Bluetooth and stop if it is unavailable. They then set Engine.btMode (1 create, 2 join, 3 load),
 * pass the player name to ChunkConnection and start the connection. Saving and autosaving only
 * write storage bytes.
 */
package unnamed;

public final class NetActions extends ActionBase
{
	public NetActions(Engine engine)
	{
		super(engine);
	}
	
	public final void joinGame(String name)
	{
		if (!engine.checkBluetooth())
			return;
		
		ChunkConnection.userName = engine.getPlayerName();
		
		Engine.btMode = 2;
		
		engine.waitScreen = new WaitingForm(Localization.getString("bt_search")); 
		HostCanvas.setCurrent(engine.waitScreen);
		engine.waitScreen.setTimeout(40000);
		engine.connection.connect(null, 0, null); 
	}
	
	
	public final void loadGame()
	{
		if (!engine.checkBluetooth())
			return;
		
		Engine.btMode = 3;
		
		// The slot was chosen earlier on the load screen and stored in SaveGame.saveSlot. The same
		// bytes go to the engine and into the packet.
		byte[] bytes = engine.storage.loadSlot(SaveGame.saveSlot);
		engine.setGameData(bytes);
						
		ChunkConnection.userName = engine.getPlayerName();
		
		// message type byte followed by the saved game data
		byte[] packet = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, packet, 1, bytes.length);
		// The data is copied in at offset 1 and the type byte fills index 0. For example, 3 saved
		// bytes become a 4-byte packet.
		packet[0] = 12;
		
		engine.connection.startServer(packet, null, null);
	}
	
	public final void createGame()
	{
		if (!engine.checkBluetooth())
			return; 
									
		Engine.btMode = 1;

		byte[] bytes = engine.createNewGameData();
		
		ChunkConnection.userName = engine.getPlayerName();
		
		engine.connection.startServer(bytes, null, null);
		// Game data is cleared only after the server has been started with the fresh bytes.
		engine.setGameData(null);

		Popup.show(Localization.getString("game_created"), true);
	}

	public final void autoSave()
	{
		byte[] bytes = engine.storage.getAutoSaveBytes();
		engine.storage.save(bytes);
	}
	
	public final void saveGame()
	{
		byte[] bytes = engine.storage.getSaveBytes();
		engine.storage.save(bytes);
		Popup.show(Localization.getString("saved"), true);
		engine.resetScreen();
	}
}
