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
			// The URL ends with DataCenter.a(name) + 1, a slash and the asset name.
			String url = DataCenter.gI().aU + DataCenter.gI().aY + ((DataCenter.a(asset.d) + 1) + "/") + asset.d;
			int version = AssetArchive.install(url, asset.d, asset.b, new File(Binary.a));
			if (asset.d.contains("Client"))
			{
				LangLa_ImageCache.reloadClient();
			}
			else if (asset.d.contains("Char"))
			{
				LangLa_ImageCache.reloadChar();
			}
			else if (asset.d.contains("font"))
			{
				mFont.a();
			}
			// Version and format 3 are stored only after install and reload succeed, so a failure
			// leaves the old record.
			Binary.writeInt("arr_check_" + asset.a, version);
			Binary.writeInt("arr_asset_format_" + asset.a, 3);
			asset.f = true;
			CheckVersionScreen.b(screen);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			CheckVersionScreen.a(screen);
			CheckVersionScreen.c(screen).clear();
			CheckVersionScreen.d = true;
		}
	}

}
