/*
 * Main menu, shown as an implicit list of six entries. On a command it maps the selected entry
 * back to an action code by comparing the entry's text with the label fields. The codes are new
 * game 1, piece colour 2, level 3, exit 4, resume 5 and info 6, or 0 when nothing matches. Only
 * the OK command forwards the code to szachy.chooseMenuScreenDone. Because matching goes by text,
 * the labels shown must be the same strings held in the fields.
 */
package chess;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChooseMenuScreen extends List implements CommandListener {

    // Tworzenie elementów menu (wersja domyślna po polsku)
    private String NEWGAME_TEXT = "Nowa gra";
    private String RESUMEGAME_TEXT = "Wz\u00f3w gr\u0119";
    private String PIECE_TEXT = "Kolor bierek";
    private String LEVEL_TEXT = "Poziom gry";
    private String INFO_TEXT = "Informacje";
    private String EXIT_TEXT = "Wyj\u015bcie";
    private String BOARD_TEXT = "Plansza";

    /**
     * Uses the same locale rule as the other screens: Polish only for exactly "pl-PL", English for
     * any other non-null locale, and no change when the locale is null.
     */
    private void jezyk() {
        // Odczyt ustawionego języka przez użytkownika
        final String language = System.getProperty("microedition.locale");
        // Polskojęzyczny interfejs
        if (language != null) {
            if (language.equals("pl-PL")) {
                NEWGAME_TEXT = "Nowa gra";
                RESUMEGAME_TEXT = "Wz\u00f3w gr\u0119";
                PIECE_TEXT = "Kolor bierek";
                LEVEL_TEXT = "Poziom gry";
                INFO_TEXT = "Informacje";
                EXIT_TEXT = "Wyj\u015bcie";
                BOARD_TEXT = "Plansza";
                this.setTitle("szachy");
            } else {
                NEWGAME_TEXT = "New game";
                RESUMEGAME_TEXT = "Resume game";
                PIECE_TEXT = "Colour piece";
                LEVEL_TEXT = "Level";
                INFO_TEXT = "Informations";
                EXIT_TEXT = "Exit";
                BOARD_TEXT = "Board";
                // Dla każdego innego języka interfejs angielski
                this.setTitle("chess");
            }
        }
    }
    // Komendy OK i Board
    private Command commandOK;
    private Command commandBOARD;

    private szachy midlet;

    public ChooseMenuScreen(szachy midlet) {
        // In an IMPLICIT list, selecting an entry also sends List.SELECT_COMMAND to commandAction.
        // Only commandOK passes the choice on.
        super("szachy", List.IMPLICIT);

        // Must run before the append calls so that the entries and the fields hold the same
        // strings, which commandAction relies on when comparing.
        jezyk();

        this.midlet = midlet;

        // The entry order does not affect the codes, because commandAction matches by text and not
        // by index.
        this.append(NEWGAME_TEXT, loadImage("/new.png"));
        this.append(RESUMEGAME_TEXT, null);
        this.append(PIECE_TEXT, loadImage("/piece.png"));
        this.append(LEVEL_TEXT, loadImage("/level.png"));
        this.append(INFO_TEXT, loadImage("/info.png"));
        this.append(EXIT_TEXT, loadImage("/exit.png"));

        commandOK = new Command("OK", Command.SCREEN, 1);
        addCommand(commandOK);
        commandBOARD = new Command(BOARD_TEXT, Command.SCREEN, 1);
        addCommand(commandBOARD);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // 0 means no label matched, and szachy's switch has no case for 0, so such a press does
        // nothing.
        int ChoiceMenu = 0;

        // Sprawdzenie komend
        if (this.getString(this.getSelectedIndex()).equals(NEWGAME_TEXT)) {
            ChoiceMenu = 1;
        }

        if (this.getString(this.getSelectedIndex()).equals(PIECE_TEXT)) {
            ChoiceMenu = 2;
        }

        if (this.getString(this.getSelectedIndex()).equals(LEVEL_TEXT)) {
            ChoiceMenu = 3;
        }

        if (this.getString(this.getSelectedIndex()).equals(EXIT_TEXT)) {
            ChoiceMenu = 4;
        }

        if (this.getString(this.getSelectedIndex()).equals(RESUMEGAME_TEXT)) {
            ChoiceMenu = 5;
        }

        if (this.getString(this.getSelectedIndex()).equals(INFO_TEXT)) {
            ChoiceMenu = 6;
        }

        // The code is worked out for every command but handed on only for OK.
        if (command == commandOK) {
            midlet.chooseMenuScreenDone(ChoiceMenu);
        } else if (command == commandBOARD) {
            midlet.chooseGameScreenDone();
        }
    }

    // Wczytywanie grafiki PNG; przy błędzie zwraca null

    private Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }

}
