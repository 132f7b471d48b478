/*
 * The MIDlet's jobs, driven through the emulator as a user does. With no microedition.locale set
 * the screens keep their Polish labels.
 */
package chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class SzachyTest {

    @Before
    public void start() throws Exception {
        Emu.start();
    }

    private static GameScreen newGame() throws Exception {
        Emu.choose("Nowa gra", "OK");
        return Emu.board();
    }

    private static GameScreen position(String fen) throws Exception {
        // Reuses the board if it is already shown, so one test can set up several positions.
        // load_game also builds the legal list that the player's move is checked against.
        GameScreen g = Emu.current() instanceof GameScreen ? Emu.board() : newGame();
        g.silnik.load_game(Emu.record(fen));
        g.needRefresh = true;
        return g;
    }

    private static String menuInfo() throws Exception {
        Emu.command("Menu");
        Emu.choose("Informacje", "OK");
        return ((InfoScreen) Emu.current()).getString();
    }

    @Test
    public void startShowsMenuWithSixEntries() {
        List menu = (List) Emu.current();
        // The first entry starts a game and the last one exits.
        assertEquals(6, menu.size());
        assertEquals("Nowa gra", menu.getString(0));
        assertEquals("Wyj\u015bcie", menu.getString(5));
    }

    @Test
    public void playerMoveWithKeysAndComputerReply() throws Exception {
        GameScreen g = newGame();
        Emu.play("e2e4");
        // 0x34 is e4 and 0x14 is e2. strona back at 0 and kontynuacja filled show that the
        // computer has already answered.
        assertEquals(1, g.silnik.bu[0x34]);
        assertEquals(0, g.silnik.bu[0x14]);
        assertEquals(0, g.silnik.strona);
        assertEquals(0, g.state);
        assertFalse(g.silnik.kontynuacja().equals(""));
    }

    @Test
    public void illegalMoveIsRejected() throws Exception {
        GameScreen g = newGame();
        // e2e5 is not on the legal list, so the board keeps the pawn on e2 (0x14), leaves e5
        // (0x44) empty and still waits for white.
        Emu.play("e2e5");
        assertEquals(1, g.silnik.bu[0x14]);
        assertEquals(0, g.silnik.bu[0x44]);
        assertEquals(0, g.silnik.strona);
        assertEquals(0, g.state);
    }

    @Test
    public void specialMovesFromBoard() throws Exception {
        GameScreen g = position("r3k2r/8/8/8/8/8/8/R3K2R w KQkq -");
        Emu.play("e1g1");
        // After castling on the king's side, the king is on g1 (0x06) and the rook on f1 (0x05),
        // and h1 (0x07) is empty.
        assertEquals(6, g.silnik.bu[0x06]);
        assertEquals(4, g.silnik.bu[0x05]);
        assertEquals(0, g.silnik.bu[0x07]);

        g = position("4k3/8/8/3pP3/8/8/8/4K3 w - d6");
        Emu.play("e5d6");
        // The capture on d6 (0x53) removes the pawn on d5 (0x43). The computer's reply may take
        // the pawn with its king, so d6 holds either the white pawn (1) or the black king (0x76).
        assertEquals(0, g.silnik.bu[0x43]);
        assertTrue(g.silnik.bu[0x53] == 1 || g.silnik.bu[0x53] == 0x76);

        g = position("7k/P7/8/8/8/8/8/4K3 w - -");
        Emu.play("a7a8");
        // A queen (5) is expected on a8; dodaj_pion lists the queen first among the promotions.
        assertEquals(5, g.silnik.bu[0x70]);
    }

    @Test
    public void mateShownByMenuInfo() throws Exception {
        GameScreen g = position("6k1/5ppp/8/8/8/8/8/R5K1 w - -");
        Emu.play("a1a8");
        assertTrue(g.endOfGame);
        assertTrue(menuInfo().startsWith("Brawo bia\u0142e"));
    }

    @Test
    public void stalemateShownByBoardInfoAndBackReturns() throws Exception {
        GameScreen g = position("7k/8/8/6Q1/8/8/8/K7 w - -");
        // After Qg6 the black king on h8 has no legal move and is not in check.
        Emu.play("g5g6");
        assertTrue(g.endOfGame);
        Emu.command("Info");
        assertTrue(((InfoScreen) Emu.current()).getString().startsWith("Pat !"));
        Emu.command("Wr\u00f3\u0107");
        // Back must return to the same board object, not to a new game.
        assertTrue(Emu.current() == g);
    }

    @Test
    public void boardCommandGoesOnAfterHardLevel() throws Exception {
        GameScreen g = newGame();
        Emu.play("e2e4");
        byte[] before = g.silnik.save_game();
        Emu.command("Menu");
        Emu.choose("Poziom gry", "OK");
        Emu.choose("Trudny", "OK");
        Emu.command("Plansza");
        assertTrue(Emu.current() == g);
        // Changing the level through the menu must leave the game unchanged. Trudny sets depth 4,
        // and the next principal variation then has four moves.
        assertEquals(new String(before), new String(g.silnik.save_game()));
        assertEquals(4, g.silnik.poziom_trudnosci);
        Emu.play("d2d4");
        assertEquals(1, g.silnik.bu[0x33]);
        assertEquals(0, g.silnik.strona);
        assertEquals(4, g.silnik.kontynuacja().split(" ").length);
    }

    @Test
    public void exitSavesAndResumeRestores() throws Exception {
        GameScreen g = newGame();
        Emu.play("g1f3");
        byte[] saved = g.silnik.save_game();
        Emu.command("Menu");
        Emu.choose("Wyj\u015bcie", "OK");
        Emu.start();
        Emu.choose("Wz\u00f3w gr\u0119", "OK");
        g = Emu.board();
        // Exit stores the game, and after a restart "Wzów grę" must bring back the same record
        // with white to move.
        assertEquals(new String(saved), new String(g.silnik.save_game()));
        assertEquals(0, g.silnik.strona);
        Emu.play("e2e4");
        assertEquals(0, g.silnik.bu[0x14]);
        assertEquals(0, g.silnik.strona);
    }

    @Test
    public void blackLetsTheComputerOpen() throws Exception {
        Emu.choose("Kolor bierek", "OK");
        Emu.choose("Czarne", "OK");
        GameScreen g = newGame();
        // Choosing black turns the board over, which Emu.fire mirrors. The computer opens as
        // white, and the test waits until strona is 0x70 and kolor is 1.
        assertTrue(g.obrot);
        Emu.waitForPlayer();
        assertEquals(0x70, g.silnik.strona);
        assertEquals(1, g.silnik.kolor);
        Emu.play("e7e5");
        assertEquals(0, g.silnik.bu[0x64]);
        assertEquals(0x70, g.silnik.strona);
    }
}
