/*
 * Turns a group's layer ids into copied layers appended to a caller's list, skipping ids that are
 * out of range or have no layer.
 */
package valvonix;

import java.util.Vector;

/** A group of appearance layers (indexes into DataCenter.layers). */
public class LangLa_Group {
	public short[] ids;

	/** Appends a copy of each layer, so callers may change the copies' mount fields. */
	public void appendLayers(Vector v) {
		LangLa_Layer[] layers = DataCenter.gI().layers;
		// Nothing is appended when either array is null.
		if (ids == null || layers == null) return;
		for (short id : ids)
			if (id >= 0 && id < layers.length && layers[id] != null) v.addElement(layers[id].copy());
	}
}
