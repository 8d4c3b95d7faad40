package burger.ndroidz.com.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Here's some useful methods
 *
 */
public class Utils {
	
	/**
	 * One Paint shared by all drawing calls; its color is set before each draw.
	 */
	private static Paint paint = new Paint();
	
	/*
	 * Method tries to parse int from string and returns the default value on failure
	 */
	public static final int stringToInt(String data, int defaultValue) {
		int result = defaultValue;
		try {
			// Null, non-numeric and out-of-range input all raise NumberFormatException, which
			// yields defaultValue.
			result = Integer.parseInt(data);
		} catch (NumberFormatException e) {
			//Do nothing
		}
		return result;
	}
	
	/*
	 * Does an array contain specified value
	 */
	public static final boolean contains(int[] array, int number) {
		boolean result = false;
		// An empty array gives false.
		for (int i = 0; i < array.length; i++) {
			if (array[i] == number) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/*
	 * Shows horizontal progress bar on a canvas
	 */
	public static final void showHorizontalProgress(Canvas canvas, int x, int y, int width, int height,
			int colorBG, int colorProgress, int progress) {
		//Clamp progress to 0..100
		if(progress < 0) {
			progress = 0;
		} else if(progress > 100) {
			progress = 100;
		}
		//Draw rectangle
		paint.setColor(colorBG);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(colorProgress);
		// Inset by 2 pixels. Example: width 102, progress 50 gives a 50 pixel fill from x+2 to
		// x+52.
		RectF rect = new RectF(x + 2, y + 2, x + 2 + ((width - 2) / 100F) * progress, y + height - 2);
		canvas.drawRoundRect(rect, 2, 2, paint);
	}

	/*
	 * Shows vertical progress bar on the canvas
	 */
	public static final void showVerticalProgress(Canvas canvas, int x, int y, int width, int height,
			int colorBG, int colorProgress, int progress, boolean orientation) {
		//Clamp progress to 0..100
		if(progress < 0) {
			progress = 0;
		} else if(progress > 100) {
			progress = 100;
		}
		//Draw rectangle
		paint.setColor(colorBG);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(colorProgress);
		RectF rect;
		// true fills downward from the top; false fills upward from the bottom edge.
		if(orientation)
			rect = new RectF(x + 2, y + 2, x + width - 2, y + 2 + ((height - 2) / 100F) * progress);
		else
			rect = new RectF(x + 2, y + height - (y + 2 + ((height - 2) / 100F) * progress) + y, x + width - 2, y + height - 2);
		canvas.drawRoundRect(rect, 2, 2, paint);
	}
	
	/*
	 * Format time in ms to string type: m : ss
	 */
	public static final String formatTime(long time) {
		String result;
		// Zero and negative times both show as "0 : 00".
		if(time <= 0) {
			result = "0 : 00";
		} else {
			String sec;
			// Seconds within the minute. Example: 125000 ms gives 2 minutes and 5 seconds, shown
			// as "2 : 05". Sub-second remainders are dropped.
			if(time / 1000 - time / Constants.MINUTE * 60 < 10) {
				sec = "0" + (time / 1000 - time / Constants.MINUTE * 60);
			} else {
				sec = "" + (time / 1000 - time / Constants.MINUTE * 60);
			}
			result = (time / Constants.MINUTE) + " : " + sec;
		}
		return result;
	}
	
}
