/*
 * MIDlet that moves the display between the main menu, the colour and level lists, the info box
 * and the board. The GameScreen, with its thread and InfoScreen, is built when the MIDlet is
 * constructed. The menu is built on the first startApp. The colour and level lists are built on
 * first use and kept. Each list returns to the menu, the board's Menu command does too, and
 * exiting saves the game first.
 */
package chess;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class szachy extends MIDlet {

    private ChooseMenuScreen chooseMenuScreen;
    private ChoosePieceScreen choosePieceScreen;
    private ChooseLevelScreen chooseLevelScreen;
    public InfoScreen infoScreen;

    /**
     * As a field initializer this runs at construction, so infoScreen is already set and the
     * engine thread is running before startApp.
     */
    private GameScreen gameScreen = new GameScreen(this);

    public void startApp() {

        Displayable displayable = Display.getDisplay(this).getCurrent();
        // Later startApp calls, for example after a pause, restore the screen that was showing
        // instead of building a new menu.
        if (displayable == null) {
            chooseMenuScreen = new ChooseMenuScreen(this);
            Display.getDisplay(this).setCurrent(chooseMenuScreen);
        } else {
            Display.getDisplay(this).setCurrent(displayable);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {

        // The game is saved before notifyDestroyed, so the next resume finds it.
        gameScreen.save_game();
        destroyApp(false);
        notifyDestroyed();
    }

    public void chooseMenuScreenDone(int idx) {
        // The codes come from ChooseMenuScreen. 0 and any other value not listed do nothing.
        switch (idx) {
            case 1:
                gameScreen.initialize();
                Display.getDisplay(this).setCurrent(gameScreen);

                break;
            case 2:
                if (choosePieceScreen == null) {
                    choosePieceScreen = new ChoosePieceScreen(this);
                }
                Display.getDisplay(this).setCurrent(choosePieceScreen);
                break;
            case 3:
                if (chooseLevelScreen == null) {
                    chooseLevelScreen = new ChooseLevelScreen(this);
                }
                Display.getDisplay(this).setCurrent(chooseLevelScreen);
                break;
            case 4:
                quit();
                break;
            case 5:
                // Loads the saved record, then shows the board with a full redraw.
                gameScreen.resume_game();
                chooseGameScreenDone();
                break;
            case 6:
                // Uses the InfoScreen that the GameScreen constructor stored in this field.
                info(infoScreen);
                break;
        }
    }

    /**
     * Powrót do ekranu gry
     */
    public void chooseGameScreenDone() {
        gameScreen.needRefresh = true;
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    /**
     * Powrót do menu
     */
    public void chooseMenuScreenDone() {
        // chooseMenuScreen is set in startApp, so this relies on startApp having run.
        Display.getDisplay(this).setCurrent(chooseMenuScreen);
    }

    /**
     * Wybór koloru białego lub czarnego
     */
    public void choosePieceScreenDone(int idx) {
        gameScreen.ustawGracza(idx);

        Display.getDisplay(this).setCurrent(chooseMenuScreen);
    }

    /**
     * Poziom trudności
     */
    public void chooseLevelScreenDone(int idx) {
        gameScreen.ustawPoziom(idx);

        Display.getDisplay(this).setCurrent(chooseMenuScreen);
    }

    /**
     * Informacje
     */
    public void info(InfoScreen infoScreen) {
        Display.getDisplay(this).setCurrent(infoScreen);
    }
}
