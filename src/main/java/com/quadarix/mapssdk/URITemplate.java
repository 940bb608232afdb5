package com.quadarix.mapssdk;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL template with {name} placeholders. Values are put in as given (not encoded); a
 * placeholder without a value stays as it is.
 */
public final class URITemplate {

    /**
     * Names may not contain braces: in "{a{b}" only "{b}" is a placeholder.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private String template;

    public URITemplate() {
    }

    public URITemplate(String template) {
        this.template = template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String generate(Map<String, String> values) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        // appendReplacement is used here with a StringBuffer.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // quoteReplacement copies $ and \ in values literally. With id = 42, "/x/{id}/{y}"
            // becomes "/x/42/{y}".
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
