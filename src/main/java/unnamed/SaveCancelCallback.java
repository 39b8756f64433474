/*
 * Callback whose execute hands the stored ScoreEntryScreen, plus that same screen's
 * failureMessage, to the static ScoreEntryScreen.setMessage.
 */
package unnamed;

import Core.Callback;

final class SaveCancelCallback implements Callback {
    private ScoreEntryScreen screen;

    SaveCancelCallback(ScoreEntryScreen screen) {
        this.screen = screen;
    }

    public final void execute(){
        ScoreEntryScreen.setMessage(screen, this.screen.failureMessage);
    }
}
