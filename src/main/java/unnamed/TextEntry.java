package unnamed;

public class TextEntry {
  public boolean resolved;
  public String key;
  public Object data;
  public int index;
  public static SpriteSheet stringTable = null;
  public static Label charTable = null;

  /**
   * The row sprite and font are static, so each new entry replaces them for all entries.
   */
  public TextEntry(String key, int type, SpriteSheet sprite, Label font) {
    TextEntry.stringTable = sprite;
    TextEntry.charTable = font;
    this.resolved = false;
    setKey(key);
  }

  /**
   * index centres the key in a row of stringTable's frame width, measured with charTable.
   */
  public final void setKey(String key) {
    this.key = key;
    index = Utils.halfDistance(stringTable.frameWidth, charTable.stringWidth(key));
  }
}
