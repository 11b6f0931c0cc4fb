package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An .irf archive read whole from the jar. Layout: int count, then per entry {UTF name, int
 * offset, int size} with offsets counted from the end of this table, then the data.
 */
public final class ResourcePack {
   private String[] names = new String[0];
   private int[] offsets = new int[0];
   private int[] sizes = new int[0];
   private byte[] data = new byte[0];

   /**
    * A missing or broken archive leaves the pack empty, so every lookup gives -1.
    */
   public ResourcePack(String path) {
      InputStream stream = getClass().getResourceAsStream(path);
      if (stream == null) {
         LogDialog.addMessage("ResourcePack: no " + path);
         return;
      }

      try {
         DataInputStream input = new DataInputStream(stream);
         int count = input.readInt();
         String[] entryNames = new String[count];
         int[] entryOffsets = new int[count];
         int[] entrySizes = new int[count];
         int total = 0;

         for (int i = 0; i < count; ++i) {
            entryNames[i] = input.readUTF();
            entryOffsets[i] = input.readInt();
            entrySizes[i] = input.readInt();
            if (entryOffsets[i] + entrySizes[i] > total) {
               total = entryOffsets[i] + entrySizes[i];
            }
         }

         byte[] bytes = new byte[total];
         input.readFully(bytes);
         input.close();
         names = entryNames;
         offsets = entryOffsets;
         sizes = entrySizes;
         data = bytes;
      } catch (IOException e) {
         LogDialog.addMessage("ResourcePack: " + path + " " + e.toString());
      }
   }

   public int indexOf(String name) {
      for (int i = 0; i < names.length; ++i) {
         if (names[i].equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * 0 for an index that is out of range.
    */
   public int sizeOf(int index) {
      return index >= 0 && index < sizes.length ? sizes[index] : 0;
   }

   /**
    * An index that is out of range gives an empty stream.
    */
   public DataInputStream open(int index) {
      if (index < 0 || index >= sizes.length) {
         return new DataInputStream(new ByteArrayInputStream(new byte[0]));
      }

      return new DataInputStream(new ByteArrayInputStream(data, offsets[index], sizes[index]));
   }

   public DataInputStream open(String name) throws IOException {
      int index = indexOf(name);
      if (index < 0) {
         throw new IOException("No entry " + name);
      }

      return open(index);
   }
}
