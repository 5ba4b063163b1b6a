package common;

public final class CommonUtils {

	public static String concat(String text, int value) {
		return text + value;
	}
}
