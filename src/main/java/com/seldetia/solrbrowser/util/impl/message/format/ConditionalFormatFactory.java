package com.seldetia.solrbrowser.util.impl.message.format;

import java.text.Format;
import java.util.Locale;

import org.apache.commons.lang.text.FormatFactory;

/**
 * Factory to {@link ConditionalFormat} that can be registered in
 * {@link MessageFormat}, {@link StrBuilder}, etc. for formatting on demand.
 * 
 */
public class ConditionalFormatFactory implements FormatFactory {

    /*
     * The arguments are a comma separated list: the message used when the
     * condition is satisfied, optionally followed by the message used when it
     * is not.
     */
    @Override
    public Format getFormat(final String name, final String arguments,
            final Locale locale) {
        // String.split drops trailing empty entries, so "yes," yields one message and "yes,,no"
        // keeps an empty middle one. A message itself cannot contain a comma.
        return new ConditionalFormat(name, arguments.split(","));
    }

}
