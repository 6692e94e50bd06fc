/*
 * Renders the canvas widget to PNG files after each step of a short script, so its drawing can be
 * checked by eye rather than by assertions. run registers the canvas library in libraries under
 * its namespace, sets up the activity and a form, builds the widget from a props table, and
 * attaches its view at 400 x 300. It then sends each script call through call, which looks the
 * library up by namespace. Only when the library does not throw LuaError does call pass the widget
 * to show, which renders it and prints the ids left in shapesData. The step counter shared by
 * these calls numbers the files, so a refused call leaves no gap in the numbering.
 */
package app.shapes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.nl;
import com.solvavo.js.api.CanvasLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The project's start: plays the host's part. It starts the host's activity, creates the
 * canvas widget from its properties, shows it, and makes a script's calls to the canvas
 * library, writing the view to target/canvas-N.png after each call.
 * Run it with: mvn -q test -Dtest=CanvasExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasExample {
	/**
	 * Used for the layout params, the exact measure specs and the bitmap alike, so each PNG shows
	 * the view at exactly this size.
	 */
	private static final int WIDTH = 400;
	private static final int HEIGHT = 300;

	/**
	 * call looks the library up under the literal "voltmx.ui.Canvas", so getNameSpace must return
	 * that string; otherwise get gives null and call throws NullPointerException.
	 */
	private final Map<String, JSLibrary> libraries = new HashMap<String, JSLibrary>();
	/**
	 * Pre-incremented in show, so the first file written is canvas-1.png.
	 */
	private int step;

	@Test
	public void run() throws Exception {
		JSLibrary canvasLibrary = new CanvasLibrary();
		libraries.put(canvasLibrary.getNameSpace(), canvasLibrary);
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		nl form = new nl(new LuaTable());
		activity.setContentView(form.getWidget());

		LuaTable skin = table("backgroundColor", "#FFF3E0", "cornerRadius", 40.0);
		// The dashed line takes lineStyle 1.0 with a two-length lineStyleConfig. Numbers are
		// Doubles, as the script hands them over.
		LuaTable props = table("id", "canvas1", "skin", skin, "isVisible", true, "shapesData", list(
				line("diagonal", "10dp", "10dp", "90%", "90%", "#1565C0", "4px"),
				table("shapeid", "dashed", "shapeType", 0.0, "points", list(list("0px", "50%"), list("100%", "50%")),
						"strokeColor", "#C62828", "thickness", "3px", "lineStyle", 1.0,
						"lineStyleConfig", list("20px", "10px"))));
		ShapesCanvasWidget canvas = new ShapesCanvasWidget(props);
		((ViewGroup) form.getWidget()).addView(canvas.getWidget(), new FrameLayout.LayoutParams(WIDTH, HEIGHT));
		show(canvas, "created");

		call("addShapes", canvas, list(line("vertical", "50%", "0px", "50%", "100%", "#2E7D32", "6px")));
		call("updateShapes", canvas, list(table("shapeid", "dashed", "lineStyle", 0.0, "strokeColor", "#6A1B9A"),
				table("shapeid", "diagonal", "points", list(list("90%", "10%"), list("10%", "90%")))));
		call("removeShapes", canvas, list("vertical"));
		// A shape with no points. If the library refuses it with LuaError, call prints the code
		// and no PNG is written for this step.
		call("addShapes", canvas, list(table("shapeid", "nopoints", "shapeType", 0.0)));
		// After clear, shapesData is no longer a table, so show prints an empty id list "[]".
		call("clear", canvas);
	}

	/**
	 * args[0] must be the widget, because show casts it; the library receives the full argument
	 * array, widget included.
	 */
	private void call(String method, Object... args) throws Exception {
		try {
			libraries.get("voltmx.ui.Canvas").execute(method, args);
			show((ShapesCanvasWidget) args[0], method);
		} catch (LuaError e) {
			System.out.println(method + " refused: error " + e.getCode() + ": " + e.getMessage());
		}
	}

	private void show(ShapesCanvasWidget canvas, String what) throws Exception {
		// Runs the tasks posted to the main looper, so changes the widget queues there reach the
		// view before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View view = canvas.getWidget();
		// Measures and lays the view out itself at exactly 400 x 300, so percentage points resolve
		// against that size. For example, "50%" across gives x = 200.
		view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, WIDTH, HEIGHT);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// With GraphicsMode NATIVE, Robolectric draws real pixels into the bitmap.
		view.draw(new Canvas(bitmap));
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		File png = new File("target", "canvas-" + (++step) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality argument is ignored for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Object data = canvas.getProperty("shapesData");
		StringBuilder ids = new StringBuilder();
		if (data instanceof LuaTable) {
			for (Object shape : ((LuaTable) data).list) {
				// Every entry is expected to be a LuaTable; any other entry would throw
				// ClassCastException here.
				ids.append(' ').append(((LuaTable) shape).getTable("shapeid"));
			}
		}
		System.out.println(what + ": shapes [" + ids.toString().trim() + "] -> " + png);
	}

	private static LuaTable line(String id, String x1, String y1, String x2, String y2, String color, String thickness) {
		return table("shapeid", id, "shapeType", 0.0, "points", list(list(x1, y1), list(x2, y2)),
				"strokeColor", color, "thickness", thickness);
	}

	/**
	 * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, a
	 * later duplicate key overwrites the earlier one, and a null or LuaNil value leaves the key
	 * unset.
	 */
	static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	/**
	 * Fills only the array part, in argument order; used for shape lists, points and dash lengths.
	 */
	static LuaTable list(Object... values) {
		LuaTable table = new LuaTable();
		table.list.addAll(Arrays.asList(values));
		return table;
	}
}
