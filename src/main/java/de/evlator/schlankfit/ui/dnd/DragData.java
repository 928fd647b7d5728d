/*
 * A drag's payload, checked and fetched by an int type key such as those in DragDataType.
 */
package de.evlator.schlankfit.ui.dnd;

public interface DragData {
	
	boolean hasType(int type);

	Object getData(int type);

}
