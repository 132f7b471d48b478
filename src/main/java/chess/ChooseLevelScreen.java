/*
 * Shows an exclusive list of three difficulty entries, each with an icon. When OK is pressed it
 * passes the checked index (0, 1 or 2) to the MIDlet's chooseLevelScreenDone, and from there it
 * reaches GameScreen.ustawPoziom.
 */
package chess;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ChooseLevelScreen extends List implements CommandListener {

    private String EASY_TEXT = "\u0141atwy";
    private String MEDIUM_TEXT = "\u015Aredni";
    private String HARD_TEXT = "Trudny";

    /**
     * Polish labels are used only when the locale is exactly "pl-PL", so "pl" alone gets English.
     * When the locale property is null, the field defaults and the constructor's Polish title
     * stay.
     */
    private void jezyk() {
        // Odczyt ustawionego języka przez użytkownika
        final String language = System.getProperty("microedition.locale");
        // Polskojęzyczny interfejs
        if (language != null) {
            if (language.equals("pl-PL")) {
                EASY_TEXT = "\u0141atwy";
                MEDIUM_TEXT = "\u015Aredni";
                HARD_TEXT = "Trudny";
                this.setTitle("Poziom gry");
            } else {
                EASY_TEXT = "Easy";
                MEDIUM_TEXT = "Medium";
                HARD_TEXT = "Hard";
                // Dla każdego innego języka interfejs angielski
                this.setTitle("Level game");
            }
        }
    }
    private Command commandOK;

    private szachy midlet;

    public ChooseLevelScreen(szachy midlet) {
        super("Poziom gry", List.EXCLUSIVE);

        // Must run before the append calls, because each entry takes the label the field holds at
        // append time.
        jezyk();

        this.midlet = midlet;

        // The append order fixes the index sent on OK: 0 easy, 1 medium, 2 hard.
        this.append(EASY_TEXT, loadImage("/easy.png"));
        this.append(MEDIUM_TEXT, loadImage("/medium.png"));
        this.append(HARD_TEXT, loadImage("/hard.png"));

        commandOK = new Command("OK", Command.SCREEN, 1);
        addCommand(commandOK);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == commandOK) {
            midlet.chooseLevelScreenDone(this.getSelectedIndex());
        }
    }

    /**
     * Returns null when the resource cannot be read, and append accepts a null image, so the entry
     * is then shown as text only.
     */
    private Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }
}
