/*
 * Expands a template string by scanning it one character at a time: text outside braces is copied
 * as it is, and each brace-delimited expression is checked and handed to URITemplateFormat with
 * the parameters. Any malformed brace or expression makes the whole call throw
 * URITemplateSyntaxException with the full template. The map overload only wraps the map in a
 * ParamHolder.ParamMap.
 */
package com.github.renrira.uritemplate;

import com.github.hal4j.uritemplate.URITemplateSyntaxException;

import java.util.Arrays;
import java.util.Map;

public class URITemplateParser {

    public static String parseAndExpand(String template, Map<String, ?> map) {
        return parseAndExpand(template, new ParamHolder.ParamMap(map));
    }

    /**
     * A null template throws NullPointerException before any scanning starts.
     */
    public static String parseAndExpand(String template, ParamHolder holder) {

        if (template == null) {
            throw new NullPointerException("value");
        }

        StringBuilder result = new StringBuilder();

        // Holds the current expression, braces included, while scanning inside braces.
        StringBuilder sb = new StringBuilder();

        // fresh is true outside braces; expression becomes true on the character that closes one.
        boolean fresh = true;
        boolean expression = false;

        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);

            switch (c) {
            // For "a{x}b", 'a' goes to result, "{x}" builds up in sb, and 'b' goes to result after
            // the expression is resolved.
            case '{':
                if (!fresh) {
                    // unexpected opening brace
                    throw new URITemplateSyntaxException(template);
                }
                fresh = false;
                break;
            case '}':
                if (fresh) {
                    // closing brace without opening
                    throw new URITemplateSyntaxException(template);
                }
                expression = true;
                break;
            }

            // The state is updated before appending, so both braces go into sb and not into
            // result.
            if (fresh) {
                result.append(c);
            } else {
                sb.append(c);
            }

            if (expression) {
                // Strips the braces, so "{x}" gives "x", and "{}" gives "" and is rejected.
                String expr = sb.substring(1, sb.length() - 1);

                // empty expression is not allowed
                if (expr.isEmpty()) {
                    throw new URITemplateSyntaxException(template);
                }

                result.append(resolveTemplate(template, expr, holder));

                sb.setLength(0);
                fresh = true;
                expression = false;
            }

        }

        // If the template ends inside braces, as in "a{x", it is rejected.
        if (fresh) {
            return result.toString();
        } else {
            // missing closing brace
            throw new URITemplateSyntaxException(template);
        }

    }

    private static String resolveTemplate(String template, String expr, ParamHolder holder) {

        // extract operator
        char first = expr.charAt(0);
        boolean op = "+#./;&?=,!@|:".indexOf(first) >= 0;

        // extract explicit
        boolean explicit = expr.charAt(expr.length() - 1) == '*';

        // For "+a,b*" this leaves "a,b", with op and explicit both true.
        expr = expr.substring(op ? 1 : 0, expr.length() - (explicit ? 1 : 0));

        // check variable list
        if (expr.isEmpty() || expr.charAt(expr.length() - 1) == ',') {
            // A trailing comma needs its own check because String.split drops trailing empty
            // strings, so "a," splits to just "a".
            throw new URITemplateSyntaxException(template);
        }

     // check variable names
        for (String term : expr.split(String.valueOf(','))) {
            // A leading or doubled comma, as in ",a" or "a,,b", gives an empty term here.
            if (term.isEmpty()) {
                throw  new URITemplateSyntaxException(template);
            }
        }
        
        // resolve
        return URITemplateFormat.format(op ? Character.valueOf(first) : null, explicit).render(
                Arrays.asList(expr.split(String.valueOf(','))), holder);

    }
}
