/*
 * format() builds one instance per expression from its operator and explode flag. render() then
 * expands that expression's variable specs against a ParamHolder, using appendComposite,
 * appendNamed and encode to write the output. Variables the holder lacks are not dropped: they are
 * collected and written after the expanded part as one trailing expression. Instances keep no
 * mutable state, so one format can render any number of times.
 */
package com.github.renrira.uritemplate;

import com.github.hal4j.uritemplate.URITemplateSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Expansion of one expression by RFC 6570 (level 4): the operator gives the first character, the
 * separator, whether names are written and which characters stay unencoded. A variable ending in
 * '*' (for the last one: {@code explicit}) is exploded; ":n" keeps the first n characters.
 */
public class URITemplateFormat {

    /**
     * Stays unencoded for every operator, besides ASCII letters and digits.
     */
    private static final String UNRESERVED = "-._~";
    /**
     * Stays unencoded only when allowReserved is true, that is for the + and # operators.
     */
    private static final String RESERVED = ":/?#[]@!$&'()*+,;=";

    /**
     * Null for the simple expression; kept to rebuild the trailing expression for missing
     * variables.
     */
    private final Character operator;
    /**
     * When true, the last spec in render's list is exploded even without a trailing '*'.
     */
    private final boolean explicit;
    /**
     * Written before the first variable that expands, e.g. '?' for a query.
     */
    private final String first;
    private final String separator;
    /**
     * True for ';', '?' and '&', where each value is written as name=value.
     */
    private final boolean named;
    /**
     * Follows a name whose value is empty: '=' for ? and &, giving "x=", and nothing for ;, giving
     * "x".
     */
    private final String ifEmpty;
    private final boolean allowReserved;

    private URITemplateFormat(Character operator, boolean explicit, String first, String separator,
                              boolean named, String ifEmpty, boolean allowReserved) {
        this.operator = operator;
        this.explicit = explicit;
        this.first = first;
        this.separator = separator;
        this.named = named;
        this.ifEmpty = ifEmpty;
        this.allowReserved = allowReserved;
    }

    /**
     * A null operator is read as the simple expression. Any character outside the eight cases
     * throws URITemplateSyntaxException.
     */
    public static URITemplateFormat format(Character operator, boolean explicit) {
        switch (operator == null ? ' ' : operator) {
            case ' ': return new URITemplateFormat(operator, explicit, "", ",", false, "", false);
            case '+': return new URITemplateFormat(operator, explicit, "", ",", false, "", true);
            case '#': return new URITemplateFormat(operator, explicit, "#", ",", false, "", true);
            case '.': return new URITemplateFormat(operator, explicit, ".", ".", false, "", false);
            case '/': return new URITemplateFormat(operator, explicit, "/", "/", false, "", false);
            case ';': return new URITemplateFormat(operator, explicit, ";", ";", true, "", false);
            case '?': return new URITemplateFormat(operator, explicit, "?", "&", true, "=", false);
            case '&': return new URITemplateFormat(operator, explicit, "&", "&", true, "=", false);
            default: throw new URITemplateSyntaxException("Reserved operator: " + operator);
        }
    }

    /**
     * Example with operator '?': x = "1" and y missing give "?x=1", then y is collected, and the
     * result is "?x=1{&y}".
     */
    public String render(List<String> names, ParamHolder holder) {
        StringBuilder result = new StringBuilder();
        List<String> missing = new ArrayList<>();
        boolean expanded = false;
        for (int i = 0; i < names.size(); i++) {
            String spec = names.get(i);
            // Explode comes either from the spec's own '*' or from explicit on the last spec.
            boolean explode = spec.endsWith("*") || (explicit && i == names.size() - 1);
            String name = spec.endsWith("*") ? spec.substring(0, spec.length() - 1) : spec;
            int max = -1;
            // "var:3*" has its '*' removed first, so the prefix is still found. A non-number after
            // ':' throws NumberFormatException.
            if (name.contains(":")) {
                max = Integer.parseInt(name.substring(name.indexOf(':') + 1));
                name = name.substring(0, name.indexOf(':'));
            }
            if (!holder.containsKey(name)) {
                // When explode came from explicit, a '*' is added so the trailing expression keeps
                // the explode.
                missing.add(spec + (explode && !spec.endsWith("*") ? "*" : ""));
                continue;
            }
            Object value = holder.get(name);
            // Object arrays are treated as lists from here on.
            if (value != null && value.getClass().isArray()) {
                value = Arrays.asList((Object[]) value);
            }
            // null, an empty list and an empty map are skipped entirely: no prefix, no separator,
            // and they are not reported as missing.
            if (value == null || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                    || (value instanceof Map && ((Map<?, ?>) value).isEmpty())) {
                continue;
            }
            // With operator '/' and values a and b this gives "/a/b".
            result.append(expanded ? separator : first);
            expanded = true;
            if (value instanceof Collection || value instanceof Map) {
                appendComposite(result, name, value, explode);
            } else {
                String string = value.toString();
                // The prefix counts code points, so a surrogate pair is never split; e.g. "abcdef"
                // with :3 gives "abc". Composites ignore max.
                if (max >= 0 && string.codePointCount(0, string.length()) > max) {
                    string = string.substring(0, string.offsetByCodePoints(0, max));
                }
                appendNamed(result, name, string, named);
            }
        }
        if (!missing.isEmpty()) {
            // Once something is expanded after '?', the remaining query variables must continue
            // with '&'.
            Character next = operator != null && operator == '?' && expanded ? Character.valueOf('&') : operator;
            result.append('{').append(next == null ? "" : next).append(String.join(",", missing)).append('}');
        }
        return result.toString();
    }

    /**
     * Lists give items without keys; maps give key/value pairs in their iteration order.
     * Unexploded, a list [a,b] gives "a,b" and a map {k:v} gives "k,v", preceded by "x=" for named
     * operators. Exploded with '?', a list gives "x=a&x=b" and a map gives "k=v&k2=v2".
     */
    private void appendComposite(StringBuilder result, String name, Object value, boolean explode) {
        List<String[]> items = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(new String[]{String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
            }
        } else {
            for (Object item : (Collection<?>) value) {
                items.add(new String[]{null, String.valueOf(item)});
            }
        }
        if (!explode) {
            if (named) {
                result.append(encode(name)).append('=');
            }
            for (int i = 0; i < items.size(); i++) {
                String[] item = items.get(i);
                result.append(i == 0 ? "" : ",")
                        .append(item[0] == null ? "" : encode(item[0]) + ",").append(encode(item[1]));
            }
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            result.append(i == 0 ? "" : separator);
            appendNamed(result, item[0] == null ? name : item[0], item[1], named || item[0] != null);
        }
    }

    /**
     * With a name, an empty value gets ifEmpty instead of "=value". Without a name, only the
     * encoded value is written.
     */
    private void appendNamed(StringBuilder result, String name, String value, boolean withName) {
        if (withName) {
            result.append(encode(name));
            if (value.isEmpty()) {
                result.append(ifEmpty);
                return;
            }
            result.append('=');
        }
        result.append(encode(value));
    }

    /**
     * Any other character becomes one %XX per UTF-8 byte; e.g. "a b" gives "a%20b" and "é" gives
     * "%C3%A9". With allowReserved, an existing %XX triplet is kept as is.
     */
    private String encode(String value) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || UNRESERVED.indexOf(c) >= 0
                    || (allowReserved && (RESERVED.indexOf(c) >= 0 || (c == '%' && i + 2 < value.length()
                    && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2)))))) {
                encoded.append(c);
                continue;
            }
            // A high surrogate is encoded together with the next char, so getBytes sees the whole
            // code point; i then skips that second char.
            int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
            for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                encoded.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return encoded.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
