package valvonix;
import org.junit.Test;
public class ProbeTest {
	@Test public void probe() throws Exception {
		try { Char.gI().arrItemBag = new Item[40]; new LangLa_craft(GameSrc.gI()); System.out.println("craft ok"); } catch (Throwable t) { t.printStackTrace(); }
		try { DataCenter.gI().SkillTemplate = new SkillTemplate[]{new SkillTemplate()}; DataCenter.gI().aP = new Server(); new SkillSlotPanel(GameSrc.gI(), (short)0); System.out.println("ssp ok"); } catch (Throwable t) { t.printStackTrace(); }
		try { ArrayServer a = new ArrayServer(); a.nameServers="g"; Server s = new Server(); s.ip="127.0.0.1"; a.servers = new Server[]{s}; DataCenter.gI().arrayServers = new ArrayServer[]{a}; new LangLa_bp(null, GameSrc.gI(), 0); System.out.println("bp ok"); } catch (Throwable t) { t.printStackTrace(); }
		try { CheckVersionScreen.returnToLogin = true; new CheckVersionScreen(); System.out.println("cvs ok"); } catch (Throwable t) { t.printStackTrace(); }
	}
}
