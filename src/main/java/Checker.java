import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Checker class verifies solutions to Tray Puzzle puzzles.
 */
public class Checker
{
   private static LineReader moveReader;

   public static void main(String[] args)
   {
      // Expects the tray file, then the goal file. Moves are read from standard input until it
      // ends.
      if (args.length != 2) {
         System.err.println("Not enough command line arguments");
         System.exit(2);
      }

      LineReader trayReader = new LineReader(args[0]);
      LineReader goalReader = new LineReader(args[1]);
      moveReader = new LineReader();

      Board board = new Board(trayReader, goalReader);
      String nextMove = moveReader.nextLine();
      while (nextMove != null) {
         // Before we lose it, check that the current move is properly formated
         String[] splitMove;
         // The split is on single spaces, so doubled spaces give empty tokens and count as too
         // long. Every malformed line exits with 4.
         if ((splitMove = nextMove.trim().split(" ")).length != 4) {
            if (splitMove.length < 4) {
               System.err.println("Line too short: " + nextMove);
               System.exit(4);
            }
            else {
               System.err.println("Line too long: " + nextMove);
               System.exit(4);
            }
         }

         boolean validMove = false;
         ArrayList nextStates = null;
         // Coordinates off the grid show up here as an index exception, from either end of the
         // move.
         try {
            nextStates = board.applyMove(nextMove);
         }
         catch (ArrayIndexOutOfBoundsException e) {
            // This exception will occur if the given line specifies coordinates
            // that are not on the current board.
            System.err.println("Line specifies invalid coordinates for this board: " + 
                               nextMove);
            System.exit(4);
         }
         // Each board's lastMove is "oldX oldY newX newY" for its block's top-left cell. Only an
         // input line naming that corner with plain numbers matches; anything else ends with exit
         // 1.
         for (Iterator iterator = nextStates.iterator(); iterator.hasNext(); ) {
            Board nextBoard = (Board) iterator.next();
            // Accept the board whose move matches the input line
            if (nextBoard.lastMove.equals(nextMove.trim())) {
               validMove = true;
               board = nextBoard;
            }
         }
         if (validMove == false) {
            System.err.println("Move cannot be made here: " + nextMove);
            System.err.println("Error occurred at line: " + 
                               moveReader.getLineCount());
            System.err.println("The reason for this error could not be determined.");
            System.exit(1);
         }
         else {
            // Get the next move from the input
            nextMove = moveReader.nextLine();
         }
      }

      // Reached after the last move, or at once if there are no moves. Success is exit 0; an
      // unsolved board exits 1.
      if (!board.isSolved()) {
         System.err.println("Moves don't solve puzzle");
         System.exit(1);
      }
      else {
         System.out.println("Verified");
         System.exit(0);
      }
   }
}
