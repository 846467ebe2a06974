/*
 * Checks the server process through its RMI interface: each test starts it in a temporary folder
 * on a free port, looks up its remote object and destroys the process afterwards. The tests cover
 * its state right after start and its repository listing and download, forwarding of a client's
 * shape to a registered peer server, and refusal of paths that lead out of the repository folder.
 */
package org.rensanor.eadmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 11: the server starts with its settings and serves its repository folder, and no more. */
public class ServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process server;

    @After
    public void stop() {
        // Every test calls start first, so server is set when this runs.
        server.destroy();
    }

    private NetworkServerInterface start() throws Exception {
        int port = Gui.freePort();
        server = Gui.startServer(tmp.getRoot(), port);
        // The URL joins the chosen port with the fixed CWBHost name.
        return (NetworkServerInterface) Naming.lookup("//localhost:" + port + "/CWBHost");
    }

    @Test
    public void startsOnTheSettingsPortAndListsItsRepository() throws Exception {
        // The repository gets one file of one byte before start, so the listing and download have
        // something to return.
        new File(tmp.getRoot(), "repo").mkdirs();
        Files.write(new File(tmp.getRoot(), "repo/nota.txt").toPath(), new byte[] {1});
        NetworkServerInterface s = start();

        assertTrue(s.isAlive());
        // Right after start there is one super-peer entry and one host, localhost, with no users.
        assertEquals(1, s.getSuperPeerList().size());
        Hashtable users = s.getClientList(true);
        assertEquals("[localhost]", users.keySet().toString());
        assertTrue(((Hashtable) users.get("localhost")).isEmpty());
        TreeModel files = s.getSharedFilesList();
        // The tree goes root, then the repo folder, then its file; the download returns the byte
        // written.
        Object repo = files.getChild(files.getRoot(), 0);
        assertEquals("repo", repo.toString());
        assertEquals("nota.txt", files.getChild(repo, 0).toString());
        assertArrayEquals(new byte[] {1}, s.getDownloadedFile("nota.txt"));
    }

    @Test
    public void sendsAClientsShapeOnToTheOtherServers() throws Exception {
        NetworkServerInterface s = start();
        List<NetworkPacket> sent = new java.util.Vector<>();
        // The peer records each packet it is given into sent.
        s.sendLogin(Gui.peer(sent), "altro");
        DrawingShape sh = new DrawingShape();
        sh.createShape(10, 10, 50, 50, DrawingShape.GraphicShape.RECTANGLE);
        // createShape(10,10,50,50) yields bounds (10,10,40,40): width and height are 50 minus 10.
        s.sendMessage(new NetworkPacket(1, 0, new Operations().NEW, sh));
        assertEquals(1, sent.size());
        assertEquals(new java.awt.Rectangle(10, 10, 40, 40), sent.get(0).getDrawingShape().getBounds());
        // The forwarded shape carries an ID the server assigned, zero or more.
        assertTrue(sent.get(0).getDrawingShape().getShapeID() >= 0);
    }

    @Test
    public void refusesPathsThatLeaveTheRepository() throws Exception {
        NetworkServerInterface s = start();
        // test.cfg sits in the root beside repo, outside the repository, as a target for escaping
        // paths.
        File outside = new File(tmp.getRoot(), "test.cfg");
        Operations op = new Operations();

        // "../x" would land in the root; the upload returns -1 and nothing is written there.
        assertEquals(-1, s.uploadFile("../x", new byte[] {1}));
        assertFalse(new File(tmp.getRoot(), "x").exists());
        assertEquals(-1, s.mkDir("../d"));
        assertFalse(new File(tmp.getRoot(), "d").exists());
        assertNull(s.getDownloadedFile("../test.cfg"));
        // A path inside returns 1 and leaves a real file for the move below.
        assertEquals(1, s.uploadFile("a.txt", new byte[] {2}));
        // The refused move leaves the file where it was.
        assertEquals(-1, s.moveFile("a.txt", "../a.txt"));
        assertTrue(new File(tmp.getRoot(), "repo/a.txt").isFile());
        // SAVE_FILE and DELETE_FILE go as packets with no result, so only the disk shows whether
        // they were refused.
        s.sendMessage(new NetworkPacket(0, 0, op.SAVE_FILE, "../fuori.cdo"));
        assertFalse(new File(tmp.getRoot(), "fuori.cdo").exists());
        s.sendMessage(new NetworkPacket(0, 0, op.DELETE_FILE, "../test.cfg"));
        assertTrue(outside.isFile());
    }
}
