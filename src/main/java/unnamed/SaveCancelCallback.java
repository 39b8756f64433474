package unnamed;

import Core.Callback;

final class SaveCancelCallback implements Callback {
    private ScoreEntryScreen screen;

    SaveCancelCallback(ScoreEntryScreen screen) {
        this.screen = screen;
    }

    public final void run(){
        ScoreEntryScreen.setMessage(screen, this.screen.failureMessage);
    }
}
