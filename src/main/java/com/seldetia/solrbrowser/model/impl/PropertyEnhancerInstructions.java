/*
 * Each constant pairs an instruction name with a compiled regex for splitting its instruction
 * string. exists checks a name against the constants in upper case.
 */
package com.seldetia.solrbrowser.model.impl;

import java.util.regex.Pattern;

/**
 * Regex zur Interpretation eines Instruction-String.
 * 
 */
public enum PropertyEnhancerInstructions {

    /**
     * The lazy first group takes the text up to the first space, and the optional second group
     * takes the rest. For example, "title asc" gives "title" and "asc".
     */
    SORT("(.+?) (.+)?");

    private Pattern instructionPattern;

    private PropertyEnhancerInstructions(String pattern) {
        instructionPattern = Pattern.compile(pattern);
    }

    public Pattern getPattern() {
        return instructionPattern;
    }

    public static boolean exists(String name) {
        boolean result = false;
        if (name != null && !name.isEmpty()) {
            String nameToCheck = name.toUpperCase();
            for (PropertyEnhancerInstructions instruction : values()) {
                if (nameToCheck.equals(instruction.name())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
