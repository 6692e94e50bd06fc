/*
 * Robolectric tests that drive the canvas widget as the host and the script would. They check what
 * its view draws by replaying the draw into Recorder, a Canvas that logs each call as one text
 * line. Each test gets a fresh activity and form from startHost, and resetHost undoes the static
 * state a test may change: KonyMain.dk and the default locale. A widget is built from a props
 * table, its view is obtained with getWidget, and the main looper is idled so posted work runs.
 * draw then lays the view out and records it. The xhdpi qualifier gives a density of 2, so "10dp"
 * resolves to 20 px in the expected lines.
 */
package app.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static app.shapes.CanvasExample.list;
import static app.shapes.CanvasExample.table;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.nl;
import com.solvavo.js.api.CanvasLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the canvas widget, one test each, then the rules they rest on. The widget is
 * created from a props table as the host does, its view laid out at 200 x 100 px, and the
 * script calls go through CanvasLibrary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ShapesCanvasTest {
	/**
	 * JUnit makes a new test instance per test, so each test gets its own library.
	 */
	private final CanvasLibrary library = new CanvasLibrary();
	/**
	 * Captured when the test instance is made, before segmentRowClone switches to Arabic, so
	 * resetHost can restore it.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Set by startHost. hostQueries expects a widget created afterwards to report this form as its
	 * parent.
	 */
	private nl form;

	/** Records what a view draws. */
	private static final class Recorder extends Canvas {
		/**
		 * Draw calls in the order the view made them. Only lines, rectangles, rounded rectangles
		 * and clips are recorded; other calls go to Canvas unlogged.
		 */
		final List<String> ops = new ArrayList<String>();
		/**
		 * When true, clipPath throws instead of recording, to test how the widget copes with a
		 * failing clip.
		 */
		boolean failClip;

		@Override
		public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
			// Formats the line as "line x1,y1,x2,y2 #AARRGGBB width dashed|solid", rounding
			// coordinates to whole numbers. Locale.ROOT keeps the digits ASCII while
			// segmentRowClone has an Arabic default locale. Any DashPathEffect counts as dashed,
			// whatever its intervals.
			ops.add(String.format(Locale.ROOT, "line %.0f,%.0f,%.0f,%.0f #%08X %.0f %s", x1, y1, x2, y2,
					paint.getColor(), paint.getStrokeWidth(),
					paint.getPathEffect() instanceof DashPathEffect ? "dashed" : "solid"));
		}

		@Override
		public void drawRect(Rect rect, Paint paint) {
			// Only the colour is kept; the expected "rect" entries come from a plain colour
			// background.
			ops.add(String.format("rect #%08X", paint.getColor()));
		}

		@Override
		public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
			// A rounded background, drawn when the skin has a cornerRadius.
			ops.add(String.format("round #%08X", paint.getColor()));
		}

		@Override
		public boolean clipPath(Path path) {
			// Throws before recording, so a failed clip leaves no "clip" entry.
			if (failClip) {
				throw new IllegalStateException("clip failed");
			}
			ops.add("clip");
			return true;
		}
	}

	@Before
	public void startHost() {
		// The activity is set up first and the form's view becomes its content, so the form has a
		// laid-out width for hostQueries.
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		form = new nl(new LuaTable());
		activity.setContentView(form.getWidget());
	}

	@After
	public void resetHost() {
		// dk is static and would otherwise stay on for later tests after showCanvas turns it on.
		KonyMain.dk = false;
		Locale.setDefault(locale);
	}

	// Jobs

	@Test
	public void showCanvas() {
		// With the debug flag on, the view is expected to carry the widget id as its content
		// description.
		KonyMain.dk = true;
		ShapesCanvasWidget canvas = new ShapesCanvasWidget(table("id", "c1", "skin", table("backgroundColor", "#0000FF"),
				"isVisible", true, "shapesData", list(
						line("a", "10px", "20px", "50%", "100%"),
						line("b", "0px", "0px", "10dp", "10dp", "strokeColor", "#FF0000", "thickness", "3px",
								"lineStyle", 1.0, "lineStyleConfig", list("4px", "2px")))));
		// The background is drawn before the lines. Point "50%","100%" on 200 x 100 gives 100,100,
		// and "10dp" at density 2 gives 20. Unset colour, thickness and style give black, 1 and
		// solid.
		assertEquals(Arrays.asList("rect #FF0000FF", "line 10,20,100,100 #FF000000 1 solid",
				"line 0,0,20,20 #FFFF0000 3 dashed"), draw(canvas).ops);
		assertEquals("c1", canvas.getWidget().getContentDescription());
		assertEquals(View.VISIBLE, canvas.getWidget().getVisibility());
	}

	@Test
	public void addShapes() {
		// New shapes are expected after the existing one, in the order given, and shapesData grows
		// to 3.
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		call("addShapes", canvas, list(line("b", "0px", "0px", "2px", "2px"), line("c", "0px", "0px", "3px", "3px")));
		assertEquals(Arrays.asList("line 0,0,1,1 #FF000000 1 solid", "line 0,0,2,2 #FF000000 1 solid",
				"line 0,0,3,3 #FF000000 1 solid"), draw(canvas).ops);
		assertEquals(3, shapesData(canvas).size());
	}

	@Test
	public void updateShapes() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		call("updateShapes", canvas, list(table("shapeid", "a", "points", list(list("0px", "0px"), list("50%", "50%")),
				"strokeColor", "#FF0000", "thickness", "3px", "lineStyle", 1.0, "lineStyleConfig", list("4px", "2px"))));
		// "50%","50%" on 200 x 100 resolves to 100,50.
		assertEquals(Arrays.asList("line 0,0,100,50 #FFFF0000 3 dashed"), draw(canvas).ops);
		// Fetched once and checked again after the second update, so the test expects updates to
		// change this same table in place rather than replace it.
		LuaTable stored = (LuaTable) shapesData(canvas).list.get(0);
		assertEquals("#FF0000", stored.getTable("strokeColor"));
		assertEquals("3px", stored.getTable("thickness"));
		assertEquals(1.0, stored.getTable("lineStyle"));

		// A partial update: only lineStyle changes, and the earlier colour and thickness stay.
		call("updateShapes", canvas, list(table("shapeid", "a", "lineStyle", 0.0)));
		assertEquals(Arrays.asList("line 0,0,100,50 #FFFF0000 3 solid"), draw(canvas).ops);
		assertEquals(0.0, stored.getTable("lineStyle"));
	}

	@Test
	public void removeShapes() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"), line("b", "0px", "0px", "2px", "2px"));
		// An unknown id is expected to be ignored without an error.
		call("removeShapes", canvas, list("a", "unknown"));
		assertEquals(Arrays.asList("line 0,0,2,2 #FF000000 1 solid"), draw(canvas).ops);
		assertEquals(1, shapesData(canvas).size());
		assertEquals("b", ((LuaTable) shapesData(canvas).list.get(0)).getTable("shapeid"));
	}

	@Test
	public void clear() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		call("clear", canvas);
		assertTrue(draw(canvas).ops.isEmpty());
		// After clear, the property is nil, not an empty table.
		assertSame(LuaNil.nil, canvas.getProperty("shapesData"));
	}

	@Test
	public void changeShownCanvas() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		// Setting a property on the widget is expected to change the view at once, without idling
		// the looper. false maps to INVISIBLE, not GONE.
		canvas.setTable("isVisible", false);
		assertEquals(View.INVISIBLE, canvas.getWidget().getVisibility());
		canvas.setVisibility(true);
		assertEquals(View.VISIBLE, canvas.getWidget().getVisibility());

		canvas.setTable("skin", table("backgroundColor", "#00FF00"));
		// Replaces the whole shape list; "a" is not drawn any more.
		canvas.setTable("shapesData", list(line("b", "0px", "0px", "2px", "2px")));
		assertEquals(Arrays.asList("rect #FF00FF00", "line 0,0,2,2 #FF000000 1 solid"), draw(canvas).ops);

		// A nil skin drops the background, and a shapesData that is not a table is expected to
		// draw nothing rather than fail.
		canvas.setTable("skin", LuaNil.nil);
		canvas.setTable("shapesData", "none");
		assertTrue(draw(canvas).ops.isEmpty());
	}

	@Test
	public void roundedSkinClipsLines() {
		// The widget is never added to a form; draw builds and lays out its view on its own.
		LuaTable props = table("id", "c1", "skin", table("backgroundColor", "#00FF00", "cornerRadius", 8.0),
				"shapesData", list(line("a", "0px", "0px", "1px", "1px")));
		ShapesCanvasWidget canvas = new ShapesCanvasWidget(props);
		// A cornerRadius skin is expected to give a rounded background and a clip to its outline
		// before the lines are drawn.
		assertEquals(Arrays.asList("round #FF00FF00", "clip", "line 0,0,1,1 #FF000000 1 solid"), draw(canvas).ops);

		Recorder failing = new Recorder();
		failing.failClip = true;
		canvas.getWidget().draw(failing);
		// When clipping throws, the lines are still expected to be drawn, just unclipped.
		assertEquals(Arrays.asList("round #FF00FF00", "line 0,0,1,1 #FF000000 1 solid"), failing.ops);
		// The failure is expected to be logged under the tag "KonyCanvas" as the level 0, a colon
		// and the exception message.
		assertEquals("0: clip failed", ShadowLog.getLogsForTag("KonyCanvas").get(0).msg);
	}

	@Test
	public void segmentRowClone() {
		// Arabic is a right-to-left locale, so the clone is expected to swap its left and right
		// values.
		Locale.setDefault(new Locale("ar"));
		LuaTable template = table("id", "row", "skin", table("backgroundColor", "#00FF00"), "isVisible", false,
				"left", "10dp", "right", "0dp", "shapesData", list(line("a", "0px", "0px", "1px", "1px")));
		// The three-argument constructor makes a segment template: its props come from the
		// template table, with no parent.
		ShapesCanvasWidget segment = new ShapesCanvasWidget(template, null, new LuaTable());
		ShapesCanvasWidget clone = (ShapesCanvasWidget) segment.createClone();
		assertEquals("row", clone.getID());
		assertEquals("0dp", clone.getProperty("left"));
		assertEquals("10dp", clone.getProperty("right"));
		assertEquals(View.INVISIBLE, clone.getWidget().getVisibility());
		// The clone is expected to draw the template's skin and shapes.
		assertEquals(Arrays.asList("rect #FF00FF00", "line 0,0,1,1 #FF000000 1 solid"), draw(clone).ops);
	}

	@Test
	public void cleanupDisposesView() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		View first = canvas.getWidget();
		call("addShapes", canvas, list(line("b", "0px", "0px", "2px", "2px")));
		// cleanup drops the view, so the next getWidget builds a new one.
		canvas.cleanup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, canvas.getWidget());
		// The new view is expected to draw both shapes, including "b" added through the library
		// after creation, so shapes live in the widget's properties rather than in the view.
		assertEquals(Arrays.asList("line 0,0,1,1 #FF000000 1 solid", "line 0,0,2,2 #FF000000 1 solid"),
				draw(canvas).ops);
	}

	@Test
	public void canvasSizeFromAppProperties() {
		// Read by the widget through the app's long properties; in this build those come from Java
		// system properties.
		System.setProperty("CanvasWidth", "640");
		System.setProperty("CanvasHeight", "480");
		CanvasView view = (CanvasView) shown().getWidget();
		assertEquals(640, view.getCanvasWidth());
		assertEquals(480, view.getCanvasHeight());
	}

	@Test
	public void hostQueries() {
		ShapesCanvasWidget canvas = shown();
		// toString is expected to be the type, a colon and a space, then the id.
		assertEquals("LuaCanvas", canvas.getType());
		assertEquals("c1", canvas.getID());
		assertEquals("c1", canvas.getProperty("id"));
		assertEquals("LuaCanvas: c1", canvas.toString());
		assertSame(form, canvas.getParent());
		assertTrue(canvas.getWidth() > 0);
		// The view is expected to fill the form's full width once laid out.
		assertEquals(form.getWidget().getWidth(), canvas.getWidth());
	}

	// Rules

	@Test
	public void badShapeDataFails() {
		// Each entry must fail with 6001. In order: no shapeid, an empty shapeid, shapeType
		// removed by a nil value, shapeType 1.0, a single point, a coordinate "0" without a unit,
		// and a numeric coordinate instead of a string.
		LuaTable bad = list(table("shapeType", 0.0), table("shapeid", "", "shapeType", 0.0),
				line("x", "0px", "0px", "1px", "1px", "shapeType", LuaNil.nil),
				line("x", "0px", "0px", "1px", "1px", "shapeType", 1.0),
				table("shapeid", "x", "shapeType", 0.0, "points", list(list("0px", "0px"))),
				line("x", "0", "0px", "1px", "1px"), line("x", "0px", "0px", "1px", 1.0));
		for (Object shape : bad.list) {
			// Construction does not fail; assertError calls getWidget, which is where the data is
			// checked.
			assertError(6001, new ShapesCanvasWidget(table("id", "c1", "shapesData", list(shape))));
		}
		// Two shapes with the same id fail with 6002 instead.
		assertError(6002, new ShapesCanvasWidget(table("id", "c1", "shapesData",
				list(line("x", "0px", "0px", "1px", "1px"), line("x", "0px", "0px", "1px", "1px")))));

		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"));
		for (Object shape : new Object[] {table("shapeType", 0.0), line("a", "0px", "0px", "1px", "1px")}) {
			try {
				// Valid "b" comes first and the bad shape second. The whole call is expected to be
				// refused with 6001, even when the bad shape only repeats the existing id "a".
				call("addShapes", canvas, list(line("b", "0px", "0px", "2px", "2px"), shape));
				fail();
			} catch (LuaError e) {
				assertEquals(6001, e.getCode());
			}
		}
		// Succeeding here, with no duplicate-id error, shows that the refused calls added nothing,
		// not even the valid "b".
		call("addShapes", canvas, list(line("b", "0px", "0px", "2px", "2px")));
		assertEquals(2, shapesData(canvas).size());
		assertEquals(2, draw(canvas).ops.size());
	}

	@Test
	public void libraryChecksArguments() {
		ShapesCanvasWidget canvas = shown();
		// Each of these methods must reject, with 11001, a missing shape list, a list that is a
		// string, and a first argument that is not a widget.
		for (String method : new String[] {"addShapes", "updateShapes", "removeShapes"}) {
			assertLibraryError(method, canvas);
			assertLibraryError(method, canvas, "ids");
			assertLibraryError(method, new LuaTable(), new LuaTable());
		}
		// clear takes the widget alone; an extra argument or a string instead of the widget gives
		// 11001.
		assertLibraryError("clear", canvas, new LuaTable());
		assertLibraryError("clear", "canvas");
	}

	@Test
	public void updateSkipsWhatItCannotApply() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px"), line("b", "0px", "0px", "2px", "2px"));
		// None of these entries applies. The first is not a table; the second has an unknown id;
		// the third changes shapeType; the fourth has an invalid colour, a thickness without a
		// unit, lineStyle 2.0 and a single point. They are skipped without an error.
		call("updateShapes", canvas, list("a", table("shapeid", "unknown", "strokeColor", "#FF0000"),
				table("shapeid", "a", "shapeType", 1.0, "strokeColor", "#FF0000"),
				table("shapeid", "a", "strokeColor", "nocolor", "thickness", "3", "lineStyle", 2.0,
						"points", list(list("0px", "0px")))));
		// Nothing was applied, so nothing may be posted to the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		call("updateShapes", canvas, list(table("shapeid", "a", "lineStyle", 1.0),
				table("shapeid", "b", "lineStyle", 1.0, "lineStyleConfig", list("4px"))));
		assertEquals(Arrays.asList("line 0,0,1,1 #FF000000 1 dashed", "line 0,0,2,2 #FF000000 1 dashed"),
				draw(canvas).ops);
		for (Object stored : shapesData(canvas).list) {
			// A dashed style with no lineStyleConfig, or with only one length, is expected to be
			// stored with the lengths "1px","1px".
			assertEquals(Arrays.asList("1px", "1px"), ((LuaTable) ((LuaTable) stored).getTable("lineStyleConfig")).list);
		}
	}

	@Test
	public void pointsResolveAgainstViewSize() {
		ShapesCanvasWidget canvas = shown(line("a", "5dp", "7px", "25%", "50%"));
		// x resolves against the width and y against the height: 5dp × 2 = 10, 7px stays 7, 25% of
		// 200 = 50 and 50% of 100 = 50.
		assertEquals(Arrays.asList("line 10,7,50,50 #FF000000 1 solid"), draw(canvas).ops);
	}

	@Test
	public void oneValueDashConfigGivesDefaultDashes() {
		ShapesCanvasWidget canvas = shown(line("a", "0px", "0px", "1px", "1px", "lineStyle", 1.0,
				"lineStyleConfig", list("4px")));
		assertEquals(Arrays.asList("line 0,0,1,1 #FF000000 1 dashed"), draw(canvas).ops);
	}

	// Helpers

	private ShapesCanvasWidget shown(LuaTable... shapes) {
		// Passes no parent, so the widget takes the form startHost created. Calling getWidget
		// builds the view, and idling runs what creation posted.
		ShapesCanvasWidget canvas = new ShapesCanvasWidget(table("id", "c1", "shapesData", list((Object[]) shapes)));
		canvas.getWidget();
		shadowOf(Looper.getMainLooper()).idle();
		return canvas;
	}

	private Recorder draw(ShapesCanvasWidget canvas) {
		// Idles first, so updates queued by earlier calls reach the view before it is measured.
		shadowOf(Looper.getMainLooper()).idle();
		View view = canvas.getWidget();
		// Lays the view out at exactly 200 x 100, the size all percentages in the expectations
		// resolve against.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		// A Canvas without a bitmap; the overrides record calls and draw nothing.
		Recorder recorder = new Recorder();
		view.draw(recorder);
		return recorder;
	}

	private void call(String method, Object... args) {
		// Any LuaError from the library reaches the test.
		library.execute(method, args);
	}

	private void assertLibraryError(String method, Object... args) {
		try {
			call(method, args);
			fail(method);
		} catch (LuaError e) {
			// 11001 is the code the library is expected to use for bad call arguments.
			assertEquals(11001, e.getCode());
		}
	}

	private static void assertError(int code, ShapesCanvasWidget canvas) {
		try {
			// getWidget is where shape data is checked, so the expected error must come from here.
			canvas.getWidget();
			fail();
		} catch (LuaError e) {
			assertEquals(code, e.getCode());
		}
	}

	private static LuaTable shapesData(ShapesCanvasWidget canvas) {
		// Throws ClassCastException when shapesData is nil, as after clear; tests call it only
		// while shapes exist.
		return (LuaTable) canvas.getProperty("shapesData");
	}

	/**
	 * x2 and y2 take any Object so a numeric coordinate can be tested. The extra key/value pairs
	 * are set after the defaults, so they override them, and a LuaNil value removes a default such
	 * as shapeType.
	 */
	private static LuaTable line(String id, String x1, String y1, Object x2, Object y2, Object... more) {
		LuaTable line = table("shapeid", id, "shapeType", 0.0, "points", list(list(x1, y1), list(x2, y2)));
		for (int i = 0; i < more.length; i += 2) {
			line.setTable(more[i], more[i + 1]);
		}
		return line;
	}
}
