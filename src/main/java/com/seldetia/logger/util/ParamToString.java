package com.seldetia.logger.util;

import java.util.Collection;

/**
 * The Class ParamToString is used to mapp all possible objects and object -arrays to a human readable form.
 */
public class ParamToString {
    
    /** The information. */
    private String[] strArg;
    
    /** The object String. */
    private String info = "";
    
    /** The from none primitive. */
    private boolean fromNonePrimitive;
    
    /** The Operation system-dependent line-separator. */
    public final static String LINE_BREAK = System.getProperty("line.separator");
    
    /**
     * Iterate object and prints it string representative. <br>
     * Traces primitives, strings and arrays in a basic way. Collections and other objects are not mapped.
     *
     * @param objs the objects for mapping
     * @return the object mapping of all objects into the <b>string-Array</b> representative
     */
    public String iterateObjectArray(final Object[] objs) {
        // This instance keeps state between calls, so it must not be shared by threads; a null
        // array throws.
        strArg = new String[objs.length];
        for (int i = 0; i < objs.length; i++) {
            info = "";
            fromNonePrimitive = false;
            deligateType(objs[i]);
            strArg[i] = info;
        }
        return formatString(strArg);
    }
    
    /**
     * Delegate the different runtime types.
     *
     * @param obj the object
     */
    private void deligateType(final Object obj) {
        if (obj == null) {
            // fromNonePrimitive is true inside an array, where elements are listed with a comma
            // and no type label.
            if (!fromNonePrimitive) {
                addObjectType(obj);
                info = info.concat("{null}");
            }
            else if (fromNonePrimitive) {
                info = info.concat("null, ");
            }
        }
        else if (obj instanceof Number) {
            addObjectType(obj);
            tracePrimitives(obj);
        }
        else if (obj instanceof String) {
            addObjectType(obj);
            tracePrimitives(obj);
        }
        else if (obj instanceof Character) {
            addObjectType(obj);
            tracePrimitives(obj);
        }
        else if (obj instanceof Boolean) {
            addObjectType(obj);
            tracePrimitives(obj);
        }
        else if (obj instanceof Object[]) {
            // Object[] has to be tested before isArray(), because a primitive array cannot be cast
            // to Object[].
            traceObjectArray(obj);
        }
        else if (obj.getClass().isArray()) {
            traceObjectArray(getPrimitiveAsObjectArray(obj));
        }
        else if (obj instanceof Collection) {
            info = info.concat("Collections are not supported");
        }
        else if (obj instanceof Object) {
            info = info.concat("Class-objects are not supported");
        }
    }
    
    /**
     * Trace primitives.
     *
     * @param obj the primitive or Object
     */
    private void tracePrimitives(final Object obj) {
        if (!fromNonePrimitive)
            info = info.concat("{" + obj.toString() + "}");
        else if (fromNonePrimitive) {
            // This removes the type label from element text: addObjectType has just added "Integer
            // = " for an element, and replace also deletes every earlier copy of that label in
            // info.
            info = info.replace(obj.getClass().getSimpleName() + " = ", "");
            info = info.concat(obj.toString() + ", ");
        }
    }
    
    /**
     * Trace object array.
     *
     * @param obj the object array
     */
    private void traceObjectArray(final Object obj) {
        if (obj != null) {
            final Object[] objArray = (Object[])obj;
            info = info.concat("{");
            for (final Object object : objArray) {
                fromNonePrimitive = true;
                deligateType(object);
            }
            info = info.concat("}");
        }
        else
            info = info.concat("{not supported}");
    }
    
    /**
     * Gets the primitive object.
     *
     * @param obj the object
     * @return the primitive as object array with the appropiate type
     */
    private Object[] getPrimitiveAsObjectArray(final Object obj) {
        // Casts are tried in a fixed order until one works. A boolean[] matches none of them, so
        // null is returned and printed as "{not supported}".
        for (int i = 0; i < 8; i++) {
            try {
                switch (i) {
                    case 0:
                        final int[] intAr = (int[])obj;
                        final Integer[] iAr = new Integer[intAr.length];
                        for (int j = 0; j < intAr.length; j++)
                            iAr[j] = intAr[j];
                        return iAr;
                    case 1:
                        final double[] doubleAr = (double[])obj;
                        final Double[] dAr = new Double[doubleAr.length];
                        for (int j = 0; j < doubleAr.length; j++)
                            dAr[j] = doubleAr[j];
                        return dAr;
                    case 2:
                        final short[] shortAr = (short[])obj;
                        final Short[] sAr = new Short[shortAr.length];
                        for (int j = 0; j < shortAr.length; j++)
                            sAr[j] = shortAr[j];
                        return sAr;
                    case 3:
                        final float[] floatAr = (float[])obj;
                        final Float[] fAr = new Float[floatAr.length];
                        for (int j = 0; j < floatAr.length; j++)
                            fAr[j] = floatAr[j];
                        return fAr;
                    case 4:
                        final long[] longAr = (long[])obj;
                        final Long[] lAr = new Long[longAr.length];
                        for (int j = 0; j < longAr.length; j++)
                            lAr[j] = longAr[j];
                        return lAr;
                    case 5:
                        final byte[] byteAr = (byte[])obj;
                        final Byte[] bAr = new Byte[byteAr.length];
                        for (int j = 0; j < byteAr.length; j++)
                            bAr[j] = byteAr[j];
                        return bAr;
                    case 6:
                        final char[] charAr = (char[])obj;
                        final Character[] cAr = new Character[charAr.length];
                        for (int j = 0; j < charAr.length; j++)
                            cAr[j] = charAr[j];
                        return cAr;
                    default:
                        break;
                }
            }
            catch (final ClassCastException e) {
                continue;
            }
        }
        return null;
    }
    
    /**
     * Adds the runtime object type for the object.
     * Sample <i>DateMethodParam</i> for the object of **DateMethodParam**.
     *
     * @param obj the obj
     */
    private void addObjectType(final Object obj) {
        if (obj != null) {
            final String objType = (obj.getClass().getSimpleName());
            info = info.concat(objType + " = ");
        }
        else
            info = info.concat("NULLRef = ");
    }
    
    /**
     * Formats the traced strings as numbered lines.
     *
     * @param strAr the str ar
     * @return the formated string
     */
    private String formatString(final String[] strAr) {
        String finalView = "";
        for (int i = 0; i < strAr.length; i++) {
            // The chain moves trailing commas inside the braces, adds " |" after each closing
            // brace, and joins nested closing braces. The last two characters are then cut off.
            strAr[i] = strAr[i].trim().replaceAll(", \\}", "} ").replaceAll("\\}\\}", "} }")
                    .replaceAll("\\}", "} |").replaceAll("\\} \\| \\}", "}}")
                    .replaceAll("\\} \\| \\}", "}}");
            if (strAr[i].length() > 2)
                strAr[i] = strAr[i].substring(0, strAr[i].length() - 2);
            // The first line gets one tab and later lines three tabs; the last line has no line
            // break.
            if (i == 0 && strAr.length > 1)
                finalView = finalView.concat("\t" + (i + 1) + ": " + strAr[i] + LINE_BREAK);
            else if (i == 0 && strAr.length == 1)
                finalView = finalView.concat("\t" + (i + 1) + ": " + strAr[i]);
            else if (i + 1 < strAr.length)
                finalView = finalView.concat("\t\t\t" + (i + 1) + ": " + strAr[i] + LINE_BREAK);
            else
                finalView = finalView.concat("\t\t\t" + (i + 1) + ": " + strAr[i]);
        }
        return finalView;
    }
}
