/*
 * Drives drawing on the board without a server. Each drawing tool is tried with the colours and
 * stroke set in the toolbar. The text dialog is tested with its font, colour and trimming, and
 * line hit-testing is checked on DrawingShape directly. Selecting, moving and erasing are tested
 * where shapes overlap. Gui.newest finds each new shape by its highest shape ID.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3 and 5: drawing, text, selecting, moving and erasing on the board, offline. */
public class DrawingTest {

    private SharedBoard w;
    private DrawingBoardPanel board;

    @Before
    public void open() throws Exception {
        w = Gui.open();
        board = Gui.board(w);
    }

    /**
     * Finds a colour box by its tooltip. The release is sent with invokeLater because the colour
     * dialog it opens is modal and would block the test thread; pickColour then answers that
     * dialog.
     */
    private void colourBox(String tip, String title, Color c) throws Exception {
        JComponent box = Gui.find(w, JComponent.class, x -> tip.equals(x.getToolTipText()));
        SwingUtilities.invokeLater(() -> Gui.mouse(box, MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1, 1));
        Gui.pickColour(title, c);
    }

    @Test
    public void drawsEachShapeWithTheChosenColoursAndStroke() throws Exception {
        colourBox("Colore bordo", "Scegli il colore", Color.RED);
        colourBox("Colore interno", "Scegli il colore", Color.GREEN);
        Gui.edt(() -> Gui.find(w, JSpinner.class, s -> "Spessore linea".equals(s.getToolTipText())).setValue(5));

        String[] items = {"Linea", "Disegno a mano libera", "Rettangolo vuoto", "Rettangolo pieno", "Ellisse vuoto",
            "Ellisse pieno"};
        DrawingShape.GraphicShape[] types = {DrawingShape.GraphicShape.LINE, DrawingShape.GraphicShape.FREEHAND,
            DrawingShape.GraphicShape.RECTANGLE, DrawingShape.GraphicShape.FILLED_RECTANGLE,
            DrawingShape.GraphicShape.ELLIPSE, DrawingShape.GraphicShape.FILLED_ELLIPSE};
        // Each tool gets its own column at x = 20 + 60·i. For example, i = 3 drags from 250,90 to
        // 200,50 and must give the bounds 200,50,50,40.
        for (int i = 0; i < items.length; i++) {
            Gui.click(w, items[i]);
            Gui.sync();
            int x = 20 + 60 * i;
            // from lower right to upper left: the shape still spans the whole gesture
            Gui.drag(board, x + 50, 90, x, 50);
            DrawingShape s = Gui.newest(board);
            assertEquals(items[i], types[i], s.getType());
            assertEquals(Color.RED, s.getBorderColor());
            assertEquals(Color.GREEN, s.getFillColor());
            assertEquals(5f, s.getBorderWidth(), 0f);
            assertEquals(items[i], new Rectangle(x, 50, 50, 40), s.getBounds());
        }
        assertEquals(6, board.getShapes().size());
        DrawingShape line = (DrawingShape) board.getShapes().stream()
                .filter(o -> ((DrawingShape) o).getType() == DrawingShape.GraphicShape.LINE).findFirst().get();
        // The line keeps the gesture's direction: for i = 0 it runs from the press at 70,90 to the
        // release at 20,50.
        Line2D l = (Line2D) line.getShape();
        assertEquals(70, l.getX1(), 0);
        assertEquals(90, l.getY1(), 0);
        assertEquals(20, l.getX2(), 0);
        assertEquals(50, l.getY2(), 0);

        // the board paints the filled rectangle in the fill colour
        assertEquals(Color.GREEN.getRGB(), board.getImage().getRGB(225, 70));
    }

    /**
     * Fills the text field of the open text dialog and presses Ok.
     */
    private void typeText(String text) throws Exception {
        JTextField field = Gui.find(Gui.dialog("Inserisci testo"), JTextField.class, x -> true);
        Gui.edt(() -> field.setText(text));
        Gui.click(Gui.dialog("Inserisci testo"), "Ok");
        Gui.sync();
    }

    @Test
    public void insertsTextWithItsFontAndColourButNotAnEmptyOne() throws Exception {
        Gui.click(w, "Testo...");
        Gui.sync();
        // A press on the board with the text tool opens a modal dialog, so it is queued rather
        // than dispatched with waiting.
        SwingUtilities.invokeLater(() -> Gui.mouse(board, MouseEvent.MOUSE_PRESSED, 400, 200, MouseEvent.BUTTON1, 1));
        java.awt.Dialog d = Gui.dialog("Inserisci testo");
        Gui.edt(() -> {
            Gui.find(d, JSlider.class, x -> true).setValue(20);
            // The style combo is the one whose first item is "Normal".
            Gui.find(d, JComboBox.class, c -> "Normal".equals(c.getItemAt(0))).setSelectedItem("Bold");
        });
        // The font colour box has no tooltip, so it is found by a mouse listener, a red background
        // and a preferred width of 25.
        JComponent box = Gui.find(d, JComponent.class, x -> x.getMouseListeners().length > 0
                && x.getBackground().equals(Color.RED) && x.getPreferredSize().width == 25);
        SwingUtilities.invokeLater(() -> Gui.mouse(box, MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1, 1));
        Gui.pickColour("Seleziona colore carattere", Color.BLUE);
        // The surrounding spaces are trimmed, so the shape holds "Ciao".
        typeText("  Ciao  ");

        DrawingShape t = Gui.newest(board);
        assertEquals(DrawingShape.GraphicShape.TEXT, t.getType());
        assertEquals("Ciao", t.getText());
        assertEquals(20, t.getFont().getSize());
        assertEquals(Font.BOLD, t.getFont().getStyle());
        assertEquals(Color.BLUE, t.getFontColor());
        assertEquals(400, t.getX());
        assertEquals(200, t.getY());

        // an empty text creates nothing
        SwingUtilities.invokeLater(() -> Gui.mouse(board, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1, 1));
        // Only spaces trim to nothing, so no shape is added.
        typeText("   ");
        assertEquals(1, board.getShapes().size());
    }

    @Test
    public void aLineIsHitAlongItsLengthAndNowhereElse() {
        DrawingShape rising = new DrawingShape();
        // (150,250) and (250,150) lie on the line from (100,300) to (300,100). (250,250) is inside
        // its bounding box but off the line, so contains must test the line itself and not its
        // bounds.
        rising.createShape(100, 300, 300, 100, DrawingShape.GraphicShape.LINE);
        assertTrue(rising.contains(150, 250));
        assertTrue(rising.contains(new java.awt.Point(250, 150)));
        assertFalse(rising.contains(250, 250));
        DrawingShape falling = new DrawingShape();
        // On the falling diagonal, (250,250) is on the line and (250,150) is off it.
        falling.createShape(100, 100, 300, 300, DrawingShape.GraphicShape.LINE);
        assertTrue(falling.contains(new java.awt.Point(250, 250)));
        assertFalse(falling.contains(250, 150));
    }

    @Test
    public void selectsTheNewestShapeUnderTheMouseMovesItAndErases() throws Exception {
        Gui.draw(w, "Rettangolo vuoto", 20, 20, 80, 60);
        // The drawing tool is still chosen, so this drag makes a second rectangle, 60,40,60,60,
        // overlapping the first at 60..80 by 40..60.
        Gui.drag(board, 60, 40, 120, 100);
        DrawingShape older = (DrawingShape) board.getShapes().stream()
                .filter(o -> ((DrawingShape) o) != Gui.newest(board)).findFirst().get();
        DrawingShape newer = Gui.newest(board);

        // in the overlap the newer shape is taken, and dragging moves it
        Gui.tool(w, 0);
        // 70,50 is inside both shapes, and the newer one is taken and moved by 100,100: from 60,40
        // to 160,140.
        Gui.drag(board, 70, 50, 170, 150);
        assertTrue(newer.getSelected());
        assertEquals(new Rectangle(160, 140, 60, 60), newer.getBounds());
        assertEquals(new Rectangle(20, 20, 60, 40), older.getBounds());
        assertEquals(newer, board.getSelectedShape());

        // a click on the empty board selects nothing
        Gui.clickAt(board, 300, 300, MouseEvent.BUTTON1, 1);
        assertNull(board.getSelectedShape());

        // the eraser deletes the clicked shape only
        Gui.tool(w, 1);
        // The eraser on empty board removes nothing. At 30,30 only the older rectangle remains,
        // because the newer one has moved away.
        Gui.clickAt(board, 300, 300, MouseEvent.BUTTON1, 1);
        assertEquals(2, board.getShapes().size());
        Gui.clickAt(board, 30, 30, MouseEvent.BUTTON1, 1);
        assertEquals(1, board.getShapes().size());
        assertEquals(newer, Gui.newest(board));
    }
}
