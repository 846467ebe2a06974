/*
 * Exercises the networked drawing board against a real server process, started for each test in
 * its own temporary folder on a free port and destroyed afterwards. Windows join through the login
 * dialog in connected, and only and waitForOnly poll until a board holds a single shape, so
 * assertions wait for network updates instead of racing them. The tests cover login checks,
 * drawing, moving, locking, deleting and clearing seen by a second client, hand-over to another
 * registered server, the users tree, and leaving or losing the server. serverFallsAndDraws kills
 * the server before queuing a draw, so the loss shows up on that draw.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 12, 13, 14 and 16: connecting, the shared board, the users list and leaving. */
public class NetworkTest {

    /**
     * Gives each test its own root folder for the server, so runs share no files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The last test replaces this with a restarted process, so stopServer destroys whichever
     * server runs at the end.
     */
    private Process server;
    private int port;

    @Before
    public void startServer() throws Exception {
        // The port is chosen before the server starts so the server and every client connect call
        // use the same value.
        port = Gui.freePort();
        server = Gui.startServer(tmp.getRoot(), port);
    }

    @After
    public void stopServer() {
        // Also runs after tests that already killed the server; destroy on a finished Process has
        // no effect.
        server.destroy();
    }

    private SharedBoard connected(String user) throws Exception {
        SharedBoard w = Gui.open();
        Gui.connect(w, "localhost", port, user);
        // Connecting completes asynchronously, so the helper returns only once the board reports
        // the client connected.
        Gui.waitFor(() -> Gui.board(w).isClientConnected());
        return w;
    }

    /** The one shape on the board, once there is exactly one. */
    private static DrawingShape only(DrawingBoardPanel b) throws Exception {
        // Shapes arrive with a delay; a duplicated shape would keep the size above one and the
        // wait would not end.
        Gui.waitFor(() -> b.getShapes().size() == 1);
        return (DrawingShape) b.getShapes().get(0);
    }

    private static void waitForOnly(DrawingBoardPanel b, java.util.function.Predicate<DrawingShape> p)
            throws Exception {
        // Size and predicate are tested in one condition so a shape replaced between two separate
        // checks cannot pass.
        Gui.waitFor(() -> b.getShapes().size() == 1 && p.test((DrawingShape) b.getShapes().get(0)));
    }

    /** Stops the server, then w draws an ellipse, without waiting for what that brings up. */
    private void serverFallsAndDraws(SharedBoard w) throws Exception {
        server.destroy();
        // Waiting for the process to exit makes the draw hit a dead server instead of racing its
        // shutdown.
        server.waitFor();
        Gui.click(w, "Ellisse vuoto");
        // Lets the tool click take effect before the mouse events are queued.
        Gui.sync();
        DrawingBoardPanel b = Gui.board(w);
        // Posted with invokeLater and not awaited, because the draw may open a modal error dialog
        // that the caller then answers itself.
        java.awt.EventQueue.invokeLater(() -> {
            // Press at (100,100), drag and release at (150,150) give a 50 by 50 ellipse.
            Gui.mouse(b, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1, 1);
            Gui.mouse(b, MouseEvent.MOUSE_DRAGGED, 150, 150, MouseEvent.BUTTON1, 0);
            Gui.mouse(b, MouseEvent.MOUSE_RELEASED, 150, 150, MouseEvent.BUTTON1, 1);
        });
    }

    @Test
    public void connectRefusesABadAddressOrPortAndReportsAMissingServer() throws Exception {
        SharedBoard w = Gui.open();
        Gui.click(w, "Connetti...");
        // An empty address is refused before any connection is tried.
        Gui.login("", port, "anna");
        assertEquals("indirizzo server non valido", Gui.answer("Errore inserimento", null, 0));
        // Port 999 is refused; only the start of the message is fixed, hence startsWith.
        Gui.login("localhost", 999, "anna");
        assertTrue(Gui.answer("Errore inserimento", null, 0).startsWith("numero porta non valido"));
        // A fresh free port has no server behind it, so a connection error appears and the board
        // stays unconnected.
        Gui.login("localhost", Gui.freePort(), "anna");
        Gui.answer("Errore connessione", null, 0);
        assertFalse(Gui.board(w).isClientConnected());

        // With the right port the login succeeds; the title then names host and user and the
        // client gets a positive ID.
        Gui.login("localhost", port, "anna");
        Gui.waitFor(() -> Gui.board(w).isClientConnected());
        assertTrue(w.getTitle().endsWith("(connesso a localhost come anna)"));
        assertTrue(Gui.board(w).getClientID() > 0);
    }

    @Test
    public void whatOneClientDrawsMovesDeletesOrClearsShowsOnEveryClient() throws Exception {
        SharedBoard a = connected("anna");
        SharedBoard b = connected("bruno");
        DrawingBoardPanel boardA = Gui.board(a);
        DrawingBoardPanel boardB = Gui.board(b);

        // Dragging from (20,20) to (80,60) gives x 20, y 20, width 60, height 40; b is checked
        // first, so the shape must have crossed the network.
        Gui.draw(a, "Rettangolo vuoto", 20, 20, 80, 60);
        assertEquals(new Rectangle(20, 20, 60, 40), only(boardB).getBounds());
        assertEquals(new Rectangle(20, 20, 60, 40), only(boardA).getBounds());

        // Tool 0 drags the shape: grabbing at (30,30) and releasing at (130,130) shifts it by 100,
        // so x goes from 20 to 120.
        Gui.tool(a, 0);
        Gui.drag(boardA, 30, 30, 130, 130);
        waitForOnly(boardB, s -> s.getX() == 120);
        // The move keeps the size at 60 by 40.
        assertEquals(new Rectangle(120, 120, 60, 40), only(boardB).getBounds());

        // a lock on the shape reaches b, and so does its release
        Gui.edt(() -> boardA.drawGraphicShape(DrawingShape.GraphicShape.LOCK));
        waitForOnly(boardB, DrawingShape::getLocked);
        // Applying LOCK a second time releases the lock.
        Gui.edt(() -> boardA.drawGraphicShape(DrawingShape.GraphicShape.LOCK));
        waitForOnly(boardB, s -> !s.getLocked());

        // Tool 1 clicked at (125,125), inside the moved shape, removes it from both boards.
        Gui.tool(b, 1);
        Gui.clickAt(boardB, 125, 125, MouseEvent.BUTTON1, 1);
        Gui.waitFor(() -> boardA.getShapes().isEmpty() && boardB.getShapes().isEmpty());

        Gui.draw(a, "Ellisse pieno", 20, 20, 80, 60);
        // Only waits for the ellipse to reach b before b clears the board.
        only(boardB);
        // Answering option 1 to the question clears the board, and the clear reaches a too.
        Gui.click(b, "Nuovo");
        Gui.answer("Domanda", null, 1);
        Gui.waitFor(() -> boardA.getShapes().isEmpty() && boardB.getShapes().isEmpty());
    }

    @Test
    public void whenTheServerFallsAnotherOneTakesOverAndGetsWhatFailed() throws Exception {
        SharedBoard a = connected("anna");
        DrawingBoardPanel boardA = Gui.board(a);
        Gui.draw(a, "Rettangolo vuoto", 20, 20, 80, 60);
        only(boardA);
        // A Vector, since the peer fills the list on RMI threads while the test reads it.
        List<NetworkPacket> sent = new java.util.Vector<>();
        ((NetworkServerInterface) java.rmi.Naming.lookup("//localhost:" + port + "/CWBHost"))
                .sendLogin(Gui.peer(sent), "altro");

        // The fake peer, registered through the server's own remote object, is where the client's
        // packets must go once the server dies.
        serverFallsAndDraws(a);
        // the shape a owns, then the ellipse that the fallen server did not take
        Gui.waitFor(() -> sent.size() == 2);
        // Gives any dialog caused by the hand-over time to appear before the check below.
        Gui.sync();
        assertEquals(DrawingShape.GraphicShape.RECTANGLE, sent.get(0).getDrawingShape().getType());
        assertEquals(DrawingShape.GraphicShape.ELLIPSE, sent.get(1).getDrawingShape().getType());
        // No connection error may be showing: the hand-over happens without bothering the user.
        for (java.awt.Window x : java.awt.Window.getWindows()) {
            assertFalse(x instanceof java.awt.Dialog && x.isShowing()
                    && "Errore connessione".equals(((java.awt.Dialog) x).getTitle()));
        }
        assertTrue(boardA.isClientConnected());
        // After the hand-over the client carries ID 30001.
        assertEquals(30001, boardA.getClientID());
    }

    @Test
    public void usersListShowsTheServerAndItsClients() throws Exception {
        SharedBoard a = connected("anna");
        connected("bruno");
        Gui.click(a, "Lista utenti connessi");
        JTree tree = Gui.find(Gui.dialog("Lista utenti connessi"), JTree.class, t -> true);
        TreeModel m = tree.getModel();
        Object host = m.getChild(m.getRoot(), 0);
        // The root holds one host, the server, marked with [S].
        assertEquals(1, m.getChildCount(m.getRoot()));
        assertEquals("localhost [S]", host.toString());
        List<String> users = new ArrayList<>();
        for (int i = 0; i < m.getChildCount(host); i++) {
            // Strips a " [ n ]" suffix so the check does not depend on the number, e.g.
            // "localhost:anna [ 3 ]" becomes "localhost:anna".
            users.add(m.getChild(host, i).toString().replaceAll(" \\[ \\d+ \\]", ""));
        }
        // Natural order, since the order in which users joined is not fixed.
        users.sort(null);
        assertEquals("[localhost:anna, localhost:bruno]", users.toString());
    }

    @Test
    public void aLeavingClientsShapesAreUnlockedAndAFallenServerLeavesTheBoardsLocal() throws Exception {
        SharedBoard a = connected("anna");
        SharedBoard b = connected("bruno");
        DrawingBoardPanel boardA = Gui.board(a);
        DrawingBoardPanel boardB = Gui.board(b);
        int idA = boardA.getClientID();

        Gui.draw(a, "Rettangolo vuoto", 20, 20, 80, 60);
        // While a holds the shape, b sees a's client ID as its editor.
        assertEquals(idA, only(boardB).getEditorID());

        Gui.click(a, "Disconnetti");
        Gui.sync();
        assertFalse(boardA.isClientConnected());
        assertTrue(a.getTitle().endsWith("(non connesso)"));
        // Once a leaves, its shape is freed: editor ID -1, red editor colour and no lock.
        waitForOnly(boardB, s -> s.getEditorID() == -1);
        assertEquals(Color.RED, only(boardB).getEditorColor());
        assertFalse(only(boardB).getLocked());
        Gui.click(a, "Connetti...");
        // Connecting from here first asks a question, answered with option 1, before the login
        // dialog.
        Gui.answer("Domanda", null, 1);
        Gui.login("localhost", port, "anna");
        Gui.waitFor(() -> boardA.isClientConnected());

        // the server goes down: b says so at its next drawing, and goes on alone
        serverFallsAndDraws(b);
        // With no other server registered, b reports the lost connection on its draw.
        assertEquals("Connessione con il server caduta", Gui.answer("Errore connessione", null, 0));
        assertFalse(boardB.isClientConnected());
        // Losing the server also resets b's client ID to 0.
        assertEquals(0, boardB.getClientID());
        // b keeps drawing on its own; the new shape takes the dragged bounds, 50 by 50 from
        // (200,200).
        Gui.drag(boardB, 200, 200, 250, 250);
        assertEquals(2, boardB.getShapes().size());
        assertEquals(new Rectangle(200, 200, 50, 50), Gui.newest(boardB).getBounds());

        // a leaves the fallen server too, and joins it again once it is back
        Gui.click(a, "Disconnetti");
        Gui.sync();
        assertFalse(boardA.isClientConnected());
        // Same root and port; assigning server lets stopServer destroy the restarted process.
        server = Gui.startServer(tmp.getRoot(), port);
        Gui.connect(a, "localhost", port, "anna");
        Gui.waitFor(() -> boardA.isClientConnected());
    }
}
