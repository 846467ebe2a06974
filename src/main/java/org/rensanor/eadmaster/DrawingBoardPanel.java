/*
 * A Swing panel that keeps the board's shapes in a Hashtable keyed by Long shape ID, paints them,
 * and turns mouse, popup-menu and dialog actions into shape changes. Offline, each change is
 * applied straight to localShapes, and new shapes take their IDs from localShapeID. While
 * connected, each change is also sent as a NetworkPacket through sendMessage, and new or deleted
 * shapes reach localShapes only through the server's calls to sendUpdate, sendDelete and
 * sendEntireShapes on this exported object. The field current ties the handlers together: a press
 * picks or starts it, a drag reshapes or moves it, the release sends it, and menus and dialogs act
 * on it. If sending keeps failing, sendServerGoingDown logs in to another peer from superPeerList
 * or drops back to local mode.
 */
package org.rensanor.eadmaster;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * La lavagna vera e propria dove si disegna e dove avvengono sia le modifiche che l'aggiornamento della stessa
 * in caso di bisogno con la rete
 */
public class DrawingBoardPanel extends javax.swing.JPanel implements org.rensanor.eadmaster.NetworkClientInterface  {
    /**
     * Maps SuperPeer IDs, read back as Integer keys, to remote server stubs. sendMessage only
     * tries to send while this map has entries, and sendServerGoingDown picks its failover targets
     * from it.
     */
    private java.util.Hashtable superPeerList;
    /**
     * Every shape on the board, keyed by Long shape ID. The ID also sets stacking: getShapesKeys
     * orders the keys so that higher IDs are painted on top and are hit first when selecting.
     */
    private java.util.Hashtable localShapes;
    /**
     * Last editor color seen for each client name. sendUpdate records it, and getClientColor hands
     * the map out.
     */
    private java.util.Hashtable clientColor;
    /**
     * True while a drawing tool is armed, so a press creates a shape and a drag reshapes it. False
     * means a press selects and a drag moves the selected shape.
     */
    private boolean drawShapeAction;
    /**
     * Stroke width, border color and fill color given to the next shape drawn. The setters and the
     * last branch of drawGraphicShape change them.
     */
    private float lastBwidth;
    private java.awt.Color lastBColor;
    private java.awt.Color lastFColor;
    /**
     * Position of the last press, also moved forward during a move drag. Drawing uses it as the
     * fixed corner, and text, images and popup pastes are placed there.
     */
    private int lastX;
    private int lastY;
    /**
     * Shape being drawn, moved, edited or picked for a menu action, or null when nothing is
     * picked. Offline it is the same object stored in localShapes, so changes made to it show
     * directly.
     */
    private org.rensanor.eadmaster.DrawingShape current;
    private int lastIndex;
    private int selectedIndex;
    /**
     * Active tool. Besides the drawing types it takes command values such as DELETE, EDIT, LOCK or
     * PASTE, which drawGraphicShape and the mouse handlers interpret.
     */
    private org.rensanor.eadmaster.DrawingShape.GraphicShape lastShapeType;
    /**
     * Clipboard for cut, copy and paste. Whenever it is set, it receives a clone, so later edits
     * to current leave it unchanged.
     */
    private org.rensanor.eadmaster.DrawingShape lastCut;
    /**
     * Font settings for the next text shape, refreshed from the text dialog each time that dialog
     * is confirmed with text.
     */
    private java.lang.String lastFontName;
    private java.awt.Color lastFontColor;
    private int lastFontSize;
    private int lastFontStyle;
    //restituisce l'ultimo oggetto tagliato, se esistente
    public org.rensanor.eadmaster.DrawingShape getLastCut() { return lastCut;}
    /**
     * Turns the fontStyle combo index into a Font style: 0 Normal, 1 Bold, 2 Italic, in the same
     * order the constructor adds the entries.
     */
    private int[] fstyle = new int[] {Font.PLAIN,Font.BOLD,Font.ITALIC};
    /**
     * maxX and maxY are the extent reported by getPreferredSize, kept about 50 pixels past the
     * farthest shape. currentMaxX and currentMaxY are the farthest right and bottom edges found
     * during the latest paint.
     */
    private int maxX, maxY, currentMaxY, currentMaxX;
    /**
     * ID given by the server at login, and 0 while offline. Shapes whose editor ID equals it count
     * as this client's own, both when picking locked shapes and when drawing the lock overlay.
     */
    private int clientID = 0;
    /**
     * SuperPeer ID pushed through sendServerID. It is used in the SuperPeer logout and is passed
     * to sendServerGoingDown when sending fails.
     */
    private int serverID = 0;
    /**
     * True only while the text dialog is open for an existing text shape. It tells
     * textBoxOKButActionPerformed to rebuild current instead of creating a new shape.
     */
    private boolean editTextMode = false;
    /**
     * Set by a drag while connected and cleared on release, so a whole drag goes out as one packet
     * instead of one packet per mouse event.
     */
    private boolean updateGlobal = false;
    //operazioni
    public Operations operations = new Operations();
    /**
     * Operation sent on release: NEW after drawing a shape, UPDATE after moving one.
     * formMouseDragged chooses it.
     */
    private int operType = operations.UPDATE;
    public NetworkServerInterface server;
    /**
     * Shape painted on the next paint even when it is not in localShapes, so a shape created while
     * connected shows before the map holds it. paintDrawingShapes clears it after painting it
     * once.
     */
    private DrawingShape tempIsh = null;
    /**
     * When true, the lock overlay for shapes held by other clients is not drawn.
     */
    private boolean hideOtherWork = false;
    /**
     * sendMessage stops retrying after more than this many failed sends in a row. With 3, the
     * fourth RemoteException starts failover.
     */
    private int MAX_TRIES = 3;
    private boolean clientConnected = false;
    /**
     * Next free shape ID for shapes created offline. sendUpdate raises it past any ID the server
     * sends, and setShapes resets it after renumbering.
     */
    private long localShapeID = 0;
    /**
     * clientName and myHostName are sent at login as host:name. sendMessage also stamps clientName
     * on each outgoing shape.
     */
    private String clientName = "";
    private String myHostName = "";
    /**
     * True when this node is itself a SuperPeer. In that case disconnect sends a second logout
     * that carries serverID.
     */
    private boolean thisSuperPeer = false;
    /**
     * Packet whose send has not completed. sendMessage clears it only after a successful send, so
     * after a failure it still holds the packet, and sendServerGoingDown resends it to the new
     * peer.
     */
    private NetworkPacket lastPacket = null;
    /**
     * Components of this panel's random editor color. The value -1 marks them as not chosen yet,
     * and getColor fills them on first use.
     */
    float red = -1f, green = -1f, blue = -1f;
    /**
     * Set false by a remote update or delete and true by clear or sendEntireShapes. Each of those
     * methods calls sharedBoard.updateMainTitle right after changing it.
     */
    private boolean saved = true;
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
    public boolean isSaved() {
        return saved;
    }
    /**
     * Frame that owns the panel. It must be set before any remote callback or menu action arrives,
     * because those call its methods directly.
     */
    private SharedBoard sharedBoard;
    public void setSharedBoard(SharedBoard parentFrame) {
        sharedBoard = parentFrame;
    }
    /**
     * Crea i componenti necessari alla costruzione della classe
     */
    public DrawingBoardPanel() {
        //CUSTOM
        initComponents();
        //END CUSTOM
        localShapes = new Hashtable();
        // initComponents has already built the combos and dialogs that the rest of the constructor
        // fills. The maps start empty, so the board starts blank and offline.
        superPeerList = new Hashtable();
        clientColor = new Hashtable();
        drawShapeAction = false;
        lastBwidth = 1.0f;
        lastBColor = Color.BLACK;
        lastFColor = Color.BLUE;
        lastX = 0;
        lastY = 0;
        current = null; 
        lastIndex = -1;
        selectedIndex = -1;
        lastShapeType = DrawingShape.GraphicShape.NONE;
        //carico i font
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        String fname;
        for(int i=0; i<fonts.length; i++) {
            fname = fonts[i].getName();
            fontName.addItem(fname);
            if(fname.equals("Arial")) {
                fontName.setSelectedIndex(i);
                lastFontName = "Arial";
            }
        }
        lastFontColor = Color.RED;
        lastFontStyle = Font.PLAIN;
        lastFontSize = 12;
        //carico gli stile del carattere
        fontStyle.addItem("Normal");
        fontStyle.addItem("Bold");
        fontStyle.addItem("Italic");
        // Starting board extent is 300 by 300 pixels. paintShape grows it and paintDrawingShapes
        // shrinks it back toward the shapes.
        maxX = 300;
        maxY = 300;
        currentMaxX = 300;
        currentMaxY = 300;
    }
    /**
     * Forza il refresh grafico della lavagna condivisa con lo stato gia' presente sul server
     */
    public void forceRefresh() throws RemoteException {
        //controlla se sono connesso a qualche SuperPeer e faccio un controllo
        if(clientID!=-1) {
            clientConnected = true;
            // The server's map becomes the localShapes reference itself, so a shape held only
            // locally is no longer shown.
            localShapes = server.getCurrentShapes();
            repaint();
        }
    }
    /**
     * Si registra nel sistema struttato di tipo SuperPeer
     * @param hostname nome dell'host a cui ci si vuole connettere
     * @param superPeer nome completo del superPeer a cui connettersi
     * @param port la porta del SuperPeer
     * @param isSuperPeer se stessi diventando superPeer o no
     * @throws java.lang.Exception
     */
    public void connectToServer(String hostname, String superPeer, int port, boolean isSuperPeer) throws Exception {
        // The panel is exported before the lookup and login so the server can call back sendUpdate
        // and the other callbacks on it. The stub is looked up under the name CWBHost at the given
        // host and port. Any exception, from the lookup or the login, undoes the export, resets
        // server and clientID, and is rethrown.
        try {
            //memorizzo il nome dell'host locale
            myHostName = hostname;
            //setto il server SuperPeer o no
            thisSuperPeer = isSuperPeer;
            //esporto sul client i metodi per le richieste di connect
            UnicastRemoteObject.exportObject(this,0);
            //Binding alla nuova istanza
            server = (NetworkServerInterface) Naming.lookup("rmi://"+superPeer+":"+String.valueOf(port)+"/CWBHost");
            // sendLogin passes this panel as the remote callback, so it must already be exported
            // above. A result of -1 means the login was refused. In that case the export is
            // undone and clientID goes back to 0, the offline value, and clientConnected stays
            // false.
            clientID = server.sendLogin(this, hostname+":"+clientName);
            if(clientID!=-1) {
                //IMPOSTO LO STATO DI CONNESSO
                clientConnected = true;
                //carico la lita dei super peer attualmente connessi
                superPeerList = server.getSuperPeerList();
                repaint();
            } else {
                server = null;
                UnicastRemoteObject.unexportObject(this, true);
                clientID = 0;
            }
        } catch(Exception e) {
            server = null;
            UnicastRemoteObject.unexportObject(this, true);
            clientID = 0;
            throw e;
        }
    }
    /**
     * Imposta l'ID del SuperPeer a cui si e' connessi
     * @param i_serverID l'id del host super peer sottoforma di int univoco
     * @throws java.rmi.RemoteException
     */
    public void sendServerID(int i_serverID) throws RemoteException {
        serverID = i_serverID;
    }
    /**
     * Aggiorna le forme correnti con quelle provenienti dal server
     * @param ish l'oggetto DrawingShape provneiente dal server
     * @throws java.rmi.RemoteException
     */
    public void sendUpdate(DrawingShape ish) throws RemoteException {
        // Remote callback carrying a created or changed shape. A null shape is ignored entirely,
        // and the saved flag is not touched.
        if(ish==null) return;
        // The sender's editor color is stored under the client name carried by the shape, which
        // sendMessage stamps before sending.
        clientColor.put(ish.getClientName(), ish.getEditorColor());
        synchronized(localShapes) {
            localShapes.put(ish.getShapeID(),ish);
            // Keeps offline IDs from colliding with server IDs. Receiving ID 7 while localShapeID
            // is 5 raises it to 8, and receiving 3 leaves it at 5.
            if(localShapeID<=ish.getShapeID())
                localShapeID = ish.getShapeID()+1;
        }
        repaint();
        // Any remote change marks the board unsaved and refreshes the frame title.
        saved = false;
        sharedBoard.updateMainTitle();
    }
    /**
     * Rimuove dalla lavagna locale la forma identificata da ID
     * @param id
     * @throws java.rmi.RemoteException
     */
    public void sendDelete(long id) throws RemoteException {
        // An ID that is not on the board changes nothing in the map, but the board is still marked
        // unsaved.
        synchronized(localShapes) {
            if(localShapes.containsKey(id)) {
                localShapes.remove(id);
            }
        }
        repaint();
        saved = false;
        sharedBoard.updateMainTitle();
    }
    /**
     * Sostituisce le forme correnti con quelle ricevute dal server (overwrite locale)
     * @param shapes la lista delle forme correnti presenti sulla lavagna
     * @throws java.rmi.RemoteException
     */
    public void sendEntireShapes(Hashtable shapes, String currentFilename) throws RemoteException {
        // A null map is ignored. Otherwise the received Hashtable becomes localShapes itself. A
        // null file name keeps the frame's current path, and the board counts as saved because it
        // now matches the shared state.
        if(shapes==null) return;
        synchronized(localShapes) {
            localShapes = shapes;
        }
        repaint();
        if(currentFilename!=null)
            sharedBoard.currentFilePath = currentFilename;
        saved = true;
        sharedBoard.updateMainTitle();
        sharedBoard.forceSharedFilesTreeUpdate();
    }
    /**
     * Permette l'aggiornamento della lista dei SuperPeer
     * @param sPList la lista dei SuperPeer aggiornati gestita con un'Hashtable<id, Rmire>
     * @throws java.rmi.RemoteException
     */
    public void updateSuperPeerList(Hashtable sPList) throws RemoteException {
        // Replaces the reference. sendServerGoingDown and sendMessage read whichever map is
        // current when they run.
        superPeerList = sPList;
    }
    /**
     * Gestisce la caduta del SuperPeer corrente scegliendo a caso un altro SuperPeer per la connessione
     * @param supID
     * @throws java.rmi.RemoteException
     */
    public void sendServerGoingDown(int supID) throws RemoteException {
        // Drops the peer that went down, then tries the remaining peers in random order until one
        // accepts a login. Each failed peer is removed, so the loop ends either on a successful
        // login or when the list is empty.
        superPeerList.remove(supID);
        server = null;
        //Mentre rimangono superPeer
        //scelgo un superPeer random
        while(!superPeerList.isEmpty()) {
            // getRandom returns 0..size-1. The loop below skips that many keys and takes the next
            // one. With 3 peers and a draw of 2, two keys are skipped and the third is used.
            // Because the draw is always below the size, a key always remains for the check
            // below.
            int selectedSuperPeer = getRandom(superPeerList.size());
            Enumeration e = superPeerList.keys();
            int id=0, curPeer=0; //prendo il superpeer selezionato
            while(e.hasMoreElements() && curPeer<selectedSuperPeer) {
                id = (Integer) e.nextElement();
                curPeer++;
            }
            if(e.hasMoreElements()) {
                id = (Integer) e.nextElement();
                server = (NetworkServerInterface) superPeerList.get(id);
                try {
                    //imposto l'eventuale ID del client dopo il sendLogin
                    int newMyID = server.sendLogin(this, myHostName+":"+clientName);
                    // sendMessage, called for each reassigned shape below, overwrites and then
                    // clears lastPacket. The packet that was pending before failover is therefore
                    // kept here and restored afterwards.
                    NetworkPacket unsentPacket = lastPacket;
                    //aggiornare gli oggetti presenti sulla lavagna con il vecchio ID col nuovo ID
                    Enumeration k = localShapes.elements();
                    DrawingShape ish2;
                    while(k.hasMoreElements()) {
                        ish2 = (DrawingShape) k.nextElement();
                        if(ish2.getEditorID()==clientID) {
                            ish2.setEditorID(newMyID);
                            ish2.updateTimeStamp();
                            NetworkPacket packet = new NetworkPacket(newMyID, ish2.getTimeStamp(), operations.UPDATE, ish2);
                            sendMessage(packet);
                        }
                    }
                    // clientID changes only after the loop, because the loop matches shapes
                    // against the old ID.
                    clientID = newMyID;
                    //setto stato di connesso
                    clientConnected = true;
                    lastPacket = unsentPacket;

                    //controllo se l'ultimo messaggio andato buon fine altrimenti inviarlo al server corrente
                    if(lastPacket!=null) {
                        //setto il protocollo di invio dei messaggi
                        //operazioni specifiche
                        lastPacket.setClientID(clientID);
                        // The unsent packet is rewritten with this client's new ID and color
                        // before it goes to the new SuperPeer. A file packet carries no shape.
                        if(lastPacket.getDrawingShape()!=null) {
                            lastPacket.getDrawingShape().setEditorID(clientID);
                            lastPacket.getDrawingShape().setEditorColor(getColor(clientID));
                        }
                        sendMessage(lastPacket);
                    }
                    // Leaves the loop with server still set. server = null below runs only after a
                    // failed login, so the outer check sees null only when no peer accepted.
                    break;
                } catch(RemoteException ex) {
                    //il superPeer e' down rimuovo/elimino e sondo il prossimo
                    superPeerList.remove(id);
                    clientConnected = false;
                }
            }
            server = null;
        }
        if(server==null) {
            //nessun SuperPeer raggiungibile: torno in modalita' locale
            UnicastRemoteObject.unexportObject(this,true);
            // Every shape is handed to this client, recolored and unlocked so it can be edited
            // offline. The editor ID written is still the old clientID, and clientID drops to 0
            // only after the loop.
            Enumeration shenum = localShapes.keys();
            DrawingShape ish;
            while(shenum.hasMoreElements()) {
                ish = (DrawingShape) localShapes.get(shenum.nextElement());
                    ish.setEditorID(clientID);
                    ish.setEditorColor(getColor(clientID));
                    ish.setLocked(false);
            }
            clientID = 0;
            clientConnected = false;
            repaint();
        }
    }
    /**
     * Pulisce la lavagna locale
     * @param forward
     */
    public void clear(boolean forward) {
        // Local reset. It empties the map and the pending temporary shape, forgets the file path
        // and counts the empty board as saved. The forward argument is not read, and no server
        // call is made.
        localShapes.clear();
        tempIsh = null;
        repaint();
        sharedBoard.currentFilePath = "";
        saved = true;
        sharedBoard.updateMainTitle();
    }
    /**
     * 
     * @return la lista dei client con l'ip sottoforma di hashTable
     */
    public Hashtable getNetworkTopology() {
        try {
            // Returns null when the remote call throws RemoteException.
            return server.getClientList(true);
        } catch (RemoteException ex) {
            return null;
        }
    }
    /**
     * 
     * @return la lista dei file condivisi (stato corrente, non aggiornato)
     */
    public javax.swing.tree.TreeModel getSharedFiles() {
        try {
            // Returns null when the remote call throws RemoteException.
            return server.getSharedFilesList();
        } catch (RemoteException ex) {
            return null;
        }
    }
    /**
     * 
     * @return la lista dei colori con la propria chiave (stato corrente, non aggiornato)
     */
    public java.util.Hashtable getClientColor() {
        // Returns the map itself, not a copy, so callers see entries that sendUpdate adds later.
        return clientColor;
    }
    /**
     * Si scollega dal sistema di disegno condiviso
     */
    public void disconnect() {
        // Does nothing unless connected. A SuperPeer logs out twice, once as a client and once
        // with its serverID. Logout and unexport errors are swallowed, so the local reset below
        // always runs.
        if(!clientConnected) return;
        try {
            if(!thisSuperPeer) {
                server.sendLogout(clientID);
            } else {
                server.sendLogout(clientID);
                server.sendLogout(serverID, thisSuperPeer, true);
            }
        } catch(Exception ex){}
        try {
            UnicastRemoteObject.unexportObject(this,true);
        } catch(Exception ex){}
        server = null;
        clientID = 0;
        clientConnected = false;
        // Shapes get editor 0 and are unlocked so they stay editable offline. Their editor colors
        // are left as they were.
        DrawingShape ish;
        Enumeration e = localShapes.elements();
        while(e.hasMoreElements()) {
            ish = (DrawingShape) e.nextElement();
            ish.setEditorID(0);
            ish.setLocked(false);
        }
        repaint();
    }
    /**
     * 
     * @return il flag che e' a true se sono connesso ad un server remoto
     */
    public boolean isClientConnected() {
        return clientConnected;
    }
    /**
     * Imposta l'ultimo spessore utilizzato
     * @param width lo spessore da utilizzare
     */
    public void setBorderWidth(float width) {
        lastBwidth = width;
    }
    /**
     * Aggiorna l'ultimo colore usato per riempire le forme
     * @param color il colore del riempimento
     */
    public void setFillColor(Color color) {
        lastFColor = color;
    }
    /**
     * Aggiorna l'ultimo colore usato per il bordo
     * @param color il colore del bordo
     */
    public void setBorderColor(Color color) {
        lastBColor = color;
    }
    /**
     * Imposta se non si vuole vedere l'operato degli altri utenti
     * @param hide il flag per abilitare la visualizzazione del lavoro fatto da altri utenti nella sessione
     */
    public void setHideOthers(boolean hide) {
        hideOtherWork = hide;
    }
    /**
     * Imposta il nome del client
     * @param name il nome (non l'indirizzo) con cui si vuole essere visti dagli altri utenti
     */
    public void setClientName(String name) {
        clientName = name;
    }
    /**
     * 
     * @return L'ID del client nella lavagna condivisa
     */
    public int getClientID() {
        return clientID;
    }
    /**
     * 
     * @return la lista delle forme disegnate sulla lavagna
     */
    public ArrayList getShapes() {
        // Collects the shapes in the Hashtable's key enumeration order, not sorted by ID.
        // setShapes numbers shapes by list position, so passing this list back can change which
        // shape lies on top.
        ArrayList shapes = new ArrayList();
        Enumeration e = localShapes.keys();
        while(e.hasMoreElements()) {
            shapes.add(localShapes.get(e.nextElement()));
        }
        return shapes;
    }
    /**
     * Disegna sulla lavagna i vari oggetti che gli si passa anche se non appartenenti alla lavagna
     * @param shapes la lista di oggetti DrawingShape
     */
    public void setShapes(ArrayList shapes) {
        // Offline, the map is replaced and the shapes are renumbered 0, 1, 2... in list order,
        // which sets their stacking, and new local IDs follow them. Connected, each shape is
        // taken over by this client, unlocked, and sent as NEW with timestamp 0. The local map
        // is filled only by the server's callbacks.
        Iterator it;
        DrawingShape ish;
        if(!clientConnected) {
            localShapes.clear();
            long id = 0;
            it = shapes.iterator();
            while(it.hasNext()) {
                ish = (DrawingShape)it.next();
                ish.setShapeID(id);
                localShapes.put(id++, ish);
            }
            localShapeID = id;
            repaint();
        } else {
            it = shapes.iterator();
            while(it.hasNext()) {
                ish = (DrawingShape)it.next();
                ish.setEditorID(clientID);
                ish.setLocked(false);
                ish.setEditorColor(getColor(clientID));
                NetworkPacket pack = new NetworkPacket(clientID, 0, operations.NEW, ish);
                sendMessage(pack);
            }
        }
    }
    /**
     * pulisce la lavagna
     */
    public void clearBoard() {
        // Offline, empties the map, or creates one if it is missing. Connected, only asks the
        // server to clear. The local map is left to the server's callbacks, and a RemoteException
        // is ignored.
        if(!clientConnected) {
            if(localShapes!=null) {
                localShapes.clear();
                repaint();
            } else {
                localShapes = new Hashtable();
            }
        } else {
            try {
                server.clear(true);
            } catch (RemoteException ex) {
            }
        }
    }
    /**
     * Setta la forma corrente a null
     */
    public void unselectShape() {
        current = null;
    }
    /**
     * 
     * @return l'eventuale forma selezionata
     */
    public DrawingShape getSelectedShape() {
        // Returns null unless current exists and has its selected flag set.
        if(current==null || !current.getSelected())
            return null;
        
        return current;
    }
    /**
     * Creo una nuova forma immagine
     * @param evt
     */
    private void newImageMouseReleased(MouseEvent evt) {
        // Only image files are offered, and the previous choice is cleared so the dialog does not
        // preselect it.
        imageFileChooser.setAcceptAllFileFilterUsed(false);
        imageFileChooser.setFileFilter(new ImageFileFilter(ImageFileFilter.ImageFilterType.OPEN));
        imageFileChooser.setSelectedFile(null);
        if(imageFileChooser.showOpenDialog(getParent())==JFileChooser.APPROVE_OPTION) {
            File f = imageFileChooser.getSelectedFile();
            if(f.getPath()==null || f.equals(""))
                return;
            try {
                // addImage places the picture at the last press position. Any failure there,
                // including its own exception for an image that did not load, resets the tool to
                // NONE and is rethrown as a NullPointerException.
                addImage(new ImageIcon(f.getPath()));
            } catch(Exception e) {
                drawShapeAction=false;
                lastShapeType = DrawingShape.GraphicShape.NONE;
                throw new NullPointerException();
            }
        } else {
            // Cancelling resets the tool to NONE. drawShapeAction keeps whatever value the caller
            // set.
            lastShapeType = DrawingShape.GraphicShape.NONE;
        }
    }
    /**
     * Incolla un nuova forma grafica
     * @param evt
     */
    private void pasteItemMouseReleased (MouseEvent evt) {
        if(lastCut!=null) {
            current = lastCut.clone();
            // Moves the clone so the top-left corner of its bounds lands on the last press, which
            // is where the popup was opened. Bounds at (100,50) with a press at (30,40) give a
            // shift of (-70,-10).
            current.translate(lastX - current.getBounds().getX(), lastY - current.getBounds().getY());
            current.setCreatorColor(getColor(clientID));
            current.setEditorColor(getColor(clientID));
            //CUSTOM
            current.setCreatorID(clientID);
            current.setEditorID(clientID);
            //END CUSTOM
            //AGGIORNARE LA MODIFICA AI PEER ALTER
            if(clientConnected) {
                //AGGIORNO CAMBIAMENTO
                NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.NEW, current);
                sendMessage(packet);
                // Connected, the paste is not added to the map here, and tempIsh paints it on the
                // next paint. The packet reuses the timestamp the clipboard clone already carries.
                tempIsh = current;
            } else {
                // Offline, the paste gets the next local ID, which also puts it on top of the
                // stack.
                current.setShapeID(localShapeID++);
                localShapes.put(current.getShapeID(), current);
                tempIsh = null;
            }
            repaint();
        }
    }
    /**
     * Copio una nuova forma grafica
     * @param evt
     */
    private void copyItemMouseReleased (MouseEvent evt) {
        if(current!=null) {
            // A clone is stored so later changes to current leave the clipboard unchanged. The
            // frame then refreshes its action states.
            lastCut = current.clone();
        }
        sharedBoard.updateActionsStatus();
    }
    /**
     * Taglio una nuova forma grafica
     * @param evt
     */
    private void cutItemMouseReleased (MouseEvent evt) {
        if(current!=null) {
            // Cut is copy followed by delete. Connected, a DELETE packet with a fresh timestamp
            // goes out and the local map is not changed here. Offline, the shape is removed at
            // once.
            lastCut = current.clone();
            if(clientConnected) {
                //AGGIORNO CAMBIAMENTO
                current.updateTimeStamp();
                NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                sendMessage(packet);
            } else {
                localShapes.remove(current.getShapeID());
                tempIsh = null;
                repaint();
            }
            // Clearing current leaves nothing picked, so the next popup disables cut, copy, delete
            // and edit.
            current = null;
        }
        sharedBoard.updateActionsStatus();
    }
    /**
     * Elimino una nuova forma grafica
     * @param evt
     */
    private void deleteItemMouseReleased (MouseEvent evt) {
        if(current!=null) {
            // Same delete path as cut, without touching the clipboard or the frame's action
            // states.
            if(clientConnected) {
                current.updateTimeStamp();
                NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                sendMessage(packet);
            } else {
                localShapes.remove(current.getShapeID());
                tempIsh = null;
                repaint();
            }
            current = null;
        }
    }
    /**
     * Gestisce il trascinamento del mouse
     * @param evt
     */
    private void formMouseDragged (MouseEvent evt) {
        // Drawing drag. Freehand shapes collect every pointer position, other shapes are rebuilt
        // from the press point to the pointer, and text is left as placed. Nothing is sent yet:
        // updateGlobal and operType make the release send one NEW packet.
        if(drawShapeAction) {
            if(current!=null) {
                if(current.getType()==DrawingShape.GraphicShape.FREEHAND) {
                    current.addPoint(evt.getX(), evt.getY());
                } else if(current.getType()!=DrawingShape.GraphicShape.TEXT) {
                    current.createShape(lastX, lastY, evt.getX(), evt.getY(), current.getType());
                }
                operType=operations.NEW;
                if(clientConnected) {
                    updateGlobal = true;
                    // A shape drawn while connected is not in localShapes, so tempIsh is the only
                    // way it gets painted during the drag.
                    tempIsh = current;
                }
                repaint();
            }
        } else if(current!=null) {
            //movimento
            current.translate(evt.getX() - lastX, evt.getY() - lastY);
            lastX = evt.getX();
            lastY = evt.getY();
            if(clientConnected) {
                updateGlobal = true; //flag modificato
            }
            operType = operations.UPDATE;
            repaint();
        }
    }
    /**
     * Inoltra la pressione del mouse al gestore interno
     * @param evt
     */
    public void formMousePressed2(MouseEvent evt) {
        // Public entry that lets other classes pass a press to the panel's handler.
        formMousePressed(evt);
    }
    /**
     * Gestisce la modalita' di pressione/rilascio del tasto mouse per ogni tipo di forma
     * @param evt
     */
    private void formMousePressed (MouseEvent evt) {
        // Focus moves to the panel so its key listener receives events.
        requestFocusInWindow();
        lastX = evt.getX();
        lastY = evt.getY();
        if(drawShapeAction) { //disegna
            // The text tool creates no shape on press. It opens the modal text dialog, and
            // setVisible blocks until the dialog closes, so textBoxOKButActionPerformed has
            // already run when this returns.
            if(lastShapeType==DrawingShape.GraphicShape.TEXT) {
                textEditDialog.setLocationRelativeTo(getParent());
                textField.requestFocusInWindow();
                textEditDialog.setVisible(true);
            } else if(lastShapeType!=DrawingShape.GraphicShape.NONE) {
                // Other drawing tools start a zero-size shape at the press point with the stored
                // stroke and colors. Offline it enters the map at once with the next ID. Connected
                // it stays out of the map and is sent on release only if a drag followed.
                current = new DrawingShape();
                //CUSTOM
                current.setCreatorID(clientID);
                current.setEditorID(clientID);
                current.setCreatorColor(getColor(clientID));
                current.setEditorColor(getColor(clientID));
                //END CUSTOM
                current.createShape(lastX, lastY, lastX, lastY, lastShapeType, lastBwidth, lastBColor, lastFColor);
                if(!clientConnected) {
                    current.setShapeID(localShapeID++);
                    localShapes.put(current.getShapeID(), current);
                }
            }
        } else {
            //SELEZIONE
            if(current==null || !current.contains(lastX, lastY)) {
                // The stored pick is kept while presses land inside it. Otherwise all selection
                // flags are cleared and shapes are tried from the highest ID down, so the topmost
                // shape under the pointer wins. Shapes locked by another editor are skipped, and
                // the shape that is hit becomes this client's to edit.
                LinkedList lst = getShapesKeys(true);
                for(int i=0; i<lst.size(); i++) {
                    current = (DrawingShape)localShapes.get(lst.get(i));
                    if(current.getLocked() && current.getEditorID()!=clientID) {
                        current = null;
                    }
                    else if(current.contains(lastX, lastY)) {
                        current.setSelected(true);
                        current.setEditorID(clientID);
                        current.setEditorColor(getColor(clientID));
                        repaint();
                        break;
                    } else {
                        current = null;
                    }
                }
            }
            // current is non-null here only if a shape was hit or the press fell inside the kept
            // pick.
            if(current!=null) { //almeno un oggetto esiste
                repaint();
                // With the delete tool, the picked shape is deleted as soon as it is pressed.
                if(lastShapeType==DrawingShape.GraphicShape.DELETE) {
                    //CUSTOM
                    //AGGIORNARE LA CANCELLAZIONE AI PEER ALTER
                    if(clientConnected) {
                        //AGGIORNO CAMBIAMENTO
                        current.updateTimeStamp();
                        NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                        sendMessage(packet);
                    } else {
                        localShapes.remove(current.getShapeID());
                        repaint();
                    }
                    current = null;
                    //END CUSTOM
                } else if(lastShapeType==DrawingShape.GraphicShape.EDIT) {
                    DrawingShape.GraphicShape t = current.getType();
                    //modifica
                    if(t==DrawingShape.GraphicShape.TEXT) {
                        editTextMode = true;
                        fontColorBox.setBackground(current.getFontColor());
                        fontSize.setValue(current.getFont().getSize());
                        fontName.setSelectedItem(current.getFont().getFontName());
                        int fstyle = current.getFont().getStyle();
                        // A combined style such as bold italic matches none of the three tests, so
                        // the combo keeps its previous choice.
                        if(fstyle==Font.PLAIN) fontStyle.setSelectedIndex(0);
                        else if(fstyle==Font.BOLD) fontStyle.setSelectedIndex(1);
                        else if(fstyle==Font.ITALIC) fontStyle.setSelectedIndex(2);
                        textField.setText(current.getText());
                        textEditDialog.setLocation(lastX, lastY);
                        textEditDialog.setVisible(true);
                        editTextMode = false;
                    } else if(t==DrawingShape.GraphicShape.IMAGE) {
                        //non ho niente da prendere dall'immagine, tutto settato come non modificabile
                        lastShapeType = DrawingShape.GraphicShape.NONE;
                    } else {
                        //shape 2D, settare font, colori e spessori
                        if(t==DrawingShape.GraphicShape.FILLED_ELLIPSE || t==DrawingShape.GraphicShape.FILLED_RECTANGLE) {
                            editStrokeSize.setEnabled(false);
                            currentColorPannel.setBackground(current.getFillColor());
                        } else {
                            editStrokeSize.setEnabled(true);
                            editStrokeSize.setValue((int)current.getBorderWidth());
                            currentColorPannel.setBackground(current.getBorderColor());
                        }
                        editShapeDialog.setLocationRelativeTo(this);
                        shapeXCoordTextField.setText(Integer.toString(current.getX()));
                        shapeYCoordTextField.setText(Integer.toString(current.getY()));
                        // Both sliders start at 100 percent, meaning unchanged.
                        // editOkButActionPerformed scales only when either value differs from 100.
                        shapeWidthSlider.setValue(100);
                        shapeHeightSlider.setValue(100);
                        editShapeDialog.setVisible(true);
                        lastShapeType = DrawingShape.GraphicShape.EDIT;
                    }
                }
            }
        }
    }
    /**
     * Gestisce il rilascdio del tasto dopo la pressione del mouse
     * @param evt
     */
    private void formMouseReleased (MouseEvent evt) {
        //gestisco la riscrittura se la forma e' stata mossa
        if(updateGlobal && clientConnected) {
            //AGGIORNO CAMBIAMENTO
            if(current!=null) {
                // Sends the whole drag as one packet with a fresh timestamp, using the operation
                // chosen during the drag. updateGlobal is cleared even when current is null, so
                // the next release starts clean.
                current.updateTimeStamp();
                NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operType, current);
                sendMessage(packet);
            }
            updateGlobal = false;
        }
        //fine
        if(evt.getButton()==MouseEvent.BUTTON1 && evt.getClickCount()==2 && lastShapeType==DrawingShape.GraphicShape.NONE) {
            editItemMouseReleased(evt);
            return;
        } else if((evt.getButton()!=MouseEvent.BUTTON1) && lastShapeType==DrawingShape.GraphicShape.NONE) {
            // Menu items follow the pick made by the press: edit, cut, copy and delete need a
            // picked shape, and paste needs a clipboard entry.
            if(current != null) {
                editItem.setEnabled(true);
                cutItem.setEnabled(true);
                copyItem.setEnabled(true);
                deleteItem.setEnabled(true);
            } else {
                cutItem.setEnabled(false);
                copyItem.setEnabled(false);
                deleteItem.setEnabled(false);
                editItem.setEnabled(false);
            }
            if(lastCut!=null)
                pasteItem.setEnabled(true);
            else
                pasteItem.setEnabled(false);
            popupMenuBoard.show(this, evt.getX(), evt.getY());
        }
    }
    /**
     * Impedisce uno spessore del bordo inferiore a 1
     * @param evt
     */
    private void editStrokeSizeStateChanged(javax.swing.event.ChangeEvent evt) {
        // Values below 1 are pushed back to 1. That setValue fires this listener again, and the
        // new value then passes the check.
        int tmp = (Integer) editStrokeSize.getValue();
        if(tmp<1)
            editStrokeSize.setValue(1);
    }
    /**
     * Gestisce il rilascio del mouse sulla form colore per la selezione del colore di contorno/riempimento
     * @param evt
     */
    private void currentColorPannelMouseReleased (MouseEvent evt) {
        // Images have no editable color. The chosen color only updates this panel;
        // editOkButActionPerformed reads it back on confirm. Cancelling the chooser keeps the old
        // color.
        if(current.getType()==DrawingShape.GraphicShape.IMAGE) return;
        Color tmp = JColorChooser.showDialog(this, "Cambia colore", currentColorPannel.getBackground());
        if(tmp!=null) {
            currentColorPannel.setBackground(tmp);
        }
    }
    /**
     * Non fa nulla: il taglio e' gestito al rilascio del mouse sulla voce
     * @param evt
     */
    private void cutItemActionPerformed (ActionEvent evt) {
       
    }
    /**
     * Conferma la modifica degli attributi della forma corrente
     * @param evt
     */
    private void editOkButActionPerformed (ActionEvent evt) {
        // Applies the dialog to current in a fixed order: fill color for filled shapes, otherwise
        // stroke width and border color, then scaling, then position.
        if(current==null) return;
        DrawingShape.GraphicShape t = current.getType();
        if(t==DrawingShape.GraphicShape.FILLED_ELLIPSE || t==DrawingShape.GraphicShape.FILLED_RECTANGLE)
            current.setFillColor(currentColorPannel.getBackground());
        else {
            current.setBorderWidth((Integer) editStrokeSize.getValue());
            current.setBorderColor(currentColorPannel.getBackground());
        }
        // The slider values are passed unchanged to DrawingShape.scale as percentages.
        if(shapeWidthSlider.getValue()!=100 || shapeHeightSlider.getValue()!=100)
            current.scale(shapeWidthSlider.getValue(), shapeHeightSlider.getValue());
        // Position is read after scaling, so the typed coordinates are compared with the scaled
        // shape. A field that does not parse keeps that axis: with the shape at (40,60) and the
        // fields holding 100 and abc, the shape moves by (60,0).
        int oldx = current.getX();
        int oldy = current.getY();
        int newx = oldx;
        int newy = oldy;
        try {
            newx = Integer.parseInt(shapeXCoordTextField.getText());
        } catch (Exception e) {
            newx = oldx;
        }
        try {
            newy = Integer.parseInt(shapeYCoordTextField.getText());
        } catch (Exception e) {
            newy = oldy;
        }
        if(newx!=oldx || newy!=oldy)
            current.translate(newx - oldx, newy - oldy);

        editShapeDialog.dispose();

        //AGGIOGNARE IL CAMBIAMENTO SUGLI ALTER PEER
        if(clientConnected) {
            //AGGIORNO CAMBIAMENTO
            current.updateTimeStamp();
            // Connected, only the UPDATE packet is sent and no repaint is requested here. Offline,
            // current is the object held in the map, so the repaint shows the change.
            NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.UPDATE, current);
            sendMessage(packet);
        } else {
            repaint();
        }
    }
    /**
     * Annulla la modifica alla forma corrente
     * @param evt
     */
    private void editCancelButActionPerformed (ActionEvent evt) {
        editShapeDialog.dispose();
    }
    /**
     * Annulla la modifica al testo della forma in modifica (solo per forme di tipo testo).
     * @param evt
     */
    private void textBoxCancelButActionPerformed (ActionEvent evt) {
        textEditDialog.dispose();
    }
    /**
 * Conferma le modifiche al testo per le forme di tipo testo
 * @param evt
     */
    private void textBoxOKButActionPerformed (ActionEvent evt) {
        // The dialog closes first. The text is trimmed, so text made only of spaces counts as
        // empty.
        textEditDialog.dispose();
        String txt = textField.getText();
        txt = txt.trim();
        // For non-empty text, the dialog's font choices become the defaults for the next text. A
        // new shape is made unless an existing one is being edited, and offline a new shape takes
        // its ID now and enters the map further down.
        if(txt.length()>0) {
            lastFontSize = fontSize.getValue();
            lastFontName = (String)fontName.getSelectedItem();
            lastFontColor = fontColorBox.getBackground();
            lastFontStyle = fstyle[fontStyle.getSelectedIndex()];
            if(!editTextMode){
                current = new DrawingShape();
                current.setCreatorID(clientID);
                current.setCreatorColor(getColor(clientID));
                if(!clientConnected)
                    current.setShapeID(localShapeID++);
            }
            //disegno
            Font f = new Font(lastFontName, lastFontStyle, lastFontSize);
            // Both new and edited text are built at lastX and lastY, the last press position.
            current.createShape(lastX, lastY, txt, f, lastFontColor);
            current.setEditorID(clientID);
            current.setEditorColor(getColor(clientID));
            textField.setText("");
            // The text tool stays active, so the next press asks for another text.
            lastShapeType = DrawingShape.GraphicShape.TEXT;
            if(!editTextMode) {
                if(clientConnected) {
                    //AGGIORNO CAMBIAMENTO
                    NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.NEW, current);
                    sendMessage(packet);
                    tempIsh = current;
                } else {
                    localShapes.put(current.getShapeID(), current);
                    tempIsh = null;
                }
                repaint();
            } else {
                // Editing changes current in place. Connected, only an UPDATE packet is sent.
                if(clientConnected) {
                    //AGGIORNO MODIFICA TESTO
                     current.updateTimeStamp();
                     NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.UPDATE, current);
                     sendMessage(packet);
                } else {
                    tempIsh = null;
                    repaint();
                }
            }
        } else if(editTextMode) {
            //CUSTOM
            editTextMode = false;
            // Emptying the text of an existing shape deletes that shape. Empty text for a new
            // shape does nothing.
            lastShapeType = DrawingShape.GraphicShape.NONE;
            //END CUSTOM
            //AGGIORNO ELIMINAZIONE DI UNA FORMA
            if(clientConnected) {
                current.updateTimeStamp();
                NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                sendMessage(packet);
            } else {
                localShapes.remove(current.getShapeID());
                repaint();
            }
            current = null;
        }
        // Cleared on every exit, so a later confirm with the text tool creates a new shape.
        editTextMode = false;
    }
    /**
     * Disegna la forma in ingerismento
     * @param g2
     * @param display
     * @param ish
     */
    private void paintShape(Graphics2D g2, boolean display, DrawingShape ish) {
        // Null is ignored. Painting also grows the board: a shape whose right edge reaches 340
        // while maxX is 300 sets maxX to 390. The layout is then revalidated so the new size
        // reaches the enclosing container.
        if(ish!=null) {
            DrawingShape.GraphicShape type = ish.getType();
            Rectangle r1 = ish.getBounds();
            int localmaxX = (int)(r1.getX()+r1.getWidth());
            int localmaxY = (int)(r1.getY()+r1.getHeight());
            boolean resizeFrame = false;
            if(localmaxX>maxX) {
                maxX = localmaxX+50;
                resizeFrame = true;
            }
            if(localmaxY>maxY) {
                maxY = localmaxY+50;
                resizeFrame = true;
            }
            if(resizeFrame) {
                invalidate();
                getParent().validate();
            }
            // Filled types are filled with the fill color, and images are drawn at the top-left
            // corner of their bounds. Text is drawn at its stored point, and every other type is
            // stroked with its border width and color.
            if(type == DrawingShape.GraphicShape.FILLED_ELLIPSE || type == DrawingShape.GraphicShape.FILLED_RECTANGLE) {
                g2.setPaint(ish.getFillColor());
                g2.fill(ish);
            } else if(type == DrawingShape.GraphicShape.IMAGE) {
                //disegno l'immagine
                ImageIcon img = ish.getImage();
                Rectangle r = ish.getBounds();
                img.paintIcon(this, g2, (int)r.getX(), (int)r.getY());
            } else if(type == DrawingShape.GraphicShape.TEXT) {
                g2.setColor(ish.getFontColor());
                TextLayout t = new TextLayout(ish.getText(), ish.getFont(), g2.getFontRenderContext());
                t.draw(g2, ish.getX(), ish.getY());
                //imposto i bordi del testo per verificare successivamente la modifica al testo
                //(se viene richiesta)
                Rectangle2D r = t.getBounds();
                //il rettangolo x,y non viene calcolato dal getBounds allora lo rendo assoluto
                //tanto lo uso per verificare l'overlap del mouse che mi fornisce punti assoluti
                ish.setTextBounds(new Rectangle(ish.getX(), ish.getY()+(int)r.getY(), (int)r.getWidth(), (int)r.getHeight()));
            } else {
                g2.setColor(ish.getBorderColor());
                g2.setStroke( new BasicStroke(ish.getBorderWidth()) );
                g2.draw(ish);
            }
            // The dashed selection frame sits 4 pixels outside the bounds. It is drawn only when
            // display is true, which getImage never passes.
            if(ish.getSelected() && display) {
                //seleziono ora la forma corrente
                Rectangle r = ish.getBounds();
                float[] dash1 = {10.0f};
                BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,6.0f, dash1, 0.0f);
                Shape selrec = new java.awt.geom.Rectangle2D.Double(r.x-4, r.y-4, r.width+8, r.height+8);
                g2.setStroke(stroke);
                g2.setPaint(Color.LIGHT_GRAY);
                g2.draw(selrec);
            }
            int id;
            // Only shapes locked by another editor get the overlay: a translucent blue box 5
            // pixels outside the bounds and a 5 by 5 square at the top-right corner in that
            // editor's color. hideOtherWork and image exports skip it.
            if((id = ish.getEditorID())!=clientID && display && !hideOtherWork && ish.getLocked()) {
                //disegno sotto la forma corrente un rettangolo colorato semitrasparente
                r1 = ish.getBounds();
                g2.setPaint(new Color(0.2f, 0.4f, 0.8f, 0.25f));
                g2.fillRect((int)r1.getX()-5, (int)r1.getY()-5, (int)r1.getWidth()+10, (int)r1.getHeight()+10);
                //disegno il quadratino colorato in alto a destra colorato in base al client propietario
                g2.setPaint(ish.getEditorColor());
                g2.fill3DRect((int) (r1.getX() + r1.getWidth()), (int) r1.getY()-5, 5, 5, true);
            }
        }
    }
    /**
     * Permette il paint delle forme contenute nella lavagna personale/condivisa
     * @param g2
     * @param display
     */
    private void paintDrawingShapes(Graphics2D g2, boolean display) {
        Rectangle r1;
        DrawingShape ish;
        // Keys come highest ID first. Walking them backwards paints the lowest ID first, so later
        // shapes cover earlier ones.
        LinkedList objs = getShapesKeys(false);
        //PUNTATORE
        currentMaxX = 0;
        currentMaxY = 0;
        //END PUNTATORE
        for(int i=objs.size()-1; i>-1; i--) {
            ish = (DrawingShape) localShapes.get(objs.get(i));
            // A key whose shape is gone by the time it is looked up is skipped.
            if(ish == null) continue; //illegal argument
            r1 = ish.getBounds();
            int localmaxX = (int)(r1.getX()+r1.getWidth());
            int localmaxY = (int)(r1.getY()+r1.getHeight());
            if(currentMaxX < localmaxX)
                currentMaxX = localmaxX;
            if(currentMaxY < localmaxY)
                currentMaxY = localmaxY;
            paintShape(g2, display, ish);
        }
        // The temporary shape is painted last, on top of everything, and then dropped, so it
        // appears for a single paint.
        if(tempIsh!=null) {
            r1 = tempIsh.getBounds();
            int localmaxX = (int)(r1.getX()+r1.getWidth());
            int localmaxY = (int)(r1.getY()+r1.getHeight());
            if(currentMaxX < localmaxX)
                currentMaxX = localmaxX;
            if(currentMaxY < localmaxY)
                currentMaxY = localmaxY;
            paintShape(g2, display, tempIsh);
            tempIsh = null;
        }
        // Shrinks the board when either axis has more than 50 pixels of slack, and both axes are
        // then set to the shapes' extent plus 50. With maxX 500, maxY 300 and shapes reaching
        // (200,280), the board becomes 250 by 330.
        if((currentMaxX+50)<maxX || (currentMaxY+50)<maxY) {
            maxX = currentMaxX+50;
            maxY = currentMaxY+50;
            invalidate();
            getParent().validate();
        }
    }
    /**
     * Utilizza al paintDrawShapes passandogli un buffer aggioranto su cui disegnare
     * @param g
     */
    public void paintComponent(Graphics g) {
        // super.paintComponent fills the white background set in initComponents before the shapes
        // are drawn.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        paintDrawingShapes(g2, true);
    }
    /**
     * Disegna una forma grafica nel frame corrente (figure, ellisse, linea, rettangolo a mano libera)
     * verifica prima se si e' in modalita' taglia/copia/incolla/delete/delete_menu/edit
     * @param t
     */
    public void drawGraphicShape(DrawingShape.GraphicShape t) {
            // The shorter overloads fill in the stored stroke width and colors.
            drawGraphicShape(t, lastBwidth, lastBColor);
    }
    /**
     * Disegna con spessore e colore di bordo desiderato
     * @param t
     * @param bwidth
     * @param bColor
     */
    public void drawGraphicShape(DrawingShape.GraphicShape t, float bwidth, Color bColor) {
        drawGraphicShape(t, bwidth, bColor, lastFColor);
    }
    public void drawGraphicShape(DrawingShape.GraphicShape t, float bwidth, Color bColor, Color fColor) {
        // A null tool is ignored. Otherwise the tool is stored and acted on: command tools act on
        // current or the clipboard at once, while drawing tools only arm the next press.
        if(t==null) return;
        lastShapeType = t;
        // Toggles the lock of the picked shape. Connected, locking sends LOCK and unlocking sends
        // UPDATE. Offline, only a repaint follows.
        if(lastShapeType==DrawingShape.GraphicShape.LOCK) {
            if(current==null) return;
            current.setLocked(!current.getLocked());
            //AGGIORNARE LA MODIFICA AI PEER ALTER
            if(clientConnected) {
                //AGGIORNO CAMBIAMENTO
                current.updateTimeStamp();
                NetworkPacket packet;
                if(current.getLocked())
                    packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.LOCK, current);
                else
                    packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.UPDATE, current);
                sendMessage(packet);
            } else {
                repaint();
            }
        } else if(lastShapeType==DrawingShape.GraphicShape.NONE) {
            // Back to select mode with nothing picked.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            current = null;
            lastShapeType = DrawingShape.GraphicShape.NONE;
            drawShapeAction = false;
        } else if(lastShapeType==DrawingShape.GraphicShape.DELETE || lastShapeType==DrawingShape.GraphicShape.DELETE_MENU) {
            // Without a pick, the delete tool is armed so each press deletes the shape under it.
            // With a pick, that shape is deleted at once. DELETE_MENU then returns to select mode,
            // while DELETE keeps the delete tool armed.
            if(current==null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                lastShapeType = DrawingShape.GraphicShape.DELETE;
                drawShapeAction = false;
            } else {
                //CUSTOM
                //AGGIORNARE LA CANCELLAZIONE AI PEER ALTER
                if(clientConnected) {
                    //AGGIORNO CAMBIAMENTO
                    current.updateTimeStamp();
                    NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                    sendMessage(packet);
                } else {
                    localShapes.remove(current.getShapeID());
                    repaint();
                }
                current = null;
                //END CUSTOM
                drawShapeAction = false;
                if(lastShapeType==DrawingShape.GraphicShape.DELETE_MENU)
                    lastShapeType = DrawingShape.GraphicShape.NONE;
                else
                    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
        } else if(lastShapeType==DrawingShape.GraphicShape.CUT) {
            // Cut, copy and paste run once: each acts on current or the clipboard and then returns
            // to select mode.
            if(current!=null) {
                lastCut = current.clone();
                //AGGIORNARE LA MODIFICA AI PEER ALTER
                if(clientConnected) {
                    //AGGIORNO CAMBIAMENTO
                    current.updateTimeStamp();
                    NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.DELETE, current);
                    sendMessage(packet);
                } else {
                    localShapes.remove(current.getShapeID());
                    repaint();
                }
                current = null;
            }
            lastShapeType = DrawingShape.GraphicShape.NONE;
            drawShapeAction = false;
        } else if(lastShapeType==DrawingShape.GraphicShape.COPY) {
            if(current!=null)
                lastCut = current.clone();
            
            lastShapeType = DrawingShape.GraphicShape.NONE;
            drawShapeAction = false;
        } else if(lastShapeType==DrawingShape.GraphicShape.PASTE) {
            if(lastCut!=null) {
                current = lastCut.clone();
                //CUSTOM
                current.setCreatorID(clientID);
                current.setEditorID(clientID);
                current.setCreatorColor(getColor(clientID));
                current.setEditorColor(getColor(clientID));
                // This paste shifts the clone by the visible area's origin plus 10 rather than
                // placing it there. With the view scrolled to (200,100), the clone moves by
                // (210,110) from its stored position.
                current.translate(getVisibleRect().x+10, getVisibleRect().y+10);
                //AGGIORNARE LA MODIFICA AI PEER ALTER
                if(clientConnected) {
                    //AGGIORNO CAMBIAMENTO
                    current.updateTimeStamp();
                    NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.NEW, current);
                    sendMessage(packet);
                } else {
                    current.setShapeID(localShapeID++);
                    localShapes.put(current.getShapeID(), current);
                    repaint();
                }
            }
            lastShapeType = DrawingShape.GraphicShape.NONE;
            drawShapeAction = false;
        } else if(lastShapeType==DrawingShape.GraphicShape.TEXT) {
            // The text tool waits for a press, which opens the text dialog.
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            current = null;
            lastShapeType = DrawingShape.GraphicShape.TEXT;
            drawShapeAction = true;
            //la forma si creera' alla pressione del mouse
        } else if(lastShapeType==DrawingShape.GraphicShape.EDIT) {
            //setto il flag per permettere la modifica della forma
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Select mode with the edit tool armed, so the next press that picks a shape opens its
            // edit dialog.
            current = null;
            lastShapeType = DrawingShape.GraphicShape.EDIT;
            drawShapeAction = false;
            //permetto la modalita' di selezione
            editItemMouseReleased(null);
        } else if(lastShapeType==DrawingShape.GraphicShape.IMAGE) {
            // The image tool opens the file chooser right away, and the image goes to the last
            // press position.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            current = null;
            lastShapeType = DrawingShape.GraphicShape.IMAGE;
            drawShapeAction = true;
            newImageMouseReleased(null);
        } else {
            // Any remaining type is a drawing tool. The given stroke and colors become the
            // defaults for the shapes drawn next.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            lastBwidth = bwidth;
            lastBColor = bColor;
            lastFColor = fColor;
            drawShapeAction = true;
        }

    }
    /**
     * Setta le dimensioni iniziali non ridimensionabili dalla lavagna
     * @return un oggetto di tipo Dimension con l'area occupata dalla lavagna
     */
    public Dimension getPreferredSize() {
        // The preferred size never falls below maxX by maxY, so the panel asks for room for every
        // shape painted so far.
        Dimension pref = super.getPreferredSize();
        if(pref.height<maxY) pref.height = maxY;
        if(pref.width<maxX) pref.width = maxX;
        return pref;
    }
    /**
     * Utilizzato nel caso di salvataggio di forme correnti in formato immagine
     * @return l'immagine ottenuta crando un buffer dalle forme correnti
     */
    public BufferedImage getImage() {
        // Renders at the panel's current size on a white background, without selection frames or
        // lock overlays. This paint also clears tempIsh and can resize the board, just as an
        // on-screen paint does.
        BufferedImage img = new BufferedImage((int)this.getSize().getWidth(),(int)this.getSize().getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        //disegno un background bianco
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, (int)this.getSize().getWidth(),(int)this.getSize().getHeight());
        paintDrawingShapes(g2, false);
        g2.dispose();
        return img;
    }
    /**
     * Permette di prendere le forme in ordine contrario (serve per avere il riordino)
     * @param clearSelected
     * @return
     */
    private LinkedList getShapesKeys(boolean clearSelected) {
        // Builds the key list in descending order by inserting each key before the first smaller
        // one: keys 3, 1, 2 give [3], then [3,1], then [3,2,1]. With clearSelected, every shape's
        // selection flag is cleared along the way.
        LinkedList tlst = new LinkedList();
        long shid;
        Enumeration e = localShapes.keys();
        int i;
        while(e.hasMoreElements()) {
            shid = (Long) e.nextElement();
            if(clearSelected)
                ( (DrawingShape) localShapes.get(shid) ).setSelected(false);

            for(i = 0; i<tlst.size() && (Long)tlst.get(i)>=shid; i++);
            tlst.add(i, shid);
        }
        return tlst;
    }
    private JColorChooser colorSelector;
	/**
	* Invia un pacchetto al sistema condiviso
	*/
    public void sendMessage(NetworkPacket packet) {
        // Null packets are ignored. The loop sends only while superPeerList has entries, so with
        // an empty list nothing is sent and lastPacket is left as it was.
        if(packet==null) return;
        int noOfTries = 0;
        while(superPeerList.size()>0) {
            try {
                // lastPacket holds the packet until the send returns, so a failover started below
                // can resend it. It is cleared only after success.
                lastPacket = packet;
                // Outgoing shapes carry this client's name, which sendUpdate uses as the key in
                // clientColor.
                if(packet.getDrawingShape() != null)
                    packet.getDrawingShape().setClientName(clientName);
                server.sendMessage(packet);
                lastPacket = null;
                break;
            } catch (RemoteException ex) {
                noOfTries++;
                // After more than MAX_TRIES failures the SuperPeer is treated as down.
                // clientConnected is cleared first because sendServerGoingDown sets it back only
                // when another peer accepts the login. If none does, the user is told and the
                // frame runs its disconnect action.
                if(noOfTries>MAX_TRIES) {
                    //server e' morto connessione caduta
                    try {
                        clientConnected = false;
                        sendServerGoingDown(serverID);
                        if(!clientConnected) {
                            JOptionPane.showMessageDialog(this, "Connessione con il server caduta", "Errore connessione", JOptionPane.ERROR_MESSAGE);
                            //fai il disconnect dal server corrente
                            sharedBoard.disConnectMenuActionPerformed2(null);
                        }
                    } catch (RemoteException ex1) {}
                    break;
                }
            }
        }
    }
/**
 * Base passata per allocare il colore
 * @param id
 * @return il colore corretto
 */
    private Color getColor(int id) {
        // The base color is drawn once per panel: red below 250/255, green below 200/255 and blue
        // below 255/255.
        if(red == -1) {
            red = getRandom(250)/255.0f;
            green = getRandom(200)/255.0f;
            blue = getRandom(255)/255.0f;
        }
        // The ID is reduced mod 10000 and then mod 255. A result of 0 gives red; any other result
        // gives the panel's one random color. IDs 0 and 510 give red, while 7 and 300 give the
        // random color.
        int newID = (id % 10000);
        newID = newID % 255;
        if(newID == 0)
            return Color.RED;
        return new Color(red,green,blue,1.0f);
    }
/**
 * Restituisce un numero casuale nell'interno
 * @param max
 * @return
 */
    private int getRandom(int max) {
        // Returns 0 up to max-1, because Math.random stays below 1. With max 3 the result is 0, 1
        // or 2.
        double rnd = (max) * Math.random();
        return (int)rnd;
    }
	/**
	* Se richiesto aggiorna l'arborescenza dei file condivisi
	*/
    public void updateSharedFiles() throws RemoteException {
        // Remote callback that only asks the frame to reload its shared-file tree.
        sharedBoard.forceSharedFilesTreeUpdate();
    }
// CUSTOM 
	private javax.swing.JMenuItem copyItem;
	private javax.swing.JPanel currentColorPannel;
	private javax.swing.JMenuItem cutItem;
	private javax.swing.JMenuItem deleteItem;
	private javax.swing.JButton editCancelBut;
	private javax.swing.JMenuItem editItem;
	private javax.swing.JButton editOkBut;
	private javax.swing.JDialog editShapeDialog;
	private javax.swing.JSpinner editStrokeSize;
	private javax.swing.JPanel fontColorBox;
	private javax.swing.JComboBox fontName;
	private javax.swing.JSlider fontSize;
	private javax.swing.JComboBox fontStyle;
	private javax.swing.JFileChooser imageFileChooser;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel10;
	private javax.swing.JPanel jPanel11;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JMenuItem pasteItem;
	private javax.swing.JPopupMenu popupMenuBoard;
	private javax.swing.JSlider shapeHeightSlider;
	private javax.swing.JSlider shapeWidthSlider;
	private javax.swing.JTextField shapeXCoordTextField;
	private javax.swing.JTextField shapeYCoordTextField;
	private javax.swing.JButton textBoxCancelBut;
	private javax.swing.JButton textBoxOKBut;
	private javax.swing.JDialog textEditDialog;
	private javax.swing.JTextField textField;
	
	
	
	
	//BY EXTERNAL TOOLS
        private void initComponents() {//GEN-BEGIN:initComponents
                // Builds the popup menu, the modal text dialog and the modal shape-edit dialog,
                // then wires the panel's own mouse and key listeners. It must run before the
                // constructor fills the font combos.
                imageFileChooser = new javax.swing.JFileChooser();
                popupMenuBoard = new javax.swing.JPopupMenu();
                cutItem = new javax.swing.JMenuItem();
                copyItem = new javax.swing.JMenuItem();
                pasteItem = new javax.swing.JMenuItem();
                deleteItem = new javax.swing.JMenuItem();
                editItem = new javax.swing.JMenuItem();
                colorSelector = new javax.swing.JColorChooser();
                textEditDialog = new javax.swing.JDialog();
                jPanel1 = new javax.swing.JPanel();
                jLabel1 = new javax.swing.JLabel();
                fontName = new javax.swing.JComboBox();
                jLabel2 = new javax.swing.JLabel();
                fontStyle = new javax.swing.JComboBox();
                jPanel10 = new javax.swing.JPanel();
                jLabel4 = new javax.swing.JLabel();
                fontColorBox = new javax.swing.JPanel();
                jLabel3 = new javax.swing.JLabel();
                fontSize = new javax.swing.JSlider();
                jPanel2 = new javax.swing.JPanel();
                textField = new javax.swing.JTextField();
                jPanel11 = new javax.swing.JPanel();
                textBoxOKBut = new javax.swing.JButton();
                textBoxCancelBut = new javax.swing.JButton();
                editShapeDialog = new javax.swing.JDialog();
                jPanel9 = new javax.swing.JPanel();
                jLabel5 = new javax.swing.JLabel();
                shapeXCoordTextField = new javax.swing.JTextField();
                jLabel6 = new javax.swing.JLabel();
                shapeYCoordTextField = new javax.swing.JTextField();
                jPanel7 = new javax.swing.JPanel();
                jLabel7 = new javax.swing.JLabel();
                shapeWidthSlider = new javax.swing.JSlider();
                jLabel8 = new javax.swing.JLabel();
                shapeHeightSlider = new javax.swing.JSlider();
                jPanel8 = new javax.swing.JPanel();
                jPanel4 = new javax.swing.JPanel();
                currentColorPannel = new javax.swing.JPanel();
                jPanel5 = new javax.swing.JPanel();
                editStrokeSize = new javax.swing.JSpinner();
                jPanel6 = new javax.swing.JPanel();
                editOkBut = new javax.swing.JButton();
                editCancelBut = new javax.swing.JButton();
                jPanel3 = new javax.swing.JPanel();
        
                cutItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/rensanor/eadmaster/images/edit-cut.png")));
                cutItem.setText("Taglia");
                // Popup items act in mouseReleased listeners. Cut's action listener leads to an
                // empty handler.
                cutItem.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                cutItemMouseReleased(evt);
                        }
                });
                cutItem.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                cutItemActionPerformed(evt);
                        }
                });
        
                popupMenuBoard.add(cutItem);
        
                copyItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/rensanor/eadmaster/images/edit-copy.png")));
                copyItem.setText("Copia");
                copyItem.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                copyItemMouseReleased(evt);
                        }
                });
        
                popupMenuBoard.add(copyItem);
        
                pasteItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/rensanor/eadmaster/images/edit-paste.png")));
                pasteItem.setText("Incolla");
                pasteItem.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                pasteItemMouseReleased(evt);
                        }
                });
        
                popupMenuBoard.add(pasteItem);
        
                deleteItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/rensanor/eadmaster/images/edit-delete.png")));
                deleteItem.setText("Cancella");
                deleteItem.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                deleteItemMouseReleased(evt);
                        }
                });
        
                popupMenuBoard.add(deleteItem);
        
                editItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/rensanor/eadmaster/images/transform-scale.png")));
                editItem.setText("Modifica...");
                editItem.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                editItemMouseReleased(evt);
                        }
                });
        
                popupMenuBoard.add(editItem);
        
                textEditDialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                textEditDialog.setTitle("Inserisci testo");
                // Modal, so setVisible(true) blocks the caller until OK or cancel. The edit paths
                // rely on this to clear editTextMode afterwards.
                textEditDialog.setModal(true);
                textEditDialog.getContentPane().setLayout(new javax.swing.BoxLayout(textEditDialog.getContentPane(), javax.swing.BoxLayout.Y_AXIS));
        
                jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Carattere"));
                jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel1.setText("Font :");
                jPanel1.add(jLabel1);
        
                jPanel1.add(fontName);
        
                jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel2.setText("Stile :");
                jPanel1.add(jLabel2);
        
                jPanel1.add(fontStyle);
        
                textEditDialog.getContentPane().add(jPanel1);
        
                jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel4.setText("Colore:");
                jPanel10.add(jLabel4);
        
                // The text color box starts red, matching the constructor's lastFontColor.
                fontColorBox.setBackground(new java.awt.Color(255, 0, 0));
                fontColorBox.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
                fontColorBox.setPreferredSize(new java.awt.Dimension(25, 25));
                fontColorBox.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                fontColorBoxMouseReleased(evt);
                        }
                });
        
                javax.swing.GroupLayout fontColorBoxLayout = new javax.swing.GroupLayout(fontColorBox);
                fontColorBox.setLayout(fontColorBoxLayout);
                fontColorBoxLayout.setHorizontalGroup(
                        fontColorBoxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 23, Short.MAX_VALUE)
                );
                fontColorBoxLayout.setVerticalGroup(
                        fontColorBoxLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 23, Short.MAX_VALUE)
                );
                jPanel10.add(fontColorBox);
        
                jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel3.setText("Dimensioni: ");
                jPanel10.add(jLabel3);
        
                // Font sizes run from the slider's default minimum of 0 up to 50 in whole steps,
                // starting at 12.
                fontSize.setMajorTickSpacing(5);
                fontSize.setMaximum(50);
                fontSize.setMinorTickSpacing(1);
                fontSize.setPaintLabels(true);
                fontSize.setPaintTicks(true);
                fontSize.setSnapToTicks(true);
                fontSize.setValue(12);
                jPanel10.add(fontSize);
        
                textEditDialog.getContentPane().add(jPanel10);
        
                jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder("Text"), "Testo"));
                textField.setColumns(50);
                javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                jPanel2Layout.setHorizontalGroup(
                        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 572, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(textField, javax.swing.GroupLayout.PREFERRED_SIZE, 572, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                );
                jPanel2Layout.setVerticalGroup(
                        jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 26, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(textField, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 1, Short.MAX_VALUE)))
                );
                textEditDialog.getContentPane().add(jPanel2);
        
                textBoxOKBut.setMnemonic('o');
                textBoxOKBut.setText("Ok");
                textBoxOKBut.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                textBoxOKButActionPerformed(evt);
                        }
                });
        
                jPanel11.add(textBoxOKBut);
        
                textBoxCancelBut.setMnemonic('n');
                textBoxCancelBut.setText("Annulla");
                textBoxCancelBut.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                textBoxCancelButActionPerformed(evt);
                        }
                });
        
                jPanel11.add(textBoxCancelBut);
        
                textEditDialog.getContentPane().add(jPanel11);
        
                textEditDialog.pack();
                editShapeDialog.setTitle("Modifica forma");
                // Also modal, so a shape edit waits until the user presses Aggiorna or Annulla.
                editShapeDialog.setModal(true);
                editShapeDialog.getContentPane().setLayout(new javax.swing.BoxLayout(editShapeDialog.getContentPane(), javax.swing.BoxLayout.Y_AXIS));
        
                jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder("Posizione"));
                jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel5.setText("X:");
                jPanel9.add(jLabel5);
        
                shapeXCoordTextField.setColumns(5);
                shapeXCoordTextField.setText("jTextField1");
                jPanel9.add(shapeXCoordTextField);
        
                jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                jLabel6.setText("Y:");
                jPanel9.add(jLabel6);
        
                shapeYCoordTextField.setColumns(5);
                shapeYCoordTextField.setText("jTextField2");
                jPanel9.add(shapeYCoordTextField);
        
                editShapeDialog.getContentPane().add(jPanel9);
        
                jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder("Ridimensiona"));
                jPanel7.setLayout(new javax.swing.BoxLayout(jPanel7, javax.swing.BoxLayout.Y_AXIS));
        
                jLabel7.setText("Larghezza (%)");
                jPanel7.add(jLabel7);
        
                // Both sliders give a percentage from 0 to 200, with 100 meaning unchanged.
                shapeWidthSlider.setMajorTickSpacing(25);
                shapeWidthSlider.setMaximum(200);
                shapeWidthSlider.setPaintLabels(true);
                shapeWidthSlider.setValue(100);
                jPanel7.add(shapeWidthSlider);
        
                jLabel8.setText("Altezza (%)");
                jPanel7.add(jLabel8);
        
                shapeHeightSlider.setMajorTickSpacing(25);
                shapeHeightSlider.setMaximum(200);
                shapeHeightSlider.setMinorTickSpacing(10);
                shapeHeightSlider.setPaintLabels(true);
                shapeHeightSlider.setValue(100);
                jPanel7.add(shapeHeightSlider);
        
                editShapeDialog.getContentPane().add(jPanel7);
        
                jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
                jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Colore"));
                currentColorPannel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
                currentColorPannel.addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                currentColorPannelMouseReleased(evt);
                        }
                });
        
                javax.swing.GroupLayout currentColorPannelLayout = new javax.swing.GroupLayout(currentColorPannel);
                currentColorPannel.setLayout(currentColorPannelLayout);
                currentColorPannelLayout.setHorizontalGroup(
                        currentColorPannelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 11, Short.MAX_VALUE)
                );
                currentColorPannelLayout.setVerticalGroup(
                        currentColorPannelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 13, Short.MAX_VALUE)
                );
                javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
                jPanel4.setLayout(jPanel4Layout);
                jPanel4Layout.setHorizontalGroup(
                        jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(currentColorPannel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
                jPanel4Layout.setVerticalGroup(
                        jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(currentColorPannel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(28, Short.MAX_VALUE))
                );
                jPanel8.add(jPanel4);
        
                jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Spessore"));
                editStrokeSize.addChangeListener(new javax.swing.event.ChangeListener() {
                        public void stateChanged(javax.swing.event.ChangeEvent evt) {
                                editStrokeSizeStateChanged(evt);
                        }
                });
        
                javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
                jPanel5.setLayout(jPanel5Layout);
                jPanel5Layout.setHorizontalGroup(
                        jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(editStrokeSize, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                        .addContainerGap())
                );
                jPanel5Layout.setVerticalGroup(
                        jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(editStrokeSize, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(23, Short.MAX_VALUE))
                );
                jPanel8.add(jPanel5);
        
                editShapeDialog.getContentPane().add(jPanel8);
        
                editOkBut.setMnemonic('a');
                editOkBut.setText("Aggiorna");
                editOkBut.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                editOkButActionPerformed(evt);
                        }
                });
        
                jPanel6.add(editOkBut);
        
                editCancelBut.setMnemonic('n');
                editCancelBut.setText("Annulla");
                editCancelBut.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                editCancelButActionPerformed(evt);
                        }
                });
        
                jPanel6.add(editCancelBut);
        
                editShapeDialog.getContentPane().add(jPanel6);
        
                editShapeDialog.pack();
                setBackground(new java.awt.Color(255, 255, 255));
                setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
                setToolTipText("SharedBoard");
                setAutoscrolls(true);
                setInheritsPopupMenu(true);
                // Panel input: a press selects or starts a shape, a drag reshapes or moves it, and
                // a release sends it and opens menus. The key handler is empty.
                addMouseListener(new java.awt.event.MouseAdapter() {
                        public void mousePressed(java.awt.event.MouseEvent evt) {
                                formMousePressed(evt);
                        }
                        public void mouseReleased(java.awt.event.MouseEvent evt) {
                                formMouseReleased(evt);
                        }
                });
        
                addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
                        public void mouseDragged(java.awt.event.MouseEvent evt) {
                                formMouseDragged(evt);
                        }
                });
        
                addKeyListener(new java.awt.event.KeyAdapter() {
                        public void keyReleased(java.awt.event.KeyEvent evt) {
                                formKeyReleased(evt);
                        }
                });
        
                jPanel3.setBackground(new java.awt.Color(255, 255, 255));
                javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
                jPanel3.setLayout(jPanel3Layout);
                jPanel3Layout.setHorizontalGroup(
                        jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 10, Short.MAX_VALUE)
                );
                jPanel3Layout.setVerticalGroup(
                        jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 10, Short.MAX_VALUE)
                );
                // The layout only holds a small empty panel. Whatever size it yields is the floor
                // that getPreferredSize raises to maxX by maxY.
                javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
                setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(235, Short.MAX_VALUE)
                        .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(181, Short.MAX_VALUE))
                );
        }//GEN-END:initComponents
        
        /**
         * Public entry that opens the edit dialog for the current shape from outside the panel.
         */
        public void editItemMouseReleased2(MouseEvent evt) {
            editItemMouseReleased(evt);
        }
        private void editItemMouseReleased (MouseEvent evt) {
            // Does nothing without a picked shape. Text reuses the text dialog in edit mode,
            // placed at the shape's own coordinates; other shapes get the shape dialog.
            if(current==null) return;
            DrawingShape.GraphicShape t = current.getType();
            if(t==DrawingShape.GraphicShape.TEXT) {
                editTextMode = true;
                fontColorBox.setBackground(current.getFontColor());
                fontSize.setValue(current.getFont().getSize());
                fontName.setSelectedItem(current.getFont().getFontName());
                int fstyle = current.getFont().getStyle();
                if(fstyle==Font.PLAIN) fontStyle.setSelectedIndex(0);
                else if(fstyle==Font.BOLD) fontStyle.setSelectedIndex(1);
                else if(fstyle==Font.ITALIC) fontStyle.setSelectedIndex(2);
                textField.setText(current.getText());
                textEditDialog.setLocation(current.getX(), current.getY());
                textEditDialog.setVisible(true);
                editTextMode = false;
            } else {
                if(t==DrawingShape.GraphicShape.FILLED_ELLIPSE || t==DrawingShape.GraphicShape.FILLED_RECTANGLE) {
                    editStrokeSize.setEnabled(false);
                    currentColorPannel.setBackground(current.getFillColor());
                } else if(t==DrawingShape.GraphicShape.IMAGE) {
                    editStrokeSize.setEnabled(false);
                    currentColorPannel.setEnabled(false);
                } else {
                    editStrokeSize.setEnabled(true);
                    editStrokeSize.setValue((int)current.getBorderWidth());
                    currentColorPannel.setBackground(current.getBorderColor());
                }
                // Sliders reset to 100 and the position fields show the shape's current
                // coordinates, so confirming without changes leaves the geometry as it was.
                shapeWidthSlider.setValue(100);
                shapeHeightSlider.setValue(100);
                shapeXCoordTextField.setText(Integer.toString(current.getX()));
                shapeYCoordTextField.setText(Integer.toString(current.getY()));
                editShapeDialog.setLocationRelativeTo(getParent());
                editShapeDialog.setVisible(true);
            }
        }//GEN-LAST:event_editItemMouseReleased
        
        private void formKeyReleased (java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyReleased
            
        }//GEN-LAST:event_formKeyReleased
        
        private void fontColorBoxMouseReleased (MouseEvent evt) {//GEN-FIRST:event_fontColorBoxMouseReleased
            // The chooser starts from the last confirmed text color. The pick only shows in the
            // box until the text dialog is confirmed.
            Color tmp = JColorChooser.showDialog(this, "Seleziona colore carattere", lastFontColor);
            if(tmp!=null)
                fontColorBox.setBackground(tmp);
        }//GEN-LAST:event_fontColorBoxMouseReleased
        /**
         * Aggiunge un'immagine sulla lavagna nell'ultima posizione del mouse
         * @param icon
         */
        public void addImage(ImageIcon icon) {
            // An icon width of -1 means the image did not load, and this is reported as a
            // NullPointerException.
            if(icon.getIconWidth()==-1 ) {
                throw new NullPointerException();
            } else {
                current = new DrawingShape();
                // The image is placed at the last press, and the panel returns to select mode.
                // current is cleared at the end, so the new image is not left picked.
                current.createShape(lastX, lastY, icon);
                //CUSTOM
                current.setCreatorID(clientID);
                current.setEditorID(clientID);
                current.setCreatorColor(getColor(clientID));
                current.setEditorColor(getColor(clientID));
                //END CUSTOM
                lastShapeType = DrawingShape.GraphicShape.IMAGE;
                drawShapeAction = false;
                //AGGIORNARE LA NUOVA IMMAGINE AI PEER ALTER
                if(clientConnected) {
                    //AGGIORNO CAMBIAMENTO
                    NetworkPacket packet = new NetworkPacket(clientID, current.getTimeStamp(), operations.NEW, current);
                    // Connected, the image is sent as NEW and shown through tempIsh. Offline, it
                    // joins the map with the next local ID.
                    sendMessage(packet);
                    tempIsh = current;
                } else {
                    current.setShapeID(localShapeID++);
                    localShapes.put(current.getShapeID(), current);
                    tempIsh = null;
                }
                repaint();
                current = null;
            }
        }
// END CUSTOM
}
