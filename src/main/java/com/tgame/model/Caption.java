/*
 * Holds the Vietnamese text that the screens show, as public static fields read directly at draw
 * or message time; the class only groups them and is never instantiated. The fields are not final,
 * so any code may replace a string at run time, and every later read picks up the new value.
 * Several entries end in a space or ": " because callers append a number or a name right after
 * them.
 */
package com.tgame.model;

/**
 * UI strings (Vietnamese).
 */
public final class Caption
{
	/**
	 * The private constructor keeps the class from being instantiated; every member is static.
	 */
	private Caption()
	{
	}

	/** Server picker: favourites tab. */
	public static String favouritesTab = "Yêu thích";

	/** Server picker title. */
	public static String serverPickerTitle = "Chọn máy chủ";

	/** Crafting title (single tab). */
	public static String craftTitle = "Chế tạo";

	/** Bag tab. */
	public static String bagTab = "Hành trang";

	/** Server tags, upper case; [0] marks a saved server. */
	public static String[] serverTags = {"ĐÃ LƯU", "NEW", "HOT"};

	public static String createLabel = "Tạo";

	public static String backLabel = "Thoát";

	public static String namePlaceholder = "Tên nhân vật";

	public static String leaveTitle = "Đang rời đi...";

	public static String slotsFullMessage = "Đã đủ số nhân vật, không thể tạo thêm.";

	public static String logoutTitle = "Đang đăng xuất...";

	/**
	 * Ends in a space so that a level number can be appended directly.
	 */
	public static String levelPrefix = "Cấp ";

	public static String emptySlot = "Trống";

	public static String loadingText = "Đang tải dữ liệu...";

	/** Character types 0..8 (types 5..8 share descriptions 0..3). */
	public static String[] typeNames = {
			"Nam Lôi", "Nam Thổ", "Nam Thủy", "Nam Hỏa", "Nam Phong",
			"Nữ Lôi", "Nữ Thổ", "Nữ Thủy", "Nữ Hỏa"};

	/**
	 * Same nine-entry order as typeNames, so one type index selects the matching name in either
	 * array.
	 */
	public static String[] altTypeNames = {
			"Ninja Lôi", "Ninja Thổ", "Ninja Thủy", "Ninja Hỏa", "Ninja Phong",
			"Nhẫn giả Lôi", "Nhẫn giả Thổ", "Nhẫn giả Thủy", "Nhẫn giả Hỏa"};

	public static String[] typeDescriptions = {
			"Hệ Lôi: tấn công nhanh, chí mạng cao, sát thương bùng nổ trong thời gian ngắn.",
			"Hệ Thổ: phòng thủ vững chắc, máu dày, giỏi chịu đòn cho cả đội.",
			"Hệ Thủy: hồi phục và khống chế, làm chậm kẻ địch từ xa.",
			"Hệ Hỏa: sát thương diện rộng, thiêu đốt nhiều mục tiêu cùng lúc.",
			"Hệ Phong: tốc độ cao, né tránh tốt, cận chiến linh hoạt."};

	/**
	 * Five entries, indexed like typeDescriptions.
	 */
	public static String[] altTypeDescriptions = {
			"Lôi độn: nhanh như chớp, đánh mạnh và chính xác.",
			"Thổ độn: vững như núi, chống đỡ mọi đòn tấn công.",
			"Thủy độn: mềm mại, hồi phục và trói chân đối thủ.",
			"Hỏa độn: lửa cháy lan, hủy diệt cả nhóm kẻ địch.",
			"Phong độn: gió lướt, né đòn và phản công liên tục."};

	public static String cancelLabel = "Hủy";

	public static String waitingText = "Vui lòng chờ";

	public static String returnLabel = "Lấy lại";

	public static String noItems = "Không có vật phẩm phù hợp.";

	public static String amountLabel = "Số lượng: ";

	public static String lockedLabel = "Đã khóa";

	public static String expiryLabel = "Hạn dùng: ";

	public static String title = "Làng Lá";

	/**
	 * The first status of CheckVersionScreen while checkpc.txt and serverlist.txt are fetched.
	 */
	public static String checkingData = "Đang kiểm tra dữ liệu...";

	/**
	 * CheckVersionScreen appends " n/total", for example " 2/5" while the second of five packs
	 * downloads.
	 */
	public static String downloading = "Đang tải tài nguyên";

	public static String downloadFailed = "Tải dữ liệu thất bại.";

	public static String retry = "Thử lại";

	public static String userHint = "Tài khoản";

	public static String passHint = "Mật khẩu";

	public static String loginLabel = "Đăng nhập";

	/**
	 * Shown in red by CheckVersionScreen.login when no server is chosen, the trimmed user name is
	 * empty or the password is empty.
	 */
	public static String loginMissing = "Hãy chọn máy chủ và nhập tài khoản, mật khẩu.";

	public static String connectFailed = "Không kết nối được máy chủ.";

	/**
	 * Followed by the chosen server's name on the server button, which is rewritten every frame.
	 */
	public static String serverLabel = "Máy chủ: ";

	public static String disconnected = "Mất kết nối với máy chủ.";
}
