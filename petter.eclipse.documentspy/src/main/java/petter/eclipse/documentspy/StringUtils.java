package petter.eclipse.documentspy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils
{
	private static final String delimiter = "|";

	/**
	 * Splits the line at every delimiter that is not escaped by a backslash and unescapes the tokens.
	 *
	 * @param string The textual line.
	 * @return The unescaped tokens.
	 */
	public static String[] split(String string)
	{
		// A delimiter counts only if it is preceded by an even number of backslashes, e.g. "a\\|b"
		// splits but "a\|b" and "a\\\|b" do not: it must not follow a backslash that is not
		// itself preceded by a backslash, plus pairs of backslashes. Java lookbehind needs a
		// bounded length, hence the large fixed upper limit. The limit -1 keeps trailing empty
		// tokens, so split stays the inverse of join.
		String[] tokens = string.split("(?<!(?<!\\\\)\\\\(\\\\\\\\){0," + 2000000 + "})" + Pattern.quote(delimiter), -1);

		List<String> result = new ArrayList<String>();
		for (String token : tokens)
		{
			// Escaped delimiters are restored before doubled backslashes are collapsed, which
			// reverses the order used in join.
			result.add(token.replaceAll(Pattern.quote("\\" + delimiter), delimiter).replaceAll("\\\\\\\\", "\\\\"));
		}
		return result.toArray(new String[0]);
	}

	public static String join(String[] arguments)
	{
		StringBuilder result = new StringBuilder();
		boolean needDelim = false;

		for (String argument : arguments)
		{
			if (needDelim)
			{
				result.append(delimiter);
			}
			else
			{
				needDelim = true;
			}

			// Backslashes are doubled first, then delimiters escaped; the other order would double
			// the escape backslash just added.
			result.append(argument.replaceAll("\\\\", "\\\\\\\\").replaceAll(Pattern.quote(delimiter), "\\\\" + delimiter));

		}

		return result.toString();
	}
}
