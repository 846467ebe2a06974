/*
 * Wraps one drawable item (a line, rectangle, ellipse, freehand path, text or image) behind
 * java.awt.Shape so it can be serialized and hit-tested like any shape. The createShape overloads
 * set the type and the geometry, translate and scale rebuild that geometry, and the Shape methods
 * dispatch on type. Where the geometry lives depends on the type: shape holds lines, rectangles
 * and ellipses, freeHand holds freehand paths, and the _x1.._y2 fields hold line end points or the
 * text and image anchor. timeStamp changes only through setTimeStamp or updateTimeStamp.
 */
package org.rensanor.eadmaster;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * A serializable shape. Lines, ellipses and rectangles are kept in a
 * <code>Shape</code>, freehand drawings in an open <code>GeneralPath</code>.
 * A <code>DrawingShape</code> can also hold a text or an image.
 *
 * Each <code>DrawingShape</code> carries a creator and editor ID, a lock
 * flag and a timeStamp that is increased on every update.
 */
public class DrawingShape implements Shape, Serializable {
    //Private instance variables.
    private long shapeID = -1;
    /**
     * Both IDs stay -1 until a setter is called, and clone carries them over to the copy.
     */
    private int creatorID = -1, editorID = -1;
    private boolean locked = false, selected = false;
    private Color fillColor = Color.LIGHT_GRAY,
                  borderColor = Color.DARK_GRAY,
                  creatorColor = Color.BLUE,
                  editorColor = Color.BLUE;
    private float borderWidth = 1.0f;
    /**
     * Holds the geometry for LINE and for the plain and filled ELLIPSE and RECTANGLE types; it
     * stays null for freehand, text and image shapes unless setShape is called.
     */
    private Shape shape = null;
    /**
     * Created either by createShape with FREEHAND or by the first call to addPoint.
     */
    private GeneralPath freeHand = null;
    /**
     * Every branch in translate, scale, getBounds and contains is chosen from this value; it stays
     * NONE until createShape or setType sets it.
     */
    private GraphicShape type = GraphicShape.NONE;
    private String text = "";
    private ImageIcon image = null;
    /**
     * For LINE these are the start and end points, truncated to int; TEXT and IMAGE use only
     * _x1,_y1 as their anchor; all are -1 until set.
     */
    private int _x1 = -1, _y1 = -1, _x2 = -1, _y2 = -1;
    private Color fontColor = Color.RED;
    private Font textFont = new Font("Arial", Font.PLAIN, 12);
    /**
     * Nothing in this class computes this rectangle; getBounds returns it for TEXT, so a text
     * shape reports an empty rectangle at 0,0 until setTextBounds is called.
     */
    private Rectangle textBounds = new Rectangle(0, 0, 0 , 0);
    private long timeStamp = 0;
    private String clientName;

    /**
     * Only LINE, FREEHAND and the plain and filled ELLIPSE and RECTANGLE values build geometry in
     * the five-argument createShape; any other value leaves shape as it was.
     */
    public enum GraphicShape {
        NONE, ELLIPSE, LINE, RECTANGLE, TEXT, FREEHAND, FILLED_ELLIPSE, FILLED_RECTANGLE, IMAGE,
        DELETE, DELETE_MENU, EDIT, CUT, COPY, PASTE, LOCK
    }

    /**
     * Creates a copy of this instance.
     *
     * @return a copy of this object
     */
    public DrawingShape clone() {
        // Style and ownership fields are copied through the setters and the geometry is rebuilt
        // with createShape; shapeID, timeStamp and clientName are not copied, so the copy keeps
        // their defaults.
        DrawingShape cpy = new DrawingShape();

        cpy.setCreatorID(creatorID);
        cpy.setEditorID(editorID);
        cpy.setLocked(locked);
        cpy.setSelected(selected);
        cpy.setFillColor(fillColor);
        cpy.setBorderColor(borderColor);
        cpy.setCreatorColor(creatorColor);
        cpy.setEditorColor(editorColor);
        cpy.setBorderWidth(borderWidth);

        if (type == GraphicShape.LINE) {
            // A line keeps its own end points, and so its direction.
            cpy.createShape(_x1, _y1, _x2, _y2, type);
        } else if (shape != null) {
            // Rectangles and ellipses are rebuilt from the integer bounding rectangle, not from
            // the original doubles.
            Rectangle r = shape.getBounds();
            // getBounds rounds outward to whole pixels, so an ellipse at 10.6,20.2 of size 30x40
            // becomes 10,20 of size 31x41 in the copy.
            double x = r.getX();
            double y = r.getY();
            cpy.createShape(x, y, (x + r.getWidth()), (y + r.getHeight()), type);
        }
        if (freeHand != null) {
            // The path is copied, so addPoint or translate on the copy leaves the original path
            // unchanged.
            cpy.setFreeHand(new GeneralPath(freeHand));
        }
        if (image != null) {
            // The copy gets its own ImageIcon wrapping the same Image; this call sets the type to
            // IMAGE, which setType below overwrites with the original type.
            cpy.createShape(_x1, _y1, image);
        }
        if (text.length() > 0) {
            cpy.createShape(_x1, _y1, text, textFont, fontColor);
            // The copy is given the same Rectangle object, so a change to one shape's text bounds
            // is seen by the other.
            cpy.setTextBounds(textBounds);
        }
        cpy.setText(text);
        // Set last because the createShape calls above may have switched the type to TEXT or
        // IMAGE.
        cpy.setType(type);
        return cpy;
    }

    /**
     * Set and get methods.
     */
    public long getShapeID() {
        return shapeID;
    }

    public void setShapeID(long id) {
        shapeID = id;
    }

    public int getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(int id) {
        creatorID = id;
    }

    public int getEditorID() {
        return editorID;
    }

    public void setEditorID(int id) {
        editorID = id;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean lock) {
        locked = lock;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean val) {
        selected = val;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fcolor) {
        fillColor = fcolor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color bcolor) {
        borderColor = bcolor;
    }

    public Color getCreatorColor() {
        return creatorColor;
    }

    public void setCreatorColor(Color ccol) {
        creatorColor = ccol;
    }

    public Color getEditorColor() {
        return editorColor;
    }

    public void setEditorColor(Color col) {
        editorColor = col;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setShape(Shape shpe) {
        shape = shpe;
    }

    public Shape getShape() {
        return shape;
    }

    public void setFreeHand(GeneralPath p) {
        freeHand = p;
    }

    public GeneralPath getFreeHand() {
        return freeHand;
    }

    public GraphicShape getType() {
        return type;
    }

    public void setType(GraphicShape t) {
        type = t;
    }

    public String getText() {
        return text;
    }

    public void setText(String txt) {
        text = txt;
    }

    public void setImage(ImageIcon img) {
        image = img;
    }

    public ImageIcon getImage() {
        return image;
    }

    public void setFont(Font fnt) {
        textFont = fnt;
    }

    public Font getFont() {
        return textFont;
    }

    public void setFontColor(Color col) {
        fontColor = col;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setTextBounds(Rectangle r) {
        textBounds = r;
    }

    public Rectangle getTextBounds() {
        return textBounds;
    }

    public int getX() {
        // For a line this is the smaller x of its two ends, not necessarily _x1; text and image
        // shapes fall through to their anchor.
        if (shape != null)
            return ((int) shape.getBounds().getX());
        else if (freeHand != null)
            return ((int) freeHand.getBounds().getX());
        else
            return _x1;
    }

    public int getY() {
        if (shape != null)
            return ((int) shape.getBounds().getY());
        else if (freeHand != null)
            return ((int) freeHand.getBounds().getY());
        else
            return _y1;
    }

    public void setTimeStamp(long tstamp) {
        timeStamp = tstamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void updateTimeStamp() {
        // Adds one per call, so the stamp counts updates made through this method.
        timeStamp++;
    }

    public void setClientName(String nam) {
        clientName = nam;
    }

    public String getClientName() {
        return clientName;
    }

    /**
     * Text method.
     */
    public void createShape(int x, int y, String txt, Font fnt, Color fntCol) {
        // Only the anchor and styling are stored; textBounds is not updated, so getBounds and
        // contains rely on a later setTextBounds.
        _x1 = x;
        _y1 = y;
        text = txt;
        textFont = fnt;
        fontColor = fntCol;
        type = GraphicShape.TEXT;
    }

    /**
     * Image method.
     */
    public void createShape(int x, int y, ImageIcon img) {
        _x1 = x;
        _y1 = y;
        // A new ImageIcon holds the same Image as img; a null img throws NullPointerException.
        image = new ImageIcon();
        image.setImage(img.getImage());
        type = GraphicShape.IMAGE;
    }

    /**
     * Create a new shape.
     *
     * For lines, x1,y1 is the start and x2,y2 the end point.
     * For ellipses and rectangles, the two points are opposite
     * corners. A freehand shape starts at x1,y1.
     */
    public void createShape(double x1, double y1, double x2, double y2,
                            GraphicShape shapeType, Color filColor) {
        // The style fields are stored first and the geometry is then built by the five-argument
        // createShape, as in the overloads below.
        fillColor = filColor;
        createShape(x1, y1, x2, y2, shapeType);
    }

    public void createShape(double x1, double y1, double x2, double y2,
                            GraphicShape shapeType, float borderSize, Color bordColor, Color filColor) {
        fillColor = filColor;
        borderWidth = borderSize;
        borderColor = bordColor;
        createShape(x1, y1, x2, y2, shapeType);
    }

    public void createShape(double x1, double y1, double x2, double y2,
                            GraphicShape shapeType, float borderSize, Color bordColor) {
        borderWidth = borderSize;
        borderColor = bordColor;
        createShape(x1, y1, x2, y2, shapeType);
    }

    public void createShape(double x1, double y1, double x2, double y2,
                            GraphicShape shapeType, float borderSize) {
        borderWidth = borderSize;
        createShape(x1, y1, x2, y2, shapeType);
    }

    public void createShape(double x1, double y1, double x2, double y2,
                            GraphicShape shapeType) {
        // The type is stored even when no geometry branch below matches it.
        type = shapeType;

        if (type == GraphicShape.FREEHAND) {
            // x2,y2 are ignored, and any earlier path is replaced.
            freeHand = new GeneralPath();
            freeHand.moveTo(x1, y1);
        } else if (type == GraphicShape.LINE) {
            shape = new Line2D.Double(x1, y1, x2, y2);
            // The casts truncate, so 10.7 becomes 10; clone, translate and scale rebuild the line
            // from these ints.
            _x1 = (int) x1;
            _y1 = (int) y1;
            _x2 = (int) x2;
            _y2 = (int) y2;
        }
        else {
            //Order the corners so that x1,y1 is the top-left one.
            if (x1 > x2) { double tmp = x1; x1 = x2; x2 = tmp; }
            if (y1 > y2) { double tmp = y1; y1 = y2; y2 = tmp; }

            // For example, corners 50,40 and 10,20 become x1=10, y1=20, x2=50, y2=40, giving a
            // width of 40 and a height of 20.
            if (type == GraphicShape.ELLIPSE || type == GraphicShape.FILLED_ELLIPSE) {
                shape = new Ellipse2D.Double(x1, y1, (x2 - x1), (y2 - y1));
            } else if (type == GraphicShape.RECTANGLE || type == GraphicShape.FILLED_RECTANGLE) {
                shape = new Rectangle2D.Double(x1, y1, (x2 - x1), (y2 - y1));
            }
        }
    }

    /**
     * Add a point to the freeHand shape.
     */
    public void addPoint(int x, int y) {
        // The first point starts the path and each later point adds a straight segment; the path
        // is never closed.
        if (freeHand == null) {
            freeHand = new GeneralPath();
            freeHand.moveTo(x, y);
        } else {
            freeHand.lineTo(x, y);
        }
    }

    /**
     * Translates the shape and all sub-points.
     */
    public void translate(double offsetX, double offsetY) {
        if (type == GraphicShape.FREEHAND) {
            AffineTransform at = new AffineTransform();
            at.translate(offsetX, offsetY);
            // freeHand must already exist for a FREEHAND shape.
            freeHand.transform(at);
        }
        else if (type == GraphicShape.IMAGE) {
            // The compound assignment converts back to int, so _x1=10 moved by 2.7 becomes 12.
            _x1 += offsetX;
            _y1 += offsetY;
        }
        else if (type == GraphicShape.LINE) {
            _x1 += offsetX;
            _y1 += offsetY;
            _x2 += offsetX;
            _y2 += offsetY;

            // The line is rebuilt from the truncated ints, so fractional offsets are lost.
            shape = new Line2D.Double(_x1, _y1, _x2, _y2);
        } else if (type == GraphicShape.TEXT) {
            _x1 += offsetX;
            _y1 += offsetY;
        }
        else {
            // The integer bounds are used, so fractional positions snap outward to whole pixels,
            // as in clone.
            double x1 = shape.getBounds().getX() + offsetX;
            double y1 = shape.getBounds().getY() + offsetY;
            double w = shape.getBounds().getWidth();
            double h = shape.getBounds().getHeight();

            if (type == GraphicShape.ELLIPSE || type == GraphicShape.FILLED_ELLIPSE) {
                shape = new Ellipse2D.Double(x1, y1, w, h);
            } else if (type == GraphicShape.RECTANGLE || type == GraphicShape.FILLED_RECTANGLE) {
                shape = new Rectangle2D.Double(x1, y1, w, h);
            }
        }
    }

    /**
     * Scales the shape and all sub-points.
     */
    public void scale(int widthScale, int heightScale) {
        // Arguments are percentages: 100 keeps a size, 50 halves it and 150 gives a factor of 1.5.
        double xScale = widthScale/100.0;
        double yScale = heightScale/100.0;

        if (type == GraphicShape.FREEHAND) {
            AffineTransform at = new AffineTransform();
            at.scale(xScale, yScale);
            freeHand.transform(at);
        } else if (type == GraphicShape.LINE) {
            // The start stays fixed and the end moves along each axis by its own percentage.
            _x2 = _x1 + (int) ((_x2 - _x1) * xScale);
            _y2 = _y1 + (int) ((_y2 - _y1) * yScale);

            // For example, start 10,10 and end 30,20 scaled by 50 and 200 give an end of 20,30:
            // 10+(int)(20*0.5) and 10+(int)(10*2.0).
            shape = new Line2D.Double(_x1, _y1, _x2, _y2);
        } else if (type == GraphicShape.IMAGE) {
            // The icon's position is kept and its size changes, so a 200x100 image at 50 percent
            // becomes 100x50.
            image.setImage(image.getImage().getScaledInstance((int) (image.getIconWidth() * xScale),
                    (int) (image.getIconHeight() * yScale), Image.SCALE_SMOOTH));
        }
        else {
            _x2 *= xScale;
            _y2 *= yScale;

			// The top-left corner stays fixed and only the width and height scale; bounds 10,20 of
			// size 40x30 at 150 and 100 become 10,20 of size 60x30.
			double x1 = shape.getBounds().getX();
			double y1 = shape.getBounds().getY();
			double w = shape.getBounds().getWidth();
			double h = shape.getBounds().getHeight();

			w *= xScale;
			h *= yScale;

			if (type == GraphicShape.ELLIPSE || type == GraphicShape.FILLED_ELLIPSE) {
				shape = new Ellipse2D.Double(x1, y1, w, h);
			} else if (type == GraphicShape.RECTANGLE || type == GraphicShape.FILLED_RECTANGLE) {
				shape = new Rectangle2D.Double(x1, y1, w, h);
			}
        }
    }

    /**
     * Shape interface methods.
     */
    public Rectangle getBounds() {
        // Other types not listed, including LINE, use the bounds of shape.
        if (type == GraphicShape.FREEHAND) {
            return freeHand.getBounds();
        }
        else if (type == GraphicShape.IMAGE)
        {
            // The image's size is read from the icon on each call, so it reflects any earlier
            // scale.
            return new Rectangle(_x1, _y1, image.getIconWidth(),
                                 image.getIconHeight());
        }
        else if (type == GraphicShape.TEXT)
        {
            // The stored object itself is returned, so a caller that changes it changes this
            // shape's bounds.
            return textBounds;
        }
        else {
            return shape.getBounds();
        }
    }

    public Rectangle2D getBounds2D() {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.getBounds2D();
        }
        else if (type == GraphicShape.IMAGE)
        {
            // Rectangle is a Rectangle2D, so the integer image bounds are returned as they are.
            return new Rectangle(_x1, _y1, image.getIconWidth(),
                                 image.getIconHeight());
        }
        else if (type == GraphicShape.TEXT)
        {
            return new Rectangle2D.Double(textBounds.getX(), textBounds.getY(),
                                          textBounds.getWidth(), textBounds.getHeight());
        }
        else {
            return shape.getBounds2D();
        }
    }

    public boolean contains(double x, double y) {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.contains(x, y);
        }
        else if (type == GraphicShape.LINE)
        {
            //This is a quick hack to determine if a point is
            //on the line. Check for point within bounds and
            //see if deviation is within tolerance.
            final int TOLERANCE = 3;

            // The test is vertical distance to the diagonal of the bounds: for 0,0 to 40,20 the
            // slope is 0.5, and point 20,11 gives left 11 and right 10, a difference of 1, so it
            // hits.
            Rectangle r = shape.getBounds();
            if (x >= r.getX() && x <= r.getX() + r.getWidth())
                if (y >= r.getY() && y <= r.getY() + r.getHeight()) {
                    double slope = r.getHeight() / r.getWidth();
                    double left = (y - r.getY());
                    double right = (x - r.getX())*slope;
                    // A rising line starts from the bottom of its box.
                    if ((_x2 - _x1) * (_y2 - _y1) < 0)
                        left = (r.getY() + r.getHeight() - y);
                    // Misses by 3 or more pixels, measured vertically, count as outside.
                    if (Math.abs(left - right) < TOLERANCE)
                        return true;
                }
            return false;
        } 
        else if (type == GraphicShape.IMAGE)
        {
            // Both edges are inclusive, so a point exactly at _x1 plus the icon width still hits.
            if (x >= _x1 && x <= _x1 + image.getIconWidth())
                if (y >= _y1 && y <= _y1 + image.getIconHeight())
                    return true;
            return false;
        }
        else if (type == GraphicShape.TEXT)
        {
            // This goes through getBounds, so it tests the stored textBounds.
            Rectangle r = getBounds();
            if (x >= r.getX() && x <= r.getX() + r.getWidth())
                if (y >= r.getY() && y <= r.getY() + r.getHeight())
                    return true;
            return false;
        }
        else {
            return shape.contains(x, y);
        }
    }

    public boolean contains(Point2D p) {
        double x = p.getX();
        double y = p.getY();

        if (type == GraphicShape.FREEHAND) {
            return freeHand.contains(p);
        }
        else if (type == GraphicShape.LINE)
        {
            // A line uses the tolerance test of contains(double,double).
            return contains(x, y);
        }
        else if (type == GraphicShape.IMAGE)
        {
            if (x >= _x1 && x <= _x1 + image.getIconWidth())
                if (y >= _y1 && y <= _y1 + image.getIconHeight())
                    return true;
            return false;
        }
        else if (type == GraphicShape.TEXT)
        {
            Rectangle r = getBounds();
            if (x >= r.getX() && x <= r.getX() + r.getWidth())
                if (y >= r.getY() && y <= r.getY() + r.getHeight())
                    return true;
            return false;
        }
        else {
            return shape.contains(p);
        }
    }

    public boolean intersects(double x, double y, double w, double h) {
        // Only FREEHAND is special-cased; every other type, including text and image, goes to
        // shape.
        if (type == GraphicShape.FREEHAND) {
            return freeHand.intersects(x, y, w, h);
        } else {
            return shape.intersects(x, y, w, h);
        }
    }

    public boolean intersects(Rectangle2D r) {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.intersects(r);
        } else {
            return shape.intersects(r);
        }
    }

    public boolean contains(double x, double y, double w, double h) {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.contains(x, y, w, h);
        } else {
            return shape.contains(x, y, w, h);
        }
    }

    public boolean contains(Rectangle2D r) {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.contains(r);
        } else {
            return shape.contains(r);
        }
    }

    public PathIterator getPathIterator(AffineTransform at) {
        // The outline comes from freeHand for FREEHAND and from shape for every other type.
        if (type == GraphicShape.FREEHAND) {
            return freeHand.getPathIterator(at);
        } else {
            return shape.getPathIterator(at);
        }
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        if (type == GraphicShape.FREEHAND) {
            return freeHand.getPathIterator(at, flatness);
        } else {
            return shape.getPathIterator(at, flatness);
        }
    }

}
