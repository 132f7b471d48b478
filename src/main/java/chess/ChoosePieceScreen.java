/*
 * Exclusive two-entry list for choosing the player's colour. On OK it passes index 0 for white or
 * 1 for black to szachy.choosePieceScreenDone, which forwards it to GameScreen.ustawGracza. Labels
 * and title follow the device locale.
 */
package chess;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChoosePieceScreen extends List implements CommandListener {

    private String WHITE_TEXT = "Bia\u0142e";
    private String BLACK_TEXT = "Czarne";

    /**
     * Polish only for locale "pl-PL". Any other non-null locale switches to English, and a null
     * locale keeps the defaults.
     */
    private void jezyk() {
        // Odczyt ustawionego języka przez użytkownika
        final String language = System.getProperty("microedition.locale");
        // Polskojęzyczny interfejs
        if (language != null) {
            if (language.equals("pl-PL")) {
                WHITE_TEXT = "Bia\u0142e";
                BLACK_TEXT = "Czarne";
                this.setTitle("Wybierz kolor");
            } else {
                WHITE_TEXT = "White";
                BLACK_TEXT = "Black";
                // Dla każdego innego języka interfejs angielski
                this.setTitle("Choice colour");
            }
        }
    }
    private Command commandOK;

    private szachy midlet;

    public ChoosePieceScreen(szachy midlet) {
        super("Wybierz kolor", List.EXCLUSIVE);

        // Runs before append so the entries get the chosen language.
        jezyk();

        this.midlet = midlet;

        // The order matters: ustawGracza treats index 0 as white with the board unflipped and any
        // other index as black with the board flipped.
        this.append(WHITE_TEXT, null);
        this.append(BLACK_TEXT, null);

        commandOK = new Command("OK", Command.SCREEN, 1);
        addCommand(commandOK);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == commandOK) {
            midlet.choosePieceScreenDone(this.getSelectedIndex());
        }
    }

    private Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }
}
