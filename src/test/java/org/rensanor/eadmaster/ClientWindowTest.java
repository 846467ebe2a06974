/*
 * Runs one whole client session. A settings file is written first, and the connect dialog must
 * show its values. A drawn shape makes the window count as unsaved, so closing asks first. A
 * security manager records and refuses System.exit, so the test can wait on exitStatus without the
 * test JVM ending. The settings file is deleted after the cancelled close, so the file read at the
 * end can only come from the exit through Esci.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 1: the client window opens, and Esci or closing it asks first, then writes sbclient.cfg. */
public class ClientWindowTest {

    /**
     * Set by checkExit on whichever thread calls System.exit and polled from the test thread,
     * hence volatile; null means no exit has been asked for yet.
     */
    private static volatile Integer exitStatus;

    @Test
    public void opensWithSettingsAndWritesThemBackOnExit() throws Exception {
        // System.exit ends the whole test JVM: note it and refuse it instead
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is granted, so only exits are refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before throwing, so the test sees the status although the exit never
                // happens.
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        // The client is expected to read this file from the working directory at start and write
        // it there on exit.
        File cfg = new File("sbclient.cfg");
        Properties in = new Properties();
        in.setProperty("server_port", "12345");
        in.setProperty("server_address", "board.example");
        in.setProperty("username", "mario");
        try (FileOutputStream out = new FileOutputStream(cfg)) {
            in.store(out, "");
        }

        SharedBoard w = Gui.open();
        DrawingBoardPanel board = Gui.board(w);
        assertTrue(w.getTitle().startsWith("SharedBoard"));
        Gui.click(w, "Connetti...");
        Dialog connect = Gui.dialog("Nuova connessione");
        // Each field is found by its content, which shows that the dialog was filled from the
        // file; the port is checked as the spinner's Integer value.
        assertNotNull(Gui.find(connect, JTextField.class, f -> "board.example".equals(f.getText())));
        JTextField user = Gui.find(connect, JTextField.class, f -> "mario".equals(f.getText()));
        assertNotNull(user);
        assertNotNull(Gui.find(connect, JSpinner.class, s -> Integer.valueOf(12345).equals(s.getValue())));
        // The test expects the name typed here to be the one saved, even though the dialog is then
        // cancelled.
        Gui.edt(() -> user.setText("luigi"));
        Gui.click(connect, "Annulla");

        // the board's right-click popup, with its icons
        Gui.tool(w, 4);
        // Index 4 is one of the drawing tools, and the drag leaves a shape under 50,50 for the
        // right click.
        Gui.drag(board, 20, 20, 80, 80);
        Gui.tool(w, 0);
        Gui.clickAt(board, 50, 50, MouseEvent.BUTTON3, 1);
        // While the popup is showing, it is the root of the menu selection path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        String[] items = {"Taglia", "Copia", "Incolla", "Cancella", "Modifica..."};
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = (JMenuItem) popup.getComponent(i);
            assertEquals(items[i], item.getText());
            assertNotNull(item.getIcon());
        }
        Gui.edt(() -> popup.setVisible(false));
        assertFalse(board.isSaved());

        // closing the window asks about the unsaved drawing; Cancel keeps it open
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        // Button index 2 is the third answer; the window must stay displayable and no exit must be
        // recorded.
        assertEquals("Documento corrente non salvato, vuoi salvarlo adesso?", Gui.answer("Domanda", null, 2));
        assertTrue(w.isDisplayable());
        assertEquals(null, exitStatus);
        assertTrue(cfg.delete());

        // Esci, and No to saving: the settings are written and the program ends
        Gui.click(w, "Esci");
        // Index 1 declines to save, so the program exits with no file chooser.
        Gui.answer("Domanda", null, 1);
        Gui.waitFor(() -> exitStatus != null);
        assertEquals(0, exitStatus.intValue());
        assertFalse(w.isDisplayable());
        Properties out = new Properties();
        try (FileInputStream f = new FileInputStream(cfg)) {
            out.load(f);
        }
        assertEquals("12345", out.getProperty("server_port"));
        assertEquals("board.example", out.getProperty("server_address"));
        assertEquals("luigi", out.getProperty("username"));
        System.setSecurityManager(null);
    }
}
