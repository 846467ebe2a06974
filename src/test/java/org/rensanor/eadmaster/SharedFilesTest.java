/*
 * Drives the shared files dialog end to end with two clients on a live server: upload, new folder,
 * rename into it, download, inserting an image into the drawing, saving and reopening a drawing,
 * and delete. Each step is checked on the repository folder on disk and, once refreshed, in the
 * tree. names flattens the tree to its labels, press finds a row by label and posts a mouse press
 * on it, and popup combines a right-button press with firing one menu item.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 15: the shared files, from the list's buttons, its popup and the File menu. */
public class SharedFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process server;

    @After
    public void stop() {
        server.destroy();
    }

    /**
     * Labels only, not paths, so a name found in any folder matches.
     */
    private static List<String> names(JTree tree) {
        List<String> out = new ArrayList<>();
        collect(tree.getModel(), tree.getModel().getRoot(), out);
        return out;
    }

    /**
     * Depth-first, parent before its children, starting from the root.
     */
    private static void collect(TreeModel m, Object node, List<String> out) {
        out.add(node.toString());
        for (int i = 0; i < m.getChildCount(node); i++) {
            collect(m, m.getChild(node, i), out);
        }
    }

    /** Presses the mouse on the tree's row of that name. */
    private static void press(JTree tree, String name, int button, int clicks) throws Exception {
        // Waits until the model holds the name; the row search then covers only visible rows and
        // fails with an AssertionError otherwise.
        Gui.waitFor(() -> names(tree).contains(name));
        Gui.edt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath p = tree.getPathForRow(i);
                if (p.getLastPathComponent().toString().equals(name)) {
                    Rectangle r = tree.getRowBounds(i);
                    // The press is posted, not run inline, so a modal dialog it opens cannot block
                    // this EDT task; it lands 5 pixels in and at the row's vertical middle.
                    SwingUtilities.invokeLater(() -> Gui.mouse(tree, MouseEvent.MOUSE_PRESSED, r.x + 5,
                            r.y + r.height / 2, button, clicks));
                    return;
                }
            }
            throw new AssertionError("no row " + name);
        });
        // Lets the queued press be handled before the caller goes on.
        Gui.sync();
    }

    private static void popup(JTree tree, String name, String item) throws Exception {
        press(tree, name, MouseEvent.BUTTON3, 1);
        // After the right-click the open popup is the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        JMenuItem i = Gui.find(menu, JMenuItem.class, m -> item.equals(m.getText()));
        // The menu is hidden, then a release on the item at (2,2) is posted to fire it, so a
        // dialog it opens does not block the test.
        Gui.edt(() -> menu.setVisible(false));
        SwingUtilities.invokeLater(() -> Gui.mouse(i, MouseEvent.MOUSE_RELEASED, 2, 2, MouseEvent.BUTTON1, 1));
    }

    @Test
    public void uploadsListsRenamesDownloadsInsertsSavesOpensAndDeletes() throws Exception {
        int port = Gui.freePort();
        server = Gui.startServer(tmp.getRoot(), port);
        File repo = new File(tmp.getRoot(), "repo");
        // Holds the files to upload and receives the download.
        File local = tmp.newFolder("locale");
        SharedBoard a = Gui.open();
        DrawingBoardPanel boardA = Gui.board(a);
        Gui.connect(a, "localhost", port, "anna");
        Gui.waitFor(() -> boardA.isClientConnected());
        // connecting opens the list of shared files
        Dialog list = Gui.dialog("Lista file condivisi");
        JTree tree = Gui.find(list, JTree.class, t -> true);
        SharedBoard b = Gui.open();
        DrawingBoardPanel boardB = Gui.board(b);
        Gui.connect(b, "localhost", port, "bruno");
        Gui.waitFor(() -> boardB.isClientConnected());

        // upload a text and an image
        File note = new File(local, "nota.txt");
        Files.write(note.toPath(), "ciao".getBytes("UTF-8"));
        File png = new File(local, "foto.png");
        // A 30 by 20 image, whose size reappears in the inserted shape's bounds.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        for (File f : new File[] {note, png}) {
            Gui.click(list, "Upload file...");
            Gui.choose(f);
            // The file is in the repository as soon as the chooser returns; the tree only catches
            // up later.
            assertTrue(new File(repo, f.getName()).isFile());
        }
        Gui.waitFor(() -> names(tree).contains("foto.png"));

        Gui.click(list, "CreaDir...");
        Gui.answer("Crea directory sul server", "cartella", 0);
        assertTrue(new File(repo, "cartella").isDirectory());

        popup(tree, "nota.txt", "Rinomina/Sposta...");
        // The new name also moves the file into cartella.
        Gui.answer("Rinomina file remoto", "cartella/nota2.txt", 0);
        assertTrue(new File(repo, "cartella/nota2.txt").isFile());
        assertFalse(new File(repo, "nota.txt").exists());
        Gui.waitFor(() -> names(tree).contains("nota2.txt") && !names(tree).contains("nota.txt"));

        popup(tree, "foto.png", "Download...");
        File copy = new File(local, "copia.png");
        Gui.choose(copy);
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(copy.toPath()));

        // a double click inserts the server's image in the drawing, for everyone
        Gui.clickAt(boardA, 40, 50, MouseEvent.BUTTON1, 1);
        press(tree, "foto.png", MouseEvent.BUTTON1, 2);
        Gui.answer("Domanda", null, 0);
        Gui.waitFor(() -> boardB.getShapes().size() == 1);
        assertEquals(new Rectangle(40, 50, 30, 20), Gui.newest(boardB).getBounds());

        // saved on the server, then changed, then opened again for everyone
        Gui.click(a, "Salva sul server...");
        Gui.answer("Salva sul server con nome", "comune", 0);
        assertTrue(new File(repo, "comune.cdo").isFile());
        // The save reaches b too, whose current file becomes comune.cdo.
        Gui.waitFor(() -> "comune.cdo".equals(b.currentFilePath));
        Gui.draw(b, "Rettangolo vuoto", 100, 100, 150, 150);
        Gui.waitFor(() -> boardA.getShapes().size() == 2);
        // closing the question leaves the file on the server as it was
        Gui.click(a, "Salva sul server...");
        Gui.answer("Salva sul server con nome", "comune", 0);
        // Closing the overwrite question leaves the saved file with its one shape, so the later
        // open drops b's rectangle.
        Gui.close("Conferma sovrascrittura");
        press(tree, "comune.cdo", MouseEvent.BUTTON1, 2);
        // Option 1 opens the file for both boards, leaving only the image.
        Gui.answer("Domanda", null, 1);
        Gui.waitFor(() -> boardA.getShapes().size() == 1 && boardB.getShapes().size() == 1);
        assertEquals(DrawingShape.GraphicShape.IMAGE, Gui.newest(boardB).getType());

        popup(tree, "foto.png", "Elimina...");
        // Closing the question keeps the file; only answering option 0 deletes it.
        Gui.close("Conferma cancellazione");
        assertTrue(new File(repo, "foto.png").exists());
        popup(tree, "foto.png", "Elimina...");
        Gui.answer("Conferma cancellazione", null, 0);
        assertFalse(new File(repo, "foto.png").exists());
        Gui.waitFor(() -> !names(tree).contains("foto.png"));
    }
}
