import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// TextDrawer: draws the game's text in its own small font and colour, whatever font and colour
// the screen was last drawn with. Anchor 20 centres the text on x, anchor 0 starts it at x.
final class TextDrawer {

    static final int textColor = 0x000000;

    static final int menuStyle = Font.STYLE_BOLD; //Menu items and titles

    static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        drawTextStyled(graphics, text, x, y, anchor, textColor, Font.STYLE_PLAIN);
    }

    // Draws the text in the given colour and font style, then restores the font.
    static void drawTextStyled(Graphics graphics, String text, int x, int y, int anchor, int color, int style) {
        Font font = graphics.getFont();
        graphics.setColor(color);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        graphics.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(font);
    }
}
