import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Checker in a child JVM, since it ends with System.exit, and checks its exit code and
 * message.
 */
public class CheckerTest
{
   /**
    * A 3 by 2 tray with a 2x1 block at the top left and a 1x1 block at the bottom right.
    */
   private static final String TRAY = "3 2\n0 0 1 0\n2 1 2 1\n";

   /**
    * The 2x1 block at the bottom right.
    */
   private static final String GOAL = "1 1 2 1\n";

   @TempDir
   Path dir;

   /**
    * The exit code and both outputs of one run.
    */
   private static final class Run
   {
      int code;
      String out;
      String err;
   }

   private Run check(String tray, String goal, String moves) throws Exception
   {
      Path trayFile = Files.writeString(dir.resolve("tray"), tray);
      Path goalFile = Files.writeString(dir.resolve("goal"), goal);
      return run(moves, trayFile.toString(), goalFile.toString());
   }

   private Run run(String moves, String... args) throws Exception
   {
      List<String> command = new ArrayList<>();
      command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
      command.add("-cp");
      command.add(Path.of("target", "classes").toString());
      command.add("Checker");
      command.addAll(List.of(args));
      File err = dir.resolve("err").toFile();
      Process process = new ProcessBuilder(command).redirectError(err).start();
      try (OutputStream in = process.getOutputStream()) {
         in.write(moves.getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
         // The checker may exit before it reads its moves.
      }
      Run result = new Run();
      result.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      result.code = process.waitFor();
      result.err = Files.readString(err.toPath());
      return result;
   }

   private void assertExit(int code, String message, Run run)
   {
      assertEquals(code, run.code, run.err);
      assertTrue(run.err.contains(message), run.err);
   }

   @Test
   public void severalMovesSolveThePuzzle() throws Exception
   {
      Run run = check(TRAY, GOAL, "2 1 0 1\n0 0 1 0\n1 0 1 1\n");
      assertEquals(0, run.code, run.err);
      assertEquals("Verified", run.out.trim());
   }

   @Test
   public void movesThatCannotBeMadeOrDoNotSolveExit1() throws Exception
   {
      assertExit(1, "Moves don't solve puzzle", check(TRAY, GOAL, "2 1 0 1\n0 0 1 0\n"));
      // (1, 0) is inside the 2x1 block, whose top-left corner moves straight down, but the move
      // must name that corner.
      Run run = check(TRAY, GOAL, "2 1 2 0\n1 0 0 1\n");
      assertExit(1, "Move cannot be made here: 1 0 0 1", run);
      assertTrue(run.err.contains("Error occurred at line: 2"), run.err);
   }

   @Test
   public void malformedMoveLinesExit4() throws Exception
   {
      assertExit(4, "Line too short", check(TRAY, GOAL, "0 0 1\n"));
      assertExit(4, "Line too long", check(TRAY, GOAL, "0 0 1 0 0\n"));
      assertExit(4, "Move line not properly formatted", check(TRAY, GOAL, "0 0 a 0\n"));
      // The block fits at (1, 0) but not at (2, 0).
      assertExit(4, "invalid coordinates", check(TRAY, GOAL, "0 0 2 0\n"));
   }

   @Test
   public void badTrayFilesExit5() throws Exception
   {
      assertExit(5, "Invalid board dimensions", check("3 -2\n0 0 1 0\n", GOAL, ""));
      assertExit(5, "Invalid initial board", check("3 2\n0 0 1 0\n1 0 1 1\n", GOAL, ""));
      assertExit(5, "Poorly formated block", check("3 2\n0 0 1\n", GOAL, ""));
   }

   @Test
   public void illegalMovesExit6() throws Exception
   {
      assertExit(6, "horizontal or vertical", check(TRAY, GOAL, "0 0 1 1\n"));
      // Named from (1, 0), the 2x1 block's top-left corner would move from (0, 0) to (1, 1).
      assertExit(6, "horizontal or vertical", check(TRAY, GOAL, "2 1 0 1\n1 0 1 1\n"));
      assertExit(6, "No block", check(TRAY, GOAL, "2 0 2 1\n"));
      assertExit(6, "overlap", check(TRAY, GOAL, "2 1 1 1\n0 0 0 1\n"));
   }

   @Test
   public void wrongArgumentsExit2AndMissingFilesExit3() throws Exception
   {
      assertExit(2, "Not enough command line arguments", run("", "tray"));
      assertExit(3, "Couldn't access file!", run("", dir.resolve("none").toString(), "goal"));
   }
}
