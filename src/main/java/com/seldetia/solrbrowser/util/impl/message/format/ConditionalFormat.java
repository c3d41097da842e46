package com.seldetia.solrbrowser.util.impl.message.format;

import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParsePosition;

/**
 * A Format meant for use inside MessageFormat patterns. It picks one of two messages depending on
 * whether the argument meets the condition. It then formats that message with the argument's text
 * as {0}.
 */
public class ConditionalFormat extends Format {
    private static final long serialVersionUID = 1L;

    private enum Condition {
        ISPRESENT, ISPOSITIVE
    };

    private Condition mode;

    private String validMsg;

    private String invalidMsg;

    public ConditionalFormat(String name, String... messages) {
        // The name is matched case-insensitively against Condition, and an unknown name throws
        // IllegalArgumentException. At least one message is required. If the second is missing, a
        // failed condition appends an empty string.
        mode = Condition.valueOf(name.toUpperCase());
        validMsg = messages[0];
        invalidMsg = messages.length > 1 ? messages[1] : "";
    }

    @Override
    public StringBuffer format(final Object obj, final StringBuffer toAppendTo,
            final FieldPosition pos) {
        boolean satisfied = false;
        switch (mode) {
        case ISPRESENT:
            satisfied = handlePresentCondition(obj);
            break;
        case ISPOSITIVE:
            satisfied = handlePositiveCondition(obj);
            break;
        default:
            break;
        }

        outputMessage(satisfied, toAppendTo, obj);

        return toAppendTo;
    }

    /**
     * Checks the ISPRESENT condition.
     * 
     * @param obj
     *            the object to check
     * @return <code>true</code> if condition is satisfied.
     */
    private boolean handlePresentCondition(final Object obj) {
        boolean satisfied = false;
        // An empty string counts as absent, just like null.
        if (obj instanceof String) {
            if (!StringUtil.isNullOrEmpty((String) obj)) {
                satisfied = true;
            }
        } else if (obj != null) {
            satisfied = true;
        }
        return satisfied;
    }

    /**
     * Checks the ISPOSITIVE condition.
     * 
     * @param obj
     *            the object to check
     * @return <code>true</code> if condition is satisfied.
     */
    private boolean handlePositiveCondition(final Object obj) {
        boolean satisfied = false;
        // Only Long values and numeric strings can pass. Integer and other Number types always
        // fail this condition.
        if (obj instanceof Long) {
            if ((Long) obj > 0) {
                satisfied = true;
            }
        } else if (obj instanceof String
                && StringUtil.isNumber((String) obj)) {
            if (Integer.parseInt((String) obj) > 0) {
                satisfied = true;
            }
        }
        return satisfied;
    }

    /**
     * Output the corresponding formatted message.
     * 
     * @param conditionSatisfied
     *            <code>true</code> if the condition was satisfied
     * @param toAppendTo
     *            the {@link StringBuffer} to which the formatted text derived
     *            from obj must be appended
     * @param obj
     *            the object to check
     */
    private void outputMessage(final boolean conditionSatisfied,
            final StringBuffer toAppendTo, final Object obj) {
        // The chosen message is itself a MessageFormat pattern, so single quotes in it act as
        // escapes. A null argument is passed in as "null".
        toAppendTo.append(MessageFormat.format(
                conditionSatisfied ? validMsg : invalidMsg, String.valueOf(obj)));
    }

    @Override
    public Object parseObject(final String source, final ParsePosition pos) {
        // Only formatting is supported.
        throw new UnsupportedOperationException();
    }

}
