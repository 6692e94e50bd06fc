package app.shapes;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetSkin;
import com.solvavo.api.ui.SkinnableView;
import com.solvavo.api.util.RoundedBackgroundDrawable;
import com.solvavo.api.util.PropertyUtil;

import java.util.LinkedHashMap;

/**
 * Custom View class that implements <code>SkinnableView</code> interface
 * This is a View which represents the Canvas, 
 * onDraw method sets the background and draws all the shapes
 *
 */
public final class CanvasView extends View implements SkinnableView, CanvasHost
{
	/**
	 * source for Canvas view
	 */
	private WidgetSkin source;
	/**
	 * background drawable
	 */
	private Drawable background;
	/**
	 * list of CanvasShapes
	 */
    private LinkedHashMap<String, CanvasShape> shapes = new LinkedHashMap <String, CanvasShape>();
    
    /**
     * Constructor for the CanvasView with Kony Activity
     * @param activity
     */
    public CanvasView(final KonyMain activity) {
		super(activity);
	}

    /**
     * Set the source for the CanvasView
     * @param skin
     */
    public final void setSource(WidgetSkin skin) {
    	this.source = skin;
        if(this.source != null) {
            this.background = this.source.getBackgroundDrawable();
            // The rounded drawable is flagged for canvas use, since onDraw later clips to its
            // path.
            if (this.background instanceof RoundedBackgroundDrawable) {
                ((RoundedBackgroundDrawable) this.background).setCanvasBackground(true);
            }
        } else {
            // A null skin drops any previous background, so nothing is painted behind the shapes.
            this.background = null;
        }
    }
    
    /**
     * Set the shapes for the CanvasView
     * @param shapes
     */
    public final void setShapes(LinkedHashMap<String, CanvasShape> shapes) {
    	// The entries are copied into this view's own map, so later changes to the caller's map
    	// are not seen. Insertion order is kept, which is the draw order: later shapes paint over
    	// earlier ones.
    	this.shapes.clear();
    	this.shapes.putAll(shapes);
    }
	
    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		// Shapes are resolved against the measured size before super.onLayout, so coordinates are
		// ready before the next onDraw.
		int width = getMeasuredWidth();
	    int height = getMeasuredHeight();
		// update all shapes with the measured size
	    if (shapes.size() > 0) {
	        for (CanvasShape shape : shapes.values()) {
	            shape.layout(width, height);
	        }
	    }
		super.onLayout(changed, left, top, right, bottom);
	}
    
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		// Render the Canvas in software
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// The background is painted before the clip is applied, so the clip limits only the shapes
		// to the rounded outline.
		if (background != null) {
			background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
			background.draw(canvas);
			if (background instanceof RoundedBackgroundDrawable) {
				RoundedBackgroundDrawable rbgDrawable = (RoundedBackgroundDrawable) background;
				Path rectPath = rbgDrawable.getClipPath();
				try {
					canvas.clipPath(rectPath);
				} catch (Exception e) {
					// A failed clip is only logged, and the shapes are then drawn unclipped.
					KonyApplication.getKonyLoggerInstance().log(0, "KonyCanvas", ""+e.getMessage());
				}
			}
		}

		// Draw shapes in requested positions
	    if (shapes.size() > 0) {
	        // Shapes draw in map insertion order.
	        for (CanvasShape shape : shapes.values()) {
	            shape.onDraw(canvas);
	        }
	    }
	    super.onDraw(canvas);
	}

	/**
	 * The size comes from a property, not from the view's measured size.
	 */
	public final long getCanvasWidth() {
		return PropertyUtil.getLongProperty("CanvasWidth");
	}

	public final long getCanvasHeight() {
		return PropertyUtil.getLongProperty("CanvasHeight");
	}

	/**
	 * After dispose the map is null, so any later setShapes, onLayout or onDraw throws.
	 */
	public final void dispose() {
		shapes.clear();
	    shapes = null;
	}

	public final String getLogTag() {
		return "KonyCanvas";
	}
}
