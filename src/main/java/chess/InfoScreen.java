/*
 * Text box that shows the game status for one GameScreen. nr_opisu picks one of seven Polish
 * status lines, which is joined with the engine's continuation text and the device locale. The
 * Back command, whose label follows the locale, returns to the board through gameScreen.back.
 */
package chess;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InfoScreen extends TextBox implements CommandListener {

    private GameScreen gameScreen;
    private Command commandBack;
    private String BACK_TEXT = "Wr\u00f3\u0107";
    /**
     * Set to 0..6 by GameScreen.komunikat. Any other value leaves the first line empty.
     */
    public int nr_opisu = 0;

    /**
     * Only the Back label is localized. The status lines in komunikat are always Polish.
     */
    private void jezyk() {
        // Odczyt ustawionego języka przez użytkownika
        final String language = System.getProperty("microedition.locale");
        // Polskojęzyczny interfejs
        if (language != null) {
            if (language.equals("pl-PL")) {
                BACK_TEXT = "Wr\u00f3\u0107";
            } else {
                BACK_TEXT = "Back";
            }
        }
    }

    /**
     * Ekran informacji
     */
    public InfoScreen(GameScreen gameScreen) {
        // The box holds at most 100 characters. MIDP's setString throws IllegalArgumentException
        // for longer text, so komunikat's result must fit.
        super("Info", "", 100, TextField.ANY);

        jezyk();

        this.gameScreen = gameScreen;

        // Created after jezyk so the label has the chosen language.
        commandBack = new Command(BACK_TEXT, Command.SCREEN, 1);
        addCommand(commandBack);
        setCommandListener(this);

    }
    // Obsługa komendy powrotu
    public void commandAction(Command command, Displayable displayable) {
        if (command == commandBack) {
            gameScreen.back();
        }
    }

    public void komunikat(String kont) {
        String n = "";
        switch (nr_opisu) {
            case 0:
                n = "Teraz bia\u0142e";
                break;

            case 1:
                n = "Teraz czarne";
                break;

            case 2:
                n = "Remis !";
                break;

            case 3:
                n = "Brawo bia\u0142e";
                break;

            case 4:
                n = "Brawo czarne";
                break;

            case 5:
                n = "Pat !";
                break;

            case 6:
                n = "Trzykrotne powt.";
                break;
        }
        // For example, nr_opisu 1 with continuation text "X" and locale "pl-PL" gives "Teraz
        // czarne\nX pl-PL". A null locale adds "null".
        this.setString(n + "\n" + kont + " " + System.getProperty("microedition.locale"));
    }
}
