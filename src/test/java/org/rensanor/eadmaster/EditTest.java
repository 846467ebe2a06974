/*
 * Tests the edit commands on shapes through the toolbar, the menus, the board's popup and direct
 * drawGraphicShape calls. Pasting puts a copy 10 px right and down, or at the mouse when pasting
 * from the popup over empty board. The "Modifica forma" dialog moves a shape, scales it by a
 * percentage slider and sets its stroke, and it opens again at 100 % each time. DrawingShape.scale
 * is tested directly on a line and an image.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Jobs 6 and 7: cut, copy, paste, delete and edit the selected shape. */
public class EditTest {

    private SharedBoard w;
    private DrawingBoardPanel board;

    @Before
    public void open() throws Exception {
        w = Gui.open();
        board = Gui.board(w);
    }

    /**
     * Compares the four ends, cut to int, as one string, so a failure shows all four at once.
     */
    private static void assertLine(DrawingShape s, int x1, int y1, int x2, int y2) {
        Line2D l = (Line2D) s.getShape();
        assertEquals(x1 + "," + y1 + "," + x2 + "," + y2,
                (int) l.getX1() + "," + (int) l.getY1() + "," + (int) l.getX2() + "," + (int) l.getY2());
    }

    /**
     * Places a text the way a user does: the text tool, a press on the board, then the dialog.
     */
    private void insertText(int x, int y, String text) throws Exception {
        Gui.click(w, "Testo...");
        Gui.sync();
        SwingUtilities.invokeLater(() -> Gui.mouse(board, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, 1));
        Dialog d = Gui.dialog("Inserisci testo");
        Gui.edt(() -> Gui.find(d, JTextField.class, f -> true).setText(text));
        Gui.click(d, "Ok");
        Gui.sync();
        DrawingShape t = Gui.newest(board);
        // the text's bounds are known once it has been painted
        Gui.waitFor(() -> t.getTextBounds().width > 0);
    }

    @Test
    public void copyAndPasteKeepALinesDirectionAndATextsPlace() throws Exception {
        // A line from 50,250 to 200,50 and a text at 400,200.
        Gui.draw(w, "Linea", 50, 250, 200, 50);
        insertText(400, 200, "testo");

        Gui.tool(w, 0);
        // 162,100 lies within a pixel of the line, whose y at x = 162 is about 100.7, so the click
        // selects it.
        Gui.clickAt(board, 162, 100, MouseEvent.BUTTON1, 1);
        Gui.edt(() -> {
            board.drawGraphicShape(DrawingShape.GraphicShape.COPY);
            board.drawGraphicShape(DrawingShape.GraphicShape.PASTE);
        });
        // The pasted line moves by 10,10 and still runs from lower left to upper right.
        assertLine(Gui.newest(board), 60, 260, 210, 60);

        // Just above and right of the text's point, inside its painted bounds; the copy goes 10 px
        // on, to 410,210.
        Gui.clickAt(board, 405, 195, MouseEvent.BUTTON1, 1);
        Gui.edt(() -> {
            board.drawGraphicShape(DrawingShape.GraphicShape.COPY);
            board.drawGraphicShape(DrawingShape.GraphicShape.PASTE);
        });
        DrawingShape copy = Gui.newest(board);
        assertEquals("testo", copy.getText());
        assertEquals(410, copy.getX());
        assertEquals(210, copy.getY());
    }

    /**
     * Right-clicks there and returns the popup, which is the root of the menu selection path while
     * it is showing.
     */
    private JPopupMenu popupAt(int x, int y) throws Exception {
        Gui.clickAt(board, x, y, MouseEvent.BUTTON3, 1);
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /**
     * A mouse release on the item triggers it; the popup is then hidden so the next popup starts
     * afresh.
     */
    private void choose(JPopupMenu popup, String item) throws Exception {
        Gui.edt(() -> {
            JMenuItem i = Gui.find(popup, JMenuItem.class, m -> item.equals(m.getText()));
            Gui.mouse(i, MouseEvent.MOUSE_RELEASED, 2, 2, MouseEvent.BUTTON1, 1);
            popup.setVisible(false);
        });
    }

    @Test
    public void cutsCopiesPastesAndDeletesFromMenusToolbarAndPopup() throws Exception {
        // The rectangle's bounds are 20,20,60,40.
        Gui.draw(w, "Rettangolo vuoto", 20, 20, 80, 60);
        DrawingShape rect = Gui.newest(board);
        Gui.tool(w, 0);

        // the popup on a shape copies it; on the empty board it only pastes, at the mouse
        JPopupMenu popup = popupAt(30, 30);
        assertTrue(Gui.find(popup, JMenuItem.class, m -> "Copia".equals(m.getText())).isEnabled());
        choose(popup, "Copia");
        // On empty board nothing can be cut, and the copied rectangle is pasted with its corner at
        // the mouse, 200,100.
        popup = popupAt(200, 100);
        assertFalse(Gui.find(popup, JMenuItem.class, m -> "Taglia".equals(m.getText())).isEnabled());
        choose(popup, "Incolla");
        assertEquals(new Rectangle(200, 100, 60, 40), Gui.newest(board).getBounds());

        // toolbar Taglia removes the selected shape, menu Incolla brings it back 10 px on
        Gui.clickAt(board, 30, 30, MouseEvent.BUTTON1, 1);
        // Cutting removes the rectangle itself. Incolla then puts it 10 px on from where it was:
        // 30,30.
        Gui.click(w, "Taglia");
        Gui.sync();
        assertFalse(board.getShapes().contains(rect));
        assertEquals(1, board.getShapes().size());
        Gui.click(w, "Incolla");
        Gui.sync();
        assertEquals(new Rectangle(30, 30, 60, 40), Gui.newest(board).getBounds());

        // Cancella in the Selezione menu, and in the popup
        Gui.clickAt(board, 35, 35, MouseEvent.BUTTON1, 1);
        Gui.click(w, "Cancella");
        Gui.sync();
        assertEquals(1, board.getShapes().size());
        // 210,110 is inside the copy pasted at 200,100, the last shape left.
        choose(popupAt(210, 110), "Cancella");
        assertEquals(0, board.getShapes().size());
    }

    @Test
    public void editDialogMovesResizesAndRestrokesAndTextReopensItsDialog() throws Exception {
        Gui.draw(w, "Linea", 10, 10, 50, 30);
        DrawingShape line = Gui.newest(board);
        Gui.tool(w, 0);
        // 30,20 is the midpoint of the line from 10,10 to 50,30. The double click that follows
        // opens the edit dialog, whose first field shows the x of 10.
        Gui.clickAt(board, 30, 20, MouseEvent.BUTTON1, 1);
        SwingUtilities.invokeLater(() -> {
            Gui.mouse(board, MouseEvent.MOUSE_PRESSED, 30, 20, MouseEvent.BUTTON1, 2);
            Gui.mouse(board, MouseEvent.MOUSE_RELEASED, 30, 20, MouseEvent.BUTTON1, 2);
        });
        Dialog d = Gui.dialog("Modifica forma");
        Gui.edt(() -> {
            assertEquals("10", Gui.find(d, JTextField.class, f -> true).getText());
            // 200 % doubles the width from 40 to 80, so the end moves from 50 to 90 while the y
            // values stay. The spinner sets the stroke to 4.
            Gui.find(d, JSlider.class, s -> true).setValue(200);
            Gui.find(d, JSpinner.class, s -> true).setValue(4);
        });
        Gui.click(d, "Aggiorna");
        Gui.sync();
        assertLine(line, 10, 10, 90, 30);
        assertEquals(4f, line.getBorderWidth(), 0f);

        // a new position moves the shape there
        SwingUtilities.invokeLater(() -> board.editItemMouseReleased2(null));
        Dialog d2 = Gui.dialog("Modifica forma");
        Gui.edt(() -> Gui.find(d2, JTextField.class, f -> true).setText("100"));
        Gui.click(d2, "Aggiorna");
        Gui.sync();
        assertLine(line, 100, 10, 180, 30);

        // in edit mode each click opens the dialog with the sizes back at 100 %
        Gui.edt(() -> board.drawGraphicShape(DrawingShape.GraphicShape.EDIT));
        SwingUtilities.invokeLater(() -> Gui.mouse(board, MouseEvent.MOUSE_PRESSED, 140, 20, MouseEvent.BUTTON1, 1));
        Dialog d3 = Gui.dialog("Modifica forma");
        Gui.edt(() -> Gui.find(d3, JSlider.class, s -> true).setValue(50));
        Gui.click(d3, "Aggiorna");
        Gui.sync();
        assertLine(line, 100, 10, 140, 30);
        // 120,20 is the midpoint of the shortened line. The slider starts at 100 % again, so
        // Aggiorna changes nothing.
        SwingUtilities.invokeLater(() -> Gui.mouse(board, MouseEvent.MOUSE_PRESSED, 120, 20, MouseEvent.BUTTON1, 1));
        Gui.click(Gui.dialog("Modifica forma"), "Aggiorna");
        Gui.sync();
        assertLine(line, 100, 10, 140, 30);

        // Modifica... on a text opens the text dialog, and its OK changes the text
        insertText(300, 100, "prima");
        DrawingShape text = Gui.newest(board);
        Gui.tool(w, 0);
        // Just above the text's point, inside its bounds, so the text is selected.
        Gui.clickAt(board, 302, 95, MouseEvent.BUTTON1, 1);
        Gui.click(w, "Modifica...");
        Dialog t = Gui.dialog("Inserisci testo");
        JTextField field = Gui.find(t, JTextField.class, f -> true);
        assertEquals("prima", field.getText());
        Gui.edt(() -> field.setText("dopo"));
        Gui.click(t, "Ok");
        Gui.sync();
        assertEquals("dopo", text.getText());
        // The text was changed in place, not added, so the count stays at two.
        assertEquals(2, board.getShapes().size());

        // Annulla leaves the text, and the next text is a new one
        Gui.clickAt(board, 302, 95, MouseEvent.BUTTON1, 1);
        Gui.click(w, "Modifica...");
        Gui.click(Gui.dialog("Inserisci testo"), "Annulla");
        // After Annulla the next text is a new shape and the old one keeps "dopo".
        insertText(100, 250, "nuovo");
        assertEquals("dopo", text.getText());
        assertEquals(3, board.getShapes().size());
    }

    @Test
    public void scalingMovesALinesEndAndResizesAnImage() {
        DrawingShape line = new DrawingShape();
        line.createShape(150, 350, 300, 150, DrawingShape.GraphicShape.LINE);
        // 50 % of the width moves the end x from 300 to 150 + 75 = 225, and 100 % of the height
        // leaves the end y at 150.
        line.scale(50, 100);
        assertLine(line, 150, 350, 225, 150);

        DrawingShape image = new DrawingShape();
        image.createShape(5, 5, new ImageIcon(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)));
        image.scale(50, 50);
        // A 400×300 image at 50 % by 50 % becomes 200×150 and keeps its corner at 5,5.
        assertEquals(new Rectangle(5, 5, 200, 150), image.getBounds());
    }
}
