/*
 * Rules of the engine that the board's jobs rest on.
 */
package chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class GraTest {

    /**
     * Builds the 77-byte record with Emu.record and loads it; load_game also builds the legal list
     * of level 0, so the returned engine is ready for perft, sprawdz_ruchy or koniec_gry.
     */
    private static Gra gra(String fen) {
        Gra g = new Gra();
        g.load_game(Emu.record(fen));
        return g;
    }

    // Liczba liści drzewa legalnych ruchów; load_game odtwarza pozycję po każdym ruchu
    private static long perft(Gra g, int ply, int depth) throws Exception {
        // The caller has already built the root's list at level 0; each deeper level builds and
        // filters its own list right after the move that led to it.
        if (ply > 0) {
            g.lista(ply);
            g.legalne_ruchy(ply);
        }
        if (depth == 0) {
            return 1;
        }
        // The move count per level is private, so it is read by reflection.
        Field ile = Gra.class.getDeclaredField("ile");
        ile.setAccessible(true);
        int n = ((int[]) ile.get(g))[ply];
        long leaves = 0;
        // cofnij is private, so the saved record is the undo. load_game also rebuilds level 0's
        // list from the current position, which overwrites the root's list during the recursion;
        // the root's own load_game restores it before the next przesun reads it.
        byte[] bf = g.save_game();
        for (int i = 0; i < n; i++) {
            g.przesun(i, ply);
            // przesun leaves strona unchanged, so without this switch the next level would
            // generate the same side's moves again.
            g.zamien_strony();
            leaves += perft(g, ply + 1, depth - 1);
            g.load_game(bf);
        }
        return leaves;
    }

    private static void play(Gra g, String move) {
        // sprawdz_ruchy takes file and rank numbers: "b1c3" becomes 1, 0, 2, 2, which are squares
        // 0x01 and 0x21.
        int i = g.sprawdz_ruchy(move.charAt(0) - 'a', move.charAt(1) - '1', move.charAt(2) - 'a', move.charAt(3) - '1');
        g.przesun(i, 0);
        g.zamien_strony();
        g.lista(0);
        g.legalne_ruchy(0);
        g.buforowanie();
    }

    @Test
    public void moveGenerationCountsKnownTrees() throws Exception {
        Gra g = new Gra();
        g.Init();
        g.lista(0);
        g.legalne_ruchy(0);
        // These are the standard leaf counts at depth 3 for these three positions.
        assertEquals(8902, perft(g, 0, 3));
        // castling, en passant, promotions, pins
        assertEquals(97862, perft(gra("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -"), 0, 3));
        assertEquals(2812, perft(gra("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - -"), 0, 3));
    }

    @Test
    public void drawRules() {
        // The first position is recorded by load_game. After b1c3 b8c6 c3b1 c6b8 it appears again,
        // and after four more plies a third time. After the seventh ply the current position has
        // only been seen twice. Two knights count as two minor pieces, so the material rule does
        // not end the game.
        Gra g = gra("1n2k3/8/8/8/8/8/8/1N2K3 w - -");
        play(g, "b1c3");
        play(g, "b8c6");
        play(g, "c3b1");
        play(g, "c6b8");
        play(g, "b1c3");
        play(g, "b8c6");
        play(g, "c3b1");
        assertFalse(g.koniec_gry());
        play(g, "c6b8");
        assertEquals(3, g.powtorzenia);
        assertTrue(g.koniec_gry());

        // A single knight gives lekkie 1 and inne 0, so koniec[0] is 2. A pawn counts in inne, so
        // the second position plays on.
        assertTrue(gra("4k3/8/8/8/8/8/8/3NK3 w - -").koniec_gry());
        assertFalse(gra("4k3/8/8/8/8/8/4P3/3NK3 w - -").koniec_gry());
        byte[] bf = Emu.record("4k3/8/8/8/8/8/8/3QK3 w - -");
        // Byte 67 holds p50, and 100 half-moves sets koniec[0] to 1. The queen counts in inne, so
        // the material rule stays out of the result.
        bf[67] = 100;
        Gra fifty = new Gra();
        fifty.load_game(bf);
        assertTrue(fifty.koniec_gry());
        assertEquals(1, fifty.koniec[0]);
    }

    @Test
    public void searchFindsMateAndLeavesThePosition() {
        Gra g = gra("6k1/5ppp/8/8/8/8/8/R5K1 w - -");
        byte[] before = g.save_game();
        int i = g.znajdz_ruch();
        assertEquals(i, g.sprawdz_ruchy(0, 0, 0, 7));
        // Comparing the records checks that every move tried by the search was taken back.
        assertEquals(new String(before), new String(g.save_game()));
        assertTrue(g.kontynuacja().startsWith("a1a8"));
    }
}
