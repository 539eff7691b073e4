/*
 * Checks the rule that a placed disc turns every closed line of the other colour, and that
 * MoveSearcher picks only legal moves and avoids conceding a corner. Boards are 100-byte maps with
 * 0 for empty and 1 or 2 for a colour. flip with false only counts the discs a move would turn,
 * and with true it also plays the move; legalMoves builds on that count.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** The rules that a game rests on, on the byte map that the game and the phone's search share. */
public class RulesTest {

    private static byte[] startPosition() {
        byte[] map = new byte[100];
        map[Emu.square(3, 3)] = map[Emu.square(4, 4)] = 2;
        map[Emu.square(3, 4)] = map[Emu.square(4, 3)] = 1;
        return map;
    }

    private static List<Integer> legalMoves(byte[] map, int colour) {
        List<Integer> moves = new ArrayList<>();
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (GameScreen.flip(map, Emu.square(row, col), colour, false) > 0) {
                    moves.add(Emu.square(row, col));
                }
            }
        }
        return moves;
    }

    @Test
    public void aDiscFlipsEveryClosedLineInAllEightDirections() {
        byte[] map = new byte[100];
        int centre = Emu.square(3, 3);
        // The offsets read the map as rows of ten, so these are the eight neighbours, and each
        // gets a 2 closed off by a 1 one step further out.
        int[] steps = {-11, -10, -9, -1, 1, 9, 10, 11};
        for (int step : steps) {
            map[centre + step] = 2;
            map[centre + 2 * step] = 1;
        }
        assertEquals(8, GameScreen.flip(map, centre, 1, false));
        // Counting leaves the map untouched.
        assertEquals(2, map[centre + 1]);
        assertEquals(8, GameScreen.flip(map, centre, 1, true));
        for (int step : steps) {
            assertEquals(1, map[centre + step]);
        }
        assertEquals(1, map[centre]);
        // With the centre now filled and every line turned to 1, playing 2 there flips nothing.
        assertEquals(0, GameScreen.flip(map, centre, 2, true));
    }

    @Test
    public void linesOpenAtAnEmptySquareOrTheEdgeStay() {
        byte[] map = new byte[100];
        map[Emu.square(0, 0)] = 2;
        map[Emu.square(0, 2)] = 2;
        map[Emu.square(1, 1)] = map[Emu.square(2, 1)] = 2;
        map[Emu.square(3, 1)] = 1;
        // Only the downward line is closed, by the 1 at (3, 1). The left line meets the edge and
        // the right one an empty square, so those 2s stay.
        assertEquals(2, GameScreen.flip(map, Emu.square(0, 1), 1, true));
        assertEquals(2, map[Emu.square(0, 0)]);
        assertEquals(2, map[Emu.square(0, 2)]);
        assertEquals(1, map[Emu.square(2, 1)]);
        // A move that flips nothing is not placed either.
        assertEquals(0, GameScreen.flip(map, Emu.square(7, 7), 1, true));
        assertEquals(0, map[Emu.square(7, 7)]);
    }

    @Test
    public void thePhonesMoveIsLegalThroughWholeGamesAtEachDifficultyForEitherColour() {
        // A fixed seed makes each run play the same games.
        Random random = new Random(7);
        for (int mode = 0; mode < 3; mode++) {
            // phones[s] plays colour s + 1 against the other.
            MoveSearcher[] phones = {new MoveSearcher(2, 1), new MoveSearcher(1, 2)};
            phones[0].setMode(mode);
            phones[1].setMode(mode);
            byte[] map = startPosition();
            int side = 0;
            // The loop ends after two passes in a row; continue still runs the update, so a side
            // that cannot move hands the turn over.
            for (int passes = 0; passes < 2; side = 1 - side) {
                List<Integer> legal = legalMoves(map, side + 1);
                if (legal.isEmpty()) {
                    passes++;
                    continue;
                }
                passes = 0;
                int move = legal.get(random.nextInt(legal.size()));
                // About half the turns take the searcher's choice, returned as row and column, and
                // it must be one of the legal squares.
                if (random.nextBoolean()) {
                    byte[] chosen = phones[side].chooseMove(map);
                    move = chosen[0] * 10 + chosen[1];
                    assertTrue(legal.contains(move));
                }
                GameScreen.flip(map, move, side + 1, true);
            }
        }
    }

    @Test
    public void thePhoneDoesNotHandThePlayerACornerWhenItNeedNot() {
        String[] rows = {"........", "..1.....", "..12....", "..121...", "...11...", "..12.1..", "........", "........"};
        byte[] map = new byte[100];
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                map[Emu.square(row, col)] = (byte) Math.max(0, rows[row].charAt(col) - '0');
            }
        }
        // The phone plays 2; taking (1, 1) would open the corner (0, 0) to the player.
        for (int mode = 0; mode < 3; mode++) {
            MoveSearcher phone = new MoveSearcher(1, 2);
            phone.setMode(mode);
            // Each difficulty starts from its own copy of the position.
            byte[] after = map.clone();
            byte[] chosen = phone.chooseMove(after);
            // The chosen move must flip at least one disc, that is, be legal.
            assertTrue(GameScreen.flip(after, chosen[0] * 10 + chosen[1], 2, true) > 0);
            List<Integer> replies = legalMoves(after, 1);
            for (int corner : new int[] {Emu.square(0, 0), Emu.square(0, 7), Emu.square(7, 0), Emu.square(7, 7)}) {
                assertFalse("difficulty " + mode, replies.contains(corner));
            }
        }
    }
}
