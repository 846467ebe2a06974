/*
 * Runs an RMI drawing server that keeps a shared set of shapes and a file repository, relays shape
 * changes to its logged-in clients and to other super peers, and serves repository files to
 * clients. Construction reads a properties file, builds the shared file tree, exports the object
 * and binds it under the name CWBHost, and in mode 0 logs in to an existing super peer to fetch
 * its ID and shapes. State shared between calls lives in DataSpace's static tables, and many
 * methods lock DataSpace.shapes, DataSpace.clients or DataSpace.files before touching them. File
 * operations resolve names against repository_path and refuse any name that isInsideRepository
 * rejects.
 */
package org.rensanor.eadmaster;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class DrawingServer implements Remote, NetworkServerInterface {

    /**
     * Next ID given to a shape that arrives with a negative ID; sendMessage skips IDs already in
     * the table when assigning and raises the counter past any larger ID it sees.
     */
    private long              nextShapeID     = 1L;
    /**
     * Offset added to myID to form each client ID; it only grows, so logins are numbered myID+1,
     * myID+2 and so on.
     */
    private int               nextclientID    = 1;
    /**
     * Offset added to myID to form the key of each super peer that logs in here; it grows by 10000
     * per login, so with myID 0 the first peer gets 10000 and the next 20000.
     */
    private int               nextSuperPeerID = 10000;
    
    /**
     * Registry port and host, set by the constructor and then possibly overridden by the
     * configuration file in init; together they form the bound name //host:port/CWBHost.
     */
    private int               CWB_PORT = 10025;
    private String            CWB_HOST = "localhost";
    
    /**
     * Supplies the operation-type constants that sendMessage and sendLogout compare against
     * packet.getOperationType().
     */
    private Operations        operations = new Operations();
    
    /**
     * This server's own ID: 0 as passed to init, replaced by the ID a remote super peer returns in
     * mode 0. Client and super-peer IDs are built on top of it, and it is skipped whenever the
     * super-peer table is walked for forwarding.
     */
    private int               myID = 0;
    
    /**
     * Base directory of the shared file repository, relative to the working directory unless
     * configured otherwise; every file name from a client is resolved under it.
     */
    private String            repository_path = "repo";
    
    /**
     * Only read in mode 0, where init joins the super peer on this host; with serverMode 1 init
     * instead registers this server as super peer 0.
     */
    private String            SUPER_PEER_HOST ="";
    private int               serverMode = 0;
    /**
     * Remote stub of the super peer joined in mode 0; set only in init.
     */
    private NetworkServerInterface currentSuperPeer;
    
    /**
     * When false, init skips creating a registry and binds into one already listening on the port.
     */
    private boolean firstT = true;

    /**
     * Only constructor that lets the caller choose the super-peer host, the mode and whether a
     * registry is created; firstT is set before init because init reads it.
     */
    public DrawingServer(int port,String host, String superHost,int sMode,boolean firstTime){
        firstT = firstTime;
        init(port, host,superHost,0,sMode);
    }

    /**
     * Plain server mode 0 with an empty super-peer host; the configuration file can still override
     * port and host.
     */
    public DrawingServer(int port,String host){
        init(port, host,"",0,0);
    }
       
    public DrawingServer(int port){
        init(port, CWB_HOST,"",0,0);
    }

    /**
     * Starts from the field defaults, so the port and host come from the configuration file
     * whenever it sets them.
     */
    public DrawingServer(){
        init(CWB_PORT, CWB_HOST,"",0,0);
    }
    
    /**
     * The steps run in order: configuration first so the port is known before the registry is
     * created, the shared file list next, then export and bind, and only then does mode 0 contact
     * another super peer.
     */
    public void init(int port,String host, String superHost,int id,int sMode){
        
        CWB_PORT = port;
        CWB_HOST = host;
        
        SUPER_PEER_HOST =superHost;
        myID = id;      
        
        serverMode = sMode;
        
        Properties prop = new Properties();
        InputStream input = null;
        
        try {
            
            // A missing or unreadable file is reported by the catch below, and the constructor
            // values and defaults stay in effect.
            input = new FileInputStream(cfg_file_path);
  
            // load a properties file
            prop.load(input);

            // assign required properties
            if (prop.getProperty("port")!=null)
                CWB_PORT = Integer.parseInt(prop.getProperty("port"));
            
            // Later keys override earlier ones: listening_port beats server_port, which beats
            // port; likewise repositorypath beats repository_path and host beats registry_host. A
            // non-numeric port throws NumberFormatException, caught below, so the keys after it
            // are not read.
            if (prop.getProperty("server_port")!=null)
                CWB_PORT = Integer.parseInt(prop.getProperty("server_port"));
            
            if (prop.getProperty("listening_port")!=null)
                CWB_PORT = Integer.parseInt(prop.getProperty("listening_port"));
            
            if (prop.getProperty("repository_path")!=null)
                repository_path = prop.getProperty("repository_path");
            
            if (prop.getProperty("repositorypath")!=null)
                repository_path = prop.getProperty("repositorypath");
            
            if (prop.getProperty("registry_host")!=null)
                CWB_HOST = prop.getProperty("registry_host");
            
            if (prop.getProperty("host")!=null)
                CWB_HOST = prop.getProperty("host");
            
            
            System.out.println("Configuration file "+cfg_file_path+" read "); 
            
        } catch (Exception ex) {
           System.out.println("Error loading the configuration file: "+cfg_file_path+": "+ex.getLocalizedMessage());
        } finally {
            try { if (input != null) input.close(); } catch (Exception ex) {}
        }
        
        System.out.println("using \""+repository_path+"\" as shared file repository base path");
        // Built before the object is exported, so the model is already filled when the first
        // remote call can arrive.
        updateSharedFilesList();
          
        try {
            if (System.getSecurityManager() == null) { System.setSecurityManager(new SecurityManager());}  
           
            System.out.println("Request Handler Dispatched");
            // createRegistry throws a RemoteException if a registry already listens on the port,
            // which lands in the catch at the end and skips export and bind.
            if (firstT==true) {
               LocateRegistry.createRegistry(CWB_PORT);
            }
           
            UnicastRemoteObject.exportObject(this, 0);
            // rebind replaces any object already bound under this name instead of failing.
            Naming.rebind("//"+CWB_HOST+":"+String.valueOf(CWB_PORT)+"/CWBHost", this);
            System.out.println("Server Up and Listening in "+String.valueOf(CWB_PORT));
            
            if (serverMode == 0){
                /**
                 *Lets connect to another super peer
                 */
                System.out.println("Looking for another Super Peer");
                
                // The other super peer is looked up on this server's own port, so both must use
                // the same port number.
                currentSuperPeer = (NetworkServerInterface)Naming.lookup("rmi://"+SUPER_PEER_HOST +":"+String.valueOf(CWB_PORT)+"/CWBHost");
                
                System.out.println("Connected to Server");
                
                // When the remote is another DrawingServer, its super-peer sendLogin assigns this
                // server's ID, e.g. 10000 for the first peer joining a server whose myID is 0.
                myID = currentSuperPeer.sendLogin(this,CWB_HOST); 
                                
                System.out.println("My Super ID Received");
                
                // Replaces the local shape table with the remote one; each client already in
                // DataSpace.clients then receives the full set, and a client whose call fails is
                // skipped but kept.
                DataSpace.shapes = currentSuperPeer.getCurrentShapes(); 
                
                System.out.println("Current Shape List Received");
               
                Enumeration e2 = DataSpace.clients.keys();
                while(e2.hasMoreElements()){
                    NetworkClientInterface cI = (NetworkClientInterface)DataSpace.clients.get(e2.nextElement());
                    try{
                        cI.sendEntireShapes(DataSpace.shapes, current_opened_file); 
                    }catch(RemoteException ex){
                    }
                }                 
            }else if (serverMode == 1){
                
                // Key 0 matches myID 0 from init, so every forwarding loop that skips myID skips
                // this server's own entry.
                int mySupID = 0;
                
                DataSpace.superPeers.put(mySupID,this);
                DataSpace.superPeersName.put(mySupID,CWB_HOST);                                                                
            }
            
            
            
        } catch(UnknownHostException ex) {
            // Failures are only printed; one that happens after the bind leaves the object
            // exported and bound, working without a super peer.
            ex.printStackTrace();
        }catch (MalformedURLException ex) {
            ex.printStackTrace();
        }catch (RemoteException ex) {
            ex.printStackTrace();
        }catch(NotBoundException ex) {
                ex.printStackTrace();
        }
    }
    
    /**
    * Adds f (and, for a directory, all of its contents) as children of node.
    * @param node
    * @param f
    */
   private void recursiveListFiles(DefaultMutableTreeNode node, File f) {
       // Anything that is not a directory, a missing path included, becomes a single leaf named
       // after it; a directory becomes a node whose children come from recursing into listFiles.
       // listFiles returns null when a directory cannot be read, and the loop then throws, which
       // updateSharedFilesList catches.
       if (f.isDirectory() != true) {
           DefaultMutableTreeNode child = new DefaultMutableTreeNode(f.getName());
           node.add(child);
       } else {
           DefaultMutableTreeNode child = new DefaultMutableTreeNode(f.getName());
           node.add(child);
           File[] fList = f.listFiles();
           for (int i = 0; i < fList.length; i++) {
               recursiveListFiles(child, fList[i]);
           }
       }
   }
   
   /**
    * Rebuilds the whole tree from disk under the DataSpace.files lock, then tells each client to
    * refetch it. The root node holds the repository File and its single child is the repository's
    * own name, under which the contents hang; e.g. repo holding a.drw gives root, then repo, then
    * a.drw.
    */
   private void updateSharedFilesList(){
       synchronized (DataSpace.files) {
           File fileRoot = new File(repository_path);
           DefaultMutableTreeNode root = new DefaultMutableTreeNode(fileRoot);
           DefaultTreeModel model = (DefaultTreeModel) DataSpace.files;
           try {
               recursiveListFiles( root, fileRoot );
           }catch(Exception e) {
               System.out.println("error reading shared files list: "+e.getLocalizedMessage());
           }
           // The root is swapped even after a listing error, so clients see whatever part was read
           // before it.
           model.setRoot(root);
       }
       synchronized (DataSpace.clients){
            Enumeration e = DataSpace.clients.keys();

            while(e.hasMoreElements()){
                int id = (Integer)e.nextElement();
                NetworkClientInterface cI = (NetworkClientInterface)DataSpace.clients.get(id);
                try{
                     // A client whose call fails here stays in the tables, unlike the relay in
                     // sendMessage, which drops it.
                     cI.updateSharedFiles();
                }catch(RemoteException ex){
                }
            }
       }
       
   }
    
    /**
     * Name of the drawing last opened or saved, as the packet gave it, or empty after clear; sent
     * to clients alongside every full shape set.
     */
    private String current_opened_file = "";
    
    /**
     * Entry point for clients: forwarding to other super peers is on.
     */
    @Override
    public void sendMessage(NetworkPacket packet) throws java.rmi.RemoteException {
        sendMessage(packet,true);
    }
    
    /**
     * Applies one packet to the shared state, then relays it. forward is true for packets from
     * clients and false for packets passed on by another super peer, which keeps a packet from
     * bouncing between peers; packets without a shape are never sent to peers.
     */
    @Override
    public void sendMessage(NetworkPacket packet, boolean forward) throws java.rmi.RemoteException {
        /**
         * Clients could send a new shape with wrong ID.
         * So we should change the shape id just in case
         */    
            
        boolean forwardPack=false;        
        
        // Negative IDs mark shapes new to the server: the first free ID from nextShapeID is taken,
        // e.g. with the counter at 5 and IDs 5 and 6 in use the shape gets 7 and the counter moves
        // to 8. A non-negative ID such as 12 with the counter at 5 lifts the counter to 13, so
        // later assignments stay above it.
        if (packet.getDrawingShape()!= null){
          synchronized(DataSpace.shapes){
            if (packet.getDrawingShape().getShapeID() < 0){
                
                while(DataSpace.shapes.containsKey(nextShapeID)){
                    nextShapeID++;
                }
                packet.getDrawingShape().setShapeID( nextShapeID );
                nextShapeID++;
            }else{
                long curShapeID = packet.getDrawingShape().getShapeID();
                if (curShapeID>=nextShapeID)
                    nextShapeID=curShapeID+1;
            }
          }
        }
        
        System.out.println("Packet Received From Client "+String.valueOf(packet.getClientID()));
       
        // NEW stores the shape under its ID, which may have just been assigned, overwriting any
        // shape that already had that ID.
        if (packet.getOperationType() == operations.NEW){
            DrawingShape sh = packet.getDrawingShape();     
            DataSpace.shapes.put(sh.getShapeID(), sh);    
            forwardPack=true;
        }                
                        
        else if (packet.getOperationType() == operations.OPEN_FILE){
            String targetName = packet.getFilepathname();        
            // Names are taken relative to the repository unless they already start with
            // repository_path plus the separator, e.g. a/b.drw becomes repo/a/b.drw with the
            // default base.
            if(!targetName.startsWith(repository_path+File.separator)){
                targetName = repository_path+File.separator+targetName;
            }
            // A name that resolves outside the repository is handled like a failed open: the board
            // is cleared for everyone and nothing is relayed.
            if (!isInsideRepository(targetName)){
                System.out.println("unable to open file: "+targetName);
                clear(true);
                return;
            }
            File f = new File(targetName);
            
            synchronized(DataSpace.files) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(f.getPath())) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Each class in the stream must pass SharedBoard.isDrawingClassName
                            // before it is loaded; any other class aborts the read with
                            // InvalidClassException, which lands in the catch below and clears the
                            // board.
                            if (!SharedBoard.isDrawingClassName(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "class not allowed in a drawing");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // The file holds one serialized ArrayList of DrawingShape, the format
                    // SAVE_FILE writes.
                    ArrayList read_shapes = (ArrayList)in.readObject();
                    in.close();
                    // Shapes are loaded under their stored IDs into the emptied table; a cast
                    // failure midway leaves a partial table, which the catch then clears through
                    // clear(true).
                    synchronized(DataSpace.shapes){
                        DataSpace.shapes.clear();
                        for(Object s : read_shapes ) {
                            DrawingShape c = (DrawingShape)s;
                            DataSpace.shapes.put(c.getShapeID(), c);
                        }   
                    }
                    current_opened_file = packet.getFilepathname();   
                }catch(Exception ex) {
                    try { if (in != null) in.close(); } catch (Exception ex2) {}
                    System.out.println("unable to open file: "+targetName);
                    clear(true);
                    return;
                }
            }
           System.out.println("File opened: "+targetName);
           // The relay below then sends every client clear(true) followed by the loaded set.
           forwardPack=true;
           
        }
        
        else if (packet.getOperationType() == operations.SAVE_FILE){
            String targetName = packet.getFilepathname();
            if(!targetName.startsWith(repository_path+File.separator)){
                targetName = repository_path+File.separator+targetName;
            }
            
            // A copy of the shapes is taken under the shapes lock, so the file is written from a
            // consistent list while other packets keep changing the table.
            ArrayList shapes = new ArrayList();
            synchronized(DataSpace.shapes){
                Hashtable localShapes = getCurrentShapes();
                Enumeration e = localShapes.keys();
                 while(e.hasMoreElements()){
                       shapes.add(localShapes.get(e.nextElement()));
                 } 
             }
            // The name check runs after the copy; a rejected name returns without writing,
            // refreshing the file list or relaying.
            if (!isInsideRepository(targetName)){
                System.out.println("unable to write file: "+targetName);
                return;
            }
            synchronized(DataSpace.files) {
                ObjectOutputStream out = null;
                try {
                  out = new ObjectOutputStream(new FileOutputStream(targetName));
                  out.writeObject(shapes);
                  out.close();
                }catch(Exception ex) {
                    try { if (out != null) out.close(); } catch (Exception ex2) {}
                    System.out.println("unable to write file: "+targetName+" : "+ex.getLocalizedMessage());
                    return;
                }
            }
            System.out.println("File saved: "+targetName);
            // Stores the name as the packet gave it, not the prefixed path.
            current_opened_file =  packet.getFilepathname();
            updateSharedFilesList();
            forwardPack=true;
        }
        
        else if (packet.getOperationType() == operations.DELETE_FILE){
            String targetName = packet.getFilepathname();                              
            if(!targetName.startsWith(repository_path+File.separator)){
                targetName = repository_path+File.separator+targetName;
            }
            if (!isInsideRepository(targetName)){
                System.out.println("unable to delete file: "+targetName);
                return;
            }
            synchronized(DataSpace.files) {
                try {
                    Files.delete(Paths.get(targetName));  
                }catch(Exception ex) {
                    System.out.println("unable to delete file: "+targetName+" : "+ex.getLocalizedMessage());
                    return;
                }
            }
            System.out.println("File deleted: "+targetName);
            // Clears the open-file name when the deleted file is the open one, comparing the path
            // with the base and separator stripped, e.g. repo/a.drw gives a.drw. The deletion is
            // not relayed; clients learn of it through the refreshed file list.
            if (current_opened_file.equals(targetName.substring(repository_path.length()+1))){
                current_opened_file = "";
            }
            updateSharedFilesList();
            forwardPack=false;
        }
            
        
        else if (packet.getOperationType() == operations.UPDATE || packet.getOperationType() == operations.LOCK){
            // An UPDATE or LOCK for an unknown ID is not stored, but the packet is still relayed
            // to clients and peers.
            synchronized(DataSpace.shapes){
                if (DataSpace.shapes.containsKey(packet.getDrawingShape().getShapeID())) 
                    DataSpace.shapes.put(packet.getDrawingShape().getShapeID(), packet.getDrawingShape());
                
                forwardPack=true;
            }
        }
        
        else if (packet.getOperationType() == operations.DELETE){
            // Removing an unknown ID changes nothing, yet the packet is still relayed.
            synchronized(DataSpace.shapes){
                if (DataSpace.shapes.containsKey(packet.getDrawingShape().getShapeID())) 
                    DataSpace.shapes.remove(packet.getDrawingShape().getShapeID());
                
                forwardPack=true;
            }
        }
        
        // Each client gets shape packets as sendUpdate or sendDelete, with the shape's selected
        // flag cleared first, and file open or save as clear(true) followed by the whole table. A
        // client whose call fails is dropped from both client tables.
        if (forwardPack == true){
            synchronized(DataSpace.clients){
                Enumeration e = DataSpace.clients.keys();

                while(e.hasMoreElements()){
                    int id = (Integer)e.nextElement();
                    NetworkClientInterface cI = (NetworkClientInterface)DataSpace.clients.get(id);
                    try{
                        DrawingShape sh = packet.getDrawingShape();
                        if (sh != null) {
                            sh.setSelected(false);
                            if (packet.getOperationType() == operations.NEW ||
                              packet.getOperationType() == operations.UPDATE ||
                              packet.getOperationType() == operations.LOCK){
                                cI.sendUpdate(sh);
                            }else if (packet.getOperationType() == operations.DELETE){
                                cI.sendDelete(sh.getShapeID());
                            }
                                
                        }
                        if(packet.getOperationType()==operations.OPEN_FILE ||
                           packet.getOperationType()==operations.SAVE_FILE) {
                            cI.clear(true); //sending clear to erase any lock...
                            cI.sendEntireShapes(DataSpace.shapes , current_opened_file); 
                        }
                   }catch(RemoteException ex){
                        System.out.println("Client "+String.valueOf(id)+"  has Connection Problem.");
                        DataSpace.clients.remove(id);
                        DataSpace.clientsName.remove(id);
                   }
                }
            }
            // Peers receive the packet with forward false, and the entry under this server's own
            // ID is skipped, so a packet makes at most one hop between super peers.
            if (forward && packet.getDrawingShape() != null){
                Enumeration es = DataSpace.superPeers.keys();
                while(es.hasMoreElements()){
                    int id = (Integer)es.nextElement();
                    if (id != myID){
                        NetworkServerInterface sI = (NetworkServerInterface)DataSpace.superPeers.get(id);
                        try{
                            sI.sendMessage(packet, false);
                        }catch(RemoteException ex){}
                    }
                }
            }
        }
    }

    /**
     * Registers another super peer and returns its ID, or -1 for a stub already in the table. The
     * key is myID plus the current offset, e.g. myID 0 and offset 10000 give 10000; the offset
     * then becomes 20000 and the return value 0 + 20000 - 10000 gives 10000 again. The grown table
     * is then pushed to every other peer, and a peer whose call fails is only reported.
     */
    @Override
    public int sendLogin(NetworkServerInterface sIface, String host) throws java.rmi.RemoteException{
        System.out.println("New Super Peer Login Request Received");
        if (DataSpace.superPeers.containsValue(sIface)) return -1;
        
        DataSpace.superPeersName.put(myID + nextSuperPeerID,host);
        
        DataSpace.superPeers.put(myID + nextSuperPeerID,sIface);
        nextSuperPeerID+=10000;
        
        Enumeration e = DataSpace.superPeers.keys();

        while(e.hasMoreElements()){
            int id = (Integer)e.nextElement();
            if (id != myID){
            NetworkServerInterface sI = (NetworkServerInterface)DataSpace.superPeers.get(id);
                try{
                    sI.updateSuperPeerList(DataSpace.superPeers);
                }catch(RemoteException ex){
                    System.out.println("Super Peer "+String.valueOf(id)+" Connection Problem Detected");
                }
            }
        }
        
        // Applying the table here as well passes the new list on to this server's own clients.
        updateSuperPeerList(DataSpace.superPeers);
        
        
        return  myID + nextSuperPeerID - 10000;
    }
    
    /**
     * Registers a client under myID + nextclientID, e.g. 10001 for the first client of server
     * 10000, and returns that ID, or -1 for a stub already present. The whole body holds the
     * clients lock, so two logins cannot take the same ID.
     */
    @Override
    public int sendLogin(NetworkClientInterface cIface, String host) throws java.rmi.RemoteException{
        System.out.println("New Normal Node Login Request Received");
        
        synchronized(DataSpace.clients){        
            if (DataSpace.clients.containsValue(cIface)){
                System.out.println("There is alreday a instance for this request");
                return  -1;
            }
            
            DataSpace.clientsName.put(myID + nextclientID,host);                
            DataSpace.clients.put(myID + nextclientID,cIface);

            nextclientID++;
            
            // The client first gets the server ID, then clear(true) to drop its board and any
            // locks, then the full set with the open file name; the shapes lock keeps the set from
            // changing while it is sent.
            cIface.sendServerID(myID);
           
            synchronized(DataSpace.shapes){
                cIface.clear(true); // - added to remove locks
                cIface.sendEntireShapes(DataSpace.shapes,current_opened_file);
            }
            return  myID + nextclientID-1;
        }
    }
    
    /**
     * Treated as a plain client logout, with no super-peer handling.
     */
    @Override
    public void sendLogout(int clientID) throws java.rmi.RemoteException{
            sendLogout(clientID,false,false);
    }
	
    /**
     * Removes a client, or with superPeer true a super peer, by ID; an unknown ID only prints the
     * message. For a client, every shape it was editing is released: editor -1, color red,
     * unlocked, and the change goes to the other super peers as an UPDATE packet and to the
     * remaining clients through sendUpdate.
     */
    @Override
    public void sendLogout(int clientID, boolean superPeer, boolean clientCalled) throws java.rmi.RemoteException{
	if (!superPeer){
            System.out.println("Client "+String.valueOf(clientID)+" Logout Message Received");

            if (DataSpace.clients.containsKey(clientID)){

                DataSpace.clients.remove(clientID);
                DataSpace.clientsName.remove(clientID);

                NetworkClientInterface cI;
                Enumeration es;
                
                Enumeration eo = DataSpace.shapes.elements();
                while(eo.hasMoreElements()){
                    DrawingShape ish = (DrawingShape)eo.nextElement();
                    if (ish.getEditorID() == clientID){

                        ish.setEditorID(-1);
                        ish.setEditorColor(Color.RED);
                        ish.setLocked(false);

                        // The packet carries client ID -1 and the shape's own timestamp; sending
                        // it with forward false keeps peers from relaying it further.
                        NetworkPacket pack = new NetworkPacket(-1,ish.getTimeStamp(),operations.UPDATE,ish);
                        
                        es = DataSpace.superPeers.keys();
                        while(es.hasMoreElements()){
                            int id = (Integer)es.nextElement();
                            if (id != myID){
                            NetworkServerInterface sI = (NetworkServerInterface)DataSpace.superPeers.get(id);
                                try{
                                    sI.sendMessage(pack, false);
                                }catch(RemoteException ex){}
                            }
                        }
                        
                        es = DataSpace.clients.elements();
                        while(es.hasMoreElements()){
                            cI = (NetworkClientInterface)es.nextElement();
                            try{
                                    cI.sendUpdate(ish);
                            }catch(RemoteException ex){}
                        }
                    }
                }
                System.out.println("Client "+String.valueOf(clientID)+" Removed");
            }
	}else{
            System.out.println("SuperPeer "+String.valueOf(clientID)+" Logout Message Received");
            NetworkClientInterface cI;
            // With clientCalled true the reduced table is pushed to the other super peers;
            // otherwise only the clients are told, each receiving sendServerGoingDown when the
            // leaving ID is this server's own and the host-name table otherwise.
            if (DataSpace.superPeers.containsKey(clientID)){
                NetworkServerInterface sI;
                Enumeration e;

                DataSpace.superPeers.remove(clientID);
                DataSpace.superPeersName.remove(clientID);

                if (clientCalled){
                    e = DataSpace.superPeers.keys();
                    while(e.hasMoreElements()){
                        int id = (Integer)e.nextElement();
                        if (id != myID){
                        sI = (NetworkServerInterface)DataSpace.superPeers.get(id);
                            try{
                                sI.updateSuperPeerList(DataSpace.superPeers);
                            }catch(RemoteException ex){}
                        }
                    }                
                }else{

                    e = DataSpace.clients.elements();
                    while(e.hasMoreElements()){
                        cI = (NetworkClientInterface)e.nextElement();
                        try{
                            if (clientID == myID )
                                cI.sendServerGoingDown(clientID);
                            else
                                cI.updateSuperPeerList(DataSpace.superPeersName);
                        }catch(RemoteException ex){}
                    }            
                }
                // When this server removes itself it unbinds its name, force-unexports itself even
                // with calls in progress, and sets the interrupt flag of the calling thread;
                // errors from these steps are ignored.
                if (clientID == myID){
                    System.out.println("SuperPeer "+CWB_HOST+" is shutting down");
                    try{
                        Naming.unbind("//"+CWB_HOST+":"+String.valueOf(CWB_PORT)+"/CWBHost");
                        UnicastRemoteObject.unexportObject(this,true);
                        Thread.currentThread().interrupt();
                    }catch(MalformedURLException ex) {
                    }catch (RemoteException ex) {
                    }catch(NotBoundException ex) {
                    }
                }
                
            }
	}
    }   
    
    
    
    /**
     * Returns the shared table object itself; SAVE_FILE calls it in-process while holding the
     * shapes lock.
     */
    @Override
    public Hashtable getCurrentShapes() throws java.rmi.RemoteException{
        System.out.println("Entire shapes request received");
        return DataSpace.shapes;
    }
    
    /**
     * Returns the shared super-peer table, keyed by super-peer ID.
     */
    @Override
    public Hashtable getSuperPeerList() throws java.rmi.RemoteException {
        System.out.println("Super Peer List Request Received");
        return DataSpace.superPeers;
    }
    
    /**
     * Replaces the whole super-peer table with the one received rather than merging, then forwards
     * it to each client; a client whose call fails is dropped from both client tables.
     */
    @Override
    public void updateSuperPeerList(Hashtable superPeerList) throws java.rmi.RemoteException {
        System.out.println("New Super Peer List Received");
        DataSpace.superPeers = superPeerList;
        
        Enumeration e = DataSpace.clients.keys();
        int id =-1;
        NetworkClientInterface cI =null;
        
        while(e.hasMoreElements()){
            try{
                id = (Integer)e.nextElement();
                cI =(NetworkClientInterface)DataSpace.clients.get(id);
                cI.updateSuperPeerList(DataSpace.superPeers);
            }catch(RemoteException e2){
                DataSpace.clients.remove(id);
                DataSpace.clientsName.remove(id);
                System.out.println("Client "+String.valueOf(id)+"  has Connection Problem.");
            }
        }
    }
    
    /**
     * Always true; an unreachable server shows up as a RemoteException on the call instead.
     */
    @Override
    public boolean isAlive() throws RemoteException{
        return true;
    }
    
    /**
     * Returns a table from host name to that host's client-name table. With entireNetwork each
     * super peer is asked with false, so the query does not fan out again, and only the first host
     * in each reply is merged; a peer that fails is skipped, and a peer reporting the same host
     * name overwrites that entry.
     */
    @Override
    public Hashtable getClientList(boolean entireNetwork) throws java.rmi.RemoteException {
        Hashtable ret = new Hashtable();
        ret.put(CWB_HOST,DataSpace.clientsName);
        
        if(entireNetwork){
            Enumeration e = DataSpace.superPeers.elements();

            while(e.hasMoreElements()){
                NetworkServerInterface s = (NetworkServerInterface)e.nextElement();
                try{
                    Hashtable retval = s.getClientList(false);
                    Enumeration ex = retval.keys();
                    if (ex.hasMoreElements()){
                        String h = (String)ex.nextElement();
                        ret.put(h, retval.get(h));    
                    }                              
                }catch(RemoteException e2){
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Empties the shapes, forgets the open file name and calls clear(false) on each client,
     * dropping clients whose call fails; OPEN_FILE also calls it after a failed open.
     */
    @Override
    public void clear(boolean forward) throws RemoteException {
        DataSpace.shapes.clear();
        System.out.println("Clear Command Received From Client ");
        
        current_opened_file = "";
        
               
        synchronized(DataSpace.clients){
            Enumeration e = DataSpace.clients.keys();
            int id =-1;
            NetworkClientInterface cI =null;

            while(e.hasMoreElements()){
                try{
                    id = (Integer)e.nextElement();
                    cI =(NetworkClientInterface)DataSpace.clients.get(id);
                    cI.clear(false);
                }catch(RemoteException ex){
                    System.out.println("Client "+String.valueOf(id)+"  has Connection Problem.");
                    DataSpace.clients.remove(id);
                    DataSpace.clientsName.remove(id);
                }
            }
        }
        System.out.println("Packet contains new shape. Updates sent to everyone.");
    }
    
    /**
     * Returns the shared model object itself, read under the files lock; updateSharedFilesList
     * changes it in place through setRoot.
     */
    @Override
    public TreeModel getSharedFilesList() throws RemoteException {   
        System.out.println("Shared files list request received");   
        TreeModel files;
        synchronized (DataSpace.files) {
            files = DataSpace.files;
        }
        return files;
    }
    
    /**
     * Returns the file's bytes, or null for a null or empty name, a name outside the repository, a
     * directory, or any read error. Names are prefixed with the repository the same way as in the
     * packet operations.
     */
    @Override
    public byte[] getDownloadedFile(String filename) throws RemoteException {
        if (filename == null || filename.equals("")) return null;
        if(!filename.startsWith(repository_path+File.separator)){
            filename = repository_path+File.separator+filename;
        }
        if (!isInsideRepository(filename)){
            System.out.println("unable to read the requested file: "+filename);
            return null;
        }
        byte[] data = null;
        synchronized (DataSpace.files) {
            if (Files.isDirectory(Paths.get(filename))){
                 return null;
            }
            try {
                data= Files.readAllBytes(Paths.get(filename));
            }catch(Exception ex) {
                System.out.println("unable to read the requested file: "+filename);
                return null;
            }
        }
        System.out.println("file downloaded: "+filename);
        return data;
    }
    
    /**
     * Writes data to the named repository file and returns 1, or -1 for null or empty input, a
     * name outside the repository, or a write failure. Files.write with no options creates the
     * file or truncates an existing one, and fails when the parent directory is missing. On
     * success the file tree is rebuilt and clients are told.
     */
    @Override
    public int uploadFile(String filename, byte[] data) throws RemoteException{
        if (filename == null || filename.equals("") || data==null){
            return -1;
        }
        if(!filename.startsWith(repository_path+File.separator)){
            filename = repository_path+File.separator+filename;
        }
        if (!isInsideRepository(filename)){
            System.out.println("unable to write the requested file: "+filename);
            return -1;
        }
        synchronized (DataSpace.files){
            try
            {
               Files.write(Paths.get(filename), data);
            } catch(Exception ex) {
                System.out.println("unable to write the requested file: "+filename);
               return -1;
            }
        }
        System.out.println("new file uploaded: "+filename);
        updateSharedFilesList();
        return 1;
    }
    
    /**
     * Creates one directory and returns 1, or -1 when the name leaves the repository or
     * createDirectory fails, which it does when the path already exists or its parent is missing.
     */
    @Override
    public int mkDir(String dirname) throws RemoteException{
        if(!dirname.startsWith(repository_path+File.separator)){
            dirname = repository_path+File.separator+dirname;
        }
        if (!isInsideRepository(dirname)){
            System.out.println("unable to create directory: "+dirname);
            return -1;
        }
        synchronized (DataSpace.files){
            try
            {
               Files.createDirectory(Paths.get(dirname));
            } catch(Exception e) {
               System.out.println("unable to create directory: "+dirname);
               return -1;
            }
        }
        System.out.println("new directory created: "+dirname);
        updateSharedFilesList();
        return 1;
    }
    
    /**
     * Moves or renames within the repository and returns 1, or -1 when either name leaves it or
     * the move fails; Files.move without options fails when the target exists. If the moved file
     * is the open one, the open name follows it, e.g. repo/a.drw moved to repo/b.drw turns a.drw
     * into b.drw.
     */
    @Override
    public int moveFile(String targetName, String newName) throws RemoteException {
        if(!targetName.startsWith(repository_path+File.separator)){
            targetName = repository_path+File.separator+targetName;
        }
        if(!newName.startsWith(repository_path+File.separator)){
            newName = repository_path+File.separator+newName;
        }
        if (!isInsideRepository(targetName) || !isInsideRepository(newName)){
            System.out.println("unable to move file: "+targetName+" -> "+newName);
            return -1;
        }
        synchronized(DataSpace.files){
            try
            {
                Files.move(Paths.get(targetName), Paths.get(newName));
            }catch(Exception e) {
                System.out.println("unable to move file: "+targetName+" : "+e.getLocalizedMessage());
                return -1;
            }
        }
        System.out.println("File moved: "+targetName+" -> "+newName);
        if (current_opened_file.equals(targetName.substring(repository_path.length()+1))){
            current_opened_file = newName.substring(repository_path.length()+1);
        }            
        updateSharedFilesList();
        return 1;
    }

    
    /**
     * Both paths are made absolute against the working directory and normalized, which folds . and
     * .. segments, then compared by whole name elements. With base repo, repo/x/../a.drw passes,
     * repo/../etc/a fails, repo2/a fails because repo2 is not the element repo, and repo itself
     * fails because the base is excluded. A string the platform cannot parse as a path also fails.
     */
    private boolean isInsideRepository(String name) {
        try {
            Path base = Paths.get(repository_path).toAbsolutePath().normalize();
            Path target = Paths.get(name).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Configuration file read by init; static so that main can set it before the server is
     * constructed.
     */
    private static  String cfg_file_path = "sbserver.cfg";
    /**
     * An existing file named by the first argument replaces the default configuration path; a
     * missing one is reported and the default kept. The server is then built with the field
     * defaults, so the port and host come from the file whenever it sets them.
     */
    public static void main(String args[]){
        if (args.length >= 1){
            if (!Files.exists(Paths.get(args[0]))){
                System.out.println("Passed configuration file not found: "+args[0]);
            }else{
                cfg_file_path=args[0];
            }
        }
        new DrawingServer();
    }
}
