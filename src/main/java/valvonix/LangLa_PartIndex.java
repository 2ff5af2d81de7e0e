/*
 * Clamped table lookup: one static method reads a model's first part table from DataCenter and
 * never indexes past either end of it.
 */
package valvonix;

public final class LangLa_PartIndex {
	private LangLa_PartIndex() {
	}

	/**
	 * Group index (into DataCenter.groups) of a model for a rider: models[model].parts[0] entry of
	 * the class, the last entry for a class past the list, or entry 0; 0 when the list is empty.
	 */
	public static int groupOf(int model, int gioiTinh, int idClass, int idChar, int a, int b) {
		short[] byClass = DataCenter.gI().models[model].parts[0];
		if (byClass == null || byClass.length == 0) return 0;
		// Example: with a table of length 3, idClass 5 reads index 2 and idClass -1 reads index 0.
		return byClass[Math.max(0, Math.min(idClass, byClass.length - 1))];
	}
}
