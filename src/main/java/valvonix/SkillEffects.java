/*
 * Draws skill icons on hotbar buttons and collects the image ids a skill's animation uses, so they
 * can be requested ahead of time. Images follows a skill's animation in DataCenter.K through
 * sequences in L, image frames in J and projectiles in I. WarmHotbar requests the union of these
 * ids for the hotbar's learned skills.
 */
package valvonix;

import java.util.HashSet;
import java.util.Set;

public final class SkillEffects {
	public static boolean DrawHotbar(Graphics graphics, LangLa_Button button) {
		if (!(button.owner instanceof GameSrc)) return false;
		// Hotbar button ids start at 1021
		int slot = button.id - 1021;
		// Returns false and draws nothing for buttons outside the visible slots or for slots with
		// no skill.
		if (slot < 0 || slot >= SkillHotbar.Count()) return false;
		Skill skill = SkillHotbar.Get(slot);
		if (skill == null) return false;
		int zoom = DataCenter.gI().zoomLevel;
		// Templates 41 to 45 get frame image 460 behind the icon and a one-pixel inset.
		boolean framed = skill.idTemplate >= 41 && skill.idTemplate <= 45;
		if (framed) {
			mImage frame = LangLa_ImageCache.get(460);
			if (frame != null && frame.width > 1 && frame.height > 1)
				graphics.drawRegion(frame, 0, 0, frame.width, frame.height, 0, 0, 0, button.width * zoom, button.height * zoom, 20);
		}
		mImage icon = LangLa_ImageCache.get(button.icon);
		if (icon != null && icon.width > 1 && icon.height > 1) {
			int inset = framed ? 1 : 0;
			int width = (button.width - 2 * inset) * zoom, height = (button.height - 2 * inset) * zoom;
			// The icon is scaled to fit the box while keeping its aspect ratio. Example: a framed
			// 24x24 button at zoom 2 with a 32x16 icon gives a 44x44 box and a scale of 1.375. The
			// icon is drawn at size 44x22 at position (1, 6), with the offset in unzoomed units.
			float scale = Math.min((float) width / icon.width, (float) height / icon.height);
			int w = Math.max(1, Math.round(icon.width * scale)), h = Math.max(1, Math.round(icon.height * scale));
			graphics.drawRegion(icon, 0, 0, icon.width, icon.height, button.transform,
					(button.width - w / zoom) / 2, (button.height - h / zoom) / 2, w, h, 20);
		}
		return true;
	}
	private static void sequence(DataCenter data, int id, Set<Short> images) {
		// Ids of 0 or below, out-of-range ids and null entries are skipped at every level, so only
		// positive image ids are collected.
		if (id <= 0 || data.L == null || id >= data.L.length || data.L[id] == null || data.L[id].b == null) return;
		for (LangLa_SequenceEvent event : data.L[id].b) {
			if (event == null || event.a < 0 || data.J == null
					|| event.a >= data.J.length || data.J[event.a] == null || data.J[event.a].b == null) continue;
			for (LangLa_ImageFrame frame : data.J[event.a].b) if (frame != null && frame.a > 0) images.add(Short.valueOf(frame.a));
		}
	}
	public static Set<Short> Images(short skill) {
		DataCenter data = DataCenter.gI();
		Set<Short> images = new HashSet<Short>();
		LangLa_SkillAnimation animation = data.K == null ? null : data.K.get(Short.valueOf(skill));
		if (animation == null || animation.d == null) return images;
		sequence(data, animation.b, images);
		for (LangLa_AnimationFrame[] mode : animation.d) {
			if (mode == null) continue;
			for (LangLa_AnimationFrame frame : mode) {
				if (frame == null) continue;
				sequence(data, frame.c, images);
				if (frame.f <= 0 || data.I == null
						|| frame.f >= data.I.length || data.I[frame.f] == null) continue;
				LangLa_Projectile projectile = data.I[frame.f];
				if (projectile.g != null) for (short id : projectile.g) if (id > 0) images.add(Short.valueOf(id));
				if (projectile.h != null) for (short[] trail : projectile.h)
					if (trail != null) for (short id : trail) if (id > 0) images.add(Short.valueOf(id));
			}
		}
		return images;
	}
	public static void WarmHotbar() {
		Set<Short> images = new HashSet<Short>();
		for (int slot = 0; slot < SkillHotbar.Count(); slot++) {
			Skill skill = SkillHotbar.Get(slot);
			// Skills with level 0 are skipped. The set keeps each image id once, even when several
			// skills share it.
			if (skill != null && skill.level > 0) images.addAll(Images(skill.idTemplate));
		}
		for (short id : images) LangLa_ImageCache.reqestIconChar(id);
	}
}
