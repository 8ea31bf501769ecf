import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The LineReader class reads and trims lines from standard in or from a file.
 * It is used to read trays and puzzles from files and to read move
 * specifications from the keyboard.
 */
public final class LineReader
{
   /**
    * The reader all lines are read from.
    */
   private BufferedReader reader;
   private int lineCount = 0;

   /**
    * Constructs a new LineReader that reads from standard in.
    */
   public LineReader()
   {
      try {
         reader = new BufferedReader(new InputStreamReader(System.in));
         lineCount = 0;
      }
      catch (Exception e) {
         System.err.println("Couldn't access keyboard!");
         System.exit(1);
      }
   }

   /**
    * Constructs a new LineReader that reads from the given file.
    *
    * @param filename The name of the file to read in.
    */
   public LineReader(String filename)
   {
      try {
         // Any failure to open the file exits 3.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
         lineCount = 0;
      }
      catch (Exception e) {
         System.err.println("Couldn't access file!");
         System.exit(3);
      }
   }

   /**
    * Gets the next line of input from the file given on the command line or
    * standard in.  The output is trimmed and converted to lowercase. 
    *
    * @return The next line of input, converted to lowercase and trimmed, or
    *         null at the end of the input.
    */
   public final String nextLine()
   {
      String line = "";
      try {
         line = reader.readLine();
      } catch (IOException e) {
         System.err.println("input error");
         System.exit(1);
      }

      // Null at end of input; the count is left unchanged.
      if (line == null) {
         return null;
      }

      // Counts only lines actually returned, so after a read this is the 1-based number of the
      // line just read.
      lineCount++;
      // A blank line comes back as an empty string, not null. Callers then reject it as malformed
      // instead of stopping.
      return line.toLowerCase().trim();
   }

   public final int getLineCount()
   {
      return lineCount;
   }
}
