/*
 * Canvas that draws the board from the engine array silnik.bu and moves a cursor with the joystick
 * keys. A first FIRE picks a source square and a second FIRE picks the target, which is passed to
 * the engine as file/rank pairs. The computer's reply runs on a background thread that polls the
 * myslenie flag every 300 ms and also blinks the cursor. The field state links the two sides: 0
 * waits for a source square, 1 holds one in beginPosition, and 2 means the computer is to move and
 * the cursor is hidden. The game is saved to and restored from record 1 of the "szachy" record
 * store as 77 bytes.
 */
package chess;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Okno gry
 */
class GameScreen extends Canvas implements CommandListener, Runnable {

    private szachy midlet;
    private Command commandMenu;
    private Command commandInfo;
    // InfoScreen
    private InfoScreen infoScreen = new InfoScreen(this);
    
    private final Image piecesImg;
    /**
     * The square the cursor left. It is redrawn to erase the old outline.
     */
    int oldCursorPosition = 0;
    /**
     * Screen square index 0..63: column is index % 8 and row is index / 8, counted from the top.
     */
    int cursorPosition = 0;
    /**
     * Switched between black and white on each tick of run to make the cursor blink.
     */
    int cursorColor = 0;

    /**
     * When true, the next paint clears the screen and redraws all 64 squares. Otherwise only the
     * cursor is drawn.
     */
    public boolean needRefresh = true;
    int state = 0;
    int beginPosition = 0;
    Thread TimeThread = null;
    /**
     * Read by the thread in run. While true, the computer makes a move on each tick.
     */
    boolean myslenie = false;
    Gra silnik = new Gra();
    boolean endOfGame = false;
    /**
     * When true, run keeps myslenie set after a move, so the computer goes on moving until the
     * game ends.
     */
    boolean demo = false;
    /**
     * True when the player has black. The board is then drawn mirrored, and screen squares map to
     * other board squares.
     */
    boolean obrot = false;

    // Rozmiar pola planszy
    int fieldSizeX,    fieldSizeY;

    // Konstruktor (Wyszukuje grafikę, aby poprawnie wyrysować bierki)
    public GameScreen(szachy midlet) {
        this.midlet = midlet;
        midlet.infoScreen = infoScreen;
        // Małe ekrany
         if (getWidth() < 96) {
            piecesImg = createImage("/nokia6310.png");
            fieldSizeX = 8;
            fieldSizeY = 6;
        } 
        // Duże ekrany
        else if (getWidth() >= 128 && getHeight() > 96) {
            piecesImg = createImage("/palmos.png");
            fieldSizeX = 16;
            fieldSizeY = 16;
        } 
        // Pozostałe ekrany
        else {
            piecesImg = createImage("/bierki.png");
            fieldSizeX = 12;
            fieldSizeY = 12;
        }

            
        commandMenu = new Command("Menu", Command.SCREEN, 1);
        addCommand(commandMenu);
        commandInfo = new Command("Info", Command.SCREEN, 1);
        addCommand(commandInfo);
        setCommandListener(this);

        myslenie = false;
        // The thread starts here and loops forever. It calls the engine only when myslenie is set.
        TimeThread = new Thread(this);
        TimeThread.start();

        initialize();
    }

    
    public void paint(Graphics g) {
        paintGame(g);

    }

    private void paintGame(Graphics g) {
        if (needRefresh) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        drawBoard(g);
    }

    // Obsługa komend Menu i Info
    public void commandAction(Command command, Displayable displayable) {
        if (command == commandMenu) {
            midlet.chooseMenuScreenDone();
        } else if (command == commandInfo) {
            midlet.info(infoScreen);
            infoScreen.komunikat(silnik.kontynuacja());
        }
    }

    /**
     * Called by InfoScreen's Back command to show this canvas again with a full redraw.
     */
    public void back() {
        midlet.chooseGameScreenDone();
    }

    // Rysowanie planszy
    private void drawBoard(Graphics g) {
        // Clearing needRefresh after the full pass means that later repaints from the blink timer
        // redraw only the cursor and the square it left.
        if (needRefresh) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    drawField(g, x, y);
                }
            }
            needRefresh = false;

        }
        drawPlayerCursor(g);
    }

    private void drawField(Graphics g, int x, int y) {
        // The clip limits the whole-sheet drawImage to this one cell.
        g.setClip(x * fieldSizeX, y * fieldSizeY, fieldSizeX, fieldSizeY);

        // 0 when x + y is even, for example (0,0) or (1,1), and 1 otherwise. It picks the light or
        // dark tile row.
        int color = (((x ^ y) & 1) == 0) ? 0x0 : 0x1;

        int sq;

        // Unflipped, screen row 0 is rank 7. Flipped, the columns are mirrored and row 0 is rank
        // 0. Rows are 16 entries apart in bu. For example, unflipped x=4,y=7 gives 4 + (0<<4) = 4,
        // and flipped x=3,y=0 gives 4 + 0 = 4.
        if (obrot == true) {
            sq = (0x7 - x) + (y << 4);
        } else {
            sq = x + ((0x7 - y) << 4);
        }

        // valC is 1 when any bit of 0x70 is set, which moves the sheet down two tile rows. val,
        // the low three bits, picks the tile column. With 12-pixel cells, val 3, color 1 and valC
        // 1 at x=2,y=0, the sheet is drawn at (24-36, 0-12-24) = (-12,-36), so the tile at column
        // 3, row 3 falls inside the clip.
        int valC = ((silnik.bu[sq] & 0x70) == 0) ? 0 : 1;
        int val = silnik.bu[sq] & 0x07;

        // Wycinek obrazu: kolumna wg figury, wiersz wg koloru pola i koloru bierki
        g.drawImage(piecesImg, fieldSizeX * x - val * fieldSizeX, fieldSizeY * y - color * fieldSizeY -
                valC * fieldSizeY * 2, Graphics.TOP | Graphics.LEFT);

        // Resets the clip so the cursor outline drawn afterwards is not cut to this cell.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Inicjalizacja szachownicy,  ustawianie figur szachowych
     * oraz obrót planszy
     */
    public void initialize() {
        // Forces a full redraw. The lista/legalne_ruchy pair is the same one run after each move,
        // and it prepares the lists that sprawdz_ruchy checks. When the player has black, state 2
        // and myslenie hand the first move to the thread.
        needRefresh = true;
        silnik.Init();
        silnik.lista(0);
        silnik.legalne_ruchy(0);
        endOfGame = false;
        if (obrot == true) {
            state = 2;
            myslenie = true;
        }
    }

    private static Image createImage(String path) {
        Image image = null;
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
            }
        return image;
    }

    /**
     * Wybór koloru figur do "obrot" - false jest ustawiony na białe a
     * na true ustawimy na czarne
     */
    public void ustawGracza(int idx) {
        if (idx == 0) {
            obrot = false;
        } else {
            obrot = true;
        }
        // When the engine's kolor differs from idx, the turn goes to the computer: the cursor is
        // hidden and the thread moves on its next tick.
        if (silnik.kolor != idx) {
            state = 2;
            myslenie = true;
        }
    }

    /**
     * Poziom trudności: (Easy, Medium, Hard) 
     * ustawia w silniku (2, 3, 4)
     */
        public void ustawPoziom(int idx) {
        silnik.poziom_trudnosci = 2 + idx;
    }

    // Obsługa klawiatury
    protected void keyPressed(int keyCode) {
        // Once the game has ended, every key is ignored, including cursor moves.
        if (endOfGame) {
            return;
        }

        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                doMoveCursor(0, -1);
                break;
            case Canvas.DOWN:
                doMoveCursor(0, 1);
                break;
            case Canvas.LEFT:
                doMoveCursor(-1, 0);
                break;
            case Canvas.RIGHT:
                doMoveCursor(1, 0);
                break;
            case Canvas.FIRE:
                doPlayerMove();
                break;
        }
    }

    private void doMoveCursor(int addX, int addY) {
        // Only the 0..63 range is checked. From index 7, RIGHT gives 8, the start of the next row.
        // UP from row 0 gives a negative index and is rejected.
        int newPosition = cursorPosition + addX + addY * 8;
        if (newPosition >= 0 && newPosition < 64) {
            oldCursorPosition = cursorPosition;
            cursorPosition = newPosition;
            repaint();
        }
    }

    private void drawPlayerCursor(Graphics g) {
        // The cursor is shown only while the player is choosing. The old square is redrawn to
        // remove its outline, then the outline goes on the current square.
        if (state < 2) {
            drawField(g, oldCursorPosition % 8, oldCursorPosition / 8);
            g.setColor(cursorColor);
            g.drawRect((cursorPosition % 8) * fieldSizeX, (cursorPosition / 8) * fieldSizeY, fieldSizeX - 1, fieldSizeY - 1);
        }
        // A white outline marks the chosen source square while the target is picked.
        if (state == 1) {
            g.setColor(0xffffff);
            g.drawRect((beginPosition % 8) * fieldSizeX, (beginPosition / 8) * fieldSizeY, fieldSizeX - 1, fieldSizeY - 1);
        }
    }

    private void doPlayerMove() {
        // There is no case for state 2, so FIRE does nothing while the computer is to move.
        switch (state) {
            case 0:
                state = 1;
                beginPosition = cursorPosition;
                repaint();
                break;
            case 1:
                state = 2;
                int a = 0, b = 0, c = 0, d = 0; // współrzędne pola początkowego i docelowego

                // Turns screen indices into file a/c and rank b/d. For cursor 52 (row 6, column
                // 4), unflipped gives file 4, rank 1, and flipped gives file 3, rank 6.
                if (obrot == true) {
                    a = 7 - (beginPosition % 8);
                    b = beginPosition / 8;
                    c = 7 - (cursorPosition % 8);
                    d = cursorPosition / 8;
                } else {
                    a = beginPosition % 8;
                    b = 7 - (beginPosition / 8);
                    c = cursorPosition % 8;
                    d = 7 - (cursorPosition / 8);
                }
                int sh;
                // sprawdz_ruchy returns -1 when the move does not match. Otherwise it returns the
                // index of the move in the engine's list, which przesun then plays.
                if ((sh = silnik.sprawdz_ruchy(a, b, c, d)) != -1) {
                    // The player's move is applied, the side is switched, and the move lists are
                    // rebuilt before koniec_gry checks for the end. State stays 2 until run resets
                    // it after the computer's reply.
                    silnik.przesun(sh, 0);
                    silnik.zamien_strony();
                    silnik.lista(0);
                    silnik.legalne_ruchy(0);
                    silnik.buforowanie();
                    endOfGame = silnik.koniec_gry();
                    komunikat();
                    ruch_komputera();


                } else {

                    // A rejected move goes back to choosing a source square.
                    state = 0;
                }
                // Both squares changed, so the whole board is redrawn.
                needRefresh = true;
				repaint();
                break;
        }
    }

    private void ruch_komputera() {
        // Only sets the flag. The search runs on TimeThread, so the key-event thread is not held
        // up by znajdz_ruch.
        myslenie = true;
    }

    private void wykonaj_ruch_komputera() {
        if (!endOfGame) {

            int sh;
            sh = silnik.znajdz_ruch();

            // A negative result plays nothing. run still clears myslenie and sets state 0
            // afterwards.
            if (sh >= 0) {
                silnik.przesun(sh, 0);
                silnik.zamien_strony();
                silnik.lista(0);
                silnik.legalne_ruchy(0);
                silnik.buforowanie();
                endOfGame = silnik.koniec_gry();
                komunikat();

                needRefresh = true;
                repaint();
            }
        }
    }

    private void komunikat() {
        // The checks run in this order: a threefold repetition count, then a draw flag in
        // koniec[0], then check (mate, with side 0x70 giving code 3 and any other side code 4),
        // and otherwise stalemate.
        if (endOfGame) {
            if (silnik.powtorzenia >= 3) {
                infoScreen.nr_opisu = 6; // "trzykrotne powtórzenie";
            } else if (silnik.koniec[0] > 0) {
                infoScreen.nr_opisu = 2; // "remis";
            } else if (silnik.szach) {
                if (silnik.strona == 0x70) {
                    infoScreen.nr_opisu = 3; // "mat bialym";
                } else {
                    infoScreen.nr_opisu = 4; // "mat czarnym";
                }
            } else {
                infoScreen.nr_opisu = 5; // "pat";
            }
        } else {
            if (silnik.strona == 0) {
                infoScreen.nr_opisu = 0;// "myśli białe";
            } else {
                infoScreen.nr_opisu = 1; // "myśli czarne";
            }
        }
        // The text is filled after nr_opisu is set, so it shows the status of the new position.
        infoScreen.komunikat(silnik.kontynuacja());
    }

    public void run() {
        // Each 300 ms tick may make a computer move, then flips the cursor colour and repaints.
        // After a move, myslenie and state are cleared unless demo is set and the game goes on.
        while (true) {
            if (myslenie) {
                wykonaj_ruch_komputera();
                if ((!demo) || (endOfGame)) {
                    myslenie = false;
                    state = 0;

                }
            }

            if (cursorColor == 0) {
                cursorColor = 0xffffff;
            } else {
                cursorColor = 0x0;
            }
            this.repaint();
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
            }
        }
    }

    public void save_game() {
        // The engine's buffer is stored as record 1. It is added when the store is empty and
        // overwritten otherwise, and only its first 77 bytes are written. On an exception the
        // store is closed and the error is ignored.
        byte[] bf = silnik.save_game();

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("szachy", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(bf, 0, 77);
            } else {
                rs.setRecord(1, bf, 0, 77);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        }
    }

    public void resume_game() {
        byte[] bf = new byte[77];
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("szachy", true);
            // When the store is empty, the zero-filled 77-byte buffer is passed to load_game.
            if (rs.getNumRecords() > 0) {
                bf = rs.getRecord(1);
            }
            rs.closeRecordStore();
            silnik.load_game(bf);

            // Byte 69 holds the board orientation. 1 means the player has black. If an exception
            // occurs earlier, obrot keeps its value.
            if (bf[69] == 1) {
                obrot = true;
            } else {
                obrot = false;
            }
        } catch (Exception e) {
        }
    }
}
