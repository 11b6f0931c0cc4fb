package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Saving and loading object data in the record store.
 */
public abstract class SaveGame implements Callback {

    /**
     * Used to switch between the individual saved records.
     */
    public static int saveSlot;
    /**
     * Name of the store for the current game mode
     */
    private static String saveFolder = "";
    /**
     * Hold a reference to the open record store
     */
    private static DataStore store = null;

    public abstract byte[] getSaveBytes();

    /**
     * Save the data to a record store
     */
    public final void save(final byte[] saveBytes) {
        new StringBuffer().append("save data: ").append(saveSlot).toString();
        updateStorePath();
        // Records are keyed by slot, e.g. slot 2 is stored as "s2".
        String name = "s" + saveSlot;
        // The store is opened and closed on every call, and store only keeps the last one opened.
        store = DataStoreFactory.openDataStore(saveFolder, 1, getSaveHeader());
        store.put(name, saveBytes);
        store.close();
    }

    /**
     * Select the store name for the current game mode; other modes keep the previous one.
     */
    public static void updateStorePath() {
        String sSaveFolder;

        switch (Engine.playMode) {
            case 1:
                sSaveFolder = "sg_s";
                break;
            case 2:
                sSaveFolder = "sg_hs";
                break;
            case 4:
                sSaveFolder = "sg_bt";
                break;
            // Other modes keep the store name chosen before.
            default:
                return;
        }
        saveFolder = sSaveFolder;
    }

    /**
     * Select slot 5 and return the current save data.
     *
     * @return saved data
     */
    public final byte[] getAutoSaveBytes() {
        updateStorePath();
        // Only selects slot 5; the returned data comes from getSaveBytes, not from the store.
        saveSlot = 5;
        return getSaveBytes();
    }

    public abstract void restore(Engine engine, byte[] bytes);

    /**
     * Load the data from the defined save slot.
     *
     * @param slot slot number
     * @return saved data
     */
    public final byte[] loadSlot(final int slot) {
        updateStorePath();
        store = DataStoreFactory.openDataStore(saveFolder, 1, getSaveHeader());
        // A missing record comes back as null.
        byte[] value = store.get("s" + slot, null);
        store.close();
        return value;
    }

    /**
     * Query the database to see if there is any existing data
     *
     * @param slot slot number
     * @return true if there is data present
     */
    public final boolean hasSlot(final int slot) {
        updateStorePath();

        // get the slot from the datastore
        store = DataStoreFactory.openDataStore(saveFolder, 1, getSaveHeader());
        byte[] value = store.get("s" + slot, null);

        store.close();
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has any record.
     *
     * @return true if the store holds any record.
     */
    public final boolean hasAnySave() {
        updateStorePath();
        store = DataStoreFactory.openDataStore(saveFolder, 1, getSaveHeader());

        int value = store.size();
        store.close();
        if (value > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Load the saved game's name. If the first string is the save header, the string after it is returned.
     *
     * @param slot slot number
     * @return saved game's name
     */
    public final String loadSaveName(final int slot) {
        // loadSlot gives null for an empty slot, so check hasSlot before calling this.
        byte[] saveData = loadSlot(slot);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveData);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

        // read the first string and skip the header if present
        String saveIdentifier = "";
        try {
            saveIdentifier = Utils.readString(dataInputStream);
            // Saves without the header start directly with the name.
            if (saveIdentifier.equals(getSaveHeader())) {
                saveIdentifier = Utils.readString(dataInputStream);
            }
        } catch (IOException e) {
        }
        return saveIdentifier;
    }
    /**
     * @return the name associated with the save
     */

    public abstract String getSaveHeader();
}
