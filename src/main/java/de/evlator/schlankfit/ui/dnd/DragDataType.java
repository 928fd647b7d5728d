/*
 * The int type keys used with DragData; only the ingredient type is defined.
 */
package de.evlator.schlankfit.ui.dnd;

public interface DragDataType {

	public static final int DRAG_DATA_TYPE_INGREDIENT = 1;

}
