package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.impl.MsgPropertyController;
import com.seldetia.solrbrowser.util.impl.message.format.ConditionalFormatFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.text.ExtendedMessageFormat;
import org.apache.commons.lang.text.FormatFactory;

/**
 * Gives views access to message properties and formats them with MessageFormat plus the
 * conditional formats ispresent and ispositive.
 */
public class MsgPropertyBB {

    private IConfigurationServiceProvider configuration;

    private Map<String, FormatFactory> formatRegistry;

    /**
     * <p>
     * Bean property referencing the message property access.
     * </p>
     * <p>
     * In order to reference a message property, each name of the entry to be referenced has to be declared according to
     * the following schema.
     * </p>
     * <p>
     * <code>
     * dig.varchardatainput.BEZEICHNUNG.LABEL
     * </code>
     * <p>
     * The message property may be retrieved by the following EL expression.
     * </p>
     * <code>
     * #{msgControl['dig.varchardatainput.BEZEICHNUNG.LABEL']}
     * </code>
     */
    private MsgPropertyController msgControl;

    /**
     * <p>
     * The access to the message property object.
     * </p>
     * 
     * @return The access facade to all message configuration entries.
     */
    public Map<String, String> getMap() {
        // The configuration is handed to the controller lazily on first access and is not replaced
        // later.
        if (msgControl.getConfiguration() == null) {
            msgControl.setConfiguration(configuration);
        }

        return msgControl;
    }

    /**
     * General access to a configuration entry.
     * 
     * @param prefix
     *        The prefix for the entry.
     * @param propertyKey
     *        The specific key for the entry.
     */
    public String getEntry(final String prefix, final String propertyKey,
            final String fallbackPropertyKey) {
        Map<String, String> properties = this.getMap();

        String ret = properties.get(prefix + propertyKey);
        if (ret != null) {
            return ret;
        }

        return properties.get(prefix + fallbackPropertyKey);
    }

    /**
     * <p>
     * Formats the message entry and returns its value.
     * </p>
     * <p>
     * The method refers to all formatting capabilities provided by the java class {@link MessageFormat}.
     * </p>
     * <p>
     * Conditional formatting is activated. See {@link #getFormattedEntryWithEscape(String, String, boolean, Object...)}
     * for details.
     * </p>
     * 
     * @param prefix
     *        The configuration prefix.
     * @param propertyKey
     *        The key to be retrieved.
     * @param formatParameter
     *        Formatting values.
     * 
     * @return The formatted message entry.
     */
    public String getFormattedEntry(final String prefix, final String propertyKey,
            final Object... formatParameter) {
        // Null arguments are replaced by empty strings in the caller's own array, so the caller
        // sees the change afterwards.
        for (int i = 0; i < formatParameter.length; i++) {
            Object argument = formatParameter[i];
            if (argument == null) {
                formatParameter[i] = "";
            }
        }
        return this.getFormattedEntryWithEscape(prefix, propertyKey, false, formatParameter);
    }

    /**
     * <p>
     * Formats the message entry and returns its value.
     * </p>
     * <p>
     * The method extends the message formatting by the capabilities of java class {@link MessageFormat}. Beside these
     * capabilities further formatting capabilities can be activated by the caller of the method.
     * </p>
     * <p>
     * <code>
     * <b>ispresent</b>: If you position a message entry with the following value between the curly brackets, its
     *   value is replaced by the corresponding value at the formatParameter index.
     *   <br>
     *   <b>Examples</b>:<br>
     *   MessageFormat pattern: <code>{0, ispresent}</code><br>
     *   formatParameter: <code>Cockpit</code> -> returs <code>Cockpit</code><br>
     *   formatParameter: <code>[""]</code> -> returs <code></code><br>
     *   formatParameter: <code>[null]</code> -> returs <code></code><br>
     * </code>
     * </p>
     * 
     * @param prefix
     *        The configuration prefix.
     * @param propertyKey
     *        The key to be retrieved.
     * @param escapeValues
     *        {@code true} if the format parameter should be escaped, {@code false} else.
     * @param formatParameter
     *        Formatting values.
     * 
     * @return The formatted message entry.
     */
    public String getFormattedEntryWithEscape(final String prefix, final String propertyKey,
            final boolean escapeValues, Object... formatParameter) {
        // The format registry is built once per bean; both names map to the same factory instance.
        if (formatRegistry == null) {
            formatRegistry = new HashMap<String, FormatFactory>();
            FormatFactory conditionalFactory = new ConditionalFormatFactory();
            formatRegistry.put("ispresent", conditionalFactory);
            formatRegistry.put("ispositive", conditionalFactory);
        }

        Map<String, String> properties = this.getMap();
        String messagePattern = properties.get(prefix + propertyKey);

        if (messagePattern != null) {
            ExtendedMessageFormat emf = new ExtendedMessageFormat(messagePattern, formatRegistry);
            // Each non-null parameter goes through String.valueOf before HTML escaping, so a null
            // becomes an empty string and non-string values lose their type-specific formatting.
            if (escapeValues) {
                Object[] escapedParameters = new Object[formatParameter.length];
                for (int i = 0; i < formatParameter.length; i++) {
                    escapedParameters[i] = formatParameter[i] == null ? ""
                            : StringEscapeUtils.escapeHtml(String.valueOf(formatParameter[i]));
                }
                formatParameter = escapedParameters;
            }

            return emf.format(formatParameter);
        }

        // A missing pattern yields an empty string, not null.
        return "";
    }

    /**
     * <p>
     * Returns an entry out of a map configuration.
     * </p>
     * <p>
     * <b>ATTENTION:</b> Use with care, due to the fact that the assignment is dynamically evaluated and therefore may
     * falsify the overall correct values using wrong syntax references.
     * </p>
     * 
     * @param propertyKey
     *        The key of the map configuration.
     * @param nestedKey
     *        The nested key of the map configuration.
     * 
     * @return The entry in the map configuration.
     */
    public String getMapValue(final String propertyKey, final String nestedKey) {
        // The nested lookup assumes getStringMap returns a map for the key.
        Map<String, String> keyMap = this.getConfiguration().getStringMap(propertyKey);

        return keyMap.get(nestedKey);
    }

    /**
     * Sets the configuration service.
     * 
     * @param configuration
     *        The configuration service.
     */
    public void setConfiguration(final IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the configuration service to this message access.
     * 
     * @return The configuration service.
     */
    public IConfigurationServiceProvider getConfiguration() {
        return configuration;
    }

    /**
     *
     * @return The controller with that given messageProperty.
     */
    public MsgPropertyController getMsgControl() {
        return msgControl;
    }

    /**
     * Sets a controller with that given messageProperty.
     * 
     * @param msgControl
     *        Controller with message property.
     */
    public void setMsgControl(MsgPropertyController msgControl) {
        this.msgControl = msgControl;
    }

}
