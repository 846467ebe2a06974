package org.rensanor.eadmaster;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the real windows the way a user does: menus, buttons, mouse on the board and the
 * dialogs that these open.
 */
class Gui {

    /** Starts the client as its main does and returns the new window. */
    static SharedBoard open() throws Exception {
        // Frames that exist already. The new window is the one not in this list, since a test may
        // open several.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        SharedBoard.main(new String[0]);
        SharedBoard[] found = new SharedBoard[1];
        // The window may show only after main returns, so this polls for it.
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof SharedBoard && !before.contains(f) && f.isShowing()) {
                    found[0] = (SharedBoard) f;
                }
            }
            return found[0] != null;
        });
        sync();
        return found[0];
    }

    static DrawingBoardPanel board(SharedBoard w) {
        return find(w, DrawingBoardPanel.class, b -> true);
    }

    /** The shape with the highest ID on the board, which is the last one added. */
    static DrawingShape newest(DrawingBoardPanel b) {
        DrawingShape last = null;
        for (Object o : b.getShapes()) {
            DrawingShape s = (DrawingShape) o;
            // The highest ID wins, whatever the order of the list.
            if (last == null || s.getShapeID() > last.getShapeID()) {
                last = s;
            }
        }
        return last;
    }

    /** Picks a colour in the colour dialog with that title and confirms it. */
    static void pickColour(String title, java.awt.Color c) throws Exception {
        Dialog d = dialog(title);
        edt(() -> find(d, javax.swing.JColorChooser.class, x -> true).setColor(c));
        // The OK text comes from the look and feel, so the button is found by that text.
        click(d, javax.swing.UIManager.getString("ColorChooser.okText"));
        sync();
    }

    static void waitFor(BooleanSupplier cond) throws Exception {
        // Polls every 50 ms for at most 15 s, then fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Runs r on the event thread and waits for it. */
    static void edt(Runnable r) throws Exception {
        // Must be called from the test thread: invokeAndWait refuses to run on the event thread
        // itself.
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the event thread has handled everything queued so far. */
    static void sync() throws Exception {
        edt(() -> { });
    }

    static <T> T find(Component c, Class<T> type, Predicate<T> p) {
        if (type.isInstance(c) && p.test(type.cast(c))) {
            return type.cast(c);
        }
        // A JMenu keeps its items in its popup, not among its components, so getMenuComponents is
        // used to reach them.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T t = find(child, type, p);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Clicks the button or menu item with that text, without waiting for it. */
    static void click(Container w, String text) {
        AbstractButton b = find(w, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null) {
            throw new AssertionError("no " + text);
        }
        // invokeLater, because the click may open a modal dialog that would block a waiting call.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The toolbox's tool at that place: 0 selector, 1 eraser, then the drawing tools. */
    static void tool(SharedBoard w, int index) throws Exception {
        // The first toggle button's parent is the toolbox. The index counts among its children.
        javax.swing.JToggleButton b = find(w, javax.swing.JToggleButton.class, x -> true);
        AbstractButton t = (AbstractButton) b.getParent().getComponent(index);
        edt(t::doClick);
    }

    /** The showing dialog with that title. */
    static Dialog dialog(String title) throws Exception {
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            for (Window x : Window.getWindows()) {
                if (x instanceof Dialog && x.isShowing() && title.equals(((Dialog) x).getTitle())) {
                    d[0] = (Dialog) x;
                }
            }
            return d[0] != null;
        });
        return d[0];
    }

    /** Answers a message or question: types the text, if any, and presses the button at index. */
    static String answer(String title, String input, int button) throws Exception {
        Dialog d = dialog(title);
        JOptionPane pane = find(d, JOptionPane.class, x -> true);
        // Read before the click, which closes the dialog.
        String message = String.valueOf(pane.getMessage());
        edt(() -> {
            if (input != null) {
                find(pane, JTextField.class, x -> true).setText(input);
            }
            List<AbstractButton> buttons = new java.util.ArrayList<>();
            collectButtons(pane, buttons);
            // The index follows the order in which buttons appear in the pane's component tree.
            buttons.get(button).doClick();
        });
        sync();
        return message;
    }

    private static void collectButtons(Container c, List<AbstractButton> out) {
        for (Component x : c.getComponents()) {
            if (x instanceof javax.swing.JButton) {
                out.add((AbstractButton) x);
            } else if (x instanceof Container) {
                collectButtons((Container) x, out);
            }
        }
    }

    /** The file chooser that is showing. */
    static JFileChooser chooser() throws Exception {
        JFileChooser[] fc = new JFileChooser[1];
        waitFor(() -> {
            for (Window x : Window.getWindows()) {
                // Takes the first showing dialog that contains a file chooser.
                if (x.isShowing() && x instanceof Dialog) {
                    fc[0] = find(x, JFileChooser.class, c -> true);
                    if (fc[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return fc[0];
    }

    /** Chooses that file in the showing file chooser, as typing its name and confirming. */
    static void choose(File f) throws Exception {
        JFileChooser fc = chooser();
        edt(() -> {
            // No extension is added here. The program under test decides about that.
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        sync();
    }

    static void mouse(Component c, int id, int x, int y, int button, int clicks) {
        // The modifier mask must match the button, so that handlers checking it see a real press
        // of that button.
        int mods = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK
                : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, button));
    }

    /** Presses at x1,y1, drags to x2,y2 and releases there. */
    static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
        edt(() -> {
            mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, 1);
            // A midpoint move, so the handlers see the drag in two steps. Moves carry a click
            // count of 0.
            mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1, 0);
            mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1, 0);
            // All four events run in one call, so the gesture is complete when this returns.
            mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, 1);
        });
    }

    /** Chooses that tool in the Inserisci menu and draws with it from x1,y1 to x2,y2. */
    static void draw(SharedBoard w, String tool, int x1, int y1, int x2, int y2) throws Exception {
        click(w, tool);
        sync();
        drag(board(w), x1, y1, x2, y2);
    }

    /** Closes the showing dialog with that title from its window's close button. */
    static void close(String title) throws Exception {
        Dialog d = dialog(title);
        edt(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        sync();
    }

    static void clickAt(Component c, int x, int y, int button, int clicks) throws Exception {
        edt(() -> {
            mouse(c, MouseEvent.MOUSE_PRESSED, x, y, button, clicks);
            mouse(c, MouseEvent.MOUSE_RELEASED, x, y, button, clicks);
        });
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket leaves the port for the
        // server.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts DrawingServer as its own program, with a settings file naming the port and the
     * repository folder, and waits until it listens.
     */
    static Process startServer(File dir, int port) throws Exception {
        new File(dir, "repo").mkdirs();
        File cfg = new File(dir, "test.cfg");
        try (FileOutputStream out = new FileOutputStream(cfg)) {
            out.write(("port=" + port + "\nrepository_path=" + new File(dir, "repo").getPath().replace('\\', '/')
                    + "\n").getBytes("UTF-8"));
        }
        // The same Java, class path and security policy as the tests, run in a process of its own.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.security.manager=allow", "-Djava.security.policy=" + System.getProperty("java.security.policy"),
                "-cp", System.getProperty("java.class.path"), "org.rensanor.eadmaster.DrawingServer", cfg.getPath());
        // Runs in dir. Errors are merged into the output so one reader sees both.
        pb.directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        boolean up = false;
        // Reads up to the line announcing the shape list. "up" records whether the listening line
        // came first, on this port.
        while ((line = in.readLine()) != null && !line.equals("Current Shape List Received")) {
            System.out.println("server: " + line);
            up |= line.equals("Server Up and Listening in " + port);
        }
        if (!up || line == null) {
            throw new AssertionError("the server did not start on " + port);
        }
        // Keeps draining the output so the server never blocks on a full pipe.
        new Thread(() -> {
            try {
                for (String l; (l = in.readLine()) != null; ) {
                    System.out.println("server: " + l);
                }
            } catch (Exception e) { }
        }).start();
        return p;
    }

    /**
     * Another server, as it answers a super peer: it keeps each packet it is sent and gives the
     * ID 30001 at login.
     */
    static NetworkServerInterface peer(List<NetworkPacket> packets) throws Exception {
        Object p = java.lang.reflect.Proxy.newProxyInstance(Gui.class.getClassLoader(),
                new Class<?>[] {NetworkServerInterface.class}, (proxy, m, args) -> {
                    // The handler also receives the Object methods, so hashCode, equals and
                    // toString are answered here by identity.
                    switch (m.getName()) {
                        case "sendMessage": packets.add((NetworkPacket) args[0]); return null;
                        case "sendLogin": return 30001;
                        case "isAlive": return true;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "peer";
                        default: return null;
                    }
                });
        // Exported on port 0, so remote calls reach the proxy on any free port.
        return (NetworkServerInterface) java.rmi.server.UnicastRemoteObject.exportObject((java.rmi.Remote) p, 0);
    }

    /** Connects the window through Rete > Connetti... and its dialog. */
    static void connect(SharedBoard w, String address, int port, String user) throws Exception {
        click(w, "Connetti...");
        login(address, port, user);
    }

    /** Fills the connect dialog and presses Login. */
    static void login(String address, int port, String user) throws Exception {
        Dialog d = dialog("Nuova connessione");
        edt(() -> {
            List<JTextField> fields = new java.util.ArrayList<>();
            // The panel with 8 components holds the connection fields. Among its text fields,
            // index 0 is the address and 2 is the user.
            for (Component c : find(d, javax.swing.JPanel.class, p -> p.getComponentCount() == 8).getComponents()) {
                if (c instanceof JTextField) {
                    fields.add((JTextField) c);
                } else if (c instanceof javax.swing.JSpinner) {
                    ((javax.swing.JSpinner) c).setValue(port);
                }
            }
            fields.get(0).setText(address);
            fields.get(2).setText(user);
        });
        // Login is clicked without waiting, since connecting may open further dialogs.
        click(d, "Login");
        sync();
    }
}
