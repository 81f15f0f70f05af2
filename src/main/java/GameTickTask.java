import java.util.TimerTask;

// GameTickTask: scheduled to call MenuCanvas.advanceFrame() or the game canvas refresh
// repeatedly, and to update the info and help forms while they are shown.
final class GameTickTask extends TimerTask {

    IronMaxTriathlon_N40 midlet;

    int tickCount; //Counted up by the game canvas every tenth frame

    GameTickTask(IronMaxTriathlon_N40 game) {
        this.midlet = game;
    }

    // TimerTask entry-point called by the timer thread.
    public final void run() {
        // State 0 advances the menu canvas and state 2 refreshes the game canvas. Any other state
        // skips both, but the form ticks below still run.
        if (midlet.menuCanvas.state == 0) {
            midlet.menuCanvas.advanceFrame();
        } else if (midlet.menuCanvas.state == 2) {
            midlet.gameCanvas.refresh();
        }

        // These checks read the screen number, not the state, so the forms keep getting ticks
        // whichever canvas state is set.
        if (IronMaxTriathlon_N40.screen == 12) {
            midlet.infoForm.animate();
        }

        if (IronMaxTriathlon_N40.screen == 11) {
            midlet.helpForm.tick();
        }
    }
}
