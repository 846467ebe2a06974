package org.rensanor.eadmaster;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * RMI interface of a client, through which the server
 * sends shapes and notifications.
 */
public interface NetworkClientInterface extends Remote {
    /**
     * Send a shape update to the client.
     */
    void sendUpdate(DrawingShape sh) throws RemoteException;
    
    /*
     * Send a delete to the client.
     */
    void sendDelete(long idToDelete) throws RemoteException;

    /*
     * Send a server ID to the client.
     */
    void sendServerID(int nid) throws RemoteException;

    /*
     * Send all shapes stored on server to current client.
     */
    void sendEntireShapes(Hashtable sh, String clientName) throws RemoteException;

    /*
     * Send an updated super peer list to the client.
     */
    void updateSuperPeerList(Hashtable spl) throws RemoteException;

    /*
     * Send notification that server is going down.
     */
    void sendServerGoingDown(int supID) throws RemoteException;

    /**
     * Clear all shapes from the client.
     */
    void clear(boolean dummy) throws RemoteException;

    /**
     * Updates shared files in the client UI.
     */
    void updateSharedFiles() throws RemoteException;
}
