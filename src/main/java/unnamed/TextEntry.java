package unnamed;

public class TextEntry {
  public boolean resolved;
  public String key;
  public Object data;
  public int index;
  public static SpriteSheet stringTable = null;
  public static Label charTable = null;

  /**
   * The tables are static, so each new entry replaces them for all entries.
   */
  public TextEntry(String key, int callback, SpriteSheet _stringTable, Label _stringIndices) {
    TextEntry.stringTable = _stringTable;
    TextEntry.charTable = _stringIndices;
    this.resolved = false;
    setKey(key);
  }

  /**
   * Index comes from the key's width in charTable and stringTable's frame width.
   */
  public final void setKey(String key) {
    this.key = key;
    int stringIndex = charTable.stringWidth(key);
    index = Utils.halfDistance(stringTable.frameWidth, stringIndex);
  }
}
