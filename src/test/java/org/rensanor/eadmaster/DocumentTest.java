/*
 * Exercises documents through the real window. ImageFileFilter is tested directly, then image
 * insertion, the question asked by Nuovo, saving and opening .cdo files, refusing a bad name or a
 * document holding a foreign class, and exporting the board as an image. Each test gets a new
 * window from open() and works in a TemporaryFolder. File choosers and option dialogs are answered
 * through Gui, which waits for each to show.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.Description;

/** Jobs 4, 8, 9 and 10: images, new drawing, .cdo documents and export. */
public class DocumentTest {

    /**
     * A new folder for each test, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SharedBoard w;
    private DrawingBoardPanel board;

    @Before
    public void open() throws Exception {
        w = Gui.open();
        board = Gui.board(w);
    }

    @Test
    public void imageFilterAcceptsItsOwnFilesAndGivesTheExtension() throws Exception {
        ImageFileFilter open = new ImageFileFilter(ImageFileFilter.ImageFilterType.OPEN);
        ImageFileFilter cdo = new ImageFileFilter(ImageFileFilter.ImageFilterType.CDO_OPEN);
        // The folder is named like a document, but accept takes any directory before it looks at
        // extensions, so both filters pass it.
        File dir = tmp.newFolder("cartella.cdo");
        assertTrue(open.accept(dir) && cdo.accept(dir));
        // "b.JPG" passes because getExtension lowercases. The .cdo filter is given new File
        // objects with the same names, since newFile would fail on a name that already exists.
        for (String name : new String[] {"a.png", "b.JPG", "c.bmp", "d.gif"}) {
            assertTrue(name, open.accept(tmp.newFile(name)));
            assertFalse(name, cdo.accept(new File(tmp.getRoot(), name)));
        }
        // "png" has no dot and gives null; "g.png.txt" is judged by its last extension, txt.
        for (String name : new String[] {"e.cdo", "f.txt", "png", "g.png.txt"}) {
            assertFalse(name, open.accept(tmp.newFile(name)));
        }
        assertTrue(cdo.accept(new File(tmp.getRoot(), "e.cdo")));
        // Only the last dot of the last path part counts: "Foto.JPG" gives "jpg" and
        // "archivio.tar.gz" gives "gz".
        assertEquals("jpg", open.getExtension("/tmp/x/Foto.JPG"));
        assertEquals("gz", open.getExtension("archivio.tar.gz"));
        // The dot in "x.y" belongs to the folder, not the name "senza", so there is no extension;
        // "punto." ends in its dot and also gives null.
        assertNull(open.getExtension("/tmp/x.y/senza"));
        assertNull(open.getExtension("punto."));
    }

    @Test
    public void insertsAnImageFromALocalFileAtTheLastPressedPoint() throws Exception {
        File png = tmp.newFile("foto.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // An empty file: the filter passes it by its name, but it holds no image.
        File bad = tmp.newFile("rotta.png");

        // This press sets the point that becomes the image's top-left, so the 30×20 picture gets
        // the bounds 70,40,30,20.
        Gui.clickAt(board, 70, 40, MouseEvent.BUTTON1, 1);
        Gui.click(w, "Immagine...");
        JFileChooser chooser = Gui.chooser();
        assertTrue(chooser.getFileFilter() instanceof ImageFileFilter);
        assertFalse(chooser.isAcceptAllFileFilterUsed());
        Gui.choose(png);
        DrawingShape s = Gui.newest(board);
        assertEquals(DrawingShape.GraphicShape.IMAGE, s.getType());
        assertEquals(new java.awt.Rectangle(70, 40, 30, 20), s.getBounds());

        // a file that holds no image is refused with a message
        Gui.click(w, "Immagine...");
        Gui.choose(bad);
        Gui.answer("Errore apertura file immagine", null, 0);
        // The bad file added nothing; the board still has only the first image.
        assertEquals(1, board.getShapes().size());
    }

    @Test
    public void newDrawingAsksAboutUnsavedWorkFirst() throws Exception {
        Gui.draw(w, "Rettangolo vuoto", 20, 20, 80, 60);
        Gui.click(w, "Nuovo");
        // Index 2 cancels, so the board keeps its shape.
        Gui.answer("Domanda", null, 2);
        assertEquals(1, board.getShapes().size());

        // Yes, and then no file: nothing is lost
        Gui.click(w, "Nuovo");
        Gui.answer("Domanda", null, 0);
        JFileChooser fc = Gui.chooser();
        // Cancelling the chooser after choosing Yes must not clear the board.
        Gui.edt(fc::cancelSelection);
        Gui.sync();
        assertEquals(1, board.getShapes().size());

        // Yes saves the drawing, then the board is emptied
        Gui.click(w, "Nuovo");
        Gui.answer("Domanda", null, 0);
        // The name without an extension is saved as "prima.cdo". After that the board is emptied,
        // marked saved and given no current path.
        Gui.choose(new File(tmp.getRoot(), "prima"));
        assertTrue(new File(tmp.getRoot(), "prima.cdo").isFile());
        assertEquals(0, board.getShapes().size());
        assertTrue(board.isSaved());
        assertEquals("", w.currentFilePath);
    }

    @Test
    public void savesAsAndOpensADocument() throws Exception {
        Gui.draw(w, "Rettangolo pieno", 20, 20, 80, 60);
        Gui.draw(w, "Linea", 100, 100, 150, 20);
        File doc = new File(tmp.getRoot(), "disegno.cdo");

        Gui.click(w, "Salva con nome...");
        Gui.choose(new File(tmp.getRoot(), "disegno"));
        assertTrue(doc.isFile());
        assertTrue(board.isSaved());
        assertTrue(w.getTitle().contains(doc.getPath()));

        // The drawing was just saved, so no question comes before the board is cleared.
        Gui.click(w, "Nuovo");
        Gui.sync();
        assertEquals(0, board.getShapes().size());

        Gui.click(w, "Apri...");
        Gui.choose(doc);
        assertEquals(2, board.getShapes().size());
        // The line drawn from 100,100 to 150,20 must come back with bounds 100,20,50,80 after the
        // save and reload.
        DrawingShape line = (DrawingShape) board.getShapes().stream()
                .filter(o -> ((DrawingShape) o).getType() == DrawingShape.GraphicShape.LINE).findFirst().get();
        assertEquals(new java.awt.Rectangle(100, 20, 50, 80), line.getBounds());
        assertEquals(doc.getPath(), w.currentFilePath);

        // the eraser takes the shape it is clicked on, and nothing else
        Gui.tool(w, 1);
        // 125,60 is the midpoint of that line and lies outside the rectangle spanning 20..80 by
        // 20..60, so only the line goes.
        Gui.clickAt(board, 125, 60, MouseEvent.BUTTON1, 1);
        assertEquals(1, board.getShapes().size());
        assertEquals(DrawingShape.GraphicShape.FILLED_RECTANGLE, Gui.newest(board).getType());

        // another window opens it, and what it draws then goes beside the shapes
        SharedBoard w2 = Gui.open();
        Gui.click(w2, "Apri...");
        Gui.choose(doc);
        Gui.draw(w2, "Linea", 10, 10, 20, 20);
        assertEquals(3, Gui.board(w2).getShapes().size());
    }

    @Test
    public void refusesABadNameAndADocumentHoldingOtherClasses() throws Exception {
        Gui.draw(w, "Rettangolo vuoto", 20, 20, 80, 60);
        Gui.click(w, "Salva con nome...");
        // A name with a colon is refused with a message, and the chooser shows again.
        Gui.choose(new File(tmp.getRoot(), "a:b"));
        Gui.answer("Errore nome file", null, 0);
        // the chooser comes back for another name
        Gui.choose(new File(tmp.getRoot(), "buono"));
        assertFalse(new File(tmp.getRoot(), "a:b.cdo").exists());
        assertTrue(new File(tmp.getRoot(), "buono.cdo").isFile());

        // A valid serialized list whose element is a JUnit class; loading must refuse the class
        // and leave the board's one shape as it was.
        File foreign = tmp.newFile("estraneo.cdo");
        ArrayList<Object> list = new ArrayList<>();
        list.add(Description.createSuiteDescription("x"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
            out.writeObject(list);
        }
        Gui.click(w, "Apri...");
        Gui.choose(foreign);
        String message = Gui.answer("Errore apertura file", null, 0);
        assertTrue(message, message.contains("classe non ammessa"));
        assertEquals(1, board.getShapes().size());
    }

    @Test
    public void exportsTheBoardInTheFormatOfTheFileName() throws Exception {
        Gui.draw(w, "Rettangolo pieno", 20, 20, 80, 60);
        Color fill = Gui.newest(board).getFillColor();

        Gui.click(w, "Esporta...");
        Gui.choose(new File(tmp.getRoot(), "lavagna.bmp"));
        File bmp = new File(tmp.getRoot(), "lavagna.bmp");
        byte[] head = java.nio.file.Files.readAllBytes(bmp.toPath());
        // "BM" is the start of every BMP file, so the format followed the name's extension.
        assertEquals("BM", new String(head, 0, 2, "US-ASCII"));
        BufferedImage img = ImageIO.read(bmp);
        assertEquals(board.getWidth(), img.getWidth());
        // 50,40 lies inside the filled rectangle and 150,150 on the empty white board.
        assertEquals(fill.getRGB(), img.getRGB(50, 40));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(150, 150));

        // without an extension there is no format: an error, and no file
        Gui.click(w, "Esporta...");
        // With no extension there is no format to write, so an error is shown and no file is made.
        Gui.choose(new File(tmp.getRoot(), "senza"));
        Gui.answer("Errore salvataggio file", null, JOptionPane.OK_OPTION);
        assertFalse(new File(tmp.getRoot(), "senza").exists());
    }
}
