package unnamed;

public class TextEntry {
  public boolean disabled;
  public String key;
  public Object data;
  public int textOffsetX;
  public static SpriteSheet sprite = null;
  public static Label font = null;

  /**
   * The row sprite and font are static, so each new entry replaces them for all entries.
   */
  public TextEntry(String key, int type, SpriteSheet sprite, Label font) {
    TextEntry.sprite = sprite;
    TextEntry.font = font;
    this.disabled = false;
    setKey(key);
  }

  /**
   * textOffsetX centres the key in a row of sprite's frame width, measured with font.
   */
  public final void setKey(String key) {
    this.key = key;
    textOffsetX = Utils.halfDistance(sprite.frameWidth, font.stringWidth(key));
  }
}
