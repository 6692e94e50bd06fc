package app.shapes;

/**
 * The calls a canvas view offers its host.
 */
public interface CanvasHost {
	/**
	 * The canvas width the app gives.
	 */
	long getCanvasWidth();

	/**
	 * The canvas height the app gives.
	 */
	long getCanvasHeight();

	/**
	 * The tag under which the canvas logs.
	 */
	String getLogTag();

	/**
	 * Releases the canvas's shapes.
	 */
	void dispose();
}
