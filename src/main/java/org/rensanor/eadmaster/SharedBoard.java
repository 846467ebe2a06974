/*
 * Runs the main window of a shared drawing editor: a Swing frame that builds the menus, toolbars,
 * tool palette and dialogs around a drawing board panel and turns each user action into a call on
 * that panel. Local documents are written as one serialized shape list in a .cdo file and read
 * back through a stream that only admits whitelisted class names; export renders the board to an
 * image file. Network actions cover connecting, browsing a shared-files tree, and uploading,
 * downloading, renaming, deleting, creating folders and opening or saving documents on the server.
 * The current path, the board's saved flag and its connection state together decide the window
 * title and which items are enabled, so every handler that changes them then calls updateMainTitle
 * and updateMenuItems. Connection settings are read from a small properties file at start-up and
 * written back when the program quits.
 */
package org.rensanor.eadmaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Every listener wired in initComponents calls one of the private handlers below on the Swing
 * event thread, and main creates the frame on that thread too.
 */
public class SharedBoard extends javax.swing.JFrame {

    /**
     * Current border and fill colours; each is mirrored in its swatch panel and pushed to the
     * board whenever the user picks a new one.
     */
    private Color col, filcolor;
    /**
     * Stroke width handed to the line and shape tools; strokeSizeStateChanged keeps it above zero
     * and the constructor starts it at 2.
     */
    private float bwidth;
    /**
     * Reset to -1 both when a connect dialog is opened and when the connection is dropped.
     */
    private int serverMode = -1;
    /**
     * Set true after a successful login and false on disconnect or quit; the title and menu state
     * read the board's own isClientConnected instead of this flag.
     */
    private boolean clientConnected = false;

    private boolean newServer = true;
    /**
     * Prefix of the window title and text of the about dialog.
     */
    private final String APPNAME = "SharedBoard";
    /**
     * Local path or remote name of the open document; the empty string means none, which makes
     * save fall through to save-as and gives export no default name. It also picks which
     * shared-tree entry is drawn in bold.
     */
    public String currentFilePath = "";

    /**
     * Relative path, so it resolves against the process working directory; the constructor reads
     * keys server_port, server_address and username from it and quitMainApp writes the same keys
     * back.
     */
    private final String cfg_file_path = "sbclient.cfg";

    /** Creates new form SharedBoard */
    public SharedBoard() {

        // Actions and their icons must exist before initComponents runs, because the generated
        // code binds cutAction, copyAction and the others to buttons and menu items with
        // setAction; binding a null action would leave those controls without their behaviour.
        initActions();
        initComponents();

        // The starting colours are read back from the swatch backgrounds set in initComponents, so
        // they are defined in one place only.
        col = borderColBox.getBackground();
        filcolor = fillColorPannel.getBackground();
        bwidth = 2;
        // Changing the spinner from its initial 0 to 2 fires strokeSizeStateChanged, which also
        // passes the width to the board.
        strokeSize.setValue(2);
        newServer = true;

        // carica le impostazioni di connessione salvate
        Properties prop = new Properties();
        // Declared outside the try so the finally block can close it whatever fails.
        InputStream input = null;

        try {
            // A missing file throws here and is caught below, leaving the dialog defaults
            // (localhost, port 10025, user anonimo) in place.
            input = new FileInputStream(cfg_file_path);
            prop.load(input);

            String cfg_server_port = prop.getProperty("server_port");
            if (cfg_server_port != null) {
                // A non-numeric port makes parseInt throw; the generic catch then skips the
                // address and user name that follow, so they keep their defaults too.
                serverPortNumber.setValue(Integer.parseInt(cfg_server_port));
            }

            String cfg_server_address = prop.getProperty("server_address");
            if (cfg_server_address != null) {
                serverTextBox.setText(cfg_server_address);
            }

            String cfg_username = prop.getProperty("username");
            if (cfg_username != null) {
                clientNameTextField.setText(cfg_username);
            }

            System.out.println("Configuration file " + cfg_file_path + " read ");
        } catch (Exception e) {
            // Any failure while loading is only logged; start-up carries on with whatever fields
            // had already been applied.
            System.out.println("Error loading the configuration file: " + cfg_file_path + ": " + e.getLocalizedMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }

        // The title reads the board and the connect dialog fields, so it can only be built after
        // initComponents and the settings load.
        updateMainTitle();

        // Gives the board a reference back to this frame before any drawing state is set on it.
        drawingBoard1.setSharedBoard(this);

        drawingBoard1.setBorderColor(col);
        drawingBoard1.setFillColor(filcolor);

        // No drawing tool is active at start, and the select button is then pressed
        // programmatically so the toolbar and status line agree with that.
        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.NONE);

        selectButtonActionPerformed(null);

        // Installs the default security manager only when the JVM has none yet; it then applies to
        // the whole process.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager());
        }

    }

    /**
     * Looks up an icon by base name in three places in turn: a PNG resource under images/ relative
     * to this class's package, the same name as a GIF, and finally a PNG under the system hicolor
     * icon folder. Class.getResource returns null for a missing resource and ImageIcon rejects a
     * null URL with an exception, which is what moves the search on to the next place. When all
     * three fail the method returns null, and callers pass that straight to setIcon, which shows
     * no icon.
     */
    public ImageIcon getMenuIcon(String name) {
        ImageIcon icon = null;
        Class cls = getClass();
        try {
            icon = new ImageIcon(cls.getResource("images/" + name + ".png"));
        }// cerco nelle risorse
        catch (Exception e) {
            try {
                icon = new ImageIcon(cls.getResource("images/" + name + ".gif"));
            }
            catch (Exception e1) {
                try {
                    // Last resort reads from the file system rather than the classpath, using
                    // ImageIO so a missing or unreadable file raises an exception instead of
                    // giving an empty icon.
                    icon = new ImageIcon(ImageIO.read(new File("/usr/share/icons/hicolor/" + name + ".png")));
                }
                catch (Exception e2) {
                    return null;// non trovata
                }
            }
        }

        return icon;
    }

    /**
     * Decides whether the server connection is gone and, if so, resets the user interface. When
     * the board already reports no connection the user is told and the disconnect handler runs at
     * once; otherwise the server is probed up to three times before giving up.
     */
    private void checkServerOffline() {

        if (!drawingBoard1.isClientConnected()) {
            JOptionPane.showMessageDialog(this, "Connessione con il server caduta", "Errore connessione", JOptionPane.ERROR_MESSAGE);
            disConnectMenuActionPerformed(null);
            return;
        }

        // Each probe that throws uses up one try; the first probe that returns breaks out. For
        // example, a failure followed by a success leaves tries_left at 2 and nothing is shown.
        int tries_left = 3;
        while (tries_left > 0) {
            try {
                drawingBoard1.server.isAlive();
            } catch (Exception ex) {
                tries_left--;
                continue;
            }
            break;
        }

        // Only three failed probes in a row count as a lost connection.
        if (tries_left == 0) {
            JOptionPane.showMessageDialog(this, "Connessione con il server caduta", "Errore connessione", JOptionPane.ERROR_MESSAGE);
            // The board is disconnected directly first; the handler then resets menus, status
            // line, title and current path.
            drawingBoard1.disconnect();
            disConnectMenuActionPerformed(null);
        }
    }

    /**
     * Asks for a folder name and creates it on the server, asking again only after an invalid
     * name. Cancel, a name already in the tree, or a server failure all end the method; on success
     * the shared tree is refreshed.
     */
    private void serverMkdir() {
        String targetFilename = "";

        while (true) {
            // inserisci percorso del file
            targetFilename = (String) JOptionPane.showInputDialog(this, "Inserisci il nome file della directory:", "Crea directory sul server", JOptionPane.PLAIN_MESSAGE, null, null, "");

            // showInputDialog returns null when the user cancels or closes the prompt.
            if (targetFilename == null) {
                return;
            }

            if (!isFilenameValid(targetFilename)) {
                JOptionPane.showMessageDialog(this, "Il nome del file immesso non è valido,\nRimuovere eventuali caratteri speciali", "Errore nome file", JOptionPane.ERROR_MESSAGE);
                continue;
            }

            // The check runs against the tree as last refreshed and compares paths ignoring case,
            // so "Docs" is refused when "docs" is listed.
            if (treeFind(sharedFilesTree, targetFilename)) {
                JOptionPane.showMessageDialog(this, "La directory esiste già sul server", "Errore", JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                // A result of -1 is turned into an exception with no message, which the handler
                // below shows as an unspecified error.
                if (drawingBoard1.server.mkDir(targetFilename) == -1) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage() == null ? "Errore non specificato" : ex.getLocalizedMessage(), "Errore creazione directory", JOptionPane.ERROR_MESSAGE);
                return;
            }

            stat.setText("directory remota creata con successo: " + targetFilename);
            // Refreshing makes the new folder visible and lets later existence checks see it.
            forceSharedFilesTreeUpdate();
            break;
        }
    }

    /**
     * Menu icons shared by the actions; initActions loads them before building the actions, whose
     * constructors read these fields.
     */
    private ImageIcon cutIcon = null;
    private ImageIcon copyIcon = null;
    private ImageIcon pasteIcon = null;
    private ImageIcon deleteIcon = null;
    private ImageIcon editIcon = null;

    /**
     * The action that cuts the selected shape.
     */
    private CutAction cutAction;

    /**
     * The action that copies the selected shape.
     */
    private CopyAction copyAction;

    /**
     * The action that pastes the last cut or copied shape.
     */
    private PasteAction pasteAction;

    /**
     * The action that deletes the selected shape.
     */
    private DeleteAction deleteAction;

    /**
     * The action that edits the selected shape.
     */
    private EditAction editAction;

    /**
     * Loads the icons first because each action constructor passes its icon field to the
     * superclass; a lookup that fails leaves that action without an icon. All five actions start
     * disabled until updateActionsStatus sees a selection or a cut.
     */
    private void initActions() {
        cutIcon = getMenuIcon("edit-cut");
        copyIcon = getMenuIcon("edit-copy");
        pasteIcon = getMenuIcon("edit-paste");
        deleteIcon = getMenuIcon("edit-delete");
        editIcon = getMenuIcon("transform-scale");

        cutAction = new CutAction();
        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        deleteAction = new DeleteAction();
        editAction = new EditAction();
    }

    /**
     * Cut command bound to Ctrl+X; it stays disabled until updateActionsStatus finds a selected
     * shape.
     */
    private class CutAction extends AbstractAction {

        public CutAction() {
            super("Taglia", cutIcon);
            putValue(SHORT_DESCRIPTION, "Taglia la selezione nella clipboard");
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // After the board cuts, the selection is gone and something is held for pasting, so
            // the enabled states are recomputed at once.
            drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.CUT);
            updateActionsStatus();
        }
    }

    /**
     * Copies the selected shape on the drawing board; provides an icon,
     * accelerator and tool tip.
     */
    private class CopyAction extends AbstractAction {

        public CopyAction() {
            super("Copia", copyIcon);
            putValue(SHORT_DESCRIPTION, "Copia la selezione nella clipboard");
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Recomputes the enabled states so that paste becomes available right after a copy.
            drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.COPY);
            updateActionsStatus();
        }
    }

    /**
     * Pastes the last cut or copied shape on the drawing board; provides an
     * icon, accelerator and tool tip.
     */
    private class PasteAction extends AbstractAction {

        public PasteAction() {
            super("Incolla", pasteIcon);
            putValue(SHORT_DESCRIPTION, "Incolla dalla clipboard");
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Paste leaves the enabled states as they are; they are recomputed on the next mouse
            // press on the board through drawingBoard1MousePressed.
            drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.PASTE);
        }
    }

    /**
     * Delete command bound to the Delete key with no modifier.
     */
    private class DeleteAction extends AbstractAction {

        public DeleteAction() {
            super("Cancella", deleteIcon);
            putValue(SHORT_DESCRIPTION, "Elimina la selezione");
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Uses the DELETE_MENU mode, which is separate from the DELETE mode the eraser tool
            // selects.
            drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.DELETE_MENU);
        }
    }

    /**
     * Edit command with no keyboard accelerator; it hands the selected shape to the board's edit
     * routine with no mouse event.
     */
    private class EditAction extends AbstractAction {

        public EditAction() {
            super("Modifica", editIcon);
            putValue(SHORT_DESCRIPTION, "Modifica la selezione");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            drawingBoard1.editItemMouseReleased2(null);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fileDialog = new javax.swing.JFileChooser();
        jColorChooser1 = new javax.swing.JColorChooser();
        connectDialog = new javax.swing.JDialog();
        jPanel7 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        serverTextBox = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        serverPortNumber = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        hostnameTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        clientNameTextField = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        connectBut = new javax.swing.JButton();
        connectCancelBut = new javax.swing.JButton();
        networkListDialog = new javax.swing.JDialog();
        networkScrollPane = new javax.swing.JScrollPane();
        networkTree = new javax.swing.JTree();
        clientColorDialog = new javax.swing.JDialog();
        clientListPane = new javax.swing.JScrollPane();
        clientListContainer = new javax.swing.JPanel();
        sharedFilesDialog = new javax.swing.JDialog();
        sharedFilesScrollPane = new javax.swing.JScrollPane();
        sharedFilesTree = new javax.swing.JTree();
        uploadFileBut = new javax.swing.JButton();
        mkDirBut = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        drawingBoard1 = new org.rensanor.eadmaster.DrawingBoardPanel();
        toolboxPanel = new javax.swing.JPanel();
        toolbar = new javax.swing.JToolBar();
        toolbarPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JToggleButton();
        eraserButton = new javax.swing.JToggleButton();
        lineButton = new javax.swing.JToggleButton();
        pencilButton = new javax.swing.JToggleButton();
        rectangleButton = new javax.swing.JToggleButton();
        filledRectangleButton = new javax.swing.JToggleButton();
        ellipseButton = new javax.swing.JToggleButton();
        filledEllipseButton = new javax.swing.JToggleButton();
        textButton = new javax.swing.JToggleButton();
        imageButton = new javax.swing.JToggleButton();
        colorPanel = new javax.swing.JPanel();
        borderColBox = new javax.swing.JPanel();
        fillColorPannel = new javax.swing.JPanel();
        strokePanel = new javax.swing.JPanel();
        strokeSize = new javax.swing.JSpinner();
        statusbarPanel = new javax.swing.JPanel();
        mousePosition = new javax.swing.JTextField();
        stat = new javax.swing.JTextField();
        jToolBar1 = new javax.swing.JToolBar();
        newButton = new javax.swing.JButton();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        cutButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        pasteButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        connectButton = new javax.swing.JButton();
        disconnectButton = new javax.swing.JButton();
        mainMenuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        newDrawingMenu = new javax.swing.JMenuItem();
        openMenu = new javax.swing.JMenuItem();
        saveMenu = new javax.swing.JMenuItem();
        saveAsMenu = new javax.swing.JMenuItem();
        exportMenu = new javax.swing.JMenuItem();
        serverOpenMenuItem = new javax.swing.JMenuItem();
        serverSaveMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        selectorMenu = new javax.swing.JMenu();
        cutMainMenu = new javax.swing.JMenuItem();
        copyMainMenu = new javax.swing.JMenuItem();
        pasteMainMenu = new javax.swing.JMenuItem();
        deleteMainMenuItem = new javax.swing.JMenuItem();
        editSep1 = new javax.swing.JSeparator();
        editMainMenuItem = new javax.swing.JMenuItem();
        insertMenu = new javax.swing.JMenu();
        lineMenuItem = new javax.swing.JMenuItem();
        pencilMenuItem = new javax.swing.JMenuItem();
        rectMenuItem = new javax.swing.JMenuItem();
        filledRectMenuItem = new javax.swing.JMenuItem();
        ellipseMenuItem = new javax.swing.JMenuItem();
        filledEllipseMenuItem = new javax.swing.JMenuItem();
        textMenuItem = new javax.swing.JMenuItem();
        imageMenuItem = new javax.swing.JMenuItem();
        networkMenu = new javax.swing.JMenu();
        networkSep = new javax.swing.JSeparator();
        connectMenu = new javax.swing.JMenuItem();
        disConnectMenu = new javax.swing.JMenuItem();
        networkSep2 = new javax.swing.JSeparator();
        sharedFilesMenu = new javax.swing.JMenuItem();
        networkTopologyMenu = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenu = new javax.swing.JMenuItem();

        // Modal dialog: setVisible(true) in connectMenuActionPerformed blocks until the login or
        // cancel handler disposes it.
        connectDialog.setTitle("Nuova connessione");
        connectDialog.setModal(true);
        connectDialog.getContentPane().setLayout(new javax.swing.BoxLayout(connectDialog.getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        // Four label and field pairs laid out row by row in a 4 by 2 grid.
        jPanel7.setLayout(new java.awt.GridLayout(4, 2));

        jLabel1.setText("Indirizzo server :");
        jPanel7.add(jLabel1);

        // Default address, replaced in the constructor when the settings file has server_address.
        serverTextBox.setText("localhost");
        jPanel7.add(serverTextBox);

        jLabel2.setText("Porta server : ");
        jPanel7.add(jLabel2);

        // Default port, replaced in the constructor when the settings file has server_port;
        // connectButActionPerformed refuses values below 1000.
        serverPortNumber.setValue(10025);
        jPanel7.add(serverPortNumber);

        jLabel3.setText("Mio hostname: ");
        jPanel7.add(jLabel3);
        jPanel7.add(hostnameTextField);

        jLabel4.setText("Nome utente : ");
        jPanel7.add(jLabel4);

        // Default user name, replaced in the constructor when the settings file has username.
        clientNameTextField.setText("anonimo");
        jPanel7.add(clientNameTextField);

        connectDialog.getContentPane().add(jPanel7);

        connectBut.setMnemonic('l');
        connectBut.setText("Login");
        connectBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButActionPerformed(evt);
            }
        });
        jPanel2.add(connectBut);

        connectCancelBut.setMnemonic('n');
        connectCancelBut.setText("Annulla");
        connectCancelBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectCancelButActionPerformed(evt);
            }
        });
        jPanel2.add(connectCancelBut);

        connectDialog.getContentPane().add(jPanel2);

        connectDialog.pack();

        networkListDialog.setTitle("Lista utenti connessi");
        networkListDialog.setMinimumSize(new java.awt.Dimension(250, 250));

        networkTree.setVisibleRowCount(10);
        networkScrollPane.setViewportView(networkTree);

        javax.swing.GroupLayout networkListDialogLayout = new javax.swing.GroupLayout(networkListDialog.getContentPane());
        networkListDialog.getContentPane().setLayout(networkListDialogLayout);
        networkListDialogLayout.setHorizontalGroup(
                networkListDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(networkScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        networkListDialogLayout.setVerticalGroup(
                networkListDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(networkScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
        );

        clientColorDialog.setMinimumSize(new java.awt.Dimension(200, 250));
        clientColorDialog.setModal(true);

        clientListContainer.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout clientListContainerLayout = new javax.swing.GroupLayout(clientListContainer);
        clientListContainer.setLayout(clientListContainerLayout);
        clientListContainerLayout.setHorizontalGroup(
                clientListContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 427, Short.MAX_VALUE)
        );
        clientListContainerLayout.setVerticalGroup(
                clientListContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 311, Short.MAX_VALUE)
        );

        clientListPane.setViewportView(clientListContainer);

        javax.swing.GroupLayout clientColorDialogLayout = new javax.swing.GroupLayout(clientColorDialog.getContentPane());
        clientColorDialog.getContentPane().setLayout(clientColorDialogLayout);
        clientColorDialogLayout.setHorizontalGroup(
                clientColorDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(clientListPane)
        );
        clientColorDialogLayout.setVerticalGroup(
                clientColorDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(clientListPane)
        );

        // Not modal, so the file list can stay open beside the main window while the user keeps
        // drawing.
        sharedFilesDialog.setTitle("Lista file condivisi");
        sharedFilesDialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                sharedFilesDialogWindowActivated(evt);
            }
        });
        sharedFilesDialog.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                sharedFilesDialogFocusGained(evt);
            }
        });
        sharedFilesDialog.getContentPane().setLayout(new javax.swing.BoxLayout(sharedFilesDialog.getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        sharedFilesScrollPane.setAutoscrolls(true);

        // Single selection and no focus; all interaction goes through the mouse-pressed handler,
        // which handles double-clicks and right-clicks.
        sharedFilesTree.setFocusable(false);
        sharedFilesTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        sharedFilesTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                sharedFilesTreeMousePressed(evt);
            }
        });
        sharedFilesScrollPane.setViewportView(sharedFilesTree);

        sharedFilesDialog.getContentPane().add(sharedFilesScrollPane);

        uploadFileBut.setIcon(getMenuIcon("go-up"));
        uploadFileBut.setMnemonic('u');
        uploadFileBut.setText("Upload file...");
        uploadFileBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadFileButActionPerformed(evt);
            }
        });
        sharedFilesDialog.getContentPane().add(uploadFileBut);

        mkDirBut.setIcon(getMenuIcon("folder-new"));
        mkDirBut.setMnemonic('d');
        mkDirBut.setText("CreaDir...");
        mkDirBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mkDirButActionPerformed(evt);
            }
        });
        sharedFilesDialog.getContentPane().add(mkDirBut);

        sharedFilesDialog.pack();
        sharedFilesDialog.setName("sharedFilesDialog");

        // The frame ignores the close button by itself so formWindowClosing can ask about unsaved
        // changes and call quitMainApp.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("SharedBoard");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setViewportBorder(javax.swing.BorderFactory.createEtchedBorder());
        // Each resize scrolls the view to the bottom-right corner.
        jScrollPane1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jScrollPane1ComponentResized(evt);
            }
        });

        // Release marks the document as changed, press keeps the tool and actions in step,
        // movement updates the coordinates field, and releasing Escape returns to the selector
        // tool.
        drawingBoard1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                drawingBoard1MousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                drawingBoard1MouseReleased(evt);
            }
        });
        drawingBoard1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                drawingBoard1MouseMoved(evt);
            }
        });
        drawingBoard1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                drawingBoard1KeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(drawingBoard1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        toolboxPanel.setPreferredSize(new java.awt.Dimension(80, 369));
        toolboxPanel.setLayout(new javax.swing.BoxLayout(toolboxPanel, javax.swing.BoxLayout.Y_AXIS));

        toolbar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolbar.setRollover(true);

        toolbarPanel.setMaximumSize(new java.awt.Dimension(100, 300));
        // The 5 by 2 grid holds the ten tool toggle buttons; unselectAllButtonsInToolbarExcept
        // casts every child to JToggleButton, so only toggle buttons may be added to this panel.
        toolbarPanel.setLayout(new java.awt.GridLayout(5, 2));

        selectButton.setIcon(getMenuIcon("selector"));
        selectButton.setFocusable(false);
        selectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        selectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(selectButton);

        eraserButton.setIcon(getMenuIcon("delete"));
        eraserButton.setFocusable(false);
        eraserButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        eraserButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        eraserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eraserButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(eraserButton);

        lineButton.setIcon(getMenuIcon("line"));
        lineButton.setToolTipText("Inserisci linea...");
        lineButton.setFocusable(false);
        lineButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lineButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lineButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(lineButton);

        pencilButton.setIcon(getMenuIcon("pencil"));
        pencilButton.setToolTipText("Inserisci disegno a mano libera...");
        pencilButton.setFocusable(false);
        pencilButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pencilButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pencilButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pencilButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(pencilButton);

        rectangleButton.setIcon(getMenuIcon("rectangle"));
        rectangleButton.setToolTipText("Inserisci rettangolo...");
        rectangleButton.setFocusable(false);
        rectangleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        rectangleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        rectangleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rectangleButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(rectangleButton);

        filledRectangleButton.setIcon(getMenuIcon("filledRectangle"));
        filledRectangleButton.setToolTipText("Inserisci rettangolo...");
        filledRectangleButton.setFocusable(false);
        filledRectangleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        filledRectangleButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        filledRectangleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filledRectangleButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(filledRectangleButton);

        ellipseButton.setIcon(getMenuIcon("ellipse"));
        ellipseButton.setToolTipText("Inserisci ellisse...");
        ellipseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ellipseButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(ellipseButton);

        filledEllipseButton.setIcon(getMenuIcon("filledEllipse"));
        filledEllipseButton.setToolTipText("Inserisci ellisse...");
        filledEllipseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filledEllipseButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(filledEllipseButton);

        textButton.setIcon(getMenuIcon("text"));
        textButton.setToolTipText("Inserisci testo...");
        textButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(textButton);

        imageButton.setIcon(getMenuIcon("image"));
        imageButton.setToolTipText("Inserisci immagine...");
        imageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                imageButtonActionPerformed(evt);
            }
        });
        toolbarPanel.add(imageButton);

        toolbar.add(toolbarPanel);

        colorPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Colore"));
        colorPanel.setLayout(new javax.swing.BoxLayout(colorPanel, javax.swing.BoxLayout.X_AXIS));

        // Starting border colour; the constructor reads it back into col.
        borderColBox.setBackground(new java.awt.Color(153, 204, 255));
        borderColBox.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        borderColBox.setToolTipText("Colore bordo");
        borderColBox.setMaximumSize(new java.awt.Dimension(25, 25));
        borderColBox.setMinimumSize(new java.awt.Dimension(25, 25));
        borderColBox.setPreferredSize(new java.awt.Dimension(25, 25));
        borderColBox.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                borderColBoxMouseReleased(evt);
            }
        });

        javax.swing.GroupLayout borderColBoxLayout = new javax.swing.GroupLayout(borderColBox);
        borderColBox.setLayout(borderColBoxLayout);
        borderColBoxLayout.setHorizontalGroup(
                borderColBoxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 21, Short.MAX_VALUE)
        );
        borderColBoxLayout.setVerticalGroup(
                borderColBoxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 21, Short.MAX_VALUE)
        );

        colorPanel.add(borderColBox);

        // Starting fill colour; the constructor reads it back into filcolor.
        fillColorPannel.setBackground(new java.awt.Color(0, 102, 153));
        fillColorPannel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        fillColorPannel.setToolTipText("Colore interno");
        fillColorPannel.setMaximumSize(new java.awt.Dimension(25, 25));
        fillColorPannel.setMinimumSize(new java.awt.Dimension(25, 25));
        fillColorPannel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                fillColorPannelMouseReleased(evt);
            }
        });

        javax.swing.GroupLayout fillColorPannelLayout = new javax.swing.GroupLayout(fillColorPannel);
        fillColorPannel.setLayout(fillColorPannelLayout);
        fillColorPannelLayout.setHorizontalGroup(
                fillColorPannelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 21, Short.MAX_VALUE)
        );
        fillColorPannelLayout.setVerticalGroup(
                fillColorPannelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 21, Short.MAX_VALUE)
        );

        colorPanel.add(fillColorPannel);

        toolbar.add(colorPanel);

        strokePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Spessore"));
        strokePanel.setMaximumSize(new java.awt.Dimension(48, 51));

        strokeSize.setToolTipText("Spessore linea");
        strokeSize.setFocusable(false);
        strokeSize.setRequestFocusEnabled(false);
        strokeSize.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                strokeSizeStateChanged(evt);
            }
        });
        strokePanel.add(strokeSize);

        toolbar.add(strokePanel);

        toolboxPanel.add(toolbar);

        getContentPane().add(toolboxPanel, java.awt.BorderLayout.WEST);

        toolboxPanel.getAccessibleContext().setAccessibleName("");

        statusbarPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        mousePosition.setEditable(false);
        mousePosition.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Placeholder until the first mouse movement over the board replaces it.
        mousePosition.setText("X: 100 Y: 100");
        mousePosition.setToolTipText("Mouse current position");

        stat.setEditable(false);
        stat.setText("Stato :");

        javax.swing.GroupLayout statusbarPanelLayout = new javax.swing.GroupLayout(statusbarPanel);
        statusbarPanel.setLayout(statusbarPanelLayout);
        statusbarPanelLayout.setHorizontalGroup(
                statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, statusbarPanelLayout.createSequentialGroup()
                        .addComponent(stat, javax.swing.GroupLayout.DEFAULT_SIZE, 579, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mousePosition, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        statusbarPanelLayout.setVerticalGroup(
                statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(statusbarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(mousePosition, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(stat, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        getContentPane().add(statusbarPanel, java.awt.BorderLayout.SOUTH);

        jToolBar1.setRollover(true);

        newButton.setIcon(getMenuIcon("document-new"));
        newButton.setText("Nuovo");
        newButton.setToolTipText("Nuovo");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(newButton);

        openButton.setIcon(getMenuIcon("document-open"));
        openButton.setText("Apri");
        openButton.setToolTipText("Apri...");
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(openButton);

        saveButton.setIcon(getMenuIcon("document-save"));
        saveButton.setText("Salva");
        saveButton.setToolTipText("Salva");
        // Save starts disabled; updateMenuItems enables it once the board reports unsaved changes.
        saveButton.setEnabled(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveButton);
        jToolBar1.add(jSeparator2);

        cutButton.setText("Taglia");
        cutButton.setToolTipText("Taglia");
        cutButton.setEnabled(false);
        cutButton.setFocusable(false);
        cutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // setAction reconfigures the button from the action's name, icon, tool tip and enabled
        // state, so from here on the action controls those properties.
        cutButton.setAction(cutAction);
        jToolBar1.add(cutButton);

        copyButton.setIcon(getMenuIcon("edit-copy"));
        copyButton.setText("Copia");
        copyButton.setToolTipText("Copia");
        copyButton.setEnabled(false);
        copyButton.setFocusable(false);
        copyButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        copyButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        copyButton.setAction(copyAction);
        jToolBar1.add(copyButton);

        pasteButton.setIcon(getMenuIcon("edit-paste"));
        pasteButton.setText("Incolla");
        pasteButton.setToolTipText("Incolla");
        pasteButton.setEnabled(false);
        pasteButton.setFocusable(false);
        pasteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pasteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pasteButton.setAction(pasteAction);
        jToolBar1.add(pasteButton);
        jToolBar1.add(jSeparator3);

        connectButton.setIcon(getMenuIcon("network-server"));
        connectButton.setText("Connetti...");
        connectButton.setToolTipText("Connetti...");
        connectButton.setFocusable(false);
        connectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        connectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(connectButton);

        disconnectButton.setIcon(getMenuIcon("network-offline"));
        disconnectButton.setText("Disconnetti");
        disconnectButton.setToolTipText("Disconnetti");
        disconnectButton.setEnabled(false);
        disconnectButton.setFocusable(false);
        disconnectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        disconnectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        disconnectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(disconnectButton);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

        fileMenu.setMnemonic('f');
        fileMenu.setText("File");
        fileMenu.setToolTipText("File Menu");
        // Pressing the File menu re-enables the New item each time.
        fileMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                fileMenuMousePressed(evt);
            }
        });

        // Ctrl+N, Ctrl+O, Ctrl+S and Ctrl+Q accelerators for the File menu items.
        newDrawingMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        newDrawingMenu.setIcon(getMenuIcon("document-new"));
        newDrawingMenu.setText("Nuovo");
        newDrawingMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newDrawingMenuActionPerformed(evt);
            }
        });
        fileMenu.add(newDrawingMenu);

        openMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
        openMenu.setIcon(getMenuIcon("document-open"));
        openMenu.setText("Apri...");
        openMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuActionPerformed(evt);
            }
        });
        fileMenu.add(openMenu);

        saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        saveMenu.setIcon(getMenuIcon("document-save"));
        saveMenu.setText("Salva");
        saveMenu.setEnabled(false);
        saveMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenu);

        saveAsMenu.setIcon(getMenuIcon("document-save-as"));
        saveAsMenu.setText("Salva con nome...");
        saveAsMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsMenu);

        exportMenu.setIcon(getMenuIcon("export"));
        exportMenu.setText("Esporta...");
        exportMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportMenuActionPerformed(evt);
            }
        });
        fileMenu.add(exportMenu);

        // Both server items start disabled and are switched on by updateMenuItems when the board
        // is connected.
        serverOpenMenuItem.setText("Apri sul server...");
        serverOpenMenuItem.setEnabled(false);
        serverOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serverOpenMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(serverOpenMenuItem);

        serverSaveMenuItem.setText("Salva sul server...");
        serverSaveMenuItem.setEnabled(false);
        serverSaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                serverSaveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(serverSaveMenuItem);
        fileMenu.add(jSeparator1);

        exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
        exitMenuItem.setIcon(getMenuIcon("system-log-out"));
        exitMenuItem.setText("Esci");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        mainMenuBar.add(fileMenu);

        selectorMenu.setMnemonic('s');
        selectorMenu.setText("Selezione");

        // Menu items share the toolbar's actions, so enabling or disabling an action affects both;
        // the icon and text set afterwards only change the menu item's look.
        cutMainMenu.setAction(cutAction);
        cutMainMenu.setIcon(getMenuIcon("edit-cut"));
        cutMainMenu.setText("Taglia");
        selectorMenu.add(cutMainMenu);

        copyMainMenu.setAction(copyAction);
        copyMainMenu.setIcon(getMenuIcon("edit-copy"));
        copyMainMenu.setText("Copia");
        selectorMenu.add(copyMainMenu);

        pasteMainMenu.setAction(pasteAction);
        pasteMainMenu.setIcon(getMenuIcon("edit-paste"));
        pasteMainMenu.setText("Incolla");
        selectorMenu.add(pasteMainMenu);

        deleteMainMenuItem.setAction(deleteAction);
        deleteMainMenuItem.setIcon(getMenuIcon("edit-delete"));
        deleteMainMenuItem.setText("Cancella");
        selectorMenu.add(deleteMainMenuItem);
        selectorMenu.add(editSep1);

        editMainMenuItem.setAction(editAction);
        editMainMenuItem.setText("Modifica...");
        selectorMenu.add(editMainMenuItem);

        mainMenuBar.add(selectorMenu);

        insertMenu.setMnemonic('i');
        insertMenu.setText("Inserisci");

        lineMenuItem.setIcon(getMenuIcon("line"));
        lineMenuItem.setText("Linea");
        lineMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lineMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(lineMenuItem);

        pencilMenuItem.setIcon(getMenuIcon("pencil"));
        pencilMenuItem.setText("Disegno a mano libera");
        pencilMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pencilMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(pencilMenuItem);

        rectMenuItem.setIcon(getMenuIcon("rectangle"));
        rectMenuItem.setText("Rettangolo vuoto");
        rectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rectMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(rectMenuItem);

        filledRectMenuItem.setIcon(getMenuIcon("filledRectangle"));
        filledRectMenuItem.setText("Rettangolo pieno");
        filledRectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filledRectMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(filledRectMenuItem);

        ellipseMenuItem.setIcon(getMenuIcon("ellipse"));
        ellipseMenuItem.setText("Ellisse vuoto");
        ellipseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ellipseMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(ellipseMenuItem);

        filledEllipseMenuItem.setIcon(getMenuIcon("filledEllipse"));
        filledEllipseMenuItem.setText("Ellisse pieno");
        filledEllipseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filledEllipseMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(filledEllipseMenuItem);

        textMenuItem.setIcon(getMenuIcon("text"));
        textMenuItem.setText("Testo...");
        textMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(textMenuItem);

        imageMenuItem.setIcon(getMenuIcon("image"));
        imageMenuItem.setText("Immagine...");
        imageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                imageMenuItemActionPerformed(evt);
            }
        });
        insertMenu.add(imageMenuItem);

        mainMenuBar.add(insertMenu);

        networkMenu.setMnemonic('r');
        networkMenu.setText("Rete");
        networkMenu.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                networkMenuMousePressed(evt);
            }
        });
        networkMenu.add(networkSep);

        // Connect stays enabled at all times; the disconnect and network items below follow the
        // connection state through updateMenuItems.
        connectMenu.setIcon(getMenuIcon("network-receive"));
        connectMenu.setText("Connetti...");
        connectMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectMenuActionPerformed(evt);
            }
        });
        networkMenu.add(connectMenu);

        disConnectMenu.setIcon(getMenuIcon("network-offline"));
        disConnectMenu.setText("Disconnetti");
        disConnectMenu.setEnabled(false);
        disConnectMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disConnectMenuActionPerformed(evt);
            }
        });
        networkMenu.add(disConnectMenu);
        networkMenu.add(networkSep2);

        sharedFilesMenu.setIcon(getMenuIcon("system-file-manager"));
        sharedFilesMenu.setText("Lista file condivisi");
        sharedFilesMenu.setEnabled(false);
        sharedFilesMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sharedFilesMenuActionPerformed(evt);
            }
        });
        networkMenu.add(sharedFilesMenu);

        networkTopologyMenu.setIcon(getMenuIcon("system-users"));
        networkTopologyMenu.setText("Lista utenti connessi");
        networkTopologyMenu.setEnabled(false);
        networkTopologyMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                networkTopologyMenuActionPerformed(evt);
            }
        });
        networkMenu.add(networkTopologyMenu);

        mainMenuBar.add(networkMenu);

        helpMenu.setMnemonic('a');
        helpMenu.setText("Aiuto");
        helpMenu.setToolTipText("View Hide Window");

        aboutMenu.setIcon(getMenuIcon("dialog-information"));
        aboutMenu.setText("Informazioni");
        aboutMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenu);

        mainMenuBar.add(helpMenu);

        setJMenuBar(mainMenuBar);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Re-enables New whenever the File menu is pressed.
     */
    private void fileMenuMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fileMenuMousePressed

        newDrawingMenu.setEnabled(true);

    }//GEN-LAST:event_fileMenuMousePressed

    private void networkMenuMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_networkMenuMousePressed

    }//GEN-LAST:event_networkMenuMousePressed

    /**
     * update menu items enabling/disabling according a relation to the actual
     * status of the program (connected/not, saved/unsaved doc)
     */
    private void updateMenuItems() {
        // The six network-dependent controls are switched together on the board's connection
        // state.
        if (drawingBoard1.isClientConnected()) {
            disConnectMenu.setEnabled(true);
            disconnectButton.setEnabled(true);
            networkTopologyMenu.setEnabled(true);
            sharedFilesMenu.setEnabled(true);
            serverOpenMenuItem.setEnabled(true);
            serverSaveMenuItem.setEnabled(true);
        } else {
            disConnectMenu.setEnabled(false);
            disconnectButton.setEnabled(false);
            networkTopologyMenu.setEnabled(false);
            sharedFilesMenu.setEnabled(false);
            serverOpenMenuItem.setEnabled(false);
            serverSaveMenuItem.setEnabled(false);
        }

        // Save is only offered while the board reports unsaved changes.
        if (drawingBoard1.isSaved()) {
            saveMenu.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            saveMenu.setEnabled(true);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Update window title to reflect current application status
     */
    public void updateMainTitle() {
        // Built from four parts: name, current path, a modified marker and the connection state.
        // For example, an unsaved /tmp/a.cdo while connected to localhost as anonimo gives
        // "SharedBoard - /tmp/a.cdo (modificato) (connesso a localhost come anonimo)", and a new
        // saved drawing offline gives "SharedBoard -  (non connesso)". The server and user shown
        // are read from the dialog fields at call time.
        setTitle(APPNAME
                + " - " + currentFilePath
                + (drawingBoard1.isSaved() ? " " : " (modificato) ")
                + (drawingBoard1.isClientConnected() ? "(connesso a " + serverTextBox.getText() + " come " + clientNameTextField.getText() + ")" : "(non connesso)"));
    }

    private void drawingBoard1MouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingBoard1MouseReleased
        // Any mouse release on the board, even a plain selection click, counts as a change, which
        // turns on the save items.
        drawingBoard1.setSaved(false);
        updateMainTitle();
        updateMenuItems();

    }//GEN-LAST:event_drawingBoard1MouseReleased

    private void formMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseMoved
        // Movement over the frame outside the board shows -1 for both coordinates.
        mousePosition.setText("X: -1 Y: -1");
    }//GEN-LAST:event_formMouseMoved

    private void drawingBoard1MouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingBoard1MouseMoved
        // Coordinates come from the board's own mouse event, so they are relative to the board and
        // not the window.
        mousePosition.setText("X: " + String.valueOf(evt.getX()) + " Y: " + String.valueOf(evt.getY()));
    }//GEN-LAST:event_drawingBoard1MouseMoved

    /**
     * Checks the name of the file and returns true if the file has a valid name
     */
    private static boolean isFilenameValid(String filename) {
        // Null and the empty string are refused before the character scan.
        if (filename == null || filename.equals("")) {
            return false;
        }

        // Only single characters are checked; a slash is not in the list, so a name such as
        // "dir/file.cdo" passes, while "a:b" or "x?y" is refused.
        final char[] ILLEGAL_CHARACTERS = {'\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>',
            '|', '\"', ':', '%', '&', '#'
        };

        for (char c : ILLEGAL_CHARACTERS) {
            if (filename.indexOf(c) >= 0) {
                return false;
            }
        }

        return true;

    }

    /**
     * Returns true if the class may appear in a saved drawing document:
     * platform classes, the program's own classes and primitive arrays
     */
    static boolean isDrawingClassName(String name) {
        // Class names from a stream descriptor start with one '[' per array dimension, which are
        // counted first.
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            // Exactly one character after the brackets is a primitive type code, so "[I" (i = 1,
            // length 2) is accepted at once.
            if (name.length() == i + 1) {
                return true; // primitive array
            }
            // Object arrays must have the form of brackets, 'L', the class name and ';'; anything
            // else after the brackets is refused.
            if (name.charAt(i) != 'L' || !name.endsWith(";")) {
                return false;
            }
            // Strips the brackets, 'L' and ';' so the element class goes through the same prefix
            // test; "[Ljava.lang.String;" becomes "java.lang.String".
            name = name.substring(i + 1, name.length() - 1);
        }
        String ownName = SharedBoard.class.getName();
        // The package prefix keeps its trailing dot, so it matches classes of this package and its
        // subpackages but not a package whose name merely starts the same way.
        String ownPackage = ownName.substring(0, ownName.lastIndexOf('.') + 1);
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith(ownPackage);
    }

    /**
     * Dialog for dealing with unsaved changes
     *
     * @return 1 -> NO; 0 -> YES; 2 -> CANCEL
     */
    private int checkUnsavedChanges() {
        // Returns 0 at once when nothing needs saving, so callers simply proceed.
        if (drawingBoard1.isSaved()) {
            return 0;
        }

        // Three-button question: the index of the chosen button, or CLOSED_OPTION when the dialog
        // is dismissed.
        int n = JOptionPane.showOptionDialog(this,
                "Documento corrente non salvato, vuoi salvarlo adesso?", "Domanda",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                null, null);

        // Closing the dialog counts as cancel, so the caller aborts.
        if (n == JOptionPane.CLOSED_OPTION || n == JOptionPane.CANCEL_OPTION) {
            return JOptionPane.CANCEL_OPTION;
        }

        // Yes saves through the same route as the save command: server save when connected,
        // save-as when no path is known, otherwise an overwrite of the current file.
        if (n == JOptionPane.YES_OPTION) {
            if (drawingBoard1.isClientConnected()) {
                serverSaveMenuItemActionPerformed(null);
            } else if (currentFilePath.equals("")) {
                saveAsMenuActionPerformed(null);
            } else {
                saveMenuActionPerformed(null);
            }
            // If the save was cancelled or failed the board is still unsaved, and the answer is
            // turned into cancel so the caller does not discard the drawing.
            if (!drawingBoard1.isSaved()) {
                return JOptionPane.CANCEL_OPTION;
            }
        }

        // Here n is either YES after a successful save or NO, which lets the caller go on and
        // discard the changes.
        return n;
    }
    private void jScrollPane1ComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jScrollPane1ComponentResized
        // Both scroll bars are moved to their maximum, showing the bottom-right part of the board.
        jScrollPane1.getHorizontalScrollBar().setValue(jScrollPane1.getHorizontalScrollBar().getMaximum());
        jScrollPane1.getVerticalScrollBar().setValue(jScrollPane1.getVerticalScrollBar().getMaximum());
    }//GEN-LAST:event_jScrollPane1ComponentResized

    /**
     * Writes the drawing to a .cdo file chosen by the user. The loop repeats only after an invalid
     * name; a null selection, a refused overwrite, a successful write and a failed write all end
     * it.
     */
    private void saveAsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAsMenuActionPerformed
        // The dialog opens on the current path; with none, it gets an empty file name.
        fileDialog.setSelectedFile(new File(currentFilePath));
        fileDialog.setAcceptAllFileFilterUsed(false);
        fileDialog.setFileFilter(new ImageFileFilter(ImageFileFilter.ImageFilterType.CDO_SAVE));

        while (fileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fileDialog.getSelectedFile();
            if (f == null) {
                break;
            }

            // Only the last name component is validated, so illegal characters in the folder part
            // are not checked.
            if (!isFilenameValid(f.getName())) {
                JOptionPane.showMessageDialog(this, "Il nome del file immesso non è valido,\nrimuovere eventuali caratteri speciali nel nome", "Errore nome file", JOptionPane.ERROR_MESSAGE);
                continue;
            }

            // Adds the extension when missing, so "drawing" becomes "drawing.cdo"; the test is
            // case-sensitive, so "x.CDO" becomes "x.CDO.cdo".
            if (!f.toString().endsWith(".cdo")) {
                f = new File(f.toString() + ".cdo");
            }

            // The existence check uses the name with its extension added; answering No ends
            // save-as rather than showing the chooser again.
            if (f.exists()) {
                int n = JOptionPane.showConfirmDialog(this, "Il file esiste già, vuoi sovrascriverlo?", "Conferma sovrascrittura", JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION) {
                    break;
                }
            }

            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(f.getPath()));
                // The whole shape list is written as one serialized object, the format
                // openMenuActionPerformed reads back.
                out.writeObject(drawingBoard1.getShapes());
                // The stream is closed before the document is marked saved, so a failure while
                // flushing lands in the catch and leaves it unsaved.
                out.close();
                drawingBoard1.setSaved(true);
                currentFilePath = f.getPath();
                updateMainTitle();
                updateMenuItems();
                stat.setText("documento salvato con successo: " + f.getAbsolutePath());
            } catch (Exception e) {
                // A close failure during error handling is ignored so the original error can still
                // be shown.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e1) {
                }
                JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore salvataggio file", JOptionPane.ERROR_MESSAGE);
            }

            break;
        }
    }//GEN-LAST:event_saveAsMenuActionPerformed

    private void newDrawingMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newDrawingMenuActionPerformed
        // Cancel leaves the current drawing untouched.
        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        drawingBoard1.clearBoard();
        // An empty board counts as saved, and clearing the path makes the next save ask for a
        // name.
        drawingBoard1.setSaved(true);
        currentFilePath = "";
        updateMainTitle();
    }//GEN-LAST:event_newDrawingMenuActionPerformed

    private void openMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openMenuActionPerformed
        int n;
        // While connected, the user chooses between opening anyway (index 0), aborting (index 1)
        // or disconnecting first (index 2).
        if (drawingBoard1.isClientConnected()) {
            Object[] options = {"Si", "No", "Disconnetti ed apri"};
            n = JOptionPane.showOptionDialog(this,
                    "Poiché si è connessi ad un server il documento aperto sarà visibile a tutti gli utenti connessi.\nVuoi continuare lo stesso?", "Apertura file sul server",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, options[2]);

            // Disconnecting first makes the open that follows a purely local one; closing the
            // dialog (-1) or choosing No aborts.
            if (n == 2) {
                disConnectMenuActionPerformed(null);
            } else if (n == JOptionPane.CLOSED_OPTION || n == 1) {
                return;
            }

        }

        // The unsaved-changes question comes after the network question, so an abort there asks
        // nothing more.
        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        fileDialog.setAcceptAllFileFilterUsed(false);
        fileDialog.setFileFilter(new ImageFileFilter(ImageFileFilter.ImageFilterType.CDO_OPEN));

        // A selection that does not exist shows the chooser again; any existing file gets exactly
        // one attempt.
        while (fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fileDialog.getSelectedFile();
            if (!f.exists()) {
                continue;
            }

            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(f.getPath())) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isDrawingClassName(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "classe non ammessa in un documento");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // The top object must be an ArrayList; any other allowed type fails the cast and
                // is reported like any read error.
                ArrayList sh = (ArrayList) in.readObject();
                in.close();
                // The board is only cleared after the whole list has been read, so a failed open
                // keeps the current drawing.
                drawingBoard1.clearBoard();
                drawingBoard1.setShapes(sh);
                // A freshly loaded document counts as saved.
                drawingBoard1.setSaved(true);
                currentFilePath = f.getPath();
                updateMainTitle();
                updateMenuItems();
                stat.setText("documento aperto con successo: " + f.getAbsolutePath());
            } catch (Exception e) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e1) {
                }
                JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore apertura file", JOptionPane.ERROR_MESSAGE);
            }

            break;
        }
    }//GEN-LAST:event_openMenuActionPerformed

    private void saveMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuActionPerformed
        // Does nothing when there are no unsaved changes.
        if (drawingBoard1.isSaved()) {
            return;
        }

        // While connected, saving always goes to the server instead of the local file.
        if (drawingBoard1.isClientConnected()) {
            serverSaveMenuItemActionPerformed(null);
            return;
        }

        // With no current path, saving turns into save-as.
        if (currentFilePath.equals("")) {
            saveAsMenuActionPerformed(evt);
            return;
        }
        ObjectOutputStream out = null;
        try {
            // Overwrites the current file directly, without a confirmation.
            out = new ObjectOutputStream(new FileOutputStream(currentFilePath));
            out.writeObject(drawingBoard1.getShapes());
            out.close();
            drawingBoard1.setSaved(true);
            updateMainTitle();
            updateMenuItems();
        } catch (Exception e) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
            }
            JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore salvataggio file", JOptionPane.ERROR_MESSAGE);
            return;
        }

        updateMainTitle();
    }//GEN-LAST:event_saveMenuActionPerformed

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        // Cancel in the unsaved-changes question keeps the program running.
        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        quitMainApp();
    }//GEN-LAST:event_exitMenuItemActionPerformed

    private void quitMainApp() {
        // The server connection is closed before the settings are written and the process ends.
        if (drawingBoard1.isClientConnected()) {
            drawingBoard1.disconnect();
            clientConnected = false;
        }

        // salva le impostazioni per la prossima connessione
        Properties props = new Properties();
        // The values in the connect dialog when quitting become the defaults the constructor loads
        // next time.
        props.setProperty("server_port", serverPortNumber.getValue().toString());
        props.setProperty("server_address", serverTextBox.getText());
        props.setProperty("username", clientNameTextField.getText());
        try {
            // A failure writing the settings is ignored so quitting always goes ahead.
            OutputStream out = new FileOutputStream(new File(cfg_file_path));
            props.store(out, "");
            out.close();
        } catch (Exception e) {
            // don't care ...
        }

        dispose();
        // Ends the whole JVM with status 0, including any other windows still open.
        System.exit(0);
    }

    private void exportMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportMenuActionPerformed

        // The filter is kept in a variable because the file format is later taken from it through
        // getExtension.
        ImageFileFilter fil = new ImageFileFilter(ImageFileFilter.ImageFilterType.SAVE);
        fileDialog.setAcceptAllFileFilterUsed(false);
        fileDialog.setFileFilter(fil);
        // Suggests the current document name with ".cdo" swapped for ".png", e.g. "/tmp/a.cdo"
        // becomes "/tmp/a.png"; replace changes every occurrence in the path.
        fileDialog.setSelectedFile(new File(currentFilePath.replace(".cdo", ".png")));

        // As in save-as, only an invalid name shows the chooser again; every other outcome ends
        // the loop.
        while (fileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fileDialog.getSelectedFile();

            if (!isFilenameValid(f.getName())) {
                JOptionPane.showMessageDialog(this, "Il nome del file immesso non è valido,\nrimuovere eventuali caratteri speciali nel nome", "Errore nome file", JOptionPane.ERROR_MESSAGE);
                continue;
            }

            if (f.exists()) {
                int n = JOptionPane.showConfirmDialog(this, "Il file esiste già, vuoi sovrascriverlo?", "Conferma sovrascrittura", JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION) {
                    break;
                }
            }

            try {
                // ImageIO picks its writer by this format name, taken from the chosen file's
                // extension.
                String ext = fil.getExtension(f.getPath());
                // The board renders its current contents into a BufferedImage, which is then
                // encoded.
                BufferedImage img = drawingBoard1.getImage();
                ImageIO.write(img, ext, f);
                stat.setText("documento esportato con successo: " + f.getAbsolutePath());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore salvataggio file", JOptionPane.ERROR_MESSAGE);
                return;
            }

            break;
        }
    }//GEN-LAST:event_exportMenuActionPerformed

    /**
     * Saves the drawing on the server under a name the user types, asking again only after an
     * invalid name. The suggested name is the current path, which is refused if it is a local path
     * containing ':' or '\\'.
     */
    private void serverSaveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_serverSaveMenuItemActionPerformed

        String targetFilename = "";

        while (true) {
            // inserisci percorso del file
            targetFilename = (String) JOptionPane.showInputDialog(this, "Inserisci nome file remoto:", "Salva sul server con nome", JOptionPane.PLAIN_MESSAGE, null, null, currentFilePath);

            if (targetFilename == null) {
                return;
            }

            if (!isFilenameValid(targetFilename)) {
                JOptionPane.showMessageDialog(this, "Il nome del file immesso non è valido,\nRimuovere eventuali caratteri speciali", "Errore nome file", JOptionPane.ERROR_MESSAGE);
                continue;
            }

            // Adds the extension when missing, so "plan" becomes "plan.cdo".
            if (!targetFilename.endsWith(".cdo")) {
                targetFilename += ".cdo";
            }

            // The overwrite check compares against the shared tree as last refreshed; answering No
            // ends the save.
            if (treeFind(sharedFilesTree, targetFilename)) {
                int n = JOptionPane.showConfirmDialog(this, "Il file esiste già sul server, vuoi sovrascriverlo?", "Conferma sovrascrittura", JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                // The save is a message to the server carrying the client ID, 0L, the SAVE_FILE
                // operation and the target name.
                NetworkPacket packet = new NetworkPacket(drawingBoard1.getClientID(), 0L, drawingBoard1.operations.SAVE_FILE, targetFilename);
                drawingBoard1.sendMessage(packet);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, (ex.getLocalizedMessage() == null ? "Errore non specificato" : ex.getLocalizedMessage()), "Errore salvataggio file", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The document counts as saved as soon as the message has been sent without an
            // exception, and the remote name becomes the current path.
            drawingBoard1.setSaved(true);
            currentFilePath = targetFilename;
            updateMainTitle();
            forceSharedFilesTreeUpdate();
            stat.setText("documento remoto salvato con successo: " + targetFilename);
            break;
        }
    }//GEN-LAST:event_serverSaveMenuItemActionPerformed

    private void serverOpenMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_serverOpenMenuItemActionPerformed

        // Opening from the server happens by double-clicking in the shared-files dialog; this item
        // only shows that dialog and tells the user so.
        sharedFilesMenuActionPerformed(evt);
        JOptionPane.showMessageDialog(this, "Apri un file sul server facendo doppio-click\nsulla sua icona nella finestra dei file condivisi", "Apertura file sul server", JOptionPane.INFORMATION_MESSAGE);


    }//GEN-LAST:event_serverOpenMenuItemActionPerformed

    /**
     * Public so it can be called from outside this frame; it fetches the file tree from the board
     * and installs it with a renderer that shows folder and file-type icons.
     */
    public void forceSharedFilesTreeUpdate() {
        // Locks on the tree component, so concurrent refreshes run one after another.
        synchronized (sharedFilesTree) {
            TreeModel updatedTree = drawingBoard1.getSharedFiles();
            // A missing tree is treated as a sign that the server may be gone.
            if (updatedTree == null) {
                checkServerOffline();
                return;
            }

            sharedFilesTree.setModel(updatedTree);
            // Rows 0 and 1 are expanded while the root is still shown, i.e. the root and the first
            // row under it; the root is hidden afterwards.
            sharedFilesTree.expandRow(0);
            sharedFilesTree.expandRow(1);
            sharedFilesTree.setRootVisible(false);
            // A new renderer is installed on every refresh; icons are looked up by name each time
            // a cell is painted.
            sharedFilesTree.setCellRenderer(new DefaultTreeCellRenderer() {

                @Override
                public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean selected, boolean expanded, boolean isLeaf, int row,
                        boolean focused) {
                    Component c = super.getTreeCellRendererComponent(
                            tree, value, selected, expanded, isLeaf, row, focused);

                    // Non-leaf nodes are folders with a closed or open icon; leaves get an icon by
                    // suffix, which is case-sensitive, so "A.PNG" gets the generic icon.
                    if (!isLeaf && !expanded) {
                        setIcon(getMenuIcon("folder"));
                    } else if (!isLeaf) {
                        setIcon(getMenuIcon("folder-open"));
                    } else {
                        if (value.toString().endsWith(".cdo")) {
                            setIcon(getMenuIcon("x-office-document"));
                        } else if (value.toString().endsWith(".png") || value.toString().endsWith(".jpg") || value.toString().endsWith(".bmp") || value.toString().endsWith(".gif")) {
                            setIcon(getMenuIcon("image-x-generic"));
                        } else {
                            setIcon(getMenuIcon("text-x-generic"));
                        }
                    }

                    // The label is the node's own name, so only an entry whose bare name equals
                    // the current path is shown in bold.
                    if (getText().equals(currentFilePath)) {
                        setFont(getFont().deriveFont(Font.BOLD));
                    } else {
                        setFont(getFont().deriveFont(Font.PLAIN));
                    }

                    return c;
                }
            });

            sharedFilesTree.repaint();
        }
    }

    private void sharedFilesMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sharedFilesMenuActionPerformed
        // Refreshes the tree, then places the dialog just to the right of the main window with its
        // top edges aligned.
        forceSharedFilesTreeUpdate();
        sharedFilesScrollPane.setViewportView(sharedFilesTree);
        sharedFilesDialog.setLocation(getX() + getWidth() + 1, this.getY());
        sharedFilesDialog.setVisible(true);
    }//GEN-LAST:event_sharedFilesMenuActionPerformed

    /**
     * Builds a server path from a tree path by joining nodes from index 2 onward with the platform
     * separator, skipping the first two nodes. For [root, n1, docs, a.cdo] with '/' this gives
     * "docs/a.cdo". A null path, or one of one or two nodes, gives the empty string.
     */
    private String treePath2String(TreePath input) {
        if (input == null) {
            return "";
        }
        Object[] nodes = input.getPath();
        if (nodes == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (nodes.length <= 1) {
            return "";
        }

        for (int i = 2; i < nodes.length; i++) {
            sb.append(java.io.File.separatorChar).append(nodes[i].toString());
        }
        String r = sb.toString();

        if (r.length() != 0) {
            // Drops the separator added before the first name.
            r = r.substring(1);
        }

        return r;
    }

    /**
     * Reports whether any node's derived path equals the given path, ignoring case. The model's
     * root must be a DefaultMutableTreeNode, and every node is visited depth-first until a match
     * is found.
     */
    private boolean treeFind(JTree t, String path) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) t.getModel().getRoot();

        Enumeration<DefaultMutableTreeNode> e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = e.nextElement();
            if (path.equalsIgnoreCase(treePath2String(new TreePath(node.getPath())))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens a server document after the unsaved-changes question: it sends an OPEN_FILE message
     * and asks the board to refresh. A failure is shown and followed by a connection check;
     * success marks the board saved and makes the remote name the current path.
     */
    private void serverOpenFile(String targetFile) {

        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        NetworkPacket packet = new NetworkPacket(drawingBoard1.getClientID(), 0L, drawingBoard1.operations.OPEN_FILE, targetFile);
        try {
            drawingBoard1.sendMessage(packet);
            drawingBoard1.forceRefresh();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, (ex.getLocalizedMessage() == null ? "Errore non specificato" : ex.getLocalizedMessage()), "Errore apertura file", JOptionPane.ERROR_MESSAGE);
            checkServerOffline();
            return;
        }

        drawingBoard1.setSaved(true);
        currentFilePath = targetFile;
        updateMainTitle();
        updateMenuItems();
        stat.setText("documento remoto aperto con successo: " + targetFile);
    }

    private void sharedFilesTreeMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sharedFilesTreeMousePressed

        JTree tree = sharedFilesTree;

        // The path under the pointer, or null when the click is not on a row, which
        // treePath2String turns into "".
        TreePath selPath = tree.getPathForLocation(evt.getX(), evt.getY());

        final String targetFile = treePath2String(selPath);

        // double click on file node
        if ((evt.getButton() == MouseEvent.BUTTON1) && (evt.getClickCount() == 2)) {

            // A double-click on an image offers three choices: insert it (0), do nothing (1) or
            // download it (2).
            if (targetFile.endsWith(".png") || targetFile.endsWith(".bmp")
                    || targetFile.endsWith(".jpg") || targetFile.endsWith(".gif")) {
                Object[] options = {"Si", "No", "Download..."};
                int n = JOptionPane.showOptionDialog(this,
                        "Vuoi inserire l'immagine all'interno del documento?", "Domanda",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[0]);

                if (n == 2) {
                    serverDownloadFile(targetFile);
                    return;
                }

                // No, or closing the dialog (-1), ends here.
                if (n != 0) {
                    return; // escape or no
                }

                serverInsertImage(targetFile);
            } else if (!targetFile.contains(".")) {
                return;
            } else if (!targetFile.endsWith(".cdo")) {
                serverDownloadFile(targetFile); // non-cdo file download
            } else {
                serverOpenFile(targetFile);
            }

            return;
        }

        if (SwingUtilities.isRightMouseButton(evt)) {

            // A new menu is built on every right-click; the final targetFile is captured by each
            // item's listener.
            JPopupMenu filePopupMenu = new JPopupMenu();


            final JMenuItem fileInsertMenu = new JMenuItem();
            // Images get Insert, .cdo files get Open, and other entries get neither.
            if (targetFile.endsWith(".png") || targetFile.endsWith(".bmp") || targetFile.endsWith(".jpg") || targetFile.endsWith(".gif")) {
                fileInsertMenu.setText("Inserisci");
                fileInsertMenu.setIcon(getMenuIcon("insert-image"));
                fileInsertMenu.addMouseListener(new java.awt.event.MouseAdapter() {

                    // The work runs from mouseReleased, i.e. from a mouse click on the item.
                    @Override
                    public void mouseReleased(java.awt.event.MouseEvent evt) {
                        serverInsertImage(targetFile);
                    }
                });

                filePopupMenu.add(fileInsertMenu);
            } else if (targetFile.endsWith(".cdo")) {
                fileInsertMenu.setText("Apri");
                fileInsertMenu.setIcon(getMenuIcon("document-open"));
                fileInsertMenu.addMouseListener(new java.awt.event.MouseAdapter() {

                    @Override
                    public void mouseReleased(java.awt.event.MouseEvent evt) {
                        serverOpenFile(targetFile);
                    }
                });

                filePopupMenu.add(fileInsertMenu);
            }

            // Rename and delete are offered for every entry; F2 and Delete are only shown as
            // accelerators here.
            final JMenuItem fileRenameMenu = new JMenuItem();
            fileRenameMenu.setText("Rinomina/Sposta...");
            fileRenameMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
            fileRenameMenu.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    serverRenameFile(targetFile);
                }
            });

            filePopupMenu.add(fileRenameMenu);

            final JMenuItem fileDeleteMenu = new JMenuItem();
            fileDeleteMenu.setText("Elimina...");
            fileDeleteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            fileDeleteMenu.setIcon(deleteIcon);
            fileDeleteMenu.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseReleased(java.awt.event.MouseEvent evt) {
                    serverDeleteFile(targetFile);
                }
            });

            filePopupMenu.add(fileDeleteMenu);

            final JMenuItem fileDownloadMenu = new JMenuItem();
            // Download is only offered for names containing a dot.
            if (targetFile.contains(".")) {
                fileDownloadMenu.setText("Download...");
                fileDownloadMenu.setIcon(getMenuIcon("download_manager"));
                fileDownloadMenu.addMouseListener(new java.awt.event.MouseAdapter() {

                    @Override
                    public void mouseReleased(java.awt.event.MouseEvent evt) {
                        serverDownloadFile(targetFile);
                    }
                });

                filePopupMenu.add(fileDownloadMenu);
            }

            filePopupMenu.setLightWeightPopupEnabled(true);
            // The nearest row is selected, while the menu actions use the path computed from the
            // exact click point; below the last row that path is empty. The value -1 only occurs
            // when the tree shows no rows.
            int row = tree.getClosestRowForLocation(evt.getX(), evt.getY());
            if (row == -1) {
                return;
            }
            tree.setSelectionRow(row);
            filePopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());

        }
    }//GEN-LAST:event_sharedFilesTreeMousePressed

    /**
     * Public entry point to the private disconnect handler for callers outside this frame.
     */
    public void disConnectMenuActionPerformed2(java.awt.event.ActionEvent evt) {
        disConnectMenuActionPerformed(evt);
    }

    private void disConnectMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_disConnectMenuActionPerformed
        // The board is only disconnected when it reports a connection, so calling this when
        // already offline just resets the interface.
        if (drawingBoard1.isClientConnected()) {
            drawingBoard1.disconnect();
        }

        if (clientConnected) {
            clientConnected = false;
        }
        serverMode = -1;
        connectMenu.setEnabled(true);
        // Disposing the file dialog closes it; the next request shows it again.
        sharedFilesDialog.dispose();
        networkTopologyMenu.setEnabled(false);
        // update menu & buttons icons status
        disConnectMenu.setEnabled(false);
        disconnectButton.setEnabled(false);
        // Save is switched off here, but updateMenuItems right after recomputes it from the saved
        // flag, so it ends up enabled for unsaved work.
        saveMenu.setEnabled(false);
        stat.setText("disconnesso da " + serverTextBox.getText());
        updateMenuItems();
        // The current path is cleared after disconnecting, so the title and the next save start
        // with no name.
        currentFilePath = "";
        updateMainTitle();
    }//GEN-LAST:event_disConnectMenuActionPerformed

    private void uploadFileButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_uploadFileButActionPerformed

        serverUploadFile();

    }//GEN-LAST:event_uploadFileButActionPerformed

    private void aboutMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuActionPerformed


        // Shows the application name with a credit line.
        JOptionPane.showMessageDialog(this, APPNAME + "\nby Mario Rossi", "Informazioni", JOptionPane.INFORMATION_MESSAGE);


    }//GEN-LAST:event_aboutMenuActionPerformed

    /**
     * Each Insert menu item reuses the matching toolbar handler; those handlers never read the
     * event, so null is passed.
     */
    private void imageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_imageMenuItemActionPerformed
        imageButtonActionPerformed(null);
    }//GEN-LAST:event_imageMenuItemActionPerformed

    private void pencilMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pencilMenuItemActionPerformed
        pencilButtonActionPerformed(null);
    }//GEN-LAST:event_pencilMenuItemActionPerformed

    private void lineMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lineMenuItemActionPerformed
        lineButtonActionPerformed(null);
    }//GEN-LAST:event_lineMenuItemActionPerformed

    private void rectMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rectMenuItemActionPerformed
        rectangleButtonActionPerformed(null);
    }//GEN-LAST:event_rectMenuItemActionPerformed

    private void filledRectMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filledRectMenuItemActionPerformed
        filledRectangleButtonActionPerformed(null);
    }//GEN-LAST:event_filledRectMenuItemActionPerformed

    private void ellipseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ellipseMenuItemActionPerformed
        ellipseButtonActionPerformed(null);
    }//GEN-LAST:event_ellipseMenuItemActionPerformed

    private void filledEllipseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filledEllipseMenuItemActionPerformed
        filledEllipseButtonActionPerformed(null);
    }//GEN-LAST:event_filledEllipseMenuItemActionPerformed

    private void textMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textMenuItemActionPerformed
        textButtonActionPerformed(null);
    }//GEN-LAST:event_textMenuItemActionPerformed

    private void mkDirButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mkDirButActionPerformed

        serverMkdir();

    }//GEN-LAST:event_mkDirButActionPerformed

    private void connectMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectMenuActionPerformed

        // Cancel in the unsaved-changes question stops the connection attempt.
        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }
        serverMode = -1;

        connectDialog.setLocationRelativeTo(this);
        // Blocks until the login or cancel handler disposes the modal dialog.
        connectDialog.setVisible(true);
    }//GEN-LAST:event_connectMenuActionPerformed

    private void strokeSizeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_strokeSizeStateChanged
        // The spinner uses an integer model, so its value unboxes directly.
        int tmp = (Integer) strokeSize.getValue();
        if (tmp > 0) {
            bwidth = tmp;
            drawingBoard1.setBorderWidth(bwidth);
        } else {
            // Zero or a negative value is reset to 1; that change fires this listener again, which
            // then applies a width of 1.
            strokeSize.setValue(1);
        }
    }//GEN-LAST:event_strokeSizeStateChanged

    private void fillColorPannelMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fillColorPannelMouseReleased
        // showDialog returns null on cancel, which keeps the current fill colour.
        Color fcol = jColorChooser1.showDialog(this, "Scegli il colore", filcolor);
        if (fcol != null) {
            filcolor = fcol;
            fillColorPannel.setBackground(filcolor);
            drawingBoard1.setFillColor(filcolor);
        }
    }//GEN-LAST:event_fillColorPannelMouseReleased

    private void borderColBoxMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_borderColBoxMouseReleased
        // Same pattern as the fill colour: cancel leaves the border colour as it is.
        Color fcol = jColorChooser1.showDialog(this, "Scegli il colore", col);
        if (fcol != null) {
            col = fcol;
            borderColBox.setBackground(col);
            drawingBoard1.setBorderColor(col);
        }
    }//GEN-LAST:event_borderColBoxMouseReleased

    /**
     * Shared way back to selection mode used by several handlers; it does not touch the toggle
     * buttons, so callers set those themselves first.
     */
    private void selectorButMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_selectorButMouseReleased
        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.NONE);
        stat.setText("clicca sulla forma da selezionare, fai doppio-click per modificarla");
    }//GEN-LAST:event_selectorButMouseReleased

    private void networkTopologyMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_networkTopologyMenuActionPerformed
        // The topology maps each server name to a table of client ID to client name.
        Hashtable topology = drawingBoard1.getNetworkTopology();

        if (topology == null) {
            // network error
            checkServerOffline();
            return;
        }

        DefaultMutableTreeNode supnode;

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Network");
        Enumeration e = topology.keys();
        while (e.hasMoreElements()) {
            String serverName = (String) e.nextElement();
            // Servers are labelled with " [S]" and clients as name plus ID, e.g. "anonimo [ 3 ]";
            // the order follows the Hashtable's enumeration.
            supnode = new DefaultMutableTreeNode(serverName + " [S]");
            // client di questo server
            Hashtable clients = (Hashtable) topology.get(serverName);
            Enumeration e1 = clients.keys();
            while (e1.hasMoreElements()) {
                // Client keys must be Integer objects for this unboxing cast to work.
                int cliID = (Integer) e1.nextElement();
                String cliName = (String) clients.get(cliID);
                supnode.add(new DefaultMutableTreeNode(cliName + " [ " + String.valueOf(cliID) + " ]"));
            }

            root.add(supnode);
        }

        // A new tree replaces the field each time, and it is installed in the scroll pane below.
        networkTree = new JTree(root);
        networkTree.setRootVisible(false);
        // getRowCount grows as rows open, so the loop also reaches rows revealed by earlier
        // expansions; with the root hidden, the first rows are the servers.
        for (int i = 0; i < networkTree.getRowCount(); ++i) {
            networkTree.expandRow(i);
        }

        networkTree.setCellRenderer(new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean selected, boolean expanded, boolean isLeaf, int row,
                    boolean focused) {
                Component c = super.getTreeCellRendererComponent(
                        tree, value, selected, expanded, isLeaf, row, focused);

                // Servers with children get the server icon whether open or closed; a server with
                // no clients is a leaf and gets the computer icon.
                if (!isLeaf && !expanded) {
                    setIcon(getMenuIcon("network-server"));
                } else if (!isLeaf) {
                    setIcon(getMenuIcon("network-server"));
                } else {
                    setIcon(getMenuIcon("computer"));
                }

                return c;
            }
        });

        networkScrollPane.setViewportView(networkTree);
        networkListDialog.setLocationRelativeTo(this);
        networkListDialog.setVisible(true);
    }//GEN-LAST:event_networkTopologyMenuActionPerformed

    private void connectCancelButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectCancelButActionPerformed
        connectDialog.dispose();
    }//GEN-LAST:event_connectCancelButActionPerformed

    private void drawingBoard1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_drawingBoard1KeyReleased

        // Releasing Escape on the board drops the current tool and returns to selection.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            unselectAllButtonsInToolbarExcept(selectButton);
            selectButton.setSelected(true);
            selectorButMouseReleased(null);
        }

    }//GEN-LAST:event_drawingBoard1KeyReleased

    private void connectButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButActionPerformed

        // An empty address is refused before any connection attempt.
        if (serverTextBox.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "indirizzo server non valido", "Errore inserimento", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Ports below 1000 are refused, e.g. 80 is rejected and 1000 is accepted.
        if (((Integer) serverPortNumber.getValue()) < 1000) {
            JOptionPane.showMessageDialog(this, "numero porta non valido, inserire un valore maggiore di 1000", "Errore inserimento", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String hostname = hostnameTextField.getText();
        // An empty own hostname defaults to localhost.
        if (hostname.equals("")) {
            hostname = "localhost";
        }

        // The user name is set on the board before connecting.
        drawingBoard1.setClientName(clientNameTextField.getText());

        try {
            // A connection failure shows the error and returns with the dialog still open, so the
            // user can correct the fields and retry.
            drawingBoard1.connectToServer(hostname, serverTextBox.getText(), ((Integer) serverPortNumber.getValue()), false);
            stat.setText("connesso a " + serverTextBox.getText() + " come " + clientNameTextField.getText());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore connessione", JOptionPane.ERROR_MESSAGE);
            return;
        }

        disConnectMenu.setEnabled(true);

        disconnectButton.setEnabled(true);
        networkTopologyMenu.setEnabled(true);
        updateMenuItems();

        // Disposing the modal dialog releases connectMenuActionPerformed, which was blocked in
        // setVisible.
        connectDialog.dispose();
        clientConnected = true;
        updateMainTitle();
        // After login the shared-files dialog is opened right away.
        sharedFilesMenuActionPerformed(null);


    }//GEN-LAST:event_connectButActionPerformed

    /**
     * helper function
     */
    public void updateActionsStatus() {
        // Cut, copy, delete and edit follow whether a shape is selected; paste follows whether the
        // board holds a cut or copied shape.
        if (drawingBoard1.getSelectedShape() == null) {
            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            deleteAction.setEnabled(false);
            editAction.setEnabled(false);
        } else {
            cutAction.setEnabled(true);
            copyAction.setEnabled(true);
            deleteAction.setEnabled(true);
            editAction.setEnabled(true);
        }

        if (drawingBoard1.getLastCut() == null) {
            pasteAction.setEnabled(false);
        } else {
            pasteAction.setEnabled(true);
        }

    }
    private void drawingBoard1MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_drawingBoard1MousePressed

        // Any button other than the left one first switches to the selector tool and then passes
        // the event to the board, e.g. a right-click while the rectangle tool is active.
        if (evt.getButton() != MouseEvent.BUTTON1) {
            unselectAllButtonsInToolbarExcept(selectButton);
            selectButton.setSelected(true);
            selectorButMouseReleased(null);

            // forward event
            drawingBoard1.formMousePressed2(evt);
        }

        // Runs for every press so the edit actions follow selection changes.
        updateActionsStatus();
    }//GEN-LAST:event_drawingBoard1MousePressed

    private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
    }//GEN-LAST:event_formWindowActivated

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained

    }//GEN-LAST:event_formFocusGained

    private void sharedFilesDialogFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_sharedFilesDialogFocusGained

    }//GEN-LAST:event_sharedFilesDialogFocusGained

    private void sharedFilesDialogWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_sharedFilesDialogWindowActivated

    }//GEN-LAST:event_sharedFilesDialogWindowActivated

    /**
     * Toolbar buttons reuse the matching menu handlers; those never read the event, so null is
     * passed.
     */
    private void openButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed
        openMenuActionPerformed(null);
    }//GEN-LAST:event_openButtonActionPerformed

    private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
        newDrawingMenuActionPerformed(null);
    }//GEN-LAST:event_newButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        saveMenuActionPerformed(null);
    }//GEN-LAST:event_saveButtonActionPerformed

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
        connectMenuActionPerformed(null);
    }//GEN-LAST:event_connectButtonActionPerformed

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        // Makes the selector the only pressed tool and puts the board in its no-shape mode.
        unselectAllButtonsInToolbarExcept(selectButton);
        selectButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.NONE);
        stat.setText("clicca sulla forma da selezionare, fai doppio-click per modificarla");
    }//GEN-LAST:event_selectButtonActionPerformed

    private void eraserButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eraserButtonActionPerformed
        unselectAllButtonsInToolbarExcept(eraserButton);
        eraserButton.setSelected(true);

        // The current selection is cleared before the board switches to erasing.
        drawingBoard1.unselectShape();
        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.DELETE);
        stat.setText("clicca sulle forme da cancellare");
    }//GEN-LAST:event_eraserButtonActionPerformed

    /**
     * Each shape tool follows the same steps: release the other tools, press its own button, then
     * give the board the shape kind with the current width and border colour and show a hint in
     * the status line.
     */
    private void lineButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lineButtonActionPerformed
        unselectAllButtonsInToolbarExcept(lineButton);
        lineButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.LINE, bwidth, col);
        stat.setText("clicca sul punto iniziale della linea, tieni premuto e trascina il mouse sul punto finale");
    }//GEN-LAST:event_lineButtonActionPerformed

    private void pencilButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pencilButtonActionPerformed
        unselectAllButtonsInToolbarExcept(pencilButton);
        pencilButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.FREEHAND, bwidth, col);
        stat.setText("tieni premuto il punsante sinistro e trascina il mouse per disegnare");
    }//GEN-LAST:event_pencilButtonActionPerformed

    private void rectangleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rectangleButtonActionPerformed
        unselectAllButtonsInToolbarExcept(rectangleButton);
        rectangleButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.RECTANGLE, bwidth, col);
        stat.setText("clicca sul punto in cui inserire il rettangolo e trascina il mouse per tracciarlo");
    }//GEN-LAST:event_rectangleButtonActionPerformed

    /**
     * Image insertion is one-shot: whether it succeeds or throws, the selector tool is restored
     * afterwards.
     */
    private void imageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_imageButtonActionPerformed
        unselectAllButtonsInToolbarExcept(imageButton);
        imageButton.setSelected(true);

        try {
            drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.IMAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore apertura file immagine", JOptionPane.ERROR_MESSAGE);
        }
        selectButtonActionPerformed(null);
    }//GEN-LAST:event_imageButtonActionPerformed

    private void textButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textButtonActionPerformed
        unselectAllButtonsInToolbarExcept(textButton);
        textButton.setSelected(true);

        // Text gets no width or colour from the palette.
        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.TEXT);
        stat.setText("clicca sul punto in cui inserire il testo");
    }//GEN-LAST:event_textButtonActionPerformed

    private void filledEllipseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filledEllipseButtonActionPerformed
        unselectAllButtonsInToolbarExcept(filledEllipseButton);
        filledEllipseButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.FILLED_ELLIPSE, bwidth, col);
        stat.setText("clicca sul punto in cui inserire l'ellisse e trascina il mouse per tracciarlo");
    }//GEN-LAST:event_filledEllipseButtonActionPerformed

    private void ellipseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ellipseButtonActionPerformed
        unselectAllButtonsInToolbarExcept(ellipseButton);
        ellipseButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.ELLIPSE, bwidth, col);
        stat.setText("clicca sul punto in cui inserire l'ellisse e trascina il mouse per tracciarlo");
    }//GEN-LAST:event_ellipseButtonActionPerformed

    private void filledRectangleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filledRectangleButtonActionPerformed
        unselectAllButtonsInToolbarExcept(filledRectangleButton);
        filledRectangleButton.setSelected(true);

        drawingBoard1.drawGraphicShape(DrawingShape.GraphicShape.FILLED_RECTANGLE, bwidth, col);
        stat.setText("clicca sul punto in cui inserire il rettangolo e trascina il mouse per tracciarlo");
    }//GEN-LAST:event_filledRectangleButtonActionPerformed

    private void disconnectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_disconnectButtonActionPerformed
        disConnectMenuActionPerformed(null);
    }//GEN-LAST:event_disconnectButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Cancel keeps the window open, which works because the frame does nothing on close by
        // itself.
        if (checkUnsavedChanges() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        quitMainApp();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Downloads an image from the server and adds it to the drawing, then returns to the selector
     * tool. Missing data and any exception are shown and followed by a connection check.
     */
    private void serverInsertImage(String targetFile) {

        try {
            // The file is fetched as a byte array and decoded by ImageIcon.
            byte[] filedata = drawingBoard1.server.getDownloadedFile(targetFile);
            if (filedata == null) {
                throw new Exception("errore lettura immagine");
            }
            ImageIcon icon = new ImageIcon(filedata);
            if (icon == null) {
                throw new Exception("errore lettura immagine");
            }

            drawingBoard1.addImage(icon);
            stat.setText("immagine remota inserita con successo: " + targetFile);
            // An inserted image counts as an unsaved change.
            drawingBoard1.setSaved(false);
            updateMainTitle();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore lettura immagine", JOptionPane.ERROR_MESSAGE);
            checkServerOffline();
            return;
        }

        // The selector tool is only restored after a successful insert.
        unselectAllButtonsInToolbarExcept(selectButton);
        selectButton.setSelected(true);
        selectorButMouseReleased(null);
    }

    /**
     * Saves a server file to a local file picked by the user. The bytes are only fetched after the
     * destination is confirmed, so declining an overwrite sends no request to the server.
     */
    private void serverDownloadFile(String targetFile) {

        // file selector
        fileDialog.setAcceptAllFileFilterUsed(true);
        // All file types are allowed and the server name is suggested as the local name.
        fileDialog.setSelectedFile(new File(targetFile));

        if (fileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                File f = fileDialog.getSelectedFile();
                if (f.exists()) {
                    int n = JOptionPane.showConfirmDialog(this, "Il file esiste già, vuoi sovrascriverlo?", "Conferma sovrascrittura", JOptionPane.YES_NO_OPTION);
                    if (n != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                byte[] filedata = drawingBoard1.server.getDownloadedFile(targetFile);
                if (filedata == null) {
                    throw new Exception("errore download file");
                }
                // Files.write creates the file or replaces its contents.
                Files.write(Paths.get(f.getAbsolutePath()), filedata);

                stat.setText("file scariato con successo: " + f.getAbsolutePath());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, (e.getLocalizedMessage() == null ? "Errore non specificato" : e.getLocalizedMessage()), "Errore salvataggio file", JOptionPane.ERROR_MESSAGE);
                checkServerOffline();
            }
        }
    }

    /**
     * Uploads a local file under its bare name. The chooser reappears only when the selected file
     * does not exist; every other outcome ends the loop.
     */
    private void serverUploadFile() {
        // file selector
        fileDialog.setAcceptAllFileFilterUsed(true);

        while (fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fileDialog.getSelectedFile();
            if (!f.exists()) {
                continue;
            }

            // The bare name is compared with the tree's derived paths, so it only matches entries
            // at the top level; "a.png" matches "a.png" but not "docs/a.png".
            if (treeFind(sharedFilesTree, f.getName())) {
                int n = JOptionPane.showConfirmDialog(this, "Il file esiste già sul server, vuoi sovrascriverlo?", "Conferma sovrascrittura", JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            try {
                // The whole file is read into memory before sending; an upload result of -1 is
                // treated as a failure.
                byte[] data = Files.readAllBytes(Paths.get(f.getAbsolutePath()));
                if (drawingBoard1.server.uploadFile(f.getName(), data) == -1) {
                    throw new Exception("errore upload file");
                }

                stat.setText("file caricato con successo: " + f.getAbsolutePath());
                forceSharedFilesTreeUpdate();
            } catch (Exception ex) {
                // Upload errors always show a fixed message rather than the exception text.
                JOptionPane.showMessageDialog(this, "Errore upload file", "Errore upload file", JOptionPane.ERROR_MESSAGE);
                checkServerOffline();
            }

            break;
        }
    }

    private void serverDeleteFile(String targetFile) {
        // Asks for confirmation, then sends a DELETE_FILE message and refreshes the tree.
        int n = JOptionPane.showConfirmDialog(this, "Vuoi cancellare questo file sul server?", "Conferma cancellazione", JOptionPane.YES_NO_OPTION);

        if (n != JOptionPane.YES_OPTION) {
            return;
        }

        try {
            NetworkPacket packet = new NetworkPacket(drawingBoard1.getClientID(), 0L, drawingBoard1.operations.DELETE_FILE, targetFile);
            drawingBoard1.sendMessage(packet);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, (ex.getLocalizedMessage() == null ? "Errore non specificato" : ex.getLocalizedMessage()), "Errore cancellazione file sul server", JOptionPane.ERROR_MESSAGE);
            checkServerOffline();
            return;
        }

        stat.setText("documento remoto cancellato con successo: " + targetFile);
        forceSharedFilesTreeUpdate();
    }

    private void serverRenameFile(String targetFile) {
        // Asks for a new name with the current one as the default.
        String newFilename = (String) JOptionPane.showInputDialog(this, "Inserisci nuovo nome file remoto:", "Rinomina file remoto", JOptionPane.PLAIN_MESSAGE, null, null, targetFile);

        if (newFilename == null) {
            return;
        }

        if (!isFilenameValid(newFilename)) {
            JOptionPane.showMessageDialog(this, "Il nome del file immesso non è valido,\nrimuovere eventuali caratteri speciali nel nome", "Errore nome file", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The new name must not already exist ignoring case, so renaming "a.cdo" to "A.cdo" is
        // refused because it matches itself.
        if (treeFind(sharedFilesTree, newFilename)) {
            JOptionPane.showMessageDialog(this, "Esiste già un file con questo nome.", "Errore rinominazione file", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // A result of -1 is turned into an exception with no message, shown as an unspecified
            // error.
            if (drawingBoard1.server.moveFile(targetFile, newFilename) == -1) {
                throw new Exception();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, (ex.getLocalizedMessage() == null ? "Errore non specificato" : ex.getLocalizedMessage()), "Errore rinominazione file", JOptionPane.ERROR_MESSAGE);
            checkServerOffline();
            return;
        }

        stat.setText("documento remoto spostato con successo: " + targetFile + " -> " + newFilename);
        forceSharedFilesTreeUpdate();
    }

    private void unselectAllButtonsInToolbarExcept(JToggleButton selected) {
        // Every child of the tool panel is cast to JToggleButton and all but the given one are
        // released.
        for (Component c : toolbarPanel.getComponents()) {
            if (c != selected) {
                ((JToggleButton) c).setSelected(false);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is created and shown on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new SharedBoard().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenu;
    private javax.swing.JPanel borderColBox;
    private javax.swing.JDialog clientColorDialog;
    private javax.swing.JPanel clientListContainer;
    private javax.swing.JScrollPane clientListPane;
    private javax.swing.JTextField clientNameTextField;
    private javax.swing.JPanel colorPanel;
    private javax.swing.JButton connectBut;
    private javax.swing.JButton connectButton;
    private javax.swing.JButton connectCancelBut;
    private javax.swing.JDialog connectDialog;
    private javax.swing.JMenuItem connectMenu;
    private javax.swing.JButton copyButton;
    private javax.swing.JMenuItem copyMainMenu;
    private javax.swing.JButton cutButton;
    private javax.swing.JMenuItem cutMainMenu;
    private javax.swing.JMenuItem deleteMainMenuItem;
    private javax.swing.JMenuItem disConnectMenu;
    private javax.swing.JButton disconnectButton;
    /**
     * The drawing surface; most handlers here call it for shapes, saving state, connection and
     * server operations.
     */
    private org.rensanor.eadmaster.DrawingBoardPanel drawingBoard1;
    private javax.swing.JMenuItem editMainMenuItem;
    private javax.swing.JSeparator editSep1;
    private javax.swing.JToggleButton ellipseButton;
    private javax.swing.JMenuItem ellipseMenuItem;
    private javax.swing.JToggleButton eraserButton;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem exportMenu;
    /**
     * One chooser is shared by save-as, open, export, download and upload; its filters and
     * selected file persist between uses, so each caller resets them first.
     */
    private javax.swing.JFileChooser fileDialog;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JPanel fillColorPannel;
    private javax.swing.JToggleButton filledEllipseButton;
    private javax.swing.JMenuItem filledEllipseMenuItem;
    private javax.swing.JMenuItem filledRectMenuItem;
    private javax.swing.JToggleButton filledRectangleButton;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JTextField hostnameTextField;
    private javax.swing.JToggleButton imageButton;
    private javax.swing.JMenuItem imageMenuItem;
    private javax.swing.JMenu insertMenu;
    /**
     * Only used to call the static colour dialog.
     */
    private javax.swing.JColorChooser jColorChooser1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToggleButton lineButton;
    private javax.swing.JMenuItem lineMenuItem;
    private javax.swing.JMenuBar mainMenuBar;
    private javax.swing.JButton mkDirBut;
    private javax.swing.JTextField mousePosition;
    private javax.swing.JDialog networkListDialog;
    private javax.swing.JMenu networkMenu;
    private javax.swing.JScrollPane networkScrollPane;
    private javax.swing.JSeparator networkSep;
    private javax.swing.JSeparator networkSep2;
    private javax.swing.JMenuItem networkTopologyMenu;
    /**
     * Replaced by a new JTree every time the topology is shown.
     */
    private javax.swing.JTree networkTree;
    private javax.swing.JButton newButton;
    private javax.swing.JMenuItem newDrawingMenu;
    private javax.swing.JButton openButton;
    private javax.swing.JMenuItem openMenu;
    private javax.swing.JButton pasteButton;
    private javax.swing.JMenuItem pasteMainMenu;
    private javax.swing.JToggleButton pencilButton;
    private javax.swing.JMenuItem pencilMenuItem;
    private javax.swing.JMenuItem rectMenuItem;
    private javax.swing.JToggleButton rectangleButton;
    private javax.swing.JMenuItem saveAsMenu;
    private javax.swing.JButton saveButton;
    private javax.swing.JMenuItem saveMenu;
    private javax.swing.JToggleButton selectButton;
    private javax.swing.JMenu selectorMenu;
    private javax.swing.JMenuItem serverOpenMenuItem;
    /**
     * Holds an Integer, which connectButActionPerformed casts directly.
     */
    private javax.swing.JSpinner serverPortNumber;
    private javax.swing.JMenuItem serverSaveMenuItem;
    private javax.swing.JTextField serverTextBox;
    private javax.swing.JDialog sharedFilesDialog;
    private javax.swing.JMenuItem sharedFilesMenu;
    private javax.swing.JScrollPane sharedFilesScrollPane;
    /**
     * Its model is replaced on every refresh, and the component also serves as the lock in
     * forceSharedFilesTreeUpdate.
     */
    private javax.swing.JTree sharedFilesTree;
    /**
     * Read-only status line where every handler reports its result.
     */
    private javax.swing.JTextField stat;
    private javax.swing.JPanel statusbarPanel;
    private javax.swing.JPanel strokePanel;
    private javax.swing.JSpinner strokeSize;
    private javax.swing.JToggleButton textButton;
    private javax.swing.JMenuItem textMenuItem;
    private javax.swing.JToolBar toolbar;
    /**
     * Must contain only JToggleButton children because of the cast in
     * unselectAllButtonsInToolbarExcept.
     */
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JPanel toolboxPanel;
    private javax.swing.JButton uploadFileBut;
    // End of variables declaration//GEN-END:variables
}
