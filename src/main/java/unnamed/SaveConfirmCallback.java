/*
 * Callback whose execute hands the stored ScoreEntryScreen, plus that same screen's
 * successMessage, to the static ScoreEntryScreen.setMessage.
 */
package unnamed;

import Core.Callback;

final class SaveConfirmCallback implements Callback {
    private ScoreEntryScreen screen;

    SaveConfirmCallback(ScoreEntryScreen screen) {
        this.screen = screen;
    }

    public final void execute(){
        ScoreEntryScreen.setMessage(screen, this.screen.successMessage);
    }
}
