/*
 * Predicate over TextmarkerInfo for selecting textmarkers by one criterion.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

import java.util.function.Predicate;

public interface ITextmarkerFilter extends Predicate<TextmarkerInfo> {

}
