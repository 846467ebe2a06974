/*
 * Holds the process-wide state shared by the server as public static fields: shape, client and
 * super-peer tables keyed by ID, their host names, and the shared file tree.
 */
package org.rensanor.eadmaster;

import java.util.Hashtable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class DataSpace {
    public static Hashtable shapes = new Hashtable();
    public static Hashtable clients = new Hashtable();
    public static Hashtable clientsName = new Hashtable();              
    public static Hashtable superPeers = new Hashtable();
    public static Hashtable superPeersName = new Hashtable();
    public static TreeModel files = new DefaultTreeModel(null);
}
