/*
 * Plain holder for one effect's fields; the constructor sets only id, and the other fields are
 * assigned directly.
 */
package valvonix;

public class EffectTemplate {
	public int id;
	public String name, detail;
	public int type;
	public short idIcon, idMob;

	public EffectTemplate(int id) {
		this.id = id;
	}
}
