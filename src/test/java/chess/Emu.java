/*
 * Test harness: starts the real MIDlet chess.szachy in MicroEmulator's headless runtime inside the
 * test JVM, with its file record store under the user.home that the pom sets, and drives it as a
 * user does: commands (soft keys) of the screen shown, list entries, joystick keys and FIRE.
 */
package chess;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

class Emu {

    /** Starts a new MIDlet, as a user who opens the game, and waits for its menu. */
    static void start() throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "chess.szachy"});
        for (int i = 0; i < 100 && !(current() instanceof ChooseMenuScreen); i++) {
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses the soft key of the command with this label on the screen shown. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                // The screen changes on the emulator's event thread
                for (int w = 0; w < 100 && current() == d; w++) {
                    Thread.sleep(50);
                }
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects the list entry with this text and presses the soft key. */
    static void choose(String entry, String label) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                command(label);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static GameScreen board() {
        return (GameScreen) current();
    }

    static void key(int gameAction) throws Exception {
        GameScreen g = board();
        int code = g.getKeyCode(gameAction);
        int cursor = g.cursorPosition, state = g.state;
        display().keyPressed(code);
        display().keyReleased(code);
        for (int w = 0; w < 100 && g.cursorPosition == cursor && g.state == state; w++) {
            Thread.sleep(10);
        }
    }

    /** Moves the cursor to a square such as "e2" with the joystick and presses FIRE. */
    static void fire(String square) throws Exception {
        GameScreen g = board();
        int x = square.charAt(0) - 'a', y = '8' - square.charAt(1);
        if (g.obrot) {
            x = 7 - x;
            y = 7 - y;
        }
        while (g.cursorPosition % 8 != x) {
            key(g.cursorPosition % 8 < x ? Canvas.RIGHT : Canvas.LEFT);
        }
        while (g.cursorPosition / 8 != y) {
            key(g.cursorPosition / 8 < y ? Canvas.DOWN : Canvas.UP);
        }
        key(Canvas.FIRE);
    }

    /** Plays a move such as "e2e4" from the board and waits until the player may move again. */
    static void play(String move) throws Exception {
        fire(move.substring(0, 2));
        fire(move.substring(2, 4));
        waitForPlayer();
    }

    static void waitForPlayer() throws Exception {
        GameScreen g = board();
        for (int i = 0; i < 400 && (g.state == 2 || g.myslenie); i++) {
            Thread.sleep(50);
        }
    }

    /** The 77-byte record of a position given as FEN, e.g. "4k3/8/8/8/8/8/8/4K3 w - -". */
    static byte[] record(String fen) {
        String[] f = fen.split(" ");
        byte[] bf = new byte[77];
        int i = 56;
        for (int k = 0; k < f[0].length(); k++) {
            char c = f[0].charAt(k);
            if (c == '/') {
                i -= 16;
            } else if (Character.isDigit(c)) {
                i += c - '0';
            } else {
                bf[i++] = (byte) (("pnbrqk".indexOf(Character.toLowerCase(c)) + 1) | (Character.isLowerCase(c) ? 0x70 : 0));
            }
        }
        bf[64] = (byte) (f[1].equals("b") ? 0x70 : 0);
        for (int k = 0; k < 4; k++) {
            bf[65] |= (byte) (f[2].indexOf("KQkq".charAt(k)) >= 0 ? 1 << k : 0);
        }
        bf[66] = (byte) (f[3].equals("-") ? -1 : (f[3].charAt(0) - 'a') + ((f[3].charAt(1) - '1') << 4));
        bf[69] = (byte) (bf[64] >> 6);
        return bf;
    }
}
