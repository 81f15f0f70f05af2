/*
 * Runs the game's front end on one full-screen canvas: the loading bar, splash and intro screens,
 * the main, level and pause menus, the paged text screens, the result screens and the top scores.
 * The current screen is the static IronMaxTriathlon_N40.screen. paint draws it, and for the
 * loading, splash and return-from-game screens it also moves screen to the next value, while
 * keyPressed and selectItem change it in response to keys. While state is 0 the timer's
 * GameTickTask calls advanceFrame, whose repaint drives paint; setting state to 2 hands the ticks
 * to the game canvas. releaseImages and reloadImages trade image memory with the game canvas, and
 * loadScores fills the score table from the stored string.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MenuCanvas: the non-game screens. Draws the loading and splash screens, the main and pause
// menus, the paged text screens and the high scores, and handles menu key input.
final class MenuCanvas extends FullCanvas {

    /**
     * Owning midlet; it gives access to the display, screen size, font, the other canvases and
     * forms, and the resource loader.
     */
    IronMaxTriathlon_N40 midlet;

    /**
     * selectItem resets it to 0 on every selection.
     */
    public int frame; //Tick counter, wraps back to 0 after 100

    /**
     * drawPagedText keeps it in 1..pageCount on each draw; the arrow keys may push it out of that
     * range, and selectItem sets it to 0, which the next draw raises to 1.
     */
    public int page;  //The Page of the scrolling Text Screens

    /**
     * Recomputed from the line count on every drawPagedText call, so it always refers to the text
     * drawn last.
     */
    public int pageCount; //Number of Pages

    /**
     * A byte that rises by 5 on each paint of the loading or splash screens, so 20 paints reach
     * 100; it is then reset to 0 for the next screen.
     */
    byte progress = 0; //Progress of the loading bar and the splash screens

    /**
     * Checked only by the select-key and up/down handlers; the soft keys and the paging done by
     * the arrow keys act regardless.
     */
    boolean locked;  //Navigation keys are ignored when true

    /**
     * Set true when * is pressed on screen 11 or 13, and false when # declines on screen 13; this
     * class never reads it.
     */
    boolean submittingScore = false; //True when the score is being submitted

    /**
     * Set by the return-to-pause screen 15 and cleared when New Game or Play Again starts a race;
     * while it is true, story screen 20 hands control straight to the game canvas instead of
     * drawing the story.
     */
    boolean continueAvailable = false; //True when a paused game can be resumed
    // Assets
    Image loadingImage; //Loading Image

    /**
     * Shown on intro screen 1; the return-from-game screens 17, 18 and 19 load a result image into
     * it, which screens 9, 10 and 91 then draw.
     */
    Image introImage; //The intro image, replaced by the result images

    Image buttonImage; //Button Image

    /**
     * Drawn at the bottom of the story and result screens; releaseImages keeps it, so it survives
     * a game session.
     */
    Image footerImage; //Footer Image("P") /p.png

    Image menuImage; //MenuImage
    // High Scores

    String[] scoreNames = {
        "A",
        "B",
        "C",
        "D",
        "E",
        "F"
    };
    /**
     * Six entries parallel to scoreNames. loadScores fills both arrays, the top score screen lists
     * only the first five, and index 5 is overwritten with the finished game's total when # is
     * pressed on the submit screen.
     */
    int[] scores = {
        0,
        0,
        0,
        0,
        0,
        0
    };
    /**
     * The return-from-game screens relabel item 0 as Continue or Play Again, and selectItem
     * chooses its action by comparing that label; item 2 toggles between Sound On and Sound Off.
     * Any other index i selects screen i + 20.
     */
    String[] menuItems = {
        "Start Game",
        "Instructions",
        "Sound On",
        "Top Score",
        "Global Scorecard",
        "About Pufferplay",
        "Exit"
    };
    /**
     * All three labels are drawn, but the up and down keys reach only indices 0 to lastIndex.
     */
    String[] levelLabels = {
        "1",
        "2",
        "3"
    };
    /**
     * The order must match the pauseIndex cases in selectItem: 0 continue, 1 new game, 2 main
     * menu, 3 exit.
     */
    String[] pauseItems = {
        "Continue",
        "New Game",
        "Main Menu",
        "Exit"
    };
    // Text pages and menu selection
    String[] textLines;
    /**
     * Index into menuItems, 0 to 6; the up and down keys wrap at both ends.
     */
    int menuIndex;
    int pauseIndex;
    /**
     * GameTickTask reads it on every tick to choose whether this canvas or the game canvas is
     * advanced; any value other than 0 or 2 advances neither. The top score screen also draws only
     * while it is 0.
     */
    int state; //0: the timer ticks this canvas, 2: the timer ticks the game canvas
    int levelIndex;
    /**
     * Taken from the last character of the score string by loadScores; the level cursor wraps
     * between 0 and this value.
     */
    int lastIndex;  //Highest selectable level index, read from the score data

    // Keeps the midlet and loads the menu images.
    public MenuCanvas(IronMaxTriathlon_N40 game) {
        this.midlet = game;

        // All five loads share one try block, so an exception leaves the failing image and every
        // image after it in the list null.
        try {
            this.menuImage = Image.createImage("/menu.png");
            this.introImage = Image.createImage("/intro.png");
            this.loadingImage = Image.createImage("/loading.png");
            this.footerImage = Image.createImage("/p.png");
            this.buttonImage = Image.createImage("/btn2.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Drops the images cached here so the garbage collector
    // can reclaim the memory before the game screen loads its own.
    public final void releaseImages() {
        // footerImage is left in place; reloadImages does not reload it, and the result screens
        // still draw it.
        this.menuImage = null;
        this.buttonImage = null;
        this.introImage = null;
        this.loadingImage = null;
        // Only a request to the VM; the images are freed only if nothing else still refers to
        // them.
        System.gc();
    }

    // Frees the game images and loads the menu images again.
    private void reloadImages() {
        // The game images are released before the menu images are created, so the two sets are not
        // requested at the same time. introImage and loadingImage are not restored here; each
        // return screen that needs a result image loads it itself.
        this.midlet.gameCanvas.unloadImages();

        try {
            this.menuImage = Image.createImage("/menu.png");
            this.buttonImage = Image.createImage("/btn2.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Draws the screen selected by IronMaxTriathlon_N40.screen; some screens only
    // switch to another screen or display.
    public final void paint(Graphics graphics) {
        graphics.setFont(this.midlet.font);
        graphics.setColor(0, 0, 0);
        // Every paint starts by blacking out a 250 by 250 area, so each screen is drawn over a
        // cleared background.
        graphics.fillRect(0, 0, 250, 250);

        switch (IronMaxTriathlon_N40.screen) {
            case 0: //Loading screen
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(loadingImage, this.midlet.width / 2, this.midlet.height / 2, Graphics.VCENTER | Graphics.HCENTER);

                graphics.setColor(255, 255, 255);
                // The bar is 100 pixels wide and its fill width is progress itself: at progress 45
                // the red part covers 45 of the 100 pixels.
                graphics.fillRect(this.midlet.width / 2 - 50, this.midlet.height - 20, 100, 8);
                graphics.setColor(255, 0, 0);
                // Because progress advances inside paint, the loading time follows the repaint
                // rate from advanceFrame, one step per timer tick.
                progress += 5;
                graphics.fillRect(this.midlet.width / 2 - 50, this.midlet.height - 20, progress, 8);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(this.midlet.width / 2 - 50, this.midlet.height - 20, 100, 8);

                if (progress >= 100) {
                    progress = 0;

                    // splashMode decides what follows loading: 0 goes to the intro, 1 goes to
                    // splash screen 8888 first. Any other value leaves screen at 0 and returns
                    // early, so the bar fills again from 0 on the next paints.
                    switch (this.midlet.resources.splashMode) {
                        case 0:
                            IronMaxTriathlon_N40.screen = 1; //Intro screen
                            break;
                        case 1: // Splash screen before the intro

                            IronMaxTriathlon_N40.screen = 8888;
                            break;
                        default:
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(midlet.width, midlet.height, 250, 250);
                            return;
                    }
                }

                break;
            // Reached from Play Again or New Game when splashMode is 1. It shows the same splash
            // as 8888 for 20 paints, then leads to story screen 20 and increments splashCount.
            case 88888: // Splash screen before the story
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(this.midlet.resources.splashImage, this.midlet.width / 2, this.midlet.height / 2, Graphics.VCENTER | Graphics.HCENTER);

                progress += 5;

                if (progress >= 100) {
                    progress = 0;
                    IronMaxTriathlon_N40.screen = 20;
                    this.midlet.resources.splashCount++;
                }

                break;
            // Reached only from the loading screen; after 20 paints it moves to intro screen 1 and
            // increments splashCount.
            case 8888: // Splash screen before the intro
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(this.midlet.resources.splashImage, this.midlet.width / 2, this.midlet.height / 2, Graphics.VCENTER | Graphics.HCENTER);

                progress += 5;

                if (progress >= 100) {
                    progress = 0;
                    IronMaxTriathlon_N40.screen = 1;
                    this.midlet.resources.splashCount++;
                }

                break;
            case 1: // Intro
                // Anchor 20 is TOP | LEFT, so the intro image is drawn from the top-left corner.
                graphics.drawImage(introImage, 0, 0, 20);
                break;
            case 2: // Show Menu
                graphics.drawImage(menuImage, this.midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Four rows are visible out of seven items. While menuIndex is below 4, the rows
                // show items 0 to 3 and the button marks row menuIndex. From 4 on, the list
                // scrolls so the selected item sits on row 3. Example: menuIndex 6 gives j = i +
                // 3, which shows items 3 to 6 with Exit on the highlighted last row.
                for (int i = 0; i < 4; i++) {
                    int j;

                    if (menuIndex < 4) {
                        if (i == menuIndex) {
                            // Anchor 17 is TOP | HCENTER. Rows are 15 pixels apart; for a height
                            // of 160, the row 0 button is at y = 26 - 6 + 38 = 58, and its text is
                            // 2 pixels lower.
                            graphics.drawImage(buttonImage, midlet.width / 2, midlet.height / 6 - 6 + i * 15 + 38, 17);
                            graphics.setColor(255, 0, 0);
                        }

                        j = i;
                    } else {
                        // Scrolled menu: the selected item stays on the last row
                        if (i == 3) {
                            graphics.drawImage(buttonImage, midlet.width / 2, midlet.height / 6 - 6 + i * 15 + 38, 17);
                        }

                        j = i + (menuIndex - 3);
                    }

                    TextDrawer.drawTextStyled(graphics, menuItems[j], midlet.width / 2, midlet.height / 6 - 4 + i * 15 + 38, 20, 0, TextDrawer.menuStyle);
                }

                // The two paging glyphs are drawn on every frame, whatever the scroll position.
                TextDrawer.drawText(graphics, "{", (midlet.width - 18), (midlet.height / 6) - 8 + 30, 20);
                TextDrawer.drawText(graphics, "}", (midlet.width - 18), (midlet.height - 15), 20);

                break;
            case 3: // Level select   
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Rows are 16 pixels apart; for a height of 160, the row 1 button is at y = 40 - 8
                // + 16 + 12 = 60.
                for (int i = 0; i < levelLabels.length; i++) {
                    if (i == levelIndex) {
                        graphics.drawImage(buttonImage, midlet.width / 2, midlet.height / 4 - 8 + i * 16 + 12, 17);
                    }

                    TextDrawer.drawTextStyled(graphics, levelLabels[i], midlet.width / 2, midlet.height / 4 - 6 + i * 16 + 12, 20, 0, TextDrawer.menuStyle);
                }

                break;
            // Screens 9 and 91 show gf.png, loaded by screens 17 and 19; screen 10 shows gs.png,
            // loaded by screen 18.
            case 9: // Result screen
            case 91: // Result screen
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(introImage, midlet.width / 2, 0, 17);
                // Anchor 33 is BOTTOM | HCENTER, so the footer's bottom edge sits 4 pixels above
                // the bottom of the screen.
                graphics.drawImage(footerImage, midlet.width / 2, midlet.height - 4, 33);
                break;
            case 10:  // Result screen
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(introImage, midlet.width / 2, 0, 17);
                graphics.drawImage(footerImage, midlet.width / 2, midlet.height - 4, 33);
                break;
            case 13: // Submit score
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 160);
                textLines = new String[]{
                    "Submit your score",
                    "to compete with",
                    "gamers all round",
                    "the globe.",
                    "(This feature",
                    "will depend on",
                    "carrier networks",
                    "and handset",
                    "compatibility.)"
                };
                // Nine lines at nine per page make a single page, so drawPagedText draws no paging
                // glyphs; # declines and * opens the score form.
                drawPagedText(graphics, textLines, 15, 9);
                TextDrawer.drawText(graphics, "No(#)", (midlet.width - 25), midlet.height - 15, 20);
                TextDrawer.drawText(graphics, "Yes(*)", 35, midlet.height - 15, 20);
                break;
            case 15: // Back from the game to the pause menu
                // Each return-from-game screen lasts one paint. It draws the loading strip, swaps
                // images, sets screen and state, and makes this canvas current again, so the next
                // paint shows the target screen.
                drawLoading(graphics);
                this.reloadImages();
                // selectItem treats this label on item 0 as a resume: it reloads the game images
                // and hands the ticks back through state 2.
                menuItems[0] = "Continue";
                continueAvailable = true;
                pauseIndex = 0;
                IronMaxTriathlon_N40.screen = 100;
                // With state 0, GameTickTask calls advanceFrame again, which restarts the repaints
                // that drive the menu.
                state = 0; // MENU SELECTION STATE

                midlet.display.setCurrent(midlet.menuCanvas);

                break;
            case 16: // Back from the game to the score submission
                drawLoading(graphics);
                this.reloadImages();
                // With the Play Again label, item 0 starts a fresh race through the story screen
                // instead of resuming.
                menuItems[0] = "Play Again";
                IronMaxTriathlon_N40.screen = 13;
                state = 0; // MENU SELECTION STATE

                midlet.display.setCurrent(midlet.menuCanvas);

                break;
            case 17: // Back from the game to result screen 9
                drawLoading(graphics);
                this.reloadImages();
                
                try {
                    this.introImage = Image.createImage("/gf.png");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                
                menuItems[0] = "Play Again";

                state = 0; // MENU SELECTION STATE
                IronMaxTriathlon_N40.screen = 9;
                
                midlet.display.setCurrent(midlet.menuCanvas);
            
                break;
            case 18: // Back from the game to result screen 10
                drawLoading(graphics);
                this.reloadImages();
                
                try {
                    this.introImage = Image.createImage("/gs.png");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                menuItems[0] = "Play Again";
                state = 0; // MENU SELECTION STATE
                IronMaxTriathlon_N40.screen = 10;
                
                midlet.display.setCurrent(midlet.menuCanvas);

                break;
            case 19: // Back from the game to result screen 91
                drawLoading(graphics);
                this.reloadImages();
                
                try {
                    this.introImage = Image.createImage("/gf.png");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                menuItems[0] = "Play Again";
                state = 0; // MENU SELECTION STATE

                IronMaxTriathlon_N40.screen = 91;              
                
                midlet.display.setCurrent(midlet.menuCanvas);

                break;
            case 20: // Story before levels

                // While continueAvailable is set, this screen only switches the display and the
                // ticks to the game canvas.
                if (!continueAvailable) {
                    graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                    textLines = new String[]{
                        "It takes more than",
                        "an Iron Will and an",
                        "Iron Body to complete",
                        "the grueling 51.5 km",
                        "Iron Max Triathlon",
                        "across rugged country",
                        "to make this one of",
                        "the most extreme",
                        "sports only for",
                        "the Iron hearted.",
                        "Start with a 1.5 km",
                        "swim followed by a",
                        "40 km bike ride and",
                        "finally a 10 km run,",
                        "try to make it across",
                        "the finishing line ",
                        "first, that is if",
                        "you can even make",
                        "it across."
                    };
                    // Nineteen lines at seven per page give three pages, the last one holding five
                    // lines; the text starts at y 40, with the footer below it.
                    drawPagedText(graphics, textLines, 40, 7);
                    graphics.drawImage(footerImage, midlet.width / 2, midlet.height, 33);
                } else {
                    state = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }


                break;
            case 21: // Instructions
                textLines = new String[]{
                    "-------Swimming-------",
                    "You start with",
                    "a 1.5 km swim.",
                    "Press 4 / left",
                    "& 6 / right in",
                    "quick succession",
                    "to build up speed",
                    "",
                    "--------Biking--------",
                    "Press numbers",
                    "appearing on the",
                    "screen in the correct",
                    "sequence to build and",
                    "maintain your speed",
                    "",
                    "",
                    "-------Running-------",
                    "Press 4 / Left",
                    "to reduce pace,",
                    "press 6 / right",
                    "to increase pace.",
                    "Conserve your energy",
                    "and power to make a",
                    "sprint towards the end"
                };
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                // Twenty-four lines at eight per page make exactly three pages.
                drawPagedText(graphics, textLines, 40, 8);
                TextDrawer.drawTextStyled(graphics, "Instructions", midlet.width / 2, 30, 20, 0, TextDrawer.menuStyle);
                break;
            case 23: // Score Screen
                if (state == 0) {
                    graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    TextDrawer.drawTextStyled(graphics, "Top Score", midlet.width / 2, 40, 20, 0, TextDrawer.menuStyle);
                    // i is the y of the current row; it starts at 65 and moves down 12 pixels per
                    // entry.
                    int i = 65;
                    // Headers and entries are drawn with a white outline around the fill colour
                    // 0x00, 0x3f, 0xbf.
                    drawOutlinedText(graphics, "TOP5", 25, 50, 255, 255, 255, 0, 0x3f, 0xbf);
                    drawOutlinedText(graphics, "Name", 65, 50, 255, 255, 255, 0, 0x3f, 0xbf);
                    drawOutlinedText(graphics, "Score", 100, 50, 255, 255, 255, 0, 0x3f, 0xbf);


                    // scores.length - 1 limits the table to entries 0 to 4, so entry 5 is never
                    // listed.
                    for (int j = 0; j < scores.length - 1; j++) {
                        graphics.setColor(255, 246, 0);
                        // A yellow rule 3 pixels above each row separates the entries.
                        graphics.drawLine(10, i - 3, midlet.width - 15, i - 3);
                        drawOutlinedText(graphics, "" + (j + 1), 25, i, 255, 255, 255, 0, 0x3f, 0xbf);
                        drawOutlinedText(graphics, "" + scoreNames[j], 65, i, 255, 255, 255, 0, 0x3f, 0xbf);
                        drawOutlinedText(graphics, "" + scores[j], 100, i, 255, 255, 255, 0, 0x3f, 0xbf);
                        i += 12;
                    }

                }

                break;
            case 24: // Global scorecard notice; the screen is not cleared

                textLines = new String[]{
                    "Retrieval of",
                    "Global Scorecard",
                    "will depend on",
                    "carrier networks",
                    "and handset",
                    "compatibility"
                };
                graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                // Six lines at six per page fit on one page.
                drawPagedText(graphics, textLines, 50, 6);
                TextDrawer.drawTextStyled(graphics, "Global Scorecard", midlet.width / 2, 40, 20, 0, TextDrawer.menuStyle);
                TextDrawer.drawText(graphics, "Back(#)", (midlet.width - 25), midlet.height - 15, 20);
                TextDrawer.drawText(graphics, "Continue(*)", 35, midlet.height - 15, 20);
                break;
            case 25: // About screen

                textLines = new String[]{
                    "Did you know that",
                    "Fugu is a fatal",
                    "delicacy?",
                    "Now experience",
                    "the same heart",
                    "pounding but yet",
                    "deliciously prepared",
                    "menu of games @",
                    "www.pufferplay.example",
                    "What are you",
                    "waiting for?",
                    "Get Hooked!"
                };
                graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                TextDrawer.drawTextStyled(graphics, "About Pufferplay", midlet.width / 2, 40, 20, 0, TextDrawer.menuStyle);
                // Twelve lines at six per page make two pages, starting at y 55.
                drawPagedText(graphics, textLines, 55, 6);

                break;
            case 26:
                // Code to exit
                this.midlet.resources.shutdown();
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                break;
            case 99:
                graphics.drawImage(menuImage, midlet.width / 2, 0, 17);
                // Reached from result screen 9 with the select key; selecting here moves on to
                // submit screen 13.
                TextDrawer.drawText(graphics, "Total Score: " + midlet.gameCanvas.totalScore, midlet.width / 2, midlet.height / 2 + 15, 20);
                graphics.drawImage(footerImage, midlet.width / 2, midlet.height - 4, 33);

                break;
            case 100:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.drawImage(menuImage, midlet.width / 2, 0, Graphics.TOP | Graphics.HCENTER);

                // Uses the same 16-pixel row layout as the level select, with the button marking
                // pauseIndex.
                for (int i = 0; i < pauseItems.length; i++) {
                    if (i == pauseIndex) {
                        graphics.drawImage(buttonImage, midlet.width / 2, midlet.height / 4 - 8 + i * 16 + 12, 17);
                    }

                    TextDrawer.drawTextStyled(graphics, pauseItems[i], midlet.width / 2, midlet.height / 4 - 6 + i * 16 + 12, 20, 0, TextDrawer.menuStyle);
                }

                break;
            case 999:
                // Replaces the midlet font set at the top of paint with a bold medium system font
                // for the banner.
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, midlet.height / 2 - 10, midlet.width, 20);
                graphics.setColor(0, 0, 0);
                graphics.drawString("PAUSED", midlet.width / 2, midlet.height / 2 - 8, Graphics.TOP | Graphics.HCENTER);

                break;
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(midlet.width, midlet.height, 250, 250);


    }

    // Called from the timer-driven GameTickTask: advances the frame
    // counter and requests a repaint.
    public final void advanceFrame() {
        // frame counts up to 100 and the next call resets it, so one full cycle takes 101 calls.
        if (this.frame < 100) {
            this.frame++;
        } else {
            this.frame = 0;
        }

        // repaint only queues a paint request; paint runs later, and each run may advance the
        // screen state.
        repaint();
    }

    // Handles the soft keys (* / #), the select key (5) and the up (2) and down (8)
    // keys: selection, paging of the text screens and moving the menu cursors.
    public final void keyPressed(int keyCode) {
        // The negative values are device key codes handled next to the standard keypad constants;
        // any key not listed does nothing.
        switch (keyCode) {
            case -7: // Grey menu-select key - Cancel
            case KEY_POUND:
                // On the global scorecard notice, # returns to the main menu.
                if (IronMaxTriathlon_N40.screen == 24) {
                    IronMaxTriathlon_N40.screen = 2;
                    return;
                }

                if (IronMaxTriathlon_N40.screen == 13) {
                    submittingScore = false;
                    // The total is stored in the sixth slot first. The score form opens when the
                    // total is at most one of the top five scores; only a total above all five
                    // returns to the main menu. Example: with scores 50, 40, 30, 20 and 10, a
                    // total of 25 opens the form and a total of 60 returns to the menu.
                    scores[5] = midlet.gameCanvas.totalScore;

                    if ((midlet.gameCanvas.totalScore <= scores[0]) || (midlet.gameCanvas.totalScore <= scores[1]) || (midlet.gameCanvas.totalScore <= scores[2]) || (midlet.gameCanvas.totalScore <= scores[3]) || (midlet.gameCanvas.totalScore <= scores[4])) {
                        midlet.display.setCurrent(midlet.scoreForm);
                    } else {
                        IronMaxTriathlon_N40.screen = 2;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }

                return;
            case -6: // Grey menu-select key - OK (also * on a numeric keypad)
            case KEY_STAR:
                // On screen 24, * opens the info form in mode 1 and sets screen 12, which makes
                // GameTickTask animate that form.
                if (IronMaxTriathlon_N40.screen == 24) {
                    IronMaxTriathlon_N40.screen = 12;
                    midlet.infoForm.mode = 1;
                    midlet.display.setCurrent(midlet.infoForm);
                } else if (IronMaxTriathlon_N40.screen == 11) {
                    submittingScore = true;
                    midlet.display.setCurrent(midlet.helpForm);
                } else if (IronMaxTriathlon_N40.screen == 13) {
                    submittingScore = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                }

                // The returns below keep screens 10, 7, 13 and 11 out of selectItem. Screen 24 has
                // become 12 by this point, and selectItem leaves 12 unchanged apart from resetting
                // frame and page.
                if (IronMaxTriathlon_N40.screen == 10) {
                    return;
                }

                if (IronMaxTriathlon_N40.screen == 7) {
                    return;
                }

                if (IronMaxTriathlon_N40.screen == 13) {
                    return;
                }

                if (IronMaxTriathlon_N40.screen == 11) {
                    return;
                }

                selectItem();
                break;
            case KEY_NUM5: // Select
            case -5:
                // On result screen 10 the select key goes to submit screen 13, and on screen 9 it
                // goes to total score screen 99; screens 7, 13 and 11 ignore it.
                if (!locked) {
                    if (IronMaxTriathlon_N40.screen == 10) {
                        IronMaxTriathlon_N40.screen = 13;
                        midlet.display.setCurrent(midlet.menuCanvas);
                        return;
                    }

                    if (IronMaxTriathlon_N40.screen == 7) {
                        return;
                    }

                    if (IronMaxTriathlon_N40.screen == 13) {
                        return;
                    }

                    if (IronMaxTriathlon_N40.screen == 11) {
                        return;
                    }

                    if (IronMaxTriathlon_N40.screen == 9) {
                        IronMaxTriathlon_N40.screen = 99;
                        midlet.display.setCurrent(midlet.menuCanvas);
                        return;
                    }

                    selectItem();
                }

                break;
            case -1: // Up arrow, also pages back on the text screens
                switch (IronMaxTriathlon_N40.screen) {
                    case 25: // About
                    case 21: // Instructions
                    case 20: // Story before levels
                        // On the text screens the up arrow pages back, then falls into the
                        // KEY_NUM2 handler, which changes nothing on these screens. A page below 1
                        // is raised again by drawPagedText on the next draw.
                        page--;
                        break;

                }
                // fall through
            case KEY_NUM2: // Up
                if (!locked) {
                    if (IronMaxTriathlon_N40.screen == 2) {
                        // Wraps from the first item to the last: 0 + (7 - 1) = 6.
                        menuIndex = menuIndex <= 0 ? menuIndex + (menuItems.length - 1) : menuIndex - 1;
                    } else if (IronMaxTriathlon_N40.screen == 3) {
                        // Wraps from 0 to lastIndex, so only levels 0 to lastIndex can be chosen.
                        levelIndex = levelIndex <= 0 ? levelIndex + lastIndex : levelIndex - 1;
                    } else if (IronMaxTriathlon_N40.screen == 100) {
                        pauseIndex = pauseIndex <= 0 ? pauseIndex + (pauseItems.length - 1) : pauseIndex - 1;
                    }
                }

                return;
            case -2: // Down arrow, also pages forward on the text screens
                switch (IronMaxTriathlon_N40.screen) {
                    case 20:
                    case 21:
                    case 25:
                        // The down arrow pages forward; a press past the last page is undone by
                        // the clamp in drawPagedText.
                        page++;
                        break;
                }
                // fall through
            case KEY_NUM8: // Down
                if (!locked) {
                    if (IronMaxTriathlon_N40.screen == 2) {
                        menuIndex = menuIndex >= menuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if (IronMaxTriathlon_N40.screen == 3) {
                        levelIndex = levelIndex >= lastIndex ? 0 : levelIndex + 1;
                    } else if (IronMaxTriathlon_N40.screen == 100) {
                        pauseIndex = pauseIndex >= pauseItems.length - 1 ? 0 : pauseIndex + 1;
                    }
                }

                return;
        }
    }

    // Acts on the current screen: performs the highlighted menu or pause item,
    // starts the game from the story or leaves the text screens.
    private void selectItem() {
        // These screens simply return to the main menu; the intro screen leaves on any selection.
        if (IronMaxTriathlon_N40.screen == 1 || IronMaxTriathlon_N40.screen == 23 || IronMaxTriathlon_N40.screen == 21 || IronMaxTriathlon_N40.screen == 25) {
            IronMaxTriathlon_N40.screen = 2;
        } else if (IronMaxTriathlon_N40.screen == 2 && menuIndex == 2) {
            // Only the label changes here; nothing in this class reads it.
            if (menuItems[2].equals("Sound On")) {
                menuItems[2] = "Sound Off";
            } else if (menuItems[2].equals("Sound Off")) {
                menuItems[2] = "Sound On";
            }
        } else if (IronMaxTriathlon_N40.screen == 2) {
            // Play Again starts a new race: it goes straight to story screen 20, or first to
            // splash screen 88888 when splashMode is 1.
            if (menuItems[0].equals("Play Again") && menuIndex == 0) {
                continueAvailable = false;
                if (this.midlet.resources.splashMode == 1) {
                IronMaxTriathlon_N40.screen = 88888;
                }
                else{
                IronMaxTriathlon_N40.screen = 20;
                }
            } else {
                // Maps the menu row to a screen: 0 is story 20, 1 instructions 21, 3 top score 23,
                // 4 global scorecard 24, 5 about 25 and 6 exit 26; row 2 was handled above.
                IronMaxTriathlon_N40.screen = menuIndex + 20;

                if (menuItems[0].equals("Start Game") && menuIndex == 0) {
                    // A fresh game clears the total score before the story is shown.
                    midlet.gameCanvas.totalScore = 0;
                }

                // Continue replaces the story screen just set: it reloads the game images, sets
                // screen 999 and hands the ticks back to the game canvas.
                if (menuItems[0].equals("Continue") && menuIndex == 0) {
                    IronMaxTriathlon_N40.screen = 999;
                    this.midlet.gameCanvas.loadImages();
                    state = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
            }

        } else if (IronMaxTriathlon_N40.screen == 100) {
            switch (pauseIndex) {
                case 0: // Continue
                    // Resumes the game by making the game canvas current and setting state 2, so
                    // the ticks go to the game canvas.
                    IronMaxTriathlon_N40.screen = 999;

                    state = 2;
                    midlet.display.setCurrent(midlet.gameCanvas);
                    break;
                case 1: // New Game
                    continueAvailable = false;
                    
                    if (this.midlet.resources.splashMode == 1) {
                    IronMaxTriathlon_N40.screen = 88888;
                    }
                    else{
                    IronMaxTriathlon_N40.screen = 20;
                    }
                    
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 2: // Main menu
                    IronMaxTriathlon_N40.screen = 2;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 3: // Quit
                    // Exit goes through screen 26, whose paint shuts the MIDlet down.
                    IronMaxTriathlon_N40.screen = 26;
                    break;
            }
        } else if (IronMaxTriathlon_N40.screen == 20) {
            // Selecting on the story resets the race and sets stage 0 and phase 2 on the game
            // canvas before it becomes current and takes over the ticks.
            midlet.gameCanvas.resetRace();
            midlet.gameCanvas.stage = 0;
            midlet.gameCanvas.phase = 2;
            state = 2;
            midlet.display.setCurrent(midlet.gameCanvas);
        } else if (IronMaxTriathlon_N40.screen == 99 || IronMaxTriathlon_N40.screen == 91) {
            // From total score screen 99 or result screen 91, a selection leads to the submit
            // screen.
            IronMaxTriathlon_N40.screen = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
        }

        // Every call resets frame and page, so the next text screen opens on page 1 once the page
        // is clamped.
        frame = 0;
        page = 0;
    }

    // Draws the "LOADING..." bar at the bottom of the screen.
    private void drawLoading(Graphics g) {
        // Covers the bottom 15 pixels with a white strip and centres the text in it; only the
        // one-paint return screens draw it.
        g.setColor(255, 255, 255);
        g.fillRect(0, midlet.height - 15, midlet.width, 15);
        g.setColor(0, 0, 0);
        g.drawString("LOADING...", midlet.width / 2, midlet.height - 15, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the text four times in the outline colour, shifted one pixel left, right, down and up,
     * then once in the fill colour on top, which gives a one-pixel outline. Anchor 17 centres each
     * copy on x with its top at y.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineR, int outlineG, int outlineB, int fillR, int fillG, int fillB) {
        g.setColor(outlineR, outlineG, outlineB);
        g.drawString(text, x - 1, y, 17);
        g.drawString(text, x + 1, y, 17);
        g.drawString(text, x, y + 1, 17);
        g.drawString(text, x, y - 1, 17);
        g.setColor(fillR, fillG, fillB);
        g.drawString(text, x, y, 17);
    }

    // Renders one screen of a long text page (about screen, instructions, story,
    // score submission) and the paging glyphs, using perPage lines per screen.
    public final void drawPagedText(Graphics graphics, String[] lines, int top, int perPage) {
        // pageCount is the line count divided by perPage, rounded up: 19 lines at 7 per page give
        // 2 + 1 = 3 pages.
        if (lines.length % perPage == 0) {
            this.pageCount = lines.length / perPage;
        } else {
            this.pageCount = lines.length / perPage + 1;
        }

        // page is forced into 1..pageCount before any line is read; this also absorbs the 0
        // written by selectItem and any arrow press past either end.
        if (this.page < 1) {
            this.page = 1;
        }

        if (this.page > this.pageCount) {
            this.page = this.pageCount;
        }

        for (int i = this.page * perPage - perPage; i < this.page * perPage; ++i) {
            
                TextDrawer.drawText(graphics, lines[i], midlet.width / 2, top + (i - page * perPage + perPage) * 9, 20);             

            if (i == lines.length - 1) {
                i = 100;
            }
        }

        // The { glyph at height - 25 marks earlier pages and the } glyph at height - 20 marks
        // later ones. The first of several pages gets only }, a middle page gets both, the last
        // page gets only {, and a single page gets neither.
        if (this.page != 1 || pageCount == 1) {
            if (this.page == this.pageCount && pageCount != 1) {
                TextDrawer.drawText(graphics, "{", (midlet.width - 15), (midlet.height - 25), 20);
                return;
            } else if (pageCount <= 1) {
                return;
            } else {
                TextDrawer.drawText(graphics, "{", (midlet.width - 15), (midlet.height - 25), 20);
            }
        }

        TextDrawer.drawText(graphics, "}", (midlet.width - 15), (midlet.height - 20), 20);
    }

    // Parses the stored score data: six name/score pairs split by fixed separator
    // characters, then the player name and a last digit with the highest level index.
    final void loadScores(String scoreData) {
        // Expected layout:
        // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5$player,
        // then one level digit. Each field is cut between the first occurrences of its separators,
        // so names must not contain any of these characters. A parse failure skips the remaining
        // assignments but keeps the earlier ones.
        try {
            this.scoreNames[0] = scoreData.substring(0, scoreData.indexOf('@'));
            this.scores[0] = Integer.parseInt(scoreData.substring(scoreData.indexOf('@') + 1, scoreData.indexOf('/')));
            this.scoreNames[1] = scoreData.substring(scoreData.indexOf('/') + 1, scoreData.indexOf('*'));
            this.scores[1] = Integer.parseInt(scoreData.substring(scoreData.indexOf('*') + 1, scoreData.indexOf('~')));
            this.scoreNames[2] = scoreData.substring(scoreData.indexOf('~') + 1, scoreData.indexOf('^'));
            this.scores[2] = Integer.parseInt(scoreData.substring(scoreData.indexOf('^') + 1, scoreData.indexOf('(')));
            this.scoreNames[3] = scoreData.substring(scoreData.indexOf('(') + 1, scoreData.indexOf(')'));
            this.scores[3] = Integer.parseInt(scoreData.substring(scoreData.indexOf(')') + 1, scoreData.indexOf('!')));
            this.scoreNames[4] = scoreData.substring(scoreData.indexOf('!') + 1, scoreData.indexOf('#'));
            this.scores[4] = Integer.parseInt(scoreData.substring(scoreData.indexOf('#') + 1, scoreData.indexOf('%')));
            this.scoreNames[5] = scoreData.substring(scoreData.indexOf('%') + 1, scoreData.indexOf('&'));

            // When $ is present, the sixth score ends just before it; otherwise it runs to the end
            // of the string.
            if (scoreData.indexOf("$") != -1) {
                this.scores[5] = Integer.parseInt(scoreData.substring(scoreData.indexOf('&') + 1, scoreData.indexOf('$')));
                midlet.playerName = scoreData.substring(scoreData.indexOf('$') + 1, scoreData.length());
            } else {
                this.scores[5] = Integer.parseInt(scoreData.substring(scoreData.indexOf('&') + 1, scoreData.length()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // These two lines run after the try block: playerName is overwritten without its last
        // character, and only that last character becomes lastIndex, so it is a single digit.
        // Example: A@10/B*8~C^6(D)4!E#2%F&0$Ace3 gives scores 10, 8, 6, 4, 2 and 0, playerName Ace
        // and lastIndex 3.
        midlet.playerName = scoreData.substring(scoreData.indexOf('$') + 1, scoreData.length() - 1);
        lastIndex = Integer.parseInt(scoreData.substring(scoreData.length() - 1));
    }
}
