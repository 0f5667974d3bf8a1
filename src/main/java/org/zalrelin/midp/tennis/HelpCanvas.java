/*
 * Draws a static help screen: paint clears the canvas to white, outlines it in black and writes
 * each entry of instr centred horizontally in the small system font, one font height below the
 * previous one. The entries are decoded once, when the canvas is built, by the static helper at
 * the end, so paint only reads them.
 */
package org.zalrelin.midp.tennis;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class HelpCanvas extends Canvas {

    /**
     * Each entry is decoded as the field is initialised, once per canvas instance, and paint never
     * changes the array.
     */
    private String[] instr = {
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""),
    decodeString(""), 
    decodeString("")};

    public void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        // Both calls use width and height minus one, so the outline lands on the last pixel row
        // and column around the filled area.
        graphics.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        graphics.setColor(0x000000);
        graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);

        for (int i = 0; i < instr.length; i++) {
            // Lines are anchored at their horizontal centre and top edge, and the y position steps
            // by the font height, so the first line touches the top of the canvas.
            graphics.drawString(instr[i], getWidth() / 2, font.getHeight() * i, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // strings are stored XOR-ed with a five-character key
    private static String decodeString(String string) {
        char[] temp = string.toCharArray();
        int len = temp.length;
        int i = 0;
        do {
            int key;
            // The key repeats every five characters, and because XOR with the same key undoes
            // itself, one routine both encodes and decodes.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 22;
                    break;
            }
            temp[i] = (char) (temp[i] ^ key);
            i++;
        } while (i < len);
        return new String(temp);
    }
}
