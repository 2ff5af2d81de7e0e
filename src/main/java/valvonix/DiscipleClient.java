/*
 * Keeps the client copy of the player's disciple in the static Current and exchanges command -119
 * messages with the server. Each message carries a sub-type byte and an owner entity id. Query
 * sends a load request and raises Loading. Read decodes each reply into a copy of Current,
 * validates it, and publishes it only after the whole message is consumed, then refreshes
 * whichever disciple panel is open. Panels read results through Avatar, Slotted, SlotLabels and
 * LoadStatus, and Reset returns everything to an empty state.
 */
package valvonix;

import java.io.IOException;
import java.util.HashSet;

public final class DiscipleClient {
	/**
	 * Copy is shallow: arrays and Avatar are shared with the original. Read therefore assigns
	 * fresh arrays instead of writing into existing ones, which leaves Current intact until the
	 * new state is published.
	 */
	public static final class State implements Cloneable {
		public Char Avatar;
		public int[] Potential = new int[4];
		public int[] Training = new int[10];
		public long TrainingEnd;
		public int PotentialPoints, SkillPoints, ActiveSkill, Action, Share;
		public Skill[] Skills = new Skill[0];
		/**
		 * The five skill slots hold template ids, with -1 marking an empty slot.
		 */
		public int[] SkillSlots = new int[]{-1, -1, -1, -1, -1};
		/**
		 * Becomes true only when a type 12 reply is accepted.
		 */
		public boolean SlotsKnown;
		public SkillClan[] Beasts = new SkillClan[0];
		public int[] Offense = new int[17];
		public int[] Defense = new int[18];
		public String LoadError;

		public State Copy() {
			try {
				return (State) super.clone();
			} catch (CloneNotSupportedException error) {
				throw new AssertionError(error);
			}
		}
	}

	public static State Current = new State();
	public static boolean Received;
	public static boolean Loading;

	private static long queryTime;

	public static void Reset() {
		Current = new State();
		Received = false;
		Loading = false;
	}

	/**
	 * Builds only the shared header; each caller appends its own payload and sends. The
	 * IOException is rethrown unchecked, so callers need no handler for it.
	 */
	public static Message Request(int type) {
		try {
			Message message = new Message((byte) -119);
			message.writeByte(type);
			message.writeInt(Char.gI().idEntity);
			return message;
		} catch (IOException error) {
			throw new IllegalStateException(error);
		}
	}

	/**
	 * Does nothing when the feature is off. queryTime feeds the timeout text in LoadStatus.
	 */
	public static void Query() {
		if (!NativeFeatures.Disciple()) {
			return;
		}
		Loading = true;
		queryTime = Utlis.time();
		Message message = Request(0);
		try {
			message.writeByte(0);
		} catch (IOException error) {
			throw new IllegalStateException(error);
		}
		message.send();
		if (DataCenter.gI().currentScreen.activePanel instanceof DisciplePanel) {
			((DisciplePanel) DataCenter.gI().currentScreen.activePanel).Refresh();
		}
	}

	/**
	 * Picks a message in priority order. Loading comes first, switching to the reload hint once
	 * more than 8000 Utlis.time units pass since Query. Next comes a stored LoadError, then
	 * whether any load reply has arrived.
	 */
	public static String LoadStatus() {
		return Loading
				? Utlis.time() - queryTime > 8000
						? "Chưa nhận được dữ liệu đệ tử. Bấm Tải lại."
						: "Đang tải dữ liệu đệ tử..."
				: Current.LoadError != null ? Current.LoadError
						: Received ? "Bạn chưa có đệ tử." : "Đang chờ dữ liệu đệ tử...";
	}

	/**
	 * Requires level above 0, an active skill, and a template id outside the fixed exclusion list.
	 */
	public static boolean AttackSkill(Skill skill) {
		int id = skill.idTemplate;
		return skill.level > 0 && skill.isActive() && id != 5 && id != 7 && id != 10
				&& id != 13 && id != 16 && id != 19 && id != 22 && id != 23 && id != 25 && id != 28 && id != 29
				&& id != 31 && id != 35;
	}

	/**
	 * slot must be 0 to 4. Returns null for an empty slot or when no skill in Skills has that
	 * template id.
	 */
	public static Skill Slotted(int slot) {
		int id = Current.SkillSlots[slot];
		for (Skill skill : Current.Skills) {
			if (skill.idTemplate == id) {
				return skill;
			}
		}
		return null;
	}

	/**
	 * Example: SkillSlots {7,-1,7,-1,-1} with template 7 gives " · Ô 1,3", using one-based slot
	 * numbers joined by commas.
	 */
	public static String SlotLabels(int template) {
		String result = "";
		for (int i = 0; i < 5; i++) {
			if (Current.SkillSlots[i] == template) {
				result += result.length() == 0 ? " · Ô " : ",";
				result += i + 1;
			}
		}
		return result;
	}

	private static Char FindEntity(int id) {
		for (Object value : GameSrc.gI().vChar) {
			Char entity = (Char) value;
			if (entity.idEntity == id) {
				return entity;
			}
		}
		return null;
	}

	public static void Read(Message message) throws IOException {
		int type = message.readByte();
		int owner = message.readInt();
		// Movement replies are applied for any owner, before the ownership check. They move the
		// live entity and are not stored in State.
		if (type == 50) {
			short x = message.readShort();
			short y = message.readShort();
			byte direction = message.readByte();
			if (message.reader.dis.available() != 0) {
				throw new IOException("Trailing disciple movement bytes");
			}
			Char entity = FindEntity(owner);
			if (entity != null) {
				GameSrc.gI().moveChar(owner, x, y, true);
				entity.facing = direction;
			}
			return;
		}
		// Every other type is ignored unless it concerns the player's own entity.
		if (owner != Char.gI().idEntity) {
			return;
		}
		// next, experience and received are staged locally, so an exception anywhere below leaves
		// Current and Received unchanged.
		State next = Current.Copy();
		Long experience = null;
		boolean received = Received;
		switch (type) {
			case 0: {
				int flag = message.readByte();
				// Flag -1 means no disciple and resets to an empty State. Flag -2 keeps the other
				// fields and stores the error text. Flag 0 carries a full snapshot.
				if (flag == -1) {
					next = new State();
					received = true;
				} else if (flag == -2) {
					next.LoadError = message.readUTF();
					received = true;
				} else if (flag == 0) {
					Char avatar = new Char();
					avatar.idEntity = message.readInt();
					avatar.name = message.readUTF();
					avatar.idChar = message.readByte();
					avatar.gioiTinh = message.readByte();
					avatar.idClass = message.readByte();
					message.readByte();
					avatar.typePK = message.readByte();
					avatar.status = message.readByte();
					// The speed is divided by 100 with integer division, so 450 becomes 4.
					avatar.speedMove = (short) (message.readShort() / 100);
					avatar.hp = message.readInt();
					avatar.hpFull = message.readInt();
					avatar.mp = message.readInt();
					avatar.mpFull = message.readInt();
					avatar.exp = message.readLong();
					avatar.cx = avatar.destX = message.readShort();
					avatar.cy = avatar.destY = message.readShort();
					message.readInt();
					Char.readItemBody(message, avatar.arrItemBody);
					if (message.readByte() != 0) {
						throw new IOException("Unsupported disciple effects snapshot");
					}
					avatar.readDanhHieu(message);
					message.readByte();
					// The stored title index is one above the wire value, so -1 becomes 0.
					avatar.selectDanhHieu = (byte) (message.readByte() + 1);
					avatar.selectCaiTrang = message.readByte();
					int[] training = new int[10];
					for (int i = 0; i < 10; i++) {
						training[i] = message.readInt();
					}
					int action = message.readByte();
					long end = message.readLong();
					int share = message.readInt();
					if (action < 0 || action > 3 || share < 0 || share > 100) {
						throw new IOException("Invalid disciple action/experience share");
					}
					// initialize runs only after every field is set and action and share have
					// passed their checks.
					avatar.initialize();
					next.Avatar = avatar;
					next.Training = training;
					next.Action = action;
					next.Share = share;
					next.TrainingEnd = end;
					next.LoadError = null;
					received = true;
				} else {
					throw new IOException("Invalid disciple load flag");
				}
				break;
			}
			case 1: {
				int points = message.readShort();
				int[] potential = new int[4];
				for (int i = 0; i < 4; i++) {
					potential[i] = message.readShort();
				}
				int[] offense = new int[17];
				// The first two offense values are ints, and Avatar later uses them as the full HP
				// and MP.
				offense[0] = message.readInt();
				offense[1] = message.readInt();
				for (int i = 2; i < 17; i++) {
					offense[i] = message.readShort();
				}
				int[] defense = new int[18];
				for (int i = 0; i < 18; i++) {
					defense[i] = message.readShort();
				}
				// The checks run after all fields are read, so the message position is already at
				// its end when validation throws.
				if (points < 0) {
					throw new IOException("Invalid disciple points");
				}
				for (int value : potential) {
					if (value < 0) {
						throw new IOException("Invalid disciple potential");
					}
				}
				next.PotentialPoints = points;
				next.Potential = potential;
				next.Offense = offense;
				next.Defense = defense;
				break;
			}
			case 2: {
				// A nonzero leading byte leaves the state unchanged, but the trailing-bytes check
				// still applies to the rest of the message.
				if (message.readByte() != 0) {
					break;
				}
				int points = message.readShort();
				int active = message.readShort();
				int count = message.readShort();
				if (count < 0 || count > 100 || points < 0) {
					throw new IOException("Invalid disciple skill count/points");
				}
				Skill[] skills = new Skill[count];
				for (int i = 0; i < count; i++) {
					short id = message.readShort();
					// Each id is cloned from the DataCenter skill table; an unknown id rejects the
					// whole reply.
					for (Skill skill : DataCenter.gI().Skill) {
						if (skill.id == id) {
							skills[i] = skill.cloneSkill();
							break;
						}
					}
					if (skills[i] == null) {
						throw new IOException("Unknown disciple skill ID: " + id);
					}
				}
				next.SkillPoints = points;
				next.ActiveSkill = active;
				next.Skills = skills;
				break;
			}
			case 4: {
				int mode = message.readByte();
				if (mode < 0 || mode > 3) {
					throw new IOException("Invalid disciple action");
				}
				next.Action = mode;
				break;
			}
			case 5: {
				int size = message.readByte();
				if (size < 0 || size > 10) {
					throw new IOException("Invalid disciple training count");
				}
				int[] values = new int[10];
				// A shorter list leaves the remaining entries 0. For example, size 3 fills indices
				// 0 to 2 and zeroes 3 to 9.
				for (int i = 0; i < size; i++) {
					values[i] = message.readInt();
				}
				next.Training = values;
				break;
			}
			case 6:
				// The experience is held aside and applied only after the trailing check, and only
				// when an avatar exists.
				experience = message.readLong();
				if (experience < 0) {
					throw new IOException("Invalid disciple experience");
				}
				break;
			case 8: {
				int count = message.readByte();
				if (count < 0 || count > 6) {
					throw new IOException("Invalid disciple beast count");
				}
				SkillClan[] beasts = new SkillClan[count];
				HashSet<Integer> ids = new HashSet<>();
				for (int i = 0; i < count; i++) {
					int id = message.readByte();
					int level = message.readByte();
					// Levels must be at least 1 and ids unique, with at most 6 entries.
					if (level < 1 || !ids.add(id)) {
						throw new IOException("Invalid disciple beast skill");
					}
					for (Object value : DataCenter.gI().vSkillClan) {
						SkillClan template = (SkillClan) value;
						if (template.id == id) {
							beasts[i] = template.copy();
							beasts[i].setLevel(level);
							break;
						}
					}
					if (beasts[i] == null) {
						throw new IOException("Unknown disciple beast skill");
					}
				}
				next.Beasts = beasts;
				break;
			}
			case 12: {
				if (message.readByte() != 1 || message.readByte() != 5) {
					throw new IOException("Invalid disciple skill slots version/count");
				}
				int[] slots = new int[5];
				for (int i = 0; i < 5; i++) {
					int id = message.readShort();
					slots[i] = id;
					// Each non-empty slot must name a template in next.Skills with level above 0
					// that is active, so slots are checked against the skill list currently held.
					if (id != -1) {
						boolean valid = false;
						for (Skill skill : next.Skills) {
							if (skill.idTemplate == id && skill.level > 0 && skill.isActive()) {
								valid = true;
								break;
							}
						}
						if (!valid) {
							throw new IOException("Invalid disciple slotted skill");
						}
					}
				}
				next.SkillSlots = slots;
				next.SlotsKnown = true;
				break;
			}
			default:
				throw new IOException("Unknown disciple response type: " + type);
		}
		if (message.reader.dis.available() != 0) {
			throw new IOException("Trailing disciple response bytes");
		}
		if (experience != null && next.Avatar != null) {
			next.Avatar.exp = experience;
		}
		// Publication happens only after every check has passed.
		Current = next;
		Received = received;
		// Any load reply ends Loading, including the no-disciple and error flags.
		if (type == 0) {
			Loading = false;
		}
		// A successful snapshot with an avatar is followed by a request for the slot assignments
		// when that feature is available.
		if (type == 0 && next.Avatar != null && NativeFeatures.DiscipleSkillSlots()) {
			Message request = Request(12);
			request.writeByte(0);
			request.send();
		}
		MainScreen screen = DataCenter.gI().currentScreen;
		if (screen != null && screen.activePanel instanceof DisciplePanel) {
			DisciplePanel panel = (DisciplePanel) screen.activePanel;
			// PotentialReceived runs before Refresh, and only for stat replies.
			if (type == 1) {
				panel.PotentialReceived();
			}
			panel.Refresh();
		} else if (screen != null && screen.activePanel instanceof DiscipleInventoryPanel) {
			((DiscipleInventoryPanel) screen.activePanel).Refresh();
		}
	}

	/**
	 * Returns the stored avatar object itself and updates it in place. On the GameSrc screen, hp,
	 * mp and position are copied from the live entity. Full HP and MP are taken from Offense once
	 * a stat reply has set Offense[0] above 0.
	 */
	public static Char Avatar() {
		Char avatar = Current.Avatar;
		if (avatar == null) {
			return null;
		}
		if (DataCenter.gI().currentScreen instanceof GameSrc) {
			Char live = FindEntity(avatar.idEntity);
			if (live != null) {
				avatar.hp = live.hp;
				avatar.mp = live.mp;
				avatar.cx = live.cx;
				avatar.cy = live.cy;
			}
		}
		if (Current.Offense[0] > 0) {
			avatar.hpFull = Current.Offense[0];
			avatar.mpFull = Current.Offense[1];
		}
		return avatar;
	}
}
