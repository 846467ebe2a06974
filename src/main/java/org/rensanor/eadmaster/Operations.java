package org.rensanor.eadmaster;

/**
 * List of possible operations that can be sent from one client to another.
 *
 */
public class Operations {
    /**
     * These are instance fields, not constants, so a reader needs an Operations object. The codes
     * run from 0 to 7.
     */
    public int NEW = 0, DELETE = 1, UPDATE = 2, LOCK = 3, NEW_FILE = 4, OPEN_FILE = 5,
               SAVE_FILE = 6, DELETE_FILE = 7;
    /**
     * Starts at -1, which matches none of the codes above.
     */
    public int val = -1;
}
