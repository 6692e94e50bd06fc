package app.shapes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

/**
 * LineShape represents the simple line drawn on the canvas
 *
 */
public final class LineShape extends CanvasShape {
	/**
	 * Line start x coordinate
	 */
	private int startX;
	/**
	 * Line start y coordinate
	 */
	private int startY;
	/**
	 * Line end x coordinate
	 */
	private int endX;
	/**
	 * Line end y coordinate
	 */
	private int endY;
	/**
	 * Value 1 applies dashIntervals in layout; any other value draws the line solid.
	 */
	private int dashStyle = 0;
	private float[] dashIntervals;
	private LuaTable dashData;
	private LuaTable points;
	
	public LineShape() {
		type = 0;
	}
	/**
	 * @return the dashStyle
	 */
	public final int getDashStyle() {
		return dashStyle;
	}
	/**
	 * @param dashStyle the dashStyle to set
	 */
	public final void setDashStyle(int dashStyle) {
		this.dashStyle = dashStyle;
	}

	public final void setDashData(LuaTable dashTable) {
		dashData = dashTable;
		// Each interval is resolved with getPixelValue against base 0. When dash style is 1, this
		// must run before layout, which reads dashIntervals.
		int intervalCount = dashTable.list.size();
		dashIntervals = new float[intervalCount];
		for (int i = 0; i < intervalCount; i++) {
			Object dashInterval = dashTable.list.elementAt(i);
			dashIntervals[i] = CommonUtil.getPixelValue(dashInterval.toString(), 0);
		}
	}

	public final LuaTable getDashData() {
		return dashData;
	}
	/**
	 * @param strokeWidth the strokeWidth to set
	 */
	public final void setStrokeWidth(String strokeWidth) {
		// A stroke width that does not parse resolves against base -1.
		paint.setStrokeWidth(CommonUtil.getPixelValue(strokeWidth, -1));
	}
	/**
	 * @param points the points to set
	 */
	public final void setPoints(LuaTable points) {
		this.points = points;
	}
	/**
	 * Set the start and end points of the line - x and y coordinates
	 */
	@Override
	public final void layout(int parentWidth, int parentHeight) {
		String point;
		// start point coords
		LuaTable coords = (LuaTable) points.list.elementAt(0);
		point = (String) coords.list.elementAt(0);
		// returns pix value for the point
		startX = CommonUtil.getPixelValue(point, parentWidth);
		point = (String) coords.list.elementAt(1);
		startY = CommonUtil.getPixelValue(point, parentHeight);
		// end point coords
		coords = (LuaTable) points.list.elementAt(1);
		point = (String) coords.list.elementAt(0);
		endX = CommonUtil.getPixelValue(point, parentWidth);
		point = (String) coords.list.elementAt(1);
		endY = CommonUtil.getPixelValue(point, parentHeight);
		// check for dash interval style
		paint.setPathEffect(dashStyle == 1 ? new DashPathEffect(dashIntervals, 0) : null);
	}

	@Override
	public final void onDraw(Canvas canvas) {
	    // Uses the coordinates from the last layout; before the first layout they are all 0.
	    canvas.drawLine(startX, startY, endX, endY, paint);
	}
}
