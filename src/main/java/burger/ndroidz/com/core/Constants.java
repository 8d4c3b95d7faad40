/*
 * Shared numeric constants: a time unit, the level count, and colours packed as 32-bit ARGB ints
 * with alpha in the top byte.
 */
package burger.ndroidz.com.core;

public class Constants {
	/**
	 * The number of milliseconds in one minute.
	 */
	public static final int MINUTE = 60000;

	/**
	 * The total number of levels. loadBg switches backgrounds at levels 13 and 25 within this
	 * range.
	 */
	public static final int LEVELS_COUNT = 36;
	/**
	 * The colours below are ARGB literals, so any value without a top byte, such as 0x0, has zero
	 * alpha.
	 */
	public static final int COLOR_BLACK80 = 0x80000000;
	public static final int COLOR_PROZRACHNII = 0x0;
	public static final int COLOR_YELLOW_LEVEL_INFO = 0xFFFFE958;
	public static final int COLOR_JUICE_WINE = 0xFF5C0000;
	public static final int COLOR_JUICE_ORANGE = 0xFFFF7400;
	public static final int COLOR_JUICE_CHERRY = 0xFF8A0400;
	public static final int COLOR_JUICE_LEMON = 0xFF5E9F00;
	public static final int COLOR_JUICE_BEER = 0xFFEBAB00;
	public static final int COLOR_GOLD = 0xFFC79600;
	public static final int COLOR_SILVER = 0xFF8F8C82;
	public static final int COLOR_BRONZE = 0xFFA75300;
	public static final int COLOR_PROGRESS_GREEN = 0x8000FF00;
	public static final int COLOR_CLIENT_PROGRESS = 0xFFFF0000;
	public static final int COLOR_TEXT_GRAY = 0xFF999999;
	public static final int COLOR_TEXT_YELLOW = 0xFFFFDE90;
	public static final int COLOR_TEXT_RED = 0xFFFF8786;
	public static final int COLOR_TEXT_GREEN = 0xFFA0FF99;
}
