package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.EnumUtils;

/**
 * Tool to register an enum entry in the configuration.
 * @param <T> the enum type of this entry.
 */
public class EnumConfigEntry<T extends Enum<T>> extends ConfigEntry<T>
{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EnumConfigEntry.class);

    private Class<T> enumClass;

    public EnumConfigEntry(String key, T defaultValues)
    {
        super(key, defaultValues);

        // The enum class is taken from the default constant, so the default must not be null or
        // construction fails with a NullPointerException.
        enumClass = defaultValues.getDeclaringClass();
    }

    @Override
    protected T callConfig(IConfigurationServiceProvider config)
    {
        // First get the config value as a String
        String rawValue = config.getString(getKey());

        // now try to convert the String to the enum class
        if (StringUtils.isNotEmpty(rawValue))
        {
            try
            {
                // The match is exact and case-sensitive against the constant name; for example
                // "TRUE" does not match a constant named True.
                return Enum.valueOf(enumClass, rawValue);
            }
            catch (IllegalArgumentException e)
            {
                // Both the failed value and the full list of constants are logged, and then the
                // default is returned instead of rethrowing.
                LOGGER.error("Couldn't convert the configured String " + rawValue + " to the enum " + enumClass.getName() + ".");

                LOGGER.error("Valid values are: " + Arrays.asList(enumClass.getEnumConstants()).stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(", ")));
            }
        }

        // if the enum cannot be created use the default
        return getDefaultValue();
    }

    @Override
    protected PropertyGetter<T> getValueGetter() {
        // The configuration's prefix and infix lookup finds the raw value; a missing or unknown
        // one falls back to callConfig, which reads the plain key or else the default.
        return (config, prefix, infix) -> {
            T value = EnumUtils.getEnum(enumClass, config.getStringEntry(prefix, new StringConfigEntry(getKey(), null), infix));
            return value != null ? value : callConfig(config);
        };
    }
}
