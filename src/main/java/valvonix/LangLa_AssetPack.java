package valvonix;

/** One asset pack of checkpc.txt ("key;name;length"). */
public class LangLa_AssetPack {
	/** Key suffix of the stored records arr_check_<a> and arr_asset_format_<a>. */
	public String key;
	/** Expected zip length in bytes. */
	public int size;
	/** File name, e.g. Client1.zip; its prefix picks the reload and the image prefix. */
	public String name;
	/** Installed. */
	public boolean installed;
}
