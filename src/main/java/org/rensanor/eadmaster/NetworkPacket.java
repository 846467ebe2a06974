/*
 * Carries one operation between client and server: the sender's client ID, a time stamp, an
 * integer operation code and either a DrawingShape or a file path. Each constructor fills one
 * payload and leaves the other null. Only the client ID can be changed after construction.
 */
package org.rensanor.eadmaster;

import java.io.Serializable;

/**
 * Contains a shape or a file path name, together with the
 * sender's client ID, an operation type and a time stamp.
 */
public class NetworkPacket implements Serializable {
    private int _clientID;
    private long _tStamp;
    /**
     * Integer operation code; nothing in this class checks its range.
     */
    private int _oper;
    private DrawingShape _ish;
    private String _filepathname;

    /**
     * Leaves the ID and stamp at zero and both payloads null.
     */
    public NetworkPacket() {}

    public NetworkPacket(int clientID, long timeStamp, int oper, DrawingShape sh) {
        _clientID = clientID;
        _tStamp = timeStamp;
        _oper = oper;
        _ish = sh;
    }

    public NetworkPacket(int clientID, long timeStamp, int oper, String filepathname) {
        _clientID = clientID;
        _tStamp = timeStamp;
        _oper = oper;
        // File packets carry no shape, so getDrawingShape returns null for them.
        _ish = null;
        _filepathname = filepathname;
    }

    public long getTimeStamp() {
        return _tStamp;
    }

    /**
     * This is the only setter, so the sender ID can be reassigned after construction.
     */
    public void setClientID(int id) {
        _clientID = id;
    }

    public int getClientID() {
        return _clientID;
    }
    
    public int getOperationType()
    {
        return _oper;
    }

    public DrawingShape getDrawingShape() {
        return (_ish);
    }

    public String getFilepathname()
    {
        return (_filepathname);
    }
}
