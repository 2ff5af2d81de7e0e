/*
 * Downloads one asset pack on a worker thread and installs it into the cache directory. It then
 * reloads the matching images or fonts, records the pack as installed and tells the screen. Any
 * failure stops the whole queue and sets CheckVersionScreen.downloadFailed.
 */
package valvonix;

import java.io.File;

public class LangLa_AssetDownload implements Runnable
{
	public LangLa_AssetPack asset;

	public CheckVersionScreen screen;


	public LangLa_AssetDownload(CheckVersionScreen screen, LangLa_AssetPack asset)
	{
		this.screen = screen;
		this.asset = asset;
	}

	@Override
	public void run()
	{
		try
		{
			// The URL ends with DataCenter.assetVariant(name) + 1, a slash and the asset name.
			String url = DataCenter.gI().dataUrl + DataCenter.gI().assetPath + (DataCenter.assetVariant(asset.name) + 1) + "/" + asset.name;
			// The byte count install returns is what gets stored as arr_check_<key>.
			int downloadedBytes = AssetArchive.install(url, asset.name, asset.size, new File(Binary.cachePath));
			// The checks run in order, so a name containing both "Client" and "Char" reloads only
			// the client images; a name matching none reloads nothing.
			if (asset.name.contains("Client"))
			{
				LangLa_ImageCache.reloadClient();
			}
			else if (asset.name.contains("Char"))
			{
				LangLa_ImageCache.reloadChar();
			}
			else if (asset.name.contains("font"))
			{
				mFont.reload();
			}
			// Size and format 3 are stored only after install and reload succeed, so a failure
			// leaves the old record.
			Binary.writeInt("arr_check_" + asset.key, downloadedBytes);
			Binary.writeInt("arr_asset_format_" + asset.key, 3);
			asset.installed = true;
			CheckVersionScreen.installed(screen);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			CheckVersionScreen.failed(screen);
			// Clearing the queue stops the packs still waiting, so one failure ends the whole
			// download run.
			CheckVersionScreen.queue(screen).clear();
			CheckVersionScreen.downloadFailed = true;
		}
	}

}
