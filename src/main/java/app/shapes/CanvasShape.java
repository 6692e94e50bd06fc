package app.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Every shape in the Canvas will extend and implement
 * this class that represents the shape in Canvas
 *
 */
public abstract class CanvasShape {
	/**
	 * Paint object for drawing the shapes on the canvas
	 * default paint style is Paint.Style.FILL_AND_STROKE
	 */
    protected Paint paint;
  
    /**
     * Color of the stroke color of the shape
     */
    private int strokeColor = Color.BLACK;
    
    /**
     * optional shape name
     */
    private String name;
    /**
     * shape type
     */
    protected int type;
    
    /**
     * Supported dp and px units
     */
    protected static String[] units = {"dp", "px"};
    
    
    /**
     * Default constructor 
     */
    public CanvasShape() {
        // Every shape starts with a fill-and-stroke, dithered, anti-aliased paint.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Set the stroke color for the shape
     */
	protected final void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
        // With FILL_AND_STROKE the same color fills the shape and draws its outline.
        paint.setColor(this.strokeColor);
	}
	
	/**
	 * Set the name for the Shape
	 * @param name
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * Get the name of the Shape
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Returns the type of the CanvasShape
	 */
	public final int getType() {
	    // Subclasses set this in their constructor; LineShape uses 0.
	    return type;
	}

	/**
	 * Called when the CanvasView is laid out, with its measured size
	 * @param parentWidth
	 * @param parentHeight
	 */
	public abstract void layout(int parentWidth, int parentHeight);
	
	/**
	 * Called to draw the shape on the canvas
	 * @param canvas
	 */
	public abstract void onDraw(Canvas canvas);
}
