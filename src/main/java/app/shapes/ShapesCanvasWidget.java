package app.shapes;

import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.kx;
import com.solvavo.api.ui.nl;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * This class is responsible for creating the lua canvas.
 */

public final class ShapesCanvasWidget extends LuaWidget {

	private CanvasView shapeView;
	private LinkedHashMap<String, CanvasShape> shapesById;
	private HashMap<String, LuaTable> shapeTables;

	public ShapesCanvasWidget(final LuaTable props) {
		super(props, nl.th());
		shapeView = null;
		shapesById = new LinkedHashMap<String, CanvasShape>();
		shapeTables = new HashMap<String, LuaTable>();
	}

	public ShapesCanvasWidget(LuaTable parentTable, LuaTable segHeaderTable, LuaTable segRowDataTable) {
		super(0, (parentTable == null ? 0 : parentTable.map.size()) + (segHeaderTable == null ? 0 : segHeaderTable.map.size()) + (segRowDataTable == null ? 0 : segRowDataTable.map.size()), 1F, true);
		shapeView = null;
		shapesById = new LinkedHashMap<String, CanvasShape>();
		shapeTables = new HashMap<String, LuaTable>();
		
		// parentTable is dereferenced here, so unlike in the size sum above it must not be null.
		super.setTable(ATTR_WIDGET_ID, parentTable.getTable(ATTR_WIDGET_ID));
		super.init(parentTable, segHeaderTable, segRowDataTable);
		
		Object tempObj;
		if (((tempObj = parentTable.getTable(ATTR_WIDGET_SKIN))) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, tempObj);
		}
		if ((tempObj = parentTable.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, tempObj);
		}
		if ((tempObj = parentTable.getTable("shapesData")) != LuaNil.nil) {
			super.setTable("shapesData", tempObj);
		}
		
	}

	public View getWidget() {
		if(super.Vv != null){
			return super.Vv;
		}else if(super.amR == KONY_WIDGET_BACKUP) {
			shapeView = new CanvasView(KonyMain.getActContext());
			Object tempObj;
			if ((tempObj = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil
					&& (tempObj = CommonUtil.i(tempObj, 0)) != null) {
				boolean isVisible = (Boolean)tempObj;
				shapeView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
			}
			if ((tempObj = super.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
				shapeView.setSource(an.bm(tempObj));
			}
			// Shapes load before amR changes, so if loading throws, amR stays KONY_WIDGET_BACKUP.
			if ((tempObj = super.getTable("shapesData")) instanceof LuaTable) {
				loadShapes(tempObj);
			}
			amR = KONY_WIDGET_RESTORE;
			setWidgetEvents();
			if (KonyMain.dk) {
				setWidgetID(shapeView);
			}
		}
		super.Vv = shapeView;
		return super.Vv;
	}

	public LuaWidget getParent() {
		return super.ane;
	}

	@Override
	public int getWidth() {
		return super.ane.getWidth();
	}

	public Hashtable getProperties() {
		return new Hashtable();
	}

	public Object getProperty(String aAttributeName) {
		return super.getTable(aAttributeName);
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public String getType() {
		return "LuaCanvas";
	}

	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	public void setWidth(int aWidth) {
		
	}

	public void setWeight() {
		
	}

	public void setHeight(int aHeight) {
		
	}

	public void handleOrientationChange(int aWidth) {
		
	}

	@Override
	public void setVisibility(boolean aVisible) {
		// The value is always stored so getWidget can apply it later. The view is touched only
		// once restored.
		super.setTable(ATTR_WIDGET_ISVISIBLE, aVisible);
		if (super.amR == KONY_WIDGET_RESTORE) {
			shapeView.setVisibility(aVisible?View.VISIBLE:View.INVISIBLE);
		}
	}

	public void setEnabled(boolean aEnable) {
		
	}

	public void setFontColor(Object[] aColor) {
		
	}

	public void setFocus() {
		
	}

	@Override
	public String toString() {
		return "LuaCanvas: " + getTable(ATTR_WIDGET_ID);
	}

	

	
	/**
	 * Load shapes from the provided <code>Lua Table</code>.
	 * <p>
	 * Each shape definition is stored in a <code>shapesData</code> <code>Lua Table</code>
	 * and is validated and a {@link CanvasShape} object is created from its contents.
	 * </p>
	 * @param shapesData A list of <code>Lua Tables</code> containing shape attributes. 
	 */
	private void loadShapes(Object shapesData) {
		// New shapesData replaces the earlier shapes instead of merging, and duplicate ids are
		// checked against the cleared map.
		shapesById.clear();
		shapeTables.clear();
		try {
			addShapes((LuaTable)shapesData);
			shapeView.setShapes(shapesById);
		} catch (Exception e) {
			// On failure addShapes has already removed this batch, and the maps were cleared
			// above. The view is therefore given an empty map before the exception propagates,
			// never shapes from the previous data.
			shapeView.setShapes(shapesById);
			throw e;
		}
	}
	
	public void appendShapes(final LuaTable shapes) {
		//Add the shapes
		addShapes(shapes);
		
		//Add to the table after the shapes were successfully added to the shapesById map  
		Object tempObj;
		// The stored shapesData grows only after addShapes returned, so a rejected batch leaves it
		// unchanged. When shapesData is not a table, the shapes are tracked in the maps only.
		if ((tempObj = super.getTable("shapesData")) instanceof LuaTable) {
			((LuaTable)tempObj).list.addAll(shapes.list);
		}
		
		//Update the view
		if (super.amR == KONY_WIDGET_RESTORE) {
			KonyMain.a(new Runnable() {
				@Override
				public void run() {
					// amR is checked again inside the runnable. cleanup sets it to
					// KONY_WIDGET_BACKUP and nulls shapeView, and this guard keeps a runnable that
					// runs after cleanup away from the null view.
					if (amR == KONY_WIDGET_RESTORE) {
						shapeView.setShapes(shapesById);
						shapeView.requestLayout();
					}
				}
			});
		}
	}
	
	
	private void addShapes(final LuaTable shapes) {
		int size = shapes.list.size();
		if (size > 0) {
			Object tempObj;
			LuaTable currentShapeTable;
			CanvasShape currentShape;
			// Only ids added in this call are tracked, so a failure rolls back just this batch and
			// keeps shapes added earlier.
			Vector<String> addedShapeIds = new Vector<String>();
			for (int i = 0; i < size; i++) {
				if ((tempObj = shapes.list.elementAt(i)) instanceof LuaTable) {
					currentShapeTable = (LuaTable)tempObj;
					try {
						currentShape = createShape(currentShapeTable);
						if (currentShape != null) {
							addedShapeIds.add(currentShape.getName());
						}
					} catch (Exception e) {
						//Remove the shapes that were added and rethrow the exception
						for (String currentShapeId: addedShapeIds) {
							shapesById.remove(currentShapeId);
							shapeTables.remove(currentShapeId);
						}
						throw e;
					}
					if (currentShape != null) {
						// Each shape is put before the next is created, so createShape's duplicate
						// check also catches a repeated id within the same batch.
						shapesById.put(currentShape.getName(),currentShape);
						shapeTables.put(currentShape.getName(),currentShapeTable);
					}
					
				}
			}
		}
	}

	/**
	 * Validate the contents of the provided shapes table to create an {@link CanvasShape} object.
	 * <p>
	 * If the shape's definition is malformed, an {@link LuaError} is thrown.
	 * </p>
	 * 
	 * @param shapeTable The <code>Lua Table</code> describing the shape.
	 * @return A valid <a>CanvasShape</a> object.
	 */
	private CanvasShape createShape(final LuaTable shapeTable) {
		Object tempObj = shapeTable.getTable("shapeid");
		String id;
		if((tempObj = CommonUtil.i(tempObj, 2)) == null || (id=(String)tempObj).isEmpty()) {
			// the shape is invalid
			throw new LuaError(6001, "Invalid shapesData", 
					"shapesData does not have mandatory value shapeid");
		}
		if (shapesById.containsKey(id)) {
			//Duplicate shape ID found
			throw new LuaError(6002, "Invalid shapesData", 
					"shapesData has duplicate shape identifier " + id);
		}

		//Check the shapeType; only lines (type 0) are accepted
		if((tempObj = CommonUtil.i(shapeTable.getTable("shapeType"), 1)) != null
				&& ((Double)tempObj).intValue() == 0) {
			LineShape shape = new LineShape();
			if (!readLineProperties(shapeTable, shape)) {
				throw new LuaError(6001, "Invalid shapesData", 
						"shapesData does not have mandatory value points for shapeType line");
			}
			shape.setName(id);
			return shape;
		}
		//We found a null or invalid shape type.
		throw new LuaError(6001, "Invalid shapesData", 
				"shapesData does not have mandatory value shapeType");
	}
	


	/**
	 * Read the line properties parsing the points, stroke color, line style and thickness from 
	 * the provided <code>shapeTable</code> <code>Lua Table</code> when the values 
	 * are present and valid.
	 * <p>
	 * The points are mandatory; for the other properties defaults are used when
	 * they are missing or invalid.
	 * </p>
	 * @param shapeTable The <code>Lua Table</code> from which the line shape's values are read. 
	 * @param lineShape A {@link LineShape} object on which this method sets the relevant
	 * properties.
	 * @return <code>false</code> when the points are missing or invalid.
	 */
	private boolean readLineProperties(final LuaTable shapeTable, final LineShape lineShape) {
		//Points
		if (!readPoints(shapeTable, lineShape, null)) {
			//Points are mandatory
			return false;
		}

		//Stroke color
		if (!readStrokeColor(shapeTable, lineShape, null)) {
			//Draw the line with a default color (black).
			lineShape.setStrokeColor(Color.BLACK);
		}
		
		//Read line style and config
		if (!readLineStyle(shapeTable, lineShape, null)) {
			//Solid line
			lineShape.setDashStyle(0);
		} else if (lineShape.getDashStyle() == 1) {
			//Dashed line: read its config
			if (!readLineStyleConfig(shapeTable, lineShape, null)) {
				//Set a default one to continue
				LuaTable defaultConfig = new LuaTable();
				// Two "1px" entries satisfy the two-value minimum of readLineStyleConfig.
				defaultConfig.list.add("1px");
				defaultConfig.list.add("1px");
				lineShape.setDashData(defaultConfig);
			}
		}

		// Read thickness
		if (!readThickness(shapeTable, lineShape, null)) {
			lineShape.setStrokeWidth("1px");
		}
		
		// Once the points are valid this always succeeds. The other properties only fall back to
		// defaults.
		return true;
	}
	
	
	

	/**
	 * Reads the thickness; when <code>targetTable</code> is not null the accepted value is also stored in it.
	 */
	private static boolean readThickness(final LuaTable shapeTable, final LineShape targetShape, final LuaTable targetTable) {

		boolean isValid;
		Object tempObj;
		isValid = false;
		// Read thickness
		if((tempObj = CommonUtil.i(shapeTable.getTable("thickness"), 2))!= null && CommonUtil.a((String)tempObj, CanvasShape.units)) {
			targetShape.setStrokeWidth((String)tempObj);
			if (targetTable != null) {
				targetTable.setTable("thickness", tempObj);
			}
			isValid = true;
		}
		return isValid;
	
	}

	/**
	 * Reads the dash config; when <code>targetTable</code> is not null the accepted value is also stored in it.
	 * A config with less than two values is not valid.
	 */
	private static boolean readLineStyleConfig(final LuaTable shapeTable, final LineShape targetShape,
			final LuaTable targetTable) {

		Object tempObj;
		boolean isValidFormat;
 
		isValidFormat = true;
		if((tempObj = shapeTable.getTable("lineStyleConfig")) instanceof LuaTable) {
			LuaTable lineDashOptions = (LuaTable)tempObj;
			int sz = lineDashOptions.size();
			if (sz >= 2) {
				Enumeration<Object> objects = lineDashOptions.list.elements();
				while (objects.hasMoreElements()) {
					//String values must have a valid unit
					if ((tempObj = CommonUtil.i(objects.nextElement(), 2)) != null 
							&& !CommonUtil.a((String)tempObj, CanvasShape.units)) {
						isValidFormat = false;
						break;
					}
				}
				if (isValidFormat) {
					targetShape.setDashData(lineDashOptions);
					if (targetTable != null) {
						targetTable.setTable("lineStyleConfig", lineDashOptions);
					}
				}
			} else {
				isValidFormat = false;
			}
		} else {
			isValidFormat = false;
		}
		return isValidFormat;
		
	}

	/**
	 * Reads the line style (0 solid, 1 dashed); when <code>targetTable</code> is not null the accepted value is also stored in it.
	 */
	private static boolean readLineStyle(final LuaTable shapeTable, final LineShape targetShape,
			final LuaTable targetTable) {
		
		Object tempObj;
		boolean isValid;
		isValid = false;
		if ((tempObj = CommonUtil.i(shapeTable.getTable("lineStyle"), 1))!= null) {
			int lineStyle;
			// intValue truncates: 1.7 gives dashed, 2 is rejected and returns false.
			if ((lineStyle = ((Double)tempObj).intValue()) == 0) {
				targetShape.setDashStyle(0);
				isValid = true;
			} else if (lineStyle == 1) {
				targetShape.setDashStyle(1);
				isValid = true;
			}
			//else isValid = false
		}
		if (isValid && targetTable != null) {
			// The value stored is the one given by CommonUtil.i, not the truncated int.
			targetTable.setTable("lineStyle", tempObj);
		}
		return isValid;
	}

	/**
	 * Reads the stroke color; when <code>targetTable</code> is not null the accepted value is also stored in it.
	 */
	private static boolean readStrokeColor(final LuaTable shapeTable, final LineShape targetShape, final LuaTable targetTable) {
		
		Object tempObj;
		boolean isValid;
		isValid = false;
		// Only String values are considered. A parse exception turns into false, so the caller
		// falls back to black on creation or keeps the current color on update.
		if ((tempObj = shapeTable.getTable("strokeColor")) instanceof String) {
			try {
				targetShape.setStrokeColor(kx.aE((String)tempObj));
				isValid = true;
				if (targetTable != null) {
					targetTable.setTable("strokeColor", tempObj);
				}
			} catch (Exception e) {
				//The color could not be parsed
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Reads the two points; when <code>targetTable</code> is not null the accepted value is also stored in it.
	 */
	private boolean readPoints(final LuaTable shapeTable, final LineShape targetShape, final LuaTable targetTable) {
		boolean isValid;
		Object tempObj;
		LuaTable pointLuaTable = null;
		isValid = false;
		if ((tempObj = shapeTable.getTable("points")) instanceof LuaTable ) {
			pointLuaTable = (LuaTable) tempObj;
			
			if (pointLuaTable.size() == 2) {
				Enumeration<Object> objects = pointLuaTable.list.elements();
				while (objects.hasMoreElements() && (isValid = isPointPair(objects.nextElement())));
				
			}
			//else isValid = false
		}
		// The shape and targetTable change only when both points pass, so a bad update keeps the
		// old points.
		if (isValid) {
			if (targetTable != null) {
				targetTable.setTable("points", tempObj);
			}
			targetShape.setPoints(pointLuaTable);
		}
		return isValid;
	}

	
	/**
	 * Check if the provided object is a valid <code>Lua Table</code> with 2 string values.
	 */
	private static boolean isPointPair(Object testPair) {
		boolean isValid;
		if (isValid = testPair instanceof LuaTable) {
			LuaTable pair = (LuaTable)testPair;
			if (isValid = (pair.list.size() == 2)) {
				Object x = pair.list.elementAt(0);
				Object y = pair.list.elementAt(1);
				// Points are checked against CommonUtil.aHW, while thickness and dash values use
				// CanvasShape.units.
				if (((x = CommonUtil.i(x, 2)) == null)
						|| !CommonUtil.a((String)x, CommonUtil.aHW)) {
					//x is neither a string nor has a valid unit
					isValid = false;
				} else if (((y = CommonUtil.i(y, 2)) == null)
						|| !CommonUtil.a((String)y, CommonUtil.aHW)) {
					//y is neither a string nor has a valid unit
					isValid = false;
				}
			}
		}
		return isValid;
	}
	
	public void updateShapes(LuaTable shapes) {
		
		//Update the view if any of the shapes were changed and tracked in their corresponding LuaTables
		boolean shapeUpdated = false;
		
		int size = shapes.list.size();
		if (size > 0) {
			Object tempObj;
			LuaTable currentShapeTable;
			String id;
			CanvasShape currentShape;
			LuaTable shapeDataTable;
			for (int i = 0; i < size; i++) {
				// Entries that are not tables, lack a non-empty shapeid or name an unknown id are
				// skipped without error, unlike on creation.
				if (((tempObj = shapes.list.elementAt(i)) instanceof LuaTable) 
						&& ((tempObj = CommonUtil.i((currentShapeTable = (LuaTable)tempObj).getTable("shapeid"), 2))!= null
						&& !(id=(String)tempObj).isEmpty()) 
						&& (currentShape = shapesById.get(id)) != null) {
					// shapeDataTable is the same table object that sits in the shapesData list,
					// because addShapes stores the caller's table and appendShapes adds those same
					// objects. Writes through it therefore update the stored shapesData.
					shapeDataTable = shapeTables.get(id);
					
					//The shapeType may be omitted, otherwise it has to match; only lines can be updated
					if ((((tempObj = CommonUtil.i(currentShapeTable.getTable("shapeType"), 1)) == null)
							|| (((Double)tempObj).intValue() == currentShape.getType()))
							&& currentShape.getType() == 0) {
						LineShape lineShape = (LineShape)currentShape;
						
						//Read the values from the the shapeTable to set them on the lineShape and the shapeDataTable  
						boolean pointsUpdated = readPoints(currentShapeTable, lineShape, shapeDataTable);
						boolean strokeColorUpdated = readStrokeColor(currentShapeTable, lineShape, shapeDataTable);
						boolean lineStyleUpdated = readLineStyle(currentShapeTable, lineShape, shapeDataTable);
						boolean lineStyleConfigUpdated = false;
						
						// The style is tested after readLineStyle, so the config is read when the
						// line has just become dashed or already was.
						if (lineShape.getDashStyle() == 1) {
							lineStyleConfigUpdated = readLineStyleConfig(currentShapeTable, lineShape, shapeDataTable);
							// A default is set only when the shape has no dash data yet, such as a
							// line created solid and switched to dashed without a config. An
							// existing config is kept.
							if (!(lineStyleConfigUpdated) && lineShape.getDashData() == null) {
								//Set a default one to continue
								LuaTable defaultConfig = new LuaTable();
								defaultConfig.list.add("1px");
								defaultConfig.list.add("1px");
								lineShape.setDashData(defaultConfig);
								if (shapeDataTable != null) {
									shapeDataTable.setTable("lineStyleConfig", defaultConfig);
								}
							}
						}
					
						boolean thicknessUpdated = readThickness(currentShapeTable, lineShape, shapeDataTable);
						
						//Update view if any of the values were changed
						shapeUpdated |= (pointsUpdated || strokeColorUpdated
								|| lineStyleUpdated || lineStyleConfigUpdated || thicknessUpdated);
					}
				}
			}
			// The view is refreshed only if at least one property was accepted.
			if (shapeUpdated) {
				if (super.amR == KONY_WIDGET_RESTORE) {
					//Update the view
					KonyMain.a(new Runnable() {
						@Override
						public void run() {
							if (amR == KONY_WIDGET_RESTORE) {
								shapeView.setShapes(shapesById);
								shapeView.requestLayout();
							}
						}
					});
				}
			}
		}
	}

	
	public void removeShapes(LuaTable toRemoveIds) {
		int size = toRemoveIds.list.size();
		if (size > 0) {
			boolean shapeRemoved = false;
			Object shapeId;
			Object shapeData;
			Object shapesData;
			for (int i = 0; i < size; i++) {
				// Ids are used as given. An unknown or non-string id removes nothing.
				shapeId = toRemoveIds.list.elementAt(i);
				if ((shapesById.remove(shapeId)) != null) {
					//We don't create shapes with null shapeid as these will throw errors
					//So, this condition implies that the shapeData was not null
					shapeData = shapeTables.remove(shapeId);
					//The stored shapeData is also removed from the shapesData table
					if ((shapesData = super.getTable("shapesData")) instanceof LuaTable) {
						// The entry is found in the shapesData list through the table object kept
						// in shapeTables. This only works while both hold the same instance.
						((LuaTable)shapesData).list.remove(shapeData);
					}
					shapeRemoved = true;
				} //else shape could be non-existent
			}
			if (shapeRemoved) {
				if (super.amR == KONY_WIDGET_RESTORE) {
					//Update the view
					KonyMain.a(new Runnable() {
						@Override
						public void run() {
							if (amR == KONY_WIDGET_RESTORE) {
								shapeView.setShapes(shapesById);
								shapeView.requestLayout();
							}
						}
					});
				}
			}
		}
	}

	public void clearShapes() {
		super.setTable("shapesData", null);
		shapesById.clear();
		shapeTables.clear();
		if (super.amR == KONY_WIDGET_RESTORE) {
			KonyMain.a(new Runnable() {
				@Override
				public void run() {
					if (amR == KONY_WIDGET_RESTORE) {
						//Update the view
						shapeView.setShapes(shapesById);
						shapeView.requestLayout();
					}
				}
			});
		}
	}
	

	public LuaWidget getChildWidget(String aAttributeName) {
		return null;
	}

	@Override
	public void cleanup() {
		if (shapeView != null) {
			shapeView.dispose();
			shapeView = null;
		}
		shapesById.clear();
		shapeTables.clear();
		// Resetting amR keeps e and pending refresh runnables from using the now null shapeView.
		amR = KONY_WIDGET_BACKUP;
		
		super.cleanup();
	}

	@Override
	public void setTable(Object key, Object val) {
		super.setTable(key, val);
		if (amR == KONY_WIDGET_RESTORE) {
			k(key, val);
		}
	}

	@Override
	protected void e(final Object key, final Object val) {
		// Changes made before the view exists are only stored. getWidget reads them from the table
		// when it builds the view.
		if (amR == KONY_WIDGET_BACKUP) {
			return;
		}
		
		String interned;
		// The reference comparison relies on the key being interned here and on the names compared
		// being interned strings. A key that is not a String throws ClassCastException.
		if ((interned =((String)key).intern()) == ATTR_WIDGET_ISVISIBLE) {
			Object tempObj;
			if ((tempObj = CommonUtil.i(val, 0)) != null) {
				boolean isVisible = (Boolean)tempObj;
				shapeView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
			}
		} else if (interned == ATTR_WIDGET_SKIN) {
			if (val != null && val != LuaNil.nil) {
				shapeView.setSource(an.bm(val));
			} else {
				shapeView.setSource(null);
			}
		} else if (interned == "shapesData") {
			// Any non-table value, including null or nil, clears all shapes.
			if (val instanceof LuaTable) {
				loadShapes(val);
				shapeView.requestLayout();
			} else {
				clearShapes();
			}
		} else {
			super.e(interned, val);
		}
	}

	/**
	 * Clones the lua widget.
	 */
	public LuaWidget createClone() {
		ShapesCanvasWidget segWidget = new ShapesCanvasWidget(this);
		segWidget.copyProperties(this);
		segWidget.setSegUIWidgetType();
		Object tempObj; 
		if ((tempObj = CommonUtil.i(super.getTable(ATTR_WIDGET_ISVISIBLE), 0)) != null) {
			segWidget.setVisibility((Boolean)tempObj);
		}
		if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
			segWidget.swapLeftAndRightProperties();
        }
		return segWidget;
	}
	
}
