package unnamed;

public class StringUtils {
    public static String wrap(String prefix, String s, String suffix) {
        return prefix + s + suffix;
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String s) {
        return builder(s);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
