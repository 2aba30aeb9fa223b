/*
 * Shared constants for every class that implements this interface: sentinels, dialog result IDs,
 * colours, bevel depths, player and colour indices, screen size and font.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Toolkit;

public interface Setting {
	static final int
		MAXINT = Integer.MAX_VALUE,
		MININT = Integer.MIN_VALUE+1,
		EMPTY = -1,
		ID_OK = 0,
		ID_CANCEL = 1,
		ID_YES = 2,
		ID_NO = 3,
		ID_ABORT = 4,
		ID_RETRY = 5;
	static final Color
		ltGray = Color.white,
		gray = Color.lightGray,
		dkGray = Color.gray,
		white = Color.white,
		black = Color.black,
		red = Color.red;
	static final int
		DEPTH = 2, DEPTH2 = 4;
	static final int
		MAN = 0, COM = 1;
	static final int
		BLACK = 0, WHITE = 1;
	static final Dimension
		scrSize = Toolkit.getDefaultToolkit().getScreenSize();
	static final Font bfont =
		new Font ( "TimesRoman", Font.BOLD, 14 );

	static final LayoutManager flow =
		new FlowLayout ( FlowLayout.CENTER, 4, 4 );
}
