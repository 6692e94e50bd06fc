/*
 * Routes script calls made on the "voltmx.ui.Canvas" namespace to a ShapesCanvasWidget. execute
 * compares the method name against four names, checks the argument count and types, then passes
 * the LuaTable argument to the widget's append, update or remove method, or calls clearShapes. Bad
 * arguments raise LuaError code 11001, and a LuaError from appendShapes is rethrown with code
 * 6001. An unknown name matches no branch and returns null, as every successful call does.
 */
package com.solvavo.js.api;

import app.shapes.ShapesCanvasWidget;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Library class for Canvas
 */
public final class CanvasLibrary extends JSLibrary
{
	/*
	 * (non-Javadoc)
	 * @see com.solvavo.libintf.JSLibrary#getNameSpace()
	 */
	public final String getNameSpace()
	{
		return "voltmx.ui.Canvas";
	}
		
	private Object [] cachedArgs = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.solvavo.libintf.JSLibrary#execute(java.lang.String, java.lang.Object[])
	 */
	public final Object [] execute(String methodName, Object [] args)
	{
		// Interning makes the == comparisons below match the string literals by identity; without
		// it, equal names built at run time would match no branch.
		methodName = methodName.intern();

        if (methodName == "addShapes") {
        	// Two or more arguments pass, and any after the second are ignored.
        	if (null == args || args.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas addShapes() method", 11001);
            }
        	
        	if (!(args[0] instanceof ShapesCanvasWidget) ||
        			!(args[1] instanceof LuaTable)) {
        		throw new LuaError("Invalid type of arguments to Canvas addShapes() method", 11001);
        	}
        	
        	// Only addShapes wraps widget failures; updateShapes and removeShapes let a LuaError
        	// from the widget propagate unchanged.
        	try {
        		((ShapesCanvasWidget)args[0]).appendShapes((LuaTable)args[1]);
        	} catch (LuaError e) {
        		// for appendShapes failure throw proper error code
        		throw new LuaError(6001, "Invalid shapesData", e.getMessage());
            }
        	
        } else if (methodName == "updateShapes") {
        	if (null == args || args.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas updateShapes() method", 11001);
            }
        	
        	if (!(args[0] instanceof ShapesCanvasWidget) ||
        			!(args[1] instanceof LuaTable)) {
        		throw new LuaError("Invalid type of arguments to Canvas updateShapes() method", 11001);
        	}
        	
        	((ShapesCanvasWidget)args[0]).updateShapes((LuaTable)args[1]);
        	
        } else if (methodName == "removeShapes") {
        	if (null == args || args.length < 2) {
                throw new LuaError("Invalid number of arguments to Canvas removeShapes() method", 11001);
            }
        	
        	if (!(args[0] instanceof ShapesCanvasWidget) ||
        			!(args[1] instanceof LuaTable)) {
        		throw new LuaError("Invalid type of arguments to Canvas removeShapes() method", 11001);
        	}
        	
        	((ShapesCanvasWidget)args[0]).removeShapes((LuaTable)args[1]);
        	
        } else if (methodName == "clear") {
        	// Unlike the other methods, clear takes exactly one argument, so a second one is
        	// rejected.
        	if (null == args || args.length != 1) {
                throw new LuaError("Invalid number of arguments to Canvas clear() method", 11001);
            }
        	
        	if (!(args[0] instanceof ShapesCanvasWidget)) {
        		throw new LuaError("Invalid type of arguments to Canvas clear() method", 11001);
        	}
        	
        	((ShapesCanvasWidget)args[0]).clearShapes();
        }

		return null;
	}
}
