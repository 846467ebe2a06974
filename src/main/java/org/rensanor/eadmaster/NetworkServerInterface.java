package org.rensanor.eadmaster;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.swing.tree.TreeModel;

/**
 * RMI interface of a server, to which clients and other
 * servers send NetworkPackets.
 */
public interface NetworkServerInterface extends Remote {

    /**
     * Send a packet to the server.
     */
    void sendMessage(NetworkPacket np) throws RemoteException;
    /**
     * The same version of the method above but with a boolean value
     * as additional parameter. If the isServer value is set to TRUE
     * a shape message is also sent on to the other servers; a server
     * that sends a message on sets it to FALSE.
     */
    void sendMessage(NetworkPacket np, boolean isServer) throws RemoteException;

    /**
     * Send a login message.
     */
    int sendLogin(NetworkClientInterface cIface, String cname) throws RemoteException;

    /**
     * Version of sendLogin used by servers.
     */
    int sendLogin(NetworkServerInterface nsi, String cname) throws RemoteException;

    /**
     * Send a logout utility-message.
     */
    void sendLogout(int clientID) throws RemoteException;

    /**
     * Sequel to the above, with two additional flags.
     */
    void sendLogout(int clientID, boolean superPeer, boolean clientCalled) throws RemoteException;

    /**
     * Get a Hashtable of the shapes located on the server/network.
     */
    Hashtable getCurrentShapes() throws RemoteException;

    /**
     * Retrieves list of active SuperPeers.
     */
    Hashtable getSuperPeerList() throws RemoteException;

    /**
     * Retrieves list of active clients and their ID numbers.
     * @param entireNetwork - should return only this server's clients or also those of the other SuperPeers.
     */
    Hashtable getClientList(boolean entireNetwork) throws RemoteException;

    /**
     * Retrieves list of shared files on the network.
     */
    TreeModel getSharedFilesList() throws RemoteException;

    /**
     * Update list of active SuperPeers on the network for each client.
     */
    void updateSuperPeerList(Hashtable superPeers) throws RemoteException;
    
    /**
     * Clear the whole drawing area of all clients.
     */
    void clear(boolean dummy) throws RemoteException;

    /**
     * Is this server still alive??
     */
    boolean isAlive() throws RemoteException;

    /*
     * Returns downloaded file.
     */
    byte[] getDownloadedFile(String filepathname) throws RemoteException;

    /*
     * Uploads a file.
     */
    int uploadFile(String filepathname, byte[] data) throws RemoteException;

    /*
     * Makes a directory on the network.
     */
    int mkDir(String dirpathname) throws RemoteException;

    /*
     * Moving files around the shared directories/files.
     */
    int moveFile(String filepathname, String newFilepathname) throws RemoteException;
}
