import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// GameResources: the splash settings and the stored scores. The score data is kept in a
// RecordStore as the one string that MenuCanvas.loadScores parses.
final class GameResources {

    IronMaxTriathlon_N40 midlet;

    int splashMode; //1: splash screens before the intro and the story, 0: none (.jad Splash-Mode)

    Image splashImage; //Splash Image

    int splashCount; //Number of splash screens shown

    // Scores before any race is stored: lower totals rank higher, so a finished race beats these
    static final String defaultScores = "A@5000/B*6000~C^7000(D)8000!E#9000%F&0$0";

    static final String separators = "@/*~^()!#%&$";

    public GameResources(IronMaxTriathlon_N40 game) {
        this.midlet = game;

        String mode = game.getAppProperty("Splash-Mode");

        if (mode != null) {
            splashMode = Integer.parseInt(mode.trim());
        }

        try {
            this.splashImage = Image.createImage("/splash.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Reads the stored score data, or the default scores when nothing is stored yet.
    final String loadScoreData() {
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);

            if (store.getNumRecords() > 0) {
                String scoreData = new String(store.getRecord(1));
                store.closeRecordStore();
                return scoreData;
            }

            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return defaultScores;
    }

    // Called on Exit: stores the top scores, the player name and the highest stage reached.
    final void shutdown() {
        MenuCanvas menu = midlet.menuCanvas;
        StringBuffer scoreData = new StringBuffer();

        for (int i = 0; i < 6; i++) {
            scoreData.append(menu.scoreNames[i]).append(separators.charAt(i * 2)).append(menu.scores[i]).append(separators.charAt(i * 2 + 1));
        }

        byte[] bytes = scoreData.append(midlet.playerName).append(menu.lastIndex).toString().getBytes();

        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);

            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
