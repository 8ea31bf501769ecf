import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * The Board class represents a snapshot of a Tray Puzzle board.  That is, it
 * stores a specific arrangement of pieces.
 */
public final class Board
{
   private static int instances = 0;
   /**
    * Shared by all boards. It maps a normalized "W H X Y" key to its short[4] {W, H, X, Y}, so all
    * cells of one placement hold the same array and applyMove can compare cells by reference.
    */
   private static final Hashtable blockCache = 
           new Hashtable();
   /**
    * Each cell references the block occupying it, or null if it is empty
    */
   private final short[][][] grid;

   /**
    * Dimensions of the grid
    */
   private final int width, height;

   /**
    * Keys of the blocks on this board whose size matches a goal block size.
    */
   private final HashSet goalBlocks;

   /**
    * Goal blocks in short[] form, goal block size strings (W H), and goal
    * blocks in String form.  Each Board has a reference to the same
    * collections.
    */
   private final ArrayList targets;
   private final HashSet targetSizes;
   private final HashSet blockSpecs;

   /**
    * Reset whenever a block is placed or cleared.
    */
   private int generation = 0;

   /**
    * Carried over from the board this one was derived from
    */
   private boolean flagged = false;

   /**
    * The string representation of the move used to reach this board, for
    * verification purposes.
    */
   final String lastMove;

   public Board(LineReader trayReader, LineReader goalReader) 
   {
      instances++;
      lastMove = null;

      // Process the first line of the tray file
      String line, splitLine[];
      line = trayReader.nextLine();
      // The first line must be exactly two numbers separated by one space: width, then height.
      // Negative, non-numeric or values beyond the short range exit 5.
      splitLine = line.split(" ");
      if (splitLine.length != 2) {
         System.err.println("More than two integers on first line of tray file.");
         System.exit(5);
      }
      try {
         if (Short.parseShort(splitLine[0]) < 0) {
            throw new NumberFormatException();
         }
         if (Short.parseShort(splitLine[1]) < 0) {
            throw new NumberFormatException();
         }
      }
      catch (NumberFormatException e) {
         System.err.println("Invalid board dimensions: " + splitLine[0] + " " + 
                            splitLine[1]);
         System.exit(5);
      }
      width = Short.parseShort(splitLine[0]);
      height = Short.parseShort(splitLine[1]);
      targets = new ArrayList();
      targetSizes = new HashSet();
      blockSpecs = new HashSet();
      // Goals must load before the initial blocks are placed, because placeBlock consults
      // targetSizes to fill goalBlocks.
      loadBlocks(goalReader);

      // Now that the dimensions are known, finish initializing instance vars
      // for this first board.
      grid = new short[width][height][];
      goalBlocks = new HashSet();

      // Place the initial blocks from the tray file
      String nextBlock = normalizeBlockLine(trayReader.nextLine());
      while (nextBlock != null) {
         placeBlock(nextBlock);
         nextBlock = normalizeBlockLine(trayReader.nextLine());
      }
   
      // Nothing to verify if no block matches a goal block size
      if (goalBlocks.size() == 0) {
         System.exit(0);
      }
   }

   /**
    * Private instance constructor used only by this class.  Used in applyMove
    *
    * @param oldBoard     The old board on which to apply the move.
    * @param blockToMove  The block that will be moved.
    * @param blockToPlace The block that will take its place.
    */
   private Board(Board oldBoard, short[] blockToMove, short[] blockToPlace)
   {
      instances++;

      width = oldBoard.width;
      height = oldBoard.height;

      short blockY = blockToMove[3];
      short blockX = blockToMove[2];
      short placedY = blockToPlace[3];
      short placedX = blockToPlace[2];
      // Old and new top-left corners of the block; Checker matches this string against the input
      // line.
      String move = blockX + " " + blockY + " " + placedX + " " + placedY;
      String placement = Board.blockKey(blockToPlace);

      targets = oldBoard.targets;
      targetSizes = oldBoard.targetSizes;
      blockSpecs = oldBoard.blockSpecs;
      // Only goalBlocks changes per board, so it alone is cloned. The goal collections are filled
      // once and shared.
      goalBlocks = (HashSet) oldBoard.goalBlocks.clone();

      // The grid is copied so that cells can be changed without affecting the
      // old board
      grid = new short[width][height][];
      // A shallow copy works because no stored short[] block is ever written to; boards share the
      // block arrays.
      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            grid[x][y] = oldBoard.grid[x][y]; // Refs to the same shorts
         }
      }

      // Clearing must come first. The new position may cover cells of the old one, and placeBlock
      // exits on any occupied cell.
      clearBlock(blockToMove);
      placeBlock(placement);

      lastMove = move;

      flagged = oldBoard.flagged;
   }

   /**
    * Load the goal blocks from the given reader.
    *
    * @param goalReader The reader for the goal file
    */
   private void loadBlocks(LineReader goalReader)
   {
      String nextBlock = normalizeBlockLine(goalReader.nextLine());
      short[] nextBlockInShort;
      while (nextBlock != null) {
         // Cache the block line
         if (!blockCache.containsKey(nextBlock)) {
            nextBlockInShort = parseBlock(nextBlock);
            blockCache.put(nextBlock, nextBlockInShort);
         }
         else {
            nextBlockInShort = (short[]) blockCache.get(nextBlock);
         }
         
         // Store the block, its dimensions, and its spec string.
         targets.add(nextBlockInShort);
         // Size key "W H". Goal line "1 2 2 4" normalizes to "2 3 1 2" and adds "2 3". Duplicate
         // goals repeat in targets but collapse in the sets.
         targetSizes.add(nextBlockInShort[0] + " " + nextBlockInShort[1]);
         blockSpecs.add(nextBlock);

         // Process the next one
         nextBlock = normalizeBlockLine(goalReader.nextLine());
      }
   }

   /**
    * Build a block from a line of blank separated numbers
    *
    * @param line A line of blank separated numbers with no further spacing
    *
    * @return An array of 4 shorts representing a block
    */
   private static short[] parseBlock(String line) 
   {
      StringTokenizer tokenizer = new StringTokenizer(line);
      short[] curBlock = new short[4];

      int i = 0;
      // Reads at most four shorts. Missing tokens stay 0 and extra ones are ignored; a non-numeric
      // token exits 4.
      while (tokenizer.hasMoreTokens() && i < 4) {
         try {
            curBlock[i] = Short.parseShort(tokenizer.nextToken());
         } catch (NumberFormatException e) {
            System.err.println("Move line not properly formatted: " + line);
            System.exit(4);
         }
         i++;
      }

      return curBlock;
   }

   /**
    * Generates the key for the block.
    *
    * @param block A short[4] representation of a block.
    *
    * @return The key string for this block.
    */
   private static String blockKey(short[] block) 
   {
      // Same layout as normalizeBlockLine's output, so keys from both match in blockCache and
      // goalBlocks.
      return block[0] + " " + block[1] + " " + block[2] + " " + block[3];
   }

   /**
    * Place a block on the board
    *
    * @param block A line of blank separated numbers with no further spacing.
    *              The numbers form the width, height, X and Y of the block.
    */
   private void placeBlock(String block)
   {
      // Get the block dimensions
      short[] curBlock;
      if ((curBlock = (short[]) blockCache.get(block)) == null) {
         curBlock = parseBlock(block);
         blockCache.put(block, curBlock);
      }
     
      int i, j;

      // Add it to the grid
      for (i = curBlock[2]; i < curBlock[2] + curBlock[0]; i++) {
         for (j = curBlock[3]; j < curBlock[3] + curBlock[1]; j++) {
            // An occupied cell exits 5, even when reached from a move. Cells beyond the grid throw
            // an index exception.
            if (grid[i][j] != null) {
               System.err.println("Invalid initial board");
               System.exit(5);
            }
            grid[i][j] = curBlock;
         }
      }
   
      // If it has a goal block size, record it
      if (targetSizes.contains(curBlock[0] + " " + curBlock[1])) {
         goalBlocks.add(block);
      }

      // Generation is invalid now
      generation = 0;
   }

   /**
    * Remove a block from the board
    *
    * @param curBlock The short[4] representation of the moved block
    */
   private void clearBlock(short[] curBlock)
   {
      int i, j;

      // Remove it from the grid
      for (i = curBlock[2]; i < curBlock[2] + curBlock[0]; i++) {
         for (j = curBlock[3]; j < curBlock[3] + curBlock[1]; j++) {
            grid[i][j] = null;
         }
      }
   
      // If it has a goal block size, forget it
      if (targetSizes.contains(curBlock[0] + " " + curBlock[1])) {
         goalBlocks.remove(Board.blockKey(curBlock));
      }

      // Generation is invalid now
      generation = 0;
   }

   @Override
   public final String toString()
   {
      // Null for the board built from the tray file.
      return lastMove;
   }

   @Override
   public final boolean equals(Object obj)
   {
      // Any call throws, so boards must not be compared by value, as in contains or as map keys.
      throw new RuntimeException("Not defined");
   }

   @Override
   public final int hashCode()
   {
      // This class should not be used in a collection.
      return 0;
   }

   /**
    * Tests if the puzzle is solved
    * 
    * @return true if and only if all the target blocks have all aligned
    */
   public final boolean isSolved()
   {
      Iterator i = targets.iterator();
      while (i.hasNext()) {
         // Compare dimensions
         short[] goal = (short[]) i.next();
         short[] actual;
         // Each goal is checked only at its top-left cell. The block there must match its size and
         // corner exactly; blocks elsewhere are ignored.
         if ((actual = grid[goal[2]][goal[3]]) == null) {
            return false;
         }
         boolean sameDims = goal[0] == actual[0] && goal[1] == actual[1];
         if (sameDims == false) {
            return false;
         }

         // Compare location
         boolean sameLoc = goal[2] == actual[2] && goal[3] == actual[3];
         if (!sameLoc) {
            return false;
         }
      }
      return true;
   }

   /**
    * Takes a move specification and returns a new board
    *
    * @param coordinateSpec A string representing a move coordinate spec
    *
    * @return A list holding the board that results from the move.
    */
   public final ArrayList applyMove(String coordinateSpec)
   {
      HashSet moveOverlap = new HashSet();
      HashSet[] alreadyTraversed = new HashSet[4];
      HashSet[] duplicates = new HashSet[4];
      for (int i = 0 ; i < 4; i++) {
         alreadyTraversed[i] = new HashSet();
         duplicates[i] = new HashSet();
      }
      Stack shove = new Stack();

      // Parse the move
      short[] spec = Board.parseBlock(coordinateSpec);

      // The short[] that represents the block to be moved
      short[] currentBlock;

      // The from cell may be any cell of the block; the to cell becomes its new top-left corner.
      if ((currentBlock = grid[spec[0]][spec[1]]) == null) {
         System.err.println("No block at given coordinates for move: " +
                            coordinateSpec);
         System.exit(6);
      }

      // A move may change only one coordinate of the block's top-left corner
      if (spec[2] - currentBlock[2] != 0 && spec[3] - currentBlock[3] != 0) {
         System.err.println("Moves must be horizontal or vertical: " +
                            coordinateSpec);
         System.exit(6);
      }

      // Now check if the final block position overlaps other blocks
      for (int i = spec[2]; i < spec[2] + currentBlock[0]; i++) {
         for (int j = spec[3]; j < spec[3] + currentBlock[1]; j++){
            // Another block is in the way
            if (grid[i][j] != grid[spec[0]][spec[1]] && grid[i][j] != null) {
               System.err.println("Move causes blocks to overlap: " + 
                                  coordinateSpec);
               System.exit(6);
            }
            moveOverlap.add(new Point(i,j));
         }
      }
      

      // A dynamically growable array to store the return value
      ArrayList nextBoards = new ArrayList();
      // The short[] that represents its shifted position
      short[] newPos;

      // Construct its new position and get it's key
      newPos = currentBlock.clone();
      newPos[2] = spec[2];
      newPos[3] = spec[3];
      String newKey = Board.blockKey(newPos);

      // If the block has been encountered before, use the cached one
      if (blockCache.get(newKey) != null) {
         newPos = (short[]) blockCache.get(newKey);
      }

      // Perform the move
      nextBoards.add(new Board(this, currentBlock, newPos));
      

      // And return the accumulated boards
      return nextBoards;
   }

   /** 
    * This method converts a String of two corner points "X1 Y1 X2 Y2" into
    * the normalized form "W H X Y", where X,Y is the first corner.
    *
    * @param blockLine A line that represents a block by two corner points
    *
    * @return String that represents a block size and position in the
    *         normalized form W H X Y
    */
    private static String normalizeBlockLine(String blockLine) 
    {
       // Null marks end of input and passes through to end the callers' loops.
       if (blockLine == null) {
          return null;
       }
       try {
          String[] splitLine;
          // The line must be exactly four nonnegative integers separated by single spaces; any
          // other line exits 5.
          if ((splitLine = blockLine.split(" ")).length != 4) {
             throw new NumberFormatException(); // just move to the catch
          }
          // Reject negative numbers
          for (int i = 0; i < 4; i++) {
             if (Integer.parseInt(splitLine[i]) < 0) {
                throw new NumberFormatException();
             }
          }

          // Corners to size: "1 2 2 4" gives width 2-1+1 = 2 and height 4-2+1 = 3, so the result
          // is "2 3 1 2".
          int blockWidth = (Short.parseShort(splitLine[2])-Short.parseShort(splitLine[0])) + 1;
          int blockHeight = (Short.parseShort(splitLine[3])-Short.parseShort(splitLine[1])) + 1;

          int normalized[] = new int[4];
          normalized[0] = blockWidth;         //Width 
          normalized[1] = blockHeight;         //Height
          normalized[2] = Short.parseShort(splitLine[0]);          //orginal X
          normalized[3] = Short.parseShort(splitLine[1]);          //original Y

          String result = "";
          for (int i = 0; i < splitLine.length;i++) 
          {
             result += normalized[i];
             result += " ";
          }
          return result.trim();
       }
       catch (NumberFormatException e) {
          System.err.println("Poorly formated block");
          System.exit(5);
       }
       // Unreachable
       throw new NumberFormatException();
    }
}
