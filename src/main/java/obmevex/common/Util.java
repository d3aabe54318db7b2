/*
 * Static helpers shared across the app. They do null-tolerant comparison and lenient parsing that
 * swallows errors and returns defaults (0, false or a fixed epoch date). They also format
 * quantities and currency, look up the package version name and convert px, dp, pt and sp using
 * display metrics. The rest compute a screen diagonal and delete top-level files in a directory.
 * The conversion overloads without a Context parameter depend on ObmevexContext.getcurrentContext
 * being set.
 */
package obmevex.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/**
	 * Two nulls count as equal; null against a non-null string is unequal in either order.
	 */
	public static boolean IsEqual(String Str1, String Str2) {
		return ((Str1 == null && Str2 == null) || (Str1 != null && Str1
				.equals(Str2)));
	}

	/**
	 * Uses an absolute tolerance of 1e-10, so 0.1 + 0.2 equals 0.3 here, since their difference is
	 * about 5.5e-17.
	 */
	public static boolean IsEqual(double Val1, double Val2) {
		return (Math.abs(Val1 - Val2) < 1e-10);
	}

	public static boolean DoubleIsInteger(double val) {
		// The cast truncates toward zero: 3.0 gives true, and -2.5 gives intVal -2 and a gap of
		// 0.5, so false. Values past the int range clamp, so 3e10 gives false.
		int intVal = (int) val;
		return (Math.abs(val - intVal) < 1e-10);
	}

	public static boolean IsEmpty(String str) {
		return ((str == null) || (str.length() == 0) || ("".equals(str)));
	}

	public static double parseDouble(String str) {
		double result = 0;

		try {
			// Parses with the default locale's number format and stops at the first unparseable
			// character, so "12.5kg" gives 12.5. A null or non-numeric string throws, which is
			// caught, leaving 0.
			Number n = NumberFormat.getInstance().parse(str);
			result = n.doubleValue();
		} catch (Exception ex) {
		}
		return result;
	}

	public static double parseCurrency(String str) {
		double result = 0;

		if (!IsEmpty(str)) {
			try {
				// One leading non-digit such as a currency symbol is dropped, so "¥12.50" gives
				// 12.5; a leading minus sign stays, so "-12.50" gives -12.5.
				if (!Character.isDigit(str.charAt(0)) && str.charAt(0) != '-')
					str = str.substring(1);
				// Grouping separators of the default locale are accepted, so "1,234.5" gives
				// 1234.5 where comma is the grouping mark; any parse failure leaves 0.
				Number n = NumberFormat.getInstance().parse(str);
				result = n.doubleValue();
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static boolean parseBoolean(String str) {
		boolean result = false;

		try {
			// Boolean.parseBoolean is true only for "true" in any letter case; null and every
			// other string give false.
			result = Boolean.parseBoolean(str);
		} catch (Exception ex) {
		}
		return result;
	}

	public static boolean parseBoolean(Object val) {
		boolean result = false;
		if (val != null) {
			try {
				// Goes through toString, so Boolean.TRUE and "TRUE" both give true.
				result = Boolean.parseBoolean(val.toString());
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static Date parseDateTime(String str) {
		Date result;
		try {
			// The full pattern needs both date and time; null takes the fixed epoch-date branch,
			// which is parsed as midnight in the default time zone.
			if (str != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				result = formatter.parse(str);
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				result = formatter.parse("1970-01-01");
			}
		} catch (Exception ex) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				result = formatter.parse("1970-01-01");
			} catch (ParseException e) {
				// null results only if the fixed fallback literal itself fails to parse.
				result = null;
			}
		}
		return result;
	}

	public static String FormatIntQty(Double Qty) {
		String result = "";
		try {
			// Unboxing a null Qty throws NullPointerException, which is caught, so "" is returned.
			// Whole numbers skip grouping: 1234.0 gives "1234", but 1234.5 gives "1,234.5".
			if (DoubleIsInteger(Qty)) {
				result = String.valueOf((int) Qty.doubleValue());
			} else {
				// Keeps at most two decimals and drops trailing zeros: 2.5 gives "2.5" and 1.234
				// gives "1.23".
				DecimalFormat qtyFormat = new DecimalFormat("#,##0.##");
				result = qtyFormat.format(Qty);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static String FormatQty(Double Qty) {
		String result = "";
		try {
			// Unlike FormatIntQty, whole numbers are grouped here too: 1234.0 gives "1,234".
			DecimalFormat qtyFormat = new DecimalFormat("#,##0.##");
			result = qtyFormat.format(Qty);
		} catch (Exception ex) {
		}
		return result;
	}

	public static String FormatCurrency(Double value) {
		String result = "";
		try {

			// Formats in the China currency locale, keeps the first character (the symbol), then
			// keeps only digits, dots and commas after it. So 1234.5 gives "¥1,234.50", and any
			// other character after the first position is dropped. A null value throws and gives
			// "".
			String s = NumberFormat.getCurrencyInstance(Locale.CHINA).format(
					value);
			if (s != null && s.length() >= 3) {
				result = s.substring(0, 1);
				for (int index = 1; index < s.length(); index++) {
					char c = s.charAt(index);
					if (Character.isDigit(c) || c == '.' || c == ',')
						result += s.charAt(index);
				}
			} else {
				result = s;
			}
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}

	public static String getPingYin(String inputString) {
		return new ChinesePinyin().getAllFirstLetter(inputString);
	}

	public static String quotedStr(String str) {
		return "\"" + str + "\"";
	}

	public static String copyChar(char ch, int count) {
		// A count of zero or less appends nothing and gives "", but a negative count throws from
		// the StringBuffer constructor before the loop runs.
		StringBuffer sbf = new StringBuffer(count);
		while (count-- > 0)
			sbf.append(ch);
		return sbf.toString();
	}

	public static String getVersionName(ContextWrapper context) {
		String version = "";
		PackageManager manager = context.getPackageManager();
		try {
			// Looks up this app's own package; NameNotFoundException is printed and "" is
			// returned.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest integer for non-negative input: 100
		// px at density 1.5 is 66.67, plus 0.5, giving 67.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 10 dp at density 1.5 is 15.0, plus 0.5 is 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 pt(磅) 的单位 转成为 sp
	 */
	public static float pt2sp(Context context, float ptValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		// dpi is a float, so 72 / dpi is floating-point division. Points become pixels as pt * dpi
		// / 72, then are divided by scaledDensity: at 240 dpi and scaledDensity 1.5, 12 pt gives
		// 12 / (0.3 * 1.5), about 26.67 sp.
		return ptValue / (72 / dpi * scaledDensity);
	}

	public static float pt2sp(float ptValue) {
		// This works only after ObmevexContext.onCreate has run; before that, getcurrentContext
		// returns null.
		ObmevexContext context = ObmevexContext.getcurrentContext();
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float dpi = context.getResources().getDisplayMetrics().densityDpi;
		return ptValue / (72 / dpi * scaledDensity);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		// Needs the application context to exist, like pt2sp(float); a null context throws
		// NullPointerException here.
		ObmevexContext context = ObmevexContext.getcurrentContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		// Same rounding as dip2px(Context, float), but the density comes from the published
		// application context.
		ObmevexContext context = ObmevexContext.getcurrentContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static double getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		double diagonalPixels = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2));
		// The pixel diagonal divided by 160 times density approximates inches: 1280x800 at density
		// 1.0 gives about 1509.4 / 160, roughly 9.43.
		return diagonalPixels / (DisplayMetrics.DENSITY_DEFAULT * density);
	}

	public static void clearDirectory(String Path) {
		File dir = new File(Path);
		if (!dir.exists() || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		int size = files.length;
		// Only plain files directly inside the directory are deleted; subdirectories and their
		// contents stay, and failed deletions are ignored.
		for (int i = 0; i < size; i++) {
			if (files[i].isFile())
				files[i].delete();
		}
	}
}
