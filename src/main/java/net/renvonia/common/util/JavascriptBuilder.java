package net.renvonia.common.util;

/**
 * Builds a script call such as javascript:f('a','b',1,2): strings are quoted and escaped,
 * numbers written as they are.
 */
public class JavascriptBuilder {
	private final StringBuilder mScript;

	public JavascriptBuilder(String begin) {
		mScript = new StringBuilder(begin);
	}

	public void appendString(String value) {
		mScript.append('\'');
		if (value != null)
			mScript.append(value.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r"));
		mScript.append('\'');
	}

	public void appendInteger(int value) {
		mScript.append(value);
	}

	public void appendSeparator() {
		mScript.append(',');
	}

	public void appendEnd() {
		mScript.append(')');
	}

	@Override
	public String toString() {
		return mScript.toString();
	}
}
